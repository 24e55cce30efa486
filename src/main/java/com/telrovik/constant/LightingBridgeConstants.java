package com.telrovik.constant;

/**
 * Timing and retry values for bridge onboarding; delays in milliseconds except where stated.
 */
public interface LightingBridgeConstants {

	/**
	 * The ssid prefix to be searched by LightingBridge manager
	 **/
	String SSID_PREFIX = "LIGHTS-";

	String EMPTY_STRING = "";

	/**
	 * Time to wait for home ssid connection since lighting bridge connects to
	 * mobile after onboarding
	 **/
	int WIFI_WAIT_FOR_HOMESSIDCONNECTION = 2 * 60 * 1000;

	/** Max retry in case of ssdp failure **/
	int SSDP_MAX_RETRY = 12;

	/** Time to wait for before sending the ssdp setup request **/
	int SSDP_DELAY_BEFORE_SENDING_SSDP_SETUP = 5;

	/** The delay between the wifi setup HTTP request and ssid connection **/
	int WIFI_SETUP_FAIL_DELAY = 40 * 1000;
}
