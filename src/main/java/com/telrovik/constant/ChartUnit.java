package com.telrovik.constant;

/**
 * Unit labels shown on charts; power and energy units are kept separate.
 */
public interface ChartUnit {

	// Power unit:
	String kW = "kW";
	String W = "W";

	// Energy unit:
	String kWh = "kWh";
	String Wh = "Wh";
	String MWh = "MWh";

}
