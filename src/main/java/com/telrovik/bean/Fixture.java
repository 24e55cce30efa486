/*
 * Data holder for one fixture, with mostly the same public fields as Device, but most of them
 * start as null; only did, name and known default to empty strings. The fixture groups its devices
 * through devicesArray.
 */
package com.telrovik.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fixture implements Parcelable{

    public Fixture() {}

    public String did = "";
    public String name = "";
    public String desc = null;
    public String node = null;
    public String port = null;
    public String nodetype = null;

    public String power = null;
    public String poweravg = null;
    public String known = "";

    public String mainclass = null;
    public String mainclassid = null;
    public String subclass = null;
    public String subclassid = null;
    public String prodtype = null;

    public String productid = null;
    public String prodtypeid = null;
    public String prodbrand = null;
    public String prodmodel = null;
    public String alert = null;
    public String imgs = null;

    public String image = null;
    public String icon = null;
    public String type = null;
    public String imageString = null;
    public String color = null;
    public String room = null;

    public String newImage = null;
    public String newImageFlag = null;

    public String rcgroup = null;
    /**
     * Unlike Room.devices, this list is not created here and stays null until a caller assigns
     * one, so callers must create it before adding devices.
     */
    public ArrayList<Device> devicesArray;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
