/*
 * Collects the string constants the plug-in shares: its ID, the registry keys and icon file names
 * that FsysPlugin pairs when it fills the image registry, and the identifiers of an editor and a
 * console command. Each icon has a KEY_ constant that names its registry entry and a matching
 * constant that names its file. Large icon files are looked up under IMAGE_LARGE_DIR.
 */
package com.alrarix.tools.ide.fsys;

public interface IFsysConstants {

	/**
	 * Same value as FsysPlugin.PLUGIN_ID; the copy action uses this one for its status objects.
	 */
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.fsys"; //$NON-NLS-1$

	public static final String IMAGE_DIR = "";						//$NON-NLS-1$
	/**
	 * FsysPlugin puts this prefix before each large icon file name; small icon names are
	 * registered without any prefix.
	 */
	public static final String IMAGE_LARGE_DIR = "large/";			//$NON-NLS-1$
	
	public static final String KEY_IMAGE_TARGET = "IMAGE_TARGET";			//$NON-NLS-1$
	public static final String IMAGE_TARGET = "target.gif";					//$NON-NLS-1$	
	/**
	 * Holds the same key string as KEY_IMAGE_TARGET, so either constant names the one entry
	 * FsysPlugin registers for target.gif; no other image is registered under it.
	 */
	public static final String KEY_IMAGE_SYSTEM = "IMAGE_TARGET";			//$NON-NLS-1$
	
	public static final String KEY_IMAGE_SYSTEM_DEAD = "IMAGE_SYSTEM_DEAD";
	public static final String IMAGE_SYSTEM_DEAD = "target-nc.gif";
	public static final String KEY_IMAGE_PROCESS = "IMAGE_PROCESS";
	public static final String IMAGE_PROCESS = "process.gif";
	public static final String KEY_IMAGE_THREAD = "IMAGE_THREAD";
	public static final String IMAGE_THREAD = "thread.gif";
	public static final String KEY_IMAGE_REVERSE = "IMAGE_REVERSE";					//$NON-NLS-1$
	public static final String IMAGE_REVERSE = "reverse.gif";				//$NON-NLS-1$
	public static final String KEY_IMAGE_OPEN_FOLDER = "IMAGE_OPEN_FOLDER";
	public static final String IMAGE_OPEN_FOLDER = "openFolder.gif";
	public static final String KEY_IMAGE_CLOSED_FOLDER = "IMAGE_CLOSED_FOLDER";
	public static final String IMAGE_CLOSED_FOLDER = "closedFolder.gif";
	public static final String KEY_IMAGE_FILE = "IMAGE_FILE";
	public static final String IMAGE_FILE = "file.gif";

	public static final String KEY_IMAGE_CUT_OPEN_FOLDER = "IMAGE_CUT_OPEN_FOLDER";
	/**
	 * The cut variants have keys of their own and are registered in FsysPlugin beside the normal
	 * open-folder, closed-folder and file icons.
	 */
	public static final String IMAGE_CUT_OPEN_FOLDER = "dopenFolder.gif";
	public static final String KEY_IMAGE_CUT_CLOSED_FOLDER = "IMAGE_CUT_CLOSED_FOLDER";
	public static final String IMAGE_CUT_CLOSED_FOLDER = "dclosedFolder.gif";				//$NON-NLS-1$
	public static final String KEY_IMAGE_CUT_FILE = "IMAGE_CUT_FILE";				//$NON-NLS-1$
	public static final String IMAGE_CUT_FILE = "dfile.gif";

	public static final String KEY_IMAGE_LARGE_FOLDER = "IMAGE_LARGE_FOLDER";   //$NON-NLS-1$
	public static final String IMAGE_LARGE_FOLDER = "folder.gif";               //$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_FILE = "IMAGE_LARGE_FILE"; 	 //$NON-NLS-1$
	/**
	 * Same file name as IMAGE_FILE; the two stay distinct because FsysPlugin prefixes this one
	 * with IMAGE_LARGE_DIR and registers it under a different key.
	 */
	public static final String IMAGE_LARGE_FILE = "file.gif";	 //$NON-NLS-1$

	public static final String KEY_IMAGE_LARGE_TARGET = "IMAGE_LARGE_TARGET"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_TARGET = "target.gif";	//$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_USER = "IMAGE_LARGE_USER"; 		//$NON-NLS-1$
	public static final String IMAGE_LARGE_USER = "user.gif";		//$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_GROUP = "IMAGE_LARGE_GROUP"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_GROUP = "group.gif";		//$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_OTHER = "IMAGE_LARGE_OTHER"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_OTHER = "other.gif";		//$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_LAUNCH = "IMAGE_LARGE_LAUNCH"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_LAUNCH = "runner.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_GOTO = "IMAGE_LARGE_GOTO"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_GOTO = "goto.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_LARGE_RENAME = "IMAGE_LARGE_RENAME"; 	//$NON-NLS-1$
	public static final String IMAGE_LARGE_RENAME = "rename.gif"; //$NON-NLS-1$
	
	
	public static final String FSYS_EDITOR = "com.alrarix.tools.ide.fsys.FsysEditor"; //$NON-NLS-1$

	public static final String FSYS_OPEN_REMOTE_CONSOLE = "com.alrarix.tools.ide.fsys.OpenConsole"; //$NON-NLS-1$

}
