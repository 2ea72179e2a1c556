/*
 * Builds a one-item navigation bar in a throwaway shell on the UI thread, measures the item's
 * control while a stub provider reports an error, then removes that provider and checks that the
 * control shrinks to its preferred width.
 */
package com.alrarix.tools.ide.tests.bbtworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.internal.ui.navbar.IStatusListener;
import com.alrarix.tools.bbt.internal.ui.navbar.IStatusProvider;
import com.alrarix.tools.bbt.internal.ui.navbar.NavigationBar;
import com.alrarix.tools.bbt.internal.ui.navbar.NavigationItem;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The navigation bar of the deployment setup wizard. An item in icon mode whose only provider
 * reports an error is laid out again without the error icon once that provider is removed.
 */
public class SetupNavigationBarTest {

	@Test
	public void removingTheOnlyErrorProviderLaysTheItemOutAgain() throws Exception {
		// The stub always reports ERROR and ignores listeners, so no status event ever fires; only
		// removeStatusProvider itself can make the item drop the error.
		IStatusProvider provider = new IStatusProvider() {
			public IStatus getStatus() {
				return new Status(IStatus.ERROR, "bbtworkflow", "No device"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			public void addListener(IStatusListener statusListener) {
			}

			public void removeListener(IStatusListener statusListener) {
			}
		};
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				NavigationBar bar = new NavigationBar(1);
				NavigationItem item = new NavigationItem();
				item.setText("Device Setup"); //$NON-NLS-1$
				bar.addGroup(item);
				// Adding the provider before createControl means the first layout already includes
				// the error.
				item.addStatusProvider(provider);
				Composite top = (Composite) bar.createControl(shell);
				// A fixed size and a deep layout give the control a real width before it is
				// measured; unlaid widgets could still be zero wide.
				top.setSize(600, 40);
				top.layout(true, true);
				Control[] children = top.getChildren();
				// Takes the first child of the top composite's last child as the item's control,
				// so this depends on that widget-tree shape.
				Control control = ((Composite) children[children.length - 1]).getChildren()[0];
				int withError = control.getSize().x;
				item.removeStatusProvider(provider);
				assertTrue(control.getSize().x < withError);
				// Matching computeSize shows the removal relaid the control out fully, not merely
				// to some smaller width.
				assertEquals(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, control.getSize().x);
			} finally {
				// Disposing in finally frees the bar's widgets even when an assertion fails.
				shell.dispose();
			}
			return null;
		});
	}
}
