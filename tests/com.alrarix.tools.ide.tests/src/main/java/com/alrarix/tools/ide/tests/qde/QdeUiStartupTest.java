package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * JQDE-10: the start-up checks of the QDE UI plug-in run the licence check; the licence library
 * stand-in refuses, so the plug-in warns with its "QNX License Validation Error" dialog (the IDE
 * keeps running). The dialogs are closed here.
 */
public class QdeUiStartupTest {

	@Test
	public void refusedLicenceIsReportedAtStartup() throws Exception {
		QdeUiPlugin.getDefault();
		List<String> closed = new ArrayList<>();
		assertTrue(closed.toString(), UiSupport.waitFor(() -> {
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog) {
						closed.add(shell.getText());
						((Dialog) shell.getData()).close();
					}
				}
			});
			return closed.contains("QNX License Validation Error"); //$NON-NLS-1$
		}, 30000));
	}
}
