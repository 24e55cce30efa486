/*
 * Result of RemoteConnectionNormal: the inherited URL, credentials and token, plus an outcome
 * status.
 */
package com.telrovik.network.RemoteConnectionNormal;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class RemoteConnectionNormalResult  extends NetworkConnectionResultParameters{
	
	/**
	 * Null until RemoteConnectionNormal sets it, which it does before notifying.
	 */
	private RemoteConnectionNormalStatus status;
	
	

	public RemoteConnectionNormalStatus getStatus() {
		return status;
	}

	public void setStatus(RemoteConnectionNormalStatus status) {
		this.status = status;
	}
	
	

}
