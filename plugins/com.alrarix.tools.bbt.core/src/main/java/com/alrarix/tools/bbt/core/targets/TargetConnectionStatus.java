/*
 * Connection states of a target, with UNKNOWN meaning no status is available.
 */
package com.alrarix.tools.bbt.core.targets;

public enum TargetConnectionStatus {
	UNKNOWN,
	CONNECTED,
	DISCONNECTED
}
