/*
 * Array-backed table of CallPair items; addOrUpdate returns addItem's result cast to CallPair.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class CallPairTable  extends  PTableArray {
	public Class getItemType() {
		return CallPair.class;
	}
    public CallPair addOrUpdate(CallPair pair) {
        return (CallPair) addItem(pair);
    }
}
