/*
 * Drives the TFTP view against the plugin's shared server. Preferences point the server at a
 * temporary folder holding a 100-byte file and at a free UDP port, and a client thread fetches
 * that file with one read request and one acknowledgement. The helpers labels, boxes and
 * toolbarAction look up widgets and actions afresh from the view's shell and toolbar each time
 * they are called. The assertions run on the UI thread inside UiSupport.sync. The finally block
 * resets the three preferences and stops the server.
 */
package com.alrarix.tools.ide.tests.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.internal.core.TftpPreferenceInitializer;
import com.alrarix.tools.ide.tftp.internal.core.TftpSearchPathsProvider;
import com.alrarix.tools.ide.tftp.internal.ui.TftpView;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The TFTP view shows the running server's port and search location, adds a finished
 * transfer box with the file's path after a read request from 127.0.0.1, drops finished boxes with
 * its clear action, and follows the server through its Stop and Start toolbar actions.
 */
public class TftpViewTest {

	@Test
	public void viewShowsATransferAndFollowsStopAndStart() throws Exception {
		Path dir = Files.createTempDirectory("tftpview"); //$NON-NLS-1$
		// 100 bytes fit in one 512-byte data block, so a single acknowledgement ends the transfer.
		Files.write(dir.resolve("small.ifs"), new byte[100]); //$NON-NLS-1$
		int port;
		// Binding port 0 yields a free port; the socket is closed so the server can take that
		// port.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
		prefs.setValue(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS, dir.toString());
		prefs.setValue(TftpPreferenceInitializer.TFTP_PREF_STREAM_PROVIDER, "com.alrarix.tools.ide.tftp.searchPaths"); //$NON-NLS-1$
		prefs.setValue(TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT, port);
		// The server is also given the search-paths provider directly, chosen by the same ID
		// written to the preference above.
		for (com.alrarix.tools.ide.tftp.core.TftpStreamProvider provider : TftpPlugin.getDefault().getInputStreamProviders())
			if (provider.getID().equals("com.alrarix.tools.ide.tftp.searchPaths")) //$NON-NLS-1$
				TftpPlugin.getDefault().getServer().setInputStreamProvider(provider);
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		TftpView view = UiSupport.sync(() -> (TftpView) page.showView("qnxTftpView")); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				assertEquals("TFTP Server is running", view.getContentDescription()); //$NON-NLS-1$
				List<String> labels = labels(view);
				assertTrue(labels.toString(), labels.contains(Integer.toString(port)));
				return null;
			});
			// The read request is opcode 0,1 followed by the file name and the mode "octet", each
			// ending in a zero byte.
			Thread client = new Thread(() -> {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.setSoTimeout(10000);
					ByteArrayOutputStream request = new ByteArrayOutputStream();
					request.write(new byte[] { 0, 1 });
					request.write("small.ifs\0octet\0".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
					socket.send(new DatagramPacket(request.toByteArray(), request.size(), InetAddress.getLoopbackAddress(), port));
					// 516 is the 4-byte header plus 512 data bytes; the block number in bytes 2
					// and 3 is echoed in an ack (opcode 0,4), sent to the reply's source address
					// because the server answers from its own transfer port.
					byte[] buffer = new byte[516];
					DatagramPacket data = new DatagramPacket(buffer, buffer.length);
					socket.receive(data);
					socket.send(new DatagramPacket(new byte[] { 0, 4, buffer[2], buffer[3] }, 4, data.getSocketAddress()));
				} catch (Exception e) {
					// the view's assertions below fail instead
				}
			});
			client.start();
			// The join is bounded, so a lost reply cannot hang the test.
			client.join(15000);
			UiSupport.sync(() -> {
				assertTrue("a transfer box", UiSupport.waitFor(() -> boxes(view).size() == 1, 10000)); //$NON-NLS-1$
				// The box's first label holds the file's path; endsWith allows for the search
				// folder prefix.
				String file = UiSupport.find(boxes(view).get(0), Label.class).get(0).getText();
				assertTrue(file, file.endsWith("small.ifs")); //$NON-NLS-1$
				// the box is finished once the last ack is in; clear drops finished boxes only
				assertTrue("cleared", UiSupport.waitFor(() -> { //$NON-NLS-1$
					// The clear runs on every poll because a box counts as finished only once the
					// server has handled the last ack.
					toolbarAction(view, "Clear all completed transactions").getAction().run(); //$NON-NLS-1$
					return boxes(view).isEmpty();
				}, 10000));

				// Stop and Start are found by id, while Clear was found by its tool tip.
				toolbarAction(view, "com.alrarix.tools.ide.tftp.stop").getAction().run(); //$NON-NLS-1$
				assertTrue(UiSupport.waitFor(() -> "TFTP Server is not running".equals(view.getContentDescription()), 5000)); //$NON-NLS-1$
				// After Stop, no label may show the port.
				assertTrue(labels(view).toString(), !labels(view).contains(Integer.toString(port)));
				toolbarAction(view, "com.alrarix.tools.ide.tftp.start").getAction().run(); //$NON-NLS-1$
				assertTrue(UiSupport.waitFor(() -> "TFTP Server is running".equals(view.getContentDescription()), 5000)); //$NON-NLS-1$
				assertTrue(labels(view).toString(), labels(view).contains(Integer.toString(port)));
				return null;
			});
		} finally {
			UiSupport.sync(() -> {
				page.hideView(view);
				return null;
			});
			prefs.setToDefault(TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT);
			prefs.setToDefault(TftpPreferenceInitializer.TFTP_PREF_STREAM_PROVIDER);
			prefs.setToDefault(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS);
			// the port reset restarted it on the default port; it was not running before the view
			TftpPlugin.getDefault().getServer().stop();
			Files.delete(dir.resolve("small.ifs")); //$NON-NLS-1$
			Files.delete(dir);
		}
	}

	private static List<String> labels(TftpView view) {
		List<String> texts = new ArrayList<>();
		// The search covers the whole window shell, so labels from other parts count too; the port
		// check therefore only needs some label to match.
		org.eclipse.swt.widgets.Control root = view.getSite().getShell();
		for (Label label : UiSupport.find(root, Label.class))
			texts.add(label.getText());
		return texts;
	}

	/** The transfer boxes: groups with a progress bar. */
	private static List<Group> boxes(TftpView view) {
		// A group counts as a transfer box only when it holds a progress bar, which keeps other
		// groups in the shell out.
		List<Group> boxes = new ArrayList<>();
		for (Group group : UiSupport.find(view.getSite().getShell(), Group.class))
			if (!UiSupport.find(group, ProgressBar.class).isEmpty())
				boxes.add(group);
		return boxes;
	}

	/** The view's toolbar item whose id or tool tip is the key. */
	private static ActionContributionItem toolbarAction(TftpView view, String key) {
		// Returns the first action item whose id or tool tip equals the key; if none matches, the
		// key becomes the AssertionError message.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && (key.equals(item.getId())
					|| key.equals(((ActionContributionItem) item).getAction().getToolTipText())))
				return (ActionContributionItem) item;
		throw new AssertionError(key);
	}
}
