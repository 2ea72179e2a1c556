/*
 * Acts as the root folder for one target project and manages that project's connection, which is
 * shared by every instance through a static map keyed by project. The map holds either a
 * RefreshThread while the connection is being made, or the TargetServiceFile once it exists.
 * Creating an instance starts the thread, which retries until the connection succeeds, stores it
 * and then notifies listeners. isAlive, open and getTargetServiceFile read the map to decide what
 * to do. Listeners are also kept per project in a static map, so instances for the same project
 * share them.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The root folder resource of the file system of a single target.
 */
public class FsysTargetResource extends FsysFolderResource implements
		IFsysResourceChangeProvider {

	/**
	 * Socket timeout for the target connection.
	 */
	private final static int MAX_TIMEOUT = 10000; // milliseconds

	/**
	 * A map with keys to the targets and values of the TargetServiceFile if the
	 * target is responding, or a thread that exists while waiting for the
	 * target.
	 */
	private static Map infoMap = new HashMap();

	/**
	 * listener dispatch table.
	 */
	private static Map listenerMap = new HashMap();

	/**
	 * the target
	 */
	private IProject target;

	/**
	 * Background connector; it publishes its connection only if it is still the thread registered
	 * for the project.
	 */
	static class RefreshThread extends Thread {
		IProject fTarget;

		final FsysTargetResource resource;

		public RefreshThread( FsysTargetResource resource,IProject target) {
			super("waitForTarget" + " - " + target.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			this.resource = resource;
			this.fTarget = target;
		}

		public void run() {
			IQConnDescriptor descriptor = TargetCorePlugin
					.getDescriptorFromObject(resource.target);
			TargetServiceFile fs = null;
			// Retries construction until it succeeds, checking for interruption before each
			// attempt and after each failure, so dispose can stop the loop.
			while (fs == null) {
				if (Thread.interrupted())
					return;
				try {
					fs = new TargetServiceFile(descriptor);
				} catch (IOException e) {
					if (Thread.interrupted())
						return;
					try {
						sleep(1);
					}
					catch (InterruptedException e1) {
						return;
					}
				}
			}
			// now available
			try {
				// A failure to set the timeout is ignored and the connection is used anyway.
				fs.getQConnSocket().setSoTimeout(MAX_TIMEOUT);
			} catch (SocketException e) {
			}

			synchronized (infoMap) {
				// dispose may have removed this thread's entry, or activate may have replaced it,
				// while the connection was being made; in that case the new connection is disposed
				// instead of stored.
				if (infoMap.get(resource.target) != this) {
					fs.dispose();
					return;
				}
				infoMap.put(resource.target, fs);
			}
			// Listeners are notified after the lock is released, with code 3.
			resource.notifyResourceChanged(resource,
					new IFsysResource[] { resource},
					3);

		}
	}
	
	/**
	 * A null parent makes this the root; activate returns at once, so the target may not be
	 * connected yet when the constructor finishes.
	 */
	public FsysTargetResource(IProject target) throws IOException {
		super(target.getName(), null);
		this.target = target;
		activate();
	}

	public IProject getTarget() {
		return target;
	}

	public void dispose() {
		super.dispose();
		close();
		// Depending on the map entry, either the live connection is disposed or the pending thread
		// is interrupted; removing the entry makes a later isAlive start a new connection.
		synchronized (infoMap) {
			Object obj = infoMap.get(target);
			if (obj instanceof TargetServiceFile)
				((TargetServiceFile) obj).dispose();
			else if (obj instanceof RefreshThread)
				((RefreshThread) obj).interrupt();

			infoMap.remove(target);
		}
		notifyResourceChanged( this,
				new IFsysResource[] { this},
				3);
	}

	/**
	 * Returns false while a thread is connecting, and also when there is no entry, after starting
	 * a connection; it returns true only when a connection is stored.
	 */
	public boolean isAlive() {
		synchronized (infoMap) {
			Object obj = infoMap.get(target);
			if (obj instanceof RefreshThread) {
				// not ready yet
				return false;
			}
			if (obj == null) {
				activate();
				return false;
			}
		}
		return true;
	}

	public void open(int mode) throws IOException {
		// only open while the target is connected
		if (isAlive())
			super.open(mode);
	}

	public IPath getFullPath() {
		return new Path("/"); //$NON-NLS-1$
	}

	public String getTargetName() {
		return target.getName();
	}

	public void activate() {
		synchronized (infoMap) {
			Object objTargetServiceFile = infoMap.get(target);
			// A new thread starts only if there is no entry or the stored thread has ended, so
			// repeated calls never run two connectors at once.
			if (objTargetServiceFile == null
					|| (objTargetServiceFile instanceof RefreshThread && !((RefreshThread) objTargetServiceFile)
							.isAlive())) {
				RefreshThread rt = new RefreshThread(this, target);
				infoMap.put(target, rt);
				rt.start();
			}
		}
	}

	// resource change listener code

	public void addResourceChangeListener(IFsysResourceChangeListener l) {
		synchronized (listenerMap) {
			List listeners = (List) listenerMap.get(target);
			if (listeners == null) {
				listeners = new ArrayList(5);
				listenerMap.put(target, listeners);
			}
			listeners.add(l);
		}
	}

	public void removeResourceChangeListener(IFsysResourceChangeListener l) {
		synchronized (listenerMap) {
			List listeners = (List) listenerMap.get(target);
			if (listeners == null) {
				return;
			}
			listeners.remove(l);
		}
	}

	public void notifyResourceChanged(Object originator, IFsysResource[] resources, int changeCode) {
		IFsysResourceChangeListener[] listeners;
		synchronized (listenerMap) {
			List listenerList = (List) listenerMap.get(target);
			if (listenerList == null) {
				return;
			}
			// The listeners are copied under the lock and called outside it, so a listener can add
			// or remove listeners without a ConcurrentModificationException.
			listeners = (IFsysResourceChangeListener[]) listenerList
					.toArray(new IFsysResourceChangeListener[listenerList.size()]);
		}

		FsysResourceChangeEvent ue = new FsysResourceChangeEvent(originator);
		ue.setCode(changeCode);
		ue.setResources(resources);

		// notify listeners
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].resourceChanged(ue);
		}

	}

	public TargetServiceFile getTargetServiceFile() throws IOException {
		synchronized (infoMap) {
			Object obj = infoMap.get(target);
			if (obj instanceof TargetServiceFile)
				return (TargetServiceFile) obj;
		}
		// Reached both while a connection is pending and when there is no entry at all.
		throw new IOException("Target Not Connected");

	}
}
