/*
 * Reuses the shared network connection input fields without adding any.
 */
package com.telrovik.network.AutoConnectionManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class AutoConnectionManagerInputParameters extends NetworkConnectionInputParameters {

}
