/*
 * Lists the Wi-Fi networks the bridge can see and lets the user pick one for the bridge to join.
 * onCreate and the scan button call startScan, which shows a wait dialog and asks GWServer for
 * wifi settings with this activity as the callback. On status 200, requestCompleted takes the
 * returned network list and binds a new NetworkViewAdapter to it. Each row is tagged with its
 * position, so a row click finds the chosen network in mNetworkItems and passes its SSID, channel
 * and security to BridgeSetupNetworkActivity.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWWifiGetSettings;
import com.telrovik.util.BitmapManager;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BridgeNetworkSelectActivity extends Activity implements GWRequest.GWRequestEvent, View.OnClickListener {
    private ListView mNetworkListView;
    /**
     * Replaced by each successful scan; it is the same list the current adapter shows, so row tags
     * index into it.
     */
    private ArrayList<GWWifiGetSettings.Response.NetworkItem> mNetworkItems;
    private GWWifiGetSettings.Response.NetworkItem mNetworkItem;
    private WaitProgressDialog mProgressDialog;
    private Button mBackButton;
    /**
     * Made visible once a scan returns at least one network; no path here hides it again.
     */
    private LinearLayout cardHolder;
    private Button mScanAgainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bridge_select_network);
        mProgressDialog = new WaitProgressDialog(this);
        cardHolder = (LinearLayout) findViewById(R.id.cardHolder);
        mNetworkListView = (ListView) findViewById(R.id.networkListView);
        mScanAgainButton = (Button) findViewById(R.id.scanButton);
        mScanAgainButton.setOnClickListener(this);
        mBackButton = (Button)findViewById(R.id.backBtn);
        mBackButton.setOnClickListener(this);

        mNetworkItems = new ArrayList<GWWifiGetSettings.Response.NetworkItem>();
        cardHolder.setVisibility(View.INVISIBLE);
        startScan();
    }


    private void startScan(){
        // Closed in requestCompleted, and only when a wifi-settings reply arrives.
        mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
        GWServer.instance().getWiFiSettings(this, 1, false);
    }

    @Override
    public void requestCompleted(GWRequest request) {
        if (request instanceof GWWifiGetSettings) {
            mProgressDialog.cancel();
             // Any status other than 200 keeps the previous list and adapter and only shows a
             // toast.
             if (request.resultCode != 200) {
                Toast.makeText(this, "Cannot find Wi-Fi networks. Please scan again.", 1).show();
            } else {
                mNetworkItems.clear();
                GWWifiGetSettings.Response resp = (GWWifiGetSettings.Response) request.response;
                // An empty list still binds an empty adapter; resp.networks must not be null,
                // since size() is called on it.
                mNetworkItems = resp.networks;
                 if(mNetworkItems.size()> 0){
                     cardHolder.setVisibility(View.VISIBLE);
                 }

                NetworkViewAdapter adapter = new NetworkViewAdapter(BridgeNetworkSelectActivity.this, R.layout.network_list_row, mNetworkItems );
                mNetworkListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView titleTextView;
        public ImageView wifiSignalIcon;
        public ImageView secureIcon;
        public RelativeLayout rowLayout;
    }


    /**
     * Adapter over the scan results; its constructor also sets BitmapManager's shared placeholder
     * image.
     */
    private class NetworkViewAdapter extends ArrayAdapter<GWWifiGetSettings.Response.NetworkItem> {

        private int resourceId;
        private final LayoutInflater inflater;

        public NetworkViewAdapter(Context context, int resourceId, ArrayList<GWWifiGetSettings.Response.NetworkItem> items) {
            super(context, resourceId, items);

            this.resourceId = resourceId;
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder);
            BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // With attachToRoot true, inflate returns the new RelativeLayout wrapper, so
            // convertView is that wrapper and the child views are found inside it.
            if (convertView == null) {

                RelativeLayout rowView = new RelativeLayout(getContext());
                convertView = inflater.inflate(resourceId, rowView, true);

                holder = new ViewHolder();

                holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.rowWifiLayout);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.wifiSignalIcon = (ImageView) convertView.findViewById(R.id.wifiSignalIcon);
                holder.secureIcon = (ImageView) convertView.findViewById(R.id.secureIcon);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GWWifiGetSettings.Response.NetworkItem item = getItem(position);

            // Position tag and click listener are set on every bind because a recycled row may
            // have shown another item.
            holder.rowLayout.setTag(position);
            holder.rowLayout.setOnClickListener(BridgeNetworkSelectActivity.this);
            holder.titleTextView.setText(item.ssid);

            // Reset first because a recycled row may have been hidden for an open network.
            holder.secureIcon.setVisibility(View.VISIBLE);
            // Any security value other than "open", in any letter case, shows the lock; security
            // must not be null.
            if(!item.security.equalsIgnoreCase("open"))
            {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_secure, holder.secureIcon);
            }
            else
            {
                holder.secureIcon.setVisibility(View.INVISIBLE);  //secure image reserves space so just invisible;
            }

            // Buckets: 0–21 low, 22–35 medium, anything else full. For example, 30 gives medium,
            // while 36 or -5 gives full.
            if(item.strength >=0 && item.strength <= 21)
            {
                holder.wifiSignalIcon.setImageResource(R.drawable.ic_wifi_low);
            }
            else if( item.strength >=22 && item.strength <= 35)
            {
                holder.wifiSignalIcon.setImageResource(R.drawable.ic_wifi_medium);
            }
            else
            {
                holder.wifiSignalIcon.setImageResource(R.drawable.ic_wifi_full);
            }

            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rowWifiLayout)
        {
                // The tag holds the row position set in getView, which indexes the list the
                // adapter was built from.
                mNetworkItem = mNetworkItems.get((Integer) view.getTag());
                boolean secure = false;
                // secure is true for any value other than exactly "open"; the raw security string
                // is passed along as well.
                if(!mNetworkItem.security.equals("open")){
                    secure = true;
                }

                Intent bridgeNetworkSelectActivityIntent = new Intent(this, BridgeSetupNetworkActivity.class);

                bridgeNetworkSelectActivityIntent.putExtra("WIFI_SSID", mNetworkItem.ssid);
                bridgeNetworkSelectActivityIntent.putExtra("WIFI_CHANNEL", mNetworkItem.channel);
                bridgeNetworkSelectActivityIntent.putExtra("WIFI_SECURE", secure);
                bridgeNetworkSelectActivityIntent.putExtra("WIFI_SECURITY_TYPE", mNetworkItem.security);

                startActivity(bridgeNetworkSelectActivityIntent);
        }
        else if (id == R.id.scanButton)
        {
                startScan();
        }
        else if (id == R.id.backBtn)
        {
                // Routed through onBackPressed, so this button and system back behave the same.
                this.onBackPressed();
        }

    }
}
