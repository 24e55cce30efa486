/*
 * Looks for the gateway by browsing mDNS on the Wi-Fi interface for the "_gop._tcp.local." service
 * type, and reports the resolved address with service id 3. start() opens the probe on a
 * background task and arms a 5-second timer that ends it. Whichever comes first, resolution or
 * timeout, decides what is reported, and the callback is cleared after the first report.
 * setContext() must be called before start(), since startProbe() reads the Wi-Fi manager through
 * mContext. The JmDNS instance is static, so all instances of this class share it.
 */
package com.telrovik.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.telrovik.util.ThreadExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class GatewayMdnsDiscovery implements ServiceListener {

	private final String MULTICAST_LOCK_NAME = "GWR_LOCK";
	private final String JMDNS_NAME = "GWR";

	private static JmDNS zeroConf = null;
	private android.net.wifi.WifiManager.MulticastLock mLock;
	private Context mContext;
	private Timer mTimer;
	private String type = "_gop._tcp.local.";
	private String mUrl = "";
	protected GatewayDiscoveryEventListener callback;

	public GatewayMdnsDiscovery(GatewayDiscoveryEventListener callBack) {
		callback = callBack;
	}

	/**
	 * kick off the auto discovery process.
	 */
	public void start() {

		// Exceptions from opening the probe are only logged; the timer below still fires and
		// reports an empty URL.
		ThreadExecutor.runTask(new Runnable() {

			public void run() {
				try {
					startProbe();
				} catch (Exception e) {
					Log.d("GatewayDiscovery", String.format("onCreate Error: %s",
							e.getMessage()));
				}
			}
		});
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				stopProbe();
			}
		}, 5000L);

	}

	protected void startProbe() throws Exception {
		// An existing shared probe is torn down before a new one is created.
		if (zeroConf != null) {
			stopProbe();
		}
		// Get an instance of the WifiManager
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi.getConnectionInfo();
		int intaddr = wifiinfo.getIpAddress();
		// An address of 0 means Wi-Fi has no IP. Nothing is opened, and only the timeout will
		// report.
		if (intaddr != 0) {
			byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff),
					(byte) (intaddr >> 8 & 0xff),
					(byte) (intaddr >> 16 & 0xff),
					(byte) (intaddr >> 24 & 0xff) };
			InetAddress addr = InetAddress.getByAddress(byteaddr);
			// Open a local socket on the network and create the JmDNS
			// implementation listening on that socket.
			mLock = wifi.createMulticastLock(MULTICAST_LOCK_NAME);
			mLock.setReferenceCounted(true);
			// Multicast packets are received only while this lock is held. It is released in
			// stopProbe().
			mLock.acquire();
			zeroConf = JmDNS.create(addr, JMDNS_NAME);
			// add the listener for the service we want with this application
			zeroConf.addServiceListener(type, this);
		}
	}

	protected void stopProbe() {
		if (zeroConf != null) {
			zeroConf.removeServiceListener(type, this);
			// Closing runs on another task, which also nulls the shared field, so zeroConf may
			// still be set briefly after this method returns.
			ThreadExecutor.runTask(new Runnable() {
				public void run() {
					try {
						if (zeroConf != null) {
							zeroConf.close();
							zeroConf = null;
						}
					} catch (IOException e) {
						Log.d("GatewayDiscovery",
								String.format("ZeroConf Error: %s",
										e.getMessage()));
					}
				}
			});
			if (mLock != null) {
				mLock.release();
				mLock = null;
			}
		}
		// Only an empty result is reported here; a found address is reported by serviceResolved().
		if (mUrl.equals("")) {
			gatewayUrlHasBeenFound(mUrl);
		}
	}

	/**
	 * @return the JmDNS object for this probe.
	 */
	public static JmDNS getZeroConf() {
		return zeroConf;
	}

	public void serviceAdded(ServiceEvent event) {
		// Asks JmDNS to resolve the announced service; its address arrives later through
		// serviceResolved().
		zeroConf.requestServiceInfo(event.getType(), event.getName(), 1);
	}

	public void serviceRemoved(ServiceEvent arg0) {

	}

	public void serviceResolved(ServiceEvent serviceevent) {
		if (serviceevent.getInfo().getInetAddresses() == null
				|| serviceevent.getInfo().getInetAddresses().length <= 0) {
			return;
		}
		mUrl = (serviceevent.getInfo().getInetAddresses()[0].getHostAddress());
		InetAddress[] list = serviceevent.getInfo().getInetAddresses();
		for (InetAddress addr : list) {
		}
		// Cancelling the timer stops the timeout from running stopProbe() a second time.
		// stopProbe() sees a non-empty mUrl and reports nothing, which leaves the report below.
		mTimer.cancel();
		stopProbe();

		gatewayUrlHasBeenFound(mUrl);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	protected void stop() {
		stopProbe();

	}

	private void gatewayUrlHasBeenFound(String gatewayUrl) {
		if (callback != null) {
			callback.gatewayDiscoveryUrlHasBeenFound(3, gatewayUrl, 0);
			callback = null;
		}
	}

}
