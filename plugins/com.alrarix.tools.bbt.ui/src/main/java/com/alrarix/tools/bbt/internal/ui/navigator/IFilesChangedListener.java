package com.alrarix.tools.bbt.internal.ui.navigator;

import java.util.EventListener;

/**
 * A listener interested in classes of files, or files matching certain search
 * criteria, such as but not necessarily by file extension or other familiar
 * mechanism.
 */
public interface IFilesChangedListener extends EventListener {

	/**
	 * Called when a file set of a particular type or file name pattern is
	 * either created, modified or deleted.
	 * 
	 * @param event
	 *            an event describing the change to that file and any other
	 *            interesting information
	 */
	void filesChanged(FilesChangedEvent event);
}
