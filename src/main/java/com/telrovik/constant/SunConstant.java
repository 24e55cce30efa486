/*
 * Four keys: sunrise, sunset, and each followed by "c".
 */
package com.telrovik.constant;

public interface SunConstant {

	String SUNRISE = "sunrise";
	String SUNSET = "sunset";
	String SUNRISE_C = "sunrisec";
	String SUNSET_C = "sunsetc";
}
