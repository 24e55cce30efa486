package com.telrovik.network.LocalConnectionManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

/**
 * The same instance is reused and updated across callbacks, so fields from an earlier outcome,
 * such as the token, can remain.
 */
public class LocalConnectionManagerResult extends NetworkConnectionResultParameters 
{	
	/**
	 * The status value of the operation.
	 */
	private LocalConnectionManagerStatus status;


	/**
	 * Constructor.
	 */
	public LocalConnectionManagerResult() {
		super();
	} // constructor
	

	/**
	 * Returns the status value of the operation.
	 *
	 * @return The status value of the operation.
	 */
	public LocalConnectionManagerStatus getStatus() {
		return status;
	}
	

	/**
	 * Sets the status value of the operation.
	 *
	 * @param pStatus The status value of the operation.
	 */
	public void setStatus(LocalConnectionManagerStatus pStatus) {
		status = pStatus;
	}
}
