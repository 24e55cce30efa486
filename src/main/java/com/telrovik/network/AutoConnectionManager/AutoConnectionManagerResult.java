/*
 * Combined connection outcome: shared result fields plus the chosen status.
 */
package com.telrovik.network.AutoConnectionManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class AutoConnectionManagerResult extends NetworkConnectionResultParameters {
	
	/**
	 * Tells the listener which result fields were filled in, for example only status for ACM_FAIL.
	 */
	private AutoConnectionManagerStatus status;

	/*
	 * GETTERS/SETTERS
	 */
	public AutoConnectionManagerStatus getStatus() {
		return status;
	}
	public void setStatus(AutoConnectionManagerStatus status) {
		this.status = status;
	}

}
