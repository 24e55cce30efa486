/*
 * Callback through which LoginManager hands its final result to the caller.
 */
package com.telrovik.network.LoginManager;

public interface LoginManagerListener {
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult);
}
