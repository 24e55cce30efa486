/*
 * Distinct integer codes, one through nine, one for each app variant.
 */
package com.telrovik.constant;

public interface AppVersion {

	int APPVERSION_GWR = 1;
	int APPVERSION_NUON = 2;
	int APPVERSION_SEASNVE = 3;
	int APPVERSION_EON = 4;
	int APPVERSION_GENESIS = 5;
	int APPVERSION_DONG = 6;
	int APPVERSION_ECOGRID = 7;
    int APPVERSION_SPAUSNET = 8;
    int APPVERSION_FORTUM = 9;
}
