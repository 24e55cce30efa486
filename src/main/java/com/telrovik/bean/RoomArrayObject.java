/*
 * Wraps a list of rooms, created empty along with the object.
 */
package com.telrovik.bean;

import java.util.ArrayList;

public class RoomArrayObject {
	public ArrayList<Room> rooms = new ArrayList<Room>();

	public RoomArrayObject() {
		super();
	}
}
