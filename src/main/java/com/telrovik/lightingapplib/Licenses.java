package com.telrovik.lightingapplib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the licences of the outside libraries the app is built with (string licenses_text).
 */
public class Licenses extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);
        // Back only finishes this screen and returns to the one below it.
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
