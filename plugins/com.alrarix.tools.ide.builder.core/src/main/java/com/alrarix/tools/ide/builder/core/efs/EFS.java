/*
 * Gathers the constants for reading an EFS image: a signature string, mask-and-value pairs for
 * unit and extent fields, single-bit flags, and octal file-type codes. A multi-bit state is read
 * by ANDing the field with its mask and comparing the result to one value, while single flags are
 * tested bit by bit.
 */
package com.alrarix.tools.ide.builder.core.efs;

public final class EFS {
    public static final String F3S_SIG_STRING = "QSSL_F3S"; //$NON-NLS-1$

    /* unit field defines */
    public static final int F3S_UNIT_MASK = 0x3f;
    /**
     * Each unit state clears one more low bit, from 0x3f down to 0x00; for example, status 0x8f &
     * 0x3f gives 0x0f, a spare unit, with 0x80 also set.
     */
    public static final int F3S_UNIT_ERASE = 0x3f;
    public static final int F3S_UNIT_COUNT = 0x1f;
    public static final int F3S_UNIT_SPARE = 0x0f;
    public static final int F3S_UNIT_RECLAIM = 0x07;
    public static final int F3S_UNIT_READY = 0x03;
    public static final int F3S_UNIT_QUEUE = 0x01;
    public static final int F3S_UNIT_RETIRE = 0x00;

    public static final int F3S_UNIT_NO_LOGI = 0x40;
    public static final int F3S_UNIT_NO_ZERO = 0x80;

    /* extent field defines */
    public static final int F3S_EXT_NO_WRITE = 0x01;
    public static final int F3S_EXT_NO_NEXT = 0x02;
    public static final int F3S_EXT_NO_SUPER = 0x04;
    public static final int F3S_EXT_NO_SPLIT = 0x08;
    
    /**
     * For example, 0x2b0 & 0x70 is 0x30 (allocated), 0x2b0 & 0x300 is 0x200 (directory), and bit
     * 0x80 is set as F3S_EXT_LAST.
     */
    public static final int F3S_EXT_MASK = 0x70;
    public static final int F3S_EXT_FREE = 0x70;
    public static final int F3S_EXT_ALLOC = 0x30;
    public static final int F3S_EXT_DELETE = 0x10;
    public static final int F3S_EXT_BAD = 0x00;

    public static final int F3S_EXT_LAST = 0x80;
    
    public static final int F3S_EXT_TYPE = 0x300;
    public static final int F3S_EXT_FILE = 0x300;
    public static final int F3S_EXT_DIR = 0x200;
    public static final int F3S_EXT_SYS = 0x100;
    public static final int F3S_EXT_XIP = 0x000;
    public static final int F3S_EXT_BASIC = 0x400;

    /* dirent field defines */
    public static final int F3S_DIRENT_NO_STAT = 0x01;
    
    /* stat field defines */
    public static final int F3S_STAT_NO_COMP = 0x01;    

    //Stat -- __stat.h
    public static final int IFMT = 0170000; /*type of file*/
    /**
     * Leading zeros make these octal literals, so a mode's type is found by comparing mode & IFMT
     * with one of them.
     */
    public static final int IFIFO = 0010000; /*fifo*/
    public static final int IFCHR = 0020000; /*character special*/
    public static final int IFDIR = 0040000; /*directory*/
    public static final int IFNAM = 0050000; /*name special file*/
    public static final int IFBLK = 0060000; /*block special*/
    public static final int IFREG = 0100000; /*regular*/
    public static final int IFLNK = 0120000; /*symbolic link*/
    public static final int IFSOCK = 0140000; /*socket*/
}
