/*
 * Sends throwables and error messages to the core plug-in's log, or to standard error when no
 * plug-in instance is available. Prints debug messages only when the "<plugin id>/debug" option is
 * "true", which is read once when the class loads. Also formats hex strings and provides the
 * equality and hash helpers that value classes such as SourceElement use.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.util;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Logging, debugging and small helpers of the memory analysis core.
 */
public class Util {

	private static final boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(MemoryAnalysisCorePlugin.getUniqueIdentifier() + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$

	public static void log(Throwable e) {
		// A CoreException keeps its own status; any other throwable is wrapped as an error, and a
		// null message becomes "null".
		IStatus status = (e instanceof CoreException) ? ((CoreException) e).getStatus()
				: new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, String.valueOf(e.getMessage()), e);
		log(status);
	}

	public static void logError(String message) {
		log(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, message, null));
	}

	private static void log(IStatus status) {
		MemoryAnalysisCorePlugin plugin = MemoryAnalysisCorePlugin.getDefault();
		if (plugin != null) {
			plugin.getLog().log(status);
		} else {
			System.err.println(status);
		}
	}

	public static void debugMessage(String message) {
		if (DEBUG) {
			System.out.println(message);
		}
	}

	public static String toHexString(long value) {
		// Long.toHexString gives two's complement, so 255 becomes "0xff" and -1 becomes
		// "0xffffffffffffffff".
		return "0x" + Long.toHexString(value); //$NON-NLS-1$
	}

	public static String toHexString(IAddress address) {
		return "0x" + address.toString(16); //$NON-NLS-1$
	}

	public static boolean equalsOrBothNull(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static int addHashCode(int hash, Object o) {
		// Each step multiplies by 31 and adds, wrapping on overflow; addHashCode(1, "x") gives 31
		// plus "x".hashCode(), and a null object adds 0.
		return hash * 31 + (o == null ? 0 : o.hashCode());
	}

	public static int addHashCode(int hash, int value) {
		return hash * 31 + value;
	}

	public static int addHashCode(int hash, boolean value) {
		return hash * 31 + (value ? 1 : 0);
	}
}
