/*
 * Flat holder for one display row's values, all starting as empty strings, with tag starting at 0.
 */
package com.telrovik.bean;

public class RowBean {
	public int tag = 0;
	public String name = "";
	public String desc = "";
	public String iconId = "";
	public String selected = "";
	public String value = "";
	public String did = "";
	public String type = "";
	public String rid = "";
	public String cmdpower = "";
}
