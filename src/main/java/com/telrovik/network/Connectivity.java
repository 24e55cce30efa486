package com.telrovik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Static checks of the phone's network state and of gateway addresses.
 */
public class Connectivity {

	/**
	 * True when any network (Wi-Fi or mobile) is connected.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		// No active network gives a null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is Wi-Fi.
	 */
	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when Wi-Fi is connected to a network whose SSID starts with the given name, e.g. the
	 * prefix "LIGHTS-" or a full SSID. Android reports the SSID in quotes, which are dropped first.
	 */
	public static boolean isConnectedToSSID(Context context, String ssid) {
		if (ssid == null || !isConnectedWifi(context)) {
			return false;
		}
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return false;
		}
		// For example "\"LIGHTS-1234\"" becomes LIGHTS-1234 and matches the prefix LIGHTS-.
		return wifiInfo.getSSID().replace("\"", "").startsWith(ssid);
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * With isCheckForRoutableIp true, any numeric IPv4 host counts; with false, only the private
	 * ranges 10/8, 172.16/12 and 192.168/16.
	 */
	public static boolean isLocalAddress(String url,boolean isCheckForRoutableIp)
	{
		boolean returnvalue = false;
	
		String ipaddress_remote = new String();
		String tempurl = url.replace("https://", "");
		tempurl = tempurl.replace("http://", "");
		tempurl = tempurl.replace("/","");

		long calculated_ipaddress = 0;
		ArrayList<String> stringArray = new ArrayList<String>();
	
		StringTokenizer st = new StringTokenizer(tempurl,".");

		while(st.hasMoreTokens())
		{
			stringArray.add(st.nextToken());
		}
	
		if (stringArray != null && stringArray.size() > 0)
		{
			int index    = stringArray.size()-1;
		
			for(int i=0;i<stringArray.size();i++)
			{
				try{
					long eachvalue = Long.parseLong(stringArray.get(index));
					long tempeachvalue = eachvalue <<(i * 8);
					calculated_ipaddress += tempeachvalue;

					index--;
				}
				catch(NumberFormatException nfe)
				{
					// Any non-numeric token, as in a host name, gives 0. That is never local and
					// never routable.
					calculated_ipaddress = 0;
					break;
				}

			}
		}
	
		if(isCheckForRoutableIp)
		{
			if(calculated_ipaddress > 0)
			{
				returnvalue = true;
			}
		}
		else
		{
			if (((calculated_ipaddress >= 167772160) && (calculated_ipaddress <= 184549375))||                   // 10.0.0.0/8 
				 ((calculated_ipaddress >= 2886729728L) && (calculated_ipaddress <= 2887778303L))|| // 172.16.0.0/12 
				 ((calculated_ipaddress >= 3232235520L) && (calculated_ipaddress <= 3232301055L)))  // 192.168.0.0/16 
			{
				returnvalue = true;
			}
		}

		return returnvalue;
	}
}
