/*
 * Input for ConnectionTest; it adds nothing to NetworkConnectionInputParameters.
 */
package com.telrovik.network.ConnectionTest;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class ConnectionTestInputParameters extends NetworkConnectionInputParameters{
}
