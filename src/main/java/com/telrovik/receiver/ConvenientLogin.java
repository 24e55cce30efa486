/*
 * Runs one login for a caller and reports back through LoginCallback, choosing among three paths:
 * open bridge setup when gateway discovery is on and the phone is on a "LIGHTS-" network, connect
 * straight to a plain-http local server, or hand off to LoginManagerHelper's automatic connection.
 * Results of that hand-off come back asynchronously to onLoginManagerConnectionComplete, which
 * writes the chosen URL and token into the shared GWServer instance, updates Config caches and the
 * app's locally-connected flag, then calls the callback. The callback and retry counter are
 * static, so every login call replaces the previous caller, and login must run before the listener
 * methods fire.
 */
package com.telrovik.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.SSLConnect.SSLMatrix;
import com.telrovik.lightingapplib.BridgeSetupActivity;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.LoginManagerHelper;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.SecuritySecureNetworkActivity;
import com.telrovik.network.Connectivity;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.network.LoginManager.LoginManagerStatus;
import com.telrovik.network.NetworkUpdateListener;
import com.telrovik.view.Toast;

public class ConvenientLogin implements NetworkUpdateListener, LoginManagerListener {
    private static ConvenientLogin _instance = null;
    /**
     * Created lazily on the first call and reused afterwards; GOPWorker reaches the login flow
     * through here.
     */
    public static ConvenientLogin instance() {
        if (_instance == null) {
            _instance = new ConvenientLogin();
        }
        return _instance;
    }
    
    /**
     * getContext lets this class build a message view in the caller's context during device
     * registration; the other three methods report the outcome.
     */
    public interface LoginCallback {
        public void loginSucess();
        public void loginError();
        public void loginRequestDeviceRegistration();
        public Context getContext();
    }
    
    /**
     * Static, so shared by all instances and overwritten by each login(); the listener methods
     * always report to the most recent caller.
     */
    private static LoginCallback callback;
    
    /**
     * Counts fallback attempts after LM_FAIL; reset to 0 by each login() and again when the
     * fallback is used up, which allows at most one username/password retry per login.
     */
    private static int retry = 0;
    
    public void login(LoginCallback callback) {
        ConvenientLogin.callback = callback;
        retry = 0;
        
        // Cleared up front so a previous local session's flag does not carry over; only the local
        // branches below set it back to true.
        GreenWaveApp.instance().setGatewayLocallyConnected(false);

        // Done before branching, so every path below, including the bridge-setup one, starts with
        // keys derived from the current server URL.
        GWServer.instance().setKey(SSLMatrix.initKey(GreenWaveApp.instance(), Config.instance().getServerUrl()), SSLMatrix.initLocalKey( GreenWaveApp.instance() ) );
        
        /* Gateway discovery on and connected to a "LIGHTS-" network: launch BridgeSetupActivity */
        final boolean isGatewayDiscoveryOn = Config.instance().getConnectGateway();
        // The bridge-setup branch returns without calling loginSucess() or loginError().
        if ( isGatewayDiscoveryOn && Connectivity.isConnectedToSSID(GreenWaveApp.instance(), "LIGHTS-")) {
            Intent intent = new Intent(GreenWaveApp.instance(), BridgeSetupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreenWaveApp.instance().startActivity(intent);
            
        } else if(Config.instance().getConnectGateway() == false && Connectivity.isLocalAddress(Config.instance().getServerUrl(), true) && Config.instance().getServerUrl().contains("http://")) {
            // Plain http local server: connect directly with a fixed token
            GreenWaveApp.instance().setGatewayLocallyConnected(true);
            Config.instance().setLocalUrlCache(Config.instance().getServerUrl());
            Config.instance().setNonExpiringTokenCache("");

            // GWServer is filled directly instead of going through LoginManagerHelper, and the
            // fixed token is used as written.
            GWServer.instance().serverUrl = Config.instance().getServerUrl();
            GWServer.instance().token = "1234567890";
            if(callback != null) {
                callback.loginSucess();
            }
        } else {
            // The 5000 argument is passed to the helper as given; because this object is the
            // listener, the result arrives later in onLoginManagerConnectionComplete.
            LoginManagerHelper lm = new LoginManagerHelper();
            lm.startLoginManagerAutoConnection(this, 5000);
        }
    }
    
    /**
     * Maps each LoginManagerStatus to state updates and a callback. LM_SUCCESS_LOCAL_SECURE caches
     * both URL and token in Config, while LM_SUCCESS_LOCAL caches the URL with an empty token;
     * both still hand the returned token to GWServer. Statuses not listed fall to default, and no
     * callback fires for them.
     */
    @Override
    public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {
        switch(pResult.getStatus()) {    
            case LM_SUCCESS_LOCAL_SECURE:
                GreenWaveApp.instance().setGatewayLocallyConnected(true);
                Config.instance().setLocalUrlCache( pResult.getUrl() );
                Config.instance().setNonExpiringTokenCache( pResult.getToken() );
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                
                if(callback != null) {
                    callback.loginSucess();
                }
                break;
            case LM_SUCCESS_LOCAL:
                GreenWaveApp.instance().setGatewayLocallyConnected(true);
                Config.instance().setLocalUrlCache( pResult.getUrl() );
                Config.instance().setNonExpiringTokenCache( "" );
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                
                if(callback != null) {
                    callback.loginSucess();
                }
                break;
            
            case LM_FAIL_REQUIRESDEVICEREGISTRATION:
                // Unlike the other cases, no token is set here; only the server URL is stored, and
                // the gatewayId travels to SecuritySecureNetworkActivity as an intent extra.
                Intent intent = new Intent(GreenWaveApp.instance(), SecuritySecureNetworkActivity.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);                            
                intent.putExtra("gatewayId", pResult.getGatewayId() );
                GWServer.instance().serverUrl = pResult.getUrl();
                
                // NEW_TASK is needed because the activity is started from the application object
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                GreenWaveApp.instance().startActivity(intent);    
                
                if(callback != null) {
                    
                    Context c = callback.getContext();
                    // A null context skips only the message; loginRequestDeviceRegistration is
                    // still called.
                    if(c != null) {
                        // Builds a two-part message: the bold registration title, a line break,
                        // then the content text.
                        Spanned span = Html.fromHtml("<b>" + c.getString(R.string.security_secure_network_title) + "</b> <br />" + 
                                c.getString(R.string.security_secure_network_content_title));
                        
                        TextView tv = new TextView(c);
                        tv.setTextAppearance(c, android.R.style.TextAppearance_Medium);
                        tv.setText(span);
                        tv.setBackgroundColor(Color.parseColor("#A0000000"));
                        tv.setTextColor(Color.WHITE);
                        Toast t = new Toast(c);
                        t.setDuration(1);
                        t.setView(tv);
                        t.show();
                    }
                    
                    callback.loginRequestDeviceRegistration();
                }
                break;
            case LM_SUCCESS_REMOTE_NORMAL:
                // Remote login with credentials: the username and password from the result are
                // saved in Config and also set on GWServer, which the token case below does not
                // do.
                GreenWaveApp.instance().setGatewayLocallyConnected(false);
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                
                Config.instance().setUsername( pResult.getUsername() );
                Config.instance().setPassword( pResult.getPassword() );
                
                GWServer.instance().username = pResult.getUsername();
                GWServer.instance().password = pResult.getPassword();
                
                if(callback != null) {
                    callback.loginSucess();
                }
                break;  
            case LM_SUCCESS_REMOTE_TOKEN:
                // Token-only remote login: Config credentials are left untouched, and only URL and
                // token reach GWServer.
                GreenWaveApp.instance().setGatewayLocallyConnected(false);
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                if(callback != null) {
                    callback.loginSucess();
                }
                break;
            case LM_FAIL:
                // Trace for a remote server URL: retry is 0, so it becomes 1 and a
                // username/password login starts, whose result re-enters this method; if that also
                // fails, retry is 1 and the else branch runs. A local server URL goes straight to
                // the else branch with no retry.
                if (!Connectivity.isLocalAddress(Config.instance().getServerUrl(), true) && retry <= 0){
                    retry++;                
                    LoginManagerHelper lm2 = new LoginManagerHelper();
                    lm2.startLoginManagerWithUsernamePassword(this, Config.instance().getUsername(), Config.instance().getPassword());
                } else {
                    // Reset so the next failure sequence starts with its retry available again.
                    retry = 0;
                    
                    String message = GreenWaveApp.instance().getResources().getString(R.string.alert_error_login_message);
                    Toast.makeText(GreenWaveApp.instance(), message, 1).show();
                    // The user is sent to LoginActivity here, and the caller is also told through
                    // loginError.
                    Intent i = new Intent(GreenWaveApp.instance(), LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                    GreenWaveApp.instance().startActivity(i);
                    
                    if(callback != null) {
                        callback.loginError();
                    }
                }
                break;
                
            default:
                break;
        }    
    }
    
    /**
     * Second result path: an empty url counts as failure, otherwise the URL is stored in both the
     * app and GWServer along with the token. Unlike the LoginManager path, this method can only
     * set the local flag to true, never clear it. It relies on callback having been set by
     * login(); url must be non-null for the equals check.
     */
    @Override
    public void onNetworkUpdateHasCompleted(String url, String token, boolean isLocalConnection, int pErrorCode) {
        if(url.equals("")) {       
            callback.loginError();
        } else {
            if (isLocalConnection) { 
                GreenWaveApp.instance().setGatewayLocallyConnected(true);
            }
            
            GreenWaveApp.instance().setServerUrl(url);
            
            GWServer.instance().serverUrl = url;
            GWServer.instance().token = token;
            
            callback.loginSucess();
        }
    }
}
