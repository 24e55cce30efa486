/*
 * A connection step sets these fields and callers read them back. Setters accept null, and the
 * next call to the matching String getter writes "" into the field before returning it, so a read
 * can change the object. The one boolean, isGatewayConnect, needs no such handling and starts
 * false.
 */
package com.telrovik.network.model;

/**
 * Holds the outcome of one connection attempt, shared by every *Result class. Every String field
 * starts as "" and each String getter turns a null back into "", so callers never get null from a
 * getter.
 */
public class NetworkConnectionResultParameters {
	private String url;
	private String token;
	private String username;
	private String password;
	private boolean isGatewayConnect;
	private String gatewayId;
	private String gatewayType;
	private String deviceStringIdentifier;

	public NetworkConnectionResultParameters() {
		this.url = "";
		this.token = "";
		this.username = "";
		this.password = "";
		this.isGatewayConnect = false;
		this.gatewayId = "";
		this.gatewayType = "";
		this.deviceStringIdentifier = "";
	}

	public String getUrl() {
		// After setUrl(null), this call leaves url as "" from then on, not just for this return.
		if (url == null) {
			this.url = "";
		}
		return url;
	}

	/**
	 * No null check here; a null stays in the field until getUrl runs.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		if (token == null) {
			this.token = "";
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		if (username == null) {
			this.username = "";
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		if (password == null) {
			this.password = "";
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isGatewayConnect() {
		return isGatewayConnect;
	}

	public void setGatewayConnect(boolean isGatewayConnect) {
		this.isGatewayConnect = isGatewayConnect;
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

	/**
	 * Same pattern as the other getters: a null deviceStringIdentifier is replaced by "" on the
	 * first read.
	 */
	public String getDeviceStringIdentifier() {
		if (deviceStringIdentifier == null) {
			this.deviceStringIdentifier = "";
		}
		return deviceStringIdentifier;
	}

	public void setDeviceStringIdentifier(String deviceStringIdentifier) {
		this.deviceStringIdentifier = deviceStringIdentifier;
	}
}
