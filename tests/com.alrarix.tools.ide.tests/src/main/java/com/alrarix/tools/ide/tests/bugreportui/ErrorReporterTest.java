package com.alrarix.tools.ide.tests.bugreportui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ErrorCache;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;
import com.alrarix.tools.ide.tests.UiSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * An internal error (logged by a plug-in) becomes a bug report that the
 * bug report UI sends through the active adapter to a tracker this test serves on 127.0.0.1, once
 * per distinct error, following the mode chosen for internal errors, and shows the outcome.
 */
public class ErrorReporterTest {

	private static final String TITLE = "Bug Report"; //$NON-NLS-1$
	private static final String JOB = "Reporting an internal error"; //$NON-NLS-1$
	private static final String STATE = "bugreport.state"; //$NON-NLS-1$
	private static final String PRZILLA_URL = "bugreport.przilla.url"; //$NON-NLS-1$
	private static final long TIMEOUT = 60000;

	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	private volatile int status = 200;
	private String base;
	private final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(BugReportUtil.PREF_QNAME);
	private String savedAdapter;
	private String savedState;
	private final List<String> secureNodes = new ArrayList<>();

	@Before
	public void startPeer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			synchronized (requests) {
				requests.add(body);
			}
			String answer = body.contains("Bug.create") ? xmlRpc("<struct><member><name>id</name><value><int>42</int></value></member></struct>") //$NON-NLS-1$ //$NON-NLS-2$
					: body.contains("methodName") ? xmlRpc("<struct></struct>") : "BBTEN-9\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		savedAdapter = node.get(BugReportUtil.BUGREPORT_PREFERENCE_PROPERTY, null);
		savedState = node.get(STATE, null);
		// the first reading in a workspace turns reports off once; the user's later choice stands
		BugReportUtil.getReportOnError();
	}

	@After
	public void stopPeer() throws Exception {
		BugReportUtil.setReportOnError(ReportOnError.NEVER);
		// what a failed test left open is declined, so that no report is made afterwards
		long end = System.currentTimeMillis() + TIMEOUT;
		boolean open = true;
		while ((open || reporting()) && System.currentTimeMillis() < end) {
			open = UiSupport.sync(() -> {
				boolean found = false;
				for (Shell shell : Display.getCurrent().getShells())
					if (!shell.isDisposed() && shell.getData() instanceof MessageDialog && TITLE.equals(shell.getText()))
						for (Button b : UiSupport.find(shell, Button.class))
							if (b.getText().replace("&", "").matches("No|OK")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								b.notifyListeners(SWT.Selection, new Event());
								found = true;
							}
				return found;
			});
			Thread.sleep(50);
		}
		server.stop(0);
		System.clearProperty("bugreport.jira"); //$NON-NLS-1$
		BBTUIPlugin.getDefault().getPreferenceStore().setToDefault(PRZILLA_URL);
		ISecurePreferences root = SecurePreferencesFactory.getDefault().node("/bugreport/przilla"); //$NON-NLS-1$
		for (String name : secureNodes)
			root.node(name).removeNode();
		root.flush();
		if (savedState != null)
			node.put(STATE, savedState);
		else
			node.remove(STATE);
		BugReportAdapterRegistry.getInstance().setActiveAdapter(savedAdapter);
		ErrorCache.INSTANCE.purge();
	}

	private static String xmlRpc(String value) {
		return "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value + "</value></param></params></methodResponse>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The adapter and the mode chosen as the preference page stores them. */
	private static void choose(String adapterId, ReportOnError mode) {
		BugReportAdapterRegistry.getInstance().setActiveAdapter(adapterId);
		BugReportUtil.setReportOnError(mode);
	}

	/** The PRZilla adapter pointed at the peer, with this login in its secure storage (none when null). */
	private void przilla(String user) throws Exception {
		BBTUIPlugin.getDefault().getPreferenceStore().setValue(PRZILLA_URL, base);
		ISecurePreferences root = SecurePreferencesFactory.getDefault().node("/bugreport/przilla"); //$NON-NLS-1$
		String urlNode = URLEncoder.encode(base, "UTF-8"); //$NON-NLS-1$
		secureNodes.add(urlNode);
		if (user != null) {
			String userNode = URLEncoder.encode(base + user, "UTF-8"); //$NON-NLS-1$
			secureNodes.add(userNode);
			root.node(urlNode).put("username", user, false); //$NON-NLS-1$
			root.node(userNode).put("password", "secret", true); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** An internal error, as a plug-in logs it. */
	private static IStatus error(String marker) {
		return new Status(IStatus.ERROR, "com.alrarix.tools.ide.tests", "Internal error " + marker, new IllegalStateException(marker)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void log(IStatus error) {
		Platform.getLog(FrameworkUtil.getBundle(ErrorReporterTest.class)).log(error);
	}

	private int requests(String text) {
		synchronized (requests) {
			return (int) requests.stream().filter(r -> r.contains(text)).count();
		}
	}

	private static boolean reporting() {
		return Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> JOB.equals(j.getName()));
	}

	/** Waits until no report is being made. */
	private static void waitForReports() throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (reporting()) {
			if (System.currentTimeMillis() > end)
				fail("a report is still being made"); //$NON-NLS-1$
			Thread.sleep(50);
		}
	}

	/** Waits for the bug report dialog that says the text, presses its button and returns what it said. */
	private static String answer(String text, String button) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			String said = UiSupport.sync(() -> {
				for (Shell shell : Display.getCurrent().getShells()) {
					if (shell.isDisposed() || !shell.isVisible() || !(shell.getData() instanceof MessageDialog) || !TITLE.equals(shell.getText()))
						continue;
					String message = UiSupport.find(shell, Label.class).stream().map(Label::getText).collect(Collectors.joining("\n")); //$NON-NLS-1$
					if (!message.contains(text))
						continue;
					for (Button b : UiSupport.find(shell, Button.class)) {
						if (b.getText().replace("&", "").equals(button)) { //$NON-NLS-1$ //$NON-NLS-2$
							b.notifyListeners(SWT.Selection, new Event());
							return message;
						}
					}
				}
				return null;
			});
			if (said != null)
				return said;
			Thread.sleep(50);
		}
		fail("no bug report dialog saying " + text); //$NON-NLS-1$
		return null;
	}

	@Test
	public void issueTrackerInTheBackgroundOncePerError() throws Exception {
		System.setProperty("bugreport.jira", base + "submit"); //$NON-NLS-1$ //$NON-NLS-2$
		choose(BugReportUtil.BUGREPORT_BBT_JIRA_ADAPTER, ReportOnError.BACKGROUND);
		String first = "bugreport-ui-a-" + System.nanoTime(); //$NON-NLS-1$
		String second = "bugreport-ui-b-" + System.nanoTime(); //$NON-NLS-1$
		IStatus error = error(first);

		// a refused report is shown and not taken as sent: the same error is reported again
		status = 500;
		log(error);
		assertTrue(answer("not sent with Issue tracker", "OK").contains("Internal Server Error")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(1, requests(first));
		status = 200;
		log(error);
		answer("sent with Issue tracker", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, requests(first));
		String form = requests.get(1);
		assertTrue(form, form.contains("Internal error " + first) && form.contains("java.lang.IllegalStateException: " + first) //$NON-NLS-1$ //$NON-NLS-2$
				&& form.contains("filename=\"report.bugreport.zip\"")); //$NON-NLS-1$

		// once sent, the error is known; another error is reported
		log(error);
		log(error(second));
		answer("sent with Issue tracker", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		waitForReports();
		assertEquals(2, requests(first));
		assertEquals(1, requests(second));
	}

	@Test
	public void xmlRpcTrackerAfterAsking() throws Exception {
		przilla("tester@example.invalid"); //$NON-NLS-1$
		choose(BugReportUtil.BUGREPORT_BBT_PRIZILLA_ADAPTER, ReportOnError.PROMPT);
		String declined = "bugreport-ui-c-" + System.nanoTime(); //$NON-NLS-1$
		String sent = "bugreport-ui-d-" + System.nanoTime(); //$NON-NLS-1$
		IStatus error = error(declined);

		log(error);
		String question = answer(declined, "No"); //$NON-NLS-1$
		assertTrue(question, question.contains("Send a bug report with PRZilla?")); //$NON-NLS-1$
		// a declined error is not asked about again
		log(error);
		log(error(sent));
		answer(sent, "Yes"); //$NON-NLS-1$
		answer("sent with PRZilla", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		waitForReports();
		assertEquals(3, requests.size());
		assertTrue(requests.get(0), requests.get(0).contains("User.login") && requests.get(0).contains("secret")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(requests.get(1), requests.get(1).contains("Bug.create") && requests.get(1).contains(sent)); //$NON-NLS-1$
		assertTrue(requests.get(2).contains("Bug.add_attachment")); //$NON-NLS-1$
	}

	@Test
	public void nothingIsSentWhenOffOrWithoutTheLogin() throws Exception {
		System.setProperty("bugreport.jira", base + "submit"); //$NON-NLS-1$ //$NON-NLS-2$
		choose(BugReportUtil.BUGREPORT_BBT_JIRA_ADAPTER, ReportOnError.NEVER);
		log(error("bugreport-ui-e-" + System.nanoTime())); //$NON-NLS-1$
		waitForReports();

		// in the background no login can be asked for: the preference page's own message
		przilla(null);
		choose(BugReportUtil.BUGREPORT_BBT_PRIZILLA_ADAPTER, ReportOnError.BACKGROUND);
		log(error("bugreport-ui-f-" + System.nanoTime())); //$NON-NLS-1$
		assertTrue(answer("not sent with PRZilla", "OK").contains("A username is required.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		waitForReports();
		assertEquals(0, requests.size());
	}
}
