/*
 * Input for RemoteConnectionNormal: the remote URL, username and password, read through inherited
 * accessors.
 */
package com.telrovik.network.RemoteConnectionNormal;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class RemoteConnectionNormalInputParameters extends NetworkConnectionInputParameters{
}
