/*
 * Input holder for ManualConnectionManager that adds no fields to
 * NetworkConnectionInputParameters.
 */
package com.telrovik.network.ManualConnectionManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class ManualConnectionManagerInputParameters extends NetworkConnectionInputParameters {

	public ManualConnectionManagerInputParameters() {
	}
}
