/*
 * Stand-in for the publisher SDK (com.ujoy.sdk.api), which no registry serves: the kinds of answer
 * that a game registers a callback for.
 */
package com.ujoy.sdk.api;

public enum UjoyCallbackType {
	LOGIN_TYPE, MODIFYPASSWORD_TYPE, REGISTER_TYPE, BIND_TYPE, LOGOUT_TYPE, INAPPBILLING_TYPE
}
