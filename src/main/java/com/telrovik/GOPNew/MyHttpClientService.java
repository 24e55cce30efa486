package com.telrovik.GOPNew;

import com.telrovik.GOPLib.ThreadSafeHttpClient;

import org.apache.http.client.HttpClient;

/**
 *
 * Singleton that holds the HttpClient used by the tasks run on MyThreadService.
 */
public class MyHttpClientService {
    /*********************************************************************
     * Private Members
     *********************************************************************/
    // The single instance.
    private static MyHttpClientService instance;

    // The client shared by every task; its connection manager is thread safe.
    private static HttpClient mHttpClient;

    /*********************************************************************
     * Constructors
     *********************************************************************/
    private MyHttpClientService() {
        super();
    }

    /*********************************************************************
     * Public Methods
     *********************************************************************/
    /**
     * Returns the single instance, creating it on first use.
     */
    public static MyHttpClientService getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Creates the instance; checked again under the lock so only one is made.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new MyHttpClientService();
        }
    }

    /**
     * Created on first call; every later call returns the same client.
     */
    public synchronized HttpClient getHttpClient() {
        // This client comes from getNewHttpClient, so it has its own connection pool, apart from
        // ThreadSafeHttpClient.getHttpClient's client.
        if(mHttpClient==null)
            mHttpClient = ThreadSafeHttpClient.getNewHttpClient();
        return mHttpClient;
    }
}
