/*
 * Carries the settings a connection attempt starts from: local, cached-local and remote server
 * URLs, credentials, two kinds of token, gateway id and type, a device identifier, two flags and a
 * timeout value. The constructor sets every String field to "". Each String getter turns a null
 * stored by its setter back into "" and keeps it, so callers of those getters never receive null.
 * The two booleans and the int get no such handling, and the int is left at Java's default of 0 by
 * the constructor.
 */
package com.telrovik.network.model;

public class NetworkConnectionInputParameters {
	private String localUrl;
	private String localUrlCache;
	private String remoteServerUrl;
	private String username;
	private String password;
	private boolean isGatewayConnect;
	private boolean isRemoteAutoLoginAllowed;
	private String nonExpiringToken;
	private String expiringToken;
	private String gatewayId;
	private String gatewayType;
    private String deviceStringIdentifier;
    
    /**
     * Not assigned in the constructor, so it reads 0 until its setter is called; no range check is
     * made, so any int, negative included, is stored as given.
     */
    private int localConnectionSearchCustomimeout;

	public NetworkConnectionInputParameters() {
		this.localUrl = "";
		this.localUrlCache = "";
		this.remoteServerUrl = "";
		this.username = "";
		this.password = "";
		this.isGatewayConnect = false;
		this.isRemoteAutoLoginAllowed = false;
		this.nonExpiringToken = "";
		this.expiringToken = "";
		this.gatewayId = "";
		this.gatewayType = "";
                this.deviceStringIdentifier = "";
	}

    /**
     * Lazy null repair: setLocalUrl(null) followed by getLocalUrl() returns "" and also writes ""
     * back into the field, so later reads skip the branch; the other String getters below follow
     * the same pattern.
     */
    public String getLocalUrl() {
		if (localUrl == null) {
			this.localUrl = "";
		}
		return localUrl;
	}

	/**
	 * Accepts null without complaint; the matching getter converts it on the next read.
	 */
	public void setLocalUrl(String localServerName) {
		this.localUrl = localServerName;
	}
	
	public String getLocalUrlCache() {
		if (localUrlCache == null) {
			this.localUrlCache = "";
		}
		return localUrlCache;
	}

	public void setLocalUrlCache(String localServerName) {
		this.localUrlCache = localServerName;
	}

	public String getRemoteServerUrl() {
		if (remoteServerUrl == null) {
			this.remoteServerUrl = "";
		}
		return remoteServerUrl;
	}

	public void setRemoteServerUrl(String remoteServerName) {
		this.remoteServerUrl = remoteServerName;
	}

	public String getUsername() {
		if(username==null) {
			this.username = "";
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		if(password==null) {
			this.password = "";
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Plain field read; the constructor starts both flags at false.
	 */
	public boolean isGatewayConnect() {
		return isGatewayConnect;
	}

	public void setGatewayConnect(boolean isGatewayConnect) {
		this.isGatewayConnect = isGatewayConnect;
	}

	public boolean isRemoteAutoLoginAllowed() {
		return isRemoteAutoLoginAllowed;
	}

	public void setRemoteAutoLoginAllowed(boolean isRemoteAutoLoginAllowed) {
		this.isRemoteAutoLoginAllowed = isRemoteAutoLoginAllowed;
	}

	public String getNonExpiringToken() {
		if(nonExpiringToken==null) {
			this.nonExpiringToken = "";
		}
		return nonExpiringToken;
	}

	public void setNonExpiringToken(String nonExpiringToken) {
		this.nonExpiringToken = nonExpiringToken;
	}

	public String getExpiringToken() {
		if (expiringToken == null) {
			this.expiringToken = "";
		}
		return expiringToken;
	}

	public void setExpiringToken(String expiringToken) {
		this.expiringToken = expiringToken;
	}

	public String getGatewayId() {
		if (gatewayId == null) {
			this.gatewayId = "";
		}
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getGatewayType() {
		if (gatewayType == null) {
			this.gatewayType = "";
		}
		return gatewayType;
	}

	public void setGatewayType(String gatewayType) {
		this.gatewayType = gatewayType;
    }

    public String getDeviceStringIdentifier() {
        if (deviceStringIdentifier == null) {
            this.deviceStringIdentifier = "";
        }
        return deviceStringIdentifier;
    }

    public void setDeviceStringIdentifier(String deviceStringIdentifier) {
        this.deviceStringIdentifier = deviceStringIdentifier;
	}

    /**
     * Plain pass-through, unlike the String getters: no default or clamp is applied.
     */
    public int getLocalConnectionSearchCustomimeout() {
        return localConnectionSearchCustomimeout;
    }

    public void setLocalConnectionSearchCustomimeout(int localConnectionSearchCustomimeout ) {
        this.localConnectionSearchCustomimeout = localConnectionSearchCustomimeout ;
    }

}
