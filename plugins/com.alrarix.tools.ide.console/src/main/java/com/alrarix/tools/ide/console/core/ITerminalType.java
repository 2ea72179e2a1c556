package com.alrarix.tools.ide.console.core;

/**
 * This interface should be implemented by all plugins that
 * want to provide an emulated terminal type.
 */
public interface ITerminalType {
}
