/*
 * Checked exception with no added state, used to signal that an upgrade is refused.
 */
package com.alrarix.tools.ide.utils;

/**
 * UpgradeNotAllowed
 *
 */
public class UpgradeNotAllowed extends Exception {

	private static final long serialVersionUID = 1L;
}
