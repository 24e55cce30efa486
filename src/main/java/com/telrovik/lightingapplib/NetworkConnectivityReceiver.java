/*
 * Turns wifi and connectivity broadcasts into a single connected or disconnected call on the app
 * singleton. The wifi state change and connectivity change actions each set the wifi or mobile
 * flag from the NetworkInfo extra. When an activity is visible and the gateway is connected
 * locally in gateway mode, a toast reports wifi gained or lost. While no activity is visible, a
 * gained connection sets connectionChanged instead. Any other action, or a network type other than
 * wifi or mobile, reports disconnected.
 */
package com.telrovik.lightingapplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.telrovik.view.Toast;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean wifi = false;
		boolean mobile = false;
		
		if (intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
		{
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			
			// A wifi state change that is not connected leaves both flags false and ends in
			// onNetworkChange(false).
			if (info.isConnected())
			{
				wifi = true;
				if (GreenWaveApp.isActivityVisible())
				{
					boolean gatewayLocallyConnected = GreenWaveApp.instance().isGatewayLocallyConnected();
					
					if (gatewayLocallyConnected && Config.instance().getConnectGateway())
				    {
						// Notify user that the wifi is now connected
						Toast.makeText(context, context.getString(R.string.alert_wifi_connected_message), 1).show();
				    }
				}
				else
				{
					GreenWaveApp.instance().connectionChanged = true;
				}
			}
		}
		else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			// Only a wifi network that is neither connected nor connecting counts as lost; a
			// connected wifi network is reported as connected.
			if ((info.getType() == ConnectivityManager.TYPE_WIFI) && !info.isConnectedOrConnecting())
			{
				wifi = false;
				
				if (GreenWaveApp.isActivityVisible())
				{
					boolean gatewayLocallyConnected = GreenWaveApp.instance().isGatewayLocallyConnected();
					
					if (gatewayLocallyConnected && Config.instance().getConnectGateway())
					{
						// Notify user that the wifi is now disconnected
						Toast.makeText(context, context.getString(R.string.alert_wifi_disconnected_message), 1).show();
					}
				}
			}
			else if ((info.getType() == ConnectivityManager.TYPE_WIFI) && info.isConnected())
			{
				wifi = true;
			}
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// A connected mobile network sets connectionChanged only while no activity is
				// visible.
				if (info.isConnected())
				{
					mobile = true;
					
					if (!GreenWaveApp.isActivityVisible())
					{
						// Remember the change while no activity is visible
						GreenWaveApp.instance().connectionChanged = true;
					}
				}
				else
				{
					mobile = false;
				}
			}
		}
		
		// Each broadcast describes one network, so the flags reflect that network alone, not
		// overall connectivity.
		if (wifi || mobile)
		{
			GreenWaveApp.instance().onNetworkChange(true);
		}
		else
		{
			GreenWaveApp.instance().onNetworkChange(false);
		}
	}
}
