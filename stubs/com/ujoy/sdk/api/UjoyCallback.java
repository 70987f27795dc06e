/*
 * Stand-in for the publisher SDK (com.ujoy.sdk.api), which no registry serves: how it answers.
 */
package com.ujoy.sdk.api;

import java.util.Map;

public interface UjoyCallback {
	void callback(Map<String, String> params);
}
