package com.alrarix.tools.bbt.core.sdk;

/**
 * The kind of platform an SDK targets; SDK providers and lookups are keyed on it.
 */
public interface ISDKKind {
}
