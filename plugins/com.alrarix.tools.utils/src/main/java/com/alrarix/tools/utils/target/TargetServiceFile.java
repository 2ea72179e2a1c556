/*
 * Gives file access on a QNX target by sending short text commands to its "file" service and
 * parsing the colon-separated replies. Path-based calls such as stat, lstat, chmod and chown first
 * open a handle through connect, run the handle-based static form, then close the handle in a
 * finally block. Each open file is a TargetFileDescriptor that keeps its offset, size, mode and
 * flags locally. read and write send the offset with each request and store the offset the target
 * returns. Request and reply exchanges go through the static command method, which locks the
 * service object so one exchange finishes before the next starts.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.ParseHex;

import java.io.IOException;

/**
 * TargetServiceFile provides file access to the QNX target using the
 * "file" service.
 */
public class TargetServiceFile extends TargetBinary {
   /**
    * Qnx filesystem constants
    */
   public static final int O_NONE     = 0;
   /**
    * Access codes here run from 1 to 3. connect subtracts one from the low two bits before
    * sending, so O_RDONLY, O_WRONLY and O_RDWR go out as 0, 1 and 2, and the other bits pass
    * through unchanged.
    */
   public static final int O_RDONLY   = 1;
   public static final int O_WRONLY   = 2;
   public static final int O_RDWR     = 3;
   public static final int O_ACCMODE  = 3;
   public static final int O_APPEND   = 0x008;
   public static final int O_CREAT    = 0x100;
   public static final int O_TRUNC    = 0x200;
   public static final int O_EXCL     = 0x400;

   /** The name of the location of the temp directory on the target	*/
   public static final String FILE_TMPDIR = "TMPDIR";

   /**
    * File type occupies the top four bits of a mode. The open methods strip it from callers'
    * modes, and only opendir, readlink, mkdir and lstat set a type.
    */
   public static final int S_IFMT      =0xf000;   /* file type mask */
   public static final int S_IFIFO	    =0x1000;   /* named pipe (fifo) */
   public static final int S_IFCHR     =0x2000;   /* character special */
   public static final int S_IFDIR     =0x4000;   /* directory */
   public static final int S_IFNAM	     =0x5000;   /* port */
   public static final int S_IFBLK     =0x6000;   /* block special */
   public static final int S_IFREG     =0x8000;   /* regular */
   public static final int S_IFLNK     =0xA000;   /* symbolic link */
   public static final int S_IFSOCK    =0xC000;   /* socket */

   /**
    * whence values for seek, which moves only the local offset and does not contact the target.
    */
   public static final int SEEK_SET     =0;   /* from start of file */
   public static final int SEEK_CUR     =1;   /* from current offset */
   public static final int SEEK_END     =2;   /* from end of file */

   /** Flag for {@link #rm(String, int)} */
   public static final int RECURSE = 1;

   /**
    * Handle to a file opened through the file service.
    */
   public class TargetFileDescriptor {
     /**
      * Handle string from the open reply, sent as the second field of read, write, stat, chmod,
      * chown and close requests; null makes valid() false.
      */
     private final String handle;
     private final String path;
     /**
      * Path as resolved by the target, taken from the fifth field of the open reply.
      */
     private final String realPath;

     /**
      * Position for the next read or write. It is sent with each request, replaced by the offset
      * in the reply, and changed locally by seek.
      */
     long offset;
     /**
      * Size from the open reply, refreshed by stat(fd); SEEK_END counts from it.
      */
     long size;
     /**
      * Type and permission bits from the open reply or the latest stat(fd); readlink tests the
      * S_IFMT bits.
      */
     int  mode;
     /**
      * Flags as the caller passed them. read tests the O_RDONLY bit and write the O_WRONLY bit,
      * and close resets this to O_NONE so both then refuse.
      */
     int  flags;
     boolean closed = false;

     TargetFileDescriptor(String handle, String path, String realPath) {
       this.handle = handle;
       this.path   = path;
       this.realPath = realPath;
     }

     /**
      * valid returns true if the file service assigned a handle.
      */
     public boolean valid() {
       return (handle != null);
     }

     /** Returns the handle associated with this file */
     public String getHandle() { return handle; }

     /** Returns the path used when this file was opened */
     public String getPath()  { return path; }

     /** Returns the real path to the file */
     public String getRealPath()  { return realPath; }

     /** Returns the file service associated with this file */
     public TargetServiceFile   getFileService() { return TargetServiceFile.this; }

     /**
      * Closes the associated file descriptor.
      */
     public void close() throws IOException {
       // Makes a second close a no-op here; the static close sends its request whatever the state
       // of this flag.
       if (closed) return;
       TargetServiceFile.close(this);
       closed = true;
     }
   };

   /**
    * Splits a reply into ':' separated fields and ',' separated records.
    * Fields may be enclosed in double quotes.
    */
   private static final class tokenize {
     /**
      * Unconsumed reply text; it moves past each field as that field is read, except after the
      * final field.
      */
     private String s;
     /**
      * Set once the current record has ended, at a ',' or at the end of the text; nextField then
      * returns null until nextRecord clears it.
      */
     private boolean lastField;
     /**
      * Set when no text remains after the current field, so nextRecord returns null.
      */
     private boolean lastRecord;

     tokenize(String s) {
       this.s = s;
     }

     /**
      * Returns the next field, or null at the end of the record. Example: "o:1a:81a4,s:1a" yields
      * "o", "1a", "81a4", then null, and leaves s as "s:1a" for nextRecord.
      */
     public final String nextField() {
       if (lastField || (s.length() == 0)) {
         if (!lastField) {
           lastRecord = true;
           lastField = true;
         }
         return null;
       }

       int n;
       int skip = 1;
       String r = s;
       // A quoted field ends at the next quote, and a skip of 2 passes both that quote and the
       // separator after it, so ':' and ',' inside the quotes stay part of the field.
       if (s.charAt(0) == '"') {
         r = s.substring(1);
         n = r.indexOf("\"");
         skip = 2;
       } else {
         int i;
         n = r.indexOf(",");
         i = r.indexOf(":");
         // Takes whichever separator comes first; when one is absent (-1), the other is used.
         if ((i == -1) || ((n != -1) && (n < i))) i = n;
         n = i;
       }

       // No separator: the rest of the text is the last field of the last record.
       if (n == -1) {
         lastRecord = true;
         lastField = true;
         n = r.length();
       } else {
         if (r.charAt(n) == ',') {
           lastField = true;
         }

         // A field that ends the text leaves nothing to carry on, so the record is marked last.
         if ((n + skip) <= r.length()) {
           s = r.substring(n + skip);
         } else {
           lastRecord = true;
         }
       }

       return r.substring(0, n);
     }

     /**
      * Skips the fields left in the current record and returns the raw text of the next record, or
      * null if none follows; callers wrap that text in a new tokenize.
      */
     public final String nextRecord() {
       while (lastField == false) nextField();
       if (lastRecord) return null;
       lastField = false;
       return s;
     }
   };

   private static final String FILE_SERVICE_NAME = "file";
   /**
    * Command letters, sent as the first field of each request.
    */
   private static final String CMD_OPEN  = "o";
   private static final String CMD_READ  = "r";
   private static final String CMD_WRITE = "w";
   private static final String CMD_STAT  = "s";
   private static final String CMD_CHOWN = "u";
   private static final String CMD_MV    = "m";
   private static final String CMD_CHMOD = "a";
   private static final String CMD_CLOSE = "c";
   private static final String CMD_RM    = "d";
   private static final String CMD_QUIT  = "q";
   private static final String CMD_PIPE  = "p";

   /**
    * First field of every reply. The callers here treat anything other than REPLY_OK as failure
    * and report the second field.
    */
   private static final String REPLY_OK = "o";
   private static final String REPLY_ERROR = "e";

   /**
    * connect calls command with null and appends the result to an open request; the static forms
    * pass a descriptor and send it alone. response checks the reply record.
    */
   private interface ConnectHandler {
     public void response(TargetFileDescriptor fd, String r) throws IOException;
     public String command(TargetFileDescriptor fd) throws IOException;
   }

   /**
    * Sends a request with no payload and no reply data, and returns the first reply line.
    */
   private static final String command(TargetServiceFile fs, String cmd) throws IOException {
     return command(fs, cmd, null, 0, 0);
   }

   /**
    * Sends a command. A positive len sends b as payload; a negative len
    * reads up to -len bytes of reply data into b.
    */
   private static final String command(TargetServiceFile fs, String cmd,
                                       byte[] b, int off, int len) throws IOException {
     // Locking the service object keeps each request paired with its own replies when threads
     // share one connection.
     synchronized (fs) {
       if (len <= 0) fs.sendCommand(cmd); else fs.sendCommand(cmd, b, off, len);

       // Loops only while reply data is still expected (len negative); otherwise the first reply
       // is returned.
       while (true) {
         String r = fs.receiveResponse();
         tokenize f = new tokenize(r);
         String c = f.nextField();
         if (len < 0) {
           // Example for len -100: the reply "o+:40" reads 0x40 = 64 bytes and leaves len at -36.
           // A following "o:24" reads the last 36 bytes and sets len to 0, and that last reply is
           // returned.
           if (c.equalsIgnoreCase(REPLY_OK) || c.equalsIgnoreCase(REPLY_OK + "+")) {
             len = -len;
             int n = com.alrarix.tools.utils.ParseHex.Int(f.nextField());
             // A count larger than the space left in b is refused before any data is read.
             if (n > len) {
               throw new QConnException(fs.qcs, "Illegal size returned for command \"" + cmd + "\"");
             }

             if (n != 0) fs.getInputStream().readFully(b, off, n);

             if (c.equalsIgnoreCase(REPLY_OK + "+")) {
               off += n;
               len = -(len - n);
             } else {
               len = 0;
             }
           } else if (c.equalsIgnoreCase(REPLY_ERROR)) {
             // An error reply ends the exchange at once and is returned for the caller to report.
             return r;
           }
         }
         if (len >= 0) return r;
       }
     }
   }

   /**
    * Constructor for TargetServiceFile
    */

   public TargetServiceFile(IQConnDescriptor f) throws IOException {
     // Both constructors attach through TargetBinary to the target service named "file".
     super(f, FILE_SERVICE_NAME);
   }

   public TargetServiceFile(QConnSocket sd) throws IOException {
     super(sd, FILE_SERVICE_NAME);
   }

   public TargetFileDescriptor open(String fname, int flags) throws IOException {
     if ((flags & O_CREAT) != 0) {
       // Without a mode the open request would carry no permission field, so creation is refused
       // here.
       throw new IllegalArgumentException("Open for create needs perm");
     }
     return connect(fname, null, flags, -1);
   }

   public TargetFileDescriptor open(String fname, int flags, int mode)
       throws IOException {
     // The type bits are masked off, so only opendir, readlink, mkdir and lstat send a type.
     return connect(fname, null, flags, mode & (~S_IFMT));
   }

   public TargetFileDescriptor creat(String fname, int mode) throws IOException {
     // Example: mode 0644 (0x1a4) sends flags 301 and mode 1a4.
     return connect(fname, null, O_WRONLY | O_CREAT | O_TRUNC, mode & (~S_IFMT));
   }

   public TargetFileDescriptor opendir(String fname) throws IOException {
     // Opens with read access and passes S_IFDIR as the mode field.
     return connect(fname, null, O_RDONLY, S_IFDIR);
   }

   /**
    * create a target directory
    */
   public void mkdir(String fname, int mode) throws IOException {
     try {
       // O_CREAT alone has access bits 0, which connect turns into 3 because (0x100 - 1) & 3 = 3,
       // so the flags sent are 103. The returned handle is closed at once.
       close(connect(fname, null, O_CREAT, (mode & (~S_IFMT)) | S_IFDIR));
     } catch (RemoteIOException e) {
       // Prefixes the path to the target's message so the error names the directory.
       throw new RemoteIOException(fname + ": " + e.getMessage());
     }
   }

   /**
    * Reads a symlink on target
    */
   public String readlink(String fname) throws IOException {
     TargetFileDescriptor fd = connect(fname, null, O_RDONLY, S_IFLNK);
     try {
       // fd.mode comes from the open reply; only S_IFLNK in the type bits is accepted.
       if ((fd.mode & S_IFMT) != S_IFLNK) {
         throw new RemoteIOException("Not a symlink");
       }

       // Sized from the open reply's size field, and filled by one read request for that many
       // bytes.
       byte[] b = new byte[(int) fd.size];
       read(fd, b);
       // Decoded with the platform default charset.
       return new String(b);
     } finally {
       close(fd);
     }
   }

   /**
    * Removes a file from the filesystem
    */
   public void rm(String fname) throws IOException {
     rm(fname, 0);
   }

   public void rm(String fname, int rdepth) throws IOException {
     StringBuffer cmd = new StringBuffer();
     // Request format is d:"path":depth, with the depth in decimal rather than the hex used
     // elsewhere.
     cmd.append(CMD_RM + ":\"" + fname + "\":" + rdepth);

     tokenize f = new tokenize(command(this, cmd.toString()));
     // On failure the second reply field carries the target's message.
     if (!f.nextField().equalsIgnoreCase(REPLY_OK))
       throw new RemoteIOException("Remove " + f.nextField());
   }

   /**
    * Moves a file on the target
    */
   public void mv(String oldfile, String newfile) throws IOException {
     StringBuffer cmd = new StringBuffer();
     // Request format is m:"old":"new"; failures are handled as in rm.
     cmd.append(CMD_MV + ":\"" + oldfile + "\":\"" + newfile + '"');

     tokenize f = new tokenize(command(this, cmd.toString()));
     if (!f.nextField().equalsIgnoreCase(REPLY_OK))
       throw new RemoteIOException("Move " + f.nextField());
   }

   /**
    * Opens fname and builds a descriptor from the reply fields: handle, mode, size and real path.
    * A non-null handler adds its command as a second record of the same request and receives the
    * second reply record. flags -1 returns null after the exchange.
    */
   private TargetFileDescriptor connect(String fname, ConnectHandler hnd,
                                        int flags, int mode) throws IOException {
     StringBuffer cmd = new StringBuffer();
     if ((flags != -1) && (flags != O_NONE)) {
       // Example: O_RDWR | O_APPEND = 0xb gives (0xa & 3) | 8 = 0xa, sent as "a".
       int accFlags = (flags - 1) & O_ACCMODE;
       int otherFlags = flags & ~O_ACCMODE;

       String sflags = Integer.toHexString(accFlags | otherFlags);
       cmd.append(CMD_OPEN + ":\"" + fname + "\":" + sflags);
       // -1 means no mode field is sent; all numbers go out as lowercase hex.
       if (mode != -1) {
          cmd.append(":" + Integer.toHexString(mode));
       }
     } else {
       // With O_NONE the target is asked only for a handle, with flags 0; a mode such as S_IFLNK
       // (lstat) follows them.
       cmd.append(CMD_OPEN + "c:\"" + fname + "\":0");
       if (mode != -1) {
          cmd.append(":" + Integer.toHexString(mode));
       }
     }

     // The handler's command joins the open request as a second ','-separated record.
     if (hnd != null) {
       String c = hnd.command(null);
       if ((c != null) && (c.length() > 0)) cmd.append("," + c);
     }

     tokenize f = new tokenize(command(this, cmd.toString()));

     try {
       // A failure reply puts the target's message in the second field, which becomes the
       // exception text.
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException(f.nextField());

       String handle  = f.nextField();
       int    fmode   = ParseHex.Int(f.nextField());
       long   fsize   = ParseHex.Long(f.nextField());
       String realPath = f.nextField();

       TargetFileDescriptor fd = new TargetFileDescriptor(handle, fname, realPath);
       fd.flags = flags;
       fd.size  = fsize;
       fd.mode  = fmode;

       // Passes the second reply record, which answers the handler's command.
       if (hnd != null) hnd.response(fd, f.nextRecord());

       if (flags == -1) fd = null;
       return fd;
     } catch (NullPointerException e) {
       // A short reply makes nextField return null, and the NullPointerException that follows is
       // turned into an IOException.
       throw new IOException("Open failed");
     }
  }

   /**
    * TargetStat represents the QNX stat structure
    */
   public static final class TargetStat {
     public long ino;
     public long size;
     public int  dev;
     public int  rdev;
     public int  uid;
     public int  gid;
     /**
      * The three time fields hold the target's value times 1000, as set by HandleStat.
      */
     public long mtime;
     public long atime;
     public long ctime;
     public int  mode;
     public int  nlink;
     public int  blocksize;
     public int  nblocks;
     public int  blksize;
     public long blocks;
   }

   /**
    * Builds the stat request and fills one TargetStat from the reply. Fields are read in the order
    * ino, size, dev, rdev, uid, gid, three times, mode, nlink and four block values.
    */
   private static final class HandleStat implements ConnectHandler {
     private final TargetStat stat;

     HandleStat() {
       stat = new TargetStat();
     }

     public void response(TargetFileDescriptor fd, String r) throws IOException {
       tokenize f = new tokenize(r);
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException("Stat " + f.nextField());

       // With a reply that has fewer fields, the NullPointerException is swallowed, so fields not
       // yet reached keep their zero defaults and no error is raised.
       try {
         stat.ino    = ParseHex.Long(f.nextField());
         stat.size   = ParseHex.Long(f.nextField());
         stat.dev    = ParseHex.Int(f.nextField());
         stat.rdev   = ParseHex.Int(f.nextField());
         stat.uid    = ParseHex.Int(f.nextField());
         stat.gid    = ParseHex.Int(f.nextField());
         // Example: 0x10 becomes 16000.
         stat.mtime  = (ParseHex.Long(f.nextField()) * 1000);
         stat.atime  = (ParseHex.Long(f.nextField()) * 1000);
         stat.ctime  = (ParseHex.Long(f.nextField()) * 1000);
         stat.mode   = ParseHex.Int(f.nextField());
         stat.nlink  = ParseHex.Int(f.nextField());
         stat.blocksize  = ParseHex.Int(f.nextField());
         stat.nblocks     = ParseHex.Int(f.nextField());
         stat.blksize     = ParseHex.Int(f.nextField());
         stat.blocks     = ParseHex.Long(f.nextField());


       } catch (NullPointerException e) {
       }
     }

     public String command(TargetFileDescriptor fd) throws IOException {
       // With no descriptor the handle is left out, as connect asks for it.
       return (fd == null) ? CMD_STAT : CMD_STAT + ':' + fd.getHandle();
     }

     public TargetStat getStat() {
       return stat;
     }
   }

   /**
    * Return information about a target file.
    */
   public TargetStat stat(String fname) throws IOException {
     // O_NONE opens for a handle only, with flags 0. The finally block frees the handle even when
     // stat throws.
     TargetFileDescriptor fd = connect(fname, null, O_NONE, -1);
     try {
       return stat(fd);
     } finally {
       close(fd);
     }
   }

   /**
    * Return information about a target file.
    */
   public TargetStat lstat(String fname) throws IOException {
     // Passes S_IFLNK as the mode; otherwise the same as stat(String).
     TargetFileDescriptor fd = connect(fname, null, O_NONE, S_IFLNK);
     try {
       return stat(fd);
     } finally {
       close(fd);
     }
   }

   /**
    * Return information about a target file.
    */
   public static TargetStat stat(TargetFileDescriptor fd) throws IOException {
     HandleStat h = new HandleStat();

     // The stat request is sent alone, with the handle, on the descriptor's own service.
     h.response(fd, command(fd.getFileService(), h.command(fd)));
     // Refreshing fd.size keeps seek with SEEK_END in step with the size the target reported.
     fd.mode = h.getStat().mode;
     fd.size = h.getStat().size;

     return h.getStat();
   }

   /**
    * Read one byte from the target.
    */
   public static int read(TargetFileDescriptor fd) throws IOException {
     byte b[] = new byte[1];
     // Maps a signed byte to 0..255, so -1 (0xff) becomes 255. Any result other than one byte, end
     // of file included, gives -1.
     if (read(fd, b) == b.length) return (b[0] < 0) ? (int) b[0] + 256 : b[0];
     return -1;
   }

   /**
    * Fill the request buffer with target bytes
    * @see #read(TargetFileDescriptor, byte[], int, int)
    */
   public static int read(TargetFileDescriptor fd, byte[] b) throws IOException {
     return read(fd, b, 0, b.length);
   }

   /**
    * Read a byte range from the target.
    */
   public static int read(TargetFileDescriptor fd, byte[] b, int off, int len)
     throws IOException {
     return read(fd, b, off, len, true);
   }

   public static int read(TargetFileDescriptor fd, byte[] b, int off, int len, boolean mode)
       throws IOException {
     if ((off < 0) || (len < 0) || ((off + len) > b.length)) {
       throw new IndexOutOfBoundsException();
     }

     // The O_RDONLY bit is set for O_RDONLY and O_RDWR but not for O_WRONLY; after close the flags
     // are O_NONE, so reads fail.
     if ((fd.flags & O_RDONLY) == 0) {
        throw new RemoteIOException("File not open for read");
     }

     // Example: offset 0x200 and len 16 send r:handle:200:10:1.
     String comm = CMD_READ + ":" + fd.getHandle() + ":"
         + Long.toHexString(fd.offset) + ":" + Integer.toHexString(len)
         + ":" + (mode ? "1" : "0");
     // The negative length tells command to read the reply data straight into b at off.
     String r = command(fd.getFileService(), comm, b, off, -len);
     tokenize f = new tokenize(r);

     try {
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException("Read " + f.nextField());

       // The second field is skipped. The third is the byte count and the fourth the target's new
       // offset, which replaces fd.offset.
       f.nextField();
       int n = ParseHex.Int(f.nextField());
       fd.offset = ParseHex.Long(f.nextField());
       // A count of 0 is reported as -1, the end-of-file value InputStream uses.
       return (n == 0) ? -1 : n;
     } catch (NullPointerException e) {
       throw new IOException("Read failed");
     }
   }

   /**
    * Write a byte to a file.
    * @see #write(TargetFileDescriptor, byte[], int, int)
    */
   public static int write(TargetFileDescriptor fd, int b) throws IOException {
     // Only the low 8 bits of b are sent.
     return write(fd, new byte[] { (byte) b });
   }

   /**
    * Write a buffer to a file.
    * @see #write(TargetFileDescriptor, byte[], int, int)
    */
   public static int write(TargetFileDescriptor fd, byte[] b) throws IOException {
     return write(fd, b, 0, b.length);
   }

   /**
    * Write a range of data to a file.
    * @see #write(TargetFileDescriptor, byte[], int, int, boolean)
    */
   public static int write(TargetFileDescriptor fd, byte[] b, int off, int len)
       throws IOException {
     // The trailing flag defaults to 0 here and to 1 in read.
     return write(fd, b, off, len, false);
   }

   public static int write(TargetFileDescriptor fd, byte[] b, int off, int len, boolean mode)
       throws IOException {
     if ((off < 0) || (len < 0) || ((off + len) > b.length)) {
       throw new IndexOutOfBoundsException();
     }

     // The O_WRONLY bit is set only for O_WRONLY and O_RDWR.
     if ((fd.flags & O_WRONLY) == 0) {
        throw new RemoteIOException("File not open for write");
     }

     String cmd = CMD_WRITE + ":" + fd.getHandle() + ":"
         + Long.toHexString(fd.offset) + ":" + Integer.toHexString(len)
         + ":" + (mode ? "1" : "0");
     // The len bytes go out with the request; len 0 sends the request alone.
     String r = command(fd.getFileService(), cmd, b, off, len);
     tokenize f = new tokenize(r);

     try {
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException("Write error: " + f.nextField());

       int  n = ParseHex.Int(f.nextField());
       // fd.offset follows the offset the target reports instead of adding n locally.
       fd.offset = ParseHex.Long(f.nextField());
       return n;
     } catch (NullPointerException e) {
       throw new IOException("Write failed");
     }
   }

   /**
    * Move to a file offset.
    */
   public static long seek(TargetFileDescriptor fd, long offset, int whence) throws IOException {
     // Makes no target call and doesn't check for negative results. Example: size 0x200 with
     // seek(fd, -16, SEEK_END) gives 496.
     switch (whence) {
       case SEEK_SET:
         fd.offset = offset;
         break;
       case SEEK_CUR:
         fd.offset += offset;
         break;
       case SEEK_END:
         // fd.size dates from the open or the last stat(fd); writes do not update it.
         fd.offset = fd.size + offset;
         break;
       default:
         throw new IllegalArgumentException();
     }
     return fd.offset;
   }

   /**
    * Close the specified file descriptor.
    */
   public static void close(TargetFileDescriptor fd) throws IOException {
     try {
       // The reply to close is not examined.
       command(fd.getFileService(), CMD_CLOSE + ':' + fd.getHandle());
     } finally {
       // Runs even if the request fails, so read and write refuse the descriptor afterwards.
       fd.flags = O_NONE;
       fd.closed = true;
     }
   }

   /**
    * Builds the chmod request and checks its reply.
    */
   private static final class HandleChmod implements ConnectHandler {
     private final int mode;

     HandleChmod(int mode) {
       this.mode = mode;
     }

     public void response(TargetFileDescriptor fd, String r) throws IOException {
       tokenize f = new tokenize(r);
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException("Chmod " + f.nextField());
     }

     public String command(TargetFileDescriptor fd) throws IOException {
       // Example: mode 0755 with a descriptor sends a:handle:1ed.
       return (fd == null) ? CMD_CHMOD + "::" + Integer.toHexString(mode) :
                             CMD_CHMOD + ':' + fd.getHandle() + ':' + Integer.toHexString(mode);
     }
   }

   /**
    * Change the mode of a target file.
    */
   public void chmod(String fname, int mode) throws IOException {
     TargetFileDescriptor fd = connect(fname, null, O_NONE, -1);
     try {
       // mode goes out unmasked, unlike in the open methods.
       chmod(fd, mode);
     } finally {
       close(fd);
     }
   }

   /**
    * Change the mode of a target file.
    */
   public static void chmod(TargetFileDescriptor fd, int mode) throws IOException {
     HandleChmod h = new HandleChmod(mode);

     h.response(fd, command(fd.getFileService(), h.command(fd)));
   }

   private static final class HandleChown implements ConnectHandler {
     private final int uid;
     private final int gid;

     HandleChown(int uid, int gid) {
       this.uid = uid;
       this.gid = gid;
     }

     public void response(TargetFileDescriptor fd, String r) throws IOException {
       tokenize f = new tokenize(r);
       if (!f.nextField().equalsIgnoreCase(REPLY_OK))
         throw new RemoteIOException("Chown " + f.nextField());
     }

     public String command(TargetFileDescriptor fd) throws IOException {
       // Example: uid 0 and gid -1 send u:handle:0:ffffffff.
       return (fd == null) ?
         CMD_CHOWN + "::" + Integer.toHexString(uid) + ":" + Integer.toHexString(gid) :
         CMD_CHOWN + ':' + fd.getHandle() + ':' + Integer.toHexString(uid) + ':'
         + Integer.toHexString(gid);
     }
   }

   /**
    * Change the owner/group of a target file.
    */
   public void chown(String fname, int uid, int gid) throws IOException {
     TargetFileDescriptor fd = connect(fname, null, O_NONE, -1);
     try {
       chown(fd, uid, gid);
     } finally {
       close(fd);
     }
   }

   /**
    * Change the owner/group of a target file.
    */
   public static void chown(TargetFileDescriptor fd, int uid, int gid) throws IOException {
     HandleChown h = new HandleChown(uid, gid);

     h.response(fd, command(fd.getFileService(), h.command(fd)));
   }

   /**
    * Sends p:"path" with an optional hex mode; returns true or throws.
    */
   public boolean mkfifo(String fname, int mode) throws IOException {
     StringBuffer cmd = new StringBuffer();
     cmd.append(CMD_PIPE + ":\"" + fname + "\"");
     if (mode != -1) cmd.append(":" + Integer.toHexString(mode));

     tokenize f = new tokenize(command(this, cmd.toString()));

     try {
       // The catch below also takes this RemoteIOException, so every failure reaches the caller as
       // an IOException reading "Command failed".
       if (!f.nextField().equalsIgnoreCase(REPLY_OK)) {
         throw new RemoteIOException(f.nextField());
       }
       return true;
     } catch (Exception e) {
       throw new IOException("Command failed");
     }
   }

   /**
    * Runs dispose when the object is collected, so the quit request still goes out if dispose was
    * never called.
    */
   protected void finalize() throws Throwable {
     dispose();
     super.finalize();
   }

   public void dispose() {
     try {
       // No reply to quit is read. An IOException is ignored, and super.dispose runs in every
       // case.
       if (qcs != null) sendCommand(CMD_QUIT);
     } catch (IOException e) {
     } finally {
       super.dispose();
     }
   }
}
