package com.alrarix.tools.utils.nto;

/**
 * File type and permission bits of a mode word, plus a bit that marks side-channel file
 * descriptors.
 */
public class QNXFileMode {

    /**
     * Bit 30 of a file descriptor marks it as a side channel.
     */
    static final int SIDE_CHANNEL_MASK = 0x40000000;
    
	// File types
	public static final int S_IFMT 		= 0xF000;	/* file type values */
	public static final int S_IFIFO		= 0x1000;	/* Fifo */
	public static final int S_IFCHR		= 0x2000;	/* Character special */
	public static final int S_IFDIR		= 0x4000;	/* Directory */
	public static final int S_IFNAM		= 0x5000;	/* Special named file (TypedMem) */
	public static final int S_IFBLK		= 0x6000;	/* Block special */
	public static final int S_IFREG		= 0x8000;	/* Regular */
	public static final int S_IFLNK		= 0xa000;	/* Symbolic link */
	public static final int S_IFSOCK	= 0xc000;	/* Socket */
	
	public static final int S_IPERMS 	= 0x01FF;	/* Permission bit-mask excluding S_ISGID, S_ISUID and S_ISVTX*/
	public static final int S_ISUID 	= 0x0800;	/* Set user ID */
	public static final int S_ISGID 	= 0x0400;	/* Set user group ID */
	public static final int S_ISVTX		= 0x0200;	/* Sticky bit, append only */
	/**
	 * Same bit as S_ISGID.
	 */
	public static final int S_ENFMT 	= 0x0400;
	public static final int S_IRWXU		= 0x01C0;	/* owner permission mask */
	public static final int S_IRUSR		= 0x0100;	/* owner permission read */
	public static final int S_IWUSR		= 0x0080;	/* owner permission write */
	public static final int S_IXUSR 	= 0x0040;	/* owner permission execute */
	
	public static final int S_IRWXG		= 0x0038;	/* group permission mask */
	public static final int S_IRGRP		= 0x0020;	/* group permission read */
	public static final int S_IWGRP		= 0x0010;	/* group permission write */
	public static final int S_IXGRP 	= 0x0008;	/* group permission execute */
	
	public static final int S_IRWXO		= 0x0007;	/* other permission mask */
	public static final int S_IROTH		= 0x0004;	/* other permission read */
	public static final int S_IWOTH		= 0x0002;	/* other permission write */
	public static final int S_IXOTH 	= 0x0001;	/* other permission execute */
	
	/*
	 * Transform constant used in file modes into unix-shell-tools compatible string.
	 */
	public final static String toUnixString(int fileMode){
        
        // Ten characters: the type, then rwx for owner, group and others, each starting as '-'. An
        // unlisted type leaves the first character as '-'. For example, 0x41ED (directory, 0755)
        // gives "drwxr-xr-x".
        StringBuffer sb = new StringBuffer("----------");
        // First the file type
        switch(fileMode&S_IFMT)
        {
        case S_IFIFO: sb.setCharAt(0, 'p');break;
        case S_IFCHR: sb.setCharAt(0, 'c');break;
        case S_IFDIR: sb.setCharAt(0, 'd');break;
        case S_IFNAM: sb.setCharAt(0, 'n');break;
        case S_IFBLK: sb.setCharAt(0, 'b');break;
        case S_IFREG: sb.setCharAt(0, '-');break;
        case S_IFLNK: sb.setCharAt(0, 'l');break;
        case S_IFSOCK:sb.setCharAt(0, 's');break;
        }
        // Owner permissions
        if((fileMode&S_IRUSR) != 0) sb.setCharAt(1, 'r');
        if((fileMode&S_IWUSR) != 0) sb.setCharAt(2, 'w');
        // Set-user-id shows in the owner execute slot: 's' if execute is also set, otherwise 'S'.
        if((fileMode&S_ISUID) != 0)
            sb.setCharAt(3, (fileMode&S_IXUSR) != 0 ? 's' : 'S');
        else {
            if((fileMode&S_IXUSR) != 0)
                sb.setCharAt(3, 'x');
        }
        // Group permissions
        if((fileMode&S_IRGRP) != 0) sb.setCharAt(4, 'r');
        if((fileMode&S_IWGRP) != 0) sb.setCharAt(5, 'w');
        // Set-group-id shows in the group execute slot: 's' if execute is also set, otherwise 'L'.
        if((fileMode&S_ISGID) != 0)
            sb.setCharAt(6, (fileMode&S_IXGRP) != 0 ? 's' : 'L');
        else
            if((fileMode&S_IXGRP) != 0)
                sb.setCharAt(6, 'x');
        
        // Other permissions
        if((fileMode&S_IROTH) != 0) sb.setCharAt(7, 'r');
        if((fileMode&S_IWOTH) != 0) sb.setCharAt(8, 'w');
        // The sticky bit shows in the others execute slot: 't' if execute is also set, otherwise
        // 'T'.
        if((fileMode&S_ISVTX) != 0)
            sb.setCharAt(9, (fileMode&S_IXOTH) != 0 ? 't' : 'T');
        else
            if((fileMode&S_IXOTH) != 0)
                sb.setCharAt(9, 'x');
        
        return sb.toString();
	}
	// Query file types
	/**
     * Test whether file is FIFO.
     * @param fileMode file mode
	 * @return true if file does have this type
	 */
	public static final boolean isFIFO(int fileMode) {return (fileMode&S_IFMT) == S_IFIFO;}
    
    /**
     * Test whether file is CHR.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isCHR(int fileMode) {return (fileMode&S_IFMT) == S_IFCHR;}
    
    /**
     * Test whether file is DIR.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isDIR(int fileMode) {return (fileMode&S_IFMT) == S_IFDIR;}

    /**
     * Test whether file is NAM.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isNAM(int fileMode) {return (fileMode&S_IFMT) == S_IFNAM;}

    /**
     * Test whether file is BLK.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isBLK(int fileMode) {return (fileMode&S_IFMT) == S_IFBLK;}

    /**
     * Test whether file is REG.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isREG(int fileMode) {return (fileMode&S_IFMT) == S_IFREG;}

    /**
     * Test whether file is LNK.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isLNK(int fileMode) {return (fileMode&S_IFMT) == S_IFLNK;}

    /**
     * Test whether file is SOCK.
     * @param fileMode file mode
     * @return true if file does have this type
     */
    public static final boolean isSOCK(int fileMode) {return (fileMode&S_IFMT) == S_IFSOCK;}

    /**
     * True when the side-channel bit is set, for example 0x40000003.
     */
    public static final boolean isSideChannel(int fd){
        return (fd&SIDE_CHANNEL_MASK) != 0;
    }
    
    /**
     * Clears only the side-channel bit, so 0x40000003 gives 3.
     */
    public static final int getSideChannelFD(int fd){
        return fd&(~SIDE_CHANNEL_MASK);
    }
}
