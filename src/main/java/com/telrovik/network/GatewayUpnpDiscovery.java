/*
 * Looks for the gateway over UPnP by binding GatewayUpnpService, listening to its device registry
 * and searching for the gop service type. The host of the first device seen is reported with
 * service id 2. The constructor starts all of this at once and arms a 5-second timer. That timer's
 * stopSearch() detaches the listener, unbinds, and reports an empty URL if nothing was found.
 * Devices already in the registry come in through the ServiceConnection, later ones through
 * BrowseRegistryListener, and both paths end in deviceAdded(). mCallback is cleared after the
 * first report, so the listener hears once.
 */
package com.telrovik.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class GatewayUpnpDiscovery {

	private ArrayList<DeviceDisplay> mDeviceList;
	private Context mContext;
	private AndroidUpnpService mUpnpService;
	private Timer mTimer;
	private BrowseRegistryListener mRegistryListener = new BrowseRegistryListener();
	private String mUrl = "";
	private final boolean DEBUG_ON = false;

	/**
	 * Orders wrappers by their display text, which is the friendly name when known.
	 */
	static final Comparator<DeviceDisplay> DISPLAY_COMPARATOR = new Comparator<DeviceDisplay>() {
		public int compare(DeviceDisplay a, DeviceDisplay b) {
			return a.toString().compareTo(b.toString());
		}
	};
	protected GatewayDiscoveryEventListener mCallback;

	public GatewayUpnpDiscovery(Context pContext,
			GatewayDiscoveryEventListener pListener) {
		super();
		mContext = pContext;
		mCallback = pListener;
		mDeviceList = new ArrayList<DeviceDisplay>();
		// Binding is asynchronous, so discovery begins only when onServiceConnected() runs.
		startSearch();

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				stopSearch();
			}
		}, 5000L);

	}

	private void startSearch() {
		mContext.bindService(new Intent(mContext, GatewayUpnpService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void stopSearch() {
		// mUpnpService is null when the bind never completed or the service disconnected, and
		// listener removal and unbinding are then skipped.
		if (mUpnpService != null) {
			mUpnpService.getRegistry().removeListener(mRegistryListener);
			mContext.unbindService(serviceConnection);
		}
		// If a device was found before the timer fired, nothing more is reported here.
		if (mUrl.equals("")) {
			gatewayUrlHasBeenFound(mUrl);
		}
	}

	private void gatewayUrlHasBeenFound(String gatewayUrl) {

		if (mCallback != null) {
			// The field mUrl is what gets sent; both callers pass that same value as the argument.
			mCallback.gatewayDiscoveryUrlHasBeenFound(2, mUrl, 0);
			mCallback = null;
		}
	}

	protected class DeviceDisplay {

		Device device;

		public DeviceDisplay(Device device) {
			this.device = device;
		}

		public Device getDevice() {
			return device;
		}

		/**
		 * Equality and hash delegate to the wrapped device, so remove(new DeviceDisplay(device))
		 * matches an entry holding an equal device.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			DeviceDisplay that = (DeviceDisplay) o;

			return device.equals(that.device);

		}

		@Override
		public int hashCode() {
			return device.hashCode();
		}

		@Override
		public String toString() {
			// Uses the friendly name when the details carry one, and otherwise the device's
			// display string.
			String name = device.getDetails() != null
					&& device.getDetails().getFriendlyName() != null ? device
					.getDetails().getFriendlyName() : device.getDisplayString();
			// Display a little star while the device is being loaded
			return device.isFullyHydrated() ? name : name + " * ";
		}
	}

	protected class BrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry,
				RemoteDevice device) {
			if (DEBUG_ON)
				Log.d("GatewayUpnpDiscovery", "Remote Device Discovery Started"
						+ " (" + device.getIdentity().getDescriptorURL() + ")");

			deviceAdded(device);
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry,
				final RemoteDevice device, final Exception ex) {
			if (DEBUG_ON)
				Log.d("GatewayUpnpDiscovery",
						"Remote Device Discovery failed" + " (" + device
								+ "), Exception= " + ex.toString());

			deviceRemoved(device);
		}

		@Override
		public void remoteDeviceAdded(Registry registry,
				final RemoteDevice device) {
			if (DEBUG_ON)
				Log.d("GatewayUpnpDiscovery", "Remote Device Added"
						+ " (" + device.getIdentity().getDescriptorURL() + ")");

			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry,
				final RemoteDevice device) {
			if (DEBUG_ON)
				Log.d("GatewayUpnpDiscovery", "Remote Device Removed");

			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry,
				final LocalDevice device) {
			if (DEBUG_ON)
				Log.d("GatewayUpnpDiscovery", "Local Device Added");

			deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry,
				final LocalDevice device) {

			deviceRemoved(device);
		}

		public void deviceAdded(final Device device) {
			RemoteDeviceIdentity di = (RemoteDeviceIdentity) device
					.getIdentity();
			String address = di.getDescriptorURL().getHost();
			mUrl = address;
			// **** cancel further discovery.
			if (mUpnpService != null) {
				mUpnpService.getRegistry().removeListener(mRegistryListener);
			}
			gatewayUrlHasBeenFound(mUrl);

		}

		public void deviceRemoved(Device device) {
			mDeviceList.remove(new DeviceDisplay(device));
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mUpnpService = (AndroidUpnpService) service;

			// Clear the list
			mDeviceList.clear();

			// Now add all devices to the list we already know about
			for (Device device : mUpnpService.getRegistry().getDevices()) {

				RemoteDeviceIdentity di = (RemoteDeviceIdentity) device
						.getIdentity();
				String address = di.getDescriptorURL().getHost();
				if (DEBUG_ON)
					Log.e("GatewayUpnpDiscovery", address);

				// Devices the registry already holds are reported straight away, before any search
				// is sent.
				mRegistryListener.deviceAdded(device);

			}

			// Getting ready for future device advertisements
			mUpnpService.getRegistry().addListener(mRegistryListener);

			// Search asynchronously for all devices, they will respond soon
			String headerValue = GatewayUpnpService.getServiceTypeValue();
			// The ST header carries urn:telrovik-com:service:gop:1 from GatewayUpnpService, so
			// only that service type is asked for.
			UpnpHeader<?> searchType = UpnpHeader.newInstance(
					UpnpHeader.Type.ST, headerValue);
			// Answers arrive later through the registry listener added above.
			mUpnpService.getControlPoint().search(searchType);

		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared so that stopSearch() skips removing the listener and unbinding a service
			// that is gone.
			mUpnpService = null;
		}
	};

}
