package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.ParseHex;

import java.io.IOException;

/**
 * This class connects to a target file service handler.
 *
 * The protocol is based on message passing and there is no other way to know what
 * the other side is doing than to send it a message.
 *
 * Access follows the model used by java.io.RandomAccessFile rather than
 * java.io.FileInputStream/FileOutputStream.
 */
public class TargetServiceFile extends TargetBinary {
	public static final String FILE_TMPDIR = "TMPDIR";

	/**
	 * Flags as defined by <fcntl.h>
	 */
	public static final int    O_NONE = 0x0000,
							   O_RDONLY = 0x0001,
							   O_WRONLY = 0x0002,
							   O_RDWR = 0x0003,
							   O_ACCMODE = 0x0003,
							   O_APPEND = 0x0008,
							   O_CREAT = 0x0100,
							   O_TRUNC = 0x0200,
							   O_EXCL = 0x0400;

	/**
	 * file modes from <sys/stat.h>
	 */
	public static final int	   S_IFMT = 0xf000,
							   S_IFIFO = 0x1000,             /* P named pipe (fifo) */
							   S_IFCHR = 0x2000,             /* P character special */
							   S_IFDIR = 0x4000,             /* P directory */
							   S_IFNAM = 0x5000,             /* W: some special named file */
							   S_IFBLK = 0x6000,             /* P block special */
							   S_IFREG = 0x8000,             /* P regular */
							   S_IFLNK = 0xa000,             /* X: symbolic link */
							   S_IFSOCK= 0xc000;             /* P socket */

	/**
	 * Seek types.
	 */
	public static final int    SEEK_SET = 0,
							   SEEK_CUR = 1,
							   SEEK_END = 2;

	/**
	 * Service properties.
	 */
	private static final String FILE_SERVICE_NAME = "file";

	/**
	 * iotag command codes.
	 */
	private static final String CMD_OPEN = "o",
	                            CMD_READ = "r",
	                            CMD_WRITE = "w",
	                            CMD_STAT = "s",
	                            CMD_CHOWN = "u",
	                            CMD_MV = "m",
	                            CMD_CHMOD = "a",
	                            CMD_UTIME = "t",
	                            CMD_CLOSE = "c",
	                            CMD_RM = "d",
	                            CMD_QUIT = "q";

	/**
	 * iotag reply codes.
	 */
	private static final String REPLY_OK = "o",
	                            REPLY_ERROR = "e";


	/**
	 * Recursion flag.
	 */
	public static final int RECURSE = 0x0001;

	/**
	 * Handle to an open target file.
	 */
	public class TargetFileDescriptor {
		String handle,
			   path,
			   realPath;
		int flags,
			mode;
		long offset,
			 size;
		TargetServiceFile fs;

		/* Only should be constructed from within this class */
		TargetFileDescriptor(String handle) {
			this.handle = handle;
		}

		/**
		 * Check validity of an open file handle
		 */
		public boolean    valid() {
			if(handle != null) return true;
			return false;
		}

		/**
		 * Return the pathname originally given for the file
		 */
		public String getPath() {
			return path;
		}

		/**
		 * Return the real pathname as reported by the file system driver.
		 */
		public String getRealPath() {
			return realPath;
		}

		/**
		 * Return the file system that supports this file.
		 */
		public TargetServiceFile getFileSystem() {
			return fs;
		}
	}

	/**
	 * Target file status.
	 * Instances of this class are returned by stat() and lstat().
	 */
	public static final class TargetStat {
		/**
		 * Please refer to /include/sys/stat.h for a description of these elements
		 */
		public long ino,
					size,
					mtime,
					atime,
					ctime,
					blocks;
		public int mode,
				   uid,
				   gid,
				   nlink,
				   blocksize,
				   nblocks,
				   dev,
				   rdev,
				   blksize;
	}

	/**
	 * Field tokenizer.
	 */
	private static final class tokenize {
		/**
		 * Splits a reply into records separated by ',' and fields separated by ':'. lastField
		 * marks the current record as used up, lastRecord the whole string. For "o:12:81a4,o:5",
		 * nextField gives "o", "12", "81a4", then null, and nextRecord then returns "o:5".
		 */
		private boolean lastField,
			lastRecord;
		private String s;

		tokenize(String s) {
			this.s = s;
		}

		public final String nextField() {
			int end;
			int skip = 1;
			// Once a record is used up, every call returns null until nextRecord. An empty string
			// ends both the record and the input.
			if(lastField || s.length() == 0) {
				if(!lastField) lastField = lastRecord = true;
				return null;
			}
			String n = s;
			// A quoted field ends at the next '"'. A skip of 2 drops that quote and the one
			// character after it, so a quoted field may hold ',' or ':'.
			if(s.charAt(0) == '"') {
				n = s.substring(1);
				end = n.indexOf("\"");
				++skip;
			} else {
				end = n.indexOf(",");
				int recend = n.indexOf(":");
				// Whichever separator comes first ends the field.
				if(recend != -1 && (end == -1 || end > recend)) end = recend;
			}
			if(end == -1) {
				lastField = lastRecord = true;
				end = n.length();
			} else {
				// A ',' ends the field and also the record.
				if(n.charAt(end) == ',') lastField = true;
				if((end + skip) <= n.length()) s = n.substring(end + skip);
				else lastRecord = true;
			}
			return n.substring(0, end);
		}

		/**
		 * Discards the rest of the current record and returns the remaining string, or null when
		 * nothing is left.
		 */
		public final String nextRecord() {
			while(!lastField) nextField();
			if(lastRecord) return null;
			lastField = false;
			return s;
		}
	}


	/**
	 * Encapsulate the file I/O protocol.  Each command has to have its own class, which implements these
	 * interface methods.  ConnectHandler instances build the command strings, which are sent to the target,
	 * as well as parsing the result.
	 */
	private interface ConnectHandler {
		/**
		 * Parses the handler's record: the part after the ',' in an open reply, or the whole
		 * reply.
		 */
		void    response(TargetFileDescriptor fd, String r) throws IOException;
		/**
		 * Called with a null descriptor when the command rides on an open request, since no handle
		 * exists yet.
		 */
		String  command(TargetFileDescriptor fd) throws IOException;
	}

	/**
	 * Sends cmd with no payload and returns the first reply line.
	 */
	private static final String command(TargetServiceFile fs, String cmd) throws IOException {
		return command(fs, cmd, null, 0, 0);
	}

	/**
	 * A negative len means a read of -len bytes into b; the data follows "o" or "o+" replies.
	 */
	private static final synchronized String command(TargetServiceFile fs, String cmd, byte b[], int off, int len)
					throws IOException  {
		String r, c;
		// Static synchronized, so only one exchange runs at a time across all instances and
		// replies cannot interleave. A positive len sends b[off..off+len) as payload. Zero or less
		// sends the command alone.
		if(len <= 0) fs.sendCommand(cmd);
		else fs.sendCommand(cmd, b, off, len);
		// An "o+" reply carries a hex byte count, then that many raw bytes, and means more replies
		// follow. "o" carries the last chunk. With len -100, "o+:40" reads 64 bytes and leaves 36,
		// then "o:24" reads 36 and ends the loop.
		do {
			r = fs.receiveResponse();
			tokenize f = new tokenize(r);
			c = f.nextField();
			if(len < 0 && (c.equalsIgnoreCase(REPLY_OK) || c.equalsIgnoreCase(REPLY_OK + "+"))) {
				len = -len;
				int n = ParseHex.Int(f.nextField());
				// A count larger than what remains would overrun b.
				if(n > len) throw new QConnException(fs.qcs, "Illegal size returned for command \"" + cmd + "\"");
				if(n != 0) fs.in.readFully(b, off, n);
				if(c.equalsIgnoreCase(REPLY_OK + "+")) {
					off += n;
					len = -(len - n);
				} else {
					len = 0;
				}
			}
		} while(len < 0 && !c.equalsIgnoreCase(REPLY_ERROR));
		// Only the last reply line is returned. Callers parse it for status and the new offset.
		return r;
	}

	/**
	 * Open an existing file for read or write.
	 */
	public    TargetFileDescriptor   open(String fname, int mode) throws IOException {
		// Without perm the target would get no permission bits for a new file.
		if((mode & O_CREAT) != 0) throw new java.lang.IllegalArgumentException("Open for create needs perm");
		return connect(fname, null, mode, -1);
	}

	/**
	 * Open or create a file for read or write.
	 */
	public    TargetFileDescriptor   open(String fname, int mode, int perm) throws IOException {
		// File-type bits are stripped so the caller cannot choose the type. opendir, mkdir,
		// readlink and lstat set those bits themselves.
		return connect(fname, null, mode, perm & ~S_IFMT);
	}

	/**
	 * Creat a file for write only.
	 */
	public    TargetFileDescriptor   creat(String fname, int perm) throws IOException {
		return connect(fname, null, O_WRONLY | O_CREAT | O_TRUNC, perm & ~S_IFMT);
	}

	/**
	 * Open a directory for read only.
	 */
	public    TargetFileDescriptor   opendir(String fname) throws IOException {
		return connect(fname, null, O_RDONLY, S_IFDIR);
	}

	/**
	 * Create a directory.
	 */
	public    void   mkdir(String fname, int perm) throws IOException {
		close(connect(fname, null, O_CREAT, (perm & ~S_IFMT) | S_IFDIR));
	}

	/**
	 * Return the symbolic link contents.
	 */
	public    String   readlink(String fname) throws IOException {
		TargetFileDescriptor fd = connect(fname, null, O_RDONLY, S_IFLNK);
		try {
			// Anything whose reported type is not a link is rejected. The finally block still
			// closes it.
			if((fd.mode & S_IFMT) != S_IFLNK) throw new RemoteIOException("Not a symlink");
			byte b[] = new byte[(int)fd.size];
			read(fd, b);
			return new String(b);
		} finally {
			close(fd);
		}
	}

	/**
	 * Remove a file.
	 */
	public    void   rm(String fname) throws IOException {
		rm(fname, 0);
	}

	/**
	 * Remove a file, passing the given flags to the target.
	 */
	public    void   rm(String fname, int flags) throws IOException {
		StringBuffer cmd = new StringBuffer();
		// Flags are appended in decimal, unlike the hex used by the other commands. Both forms
		// agree for RECURSE.
		cmd.append(CMD_RM + ":\"" + fname + "\":" + flags);
		tokenize f = new tokenize(command(this, cmd.toString()));
		if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Remove " + f.nextField());
	}

	/**
	 * Rename a file or directory.
	 */
	public    void   mv(String oldfile, String newfile) throws IOException {
		StringBuffer cmd = new StringBuffer();
		// The new name is sent before the old one.
		cmd.append(CMD_MV + ":\"" + newfile + "\":\"" + oldfile + "\"");
		tokenize f = new tokenize(command(this, cmd.toString()));
		if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Move " + f.nextField());
	}

	private TargetFileDescriptor connect( String fname,
										  ConnectHandler handler,
										  int mode,
										  int perm
										  ) throws IOException {
		String c;
		StringBuffer cmd = new StringBuffer();
		if(mode == -1) {
			cmd.append(CMD_OPEN + "c:\"" + fname + "\":0");
		} else {
			// The access mode goes out zero-based while the constants here are one-based. Other
			// bits pass unchanged: O_RDWR|O_CREAT (0x103) is sent as 102, and mode 0 as 3.
			cmd.append(CMD_OPEN + ":\"" + fname + "\":" +
				Integer.toHexString((mode - 1) & O_ACCMODE | (mode & ~O_ACCMODE)));
			// A perm of -1 omits the field entirely.
			if(perm != -1) cmd.append(":" + Integer.toHexString(perm));
		}
		if(handler != null) {
			c = handler.command(null);
			// The handler's command travels as a second record in the same message, so its reply
			// comes back in the same response.
			if(c != null && c.length() > 0) cmd.append("," + c);
		}
		TargetFileDescriptor fd;
		// The reply is "o", then the handle, hex mode, hex size and the target's real path.
		tokenize f = new tokenize(command(this, cmd.toString()));
		try {
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Open " + f.nextField());
			fd = new TargetFileDescriptor(f.nextField());
			fd.mode = ParseHex.Int(f.nextField());
			fd.size = ParseHex.Long(f.nextField());
			fd.path = fname;
			fd.realPath = f.nextField();
			// flags keeps the caller's one-based mode. read and write test its O_RDONLY and
			// O_WRONLY bits, so O_RDWR passes both checks and mode 0 (stat, chmod, chown)
			// passes neither.
			fd.flags = mode;
			fd.fs = this;
			if(handler != null) handler.response(fd, f.nextRecord());
		} catch(NullPointerException e) {
			// nextField returns null once the reply runs out of fields. Dereferencing that null
			// raises the exception that is reported here as IOException.
			throw new IOException("Open failed");
		}
		// Mode -1 sends an open-and-close request, so no descriptor is returned
		return mode == -1 ? null : fd;
	}

	private static final class HandleStat implements ConnectHandler  {
		TargetStat stat = new TargetStat();

		HandleStat() {};

		public void   response(TargetFileDescriptor fd, String r) throws IOException {
			tokenize f = new tokenize(r);
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Stat " + f.nextField());
			try {
				// Fields are positional and must follow the target's reply order. If a missing
				// field raises NullPointerException, the fields not yet set stay zero and no error
				// is reported.
				stat.ino = ParseHex.Long(f.nextField());
				stat.size = ParseHex.Long(f.nextField());
				stat.dev = ParseHex.Int(f.nextField());
				stat.rdev = ParseHex.Int(f.nextField());
				stat.uid = ParseHex.Int(f.nextField());
				stat.gid = ParseHex.Int(f.nextField());
				// Times are multiplied by 1000, so 0x3c on the wire becomes 60000.
				stat.mtime = ParseHex.Long(f.nextField()) * 1000;
				stat.atime = ParseHex.Long(f.nextField()) * 1000;
				stat.ctime = ParseHex.Long(f.nextField()) * 1000;
				stat.mode = ParseHex.Int(f.nextField());
				stat.nlink = ParseHex.Int(f.nextField());
				stat.blocksize = ParseHex.Int(f.nextField());
				stat.nblocks = ParseHex.Int(f.nextField());
				stat.blksize = ParseHex.Int(f.nextField());
				stat.blocks = ParseHex.Long(f.nextField());
			} catch(NullPointerException e) {};
		}

		public String   command(TargetFileDescriptor fd) throws IOException {
			// A null descriptor gives a bare "s" for use inside an open request.
			return fd == null ? CMD_STAT : CMD_STAT + ":" + fd.handle;
		}
	}

	/**
	 * Return target file statistics.
	 */
	public    TargetStat   stat(String fname) throws IOException {
		TargetFileDescriptor fd = connect(fname, null, 0, -1);
		try {
			return stat(fd);
		} finally {
			close(fd);
		}
	}

	/**
	 * Return statistics about a file or a symbolic link.
	 */
	public    TargetStat   lstat(String fname) throws IOException {
		TargetFileDescriptor fd = connect(fname, null, 0, S_IFLNK);
		try {
			return stat(fd);
		} finally {
			close(fd);
		}
	}

	/**
	 * Also refreshes fd.mode and fd.size, so a later SEEK_END uses the new size.
	 */
	public static TargetStat   stat(TargetFileDescriptor fd) throws IOException {
		HandleStat h = new HandleStat();
		h.response(fd, command(fd.fs, h.command(fd)));
		fd.mode = h.stat.mode;
		fd.size = h.stat.size;
		return h.stat;
	}
	
	/**
	 * Read a single byte; returns -1 if none was read.
	 */
	public static int read(TargetFileDescriptor fd) throws IOException {
		byte b[] = new byte[1];
		// Maps the signed byte to 0..255, so 0xff yields 255 and -1 only means no byte was read.
		if(read(fd, b) == 1) return b[0] < 0 ? b[0] + 0x100 : (int)b[0];
		return -1;
	}

	public static int read(TargetFileDescriptor fd, byte b[]) throws IOException {
		return read(fd, b, 0, b.length);
	}

	public static int read(TargetFileDescriptor fd, byte b[], int off, int len) throws IOException {
		// Checked before any message is sent, so a bad range reaches nothing on the target.
		if(off < 0 || len < 0 || off + len > b.length) throw new IndexOutOfBoundsException();

		if((fd.flags & O_RDONLY) == 0) throw new RemoteIOException("File not open for read");
		// The negative len tells command() to read the returned bytes straight into b at off.
		String r = command(fd.fs, CMD_READ + ":" + fd.handle + ":" + Long.toHexString(fd.offset) + ":" +
			Integer.toHexString(len), b, off, -len);
		tokenize f = new tokenize(r);
		try {
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Read " + f.nextField());
			// The second field is skipped. The third is the byte count and the fourth the new
			// offset reported by the target.
			f.nextField();
			int n = ParseHex.Int(f.nextField());
			// The offset follows the target's reply rather than off plus n computed here.
			fd.offset = ParseHex.Long(f.nextField());
			return n;
		} catch(NullPointerException e) {
			throw new IOException("Read failed");
		}
	}

	/**
	 * Write a single byte.
	 */
	public static int write(TargetFileDescriptor fd, int b) throws IOException {
		return write(fd, new byte[] {(byte)b});
	}

	public static int write(TargetFileDescriptor fd, byte b[]) throws IOException {
		return write(fd, b, 0, b.length);
	}

	public static int write(TargetFileDescriptor fd, byte b[], int off, int len) throws IOException {
		if(off < 0 || len < 0 || off + len > b.length) throw new IndexOutOfBoundsException();

		if((fd.flags & O_WRONLY) == 0) throw new RemoteIOException("File not open for write");
		String r = command(fd.fs, CMD_WRITE + ":" + fd.handle + ":" + Long.toHexString(fd.offset) + ":" +
			Integer.toHexString(len), b, off, len);
		tokenize f = new tokenize(r);
		try {
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Write " + f.nextField());
			int n = ParseHex.Int(f.nextField());
			// Here too the offset is taken from the reply.
			fd.offset = ParseHex.Long(f.nextField());
			return n;
		} catch(NullPointerException e) {
			throw new IOException("Write failed");
		}
	}

	/**
	 * Moves only the local offset; no message is sent, and the target sees the offset on the next
	 * read or write. SEEK_END uses the size from open or the last stat, which writes do not
	 * update. A negative result is not rejected.
	 */
	public static long seek(TargetFileDescriptor fd, long offset, int whence) throws IOException {
		switch(whence) {
		case SEEK_SET:
			fd.offset = offset;
			break;
		case SEEK_CUR:
			fd.offset += offset;
			break;
		case SEEK_END:
			fd.offset = fd.size + offset;
			break;
		default:
			throw new java.lang.IllegalArgumentException();
		}
		return fd.offset;
	}

	/**
	 * Fields are cleared even if the close message fails, so valid() returns false afterwards. A
	 * second close throws because fs is null.
	 */
	public static void close(TargetFileDescriptor fd) throws IOException {
		try {
			command(fd.fs, CMD_CLOSE + ":" + fd.handle);
		} finally {
			fd.flags = 0;
			fd.handle = null;
			fd.fs = null;
		}
	}

	/**
	 * Change mode.
	 */
	private static final class HandleChmod implements ConnectHandler {
		private final int mode;

		HandleChmod(int mode) {
			this.mode = mode;
		}

		public void   response(TargetFileDescriptor fd, String r) throws IOException {
			tokenize f = new tokenize(r);
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Chmod " + f.nextField());
		}

		public String   command(TargetFileDescriptor fd) throws IOException {
			// With no descriptor the handle field is left empty, for use inside an open request.
			// HandleChown does the same.
			return fd == null ? CMD_CHMOD + "::" + Integer.toHexString(mode) :
				CMD_CHMOD + ":" + fd.handle + ":" + Integer.toHexString(mode);
		}
	}

	public void   chmod(String fname, int mode) throws IOException {
		TargetFileDescriptor fd = connect(fname, null, 0, -1);
		try {
			chmod(fd, mode);
		} finally {
			close(fd);
		}
	}

	public static void   chmod(TargetFileDescriptor fd, int mode) throws IOException {
		HandleChmod h = new HandleChmod(mode);
		h.response(fd, command(fd.fs, h.command(fd)));
	}

	/**
	 * Change owner and group.
	 */
	private static final class HandleChown implements ConnectHandler {
		private final int uid;
		private final int gid;

		HandleChown(int uid, int gid) {
			this.uid = uid;
			this.gid = gid;
		}

		public void   response(TargetFileDescriptor fd, String r) throws IOException {
			tokenize f = new tokenize(r);
			if(!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new RemoteIOException("Chown " + f.nextField());
		}

		public String   command(TargetFileDescriptor fd) throws IOException {
			return fd == null ? CMD_CHOWN + "::" + Integer.toHexString(uid) + ":" + Integer.toHexString(gid) :
				CMD_CHOWN + ":" + fd.handle + ":" + Integer.toHexString(uid) + ":" + Integer.toHexString(gid);
		}
	}

	public void   chown(String fname, int uid, int gid) throws IOException {
		TargetFileDescriptor fd = connect(fname, null, 0, -1);
		try {
			chown(fd, uid, gid);
		} finally {
			close(fd);
		}
	}

	public static void   chown(TargetFileDescriptor fd, int uid, int gid) throws IOException {
		HandleChown h = new HandleChown(uid, gid);
		h.response(fd, command(fd.fs, h.command(fd)));
	}

	public TargetServiceFile(IQConnDescriptor qcd) throws IOException {
		super(qcd, FILE_SERVICE_NAME);
	}

	public TargetServiceFile(QConnSocket qcs) throws IOException {
		super(qcs, FILE_SERVICE_NAME);
	}

	public void dispose() {
		try {
			// Quit is best effort. A failure is ignored so that super.dispose() always runs.
			sendCommand(CMD_QUIT);
		} catch(IOException e) {
		} finally {
			super.dispose();
		}
	}

}
