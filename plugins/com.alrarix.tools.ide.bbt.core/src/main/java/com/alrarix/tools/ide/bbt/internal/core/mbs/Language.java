package com.alrarix.tools.ide.bbt.internal.core.mbs;

/**
 * The language of a new project's sources.
 */
public enum Language {
	C("C"), //$NON-NLS-1$
	CPP("C++"); //$NON-NLS-1$

	private final String displayName;

	private Language(String displayName) {
		this.displayName = displayName;
	}

	public String displayName() {
		return displayName;
	}
}
