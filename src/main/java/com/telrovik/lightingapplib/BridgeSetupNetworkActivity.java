/*
 * Collects the password for the Wi-Fi network named in the launching intent and hands it on to
 * BridgeSetupLightingBridgeActivity. The SSID, channel and security type arrive as intent extras
 * and are kept in fields. When the set-up button is tapped they are forwarded unchanged under the
 * same keys, and the typed password is added as WIFI_PASSWORD.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BridgeSetupNetworkActivity extends Activity implements View.OnClickListener {
    /**
     * These empty defaults last only when the activity has no intent, because getStringExtra
     * returns null for an absent key and replaces them.
     */
    private String mSsid = "";
    private String mChannel = "";
    private boolean mSecure = false;
    private String mSecurityType = "";

    private Button mSetUpButton;
    private CheckBox mShowPasswordCheckBox;
    private TextView mSssidText;
    private Button mBackButton;
    private EditText mPasswordText;
    private LinearLayout mPasswordLayout;
    private View mPasswordDividerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_setup_network);

        mBackButton = (Button) findViewById(R.id.backBtn);
        mSssidText = (TextView) findViewById(R.id.txtSsid);
        mPasswordText = (EditText) findViewById(R.id.txtPassword);
        mSetUpButton = (Button) findViewById(R.id.setUpButton);
        mShowPasswordCheckBox = (CheckBox) findViewById(R.id.checkboxShowPassword);
        mPasswordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
        mPasswordDividerView = findViewById(R.id.passwordDivider);

        mSetUpButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        // These extra keys match the ones BridgeSetupLightingBridgeActivity reads in its onCreate,
        // so the values pass straight through this screen.
        if (getIntent() != null) {
            mSsid = getIntent().getStringExtra("WIFI_SSID");
            mChannel = getIntent().getStringExtra("WIFI_CHANNEL");
            mSecure = getIntent().getBooleanExtra("WIFI_SECURE", false);
            mSecurityType = getIntent().getStringExtra("WIFI_SECURITY_TYPE");
        }

        mSecure = true;
        if (!mSecure) {
            mPasswordLayout.setVisibility(View.GONE);
            mShowPasswordCheckBox.setVisibility(View.GONE);
            mPasswordDividerView.setVisibility(View.GONE);
        }

        // The SSID is appended to the label's layout text, so the label reads its fixed text, a
        // space, then the network name.
        mSssidText.setText(mSssidText.getText().toString() + " " + mSsid);

        mShowPasswordCheckBox.setButtonDrawable(R.drawable.checkblank);

        // The check box drawable follows its state, checkcircle when checked and checkblank when
        // not, which matches the drawable set just above for the unchecked start.
        mShowPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordCheckBox.setButtonDrawable(R.drawable.checkcircle);
                } else {
                    mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordCheckBox.setButtonDrawable(R.drawable.checkblank);
                }
            }
        });
    }

    @Override
    public void onClick(View pView) {
        int id = pView.getId();
        // This screen is finished before the next one starts, so it leaves the back stack. The
        // password is read from the field at tap time and may be empty.
        if (id == R.id.setUpButton) {
                //proceed to bridge setup
                finish();
                Intent intentNetWork =  new Intent(this, BridgeSetupLightingBridgeActivity.class);
                intentNetWork.putExtra("WIFI_SSID", mSsid);
                intentNetWork.putExtra("WIFI_CHANNEL", mChannel);
                intentNetWork.putExtra("WIFI_PASSWORD", mPasswordText.getText().toString());
                intentNetWork.putExtra("WIFI_SECURITY_TYPE", mSecurityType);
                startActivity(intentNetWork);
        } else if (id == R.id.backBtn) {
                // The on-screen back button takes the same path as the system Back key.
                onBackPressed();
        }
    }
}
