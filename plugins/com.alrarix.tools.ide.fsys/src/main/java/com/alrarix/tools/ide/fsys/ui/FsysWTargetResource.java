/*
 * Wraps a target project as the root of the remote filesystem tree for workbench views. getAdapter
 * returns a shared view adapter that refreshes the root under a busy cursor before listing its
 * children, and a per-instance property adapter bound to this root. Icons depend on whether the
 * target is alive, the label is the target's name, and the tree parent is the target itself. The
 * factory overrides make each child created under the root a wrapped folder or file resource.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.properties.FsysResourceProperties;
import com.alrarix.tools.ide.fsys.properties.FsysResourcePropertyAdapter;
import com.alrarix.tools.ide.fsys.properties.FsysTargetResourcePropertyAdapter;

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

public class FsysWTargetResource extends FsysTargetResource implements
		IAdaptable {

	public FsysWTargetResource(IProject targ) throws IOException {
		super(targ);
	}

	/**
	 * Same dispatch as the folder wrapper: view and workbench requests share fsysAdapter, property
	 * requests get this root's own adapter, anything else goes to the platform adapter manager.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IFsysViewAdapter.class) {
			return fsysAdapter;
		}
		if (adapter == IWorkbenchAdapter.class) {
			return fsysAdapter;
		}
		if (adapter == FsysResourcePropertyAdapter.class) {
			return fsysPropertyAdapter;
		}

		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	static private IFsysViewAdapter fsysAdapter = new IFsysViewAdapter() {

		public Object[] getChildren(Object fsysRoot) {
			if (!(fsysRoot instanceof FsysWTargetResource))
				return null;
			final FsysWTargetResource root = (FsysWTargetResource) fsysRoot;
			// A refresh failure disposes the root and shows an error, after which the code below
			// still asks it for its member count and content.
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					try {
						// refresh the node
						root.refresh();
					} catch (IOException e) {
						root.dispose();
						MessageDialog
								.openError(Display.getDefault()
										.getActiveShell(), Messages.getString("FileSystemView.io_err_title"),
										Messages.getString("FsysTableContentProvider.cannot_get_cont")+root.getName()+": "+e.getMessage());
					}
				}
			});

			int membersSize = root.getMembersCount();
			Object[] retArray = new Object[membersSize];
			IFsysResource[] members;
			try {
				// Unlike a refresh failure, a content failure only reports the error and returns
				// an empty array without disposing the root.
				members = root.getContent();
			} catch (IOException e) {
				MessageDialog
				.openError(Display.getDefault()
						.getActiveShell(), Messages.getString("FileSystemView.io_err_title"),
						Messages.getString("FsysTableContentProvider.cannot_get_cont")+root.getName()+": "+e.getMessage());
				return new Object[0];
			}
			for (int i = 0; i < members.length; i++) {
				retArray[i] = members[i];
			}

			return retArray;
		}

		public ImageDescriptor getImageDescriptor(Object o) {
			if (!(o instanceof FsysWTargetResource))
				return null;
			FsysWTargetResource target = (FsysWTargetResource) o;
			return target.getImageDescriptor();
		}

		// Only the 0x10 bit matters here; other flags fall back to the live or dead icon, so flags
		// 4 for a live target gives the same image as flags 0.
		public ImageDescriptor getImageDescriptorEx(Object o, int flags) {
			// Input flags specify requested image properties (0x10: large icon)
			if ((flags & 0x10) != 0) {
				return imageLargeDescriptor;
			}
			return getImageDescriptor(o);
		}

		public String getLabel(Object o) {
			if (!(o instanceof FsysWTargetResource))
				return null;
			FsysWTargetResource target = (FsysWTargetResource) o;
			return target.getLabel();
		}

		public Object getParent(Object o) {
			if (!(o instanceof FsysWTargetResource))
				return null;
			FsysWTargetResource target = (FsysWTargetResource) o;
			// The root's parent is its target, the same object whose name getLabel returns.
			return target.getTarget();
		}

		public boolean hasChildren(Object o) {
			if (!(o instanceof FsysWTargetResource))
				return false;
			FsysWTargetResource target = (FsysWTargetResource) o;
			// A target that is not alive reports no children even when never initialized, so it
			// offers nothing to expand.
			if (!target.isAlive())
				return false;
			// children are initialized when target is expanded so we need to
			// return true here even if we don't know for sure if
			// there are children or not
			if (!target.isInitialized())
				return true;
			if (target.getMembersCount() > 0)
				return true;
			else
				return false;
				
		}

		public String getName(Object o) {
			return getLabel(o);
		}
	};

	/**
	 * Per instance so createContents can bind resource to this root each time the properties page
	 * is built.
	 */
	private FsysTargetResourcePropertyAdapter fsysPropertyAdapter = new FsysTargetResourcePropertyAdapter() {
		public Control createContents(Composite parent, FsysResourceProperties page) {
			resource = FsysWTargetResource.this;			
			return super.createContents(parent, page);
		}
	};

	private static ImageDescriptor imageLiveDescriptor = FsysPlugin.getDefault().getImageRegistryEx()
			.getImageDescriptor("IMAGE_TARGET");
	private static ImageDescriptor imageDeadDescriptor = FsysPlugin.getDefault().getImageRegistryEx()
			.getImageDescriptor("IMAGE_SYSTEM_DEAD");
	protected static ImageDescriptor imageLargeDescriptor = 
		FsysPlugin.getDefault().getImageRegistryEx().
			getImageDescriptor("IMAGE_LARGE_TARGET");

	/**
	 * Chosen on every call from isAlive, so the icon follows the target's state when it is drawn.
	 */
	ImageDescriptor getImageDescriptor() {
		if (isAlive())
			return imageLiveDescriptor;
		else
			return imageDeadDescriptor;
	}

	public String getLabel() {
		return getTarget().getName();
	}

	/**
	 * Children created directly under the root become FsysWFolderResource and FsysWFileResource,
	 * and the folder's own factory continues this further down.
	 */
	protected FsysFolderResource createFolderChild(String name) {
		return new FsysWFolderResource(name, this);
	}

	protected FsysFileResource createFileChild(String name) {
		return new FsysWFileResource(name, this);
	}
}
