/*
 * Plain holder of string fields for one configuration entry, each starting as an empty string
 * rather than null.
 */
package com.telrovik.bean;

public class ConfigObject {
    public String did = "";
    public String name = "";
    public String desc = "";
    public String imgs = "";

    public String image = "";
    public String color = "";

    public String newImage = "";
    public String newImageFlag = "";

}
