/*
 * Stand-in for the publisher SDK (com.ujoy.sdk.api), which no registry serves: keeps one callback
 * per type, which UjoyGameApi answers through.
 */
package com.ujoy.sdk.api;

import java.util.EnumMap;
import java.util.Map;

public class UjoyCallbackInstance {
	private static final UjoyCallbackInstance instance = new UjoyCallbackInstance();

	private final Map<UjoyCallbackType, UjoyCallback> callbacks =
			new EnumMap<UjoyCallbackType, UjoyCallback>(UjoyCallbackType.class);

	public static UjoyCallbackInstance getInstance() {
		return instance;
	}

	public void setUjoyCallback(UjoyCallbackType type, UjoyCallback callback) {
		callbacks.put(type, callback);
	}

	public UjoyCallback getUjoyCallback(UjoyCallbackType type) {
		return callbacks.get(type);
	}
}
