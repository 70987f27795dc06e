package com.quararex.ghome.sdk.common;

/**
 * Base of the adapters that carry IGHomeApi onto a publisher SDK.
 */
public abstract class GHomeApiBase implements IGHomeApi {
}
