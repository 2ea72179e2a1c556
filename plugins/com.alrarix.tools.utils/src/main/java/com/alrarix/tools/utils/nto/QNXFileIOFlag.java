package com.alrarix.tools.utils.nto;

/**
 * Open-flag bits, and a short text form of them.
 */
public class QNXFileIOFlag {
	static final int IO_FLAG_RD		= 0x0001;	/* open for reading */
	static final int IO_FLAG_WR		= 0x0002;	/* open for writing */
	/**
	 * Covers both access bits, read and write.
	 */
	static final int IO_FLAG_MASK		= 0x0003;	/* IO_FLAG_MASK		*/

	static final int O_NONBLOCK		= 0x0080;	/* nonblocking I/O */
	static final int O_APPEND		= 0x0008;	/* append (writes guaranteed at the end) */
	static final int O_DSYNC 		= 0x0010;	/* Data sync. or direct append if O_APPEND set */
	static final int O_RSYNC 		= 0x0040;
	static final int O_SYNC 		= 0x0020;
	static final int O_CREAT		= 0x0100;	/* open with file create */
	static final int O_TRUNC		= 0x0200;	/* open with truncation */
	static final int O_EXCL			= 0x0400;	/* exclusive open */
	static final int O_NOCTTY		= 0x0800;	/* don't set as current tty. ignored */
	static final int O_CLOEXEC 		= 0x2000;	/* close on execve() and spawn() */
	static final int O_REALIDS 		= 0x4000;	/* Use real [ug]ids when presenting credentials */
	static final int O_LARGEFILE	= 0x8000;	/* allow large files */
	static final int O_ASYNC		= 0x10000;	/* asynchronous I/O */
	
	/**
	 * Transform flags into unix like view
	 * @param flags file flags
	 * @return file flags in unix dialect
	 */
	public final static String toUnixString(int flags){
		StringBuffer sb = new StringBuffer();
		// Any one of the three sync bits produces a single 's'.
		if((flags&(O_DSYNC|O_RSYNC|O_SYNC)) != 0)
			sb.append('s');
		if((flags&(O_LARGEFILE)) != 0)
			sb.append('l');
		if((flags&(O_EXCL)) != 0)
			sb.append('e');
		if((flags&(O_TRUNC)) != 0)
			sb.append('t');
		if((flags&(O_APPEND)) != 0)
			sb.append('a');
		if((flags&(O_NONBLOCK)) != 0)
			sb.append('n');
		// The access letters always come last. O_CREAT|O_TRUNC|IO_FLAG_WR gives "t-w", because
		// O_CREAT and some other bits have no letter.
		sb.append((flags&IO_FLAG_RD) != 0? 'r' : '-');
		sb.append((flags&IO_FLAG_WR) != 0? 'w' : '-');
		return sb.toString();
	}
}
