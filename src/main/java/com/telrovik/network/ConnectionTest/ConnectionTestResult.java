/*
 * Result of one connection test: the inherited connection fields plus a ConnectionTestStatus,
 * which stays null until set.
 */
package com.telrovik.network.ConnectionTest;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class ConnectionTestResult extends NetworkConnectionResultParameters {
	private ConnectionTestStatus status;

	public ConnectionTestStatus getStatus() {
		return status;
	}

	public void setStatus(ConnectionTestStatus status) {
		this.status = status;
	}
}
