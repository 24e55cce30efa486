/*
 * Holds the process-wide client state (server root URL, credentials, session token, user agent,
 * pinning keys and request counters) and turns each remote API operation into a request object.
 * Callers get the shared instance, call init with a context and root URL, then log in, and most
 * other request methods refuse to run unless a non-empty token is held. Each request method builds
 * a fresh request, copies the current token and its own arguments onto it, and calls execute, so
 * results arrive only through the supplied callback. When a precondition fails, the method logs an
 * error under one tag and returns without ever invoking the callback.
 */
package com.telrovik.GOPLib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

//
//  GWServer.java
//
//  Class that provides an interface to the Green Wave REST api
//
public class GWServer {

    /**
     * Tag for every error this class logs, so filtering the log on it shows each refused request
     * and each failed package lookup in one place.
     */
    public static final String LOGTAG = "GOPLib";

    /**
     * Set only by init; the login methods treat null as "not initialized" and refuse to send
     * anything.
     */
    public Context context = null;

    /**
     * Root URL given to init; the login methods also refuse to run while it is empty, even the
     * overload that sends to a custom server.
     */
    public String serverUrl = "";
    /**
     * Overwritten by every login call with the value just tried, before the request is sent,
     * whether or not that login succeeds.
     */
    public String username = "";
    public String password = "";
    /**
     * Session token; a non-empty value is the only test isAuthenticated applies, and it is copied
     * into each authenticated request when that request is built. init resets it to empty, and no
     * method in this class sets it to anything else.
     */
    public String token = "";
    /**
     * Built once in init and read through getUserAgent; it stays empty until init runs.
     */
    private String userAgent = "";

    // SSL pinning
    public boolean SSLPinning;

    /**
     * Stored by setKey as given; this class only keeps them, and they can also be written directly
     * because they are public.
     */
    public String remoteKey;
    public String localKey;

    /**
     * Counters of request activity held on the shared instance; this class declares them but none
     * of its methods updates them, so their values come from whatever code writes them.
     */
    public int gopCallsInBackgroundCount;
    public int gopCallsRunning;
    public int gopCallsInQueue;
    public int gopCallsExecutedCount;
    public int gopCallsExecutedSuccessCount;
    public int gopCallsExecutedFailCount;
    public int gopCallsCompleted;
    public int gopCallsCount;

    // Constants
    public final static int NODETYPE1PORT           = 2;
    public final static int NODETYPE1PORTV2         = 6;
    public final static int NODETYPE1PORTV1CRC16    = 8;
    public final static int NODETYPE6PORT           = 3;
    public final static int NODETYPE6PORTV2         = 7;
    public final static int NODETYPE6PORTV1CRC16    = 9;
    /**
     * Unlike the 1-port and 6-port families above, the 5-port family has only two codes here and
     * no CRC16 variant; the codes are not contiguous, so compare against the constants rather than
     * by range.
     */
    public final static int NODETYPE5PORT           = 13;
    public final static int NODETYPE5PORTV2         = 14;

    ////////////////////////
    // Singleton stuff:
    private static GWServer instance = null;

    /**
     * Private so that the only way to obtain an object is instance(), which keeps one set of
     * credentials and token for the whole process.
     */
    private GWServer() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call, so
     * state written by one caller (token, URL, keys) is seen by all others.
     */
    public static GWServer instance() {
        if (instance == null) {
            instance = new GWServer();
        }
        return instance;
    }

    /**
     * Must run before any login: it stores the context and root URL and resets username, password
     * and token to empty, so calling it again also drops any existing authentication until the
     * next successful login sets a token.
     */
    public void init(Context context, String rootUrl) {
        this.context    = context;
        serverUrl       = rootUrl;
        username        = "";
        password        = "";
        token           = "";

        // Start from the bare prefix; if the package lookup below fails, this prefix alone remains
        // the whole user agent.
        userAgent = "GreenWave";

        // Prepare a user agent string
        try {
            // Looks up this app's own package; NameNotFoundException is the only failure handled,
            // in the catch below.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Platform API level as a plain decimal string, for example SDK_INT 30 gives "30".
            String os_ver = String.format("%d", Build.VERSION.SDK_INT);
            // Version name and version code joined by a dot: versionName "2.1" with versionCode 15
            // gives "2.1.15".
            String app_ver = String.format("%s.%d", pInfo.versionName, pInfo.versionCode);

            // Get the last part of the apps package name, e.g. turn com.example.app into "app"
            String app_name = "";
            // String.split takes a regular expression, so the dot must be escaped; an unescaped
            // "." would match every character and leave an array with no entries.
            String[] comps = pInfo.applicationInfo.packageName.split("\\.");
            // Guards the index below; for any non-empty package name split returns at least one
            // element, so the last one is taken.
            if (comps.length > 0) {
                app_name = comps[comps.length - 1];
            }
            // Lowercased so that a package ending in "MyApp" contributes "myapp".
            app_name = app_name.toLowerCase();

            // Worked example: package com.example.MyApp, version "2.1", code 15, SDK 30 yields the
            // prefix followed by "(myapp)/2.1.15 Android/30".
            userAgent = String.format("%s(%s)/%s Android/%s", userAgent, app_name, app_ver, os_ver);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; context and URL were already stored above, so init still
            // completes and only the user agent falls back to the bare prefix.
            Log.e(LOGTAG, "GWServer::init: " + e.toString());
        }
    }

    /**
     * True only for a non-null, non-empty token; after init the token is "", so this returns false
     * until some other code stores a token.
     */
    public boolean isAuthenticated() {
        if (token != null && token.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive comparison of both stored fields against one fixed pair; since login
     * writes the fields before its request completes, this reflects the last attempted login, not
     * necessarily a successful one.
     */
    public boolean isDemoAccount() {
        return (username != null && password != null &&
                username.equals("greenwave") && password.equals("thinkgreen"));
    }

    /**
     * Returns "" if called before init, and the bare prefix if the package lookup in init failed.
     */
    public String getUserAgent() {
        return userAgent;
    }

    ////////////////////////
    //
    // Requests
    //
    ////////

    public void login(GWRequest.GWRequestEvent callback, String email, String password) {
        // Init check shared by all three login methods: without a context or root URL the call is
        // dropped after logging, and the callback is never called, so a caller waiting on it will
        // not hear back.
        if (context == null || serverUrl.length() == 0) {
            Log.e(LOGTAG, "GWServer::login: not initialized");
            return;
        }

        // Credentials are stored before sending so isDemoAccount and any later code see them
        // immediately, even if the login then fails.
        this.username = email;
        this.password = password;

        // Email-based login: the address goes into the request's email field and useEmailToLogin
        // is set true; the request's username field is left at its default.
        GWLogin request = new GWLogin(callback);
        request.email = this.username;
        request.password = this.password;
        request.useEmailToLogin = true;
        request.execute();
    }

    /**
     * Same flow as login, but the name goes into the request's username field and useEmailToLogin
     * is false; its error log uses the same "login" label as the other two login methods.
     */
    public void loginWithUsername(GWRequest.GWRequestEvent callback, String username, String password) {
        if (context == null || serverUrl.length() == 0) {
            Log.e(LOGTAG, "GWServer::login: not initialized");
            return;
        }

        this.username = username;
        this.password = password;

        GWLogin request = new GWLogin(callback);
        request.username = this.username;
        request.password = this.password;
        request.useEmailToLogin = false;
        request.execute();
    }

    /**
     * Email login that also sets a per-request timeout in milliseconds and a server URL for this
     * one request; the init check still requires the stored root URL to be non-empty, even though
     * customServer is supplied.
     */
    public void login(GWRequest.GWRequestEvent callback, String email, String password, String customServer, long timeout_milliseconds) {
        if (context == null || serverUrl.length() == 0) {
            Log.e(LOGTAG, "GWServer::login: not initialized");
            return;
        }

        this.username = email;
        this.password = password;

        GWLogin request = new GWLogin(callback);
        request.email = this.username;
        request.password = this.password;
        request.useEmailToLogin = true;
        request.customTimeout = timeout_milliseconds;
        request.customServerUrl = customServer;
        request.execute();
    }

    /**
     * Every method from here on that checks isAuthenticated follows one pattern: without a token
     * it logs and returns without calling the callback; otherwise it builds a new request, copies
     * the token and arguments, and executes it.
     */
    public void gmcAccountDelete(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deleteAccount: not authenticated");
            return;
        }

        GWGMCAccountDelete request = new GWGMCAccountDelete(callback);
        // Token is copied at build time; String values cannot change, so a later login that
        // replaces this.token does not affect a request already built.
        request.token   = this.token;
        request.gid     = gid;
        request.execute();
    }

    /**
     * Passes every profile field through unchanged with no validation or trimming; the gateways
     * list is handed to the request as the same object, so changes made to it by the caller
     * afterwards may be seen by the request.
     */
    public void accountEdit(GWRequest.GWRequestEvent callback, String firstname, String middlename, String lastname, String email,
                            String lang, String password,
                            String addresstype, String address1, String address2, String city, String state, String zip,
                            String telfix, String telmob, ArrayList<GWGatewayGetInfo.Response.Gateway> gateways) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountEdit: not authenticated");
            return;
        }

        GWAccountEdit request = new GWAccountEdit(callback);

        request.token       = this.token;
        request.firstname   = firstname;
        request.middlename  = middlename;
        request.lastname    = lastname;
        request.email       = email;
        request.password    = password;
        request.lang        = lang;
        request.addresstype = addresstype;
        request.address1    = address1;
        request.address2    = address2;
        request.city        = city;
        request.state       = state;
        request.zip         = zip;
        request.telfix      = telfix;
        request.telmob      = telmob;
        request.gateways    = gateways;

        request.execute();
    }

    /**
     * Takes exactly the same parameters as accountEdit and copies them the same way, but builds a
     * GWGMCAccountEdit request instead.
     */
    public void gmcAccountEdit(GWRequest.GWRequestEvent callback, String firstname, String middlename, String lastname, String email,
                            String lang, String password,
                            String addresstype, String address1, String address2, String city, String state, String zip,
                            String telfix, String telmob, ArrayList<GWGatewayGetInfo.Response.Gateway> gateways) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gmcAccountEdit: not authenticated");
            return;
        }

        GWGMCAccountEdit request = new GWGMCAccountEdit(callback);

        request.token       = this.token;
        request.firstname   = firstname;
        request.middlename  = middlename;
        request.lastname    = lastname;
        request.email       = email;
        request.password    = password;
        request.lang        = lang;
        request.addresstype = addresstype;
        request.address1    = address1;
        request.address2    = address2;
        request.city        = city;
        request.state       = state;
        request.zip         = zip;
        request.telfix      = telfix;
        request.telmob      = telmob;
        request.gateways    = gateways;

        request.execute();
    }

    /**
     * Fetches EV preferences for the logged-in account; only the token is sent, no other argument.
     */
    public void accountEVGetPreferences(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountEVGetPreferences: not authenticated");
            return;
        }

        GWAccountEVGetPreferences request = new GWAccountEVGetPreferences(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * All EV settings are passed as strings exactly as given; no numeric parsing or range check
     * happens here, so formatting is the caller's job.
     */
    public void accountEVSetPreferences(GWRequest.GWRequestEvent callback, String did, String chargeactivate, String currentchargepct, String currentmileage, String reqtime, String reqchargepct) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountEVSetPreferences: not authenticated");
            return;
        }

        GWAccountEVSetPreferences request = new GWAccountEVSetPreferences(callback);
        request.token = this.token;

        request.did = did;
        request.chargeactivate = chargeactivate;
        request.currentchargepct = currentchargepct;
        request.currentmileage = currentmileage;
        request.reqtime = reqtime;
        request.reqchargepct = reqchargepct;

        request.execute();
    }

    /**
     * Fetches HP preferences for the logged-in account using only the token.
     */
    public void accountHPGetPreferences(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountHPGetPreferences: not authenticated");
            return;
        }

        GWAccountHPGetPreferences request = new GWAccountHPGetPreferences(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * Sends the two override values as given; both are strings, so the caller chooses their
     * format.
     */
    public void accountHPSetPreferences(GWRequest.GWRequestEvent callback, String overrideenable, String overrideperiod) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountHPSetPreferences: not authenticated");
            return;
        }

        GWAccountHPSetPreferences request = new GWAccountHPSetPreferences(callback);
        request.token = this.token;

        request.overrideenable = overrideenable;
        request.overrideperiod = overrideperiod;

        request.execute();
    }

    /**
     * Reads HP data for the account; no arguments beyond the token.
     */
    public void userHPGetData(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userHPGetData: not authenticated");
            return;
        }

        GWUserHPGetData request = new GWUserHPGetData(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * Seven HP values passed through as strings in this order: evu, nightsetback, power, energy,
     * powermax, useagepct, temperature; since all are strings, swapping two arguments still
     * compiles.
     */
    public void userHPSetData(GWRequest.GWRequestEvent callback, String evu, String nightsetback, String power, String energy, String powermax, String useagepct, String temperature) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userHPSetData: not authenticated");
            return;
        }

        GWUserHPSetData request = new GWUserHPSetData(callback);
        request.token = this.token;

        request.evu = evu;
        request.nightsetback = nightsetback;
        request.power = power;
        request.energy = energy;
        request.powermax = powermax;
        request.useagepct = useagepct;
        request.temperature = temperature;

        request.execute();
    }

    /**
     * Overload without the batch flag, so the request keeps whatever default
     * GWAccountGetPreferences gives preprocessForBatch.
     */
    public void accountGetPreferences(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountGetPreferences: not authenticated");
            return;
        }

        GWAccountGetPreferences request = new GWAccountGetPreferences(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * Same request as above, but with preprocessForBatch set from the caller; the same flag
     * appears on many overloads below and is forwarded unchanged each time.
     */
    public void accountGetPreferences(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountGetPreferences: not authenticated");
            return;
        }

        GWAccountGetPreferences request = new GWAccountGetPreferences(callback);
        request.token = this.token;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Unlike the other request methods, this one checks neither init nor authentication, so it can
     * be called before any login; the request gets only the email, not the token.
     */
    public void accountPasswordResetStart(GWRequest.GWRequestEvent callback, String email) {
        GWAccountPasswordResetStart request = new GWAccountPasswordResetStart(callback);
        request.email   = email;
        request.execute();
    }

    /**
     * Sends the five preference strings as given; they are all strings, so argument order decides
     * which setting each value lands in.
     */
    public void accountSetPreferences(GWRequest.GWRequestEvent callback, String doneoobe, String donefirstrun, String controlcell, String controlwan, String controllan){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountSetPreferences: not authenticated");
            return;
        }

        GWAccountSetPreferences request = new GWAccountSetPreferences(callback);
        request.token       = this.token;
        request.doneoobe    = doneoobe;
        request.donefirstrun= donefirstrun;
        request.controlcell = controlcell;
        request.controlwan  = controlwan;
        request.controllan  = controllan;
        request.execute();
    }

    /**
     * Fetches the account's messages with only the token.
     */
    public void accountMessageGet(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountMessageGet: not authenticated");
            return;
        }

        GWAccountMessageGet request = new GWAccountMessageGet(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * The caller's id is sent in the request's mid field.
     */
    public void accountMessageDelete(GWRequest.GWRequestEvent callback, String id) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountMessageDelete: not authenticated");
            return;
        }

        GWAccountMessageDelete request = new GWAccountMessageDelete(callback);
        request.token = this.token;
        request.mid = id;
        request.execute();
    }

    /**
     * Account details without the batch flag; the request keeps its default for
     * preprocessForBatch.
     */
    public void accountGetDetails(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountGetDetails: not authenticated");
            return;
        }

        GWAccountGetDetails request = new GWAccountGetDetails(callback);
        request.token = this.token;
        request.execute();
    }

    /**
     * Same request with the caller's batch flag.
     */
    public void accountGetDetails(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountGetDetails: not authenticated");
            return;
        }

        GWAccountGetDetails request = new GWAccountGetDetails(callback);
        request.token = this.token;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Two-argument delete sets full to null explicitly, so whatever the request does with a null
     * full applies here.
     */
    public void deviceDelete(GWRequest.GWRequestEvent callback, String did) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceDelete: not authenticated");
            return;
        }

        GWDeviceDelete request = new GWDeviceDelete(callback);
        request.token       = this.token;
        request.did         = did;
        request.full        = null;
        request.execute();
    }

    /**
     * Same delete, but the caller supplies full, which may itself be null to match the overload
     * above.
     */
    public void deviceDelete(GWRequest.GWRequestEvent callback, String did, String full) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceDelete: not authenticated");
            return;
        }

        GWDeviceDelete request = new GWDeviceDelete(callback);
        request.token       = this.token;
        request.did         = did;
        request.full        = full;
        request.execute();
    }

    /**
     * Chart for one device with only its id; date range, period and feed are left at the request
     * defaults.
     */
    public void deviceGetChart(GWRequest.GWRequestEvent callback, String did) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetChart: not authenticated");
            return;
        }

        GWDeviceGetChart request = new GWDeviceGetChart(callback);
        request.token       = this.token;
        request.did         = did;
        request.execute();
    }

    /**
     * Same as above plus the batch flag.
     */
    public void deviceGetChart(GWRequest.GWRequestEvent callback, String did, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetChart: not authenticated");
            return;
        }

        GWDeviceGetChart request = new GWDeviceGetChart(callback);
        request.token               = this.token;
        request.did                 = did;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Full chart form: fd, td, period and feed are passed through as given strings alongside the
     * device id and batch flag.
     */
    public void deviceGetChart(GWRequest.GWRequestEvent callback, String did, String fd, String td, String period, String feed, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetChart: not authenticated");
            return;
        }

        GWDeviceGetChart request = new GWDeviceGetChart(callback);
        request.token               = this.token;
        request.did                 = did;

        request.fd                  = fd;
        request.td                  = td;
        request.period              = period;
        request.feed                = feed;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Device info by id without the batch flag.
     */
    public void deviceGetInfo(GWRequest.GWRequestEvent callback, String did) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetInfo: not authenticated");
            return;
        }

        GWDeviceGetInfo request = new GWDeviceGetInfo(callback);
        request.token       = this.token;
        request.did         = did;
        request.execute();
    }

    /**
     * Device info by id with the caller's batch flag.
     */
    public void deviceGetInfo(GWRequest.GWRequestEvent callback, String did, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetInfo: not authenticated");
            return;
        }

        GWDeviceGetInfo request = new GWDeviceGetInfo(callback);
        request.token               = this.token;
        request.did                 = did;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Requests power DNA data for one device id.
     */
    public void deviceGetPowerDNA(GWRequest.GWRequestEvent callback, String did) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetPowerDNA: not authenticated");
            return;
        }

        GWDeviceGetPowerDNA request = new GWDeviceGetPowerDNA(callback);
        request.token       = this.token;
        request.did         = did;
        request.execute();
    }

    /**
     * Sends a command of the given type and value to one device; both are strings and not checked
     * here.
     */
    public void deviceSendCommand(GWRequest.GWRequestEvent callback, String did, String type, String val) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSendCommand: not authenticated");
            return;
        }

        GWDeviceSendCommand request = new GWDeviceSendCommand(callback);
        request.token = this.token;
        request.did   = did;
        request.type  = type;
        request.val   = val;
        request.execute();
    }

    /**
     * Same command with the caller's batch flag.
     */
    public void deviceSendCommand(GWRequest.GWRequestEvent callback, String did, String type, String val, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSendCommand: not authenticated");
            return;
        }

        GWDeviceSendCommand request = new GWDeviceSendCommand(callback);
        request.token               = this.token;
        request.did                 = did;
        request.type                = type;
        request.val                 = val;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Full info update with batch flag; resetimage is forced false, so this form can set an image
     * but never reset it.
     */
    public void deviceSetInfo(GWRequest.GWRequestEvent callback, String did, String name, String productid, String color, String image, String producttype, String brand, String model, String mainclass, String subclass, String rcgroup, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSetInfo: not authenticated");
            return;
        }

        GWDeviceSetInfo request = new GWDeviceSetInfo(callback);
        request.token               = this.token;
        request.did                 = did;

        request.name                = name;
        request.productid           = productid;
        request.color               = color;
        request.image               = image;
        request.resetimage          = false;
        request.producttype         = producttype;
        request.brand               = brand;
        request.model               = model;
        request.mainclass           = mainclass;
        request.subclass            = subclass;
        request.rcgroup             = rcgroup;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Same fields as the overload above without the batch flag; resetimage is again forced false.
     */
    public void deviceSetInfo(GWRequest.GWRequestEvent callback, String did, String name, String productid, String color, String image, String producttype, String brand, String model, String mainclass, String subclass, String rcgroup) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSetInfo: not authenticated");
            return;
        }

        GWDeviceSetInfo request = new GWDeviceSetInfo(callback);
        request.token               = this.token;
        request.did                 = did;

        request.name                = name;
        request.productid           = productid;
        request.color               = color;
        request.image               = image;
        request.resetimage          = false;
        request.producttype         = producttype;
        request.brand               = brand;
        request.model               = model;
        request.mainclass           = mainclass;
        request.subclass            = subclass;
        request.rcgroup             = rcgroup;

        request.execute();
    }

    /**
     * Only deviceSetInfo overload where the caller controls resetimage; the image string is still
     * passed alongside it.
     */
    public void deviceSetInfo(GWRequest.GWRequestEvent callback, String did, String name, String productid, String color, String image, boolean resetimage, String producttype, String brand, String model, String mainclass, String subclass, String rcgroup) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSetInfo: not authenticated");
            return;
        }

        GWDeviceSetInfo request = new GWDeviceSetInfo(callback);
        request.token               = this.token;
        request.did                 = did;

        request.name                = name;
        request.productid           = productid;
        request.color               = color;
        request.image               = image;
        request.resetimage          = resetimage;
        request.producttype         = producttype;
        request.brand               = brand;
        request.model               = model;
        request.mainclass           = mainclass;
        request.subclass            = subclass;
        request.rcgroup             = rcgroup;

        request.execute();
    }

    /**
     * Short form that leaves color, image, resetimage and rcgroup unassigned here, so they keep
     * whatever defaults GWDeviceSetInfo gives them.
     */
    public void deviceSetInfo(GWRequest.GWRequestEvent callback, String did, String name, String productid, String producttype, String brand, String model, String mainclass, String subclass) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceSetInfo: not authenticated");
            return;
        }

        GWDeviceSetInfo request = new GWDeviceSetInfo(callback);
        request.token               = this.token;
        request.did                 = did;

        request.name                = name;
        request.productid           = productid;
        request.producttype         = producttype;
        request.brand               = brand;
        request.model               = model;
        request.mainclass           = mainclass;
        request.subclass            = subclass;

        request.execute();
    }

    /**
     * Creates a virtual device from the given member device list; the list object is handed over
     * as is, not copied here.
     */
    public void deviceVirtualCreate(GWRequest.GWRequestEvent callback, String producttype, String color, String image, String name, ArrayList<String> devicesArray, String rcgroup) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceVirtualCreate: not authenticated");
            return;
        }

        GWDeviceVirtualCreate request = new GWDeviceVirtualCreate(callback);
        request.token               = this.token;
        request.producttype         = producttype;
        request.color               = color;
        request.image               = image;
        request.name                = name;
        request.devicesArray = devicesArray;
        request.rcgroup = rcgroup;
        request.execute();
    }

    /**
     * Lists virtual device data for one id, restricted by the caller's fields string.
     */
    public void deviceVirtualGetList(GWRequest.GWRequestEvent callback, String did, String fields) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceVirtualGetList: not authenticated");
            return;
        }

        GWDeviceVirtualGetList request = new GWDeviceVirtualGetList(callback);
        request.token       = this.token;
        request.did         = did;
        request.fields      = fields;
        request.execute();
    }

    /**
     * Adds the listed devices to virtual device did; the list is passed by reference along with
     * the batch flag.
     */
    public void deviceVirtualDeviceAdd(GWRequest.GWRequestEvent callback, String did, ArrayList<String> devicesArray, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceVirtualDeviceAdd: not authenticated");
            return;
        }

        GWDeviceVirtualDeviceAdd request = new GWDeviceVirtualDeviceAdd(callback);
        request.token               = this.token;
        request.did                 = did;
        request.devicesArray        = devicesArray;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Removes the listed devices from virtual device did; same argument handling as the add call
     * above.
     */
    public void deviceVirtualDeviceDelete(GWRequest.GWRequestEvent callback, String did, ArrayList<String> devicesArray, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceVirtualDeviceDelete: not authenticated");
            return;
        }

        GWDeviceVirtualDeviceDelete request = new GWDeviceVirtualDeviceDelete(callback);
        request.token               = this.token;
        request.did                 = did;
        request.devicesArray        = devicesArray;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Gateway info by gid with request defaults for batch flag and timeout.
     */
    public void gatewayGetInfo(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayGetInfo: not authenticated");
            return;
        }

        GWGatewayGetInfo request = new GWGatewayGetInfo(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();
    }

    /**
     * Gateway info with the caller's batch flag; timeout stays at its default.
     */
    public void gatewayGetInfo(GWRequest.GWRequestEvent callback, String gid, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayGetInfo: not authenticated");
            return;
        }

        GWGatewayGetInfo request = new GWGatewayGetInfo(callback);
        request.token               = this.token;
        request.gid                 = gid;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Gateway info with a per-request timeout in milliseconds; batch flag stays at its default.
     */
    public void gatewayGetInfo(GWRequest.GWRequestEvent callback, String gid, long timeout_milliseconds) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayGetInfo: not authenticated");
            return;
        }

        GWGatewayGetInfo request = new GWGatewayGetInfo(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.customTimeout = timeout_milliseconds;
        request.execute();
    }

    /**
     * Polls progress of a network recovery on one gateway; pair with gatewayNetworkRecoveryStart
     * below.
     */
    public void gatewayNetworkRecoveryProgressGet(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayNetworkRecoveryProgressGet: not authenticated");
            return;
        }

        GWGatewayNetworkRecoveryProgressGet request = new GWGatewayNetworkRecoveryProgressGet(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();            
    }

    /**
     * Starts network recovery on one gateway; its progress is read through the method above.
     */
    public void gatewayNetworkRecoveryStart(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayNetworkRecoveryStart: not authenticated");
            return;
        }

        GWGatewayNetworkRecoveryStart request = new GWGatewayNetworkRecoveryStart(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();            
    }

    /**
     * Starts inclusion on one gateway; stop and progress calls follow below and take the same gid.
     */
    public void gatewayInclusionStart(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayInclusionStart: not authenticated");
            return;
        }

        GWGatewayInclusionStart request = new GWGatewayInclusionStart(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();            
    }

    /**
     * Stops inclusion on one gateway; its error log reuses the start method's label.
     */
    public void gatewayInclusionStop(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayInclusionStart: not authenticated");
            return;
        }

        GWGatewayInclusionStop request = new GWGatewayInclusionStop(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();
    }

    /**
     * Polls inclusion progress for one gateway.
     */
    public void gatewayInclusionProgressGet(GWRequest.GWRequestEvent callback, String gid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gatewayInclusionProgressGet: not authenticated");
            return;
        }

        GWGatewayInclusionProgressGet request = new GWGatewayInclusionProgressGet(callback);
        request.token       = this.token;
        request.gid         = gid;
        request.execute();            
    }

    /**
     * Sends the chosen account id in the request's accountid field.
     */
    public void setAccounts(GWRequest.GWRequestEvent callback, String accountId) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::setAccounts: not authenticated");
            return;
        }

        GWSetAccount request = new GWSetAccount(callback);
        request.token       = this.token;
        request.accountid   = accountId;
        request.execute();
    }

    /**
     * Lists the accounts available to the current token; its error log is labelled
     * userGetAccounts.
     */
    public void getAccounts(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetAccounts: not authenticated");
            return;
        }

        GWGetAccounts request = new GWGetAccounts(callback);
        request.token       = this.token;
        request.execute();
    }

    /**
     * Energy tariff plan for the user, always with an explicit batch flag.
     */
    public void userGetEnergyTariffPlan(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetEnergyTariffPlan: not authenticated");
            return;
        }

        GWUserEnergyTariffPlan request = new GWUserEnergyTariffPlan(callback);
        request.token               = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Tariff plan for the account, always with an explicit batch flag.
     */
    public void accountGetTariffPlan(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::accountGetTariffPlan: not authenticated");
            return;
        }

        GWAccountGetTariffPlan request = new GWAccountGetTariffPlan(callback);
        request.token               = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Carousel with fields set to null explicitly, meaning no field selection is sent by this
     * overload.
     */
    public void roomGetCarousel(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetCarousel: not authenticated");
            return;
        }

        GWRoomGetCarousel request = new GWRoomGetCarousel(callback);
        request.token       = this.token;
        request.fields      = null;
        request.execute();
    }

    /**
     * Carousel restricted by the caller's fields string.
     */
    public void roomGetCarousel(GWRequest.GWRequestEvent callback, String fields) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetCarousel: not authenticated");
            return;
        }

        GWRoomGetCarousel request = new GWRoomGetCarousel(callback);
        request.token       = this.token;
        request.fields      = fields;
        request.execute();
    }

    /**
     * Carousel with fields, bycolor and batch flag all taken from the caller.
     */
    public void roomGetCarousel(GWRequest.GWRequestEvent callback, String fields, String bycolor, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetCarousel: not authenticated");
            return;
        }

        GWRoomGetCarousel request = new GWRoomGetCarousel(callback);
        request.token               = this.token;

        request.fields              = fields;
        request.bycolor             = bycolor;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Room chart addressed by rid; colorid and bycolor stay at request defaults.
     */
    public void roomGetChart(GWRequest.GWRequestEvent callback, String rid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetChart: not authenticated");
            return;
        }

        GWRoomGetChart request = new GWRoomGetChart(callback);
        request.token       = this.token;
        request.rid         = rid;
        request.execute();
    }

    /**
     * Room chart addressed by colorid with bycolor instead of rid, which stays at its default;
     * both overloads take strings only, so the argument count picks the addressing mode.
     */
    public void roomGetChart(GWRequest.GWRequestEvent callback, String colorid, String bycolor) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetChart: not authenticated");
            return;
        }

        GWRoomGetChart request = new GWRoomGetChart(callback);
        request.token       = this.token;

        request.colorid     = colorid;
        request.bycolor     = bycolor;

        request.execute();
    }

    /**
     * All room info addressed by rid, with batch flag.
     */
    public void roomGetInfoAll(GWRequest.GWRequestEvent callback, String rid, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetInfoAll: not authenticated");
            return;
        }

        GWRoomGetInfoAll request = new GWRoomGetInfoAll(callback);
        request.token               = this.token;
        request.rid                 = rid;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * All room info addressed by colorid and bycolor, with batch flag; rid is left unset.
     */
    public void roomGetInfoAll(GWRequest.GWRequestEvent callback, String colorid, String bycolor, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetInfoAll: not authenticated");
            return;
        }

        GWRoomGetInfoAll request = new GWRoomGetInfoAll(callback);
        request.token               = this.token;

        request.colorid             = colorid;
        request.bycolor             = bycolor;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Lists rooms using only the token.
     */
    public void roomGetList(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomGetList: not authenticated");
            return;
        }

        GWRoomGetList request = new GWRoomGetList(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * Room command addressed by rid; type and val are passed through as strings.
     */
    public void roomSendCommand(GWRequest.GWRequestEvent callback, String rid, String type, String val, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomSendCommand: not authenticated");
            return;
        }

        GWRoomSendCommand request = new GWRoomSendCommand(callback);
        request.token               = this.token;
        request.rid                 = rid;
        request.type                = type;
        request.val                 = val;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Room command addressed by colorid and bycolor; rid is left unset.
     */
    public void roomSendCommand(GWRequest.GWRequestEvent callback, String colorid, String type, String val, String bycolor, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomSendCommand: not authenticated");
            return;
        }

        GWRoomSendCommand request = new GWRoomSendCommand(callback);
        request.token               = this.token;

        request.colorid             = colorid;
        request.type                = type;
        request.val                 = val;
        request.bycolor             = bycolor;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Sets room name and type by rid, with batch flag.
     */
    public void roomSetInfo(GWRequest.GWRequestEvent callback, String rid, String name, String type, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomSetInfo: not authenticated");
            return;
        }

        GWRoomSetInfo request = new GWRoomSetInfo(callback);
        request.token               = this.token;
        request.rid                 = rid;

        request.name                = name;
        request.type                = type;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Sets room name and type by colorid and bycolor; rid is left unset.
     */
    public void roomSetInfo(GWRequest.GWRequestEvent callback, String colorid, String name, String type, String bycolor, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::roomSetInfo: not authenticated");
            return;
        }

        GWRoomSetInfo request = new GWRoomSetInfo(callback);
        request.token               = this.token;

        request.colorid             = colorid;
        request.name                = name;
        request.type                = type;
        request.bycolor             = bycolor;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Deletes one scene by sid.
     */
    public void sceneDelete(GWRequest.GWRequestEvent callback, String sid) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneDelete: not authenticated");
            return;
        }

        GWSceneDelete request = new GWSceneDelete(callback);
        request.token   = this.token;
        request.sid     = sid;
        request.execute();
    }

    /**
     * Creates or edits a scene; all eleven values are strings passed in positional order, and
     * roomDeviceString goes into the request's roomDeviceStr field unchanged.
     */
    public void sceneCreateEdit(GWRequest.GWRequestEvent callback, String sid, String active, String name, String type, String every, String startTime, String stopTime, String isLocal, String masterid, String image, String roomDeviceString){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneCreateEdit: not authenticated");
            return;
        }

        GWSceneCreateEdit request = new GWSceneCreateEdit(callback);
        request.token   = this.token;
        request.sid     = sid;
        request.active  = active;
        request.name    = name;
        request.type    = type;
        request.every   = every;
        request.starttime   = startTime;
        request.stoptime    = stopTime;
        request.islocal     = isLocal;
        request.masterid    = masterid;
        request.image       = image;
        request.roomDeviceStr = roomDeviceString;

        request.execute();
    }

    /**
     * Sends the enable string as given.
     */
    public void sceneEnable(GWRequest.GWRequestEvent callback, String enable){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneEnable: not authenticated");
            return;
        }

        GWSceneEnable request = new GWSceneEnable(callback);
        request.token = this.token;
        request.enable = enable;

        request.execute();
    }

    /**
     * Scene list for did with fields null explicitly and islocal left at its default.
     */
    public void sceneGetList(GWRequest.GWRequestEvent callback, String did){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetList: not authenticated");
            return;
        }

        GWSceneGetList request = new GWSceneGetList(callback);
        request.token   = this.token;
        request.did     = did;
        request.fields  = null;
        request.execute();
    }

    /**
     * Scene list with islocal, fields and batch flag from the caller.
     */
    public void sceneGetList(GWRequest.GWRequestEvent callback, String did, String islocal, String fields, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetList: not authenticated");
            return;
        }

        GWSceneGetList request = new GWSceneGetList(callback);
        request.token       = this.token;
        request.did         = did;
        request.islocal     = islocal;
        request.fields      = fields;
        request.preprocessForBatch  = preprocessForBatch;

        request.execute();
    }

    /**
     * Scene list with caller's fields but no islocal or batch flag.
     */
    public void sceneGetList(GWRequest.GWRequestEvent callback, String did, String fields){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetList: not authenticated");
            return;
        }

        GWSceneGetList request = new GWSceneGetList(callback);
        request.token   = this.token;
        request.did     = did;
        request.fields  = fields;
        request.execute();
    }

    /**
     * Scene carousel grouped per room; the lowercase preprocessforbatch parameter feeds the same
     * preprocessForBatch field as elsewhere.
     */
    public void sceneGetCarouselRoom(GWRequest.GWRequestEvent callback, String fields, String bycolor, boolean preprocessforbatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetCarouselRoom: not authenticated");
            return;
        }

        GWSceneGetCarouselRoom request = new GWSceneGetCarouselRoom(callback);
        request.token               = this.token;
        request.fields              = fields;
        request.bycolor             = bycolor;

        request.preprocessForBatch  = preprocessforbatch;
        request.execute();
    }

    /**
     * Detailed scene list for one did.
     */
    public void sceneGetListDetails(GWRequest.GWRequestEvent callback, String did){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetListDetails: not authenticated");
            return;
        }

        GWSceneGetListDetails request = new GWSceneGetListDetails(callback);
        request.token    = this.token;
        request.did   = did;
        request.execute();
    }

    /**
     * Runs scene sid with the given val string.
     */
    public void sceneRun(GWRequest.GWRequestEvent callback, String sid, String val){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneRun: not authenticated");
            return;
        }

        GWSceneRun request = new GWSceneRun(callback);
        request.token   = this.token;
        request.sid     = sid;
        request.val     = val;
        request.execute();
    }

    /**
     * Default devices for a scene type, with an options string passed as given.
     */
    public void sceneGetDefaultDevices(GWRequest.GWRequestEvent callback, String type, String options) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::sceneGetDefaultDevices: not authenticated");
            return;
        }

        GWSceneGetDefaultDevices request = new GWSceneGetDefaultDevices(callback);
        request.token   = this.token;
        request.type    = type;
        request.options = options;
        request.execute();
    }

    /**
     * User chart by period, feed and datatype; no date range.
     */
    public void userGetChart(GWRequest.GWRequestEvent callback, String period, String feed, String datatype){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChart: not authenticated");
            return;
        }

        GWUserGetChart request = new GWUserGetChart(callback);
        request.token       = this.token;
        request.period      = period;
        request.feed        = feed;
        request.datatype    = datatype;
        request.execute();
    }

    /**
     * User chart with date range fd to td, period, feed, datatype and batch flag.
     */
    public void userGetChart(GWRequest.GWRequestEvent callback, String fd, String td, String period, String feed, String datatype, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChart: not authenticated");
            return;
        }

        GWUserGetChart request = new GWUserGetChart(callback);
        request.token               = this.token;

        request.fd                  = fd;
        request.td                  = td;
        request.period              = period;
        request.feed                = feed;
        request.datatype            = datatype;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Date-range chart without datatype or batch flag; both keep request defaults.
     */
    public void userGetChart(GWRequest.GWRequestEvent callback, String fd, String td, String period, String feed) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChart: not authenticated");
            return;
        }

        GWUserGetChart request = new GWUserGetChart(callback);
        request.token               = this.token;

        request.fd                  = fd;
        request.td                  = td;
        request.period              = period;
        request.feed                = feed;

        request.execute();
    }

    /**
     * Date-range chart with batch flag but no datatype.
     */
    public void userGetChart(GWRequest.GWRequestEvent callback, String fd, String td, String period, String feed,  boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChart: not authenticated");
            return;
        }

        GWUserGetChart request = new GWUserGetChart(callback);
        request.token               = this.token;

        request.fd                  = fd;
        request.td                  = td;
        request.period              = period;
        request.feed                = feed;

        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Room comparison chart without the batch flag.
     */
    public void userGetChartCompareByRoom(GWRequest.GWRequestEvent callback){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChartCompareByRoom: not authenticated");
            return;
        }

        GWUserGetChartCompareByRoom request = new GWUserGetChartCompareByRoom(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * Room comparison chart with the caller's batch flag.
     */
    public void userGetChartCompareByRoom(GWRequest.GWRequestEvent callback, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChartCompareByRoom: not authenticated");
            return;
        }

        GWUserGetChartCompareByRoom request = new GWUserGetChartCompareByRoom(callback);
        request.token               = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Comparison by type and room using only the token.
     */
    public void userGetChartCompareByTypeRoom(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetChartCompareByTypeRoom: not authenticated");
            return;
        }

        GWUserGetChartCompareByTypeRoom request = new GWUserGetChartCompareByTypeRoom(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * Energy consumption without the batch flag.
     */
    public void userGetEnergyConsumption(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetEnergyConsumption: not authenticated");
            return;
        }

        GWUserGetEnergyConsumption request = new GWUserGetEnergyConsumption(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * Energy consumption with the caller's batch flag.
     */
    public void userGetEnergyConsumption(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetEnergyConsumption: not authenticated");
            return;
        }

        GWUserGetEnergyConsumption request = new GWUserGetEnergyConsumption(callback);
        request.token               = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Footprint for a period; four overloads exist, differing only in whether period and the batch
     * flag are supplied.
     */
    public void userGetFootprint(GWRequest.GWRequestEvent callback, String period) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetFootprint: not authenticated");
            return;
        }

        GWUserGetFootprint request = new GWUserGetFootprint(callback);
        request.token   = this.token;
        request.period  = period;
        request.execute();
    }

    /**
     * Footprint with both period and batch flag.
     */
    public void userGetFootprint(GWRequest.GWRequestEvent callback, String period, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetFootprint: not authenticated");
            return;
        }

        GWUserGetFootprint request = new GWUserGetFootprint(callback);
        request.token   = this.token;
        request.period  = period;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Smart meter list with the caller's batch flag.
     */
    public void userGetSmartMeterList(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetSmartMeterList: not authenticated");
            return;
        }

        GWUserGetSmartMeterList request = new GWUserGetSmartMeterList(callback);
        request.token       = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Footprint with batch flag but no period; period stays at the request default.
     */
    public void userGetFootprint(GWRequest.GWRequestEvent callback, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetFootprint: not authenticated");
            return;
        }

        GWUserGetFootprint request = new GWUserGetFootprint(callback);
        request.token               = this.token;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Footprint with neither period nor batch flag.
     */
    public void userGetFootprint(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetFootprint: not authenticated");
            return;
        }

        GWUserGetFootprint request = new GWUserGetFootprint(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * First of eight energy explorer overloads; aTid is sent in the request's id field and every
     * argument is a string, so wrong ordering compiles silently.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aType, String aTid, String aWhat, String aPeriod, String aCost, String aCo2, String aDatatype, String aGoal, String aPrognosis){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token   = this.token;
        request.type    = aType;
        request.id      = aTid;
        request.what    = aWhat;
        request.period  = aPeriod;
        request.cost    = aCost;
        request.co2     = aCo2;
        request.datatype= aDatatype;
        request.goal    = aGoal;
        request.prognosis = aPrognosis;
        request.execute();
    }

    /**
     * Same nine values as above plus the batch flag.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aType, String aTid, String aWhat, String aPeriod, String aCost, String aCo2, String aDatatype, String aGoal, String aPrognosis, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token   = this.token;
        request.type    = aType;
        request.id      = aTid;
        request.what    = aWhat;
        request.period  = aPeriod;
        request.cost    = aCost;
        request.co2     = aCo2;
        request.datatype= aDatatype;
        request.goal    = aGoal;
        request.prognosis = aPrognosis;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Adds a date range fd to td and sends aRegion in the regionsimilar field.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aType, String aTid, String aWhat, String aPeriod, String aCost, String aCo2, String aDatatype, String aGoal, String aPrognosis, String fd, String td, String aRegion, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token   = this.token;
        request.type    = aType;
        request.id      = aTid;
        request.what    = aWhat;
        request.period  = aPeriod;
        request.cost    = aCost;
        request.co2     = aCo2;
        request.datatype= aDatatype;
        request.goal    = aGoal;
        request.prognosis = aPrognosis;
        request.fd      = fd;
        request.td      = td;
        request.regionsimilar = aRegion;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Different parameter order: aType, aWhat, period, cost, goal, prognosis, then aElabel into
     * elabel and aID last into id; co2 and datatype are not set.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aType, String aWhat, String aPeriod, String aCost, String aGoal, String aPrognosis, String aElabel, String aID){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token   = this.token;
        request.type    = aType;
        request.what    = aWhat;
        request.period  = aPeriod;
        request.cost    = aCost;
        request.goal    = aGoal;
        request.prognosis = aPrognosis;
        request.elabel  = aElabel;
        request.id      = aID;
        request.execute();
    }

    /**
     * Same order as the overload above plus the batch flag.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aType, String aWhat, String aPeriod, String aCost, String aGoal, String aPrognosis, String aElabel, String aID, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token   = this.token;
        request.type    = aType;
        request.what    = aWhat;
        request.period  = aPeriod;
        request.cost    = aCost;
        request.goal    = aGoal;
        request.prognosis = aPrognosis;
        request.elabel  = aElabel;
        request.id      = aID;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Order here starts with aWhat before aType, the reverse of the first overload; aLabel goes
     * into elabel and aRegion into regionsimilar, and period, cost and goal are not set.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aWhat, String aType, String aTid, String aPrognosis, String aLabel, String aRegion, String aDatatype){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token           = this.token;
        request.type            = aType;
        request.id              = aTid;
        request.what            = aWhat;
        request.prognosis       = aPrognosis;
        request.elabel          = aLabel;
        request.regionsimilar   = aRegion;
        request.datatype        = aDatatype;

        request.execute();
    }

    /**
     * Same order and fields as the overload above plus the batch flag.
     */
    public void userEnergyExplorer(GWRequest.GWRequestEvent callback, String aWhat, String aType, String aTid, String aPrognosis, String aLabel, String aRegion, String aDatatype, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyExplorer request = new GWUserEnergyExplorer(callback);
        request.token           = this.token;
        request.type            = aType;
        request.id              = aTid;
        request.what            = aWhat;
        request.prognosis       = aPrognosis;
        request.elabel          = aLabel;
        request.regionsimilar   = aRegion;
        request.datatype        = aDatatype;
        request.preprocessForBatch = preprocessForBatch;
        request.execute();
    }

    /**
     * Energy values for what and datatype with batch flag; its error log reuses the
     * userEnergyExplorer label.
     */
    public void userEnergyGet(GWRequest.GWRequestEvent callback, String what, String datatype, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userEnergyExplorer: not authenticated");
            return;
        }

        GWUserEnergyGet request = new GWUserEnergyGet(callback);
        request.token               = this.token;
        request.what                = what;
        request.datatype            = datatype;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Default room list using only the token.
     */
    public void userGetListDefaultRooms(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetListDefaultRooms: not authenticated");
            return;
        }

        GWUserGetListDefaultRooms request = new GWUserGetListDefaultRooms(callback);
        request.token   = this.token;
        request.execute();
    }

    /**
     * Product catalogue filtered by six strings passed as given, in the order classall,
     * subclassall, mainclass, subclass, producttype, brand.
     */
    public void userGetListProducts(GWRequest.GWRequestEvent callback, String classall, String subclassall, String mainclass, String subclass, String producttype, String brand) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetListProducts: not authenticated");
            return;
        }

        GWUserGetListProducts request = new GWUserGetListProducts(callback);
        request.token       = this.token;
        request.classall    = classall;
        request.subclassall = subclassall;
        request.mainclass   = mainclass;
        request.subclass    = subclass;
        request.producttype = producttype;
        request.brand       = brand;
        request.execute();
    }

    /**
     * Thermostat data for one device without the batch flag.
     */
    public void userThermostatGetData(GWRequest.GWRequestEvent callback, String did) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatGetData: not authenticated");
            return;
        }

        GWUserThermostatGetData request = new GWUserThermostatGetData(callback);
        request.token   = this.token;
        request.did     = did;

        request.execute();
    }

    /**
     * Thermostat data for one device with the caller's batch flag.
     */
    public void userThermostatGetData(GWRequest.GWRequestEvent callback, String did, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatGetData: not authenticated");
            return;
        }

        GWUserThermostatGetData request = new GWUserThermostatGetData(callback);
        request.token               = this.token;
        request.did                 = did;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Thermostat settings for one device; system, fan and the two setpoints are strings passed as
     * given.
     */
    public void userThermostatSetData(GWRequest.GWRequestEvent callback, String did, String system, String fan, String tempsetheat, String tempsetcold) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatSetData: not authenticated");
            return;
        }

        GWUserThermostatSetData request = new GWUserThermostatSetData(callback);
        request.token       = this.token;
        request.did         = did;

        request.system      = system;
        request.fan         = fan;
        request.tempsetheat = tempsetheat;
        request.tempsetcold = tempsetcold;

        request.execute();
    }

    /**
     * Schedule update built from a response object, typically one read by
     * userThermostatGetSchedule and then changed; it is handed to the request in scheduleData.
     */
    public void userThermostatSetSchedule(GWRequest.GWRequestEvent callback, GWUserThermostatGetSchedule.Response updatedScheduleData) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatSetSchedule: not authenticated");
            return;
        }

        GWUserThermostatSetSchedule request = new GWUserThermostatSetSchedule(callback);
        request.token         = this.token;
        request.scheduleData  = updatedScheduleData;
        request.execute();
    }

    /**
     * Schedule update from a raw string, which goes to execute(data) instead of a field, so the
     * request gets the payload as an argument rather than from scheduleData.
     */
    public void userThermostatSetSchedule(GWRequest.GWRequestEvent callback, String data) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatSetSchedule: not authenticated");
            return;
        }

        GWUserThermostatSetSchedule request = new GWUserThermostatSetSchedule(callback);
        request.token         = this.token;
        request.execute(data);
    }

    /**
     * Weather with full and size strings, without the batch flag.
     */
    public void userGetWeather(GWRequest.GWRequestEvent callback, String full, String size) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetWeather: not authenticated");
            return;
        }

        GWUserGetWeather request = new GWUserGetWeather(callback);
        request.token   = this.token;
        request.full    = full;
        request.size    = size;
        request.execute();
    }

    /**
     * Weather with full, size and the caller's batch flag.
     */
    public void userGetWeather(GWRequest.GWRequestEvent callback, String full, String size, boolean preprocessForBatch) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userGetWeather: not authenticated");
            return;
        }

        GWUserGetWeather request = new GWUserGetWeather(callback);
        request.token               = this.token;
        request.full                = full;
        request.size                = size;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Reads the thermostat schedule; its result type is what the object form of
     * userThermostatSetSchedule accepts.
     */
    public void userThermostatGetSchedule(GWRequest.GWRequestEvent callback) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::userThermostatGetSchedule: not authenticated");
            return;
        }

        GWUserThermostatGetSchedule request = new GWUserThermostatGetSchedule(callback);
        request.token         = this.token;
        request.execute();
    }

    /**
     * The int allItem is stored in the request's allItems field unchanged.
     */
    public void getWiFiSettings(GWRequest.GWRequestEvent callback, int allItem, boolean preprocessForBatch){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::getWiFiSettings: not authenticated");
            return;
        }

        GWWifiGetSettings request = new GWWifiGetSettings(callback);
        request.token               = this.token;
        request.allItems            = allItem;
        request.preprocessForBatch  = preprocessForBatch;
        request.execute();
    }

    /**
     * Wi-Fi settings passed as strings in the order ssid, password, channel, security, mode; the
     * request fields are assigned in a different order, which has no effect.
     */
    public void setWiFiSettings(GWRequest.GWRequestEvent callback, String ssid, String password, String channel, String security, String mode){
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::setWiFiSettings: not authenticated");
            return;
        }

        GWWifiSetSettings request = new GWWifiSetSettings(callback);
        request.token       = this.token;
        request.ssid        = ssid;
        request.password    = password;
        request.channel     = channel;
        request.mode        = mode;
        request.security    = security;
        request.execute();
    }

    /**
     * Extras request with the sunset and password-format strings; its error log reuses the
     * deviceGetInfo label.
     */
    public void accountGetExtras(GWRequest.GWRequestEvent callback, String pSunset, String pPasswordFormat) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetInfo: not authenticated");
            return;
        }

        GWAccountGetExtras request = new GWAccountGetExtras(callback);
        request.token     = this.token;
        request.sunset    = pSunset;
        request.passwordfmt = pPasswordFormat;
        request.execute();
    }

    /**
     * Sends date-time, time zone name, latitude and longitude as strings; no parsing happens here.
     */
    public void accountSetDateTime(GWRequest.GWRequestEvent callback, String pDatetime, String pTimeZoneName, String pLatitude, String pLongtitude) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::deviceGetInfo: not authenticated");
            return;
        }

        GWAccountSetDateTime request = new GWAccountSetDateTime(callback);

        request.token       = this.token;
        request.datetime    = pDatetime;
        request.tzname      = pTimeZoneName;
        request.lat         = pLatitude;
        request.lon         = pLongtitude;

        request.execute();
    }

    /**
     * Unlike the others, the token is not copied onto this request here; the list of command maps
     * goes to the constructor, but the authentication check still gates the call.
     */
    public void gwrBatch(GWRequest.GWRequestEvent callback, ArrayList<HashMap<String, Object>> gcmdDictionaries) {
        if (!isAuthenticated()) {
            Log.e(LOGTAG, "GWServer::gwrBatch: not authenticated");
            return;
        }

        GWRBatch request = new GWRBatch(callback, gcmdDictionaries);
        request.execute();
    }

    /**
     * Skips both the init and authentication checks; the token parameter shadows the field, so
     * this request uses the given token while the stored session token stays untouched.
     */
    public void nonExpiringTokenTest(GWRequest.GWRequestEvent callback, String token, String customServer, long timeout_milliseconds) {
        GWGatewayGetInfo request = new GWGatewayGetInfo(callback);

        // Set a custom server URL
        request.customServerUrl = customServer;

        // Use the given token instead of the stored one
        request.token = token;

        request.customTimeout = timeout_milliseconds;
        request.execute();
    }

    /**
     * Only stores the flag; because the field is public, it can also be written directly.
     */
    public void setSSLPinning(boolean SSLPinning){
        this.SSLPinning = SSLPinning;
    }

    /**
     * Stores both keys as given, with no check for null or empty values.
     */
    public void setKey(String remote, String local){
        this.remoteKey = remote;
        this.localKey = local;
    }
}
