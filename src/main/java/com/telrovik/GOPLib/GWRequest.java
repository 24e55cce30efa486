/*
 * Sends one form-encoded POST to the gateway's gwr/gop.php endpoint, parses the XML reply with the
 * request object itself as the SAX handler, and reports the outcome through a GWRequestEvent
 * listener. Callers fill postData, and optionally customServerUrl and customTimeout, then call
 * execute(). The default path runs an AsyncTask that checks connectivity, arms a timeout on a
 * Handler, posts over either a key-pinned HttpsURLConnection or a shared Apache client, and parses
 * on the worker thread before onPostExecute reports. An alternate path does the same work on a
 * shared executor and hands completion back through a Handler message. Completion ends in
 * callback(), which notifies the listener and then clears the listener, postData and the result
 * fields, so postData must be refilled before any reuse.
 */
package com.telrovik.GOPLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrovik.GOPNew.MyHttpClientService;
import com.telrovik.GOPNew.MyThreadService;
import com.telrovik.SSLConnect.SSLPinningManager;
import com.telrovik.network.Connectivity;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The DefaultHandler methods it inherits do nothing, so filling response from the reply relies on
 * overriding them. The listener reads resultCode and response directly off the request passed to
 * requestCompleted.
 */
public class GWRequest extends DefaultHandler 
{
	private boolean isNewImpl = false; 
	private static boolean DEBUG_FLAG_ON = false;
	protected static final int CHARTHOURS = 6;
	public static final int HTTPOK = 200;
	public static final int HTTPAUTH = 401;
	/**
	 * Besides a real server 500, this value is also set for timeouts, exceptions and missing
	 * bodies, so a listener cannot tell these apart by resultCode alone.
	 */
	public static final int HTTPERR = 500;
	/**
	 * Set when there is no active network that is both available and connected.
	 */
	public static final int INTERNET_NOT_AVAILABLE = -1;
	/**
	 * Used when customTimeout is zero or negative, and written back into customTimeout.
	 */
	public static final long DEFAULTCONNECTIONTOMEOUT = 60000; //Miliseconds
	public static final int CONNUPTIMEOUT = 15; //Seconds
	
	public static interface GWRequestEvent
	{
		public abstract void requestCompleted(GWRequest req);
	}

	protected GWRequestEvent callback;
	protected List<NameValuePair> postData;
	protected InputStream respData;
	protected StringBuilder parseString;
	public int resultCode;
	public Object response;	
	public HashMap<String, Object> gcmdDictionary;
	/**
	 * Timeout in milliseconds for the Handler timer, which is separate from the socket timeouts of
	 * the pinned path.
	 */
	public long customTimeout;
	/**
	 * "gwr/gop.php" is appended directly to this base, so it has to end with a slash. An empty
	 * string falls back to the server's own URL.
	 */
	public String customServerUrl;
	/**
	 * When set, execute sends nothing and calls the listener straight away with whatever the
	 * fields hold.
	 */
	public boolean preprocessForBatch;
	
	/**
	 * These are static, so one setKey call changes the keys seen by every instance.
	 */
	public static String localKey;
	public static String remoteKey;
	public static boolean sslEnable;
	/**
	 * Bound to the looper of the thread that built the request; onPreExecute replaces it with a
	 * new Handler.
	 */
	public Handler mHandler = new Handler();
	private String name;
	/**
	 * Receives message 100 from the executor path so that callback() runs on this Handler's thread
	 * rather than on the executor thread.
	 */
	private Handler myHanlder = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100)
			{
				callback();
			}
		}
		
	};
	/**
	 * Timeout used only by the executor path: preExecute arms it and prepareTask disarms it.
	 * HttpTask declares its own r, which shadows this one inside the task.
	 */
	private  Runnable r  = new Runnable() 
	{
		@Override
		public void run() 
		{
			resultCode = HTTPERR;  // HTTPERR signals a timeout
			callback();
		}
	};
	
	private class HttpTask extends AsyncTask<Void, Void, Void>
	{
		private DefaultHttpClient client;
		
		  /**
		   * Fires only if onPostExecute has not removed it after customTimeout elapses. It reports
		   * HTTPERR and then cancels the task.
		   */
		  Runnable r = new Runnable() 
		  {
				@Override
				public void run() 
				{
Log.i("GWRequest", " customTimeout:TIMEOUT" + customTimeout );		
					resultCode = HTTPERR;  // HTTPERR signals a timeout
					if (DEBUG_FLAG_ON)
					{ 
						GWServer.instance().gopCallsExecutedFailCount++;
					}
					
					LogThisPoint("--EXECUTED TIMEOUT--");
					callback();
					HttpTask.this.cancel(true);
				}
			};
		@Override
		protected void onPreExecute()
		{
LogThisPoint("--ON PRE EXECUTE--");
			if (DEBUG_FLAG_ON)
			{
				GWServer.instance().gopCallsExecutedCount++;
			}
			super.onPreExecute();

			//Check if the network is available
			ConnectivityManager conn_mgr = (ConnectivityManager)GWServer.instance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn_mgr.getActiveNetworkInfo();
			//Check if we have wifi or mobile connection
			boolean isNetworkUp = info != null && info.isAvailable() && info.isConnected();
			// The listener is told at once with INTERNET_NOT_AVAILABLE. cancel(true) keeps
			// AsyncTask from calling onPostExecute.
			if (isNetworkUp == false)
			{
				Log.e("GOPLib", "GWRequest::HttpTask::onPreExecute: Network is not connected");
				resultCode = INTERNET_NOT_AVAILABLE;
				callback();
				cancel(true);
				if (DEBUG_FLAG_ON)
				{
					GWServer.instance().gopCallsExecutedFailCount++;
				}
				
			}

			//Set Timeout timer
			LogThisPoint("--ON PRE EXECUTE-- 1) customTimeout: " + customTimeout);
			// Created on the thread running onPreExecute, which is the thread that called execute,
			// so the timeout and its callback run there.
			mHandler = new Handler();
			if (customTimeout <= 0)
			{
				customTimeout = DEFAULTCONNECTIONTOMEOUT;
			}
			
			LogThisPoint("--ON PRE EXECUTE-- 2) customTimeout: " + customTimeout);
			mHandler.postDelayed(r,customTimeout);

		}

		@Override
		protected Void doInBackground(Void... param) 
		{
			try 
			{
				String tempServerUrl = "";
				HttpEntity ent = null;
				// Pinning is used only when it is enabled and the base serverUrl contains "https".
				// customServerUrl plays no part in this test.
				if(GWServer.instance().SSLPinning && GWServer.instance().serverUrl.contains("https"))
				{
					SSLPinningManager sslPinningManager = new SSLPinningManager();
					String urlPath =  GWServer.instance().serverUrl + "gwr/gop.php"; 
					tempServerUrl = GWServer.instance().serverUrl;
					if (customServerUrl != null && customServerUrl.length() > 0) 
					{
						urlPath = customServerUrl + "gwr/gop.php"; 
						tempServerUrl = customServerUrl;
					}
					
					URL url = new URL(urlPath);
					
					// An address on the home network is checked against the local key; any other
					// address is checked against the remote key.
					boolean isSuccess = Connectivity.isLocalAddress(tempServerUrl,false);
					if (isSuccess)
						sslPinningManager.setLocalKey(GWServer.instance().localKey);			
					else
						sslPinningManager.setLocalKey(GWServer.instance().remoteKey);			
					
					// SSLPinningManager is the only trust manager, so it alone decides whether the
					// server's certificate chain is accepted.
					TrustManager[] tmArray = new TrustManager[1];
					tmArray[0] = sslPinningManager;
					
					SSLContext context = SSLContext.getInstance("TLS");
					context.init(null, tmArray, null);
					
					HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
					
					urlConnection.setSSLSocketFactory(context.getSocketFactory());
					// A gateway reached by its address on the home network is known by its pinned
					// key alone, as no certificate can name an address that the home network hands
					// out. A named server's host name is checked as well.
					if (isSuccess)
						urlConnection.setHostnameVerifier(new MyHostNameVerifier());
					
					// 15 * 2000 gives 30000 ms for each of the read and connect timeouts.
					urlConnection.setReadTimeout(15 * 2000);
					urlConnection.setConnectTimeout(15 * 2000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					
					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					// The body has the same name=value&… form that UrlEncodedFormEntity produces
					// on the other path.
					writer.write(getQuery(postData));
					writer.flush();
					writer.close();
					os.close();
					
					respData = urlConnection.getInputStream();
				}
				else
				{
					
					String urlPath =  GWServer.instance().serverUrl + "gwr/gop.php"; 
					if (customServerUrl != null && customServerUrl.length() > 0) 
						urlPath = customServerUrl + "gwr/gop.php"; 
					
					// Shared client from ThreadSafeHttpClient; it is stored in the task field
					// client.
					client = (DefaultHttpClient) ThreadSafeHttpClient.getHttpClient();
					HttpPost post = new HttpPost(urlPath);
					post.setHeader ("User-Agent", GWServer.instance().getUserAgent ());
					post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
					
					if (DEBUG_FLAG_ON)
					{
						GWServer.instance().gopCallsInBackgroundCount++;
					}
					LogThisPoint("--IN BACKGROUND--");
					HttpResponse resp = client.execute(post);
					// A 404 leaves resultCode at 404, and a missing status line leaves it at 0.
					// The body is consumed so the shared client can release the connection.
					// Returning null still leads to onPostExecute and callback().
					if (resp.getStatusLine() == null || resp.getStatusLine().getStatusCode() != HTTPOK) 
					{
						if (resp.getStatusLine() != null)
							resultCode = resp.getStatusLine().getStatusCode();
						else
							resultCode = 0;

						if (resp.getEntity() != null)
							resp.getEntity().consumeContent();
						return null;
					}
					ent = resp.getEntity();
					if (ent == null) 
					{
						resultCode = HTTPERR;
						return null;
					}
					
					respData = ent.getContent();
					if(respData == null)
					{
						resultCode = HTTPERR;
						return null;
					}
				}
				
				// Parsing runs here on the worker thread. On success this method leaves resultCode
				// as it was, unless the handler methods change it.
				parse();
				if (respData != null)
					respData.close();
				if (ent != null)
					ent.consumeContent();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("GOPLib", "GWRequest::HttpTask::doInBackground: " + e.toString());
				// The pending timeout is swapped for one that fires after 1 ms, so the HTTPERR
				// report and the cancel happen at once on the handler's thread instead of after
				// the full timeout.
				resultCode = HTTPERR;
				mHandler.removeCallbacks(r);
				mHandler.postDelayed(r, 1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			try 
			{
				if (DEBUG_FLAG_ON)
				{
					GWServer.instance().gopCallsExecutedSuccessCount++;
				}
				LogThisPoint("--EXECUTED SUCCESS");
				
				super.onPostExecute(result);
				// The timeout is disarmed before reporting, so a finished request is not reported
				// a second time as timed out.
				mHandler.removeCallbacks(r);
				callback();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("GOPLib", "GWRequest::HttpTask::onPostExecute: " + e.toString());
			}
		}
		
	};
	
	private HttpTask httpTask = null;;

	/**
	 * Starts with an empty postData and no response. Subclasses add pairs to postData before
	 * execute.
	 */
	public GWRequest(GWRequestEvent cb)
	{
		callback = cb;
		postData = new ArrayList<NameValuePair>();
		respData = null;
		parseString = new StringBuilder();
		resultCode = 0;
		response = null;
		
		if (DEBUG_FLAG_ON)
		{
			GWServer.instance().gopCallsCount++;			

		}
		name = getClass().getSimpleName();
	}
	
	@SuppressLint("NewApi")
	public void execute()
	{
		if(isNewImpl)
			newExecute();
		else if(preprocessForBatch)
		{
			callbackPreprocessForBatch();
			System.gc();
		}
		else
		{
			httpTask = new HttpTask();
			// From Honeycomb on, the thread-pool executor lets several requests run in parallel
			// rather than one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else	
			{
				httpTask.execute();
			}
LogThisPoint("--EXECUTED--");	
		}
	}
	
	/**
	 * Any parse error is logged and swallowed, so the listener is still called, with whatever the
	 * handler methods stored before the failure.
	 */
	public void parse()
	{
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers match on localName, which the parser fills in only when namespace aware
			factory.setNamespaceAware(true);
			// Do not resolve external entities from the response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = factory.newSAXParser();
			sp.parse(respData, this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("GOPLib", "GWRequest::parse: " + e.toString());
		} 
	}
	
	/**
	 * Each byte is masked to 0–255 and padded to two digits: 0x0A gives "a", padded to "0a"; -1
	 * becomes 255 and gives "ff".
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				// could use a for loop, but we're only dealing with a single byte
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * A 32-byte digest becomes a 64-character lowercase hex string. The text is encoded as UTF-8.
	 * If either exception is thrown, null is returned.
	 */
	public static String encodeToSHA256(String text) {
		MessageDigest md;
		String encodedStr =null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(text.getBytes("UTF-8"));
			byte[] digest = md.digest();
			encodedStr =  bytesToHexString(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedStr;
		
	}
	
	/**
	 * Reports without any network work, counting the call as executed, in background and
	 * successful for the debug counters.
	 */
	public void callbackPreprocessForBatch ()
	{
		
		if(callback != null)
		{
			if (DEBUG_FLAG_ON)
			{
				GWServer.instance().gopCallsExecutedCount++;
				GWServer.instance().gopCallsInBackgroundCount++;
				GWServer.instance().gopCallsExecutedSuccessCount++;
			}
			LogThisPoint("--callbackPreprocessForBatch--");
			callback.requestCompleted(this);
		}
	}
	
	
	
	@SuppressWarnings("deprecation")
	public void callback()
	{
		if(callback != null)
		{
			if (DEBUG_FLAG_ON)
			{ 
				System.out.println("GWRequest: callback: " + callback + " url: " + postData.get(0).getValue());
			}
			callback.requestCompleted(this);
		}
		else
		{
			System.out.println("GWRequest: callback is NULL ");
		}

// Dropping httpTask makes a later cancel() do nothing.
httpTask = null;
		
// Clear all attributes
callback = null;
		postData.clear();
		respData = null;
		parseString.setLength(0);		
		resultCode = 0;
		response = null;
LogThisPoint("--callback--");
	}
	
	/**
	 * "&" is replaced first so that the ampersands of the entities added afterwards are not
	 * escaped again: "a<b&c" becomes "a&lt;b&amp;c".
	 */
	public String xmlEscape(String inStr)
	{
		String res;
		res = inStr.replaceAll("&", "&amp;");
		res = res.replaceAll("\"", "&quot;");
		res = res.replaceAll("'", "&apos;");
		res = res.replaceAll("<", "&lt;");
		res = res.replaceAll(">", "&gt;");
		return res;
	}
	
	/**
	 * Only these two numeric references are turned back into characters; every other entity is
	 * left unchanged.
	 */
	public String xmlUnescape(String inStr)
	{	
		String res;
		res = inStr.replaceAll("&#8364;", "\u20AC"); //Euro
		res = res.replaceAll("&#0163;", "\u00A3"); //Pound
		
		return res;
	}

	/**
	 * The input is encoded with the platform's default charset. %02x prints a negative byte as its
	 * unsigned value, so -1 gives "ff" and 16 bytes give 32 characters. If MD5 is unavailable, an
	 * empty string is returned.
	 */
	public String md5(String str) 
	{
		StringBuffer hStr = new StringBuffer();
		try 
		{
			MessageDigest md = MessageDigest.getInstance( "MD5" );
		    byte[] digest = md.digest( str.getBytes() );
		    for(int i=0;i<digest.length;i++)
		    {
		        hStr.append ( String.format ( "%02x" , digest[i] ) );
		    }
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.e("GOPLib", "GWRequest::md5: " + e.toString());
		}

		return hStr.toString();
	}

	/**
	 * Lets parse() read a stream obtained somewhere other than execute.
	 */
	public void setRespData (InputStream respData) 
	{
		this.respData = respData;
	}

	/**
	 * Does nothing unless DEBUG_FLAG_ON is set.
	 */
	private void LogThisPoint (String pointValue)
	{
		if (DEBUG_FLAG_ON)
		{
			Log.d("GWRequest", "LogThisPoint:-----------------------");
			Log.d("GWRequest", "LogThisPoint:   " + pointValue);
			Log.d("GWRequest", "LogThisPoint:-----------------------");
			
			Log.d("GWRequest", "LogThisPoint:gopCallsCount : " + GWServer.instance().gopCallsCount);
			// gopCallsCompleted here is the value left by the previous call, which is recomputed
			// below. For example, 5 calls created with 2 completed gives 3 in the queue.
			GWServer.instance().gopCallsInQueue = GWServer.instance().gopCallsCount - GWServer.instance().gopCallsCompleted; 				
			GWServer.instance().gopCallsRunning = GWServer.instance().gopCallsInBackgroundCount - GWServer.instance().gopCallsCompleted; 			 
			
			Log.d("GWRequest", "LogThisPoint:gopCallsInQueue : " + GWServer.instance().gopCallsInQueue);	
			Log.d("GWRequest", "LogThisPoint:gopCallsRunning : " + GWServer.instance().gopCallsRunning);
			Log.d("GWRequest", "LogThisPoint:gopCallsExecutedCount : " + GWServer.instance().gopCallsExecutedCount);
			Log.d("GWRequest", "LogThisPoint:gopCallsInBackgroundCount : " + GWServer.instance().gopCallsInBackgroundCount);
			Log.d("GWRequest", "LogThisPoint:gopCallsExecutedSuccessCount : " + GWServer.instance().gopCallsExecutedSuccessCount);
			Log.d("GWRequest", "LogThisPoint:gopCallsExecutedFailCount : " + GWServer.instance().gopCallsExecutedFailCount);
			
	
			 GWServer.instance().gopCallsCompleted = GWServer.instance().gopCallsExecutedSuccessCount + GWServer.instance().gopCallsExecutedFailCount;
			Log.d("GWRequest", "LogThisPoint:gopCallsCompleted : " + GWServer.instance().gopCallsCompleted);
		}
		
		
	}
	
	/**
	 * Runs on an executor thread. postData is the same list object as the field, so callback()
	 * clearing the field also empties this list.
	 */
	private Runnable prepareTask(final List<NameValuePair> postData) 
	{
		return new Runnable(){
			@Override
			public void run() {
				try {
					
					
					// May already report INTERNET_NOT_AVAILABLE, and it arms the outer timeout
					// before the request starts.
					preExecute();
					
					String urlPath =  GWServer.instance().serverUrl + "gwr/gop.php";
					if (customServerUrl != null && customServerUrl.length() > 0) 
						urlPath = customServerUrl + "gwr/gop.php";
					
					HttpClient client = MyHttpClientService.getInstance().getHttpClient();
					HttpPost post = new HttpPost(urlPath);
					post.setHeader ("User-Agent", GWServer.instance().getUserAgent());
					post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
					
					HttpResponse resp = client.execute(post);
					
					if (resp.getStatusLine() == null || resp.getStatusLine().getStatusCode() != HTTPOK) 
					{
						if (resp.getStatusLine() != null)
							resultCode = resp.getStatusLine().getStatusCode();
						else
							resultCode = 0;
		
					}
					HttpEntity ent = resp.getEntity();
					if (ent == null) 
					{
						resultCode = HTTPERR;
					}
					
					respData = ent.getContent();
					if(respData == null)
					{
						resultCode = HTTPERR;
					}
					
					parse();
					respData.close();
					ent.consumeContent();
					
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both success and exceptions: the timeout is disarmed and message 100
				// makes myHanlder call callback().
				mHandler.removeCallbacks(r);
				if(myHanlder != null)
				{
					myHanlder.obtainMessage(100).sendToTarget();
				}
			}};
	}
	
	private void newExecute()
	{
		if(preprocessForBatch)
		{
			callbackPreprocessForBatch();
		}
		else
		{
			// The executor from MyThreadService is shared, so requests on this path share its
			// threads.
			ExecutorService executor = MyThreadService.getInstance().getExecutorService();
			executor.execute(prepareTask(postData));
		}
	}
	
	/**
	 * Runs on the executor thread. It posts the timeout to mHandler, which belongs to the thread
	 * that built the request.
	 */
	private void preExecute()
	{
		ConnectivityManager conn_mgr = (ConnectivityManager)GWServer.instance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn_mgr.getActiveNetworkInfo();
		//Check if we have wifi or mobile connection
		boolean isNetworkUp = info != null && info.isAvailable() && info.isConnected();
		if (isNetworkUp == false)
		{
			resultCode = INTERNET_NOT_AVAILABLE;
			callback();
		}
		
		if (customTimeout <= 0)
		{
			customTimeout = DEFAULTCONNECTIONTOMEOUT;
		}
		mHandler.postDelayed(r,customTimeout);
	}
	
	/**
	 * Reaches only the AsyncTask path. httpTask is null before execute, after callback(), and
	 * throughout the executor path.
	 */
	public void cancel()
	{
		if(httpTask != null)
		{
			System.out.println("cancel");
			httpTask.cancel(true);
		}
	}
	
    /**
     * Names and values are URL-encoded as UTF-8 and joined with "&": ("a", "1 2") and ("b", "x&y")
     * give "a=1+2&b=x%26y". An empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) 
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");
            try {
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	            result.append("=");
	            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }

        return result.toString();
    }
    
    /**
     * Accepts every host name. doInBackground attaches it only to connections made to addresses on
     * the home network.
     */
    class MyHostNameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}

	}
    
    public boolean isSslEnable() {
		return sslEnable;
	}

	/**
	 * Writes the static field, so calling this on any instance sets the value for all of them.
	 */
	public void setSslEnable(boolean sslEnable) {
		GWRequest.sslEnable = sslEnable;
	}
	
	/**
	 * Stores both keys in the static fields shared by every instance.
	 */
	public void setKey (String local, String remote)
	{
		localKey = local;
		remoteKey = remote;
	}
	

}
