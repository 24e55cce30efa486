/*
 * Data holder for one smart control with its timing, device and icon fields; sid defaults to "0"
 * and active to "1".
 */
package com.telrovik.bean;

import java.util.ArrayList;

public class SmartControlObject {

	public String sid="0", name="", type="", masterid="", active="1";
	public String desc = "";
	public String icon = "";
	public String iconname = "";
	public String starttime = "", stoptime = "", every = "";
	public String deviceStr = "";
	public String image = "";
	public String mode = "";

	public Integer iconId;
	public String isDefaultManualType;
	public int scheduleType = 0;
	public ArrayList<Room> rooms = new ArrayList<Room>();
	/**
	 * Both time lists and deviceCount start as null, unlike rooms, which starts as an empty list.
	 */
	public ArrayList<String> startTimeArray;
	public ArrayList<String> stopTimeArray;
	public String deviceCount;

	public String newimage;
	public String newimageflag;

}
