/*
 * Mutable data holder for one device, with public string fields that callers read and write
 * directly. Defaults differ by field: some start as empty strings, value starts as "1" and
 * cmdpower as "0". The power, class, product, image and room fields start as null, so code reading
 * them must handle null. describeContents returns 0 because no file descriptors are held.
 */
package com.telrovik.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable{

    public Device() {}

    public String did = "";
    public String name = "";
    public String desc = "";
    public String known = "";
    public String type = "";

    public String value = "1";
    public String selected = "";
    public String cmdpower = "0";
    public String cmdtype = "";

    public String node = "";
    public String port = "";
    public String nodetype = "";

    /**
     * Starts as null rather than an empty string, so a reading that was never set can be told
     * apart from an empty one.
     */
    public String power = null;
    public String poweravg = null;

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
    public String imageString = null;
    public String color = null;
    public String room = null;

    public String newImage = null;
    public String newImageFlag = null;

    public String rcgroup = "";
    public String colorid = "";
    public String imgb = "";
    public String imgb_s = "";
    public String imgm = "";
    public String imgm_s = "";
    public String imgs_s = "";
    public String level = "";
    public String lock = "";
    public String state = "";
    public String deviceType = "";


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
