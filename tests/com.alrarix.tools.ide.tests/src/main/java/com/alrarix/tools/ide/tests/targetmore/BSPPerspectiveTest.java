package com.alrarix.tools.ide.tests.targetmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The BSP perspective, which the board support package import opens when it finishes,
 * comes up under its id with the System Builder project view, the project explorer and the binary
 * inspector laid out.
 */
public class BSPPerspectiveTest {

	@Test
	public void perspectiveLaysOutTheSystemBuilderViews() throws Exception {
		List<String> views = UiSupport.sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IPerspectiveDescriptor before = window.getActivePage().getPerspective();
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.alrarix.tools.ide.BSPPerspective", window); //$NON-NLS-1$
			try {
				assertEquals("BSP", page.getPerspective().getLabel()); //$NON-NLS-1$
				List<String> ids = new ArrayList<>();
				for (IViewReference view : page.getViewReferences())
					ids.add(view.getId());
				return ids;
			} finally {
				IPerspectiveDescriptor bsp = page.getPerspective();
				page.setPerspective(before);
				page.closePerspective(bsp, false, false);
			}
		});
		for (String view : new String[] { "QNXSystemBuilderProjectView", "org.eclipse.ui.navigator.ProjectExplorer", //$NON-NLS-1$ //$NON-NLS-2$
				"QNXSystemBuilderBinaryInspector" }) //$NON-NLS-1$
			assertTrue(views.toString(), views.contains(view));
	}
}
