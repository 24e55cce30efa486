package com.telrovik.GOPLib;

import com.telrovik.SSLConnect.SSLPinningManager;
import com.telrovik.network.Connectivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//
//  ThreadSafeHttpClient.java
//
//  Apache HTTP clients for the gateway calls and the image downloads, with the
//  http and https schemes. The https trust follows GWServer's SSL pinning flag
//  and whether the host is a private address.
//
public class ThreadSafeHttpClient
{
	private static HttpClient httpClient = null;

	/**
	 * One client shared by all requests; its connection manager is thread safe.
	 */
	public static synchronized HttpClient getHttpClient()
	{
		if (httpClient == null)
			httpClient = getNewHttpClient();
		return httpClient;
	}

	/**
	 * A new client on every call.
	 */
	public static HttpClient getNewHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new GatewaySSLSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * With SSL pinning on, the server's key must equal the key SSLMatrix picked, as in GWRequest:
	 * the local key for a private address, the remote key otherwise. With pinning off a named
	 * server needs a certificate that the platform trusts, while a gateway at a private address,
	 * with its own self-made certificate, is not checked. Host names are checked for named
	 * servers only, as in GWRequest.
	 */
	private static X509TrustManager getTrustManager(String host) throws CertificateException
	{
		if (GWServer.instance().SSLPinning)
		{
			SSLPinningManager sslPinningManager = new SSLPinningManager();
			if (Connectivity.isLocalAddress(host, false))
				sslPinningManager.setLocalKey(GWServer.instance().localKey);
			else
				sslPinningManager.setLocalKey(GWServer.instance().remoteKey);
			return sslPinningManager;
		}
		if (!Connectivity.isLocalAddress(host, false))
		{
			try
			{
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				return (X509TrustManager) factory.getTrustManagers()[0];
			}
			catch (GeneralSecurityException e)
			{
				throw new CertificateException(e);
			}
		}
		return new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
	}

	/**
	 * The handshake runs in connectSocket, on the caller's thread, so the trust manager learns
	 * there which host it checks.
	 */
	private static class GatewaySSLSocketFactory implements LayeredSocketFactory
	{
		private static final ThreadLocal<String> handshakeHost = new ThreadLocal<String>();

		private static SSLSocketFactory getSSLSocketFactory() throws IOException
		{
			try
			{
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager()
				{
					public void checkClientTrusted(X509Certificate[] chain, String authType) {}
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
					{
						getTrustManager(handshakeHost.get()).checkServerTrusted(chain, authType);
					}
					public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
				} }, null);
				return context.getSocketFactory();
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException(e.toString());
			}
		}

		private static Socket handshake(Socket sock, String host) throws IOException
		{
			handshakeHost.set(host);
			try
			{
				((SSLSocket) sock).startHandshake();
			}
			finally
			{
				handshakeHost.remove();
			}
			if (!Connectivity.isLocalAddress(host, false))
				org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, (SSLSocket) sock);
			return sock;
		}

		public Socket createSocket() throws IOException
		{
			return getSSLSocketFactory().createSocket();
		}

		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
		{
			if (sock == null)
				sock = createSocket();
			if (localAddress != null || localPort > 0)
				sock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
			sock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
			sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return handshake(sock, host);
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
			return handshake(getSSLSocketFactory().createSocket(socket, host, port, autoClose), host);
		}

		public boolean isSecure(Socket sock)
		{
			return sock instanceof SSLSocket;
		}
	}
}
