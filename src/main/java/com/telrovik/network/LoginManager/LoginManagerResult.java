/*
 * Login outcome: the shared network-connection result fields plus a LoginManagerStatus, which
 * stays null until one of LoginManager's result builders sets it.
 */
package com.telrovik.network.LoginManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class LoginManagerResult extends NetworkConnectionResultParameters {

	private LoginManagerStatus status;

	public LoginManagerStatus getStatus() {
		return status;
	}

	public void setStatus(LoginManagerStatus status) {
		this.status = status;
	}
}
