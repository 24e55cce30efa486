/*
 * Parameter holder for this manager; every field comes from the shared network connection
 * parameters.
 */
package com.telrovik.network.LocalConnectionManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class LocalConnectionManagerInputParameters extends NetworkConnectionInputParameters {
	/**
	 * Default Constructor.
	 */
	public LocalConnectionManagerInputParameters() {
		super();
	}
}
