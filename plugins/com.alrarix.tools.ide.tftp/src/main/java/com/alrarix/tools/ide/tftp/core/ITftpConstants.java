package com.alrarix.tools.ide.tftp.core;

/**
 * Protocol constants of the TFTP server.
 */
public interface ITftpConstants {

	/**
	 * Texts of the TFTP error codes 0 to 8 (RFC 1350, RFC 2347), indexed by code.
	 */
	public static final String[] ERROR_DESC = {
		"Not defined, see error message (if any).", //$NON-NLS-1$
		"File not found.", //$NON-NLS-1$
		"Access violation.", //$NON-NLS-1$
		"Disk full or allocation exceeded.", //$NON-NLS-1$
		"Illegal TFTP operation.", //$NON-NLS-1$
		"Unknown transfer ID.", //$NON-NLS-1$
		"File already exists.", //$NON-NLS-1$
		"No such user.", //$NON-NLS-1$
		"Option negotiation failed." //$NON-NLS-1$
	};

	/**
	 * Options of a read request that the server negotiates (RFC 2348, RFC 2349).
	 */
	public static final String[] SUPPORTED_OPTIONS = { "blksize", "tsize" }; //$NON-NLS-1$ //$NON-NLS-2$
}
