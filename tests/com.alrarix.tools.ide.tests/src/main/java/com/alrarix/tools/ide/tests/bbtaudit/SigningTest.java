/*
 * Exercises signing through four paths: the certificate-path preference, the SDK's BAR signer
 * (developer certificate and vendor key), the debug-token list on the Signing preference page, and
 * the help server's signing pages. Tests that change the instance-scope certificate path save the
 * old value and restore it in finally, removing the key when there was none, and temporary files
 * are deleted the same way. Signing calls that open dialogs run on their own threads while
 * UiSupport.closingDialogs handlers answer the dialogs. The callback test points the signing
 * service property at the help server and listens on SigningEventManager for the status it hands
 * on.
 */
package com.alrarix.tools.ide.tests.bbtaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.preferences.PasswordDialog;
import com.alrarix.tools.bbt.ui.preferences.SigningPreferencePage;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The signing default of the certificate path.
 * The SDK's signer (the signing tool run as a process) makes a developer certificate, whose
 * password the persisted signing credentials keep, and signs a BAR with it; signing with the vendor key asks for the CSK password and the signing service
 * stand-in refuses it; the Signing preference page shows the certificate. The token callback
 * page on the help server hands the signing service's answer (the stand-in's refusal) to the listeners.
 */
public class SigningTest {

	/**
	 * The preference node and key that hold the developer certificate path; both the default and
	 * instance scopes are read from them.
	 */
	private static final String NODE = "com.alrarix.tools.bbt.core"; //$NON-NLS-1$
	private static final String KEY = "DEVELOPER_CERTIFICATE_PATH"; //$NON-NLS-1$

	@Test
	public void theCertificatePathDefaultLeavesTheUsersPath() throws Exception {
		IEclipsePreferences instance = InstanceScope.INSTANCE.getNode(NODE);
		String old = instance.get(KEY, null);
		// A user value is put in the instance scope first, so the test can show that the default
		// scope does not override it.
		instance.put(KEY, "/tmp/bbtaudit/author.p12"); //$NON-NLS-1$
		try {
			// The default is the empty string, not null, so the key is defined in the default
			// scope but carries no path.
			assertEquals("", DefaultScope.INSTANCE.getNode(NODE).get(KEY, null)); //$NON-NLS-1$
			assertEquals("/tmp/bbtaudit/author.p12", instance.get(KEY, null)); //$NON-NLS-1$
		} finally {
			// A null old value means the key was unset before, so it is removed rather than
			// stored.
			if (old == null)
				instance.remove(KEY);
			else
				instance.put(KEY, old);
		}
	}

	@Test
	public void developerCertificateSignsAndTheVendorKeyIsRefused() throws Exception {
		IEclipsePreferences instance = InstanceScope.INSTANCE.getNode(NODE);
		String old = instance.get(KEY, null);
		File dir = Files.createTempDirectory("signing").toFile(); //$NON-NLS-1$
		String p12 = new File(dir, "author.p12").getPath(); //$NON-NLS-1$
		File bar = new File(dir, "app.bar"); //$NON-NLS-1$
		// A minimal BAR holding only a manifest, enough to be signed.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bar))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF")); //$NON-NLS-1$
			zip.write("Package-Name: com.example.audit\nPackage-Author: Audit Developer\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		BarSignerTool signer = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null).getBarSigner();
		try {
			// The certificate's password is "secret1".
			IStatus created = signer.createDeveloperCertificate(p12, "Audit Developer", "secret1", false, new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(created.toString(), created.isOK());
			// Creating the certificate records its path in the instance-scope preference.
			assertEquals(p12, instance.get(KEY, null));

			// the password comes from the persisted credentials, the signature is the BAR's first entry
			IStatus signed = signer.signWithDeveloperKey(bar.getPath(), p12, new NullProgressMonitor());
			assertTrue(signed.toString(), signed.isOK());
			try (ZipFile zip = new ZipFile(bar)) {
				// zip.entries() yields entries in stored order, so this checks that the signature
				// file was placed first in the BAR.
				assertEquals("META-INF/AUTHOR.SF", zip.entries().nextElement().getName()); //$NON-NLS-1$
			}

			// the vendor key: the CSK password is asked for, then the service refuses
			IStatus[] vendor = new IStatus[1];
			List<String> asked = UiSupport.closingDialogs(() -> {
				// signWithRIMKey runs on its own thread because it waits on the CSK password
				// dialog, which the handler answers.
				Thread thread = new Thread(() -> vendor[0] = signer.signWithRIMKey(bar.getPath(), p12, new NullProgressMonitor()));
				thread.start();
				UiSupport.waitFor(() -> !thread.isAlive(), 60000);
				return null;
			}, dialog -> {
				if (dialog instanceof PasswordDialog) {
					// The first text field of the password dialog receives the CSK password.
					UiSupport.find(dialog.getShell(), Text.class).get(0).setText("csk"); //$NON-NLS-1$
					UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
							.notifyListeners(SWT.Selection, null);
				}
			});
			// Exactly one prompt is expected: the CSK password dialog.
			assertEquals(asked.toString(), 1, asked.size());
			assertEquals(IStatus.ERROR, vendor[0].getSeverity());
			// The error message must say that the request was refused.
			assertTrue(vendor[0].getMessage(), vendor[0].getMessage().contains("refused")); //$NON-NLS-1$

			// the Signing page shows the certificate and its publisher
			List<String> labels = UiSupport.sync(() -> {
				// Opened without blocking, read, and closed in finally on the display thread, so
				// the labels are captured while the page is alive.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage", null, null); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					assertTrue(dialog.getSelectedPage() instanceof SigningPreferencePage);
					List<String> result = new ArrayList<>();
					for (Label label : UiSupport.find(dialog.getShell(), Label.class))
						result.add(label.getText());
					return result;
				} finally {
					dialog.close();
				}
			});
			// One label must show the certificate path and another the author's name.
			assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.contains(p12)));
			assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.contains("Audit Developer"))); //$NON-NLS-1$
		} finally {
			// Clears the saved CSK and keystore passwords so later tests start without stored
			// signing credentials.
			PersistedSigningCredentialsProvider.saveCSKCredentials(null, false);
			PersistedSigningCredentialsProvider.saveKeyStoreCredentials(p12, null, false);
			if (old == null)
				instance.remove(KEY);
			else
				instance.put(KEY, old);
			// The files are removed first, because File.delete fails on a directory that is not
			// empty.
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	@Test
	public void closingTheRemoveQuestionKeepsTheDebugToken() throws Exception {
		File file = new File(Files.createTempDirectory("token").toFile(), "token.bar"); //$NON-NLS-1$ //$NON-NLS-2$
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF")); //$NON-NLS-1$
			// The expiry lies far ahead, so the imported token stays valid while the page lists
			// it.
			zip.write(("Package-Author: Audit Developer\nPackage-Author-Id: a1b2c3\nPackage-Issue-Date: 2020-01-01T00:00:00Z\nDebug-Token-Expiry-Date: 2099-01-01T00:00:00Z\n" //$NON-NLS-1$
					+ "Debug-Token-Device-Id: 123456\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		IDebugToken token = IDebugTokenManager.INSTANCE.importDebugToken(new Path(file.getPath()), new NullProgressMonitor());
		// Opened without blocking, so the Remove step can run while the page is shown.
		PreferenceDialog dialog = UiSupport.sync(() -> {
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage", null, null); //$NON-NLS-1$
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			// Remove on the token, then the question is closed without an answer
			List<String> asked = UiSupport.closingDialogs(() -> {
				// Table rows are matched by identity against the imported token object, since the
				// page keeps the token as each item's data.
				Table table = UiSupport.find(dialog.getShell(), Table.class).stream()
						.filter(t -> Arrays.stream(t.getItems()).anyMatch(i -> i.getData() == token)).findFirst().get();
				// setSelection selects the row without sending an event; the Remove button reads
				// the selection when it is clicked.
				table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getData() == token).findFirst().get());
				// Buttons are searched from two levels above the table, so the Remove button next
				// to the table's composite is found.
				UiSupport.find(table.getParent().getParent(), Button.class).stream().filter(b -> "Remove".equals(b.getText())).findFirst().get() //$NON-NLS-1$
						.notifyListeners(SWT.Selection, null);
				return null;
			}, question -> question.getShell().close());
			// Exactly one question is expected.
			assertEquals(asked.toString(), 1, asked.size());
			// The token must still be in the manager, since the question was not answered.
			assertTrue(IDebugTokenManager.INSTANCE.getDebugTokens().contains(token));
		} finally {
			UiSupport.sync(dialog::close);
			// Removes the token afterwards whatever the outcome, so later tests see no imported
			// token.
			IDebugTokenManager.INSTANCE.removeDebugToken(token, true);
			file.getParentFile().delete();
		}
	}

	/**
	 * Sends form as the body of a POST request and returns the response body as UTF-8.
	 * HttpURLConnection's getInputStream throws on an HTTP error status, so a failed request fails
	 * the calling test.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST"); //$NON-NLS-1$
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void tokenCallbackHandsOnTheServicesRefusal() throws Exception {
		// BaseHelpSystem.resolve yields the help server's URL. Resolving the root-relative
		// "/help/" against it gives a base ending in "/help/", to which page names are added.
		String base = new URL(BaseHelpSystem.resolve("/", "/help/qnxsigning"), "/help/").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The earlier value is kept so the finally block can restore it, or clear the property
		// when it was unset.
		String service = System.setProperty("signing.bbid.url", base + "signingservice"); //$NON-NLS-1$ //$NON-NLS-2$
		List<IStatus> results = new CopyOnWriteArrayList<>();
		// Each status the signing events carry is collected, so the count and severity can be
		// checked after the callback.
		ISigningListener listener = results::add;
		SigningEventManager.INSTANCE.addListener(listener);
		try {
			// the page the IDE shows posts the request to the service, naming the callback
			String page;
			try (InputStream in = new URL(base + "qnxsigning").openStream()) { //$NON-NLS-1$
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertTrue(page, page.contains("action='" + base + "signingservice'")); //$NON-NLS-1$ //$NON-NLS-2$
			// (?s) lets . match across line breaks, so the whole page is replaced by the value of
			// the callbackURL field.
			String callback = page.replaceAll("(?s).*name='callbackURL' value='([^']*)'.*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(callback, callback.contains("/help/qnxsigning")); //$NON-NLS-1$

			// the service answers with the token form aimed at the callback; it holds no token
			String answer = post(base + "signingservice", "callbackURL=" + URLEncoder.encode(callback, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The service's answer contains an empty cskData field, meaning it issued no token.
			assertTrue(answer, answer.contains("name='cskData' value=''")); //$NON-NLS-1$
			// Posting the empty token to the callback is what makes the help server notify the
			// listeners.
			post(callback, "cskData="); //$NON-NLS-1$
			// Exactly one status reaches the listener, and its ERROR severity carries the
			// service's refusal.
			assertEquals(1, results.size());
			assertEquals(IStatus.ERROR, results.get(0).getSeverity());
		} finally {
			// The listener is removed and the service property restored, so later tests are not
			// notified or redirected.
			SigningEventManager.INSTANCE.removeListener(listener);
			if (service == null)
				System.clearProperty("signing.bbid.url"); //$NON-NLS-1$
			else
				System.setProperty("signing.bbid.url", service); //$NON-NLS-1$
		}
	}
}
