/*
 * Sets up process-wide state when the app starts and serves as the shared hub that activities
 * reach through instance(). onCreate records the singleton, clears cached account and gateway
 * data, points GWServer at the configured URL, sets up analytics, configures the image loader's
 * memory and disk caches, and applies the stored SSL pinning flag. Afterwards, screens use it to
 * read and write login, gateway and account state, to report server errors, and to pass network
 * changes on to a single registered listener. Static fields keep account, gateway and visibility
 * state.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.telrovik.GOPLib.GWAccountGetDetails;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.ga.GAManager;
import com.telrovik.SSLConnect.SSLMatrix;
import com.telrovik.util.AuthImageDownloader;
import com.telrovik.util.CustomFileNameGenerator;
import com.telrovik.util.CustomLimitedDiscCache;
import com.telrovik.util.CustomUsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class GreenWaveApp extends Application
{	
	public static final String LOGTAG = "GreenWave";
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILURE = 2;
	public static final int SETTINGSOOBE_REQUEST = 1;
	public static final int SETTINGSADVANCED_REQUEST = 2;
	public static final int SETTINGSDEMOCAM_REQUEST = 3;
	
	public static final int LOGIN_REQUEST = 0;

	public static final int SETTINGSOOBE_COMPLETE = 3;
	public static final int SETTINGS_COMPLETE = 5;					
	public static final int SMARTCONTROL_COMPLETE = 8;		
	
	public static final int APPVERSION_LIGHTINGGWR = 1;
	public static final int APPVERSION_LIGHTINGTCP = 2;
	public static final int APPVERSION_LIGHTINGNXP = 3;
	public static final int APPVERSION_LIGHTINGLEEDARSON = 4;
	public static final int APPVERSION_LIGHTINGHYDERSON = 5;
	public static final int APPVERSION_LIGHTINGPHILIPS = 6;
	
	public static final int LOGINSTATE_UNDEFINED = 0;
	public static final int LOGINSTATE_GREENWAVEACTIVTY_START = 1;
	public static final int LOGINSTATE_GREENWAVEACTIVTY_RESUME = 2;
	public static final int LOGINSTATE_GREENWAVEACTIVTY_PAUSE = 3;
	
    /**
     * Set while an error alert is on screen so that a second error cannot stack another dialog.
     * Only the OK button or a failed show() clears it.
     */
    private boolean alertDialogBlocked = false;
    private boolean gatewayLocallyConnected = false;
    
    private boolean isLoggedIn = false;
	private static GreenWaveApp instance = null;    
    /**
     * Static, so every caller sees the same value. Both this and gatewayInfo are set back to null
     * on each onCreate.
     */
    private static GWAccountGetDetails.Response accountDetails = null;
    private static GWGatewayGetInfo.Response gatewayInfo = null;
    
    // whether an activity is currently in the foreground
	private static boolean activityVisible;    
    
	private boolean isDemoApp = false;
	
	public boolean promptToConfigureMyLightsOnce = false;
	
	public boolean connectionChanged = false;
	
	public boolean isMyLightsViewShowed = false;
	public boolean isQuickSceneSaved = false;

    private NetworkChangeListener mListener;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(LOGTAG, "GreenWaveApp::onCreate");
		// Set first, so instance() returns this object rather than building a new one.
		instance = this;
		accountDetails = null;
		gatewayInfo = null;
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// GWServer must be initialised here, before setSSLPinning at the end of this method
		// configures it.
		GWServer.instance().init(this, Config.instance().getServerUrl());
		GAManager.instance().init(this, getString(R.string.ga_trackingId));
				
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// putting cache expiration to 1 day
		int MAX_IMAGE_CACHE_SIZE = 24 * 60 * 60;
		// put image in cache
		CustomLimitedDiscCache cache = new CustomLimitedDiscCache(
				StorageUtils.getCacheDirectory(this, true),
				new CustomFileNameGenerator(), MAX_IMAGE_CACHE_SIZE);
		// putting the limits
		final int MAX_IMAGE_CACHE_MEM = 40 * 1024 * 1024;
		final int MAX_IMAGE_CACHE_DISK = 100 * 1024 * 1024;

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				this);
		config.memoryCacheSize(MAX_IMAGE_CACHE_MEM);
		config.discCacheSize(MAX_IMAGE_CACHE_DISK);
		config.imageDownloader(new AuthImageDownloader(this, 10000, 10000));
		config.discCache(cache);
		config.threadPoolSize(5);
		config.memoryCache(new CustomUsingFreqLimitedMemoryCache(
				MAX_IMAGE_CACHE_MEM));
		config.denyCacheImageMultipleSizesInMemory();
		config.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration configuration = config.build();

		// Must run before any screen loads images through ImageLoader.getInstance(), because an
		// uninitialised loader cannot display them.
		imageLoader.init(configuration);
		
		// to check if application is to run as a demo app
		isDemoApp = getResources().getBoolean(R.bool.isLightingDemo);
		
		// enable SSL pinning according to the stored status
		boolean sMatrix = SSLMatrix.getSSLStatus(getApplicationContext());
		System.out.println("---> ssl pinning: "+sMatrix);
		// The stored pinning status is applied on every start, so changing it takes effect when
		// the process is next created.
		GWServer.instance().setSSLPinning(sMatrix);
	}
	
	
	/**
	 * Empties the whole memory cache but deletes only disk-cache files whose names contain
	 * "_custom", leaving other cached images on disk.
	 */
	public void clearCustomImagesfromCache(){
		// to delete all custom images from the cache
		ImageLoader.getInstance().getMemoryCache().clear();
		File cacheDir = StorageUtils.getCacheDirectory(this, true);
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable, and then nothing is
		// deleted.
		if(files!=null){
		for (File file : files) {
			if(file.getName().contains("_custom")){
			file.delete();
			}
		}
		}
		
	}	
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		Log.d(LOGTAG, "GreenWaveApp::onTerminate");
	}
	
	@Override
	public void onLowMemory()
	{	
		super.onLowMemory();
		Log.d(LOGTAG, "GreenWaveApp::onLowMemory");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(LOGTAG, "GreenWaveApp::onConfigurationChanged");		
	}
	
	
	/**
	 * onCreate normally sets instance first. The new GreenWaveApp made here has no Context of its
	 * own until Android attaches one.
	 */
	public static GreenWaveApp instance()
	{
		if (null == instance)
			instance = new GreenWaveApp();
		return instance;
	}
	
	/**
	 * Checks are made in order, so the first match wins. A package name containing "tcp" gives 2
	 * even if it also contains "lightingphilips". "com.x.lightingnxp" gives 3, and a name matching
	 * nothing gives 1.
	 */
	public int isWhichVersion()
	{      	
		int version_info = 0;

		if (getPackageName().toLowerCase().contains("tcp") || getPackageName().toLowerCase().contains("lightingdemo"))
			version_info = APPVERSION_LIGHTINGTCP;
		else if (getPackageName().toLowerCase().contains("lightingphilips"))
			version_info = APPVERSION_LIGHTINGPHILIPS;		
		else if (getPackageName().toLowerCase().contains("lightingnxp"))
			version_info = APPVERSION_LIGHTINGNXP;
		else if (getPackageName().toLowerCase().contains("lightingleedarson"))
			version_info = APPVERSION_LIGHTINGLEEDARSON;	 		
		else if (getPackageName().toLowerCase().contains("lightinghyderson"))
			version_info = APPVERSION_LIGHTINGHYDERSON;	 		
		else
			version_info = APPVERSION_LIGHTINGGWR;

		return version_info;
	}
	
	/**
	 * Does nothing when aContext is null. For 401 it sends the user to LoginActivity, so aContext
	 * must then be an Activity. Any other code shows at most one modal alert at a time. alertTitle
	 * and alertMessage must be non-null because their lengths are read, and if both are empty no
	 * alert is shown.
	 */
	public void gwServerRequestHasEncounteredError(int code, String alertTitle, String alertMessage, Context aContext)
	{   
		if (null != aContext)
		{
			switch (code) {
			case 401:
			{
				final Intent greenWaveActivityIntent = new Intent(aContext, LoginActivity.class);
				// Setting the re-authenticate flag before starting LoginActivity lets that screen
				// see it on arrival.
				Config.instance().setReAuthenticate(true);
				greenWaveActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
         		((Activity)aContext).startActivity(greenWaveActivityIntent); 
			}
				break;
			default:
				// While an earlier alert is still showing, later errors are dropped rather than
				// queued.
				if (false == alertDialogBlocked)
				{
					if ((alertTitle.length() > 0) || (alertMessage.length() > 0))
					{
						alertDialogBlocked = true;
						AlertDialog.Builder alert = new AlertDialog.Builder(aContext);
						// The alert is not cancelable, so only the OK button runs
						// alertDialogDidDismiss and clears the block.
						alert.setCancelable(false);
						alert.setTitle(alertTitle);
						alert.setMessage(alertMessage);
						alert.setNeutralButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								alertDialogDidDismiss();
							}
						});
						alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
									// Just ignore the [Search] key
									return true;
								}
								// Pass on to be processed as normal
								return false;
							}
						});
						
						// If show fails, for example on a finished activity, alertDialogBlocked
						// is cleared so later non-401 alerts can still be shown.
						try {
							alert.show();
						} 
						catch (Exception e)
						{
							alertDialogBlocked = false;
						}
						
					}
				}
				break;
			}
		}
	}
	
	protected void alertDialogDidDismiss() {
		alertDialogBlocked = false;
	}
	
	public boolean isGatewayLocallyConnected()
	{
		return gatewayLocallyConnected;
	}
	
	public void setGatewayLocallyConnected(boolean isConnected)
	{
		gatewayLocallyConnected = isConnected;
	}
	
	public void setAccountDetails(GWAccountGetDetails.Response new_details)
	{
		accountDetails = new_details;
		
	}
	
	public GWGatewayGetInfo.Response getGatewayInfo()
	{
		return gatewayInfo;
	}
	
	/**
	 * True when no details are stored, or when the stored email is null or empty. It is false only
	 * when a non-empty email is present.
	 */
	public boolean isAccountDetailsEmpty()
	{
		boolean returnvalue = false;
		if (accountDetails == null)
		{
			returnvalue = true;
		}
		if(accountDetails != null)
		{
			if(accountDetails.email == null)
			{
				returnvalue = true;
			}
			else if(accountDetails.email.length() <= 0)
			{
				returnvalue = true;
			}
		}
			
		return returnvalue;
	}
	
	public GWAccountGetDetails.Response getAccountDetails()
	{
		return accountDetails;
	}
	
	public void setGatewayInfo(GWGatewayGetInfo.Response new_info)
	{
		gatewayInfo = new_info;
	}
	
    /**
     * A null or empty URL falls back to the default from Config, so GWServer never gets an empty
     * server URL.
     */
    public void setServerUrl(String serverUrl)
    {
        if (null != serverUrl && serverUrl.length() > 0)
        {
           GWServer.instance().serverUrl = serverUrl;
        }
        else
        {
           GWServer.instance().serverUrl = Config.instance().getServerUrl();
        }
    }
	
	public void registerConnectionMonitoring(NetworkChangeListener pListener){
        mListener = pListener;
    }

    /**
     * Clears whichever listener is registered, whatever pListener is passed.
     */
    public void unRegisterConnectionMonitoring(NetworkChangeListener pListener){
        mListener = null;
    }

    /**
     * Dropped silently when no listener is registered.
     */
    public void onNetworkChange(boolean status){
        if(mListener!=null){
            mListener.onNetworkChange(status);
        }
    }

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
	
	/**
	 * Static flag that activities keep current by calling activityResumed and activityPaused.
	 */
	public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }	
	
	public boolean isDemoApp()
	{
		return isDemoApp;
	}	
}
