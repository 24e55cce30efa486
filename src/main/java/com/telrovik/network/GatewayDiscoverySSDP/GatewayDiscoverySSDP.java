/*
 * Searches the local network over UPnP SSDP for a gateway and reports the first match, or a
 * failure when time runs out, to one listener. The constructor starts everything: it binds
 * GatewayDiscoverySSDPService, and once the service connects, devices already in its registry are
 * fed to BrowseRegistryListener, that listener is registered, and an ST search for the gateway
 * service type is sent. Each device that appears goes through deviceAdded, which filters it by the
 * configured device identifier and passes a match to gatewayUrlHasBeenFound. A Timer ends the
 * search through stopSearch after the timeout. mCallback is cleared after the first report, so
 * later matches or the timeout send nothing more.
 */
package com.telrovik.network.GatewayDiscoverySSDP;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * This will search for the local server and give a callback with an url
 *
 */
public class GatewayDiscoverySSDP {
	/**
	 * Delay in milliseconds given to Timer.schedule when the input parameters hold no positive
	 * custom timeout.
	 */
	private static int SSDP_DEFAULT_TIMEOUT = 5000;
	private ServiceConnection serviceConnection;
    private Context mContext;
    private AndroidUpnpService mUpnpService;
    private ArrayList<GatewayDiscoverySSDP.DeviceDisplay> mDeviceList;
    /**
     * Registered with the registry on connect, and removed both on a match and in stopSearch.
     */
    private BrowseRegistryListener mRegistryListener = new BrowseRegistryListener();
    private String mUrl ="";
    private final boolean DEBUG_ON = true;
    /**
     * Set to null after the single report; gatewayUrlHasBeenFound checks it before reporting.
     */
    protected GatewayDiscoverySSDPListener mCallback;
    private Timer mTimer;
    /**
     * Blocks a second report started from inside onGatewayDiscoverySSDPcomplete while the first is
     * still running, since mCallback is cleared only after that call returns.
     */
    private boolean callbackInProgress = false;
    
	GatewayDiscoverySSDPInputParameters inputParamenters;
	GatewayDiscoverySSDPResult result;
	
    public GatewayDiscoverySSDP(Context pContext, GatewayDiscoverySSDPListener pListener, GatewayDiscoverySSDPInputParameters pInputParameters) {

        // Built before startSearch runs, because bindService is handed this connection.
        this.serviceConnection = new ServiceConnection() {
          
          public void onServiceConnected(ComponentName className, IBinder service) {
            GatewayDiscoverySSDP.this.mUpnpService = ((AndroidUpnpService)service);

            //Reset Devices list 
            GatewayDiscoverySSDP.this.mDeviceList.clear();
            // Devices the registry already knows go through the same deviceAdded filter, so a
            // gateway seen earlier can be reported before any new search reply arrives.
            for (Device device : GatewayDiscoverySSDP.this.mUpnpService.getRegistry().getDevices()) {
            	RemoteDeviceIdentity di = (RemoteDeviceIdentity)device.getIdentity();
                di.getDescriptorURL().getHost();
                GatewayDiscoverySSDP.this.mRegistryListener.deviceAdded(device);
            }
            //Register for SSDP callbacks 
            GatewayDiscoverySSDP.this.mUpnpService.getRegistry().addListener(GatewayDiscoverySSDP.this.mRegistryListener);
            //Find already on network devices
            String headerValue = GatewayDiscoverySSDPService.getServiceTypeValue();
            // Builds an ST header from the service URN, so the control point's search asks for
            // that service type only.
            UpnpHeader<?> searchType = UpnpHeader.newInstance(UpnpHeader.Type.ST, headerValue);
            GatewayDiscoverySSDP.this.mUpnpService.getControlPoint().search(searchType);
          }
        
          public void onServiceDisconnected(ComponentName className) {
            // Cleared so that stopSearch skips removeListener and unbindService once the
            // connection is gone.
            GatewayDiscoverySSDP.this.mUpnpService = null;
          }
        };
        
        /*
         * Inititialize private variables
         */
        mContext = pContext;
        mCallback = pListener;
        inputParamenters = pInputParameters;
        mDeviceList = new ArrayList<GatewayDiscoverySSDP.DeviceDisplay>();
        // The bind is requested before the timer exists, so the timeout counts from construction,
        // not from the service connecting.
        startSearch();
        /*
         * Initialize a Timer to stop and return the results
         */
		mTimer = new Timer();
		int ssdp_timeout = SSDP_DEFAULT_TIMEOUT;
		// A positive custom timeout replaces the default; zero or a negative value keeps 5000,
		// while e.g. 8000 ends the search after 8 s.
		if (inputParamenters.getLocalConnectionSearchCustomimeout() > 0) ssdp_timeout = inputParamenters.getLocalConnectionSearchCustomimeout();
		// The TimerTask runs stopSearch on the Timer's background thread, not on the caller's
		// thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				stopSearch();
			}
		}, ssdp_timeout);
    }

    
	//Start searching for Local Servers
	private void startSearch() {
		// BIND_AUTO_CREATE creates the service if needed; the connection callback above then runs
		// the initial scan and search.
		mContext.bindService(new Intent(mContext, GatewayDiscoverySSDPService.class), GatewayDiscoverySSDP.this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

    /*
     * Stops searching and reports a failure unless a gateway has already been reported
     */
	public void stopSearch() {
	    // mUpnpService is set only in onServiceConnected, so a timeout that fires before the bind
	    // completes skips the unbind.
	    if (mUpnpService != null) {
	    	mUpnpService.getRegistry().removeListener(mRegistryListener);		    	
	    	mContext.unbindService(serviceConnection);
	    }		    
	    // With mUrl equal to "", an empty URL is passed, which gatewayUrlHasBeenFound turns into
	    // GD_SSDP_FAIL; if a match was already reported, mCallback is null and nothing is sent.
	    if(mUrl.equals("")) gatewayUrlHasBeenFound(mUrl, "", "");
	}

	/**
	 * Builds a fresh result and reports it at most once; the status comes from the URL text alone.
	 */
	private void gatewayUrlHasBeenFound(String pGatewayUrl, String pGatewayId, String pDeviceStringIdentifier) { 
        if(mCallback != null && !callbackInProgress){
        	callbackInProgress = true;
        	result = new GatewayDiscoverySSDPResult();
        	result.setGatewayId(pGatewayId);
			result.setUrl(pGatewayUrl);
			result.setDeviceStringIdentifier(pDeviceStringIdentifier);
			String gatewayType = getGatewayType(pDeviceStringIdentifier);
			result.setGatewayType(gatewayType);
			if (pGatewayUrl.regionMatches(true, 0, "https://", 0, 8)) {
				result.setToken("0");
				result.setStatus(GatewayDiscoverySSDPStatus.GD_SSDP_SUCCESS_SECURE);
			}else if (pGatewayUrl.contains("http")){
				result.setStatus(GatewayDiscoverySSDPStatus.GD_SSDP_SUCCESS);
			}else{
				result.setStatus(GatewayDiscoverySSDPStatus.GD_SSDP_FAIL);
			}
        	mCallback.onGatewayDiscoverySSDPcomplete(result);
        	// Dropping the callback turns every later call, including the one from the timeout,
        	// into a no-op.
        	mCallback = null;
        	callbackInProgress = false;
        }
    }

	/**
	 * Removes every "uuid:" occurrence from the UDN text, e.g. "uuid:abc-1" gives "abc-1"; null or
	 * empty input gives "".
	 */
	private String getGatewayId(String pUdn) {
	    StringBuilder Data = new StringBuilder();
	    String parsedString = "";
	    if (pUdn != null && pUdn.length() > 0) Data.append(pUdn);
	    if (Data.length() > 0) parsedString = Data.toString().replaceAll("uuid:", "");
		return parsedString;
	}

	/**
	 * Case-insensitive substring match on the SERVER header value: "APOLLO" is tested first, then
	 * "GODIVA"; no match, null or empty gives "".
	 */
	private String getGatewayType(String pDeviceStringIdentifier) {
		String getGatewayType = "";
		if (pDeviceStringIdentifier != null && pDeviceStringIdentifier.length() > 0) {
			if (pDeviceStringIdentifier.toLowerCase().contains("APOLLO".toLowerCase())) {
				getGatewayType = "APOLLO";
			}else if (pDeviceStringIdentifier.toLowerCase().contains("Godiva".toLowerCase())){
				getGatewayType = "GODIVA";
			}
		}
		return getGatewayType;
	}
    
	//URL FORMATTER
	private String urlFormatter(String url){
		if (url != null && url.length() > 0) return  url+(url.endsWith("/")? "" : "/");
		else return "";
	}
	 
    /**
     * Orders DeviceDisplay entries by their toString text, which is the friendly name or display
     * string plus any hydration marker.
     */
    static final Comparator<DeviceDisplay> DISPLAY_COMPARATOR = new Comparator<DeviceDisplay>() {
      public int compare(DeviceDisplay first, DeviceDisplay second) {
        return first.toString().compareTo(second.toString());
      }
    };

    /**
     * Wraps a Device so that list removal matches through the device's own equals and hashCode.
     */
    protected class DeviceDisplay {
      Device device;

      public DeviceDisplay(Device device) {
        this.device = device;
      }

      public Device getDevice() {
        return this.device;
      }

      public boolean equals(Object o) {
        if (this == o) return true; 
        if ((o == null) || (getClass() != o.getClass())) return false;

        DeviceDisplay that = (DeviceDisplay)o;

        if (!this.device.equals(that.device)) {
        	return false; 
        }
        return true;
      }

      public int hashCode() {
        return this.device.hashCode();
      }

      public String toString() {
        String name;
        if ((this.device.getDetails() != null) && (this.device.getDetails().getFriendlyName() != null)) {
          name = this.device.getDetails().getFriendlyName();
        } else {
          name = this.device.getDisplayString();
        }
        // Falls back to the display string when there is no friendly name, and appends " * " while
        // the device is not fully hydrated.
        return name + (this.device.isFullyHydrated() ? "" : " * ");
      }
    }

    /**
     * Maps every registry add or discovery-start event to deviceAdded, and every remove or
     * discovery-failure event to deviceRemoved.
     */
    protected class BrowseRegistryListener
    extends DefaultRegistryListener
    {
      public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
      {
        deviceAdded(device);
      }

      public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex)
      {
        deviceRemoved(device);
      }

      public void remoteDeviceAdded(Registry registry, RemoteDevice device)
      {
        deviceAdded(device);
      }

      public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
      {
        deviceRemoved(device);
      }

      public void localDeviceAdded(Registry registry, LocalDevice device)
      {
        deviceAdded(device);
      }

      public void localDeviceRemoved(Registry registry, LocalDevice device)
      {
        deviceRemoved(device);
      }

      /**
       * Reads the descriptor URL, the first SERVER header and the UDN-derived id from the device,
       * then decides whether it is the wanted gateway.
       */
      public void deviceAdded(Device device)
      {
		RemoteDeviceIdentity di = (RemoteDeviceIdentity)device.getIdentity();
		di.getDescriptorURL().getHost();
		String pUrl = di.getDescriptorURL().toString();
		UpnpHeaders headers = di.getHeaders();
		UpnpHeader gopServerHeader = headers.getFirstHeader(UpnpHeader.Type.SERVER);
		String serviceHeader = gopServerHeader.getValue().toString();
		String gatewayId = getGatewayId(di.getUdn().toString()); 
        String deviceStringIdentifier = serviceHeader;
        if (pUrl != null && pUrl.length() > 0) {
        	String getGatewayType = getGatewayType(deviceStringIdentifier);
        	String inputDeviceStringIdentifier = inputParamenters.getDeviceStringIdentifier();
        	 //Check device identifier
			if (getGatewayType != null && getGatewayType.length() > 0 && inputDeviceStringIdentifier != null && inputDeviceStringIdentifier.length() > 0) {
				if (inputDeviceStringIdentifier.contains("http")) {
					//The identifier is a url: compare both urls with a trailing slash
					String inputDeviceStringIdentifierFormatted = urlFormatter(inputDeviceStringIdentifier);
					String mUrlFormatted = urlFormatter(pUrl);
					if (mUrlFormatted.equalsIgnoreCase(inputDeviceStringIdentifierFormatted)) {
			            // The registry listener is removed before reporting, so no further devices
			            // are delivered for this search.
			            if (mUpnpService != null) mUpnpService.getRegistry().removeListener(mRegistryListener);
			            gatewayUrlHasBeenFound(pUrl, gatewayId, deviceStringIdentifier);
					}
				}else{
					// Otherwise the identifier names a gateway type, e.g. "godiva" matches a
					// SERVER header containing "Godiva".
					if (getGatewayType.equalsIgnoreCase(inputDeviceStringIdentifier)) {
			            if (mUpnpService != null) mUpnpService.getRegistry().removeListener(mRegistryListener);
			            gatewayUrlHasBeenFound(pUrl, gatewayId, deviceStringIdentifier);
					}
				}
			}else{
				//Device Identifier is not used
				if (inputDeviceStringIdentifier == null || inputDeviceStringIdentifier.length() <= 0) {
		            if (mUpnpService != null) mUpnpService.getRegistry().removeListener(mRegistryListener);
		            gatewayUrlHasBeenFound(pUrl, gatewayId, deviceStringIdentifier);
				}
			}
        }
      }

      /**
       * Removal builds a new DeviceDisplay, which works because its equality is delegated to the
       * wrapped Device.
       */
      public void deviceRemoved(Device device) { 
        GatewayDiscoverySSDP.this.mDeviceList.remove(new GatewayDiscoverySSDP.DeviceDisplay(device));
      }
    }
}
