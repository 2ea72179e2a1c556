/*
 * Checks two things in the running workbench. First, the help server serves the bundle's offline
 * error page under a fixed help path and fails other names under it. Second, the welcome editor,
 * expected to be open after start-up, falls back to that page when its site address gets no
 * answer. The second test changes the "welcome.url" system property and always puts back the
 * earlier value, or clears it.
 */
package com.alrarix.tools.ide.tests.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.welcome.Activator;
import com.alrarix.tools.ide.welcome.WelcomeEditor;
import com.alrarix.tools.ide.welcome.WelcomeEditorInput;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The welcome editor opened at start-up, and its offline page served by
 * the help server when the welcome site cannot be reached.
 */
@SuppressWarnings("restriction")
public class WelcomeTest {

	/**
	 * Reads the whole stream as UTF-8 text and closes it, so callers get the body as one string
	 * with no stream left open.
	 */
	private static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void offlinePageIsServedByTheHelpServer() throws Exception {
		// The expected text is the bundle's own file; false turns off path variable substitution,
		// so the file is opened exactly at this path.
		String page = read(FileLocator.openStream(Activator.getDefault().getBundle(), new Path("assets/fourohfour/error.html"), false)); //$NON-NLS-1$
		HttpURLConnection connection = (HttpURLConnection) BaseHelpSystem.resolve("/", "/help/qnxFourOhFour").openConnection(); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(200, connection.getResponseCode());
		// Both sides are trimmed, so only leading or trailing whitespace may differ between the
		// file and the response.
		assertEquals(page.trim(), read(connection.getInputStream()).trim());
		// A request for another page under the same help path must fail with a status of 400 or
		// above.
		URL missing = BaseHelpSystem.resolve("/no-such-page.html", "/help/qnxFourOhFour"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(((HttpURLConnection) missing.openConnection()).getResponseCode() >= 400);
	}

	@Test
	public void welcomeEditorShowsTheOfflinePageWhenTheSiteIsUnreachable() throws Exception {
		// Kept for the finally block; null means the property was unset, so it is cleared there,
		// because System.setProperty rejects a null value.
		String url = System.getProperty("welcome.url"); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Waits up to 10000 ms for the start-up editor, found with a new
				// WelcomeEditorInput, which works because findEditor matches inputs by equals.
				assertTrue("opened at start-up", UiSupport.waitFor(() -> page.findEditor(new WelcomeEditorInput()) != null, 10000)); //$NON-NLS-1$
				// Opening at start-up is expected to store the bundle version under
				// "welcome.lastOpen" in the plug-in's preferences.
				assertEquals(Activator.getDefault().getBundle().getVersion().toString(), Activator.getDefault().getPreferenceStore().getString("welcome.lastOpen")); //$NON-NLS-1$
				// Closed without saving so that the next open creates a new editor, which reads
				// the changed address.
				page.closeEditor(page.findEditor(new WelcomeEditorInput()), false);

				// Points the editor at an address on the local host where the test expects no site
				// to answer.
				System.setProperty("welcome.url", "http://localhost:1/welcome"); //$NON-NLS-1$ //$NON-NLS-2$
				IEditorPart editor = page.openEditor(new WelcomeEditorInput(), WelcomeEditor.ID);
				try {
					// One-element array so the polling lambda can store the browser, since
					// captured locals must be effectively final.
					Browser[] offline = { null };
					// Each poll scans every Browser in the editor's shell and keeps the last
					// visible one under the offline help path. It succeeds only once that
					// browser's text holds the page's message, so a browser with the address but
					// not yet the content keeps the wait going, for up to 20000 ms.
					boolean shown = UiSupport.waitFor(() -> {
						for (Browser browser : UiSupport.find(editor.getSite().getShell(), Browser.class))
							if (browser.isVisible() && browser.getUrl().contains("/help/qnxFourOhFour")) //$NON-NLS-1$
								offline[0] = browser;
						return offline[0] != null && offline[0].getText().contains("The page is not available"); //$NON-NLS-1$
					}, 20000);
					assertTrue("the offline page is shown", shown); //$NON-NLS-1$
				} finally {
					// In finally, so a failed assertion still closes the editor for later tests.
					page.closeEditor(editor, false);
				}
				return null;
			});
		} finally {
			if (url == null)
				System.clearProperty("welcome.url"); //$NON-NLS-1$
			else
				System.setProperty("welcome.url", url); //$NON-NLS-1$
		}
	}
}
