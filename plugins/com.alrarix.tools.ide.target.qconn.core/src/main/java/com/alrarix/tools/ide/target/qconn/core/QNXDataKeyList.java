/*
 * Holds one system-class data key for the system log, whose value is typed as a byte array.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.model.DataKey;

public interface QNXDataKeyList {
	DataKey systemLogInfo = new DataKey(DataKey.CLASS_SYSTEM, "system.log", "byte[]", "System Log",true); //$NON-NLS-1$ //$NON-NLS-2$
}
