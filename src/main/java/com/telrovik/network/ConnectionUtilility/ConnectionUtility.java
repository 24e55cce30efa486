/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrovik.network.ConnectionUtilility;

public class ConnectionUtility {
}
