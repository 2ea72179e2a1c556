/*
 * Wraps a remote folder node of the core filesystem tree so workbench views can show it.
 * getAdapter hands out a shared view adapter and a per-instance property adapter. The view adapter
 * refreshes a folder under a busy cursor before listing its content, and picks icons from flags
 * plus a cut state that callers set. Child factories keep the expanded tree made of wrapped types,
 * and two static helpers build a fresh target root, wait for it to come alive and resolve a path
 * below it.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.properties.FsysFileResourcePropertyAdapter;
import com.alrarix.tools.ide.fsys.properties.FsysResourceProperties;
import com.alrarix.tools.ide.fsys.properties.FsysResourcePropertyAdapter;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FsysWFolderResource extends FsysFolderResource implements IAdaptable, IFsysWResource {

	public FsysWFolderResource(String name, FsysFolderResource parent) {
		super(name, parent);
	}

	public FsysWFolderResource(String name, FsysTargetResource parent) {
		super(name, parent);
	}

	/**
	 * Any class not listed goes to the platform adapter manager; view and workbench requests both
	 * get the single static fsysAdapter.
	 */
	public Object getAdapter(Class adapter) {

		if (adapter == IFsysViewAdapter.class) {
			return fsysAdapter;
		}

		if (adapter == IWorkbenchAdapter.class) {
			return fsysAdapter;
		}

		if (adapter == FsysResourcePropertyAdapter.class) {
			return fsysResourcePropertyAdapter;
		}

		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Static, so one instance serves every folder; each method returns null or false for anything
	 * that is not an FsysWFolderResource.
	 */
	private static IFsysViewAdapter fsysAdapter = new IFsysViewAdapter() {

		public Object[] getChildren(Object fsysFolder) {
			if (!(fsysFolder instanceof FsysWFolderResource))
				return null;
			final FsysWFolderResource folder = (FsysWFolderResource) fsysFolder;

			// Runs on the calling thread with a busy cursor; a refresh IOException is only logged,
			// so the code below still reads whatever content the folder holds.
			BusyIndicator.showWhile(Display.getCurrent(),
                    new Runnable() {
				public void run() {
					try {
						// refresh the node
						folder.refresh();
					} catch (IOException e) {
						FsysPlugin.log(e);
					}
				}
			});

			int membersSize = folder.getMembersCount();
			Object[] retArray = new Object[membersSize];
			IFsysResource[] members;
			try {
				members = folder.getContent();
			} catch (IOException e) {
				// A content failure disposes the whole tree from its root, not just this folder,
				// before reporting and returning an empty array.
				folder.getRoot().dispose();
				MessageDialog.openError(
                        Display.getDefault()
                                .getActiveShell(), Messages.getString("FileSystemView.io_err_title"),
                        Messages.getString("FsysTableContentProvider.cannot_get_cont")+folder.getName()+": "+e.getMessage());
				return new Object[0];
			}
			for (int i = 0; i < members.length; i++) {
				retArray[i] = members[i];
			}

			return retArray;
		}

		public ImageDescriptor getImageDescriptor(Object o) {
			if (!(o instanceof FsysWFolderResource))
				return null;
			return getImageDescriptorEx(o, 0);
		}

		// Checks run in order, so 0x10 wins: flags 0x11 gives the large icon, flags 1 the plain
		// closed icon even for a cut folder, flags 4 on a cut folder the cut open icon, flags 0
		// the closed or cut closed icon.
		public ImageDescriptor getImageDescriptorEx(Object o, int flags) {
			// Input flags specify requested image properties:
			// 0x10 large icon, 1 closed, 4 open
			if ((flags & 0x10) != 0) {
				return imageLargeDescriptor;
			} else if ((flags & 1) != 0) {
				return closedImageDescriptor;
			}

			IFsysWResource resource = ((IFsysWResource) o);
			ImageDescriptor imageDescriptor;
			if ((flags & 4) != 0) {
				imageDescriptor = resource.getCutState() ? openImageCutDescriptor
						: openImageDescriptor;
			} else {
				imageDescriptor = resource.getCutState() ? closedImageCutDescriptor
						: closedImageDescriptor;
			}
			return imageDescriptor;
		}

		public String getLabel(Object o) {
			if (!(o instanceof FsysWFolderResource))
				return null;
			FsysWFolderResource folder = (FsysWFolderResource) o;
			return folder.getLabel();

		}

		public Object getParent(Object o) {
			if (!(o instanceof FsysWFolderResource))
				return null;
			FsysWFolderResource folder = (FsysWFolderResource) o;

			return folder.getParent();
		}

		public boolean hasChildren(Object o) {
			if (!(o instanceof FsysWFolderResource))
				return false;
			FsysWFolderResource folder = (FsysWFolderResource) o;
			// children are initialized when folder is expanded so we need to
			// return true here even if we don't know for sure if
			// there are children or not
			if (!folder.isInitialized())
				return true;
			if (folder.getMembersCount() > 0)
				return true;
			else
				return false;

		}

		public String getName(Object o) {
			if (!(o instanceof FsysWFolderResource))
				return null;
			FsysWFolderResource folder = (FsysWFolderResource) o;
			return folder.getName();
		}
	};

	/**
	 * Per instance because createContents binds resource to this enclosing folder on each call and
	 * turns size display off before building the page.
	 */
	private FsysFileResourcePropertyAdapter fsysResourcePropertyAdapter = new FsysFileResourcePropertyAdapter() {
		public Control createContents(Composite parent, FsysResourceProperties page) {
			resource = FsysWFolderResource.this;			
			showSize(false);
			return super.createContents(parent, page);
		}
	};

	/**
	 * Looked up once at class load, so the plugin and its image registry must exist by then.
	 */
	protected static ImageDescriptor openImageDescriptor = FsysPlugin
			.getDefault().getImageRegistryEx().getImageDescriptor(
					"IMAGE_OPEN_FOLDER");
	protected static ImageDescriptor closedImageDescriptor = FsysPlugin
			.getDefault().getImageRegistryEx().getImageDescriptor(
					"IMAGE_CLOSED_FOLDER");
	protected static ImageDescriptor openImageCutDescriptor = FsysPlugin
			.getDefault().getImageRegistryEx().getImageDescriptor(
					"IMAGE_CUT_OPEN_FOLDER");
	protected static ImageDescriptor closedImageCutDescriptor = FsysPlugin
			.getDefault().getImageRegistryEx().getImageDescriptor(
					"IMAGE_CUT_CLOSED_FOLDER");
	protected static ImageDescriptor imageLargeDescriptor = FsysPlugin
			.getDefault().getImageRegistryEx().getImageDescriptor(
					"IMAGE_LARGE_FOLDER");

	/**
	 * Read only to choose the cut icon variants in getImageDescriptorEx.
	 */
	private boolean inCutState = false;

	/**
	 * Overrides the core factory so each child folder is again an FsysWFolderResource and each
	 * file an FsysWFileResource.
	 */
	protected FsysFolderResource createFolderChild(String name) {
		return new FsysWFolderResource(name, this);
	}

	protected FsysFileResource createFileChild(String name) {
		return new FsysWFileResource(name, this);
	}

	public boolean getCutState() {
		return inCutState;
	}

	public void setCutState(boolean flag) {
		inCutState = flag;
	}

	/**
	 * With the 500 ms sleep between checks, a target that is not alive is polled for about five
	 * seconds before giving up.
	 */
	private static final int MAX_TRIES = 10;

	/**
	 * On success the descendant is returned with its new root left open; on timeout, interruption
	 * or IOException the root is disposed and null returned.
	 */
	public static IFsysResource createResourceForRemoteObject(IProject target,
			String path) {
		FsysTargetResource root = null;
		try {
			root = new FsysWTargetResource(target );
			try {
				for (int i = 0; i < MAX_TRIES; i++) {
					if (root.isAlive()) {
						return root.findDescendant(path);
					}
					Thread.sleep(500);
				}
			} catch (InterruptedException ie) {
			}
		} catch (IOException e) {
			FsysPlugin.log(e);
		}
		if (root != null)
			root.dispose();
		return null;
	}

	/**
	 * Uses the first target project whose name matches exactly; no match, a closed project,
	 * timeout or interruption give null, and an IOException is shown in an error dialog rather
	 * than logged.
	 */
	public static IFsysResource createResourceForRemoteObject(
			String targetName, String path) {
		FsysTargetResource root = null;
		Object[] targets = TargetCorePlugin.getTargetObjects();
		IProject target = null;
		try {
			for (int i = 0; i < targets.length; i++) {
				IProject t = (IProject) targets[i];
				if (t.getName().equals(targetName)) {
					target =(IProject) targets[i];
					if ( target.isOpen())
					root = new FsysWTargetResource(t );
					// closed target project - nothing to look up
					if (root == null)
						break;

					for (int i2 = 0; i2 < MAX_TRIES; i2++) {
						try {
							if (root.isAlive()) {
								return root.findDescendant(path);
							}
							Thread.sleep(500);
						} catch (InterruptedException ie) {
							break; // interrupted - give up
						}
					}
					// Stops after the first matching name whether or not the wait succeeded.
					break;
				}
			}
		} catch (IOException e) {
			MessageDialog
					.openError(Display.getDefault().getActiveShell(), Messages.getString("FileSystemView.io_err_title"), Messages.getString("FsysWFolderResource.cannot_create_res")+path+": "+ e.getMessage());
		}
		if (root != null)
			root.dispose();
		return null;
	}
}
