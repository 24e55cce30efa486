/*
 * Input for RemoteConnectionToken: the remote URL and non-expiring token, read through inherited
 * accessors.
 */
package com.telrovik.network.RemoteConnectionToken;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class RemoteConnectionTokenInputParameters extends NetworkConnectionInputParameters{
}
