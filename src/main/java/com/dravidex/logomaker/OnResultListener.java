/*
 * Callback through which the login and password-reset tasks report an integer result code.
 */
package com.dravidex.logomaker;

public interface OnResultListener {
	public void onResult(int resultId);
}
