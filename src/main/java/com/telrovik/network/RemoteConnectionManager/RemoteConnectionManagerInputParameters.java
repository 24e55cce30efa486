/*
 * Input holder for RemoteConnectionManager that adds no fields to
 * NetworkConnectionInputParameters.
 */
package com.telrovik.network.RemoteConnectionManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class RemoteConnectionManagerInputParameters extends NetworkConnectionInputParameters {

	public RemoteConnectionManagerInputParameters() {
	}
}
