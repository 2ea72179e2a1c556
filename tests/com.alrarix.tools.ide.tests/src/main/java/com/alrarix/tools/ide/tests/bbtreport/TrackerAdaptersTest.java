/*
 * Serves a small HTTP peer on a free loopback port, points the device UI's bug-report adapters at
 * it, and records each request body so the tests can check what was sent. The handler answers by
 * content: a body containing Bug.create gets an XML-RPC struct with id 42, any other XML-RPC call
 * gets an empty struct, and everything else gets the reply field. Every response uses the status
 * field as its HTTP status. adapter() saves the stored active-adapter preference before switching
 * adapters, and stopPeer restores it and clears the issue-tracker system property. The XML-RPC
 * tests put the server URL into the plugin preference store and credentials into secure storage,
 * and remove both in finally blocks.
 */
package com.alrarix.tools.ide.tests.bbtreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.tests.UiSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bug-report adapters of the device UI, taken from the bugReportAdapters extension
 * point, send a report to a tracker on 127.0.0.1 that this test serves: the issue tracker gets a
 * multipart form (a refusal becomes an IOException), PRZilla gets User.login, Bug.create and
 * Bug.add_attachment over XML-RPC with the stored login.
 */
public class TrackerAdaptersTest {

	/**
	 * Created and started in startPeer for each test, and stopped in stopPeer.
	 */
	private HttpServer server;
	/**
	 * Request bodies in the order they arrived; the handler appends to it under its own lock.
	 */
	private final List<String> requests = new ArrayList<>();
	/**
	 * HTTP status for every response, XML-RPC replies included; setting it to 500 makes the server
	 * refuse from then on.
	 */
	private int status = 200;
	/**
	 * Body for requests that are not XML-RPC calls. It must be set before such a request arrives,
	 * because the handler calls getBytes on it.
	 */
	private String reply;
	/**
	 * Root URL of the peer, ending in '/', built once the server is bound.
	 */
	private String base;
	/**
	 * The active-adapter preference value read before a test switches adapters, or null if none
	 * was stored; stopPeer passes it back to the registry.
	 */
	private String savedAdapter;

	@Before
	public void startPeer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			// ISO-8859-1 maps every byte to one char, so a multipart body carrying zip bytes can
			// be searched with contains without decoding errors.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String answer;
			synchronized (requests) {
				requests.add(body);
				// Bug.create is tested first because a Bug.create call also contains methodName.
				// For example, a User.login call contains only methodName and gets the empty
				// struct, while a multipart form contains neither and gets reply.
				answer = body.contains("Bug.create") ? xmlRpc("<struct><member><name>id</name><value><int>42</int></value></member></struct>") //$NON-NLS-1$ //$NON-NLS-2$
						: body.contains("methodName") ? xmlRpc("<struct></struct>") : reply; //$NON-NLS-1$ //$NON-NLS-2$
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The content length is taken from the UTF-8 bytes, not from the string length, so the
			// two agree for any reply.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Built after start so it carries the port the system actually bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@After
	public void stopPeer() {
		server.stop(0);
		System.clearProperty("bugreport.jira"); //$NON-NLS-1$
		// Puts back the adapter that was active before adapter() changed it.
		BugReportAdapterRegistry.getInstance().setActiveAdapter(savedAdapter);
	}

	private static String xmlRpc(String value) {
		return "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value + "</value></param></params></methodResponse>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The adapter made active the way the preference page does, and a report it fills. */
	private IBugReportAdapter adapter(String id, Report[] report) {
		BugReportAdapterRegistry registry = BugReportAdapterRegistry.getInstance();
		// Must be read before setActiveAdapter below changes the stored value.
		savedAdapter = InstanceScope.INSTANCE.getNode(BugReportUtil.PREF_QNAME).get(BugReportUtil.BUGREPORT_PREFERENCE_PROPERTY, null);
		registry.setActiveAdapter(id);
		// The adapter comes from the active descriptor, so id must name an adapter registered
		// through the extension point.
		IBugReportAdapter adapter = registry.getActiveAdapterDescriptor().getAdapter();
		// The report is passed out through a one-element array because the method returns the
		// adapter. It is created after the switch, and the XML-RPC test checks that its reporter
		// email already holds the stored username.
		report[0] = BugReportUtil.createReport();
		report[0].setSummary("Crash in the tests " + id); //$NON-NLS-1$
		return adapter;
	}

	@Test
	public void issueTrackerGetsTheFormAndRefusalsFail() throws Exception {
		// The adapter posts its form to this URL; stopPeer clears the property again.
		System.setProperty("bugreport.jira", base + "submit"); //$NON-NLS-1$ //$NON-NLS-2$
		// Plain-text answer returned for the form post, the only request here that is not an
		// XML-RPC call.
		reply = "BBTEN-7\n"; //$NON-NLS-1$
		Report[] made = new Report[1];
		IBugReportAdapter jira = adapter(BugReportUtil.BUGREPORT_BBT_JIRA_ADAPTER, made);
		Report report = made[0];
		jira.send(report, new NullProgressMonitor());
		// The first recorded body is the multipart form, which must carry a summary field with the
		// report's summary and the zip file part.
		String form = requests.get(0);
		assertTrue(form, form.contains("name=\"summary\"") && form.contains("Crash in the tests " + BugReportUtil.BUGREPORT_BBT_JIRA_ADAPTER)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(form.contains("filename=\"report.bugreport.zip\"")); //$NON-NLS-1$

		// From here on every response has status 500, and send must throw an IOException whose
		// message is the reason phrase for that status.
		status = 500;
		try {
			jira.send(report, new NullProgressMonitor());
			fail("a refused report must not pass as sent"); //$NON-NLS-1$
		} catch (IOException e) {
			assertEquals("Internal Server Error", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void przillaLogsInFilesAndAttaches() throws Exception {
		IPreferenceStore store = BBTUIPlugin.getDefault().getPreferenceStore();
		// Credentials live in secure storage under this root: the username in a node named after
		// the URL, and the password in a node named after the URL plus the username.
		ISecurePreferences root = SecurePreferencesFactory.getDefault().node("/bugreport/przilla"); //$NON-NLS-1$
		String user = "tester@example.invalid"; //$NON-NLS-1$
		// Node names are URL-encoded because the '/' characters in base would otherwise split the
		// path into child nodes.
		String urlNode = URLEncoder.encode(base, "UTF-8"); //$NON-NLS-1$
		String userNode = URLEncoder.encode(base + user, "UTF-8"); //$NON-NLS-1$
		store.setValue("bugreport.przilla.url", base); //$NON-NLS-1$
		try {
			// The username is stored unencrypted and the password encrypted, as the last argument
			// of put selects.
			root.node(urlNode).put("username", user, false); //$NON-NLS-1$
			root.node(userNode).put("password", "secret", true); //$NON-NLS-1$ //$NON-NLS-2$
			Report[] made = new Report[1];
			IBugReportAdapter przilla = adapter(BugReportUtil.BUGREPORT_BBT_PRIZILLA_ADAPTER, made);
			Report report = made[0];
			assertEquals(user, report.getReporter().getEmail());
			przilla.send(report, new NullProgressMonitor());
			// Exactly three calls, checked in the order the server received them: login, create
			// and attachment.
			assertEquals(3, requests.size());
			assertTrue(requests.get(0), requests.get(0).contains("User.login") && requests.get(0).contains("secret")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(requests.get(1).contains("Bug.create") && requests.get(1).contains("Crash in the tests " + BugReportUtil.BUGREPORT_BBT_PRIZILLA_ADAPTER)); //$NON-NLS-1$ //$NON-NLS-2$
			// The attachment's file name carries the id 42 from the peer's Bug.create reply, which
			// gives "report_PR42.bugreport.zip".
			assertTrue(requests.get(2).contains("Bug.add_attachment") && requests.get(2).contains("report_PR42.bugreport.zip")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// removeNode only marks the nodes removed; flush writes the removal to the secure
			// store.
			root.node(urlNode).removeNode();
			root.node(userNode).removeNode();
			root.flush();
			store.setToDefault("bugreport.przilla.url"); //$NON-NLS-1$
		}
	}

	@Test
	public void przillaSendsWithALoginTheUserChoseNotToSaveAndStoresNone() throws Exception {
		IPreferenceStore store = BBTUIPlugin.getDefault().getPreferenceStore();
		ISecurePreferences root = SecurePreferencesFactory.getDefault().node("/bugreport/przilla"); //$NON-NLS-1$
		String user = "unsaved@example.invalid"; //$NON-NLS-1$
		String urlNode = URLEncoder.encode(base, "UTF-8"); //$NON-NLS-1$
		String userNode = URLEncoder.encode(base + user, "UTF-8"); //$NON-NLS-1$
		store.setValue("bugreport.przilla.url", base); //$NON-NLS-1$
		try {
			Report[] made = new Report[1];
			IBugReportAdapter przilla = adapter(BugReportUtil.BUGREPORT_BBT_PRIZILLA_ADAPTER, made);
			// the login dialog: a username and password typed in, "Save password" unchecked, OK
			UiSupport.closingDialogs(() -> {
				przilla.send(made[0], new NullProgressMonitor());
				return null;
			}, dialog -> {
				// Editable Text fields in widget order: the first takes the username and the
				// second the password; read-only texts are skipped.
				List<Text> fields = new ArrayList<>();
				for (Text text : UiSupport.find(dialog.getShell(), Text.class))
					if ((text.getStyle() & SWT.READ_ONLY) == 0)
						fields.add(text);
				fields.get(0).setText(user);
				fields.get(1).setText("typed"); //$NON-NLS-1$
				// Every check box is cleared, and Selection is fired afterwards because
				// setSelection alone sends no event to the dialog's listeners.
				for (Button button : UiSupport.find(dialog.getShell(), Button.class))
					if ((button.getStyle() & SWT.CHECK) != 0) {
						button.setSelection(false);
						button.notifyListeners(SWT.Selection, new Event());
					}
				for (Button button : UiSupport.find(dialog.getShell(), Button.class))
					if (IDialogConstants.OK_LABEL.equals(button.getText())) {
						button.notifyListeners(SWT.Selection, new Event());
						// Stops after the first OK button so the dialog is confirmed only once.
						break;
					}
			});
			assertEquals(3, requests.size());
			// The typed password, never stored, must appear in the Bug.create call's own body.
			assertTrue(requests.get(1), requests.get(1).contains("Bug.create") && requests.get(1).contains("typed")); //$NON-NLS-1$ //$NON-NLS-2$
			// Declining to save the password must leave no node for this user.
			assertFalse(root.nodeExists(userNode));
		} finally {
			// nodeExists is checked first because node() would create the node it is asked for.
			if (root.nodeExists(urlNode))
				root.node(urlNode).removeNode();
			if (root.nodeExists(userNode))
				root.node(userNode).removeNode();
			root.flush();
			store.setToDefault("bugreport.przilla.url"); //$NON-NLS-1$
		}
	}
}
