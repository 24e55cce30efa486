package com.telrovik.bean;

/**
 * Row display data. Every field stays null or zero until it is set.
 */
public class LocalRowObject {

	public int tag;

	public String iconId;

	public String subtitle; // body text for row

	public String title; // title text for row

	public String colorId;

}
