/*
 * Combined outcome of the remote tests: the inherited token, URL and credential fields, plus a
 * status that says which test's data they hold.
 */
package com.telrovik.network.RemoteConnectionManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class RemoteConnectionManagerResult  extends NetworkConnectionResultParameters {
	/**
	 * Stays null until the manager picks a success or failure outcome.
	 */
	private RemoteConnectionManagerStatus status;
	
	public RemoteConnectionManagerResult() {
		super();
	}

	public RemoteConnectionManagerStatus getStatus() {
		return status;
	}

	public void setStatus(RemoteConnectionManagerStatus status) {
		this.status = status;
	}
}
