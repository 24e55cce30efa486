/*
 * Outcome of a manual connection check: the inherited token, credential and URL fields, plus a
 * status that says which outcome filled them.
 */
package com.telrovik.network.ManualConnectionManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class ManualConnectionManagerResult  extends NetworkConnectionResultParameters {
	/**
	 * Stays null until the manager sets a success or failure status.
	 */
	private ManualConnectionManagerStatus status;
	
	public ManualConnectionManagerResult() {
		super();
	}

	public ManualConnectionManagerStatus getStatus() {
		return status;
	}

	public void setStatus(ManualConnectionManagerStatus status) {
		this.status = status;
	}
}
