/*
 * Warning status carrying names of unmatched binaries, handed out only through a read-only list.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UnmatchedBinaryStatus extends Status {

	private List<String> binaries;

	public UnmatchedBinaryStatus(List<String> binaries) {
		super(IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 4,
				"Unmatched binary.", null);

		this.binaries = binaries;
	}

	public List<String> getBinaries() {
		// A view, not a copy: changes to the constructor's list still show through.
		return Collections.unmodifiableList(binaries);
	}

}
