/*
 * Callback that receives the final ManualConnectionManager result after its check completes.
 */
package com.telrovik.network.ManualConnectionManager;

public interface ManualConnectionManagerListener {
	void onManualConnectionManagerComplete(ManualConnectionManagerResult pResult);
}
