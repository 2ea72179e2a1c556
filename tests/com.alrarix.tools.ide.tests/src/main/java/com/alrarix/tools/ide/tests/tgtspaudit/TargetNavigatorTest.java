/*
 * Exercises the target navigator view in two ways. The first opens the view through the workbench
 * and checks that its part holds the licence diagnostic label and no tree. The second builds a
 * TreeViewer in its own shell over the target registry and drives the view's RefreshTarget and
 * RemoveTarget actions against the target from StandInTarget. Order matters in the second test:
 * the project and connection exist before the viewer takes the registry, a process runs on the
 * target before Refresh, and cleanup in finally undoes only the steps that were reached.
 */
package com.alrarix.tools.ide.tests.tgtspaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.internal.ui.actions.RefreshTarget;
import com.alrarix.tools.ide.target.internal.ui.actions.RemoveTarget;
import com.alrarix.tools.ide.target.ui.ITargetUIConstants;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.junit.Test;

/**
 * The Target Navigator opens from the running IDE and shows only the licence notice (the
 * licence stand-in refuses); behind it, over the tree the view would build on the target registry,
 * its Refresh action refreshes the stand-in target's processes for the view's update site and its
 * Delete action, confirmed, removes the target and its project.
 */
@SuppressWarnings("restriction")
public class TargetNavigatorTest {

	@Test
	public void navigatorShowsTheLicenceNotice() throws Exception {
		// closingDialogs runs the block and closes any dialog it opens; its result, used in the
		// delete step below, lists their titles.
		UiSupport.closingDialogs(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart view = page.showView(ITargetUIConstants.ID_TARGET_VIEW);
			try {
				// The search starts from the part's own widget, so labels and trees of other parts
				// in the window do not count.
				Composite control = (Composite) ((PartSite) view.getSite()).getModel().getWidget();
				// No Tree at all means the view stopped before building its viewer; the notice is
				// matched by exact text.
				assertTrue(UiSupport.find(control, Tree.class).isEmpty());
				assertTrue(UiSupport.find(control, Label.class).stream()
						.anyMatch(l -> l.getText().equals(QNXLicenseCheck.getStandardDiagnosticMessage())));
			} finally {
				// Hidden in finally so a failed assertion does not leave the view open for later
				// tests.
				page.hideView(view);
			}
			return null;
		});
	}

	@Test
	public void refreshAndDeleteTheSelectedTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		// One-element arrays let the lambdas set the shell and view while the finally block can
		// still reach whatever was made.
		Shell[] shell = new Shell[1];
		IViewPart[] view = new IViewPart[1];
		ITargetConnection connection = null;
		try {
			target.newTargetProject();
			// newTargetProject registers the connection under the target's host name, which is
			// also the project name checked after the delete.
			connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
			connection.connect(new NullProgressMonitor(), 10000);
			ITargetDataElement system = connection.getTargetModel().getSystem();
			// the open view (behind its notice) keeps the update site of its Refresh action
			UiSupport.closingDialogs(() -> view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(ITargetUIConstants.ID_TARGET_VIEW));
			// The viewer is made on the UI thread in a separate shell, because the opened view
			// shows its notice instead of a tree.
			TreeViewer viewer = UiSupport.sync(() -> {
				shell[0] = new Shell(Display.getCurrent());
				TreeViewer v = new TreeViewer(shell[0], SWT.MULTI);
				v.setContentProvider(new NewTargetTreeContentProvider(3));
				v.setInput(TargetCorePlugin.getDefault().getTargetRegistry());
				return v;
			});
			// The launch starts "/bin/sleep 60" on the target, so a process with a known pid stays
			// alive through the refresh; the pid is read before dispose.
			TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
			int pid;
			try {
				launch.setCommand(new String[] { "/bin/sleep", "60" }); //$NON-NLS-1$ //$NON-NLS-2$
				launch.launch();
				pid = launch.getPid();
			} finally {
				launch.dispose();
			}
			// the view's actions, made before its selection as the view makes them
			RefreshTarget refresh = UiSupport.sync(() -> new RefreshTarget(viewer, new DataKey[] { IDataKeyList.sysProcesses, IDataKeyList.sysHostName },
					ITargetUIConstants.TARGET_VIEW_CONTROLLER_SITE_ID));
			RemoveTarget remove = UiSupport.sync(() -> new RemoveTarget(viewer));
			UiSupport.sync(() -> {
				viewer.setSelection(new StructuredSelection(system));
				return null;
			});
			// Checked before run, so a disabled action fails here instead of silently doing
			// nothing.
			assertTrue(refresh.isEnabled());
			UiSupport.sync(() -> {
				refresh.run();
				return null;
			});
			// the tree lists the target's system, its processes under it
			assertTrue(UiSupport.waitFor(() -> Arrays.stream(system.getChildren()).anyMatch(p -> ProcessHelper.getPid(p) == pid), 10000));
			// Both the content provider's top-level elements and the system's children are
			// checked, so the tree itself must show the refreshed data.
			List<Object> top = Arrays.asList(UiSupport.sync(() -> ((NewTargetTreeContentProvider) viewer.getContentProvider())
					.getElements(TargetCorePlugin.getDefault().getTargetRegistry())));
			assertTrue(top.toString(), top.contains(system));
			assertTrue(Arrays.asList(UiSupport.sync(() -> ((NewTargetTreeContentProvider) viewer.getContentProvider()).getChildren(system)))
					.stream().anyMatch(p -> ProcessHelper.getPid((ITargetDataElement) p) == pid));

			assertTrue(remove.isEnabled());
			// The second argument presses Yes in each dialog opened by run; exactly one dialog,
			// titled "Confirm Delete", must appear.
			List<String> asked = UiSupport.closingDialogs(() -> {
				remove.run();
				return null;
			}, confirm -> UiSupport.find(confirm.getShell(), Button.class).stream().filter(b -> b.getText().equals("Yes")).findFirst().get() //$NON-NLS-1$
					.notifyListeners(SWT.Selection, null));
			assertEquals(Arrays.asList("Confirm Delete"), asked); //$NON-NLS-1$
			assertNull(TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host));
			assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).exists());
			// the target manager lets go of its system data (else a later target of this name finds it)
			assertNull(TargetCorePlugin.getTargetManager().getTarget(connection));
			// Cleared so the finally block does not disconnect a connection that has already been
			// removed.
			connection = null;
		} finally {
			// Widget cleanup runs on the UI thread, and each part is null-checked because a
			// failure may come before it was made.
			UiSupport.sync(() -> {
				if (shell[0] != null)
					shell[0].dispose();
				if (view[0] != null)
					view[0].getSite().getPage().hideView(view[0]);
				return null;
			});
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			// Covers a failure before the delete step; the project is deleted with its content and
			// forced.
			if (ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).exists())
				ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			// The target stops last, after its connection and project are gone.
			target.stop();
		}
	}
}
