/*
 * Tests the samples feature end to end: a command that opens the samples editor, and a servlet
 * under the help server that answers JSON queries and installs a sample archive from a URL.
 * installSample builds a zip in memory, serves it from a short-lived HttpServer and asks the
 * servlet to install it. The install tests call it inside UiSupport.closingDialogs, with confirm
 * answering the servlet's question, and compare the returned list with dialog titles. Each install
 * test stops its server in finally.
 */
package com.alrarix.tools.ide.tests.welcomesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.welcome.Activator;
import com.alrarix.tools.ide.welcome.samples.OpenSamplesCommand;
import com.alrarix.tools.ide.welcome.samples.SamplesEditor;
import com.alrarix.tools.ide.welcome.samples.SamplesEditorInput;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The samples page (command, editor) and its servlet, which, once the user agrees to the
 * download, imports a sample archive downloaded from the samples site (served here on 127.0.0.1) as
 * a workspace project.
 */
@SuppressWarnings("restriction")
public class SamplesTest {

	/** Serves the archive of the entries (path, text) on 127.0.0.1 and asks the servlet to install it. */
	private static HttpServer installSample(Map<String, String> entries) throws Exception {
		// Each key becomes a path inside the archive and each value its UTF-8 content. Closing the
		// ZipOutputStream at the end of the try finishes the archive before its size is read
		// below.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// sample URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/sample.zip", exchange -> { //$NON-NLS-1$
			// The length sent is the exact archive size, and closing the exchange completes the
			// response.
			exchange.sendResponseHeaders(200, zip.size());
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		server.start();
		String sample = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.zip"; //$NON-NLS-1$ //$NON-NLS-2$
		// The sample URL is encoded because it is itself a query value. A 200 here does not mean
		// the import is done; the callers still wait for its results.
		assertEquals(200, get("action=installsample&what=" + URLEncoder.encode(sample, "UTF-8")).getResponseCode()); //$NON-NLS-1$ //$NON-NLS-2$
		// Returned so the caller can stop it once the test ends.
		return server;
	}

	/** Answers the servlet's question before it downloads a sample with OK. */
	private static void confirm(Dialog dialog) {
		// Only the dialog titled "Sample Import" is answered. The mnemonic "&" is removed before
		// matching, so "&OK" also counts. The selection is sent as an event rather than a real
		// click.
		if ("Sample Import".equals(dialog.getShell().getText())) //$NON-NLS-1$
			for (Button button : UiSupport.find(dialog.getShell(), Button.class))
				if (button.getText().replace("&", "").equals("OK")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					button.notifyListeners(SWT.Selection, new Event());
	}

	private static HttpURLConnection get(String query) throws Exception {
		URL servlet = BaseHelpSystem.resolve("/", "/help/qnxsamples"); //$NON-NLS-1$ //$NON-NLS-2$
		// The query is appended after "?" unchanged, so callers must encode any values themselves.
		return (HttpURLConnection) new URL(servlet + "?" + query).openConnection(); //$NON-NLS-1$
	}

	@Test
	public void commandOpensTheSamplesEditorOnce() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			// The command runs twice, and the second run must reuse the editor: exactly one editor
			// matches the input afterwards.
			handlers.executeCommand(OpenSamplesCommand.ID, null);
			IEditorPart editor = page.findEditor(new SamplesEditorInput());
			try {
				// instanceof is false for null, so this also fails when the command opened no
				// editor.
				assertTrue(editor instanceof SamplesEditor);
				assertEquals("Samples", editor.getTitle()); //$NON-NLS-1$
				handlers.executeCommand(OpenSamplesCommand.ID, null);
				assertEquals(1, page.findEditors(new SamplesEditorInput(), SamplesEditor.ID, IWorkbenchPage.MATCH_INPUT).length);
			} finally {
				page.closeEditor(editor, false);
			}
			return null;
		});
	}

	@Test
	public void initialRequestIsAnsweredWithJson() throws Exception {
		HttpURLConnection connection = get("action=get&what=initial"); //$NON-NLS-1$
		assertEquals(200, connection.getResponseCode());
		// assertEquals compares the whole header, so a charset parameter on the content type would
		// fail it.
		assertEquals("application/json", connection.getContentType()); //$NON-NLS-1$
		assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin")); //$NON-NLS-1$ //$NON-NLS-2$
		try (InputStream in = connection.getInputStream()) {
			JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// getString throws a JSONException if the reply has no "eport" key.
			assertEquals("80", json.getString("eport")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void installedSampleBecomesAWorkspaceProject() throws Exception {
		// The name matches the <name> in the archive's .project below, which the import is
		// expected to use as the project name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SamplesTestProject"); //$NON-NLS-1$
		HttpServer[] server = { null };
		try {
			// the wait turns the event loop, which the question and the import's progress dialogs need
			List<String> closed = UiSupport.closingDialogs(() -> {
				// Every entry lies under a top "sample/" folder. The later check that no "sample"
				// folder exists shows the import puts its contents at the project root.
				server[0] = installSample(Map.of(
						"sample/.project", "<?xml version=\"1.0\"?><projectDescription><name>SamplesTestProject</name></projectDescription>", //$NON-NLS-1$ //$NON-NLS-2$
						"sample/src/main.c", "int main(void) { return 0; }\n", //$NON-NLS-1$ //$NON-NLS-2$
						"sample/assets/main.qml", "// main page\n")); //$NON-NLS-1$ //$NON-NLS-2$
				return UiSupport.waitFor(() -> project.getFile("assets/main.qml").exists(), 30000); //$NON-NLS-1$
			}, SamplesTest::confirm);
			// the download is asked for first
			assertEquals(List.of("Sample Import"), closed); //$NON-NLS-1$
			// Checked again because the boolean the wait returned is not asserted.
			assertTrue(project.getFile("assets/main.qml").exists()); //$NON-NLS-1$
			// With no rule given, the operation takes the workspace root, so it returns only after
			// a running import has released the workspace.
			ResourcesPlugin.getWorkspace().run((IWorkspaceRunnable) monitor -> { }, null); // the import operation ends
			assertTrue(project.isOpen());
			assertTrue(project.getFile("src/main.c").exists()); //$NON-NLS-1$
			assertFalse(project.getFolder("sample").exists()); //$NON-NLS-1$
		} finally {
			// Null when installSample threw before returning its server.
			if (server[0] != null)
				server[0].stop(0);
			// Forced deletion that also removes the content on disk, so a rerun starts without the
			// project.
			project.delete(true, true, null);
		}
	}

	@Test
	public void archiveWithoutAProjectIsReportedAndImportsNothing() throws Exception {
		// A CopyOnWriteArrayList, because the listener may add from the import's thread while the
		// wait reads on another.
		List<String> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Activator.getDefault().getLog().addLogListener(listener);
		HttpServer[] server = { null };
		// Counted beforehand so the assertion below shows the failed import added no project.
		int projects = ResourcesPlugin.getWorkspace().getRoot().getProjects().length;
		try {
			List<String> closed = UiSupport.closingDialogs(() -> {
				server[0] = installSample(Map.of("readme.txt", "no project here\n")); //$NON-NLS-1$ //$NON-NLS-2$
				// The failure is seen through the plug-in log message, awaited for up to 30000 ms.
				return UiSupport.waitFor(() -> logged.contains("Unable to determine project name"), 30000); //$NON-NLS-1$
			}, SamplesTest::confirm);
			// The question comes first, then an "Error" dialog, in that order.
			assertEquals(List.of("Sample Import", "Error"), closed); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(projects, ResourcesPlugin.getWorkspace().getRoot().getProjects().length);
		} finally {
			// Removed in finally so that later tests' log messages no longer reach this list.
			Activator.getDefault().getLog().removeLogListener(listener);
			if (server[0] != null)
				server[0].stop(0);
		}
	}
}
