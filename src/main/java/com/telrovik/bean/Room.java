/*
 * Data holder for one room and the devices in it. Every string field starts non-null, with value
 * and cmdpower starting at "1".
 */
package com.telrovik.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Room implements Parcelable{
    public Room() {}

    /**
     * Created with the object, so callers can add devices without a null check.
     */
    public ArrayList<Device> devices = new ArrayList<Device>();
    public String rid = "";
    public String name = "";
    public String desc = "";
    public String colorid = "";
    public String selected = "";

    public String value = "1";
    public String cmdpower = "1";

    public String icon = "";
    public String color = "";
    public String energy = "";

    public String img = "";
    public String image = "";
    public String known = "";
    public String power = "";
    public String poweravg = "";

    public String type = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
