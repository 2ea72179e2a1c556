package com.alrarix.tools.ide.tests.targetjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.QconnLabelDecorator;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetPropertyPage;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection decorator marks the stand-in's target project while it is not
 * connected, and the target property page lists the services and versions the connected target
 * reports.
 */
public class TargetProjectPresentationTest {

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;

	@BeforeClass
	public static void makeTarget() throws Exception {
		target = StandInTarget.start();
		// The handle is taken before newTargetProject creates the project, so teardown can still
		// test exists() and delete it.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		// The connection may show up in the registry only some time after the project is created,
		// so the registry is polled for up to 20 seconds before the connection is read.
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host) != null, 20000));
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		// The finally block stops the target even when disconnecting or deleting the project
		// throws.
		try {
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	/** The calls the decorator made, as "method:quadrant" or "method:text". */
	private static List<String> decorate(Object element) throws Exception {
		List<String> calls = new ArrayList<>();
		// Every IDecoration call is recorded as its method name plus its last argument, or an
		// empty suffix when there are no arguments, so addOverlay(image, BOTTOM_LEFT) becomes
		// "addOverlay:" followed by that quadrant's int value.
		IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(), new Class<?>[] { IDecoration.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + ":" + (args == null ? "" : args[args.length - 1])); //$NON-NLS-1$ //$NON-NLS-2$
					return null;
				});
		// The decorator is created on the UI thread through UiSupport.sync and disposed in the
		// finally block even when decorate throws.
		QconnLabelDecorator decorator = UiSupport.sync(() -> new QconnLabelDecorator());
		try {
			decorator.decorate(element, decoration);
		} finally {
			decorator.dispose();
		}
		return calls;
	}

	@Test
	public void decoratorMarksOnlyTheDisconnectedTargetProject() throws Exception {
		connection.disconnect(new NullProgressMonitor());
		assertTrue(UiSupport.waitFor(() -> !connection.isConnected(), 10000));
		// Exactly one call is expected: an overlay in the bottom-left quadrant and no other
		// decoration.
		assertEquals("[addOverlay:" + IDecoration.BOTTOM_LEFT + "]", decorate(project).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// the model's system element of the same disconnected target is left alone
		assertEquals("[]", decorate(connection.getTargetModel().getSystem()).toString()); //$NON-NLS-1$
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
		// The connection is left connected when the test ends.
		assertEquals("[]", decorate(project).toString()); //$NON-NLS-1$
	}

	@Test
	public void propertyPageListsTheServicesOfTheConnectedTarget() throws Exception {
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
		IProject plain = UiSupport.project("plainNotATarget"); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				// The shell and page are disposed together in the finally block, so a failed
				// assertion leaves no stray shell behind.
				Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				QconnTargetPropertyPage page = new QconnTargetPropertyPage();
				try {
					page.setElement(project);
					page.createControl(shell);
					List<Table> tables = UiSupport.find(shell, Table.class);
					// The page is expected to hold two tables; the second one lists the services,
					// with the name in column 0 and the version in column 1, joined here as "name
					// version".
					assertEquals(2, tables.size());
					List<String> services = new ArrayList<>();
					for (TableItem item : tables.get(1).getItems())
						services.add(item.getText(0) + " " + item.getText(1)); //$NON-NLS-1$
					assertTrue(services.toString(), services.contains("sinfo 1.2")); //$NON-NLS-1$
					assertTrue(services.toString(), services.contains("cntl 1.1")); //$NON-NLS-1$
				} finally {
					page.dispose();
					shell.dispose();
				}
				// a project without the target nature gets only an explanation
				shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				page = new QconnTargetPropertyPage();
				try {
					page.setElement(plain);
					page.createControl(shell);
					// Only non-empty label texts are compared, so labels with empty text do not
					// count.
					assertEquals("[Project does not have a Target nature.]", UiSupport.find(shell, Label.class).stream() //$NON-NLS-1$
							.map(Label::getText).filter(t -> !t.isEmpty()).collect(Collectors.toList()).toString());
					assertEquals(0, UiSupport.find(shell, Table.class).size());
				} finally {
					page.dispose();
					shell.dispose();
				}
				return null;
			});
		} finally {
			// The plain project is deleted even when an assertion inside the UI block fails.
			plain.delete(true, true, null);
		}
	}
}
