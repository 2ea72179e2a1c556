package com.alrarix.tools.ide.qde.managedbuilder.core;

/**
 * QNX Momentics MBS tool plugin domain that contains
 * contstants for QCC command line toolchain.
 *
 */
public final class QCCToolConstants {

	/**
	 * QCC compiler marker base code.
	 */
	static final int MARKER_CODE_QCC_COMPILER_BASE = 10;
	
	/**
	 * QCC assembler marker base code.
	 */
	static final int MARKER_CODE_QCC_ASSEMBLER_BASE = 200;
	
	/**
	 * QCC linker marker base code.
	 */
	static final int MARKER_CODE_QCC_LINKER_BASE = 300;
	
	/**
	 * QCC SONAME_EXTENSION marker code.
	 */
	public static final int MARKER_CODE_SONAME_EXTENSION = MARKER_CODE_QCC_LINKER_BASE + 1;

	/**
	 * QCC archiver marker base code.
	 */
	static final int MARKER_CODE_QCC_ARCHIVER_BASE = 400;
	
	/**
	 * QCC linker tool ID.
	 */
	public static final String ID_TOOL_LINKER = "com.alrarix.qcc.tool.linker"; //$NON-NLS-1$

	/**
	 * QCC linker SONAME option ID.
	 */
	public static final String ID_TOOL_LINKER_OPTION_SONAME = "com.alrarix.qcc.option.linker.soname"; //$NON-NLS-1$

	/**
	 * Holds constants only, so the private constructor blocks instantiation. Marker codes are
	 * offsets from per-tool bases, e.g. the SONAME extension code is 300 + 1 = 301.
	 */
	private QCCToolConstants() {
	}
}
