/*
 * Classifies numeric type ids that arrive as decimal strings. The node type constants feed the
 * light and fixture checks, and the product type constants feed the single-type is...Device
 * checks. The four nodeType... methods skip null or empty input, but Integer.parseInt throws
 * NumberFormatException on any other non-numeric text. The is...Device methods catch every
 * exception and return false. Two values appear in both lists: 0xa1 and 0xa3 are both node types
 * and product types, so the method called decides how a number is read.
 */
package com.telrovik.constant;

public class DeviceType {

	// Node type enum

	public static final int kNodeTypeLightLEDBulb7 = 0x0a; // 10
	public static final int kNodeTypeLightCFLBulb = 0x0b; // 11
	public static final int kNodeTypeGreenWaveLEDBulb = 0x04; // 4
	/**
	 * The three virtual types 0xf000 to 0xf002 make up the whole set that nodeTypeIsFixture
	 * accepts.
	 */
	public static final int kNodeTypeVirtual = 0xf000; // 61440
	public static final int kNodeTypeVirtual2 = 0xf001; // 61441
	public static final int kNodeTypeVirtual3 = 0xf002; // 61442
	public static final int kNodeTypePhilipsLEDBulb = 0xa1; // 161
	public static final int kNodeTypePhilipsPar38Bulb = 0xa2; // 162
	public static final int kNodeTypePhilipsTubeBulb = 0xa3; // 163
	public static final int kNodeTypeJennic_Generic_Bulb = 0x4001; // 16385
	public static final int kNodeTypeJennic_Generic_LED_Bulb = 0x4002; // 16386
	public static final int kNodeTypeJennic_Generic_CFL_Bulb = 0x4003; // 16387
	public static final int kNodeTypeJennic_Gwr_Bulb = 0x4005; // 16389
	public static final int kNodeTypeJennic_Gwr_LED_Bulb = 0x4006; // 16390
	public static final int kNodeTypeJennic_Gwr_CFL_Bulb = 0x4007; // 16391
	public static final int kNodeTypeRemoteControl = 0x4101; // 16641
	public static final int kNodeTypeRemoteControl2 = 0x4102; // 16642
	/**
	 * Both switch types are left out of the light and fixture sets, and they are the only ids that
	 * nodeTypeCannotAddToFixture flags.
	 */
	public static final int kNodeTypeJennic_Gwr_BinarySwitch = 0x40f0; // 16624
	public static final int kNodeTypeJennic_Gwr_MultilevelSwitch = 0x40f1; // 16625

	// product type id
	public static final int KPRODUCTTYPEIDREMOTECONTROL = 0x6D; // 109
	public static final int KPRODUCTTYPEIDSMARTMETERMASTER = 0x62; // 98
	public static final int PRODUCTTYPEIDHEATPUMP = 0x3B; // 59
	public static final int KPRODUCTTYPEIDTHERMOSTAT = 0x96; // 150
	public static final int KPRODUCTTYPEIDMOTIONSENSOR = 0x97; // 151
	public static final int KPRODUCTTYPEIDSMARTMETERPRODUCTION = 0xa0; // 160
	/**
	 * Same value, 161, as kNodeTypePhilipsLEDBulb; the two never clash because they are tested by
	 * different methods.
	 */
	public static final int KPRODUCTTYPEIDSMARTMETEREXPORT = 0xa1; // 161
	public static final int KPRODUCTTYPEIDONEPORTDEVICE = 0xa3; // 163
	public static final int KPRODUCTTYPEIDVIDEOCAMERA = 0x9e; // 158
	/**
	 * Written in decimal, unlike its neighbours; a string of "25" matches it.
	 */
	public static final int PRODUCTTYPEIDECAR = 25; // 0x19

	/**
	 * Accepts the union of the nodeTypeIsLight and nodeTypeIsFixture sets. For example, "61440"
	 * gives true and "16624" (a switch) gives false.
	 */
	public static boolean nodeTypeIsEitherLightOrFixture(String nodeType) {
		if (nodeType != null && nodeType.length() > 0) {
			// Parsing is decimal, so "161" matches 0xa1 but "0xa1" throws here; nothing catches
			// the exception.
			int nodetypeintvalue = Integer.parseInt(nodeType);
			switch (nodetypeintvalue) {
			case kNodeTypeVirtual:
			case kNodeTypeVirtual2:
			case kNodeTypeVirtual3:
			case kNodeTypeLightLEDBulb7:
			case kNodeTypeLightCFLBulb:
			case kNodeTypeGreenWaveLEDBulb:
			case kNodeTypePhilipsLEDBulb:
			case kNodeTypePhilipsPar38Bulb:
			case kNodeTypePhilipsTubeBulb:
			case kNodeTypeJennic_Generic_Bulb:
			case kNodeTypeJennic_Generic_LED_Bulb:
			case kNodeTypeJennic_Generic_CFL_Bulb:
			case kNodeTypeJennic_Gwr_Bulb:
			case kNodeTypeJennic_Gwr_LED_Bulb:
			case kNodeTypeJennic_Gwr_CFL_Bulb:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * True only for "61440", "61441" or "61442".
	 */
	public static boolean nodeTypeIsFixture(String nodeType) {
		if (nodeType != null && nodeType.length() > 0) {
			int nodetypeintvalue = Integer.parseInt(nodeType);
			switch (nodetypeintvalue) {
			case kNodeTypeVirtual:
			case kNodeTypeVirtual2:
			case kNodeTypeVirtual3:
				return true;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * True only for the binary or multilevel switch ids, "16624" and "16625".
	 */
	public static boolean nodeTypeCannotAddToFixture(String nodeType) {
		if (nodeType != null && nodeType.length() > 0) {
			int nodetypeintvalue = Integer.parseInt(nodeType);
			switch (nodetypeintvalue) {
			case kNodeTypeJennic_Gwr_BinarySwitch:
			case kNodeTypeJennic_Gwr_MultilevelSwitch:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * The same twelve ids as the light-or-fixture check, without the three virtual ones.
	 */
	public static boolean nodeTypeIsLight(String nodeType) {
		if (nodeType != null && nodeType.length() > 0) {
			int nodetypeintvalue = Integer.parseInt(nodeType);
			switch (nodetypeintvalue) {
			case kNodeTypeLightLEDBulb7:
			case kNodeTypeLightCFLBulb:
			case kNodeTypeGreenWaveLEDBulb:
			case kNodeTypePhilipsLEDBulb:
			case kNodeTypePhilipsPar38Bulb:
			case kNodeTypePhilipsTubeBulb:
			case kNodeTypeJennic_Generic_Bulb:
			case kNodeTypeJennic_Generic_LED_Bulb:
			case kNodeTypeJennic_Generic_CFL_Bulb:
			case kNodeTypeJennic_Gwr_Bulb:
			case kNodeTypeJennic_Gwr_LED_Bulb:
			case kNodeTypeJennic_Gwr_CFL_Bulb:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Integer.parseInt(null) and non-numeric text both throw NumberFormatException, which is
	 * caught, so those inputs give false instead of crashing.
	 */
	public static boolean isThermostatDevice(final String pProducTypeId) {
		boolean returnVal = false;
		try {
			int nodeType = Integer.parseInt(pProducTypeId);
			switch (nodeType) {
			case KPRODUCTTYPEIDTHERMOSTAT:
				returnVal = true;
				break;
			}
		} catch (Exception ex) {
			// Any parse failure gives false, which callers cannot tell apart from a valid
			// non-thermostat id.
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * True only for "158"; null, empty or unparsable input gives false.
	 */
	public static boolean isCameraDevice(final String pProducTypeId) {
		boolean returnVal = false;
		try {
			int nodeType = Integer.parseInt(pProducTypeId);
			switch (nodeType) {
			case KPRODUCTTYPEIDVIDEOCAMERA:
				returnVal = true;
				break;
			}
		} catch (Exception ex) {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * True only for "151"; any parse failure gives false.
	 */
	public static boolean isMotionSensorDevice(final String pProducTypeId) {
		boolean returnVal = false;
		try {
			int nodeType = Integer.parseInt(pProducTypeId);
			switch (nodeType) {
			case KPRODUCTTYPEIDMOTIONSENSOR:
				returnVal = true;
				break;
			}
		} catch (Exception ex) {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * True only for "163", which is also the value of kNodeTypePhilipsTubeBulb in the node type
	 * list.
	 */
	public static boolean isOnePortDevice(final String pProducTypeId) {
		boolean returnVal = false;
		try {
			int nodeType = Integer.parseInt(pProducTypeId);
			switch (nodeType) {
			case KPRODUCTTYPEIDONEPORTDEVICE:
				returnVal = true;
				break;
			}
		} catch (Exception ex) {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Unlike the other is...Device checks, this one compares against node types, not product
	 * types. "16641" or "16642" gives true.
	 */
	public static boolean isRemoteControlDevice(final String pNodeTypeId) {
		boolean returnVal = false;
		try {
			int nodeType = Integer.parseInt(pNodeTypeId);
			switch (nodeType) {
			case kNodeTypeRemoteControl:
			case kNodeTypeRemoteControl2:
				returnVal = true;
				break;
			}
		} catch (Exception ex) {
			returnVal = false;
		}
		return returnVal;
	}
}
