/*
 * Login request parameters; adds nothing to the network-connection parameters it extends.
 */
package com.telrovik.network.LoginManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class LoginManagerInputParameters extends NetworkConnectionInputParameters {

}
