/*
 * Drives a ScreenshotWindow overlay on the UI thread through UiSupport.sync, sending key-down
 * events straight to its shell and recording the listener's callbacks in two lists. The overlay
 * shell is found by comparing the workbench shell's child shells before and after open. Enter must
 * produce one image and dispose the shell. The same window object is then reopened, and ESC must
 * close it with no new image, so shellClosed has fired twice in all.
 */
package com.alrarix.tools.ide.tests.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.screenshot.IScreenshotListener;
import com.alrarix.tools.utils.ui.screenshot.internal.ScreenshotWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The screenshot overlay captures the area inside its frame on Enter and closes; ESC
 * closes it without a capture.
 */
public class ScreenshotWindowTest {

	/**
	 * Returns the child shell that open added; reading parent.getShells() before the call is what
	 * lets the loop pick out the new one.
	 */
	private static Shell open(ScreenshotWindow window) {
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		parent.forceActive();
		List<Shell> before = Arrays.asList(parent.getShells());
		window.open(parent);
		for (Shell shell : parent.getShells())
			if (!before.contains(shell))
				return shell;
		// Reached when open added no child shell to the parent.
		throw new AssertionError("no overlay"); //$NON-NLS-1$
	}

	/**
	 * Calls the shell's KeyDown listeners directly with only keyCode set, so no real keyboard
	 * input or focus is involved.
	 */
	private static void press(Shell shell, int key) {
		Event event = new Event();
		event.keyCode = key;
		shell.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	public void enterCapturesAndEscCloses() throws Exception {
		List<Image> images = new ArrayList<>();
		List<String> closed = new ArrayList<>();
		IScreenshotListener listener = new IScreenshotListener() {
			public void shellActivated(ShellEvent event) {
			}

			public void shellClosed(ShellEvent event) {
				closed.add("closed"); //$NON-NLS-1$
			}

			public void shellDeactivated(ShellEvent event) {
			}

			public void screenshotCaptured(Image image) {
				images.add(image);
			}
		};
		UiSupport.sync(() -> {
			ScreenshotWindow window = new ScreenshotWindow();
			window.addScreenshotListener(listener);
			Shell overlay = open(window);
			press(overlay, SWT.CR);
			// Enter should capture and then dispose the overlay; the check is repeated until it
			// holds or the 5000 limit passes.
			assertTrue(UiSupport.waitFor(() -> overlay.isDisposed(), 5000));
			assertEquals(1, images.size());
			// the area inside the frame of the 300 x 300 overlay
			assertTrue(images.get(0).getBounds().width > 250 && images.get(0).getBounds().width < 300);
			// SWT images hold system resources and are disposed by whoever receives them.
			images.get(0).dispose();

			Shell again = open(window);
			assertTrue(window.isVisible());
			press(again, SWT.ESC);
			// Unlike Enter, ESC is checked without waiting, so the overlay must already be
			// disposed when the key handler returns.
			assertTrue(again.isDisposed());
			assertFalse(window.isVisible());
			assertEquals(1, images.size());
			// One close from the Enter run and one from the ESC run.
			assertEquals(2, closed.size());
			return null;
		});
	}
}
