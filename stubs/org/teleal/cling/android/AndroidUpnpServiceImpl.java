/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) Android service. An
 * app binds it and gets an AndroidUpnpService: a registry of found devices and a control point
 * that sends SSDP searches. Everything stops when the service is destroyed.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	protected AndroidUpnpServiceConfiguration configuration;
	protected Registry registry;
	protected ControlPoint controlPoint;
	protected Binder binder = new Binder();
	private Timer maintenance;

	@Override
	public void onCreate() {
		super.onCreate();
		configuration = createConfiguration((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		// Unlike Cling, nothing here hears NOTIFY announcements, so devices arrive only as replies
		// to search().
		registry = new Registry();
		controlPoint = new ControlPoint(registry, configuration.getExclusiveServiceTypes());
		int interval = configuration.getRegistryMaintenanceIntervalMillis();
		maintenance = new Timer("upnp-registry-maintenance", true);
		maintenance.schedule(new TimerTask() {
			@Override
			public void run() {
				registry.maintain();
			}
		}, interval, interval);
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		maintenance.cancel();
		controlPoint.shutdown();
		registry.shutdown();
		super.onDestroy();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {

		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
