package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * A BBT Packaging Archive file.
 */
public class BARFileElement implements IBBTNavigatorElement, IAdaptable {
	private final BARFilesContentProvider provider;
	private final AtomicBoolean initializing = new AtomicBoolean(false);
	private final AtomicBoolean updating = new AtomicBoolean(false);
	/**
	 * Runs on the UI thread. The flag is cleared before notifying, so an update posted while the
	 * viewer refreshes queues a new refresh instead of being lost.
	 */
	private final Runnable updater = new Runnable() {
		@Override
		public synchronized void run() {
			updating.set(false);
			provider.contentsChanged(BARFileElement.this);
		}
	};
	/**
	 * Set once and never reset, so an element scans its archive at most once.
	 */
	private volatile boolean hasInited;
	private Object parent;
	private IFile barFile;
	private String qualifier;
	private String detail;

	private final List<IBBTNavigatorElement> entries = new ArrayList<IBBTNavigatorElement>();

	/**
	 * Initializes me.
	 * 
	 * @param provider
	 *            the content provider to notify of changes in my contents
	 * @param parent
	 *            my parent element
	 * @param barFile
	 *            my BBT archive file
	 */
	public BARFileElement(BARFilesContentProvider provider, Object parent,
			IFile barFile) {
		super();

		this.provider = provider;
		this.parent = parent;
		this.barFile = barFile;
	}

	@Override
	public String getLabel() {
		return barFile.getName();
	}

	@Override
	public String getQualifier() {
		if (qualifier == null) {
			qualifier = barFile.getParent().getProjectRelativePath().toString()
					.trim();
		}

		return qualifier;
	}

	@Override
	public String getDetail() {
		if (detail == null) {
			if (!"".equals(getQualifier())) { //$NON-NLS-1$
				detail = NLS.bind(Messages.BARFileElement_detail, getLabel(),
						getQualifier());
			} else {
				detail = getLabel();
			}
		}

		return detail;
	}

	/**
	 * Obtains the BAR file that I represent.
	 * 
	 * @return my BAR file
	 */
	public IFile getFile() {
		return barFile;
	}

	@Override
	public Kind kind() {
		return Kind.BAR;
	}

	@Override
	public Object getIcon() {
		return "bar_file"; //$NON-NLS-1$
	}

	@Override
	public Object getParent() {
		return parent;
	}

	/**
	 * Start to initialise my child entries, if I haven't already.
	 */
	void initEntries() {
		// Only the first call schedules a scan. Later calls return at once, including calls made
		// while the scan is still running.
		if (!hasInited) {
			hasInited = true;

			new InitUI().schedule();
		}
	}

	@Override
	public Object[] getChildren() {
		Object[] result;

		synchronized (entries) {
			initEntries();

			result = entries.toArray(new Object[entries.size()]);

			// While the background scan runs, a placeholder goes first so the viewer can show that
			// more entries are coming.
			if (initializing.get()) {
				// show the pending item
				result = BARFilesContentProvider.addPendingItem(result);
			}
		}

		return result;
	}

	@Override
	public boolean hasChildren() {
		boolean result;

		synchronized (entries) {
			// Before the first scan, this reports children so the viewer shows an expander.
			// Expanding the element calls getChildren, which starts the scan.
			if (!hasInited) {
				result = true;
			} else {
				result = initializing.get() || !entries.isEmpty();
			}
		}

		return result;
	}

	/**
	 * Adapt me via the platform's adapter manager.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class type) {
		return Platform.getAdapterManager().getAdapter(this, type);
	}

	/**
	 * Clear the collection of entries in my archive.
	 */
	private void clearEntries() {
		synchronized (entries) {
			entries.clear();
		}
	}

	/**
	 * Add a new entry in my archive.
	 * 
	 * @param entry
	 *            a file or folder in the archive
	 */
	private void addEntry(IBBTNavigatorElement entry) {
		synchronized (entries) {
			entries.add(entry);
		}
	}

	/**
	 * Post an asynchronous update event to the UI for me.
	 */
	private void postUpdate() {
		synchronized (updater) {
			// At most one update is waiting on the UI thread at a time. Calls made before it runs
			// are merged into it.
			if (!updating.getAndSet(true)) {
				Display.getDefault().asyncExec(updater);
			}
		}
	}

	/**
	 * Scan the contents of a BAR archive file and create entries to display in
	 * the viewer.
	 * 
	 * @param file
	 *            a BAR archive file
	 * @return the contents as an {@link Iterable}
	 */
	private Iterable<IBBTNavigatorElement> scanArchiveContents(final ZipFile file) {
		return new Iterable<IBBTNavigatorElement>() {
			@Override
			public Iterator<IBBTNavigatorElement> iterator() {
				return new Iterator<IBBTNavigatorElement>() {
					// Keys are directory paths without a trailing separator, so lookups by
					// removeLastSegments(1) match them.
					private final Map<IPath, BARDirectoryEntry> directories = new HashMap<IPath, BARDirectoryEntry>();
					private final Enumeration<? extends ZipEntry> entries = file.entries();
					private IBBTNavigatorElement preparedNext;
					private boolean done;

					/**
					 * Create a traversal element for a path that has just been discovered in
					 * my archive.
					 * 
					 * @param parent
					 *            the parent element
					 * @param path
					 *            the path to make a traversal element for
					 * @param isDirectory
					 *            is the {@code path} a directory?
					 * @return the archive traversal element created
					 */
					private IBBTNavigatorElement createElement(IBBTNavigatorElement parent, IPath path, boolean isDirectory) {
						IBBTNavigatorElement result;

						if (isDirectory) {
							BARDirectoryEntry dirEnt = new BARDirectoryEntry(
									parent, path.addTrailingSeparator());

							directories.put(path, dirEnt);
							result = dirEnt;
						} else {
							result = new BAREntry(parent, path);
						}

						// Only directory parents keep their children. Top-level elements are
						// collected through this iterator instead.
						if (parent.kind() == Kind.DIRECTORY_ENTRY) {
							((BARDirectoryEntry) parent).add(result);
						}

						// The iterator yields only one-segment (top-level) paths. The first one
						// created during an advance becomes the next result, which ends the loop.
						if ((preparedNext == null)
								&& (path.segmentCount() == 1)) {

							preparedNext = result;
						}

						return result;
					}

					/**
					 * Create traversal elements for all elements in the path to a certain
					 * directory in my archive.
					 * 
					 * @param dirPath
					 *            the path to a directory in my archive
					 * @return the archive traversal element created
					 */
					private IBBTNavigatorElement directory(IPath dirPath) {
						// Missing ancestors are created recursively. For example, "a/b/c.txt" with
						// no earlier "a/" or "a/b/" entries creates "a" and then "a/b" before the
						// file.
						IBBTNavigatorElement result = directories.get(dirPath);

						if (result == null) {
							IPath parentPath = dirPath.removeLastSegments(1);
							IBBTNavigatorElement parentDir = parentPath.isEmpty()
									? BARFileElement.this
									: directory(parentPath);

							result = createElement(parentDir, dirPath, true);
						}

						return result;
					}

					/**
					 * Advance the iterator to the next top-level element, if there is one.
					 */
					private void advance() {
						preparedNext = null;

						// Reads archive entries only until a top-level element appears, so the
						// ZipFile must stay open for the whole iteration.
						while (entries.hasMoreElements() && (preparedNext == null)) {
							ZipEntry entry = entries.nextElement();
							IPath path = new Path(entry.getName());

							if (path.segmentCount() == 1) {
								createElement(BARFileElement.this, path, entry.isDirectory());
							} else {
								createElement(directory(path.removeLastSegments(1)), path, entry.isDirectory());
							}
						}

						// The iteration ends when the entries run out without producing another
						// top-level element.
						done = (preparedNext == null);
					}

					@Override
					public boolean hasNext() {
						// Repeated hasNext calls do not consume entries once a result is prepared.
						if (preparedNext == null) {
							advance();
						}

						return !done;
					}

					@Override
					public IBBTNavigatorElement next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}

						IBBTNavigatorElement result = preparedNext;
						preparedNext = null;

						return result;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	//
	// Nested types
	//

	/**
	 * A job to scan the contents of my BBT archive file in the background.
	 */
	private class InitUI extends Job {
		InitUI() {
			super(Messages.BARFileElement_scanningBARJob);
		}

		protected IStatus run(IProgressMonitor monitor) {
			IStatus result = Status.OK_STATUS;

			// If a scan is already running, this job does nothing, so two scans never fill the
			// list at the same time.
			if (!initializing.getAndSet(true)) {
				// Emptying the list and posting an update at once shows only the pending item
				// until entries arrive.
				clearEntries();
				postUpdate();

				ZipFile archive = null;

				try {
					IPath location = barFile.getLocation();
					// A file without a local file system location yields no entries and no error.
					if (location != null) {
						archive = new ZipFile(barFile.getLocation().toFile(), ZipFile.OPEN_READ);
						for (IBBTNavigatorElement next : scanArchiveContents(archive)) {
							addEntry(next);
							postUpdate();
						}
					}
				} catch (IOException e) {
					result = Activator.createStatus(
							"Error scanning BAR file contents.", e); //$NON-NLS-1$

					// don't put up an alert, though; just log it
					Activator.log(result);
				} finally {
					if (archive != null) {
						try {
							archive.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}

				// Reset after the finally block, so the pending item goes away even after an
				// IOException.
				initializing.set(false);
				postUpdate();
			}

			return result;
		}
	}
}
