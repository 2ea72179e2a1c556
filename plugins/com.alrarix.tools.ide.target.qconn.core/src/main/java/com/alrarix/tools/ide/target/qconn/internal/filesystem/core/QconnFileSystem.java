package com.alrarix.tools.ide.target.qconn.internal.filesystem.core;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;

/**
 * File system of the "qconn" URI scheme: qconn://&lt;target name&gt;/&lt;path on the target&gt;.
 */
public class QconnFileSystem extends FileSystem {

	public IFileStore getStore(URI uri) {
		return new QconnFileStore(uri);
	}
}
