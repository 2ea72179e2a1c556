/*
 * Stand-in for CDT's MISignalEvent (CDT is not served): gdb reports that the program stopped on a signal.
 */
package org.eclipse.cdt.debug.mi.core.event;

public class MISignalEvent {
	private final String name;
	private final String meaning;

	public MISignalEvent(String name, String meaning) {
		this.name = name;
		this.meaning = meaning;
	}

	public String getName() {
		return name;
	}

	public String getMeaning() {
		return meaning;
	}
}
