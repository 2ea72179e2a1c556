package com.alrarix.tools.ide.sysinfo.internal.ui.log;

import com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoPlugin;
import com.alrarix.tools.ide.sysinfo.log.core.HistoryManager;
import com.alrarix.tools.ide.sysinfo.log.core.IHistoryManagerListener;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogManager;
import com.alrarix.tools.ide.sysinfo.ui.SWTSync;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSite;
import com.alrarix.tools.ide.target.ui.ITargetUIConstants;
import com.alrarix.tools.ide.target.ui.TargetElementLabelProvider;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The History view, the update site of ITargetUIConstants.HISTORY_VIEW_CONTROLLER_SITE_ID. It lists
 * each System Information Logger configuration with the logs it wrote. Expanding a log opens it as
 * an offline target through its connection type's delegate and puts the snapshot of its system in
 * the HistoryManager; its processes and threads, selected here, fill the system information views.
 */
public class HistoryView extends ViewPart implements IUpdateSite, IHistoryManagerListener {

	private TreeViewer viewer;
	private IUpdateController controller;

	public void createPartControl(Composite parent) {
		// The same licence check as the Target Navigator's.
		if (!QNXLicenseCheck.isValid(parent.getShell(), SysInfoPlugin.getDefault().getBundle())) {
			QNXLicenseCheck.createNoLicensingBlock(parent);
			return;
		}
		viewer = new TreeViewer(parent, SWT.MULTI);
		viewer.setContentProvider(new HistoryContentProvider());
		viewer.setLabelProvider(new HistoryLabelProvider());
		viewer.setInput(SysinfoLogCorePlugin.getDefault().getLogManager());
		getSite().setSelectionProvider(viewer);
		HistoryManager.getManager().addHistoryManagerListener(this);
		controller = TargetCorePlugin.getDefault().getUpdateMananger().registerControllerSite(this);
	}

	public void dispose() {
		if (viewer != null) {
			HistoryManager.getManager().removeHistoryManagerListener(this);
			TargetCorePlugin.getDefault().getUpdateMananger().deregisterControllerSite(this);
		}
		super.dispose();
	}

	public void setFocus() {
		if (viewer != null)
			viewer.getControl().setFocus();
	}

	/**
	 * The snapshot of the log's system in the history, the log being opened first if it is not
	 * there yet.
	 */
	static ITargetDataElementSnapshot open(ITargetConfiguration log) throws CoreException {
		ITargetDataElementSnapshot[] systems = HistoryManager.getManager().getTargetSystems();
		for (int i = 0; i < systems.length; i++) {
			if (log.equals(systems[i].getTargetModel().getConnection().getTargetConfiguration()))
				return systems[i];
		}
		ITargetConnection connection = log.getType().getDelegate().createConnection(log, new NullProgressMonitor());
		ITargetDataElementSnapshot system = connection.getTargetModel().getSnapshot(connection.getTargetModel().getSystem());
		HistoryManager.getManager().addTargetSystem(system);
		return system;
	}

	private void refresh() {
		SWTSync.asyncRun(getSite().getShell(), new Runnable() {
			public void run() {
				if (!viewer.getControl().isDisposed())
					viewer.refresh();
			}
		});
	}

	public void systemAdded(ITargetDataElementSnapshot newSystem) {
		refresh();
	}

	public void systemRemoved(ITargetDataElementSnapshot removedSystem) {
		refresh();
	}

	/**
	 * Called also when a log has been read into its target.
	 */
	public void systemChanged(ITargetDataElementSnapshot system) {
		refresh();
	}

	public String getSiteID() {
		return ITargetUIConstants.HISTORY_VIEW_CONTROLLER_SITE_ID;
	}

	/**
	 * A log does not change, so the participants' elements are read once each time they change.
	 */
	public void updateParticpantChanged() {
		ITargetRefreshRequest[] requests = controller.buildRefreshRequests();
		for (int i = 0; i < requests.length; i++) {
			requests[i].setDisposeOnCompletion(true);
			try {
				requests[i].start();
			} catch (CoreException e) {
				SysinfoLogCorePlugin.log(e);
			}
		}
	}

	public void targetRefreshComplete(ITargetRefreshRequest report) {
	}

	public void refreshed(IRefreshRequest request) {
	}

	public void refreshAborted(IRefreshRequest request) {
	}

	public void refreshFailed(IRefreshRequest request, String message) {
	}

	/**
	 * Logger configurations, their logs, and each opened log's system with its processes and
	 * threads.
	 */
	public static class HistoryContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			return ((SysinfoLogManager) input).getSysinfoLaunches();
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof ILaunchConfiguration)
				return SysinfoLogCorePlugin.getDefault().getLogManager().getLogConfigurations((ILaunchConfiguration) parent);
			if (parent instanceof ITargetConfiguration) {
				try {
					return new Object[] { open((ITargetConfiguration) parent) };
				} catch (CoreException e) {
					SysinfoLogCorePlugin.log(e);
					return new Object[0];
				}
			}
			return ((ITargetDataElement) parent).getChildren();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return !(element instanceof ITargetDataElement) || ((ITargetDataElement) element).getChildren().length > 0;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}

	public static class HistoryLabelProvider extends TargetElementLabelProvider {

		public String getText(Object element) {
			if (element instanceof ILaunchConfiguration)
				return ((ILaunchConfiguration) element).getName();
			if (element instanceof ITargetConfiguration)
				return ((ITargetConfiguration) element).getName();
			return super.getText(element);
		}
	}
}
