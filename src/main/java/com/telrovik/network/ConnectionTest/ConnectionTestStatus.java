/*
 * Possible outcomes of a connection test, split into token checks and username checks.
 */
package com.telrovik.network.ConnectionTest;

public enum ConnectionTestStatus{
	CT_SUCCESS_TOKEN,
	CT_SUCCESS_USERNAME,
	CT_FAIL_TOKEN,
	CT_FAIL_TOKEN_AUTHENTICATION,
	CT_FAIL_USERNAME
}
