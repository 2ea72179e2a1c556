/*
 * Opens a target file on demand, found by target name and path, over that target's registered
 * connection. open looks the connection up by name; when it is a connected qconn target it opens
 * the file through a new file service and keeps the descriptor in fd. Otherwise it fails unless fd
 * is already set.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class FsysFileResourceLight extends FsysFileResource {

	private String targetName;
	
	public FsysFileResourceLight(String targetName, String fullPath) {
		super(fullPath, null);
		this.targetName = targetName;
	}

	@Override
	public void open(final int mode) throws IOException {

		ITargetConnection tconn = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		ITargetConnectionType type = tconn.getTargetConfiguration().getType();
		if (type.matchesType("com.alrarix.tools.ide.target.qconn") && tconn.isConnected()) { //$NON-NLS-1$
			try {
				TargetServiceFile ssf = new TargetServiceFile((IQConnDescriptor)type.getDelegate().createConnectionObject(tconn));
				// Socket reads then give up after 10000 milliseconds rather than blocking forever.
				ssf.getQConnSocket().setSoTimeout(10000);
			    fd = ssf.open(getName(), mode);
			    
			} catch (final CoreException e) {
				FsysPlugin.log(e);
				throw new IOException(e.getMessage(), e);
			}
		}
		else if (fd == null) {
			throw new IOException("Target is not connected");
		}
		nOpenMode = mode;
	}
}
