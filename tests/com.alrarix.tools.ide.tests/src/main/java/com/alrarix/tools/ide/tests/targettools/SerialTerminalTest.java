package com.alrarix.tools.ide.tests.targettools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.console.core.ITerminalTransportListener;
import com.alrarix.tools.ide.console.ui.Terminal;
import com.alrarix.tools.ide.terminal.Activator;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.comm.LinuxSerialDriver;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A board on a serial line, here a pseudo-terminal of this machine whose other
 * end keeps what it receives. The console's Terminal view connects to it from its Device menu,
 * shows what the board sends, sends the keys typed and, with Send File, a file in the raw binary
 * protocol; the TM terminal connected to it over the serial connector sends a file with the File
 * Transfer wizard of its Send File action, which finishes only on a file that is there.
 */
@SuppressWarnings("restriction")
public class SerialTerminalTest {

	/** The board: opens a pseudo-terminal, names its device, appends what it receives to a file and answers with its prompt. */
	private static final String BOARD = "import os, pty, sys, tty\nm, s = pty.openpty()\ntty.setraw(s)\nprint(os.ttyname(s), flush=True)\n" //$NON-NLS-1$
			+ "out = open(sys.argv[1], 'ab')\nwhile True:\n    out.write(os.read(m, 4096))\n    out.flush()\n    os.write(m, b'board> ')\n"; //$NON-NLS-1$

	private static final String CONSOLE_VIEW = "com.alrarix.tools.ide.console.TerminalView"; //$NON-NLS-1$
	/** What the File Transfer wizard remembers. */
	private static final String[] TRANSFER_KEYS = { "FileTransferWizardPage.protocol", "FileTransferWizardPage.file", //$NON-NLS-1$ //$NON-NLS-2$
			"FileTransferWizardPage.runAsynch" }; //$NON-NLS-1$

	private boolean consoleSettings;
	private String[] transferSettings;
	private Process board;
	private String device;
	private Path received;
	private Path file;
	private IViewPart view;

	@Before
	public void startBoard() throws Exception {
		consoleSettings = ConsolePlugin.getDefault().getDialogSettings().getSection(CONSOLE_VIEW) != null;
		transferSettings = Arrays.stream(TRANSFER_KEYS).map(Activator.getDefault().getDialogSettings()::get).toArray(String[]::new);
		received = Files.createTempFile("received", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
		file = Files.write(Files.createTempFile("image", ".ifs"), "IFS image 0123456789\n".repeat(300).getBytes()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		board = new ProcessBuilder("python3", "-c", BOARD, received.toString()).start(); //$NON-NLS-1$ //$NON-NLS-2$
		device = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		// the serial devices present now, as the javax.comm driver lists them when it starts
		new LinuxSerialDriver().initialize();
	}

	@After
	public void stopBoard() throws Exception {
		if (view != null)
			UiSupport.sync(() -> {
				view.getSite().getPage().hideView(view);
				return null;
			});
		board.destroy();
		// the device, file and protocol the views remember
		if (!consoleSettings)
			((DialogSettings) ConsolePlugin.getDefault().getDialogSettings()).removeSection(CONSOLE_VIEW);
		for (int i = 0; i < TRANSFER_KEYS.length; i++)
			Activator.getDefault().getDialogSettings().put(TRANSFER_KEYS[i], transferSettings[i]);
		Files.delete(received);
		Files.delete(file);
	}

	/** Waits until the board has received the bytes. */
	private void boardReceives(byte[] bytes) throws Exception {
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
			try {
				byte[] got = Files.readAllBytes(received);
				return new String(got, "ISO-8859-1").contains(new String(bytes, "ISO-8859-1")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (java.io.IOException e) {
				return false;
			}
		}, 15000)));
	}

	private static IAction action(Iterable<IContributionItem> items, String text) {
		for (IContributionItem item : items)
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		return null;
	}

	/** The characters of the terminal's screen cells, row by row. */
	private static String screen(Terminal terminal) {
		StringBuilder text = new StringBuilder();
		try {
			java.lang.reflect.Method cell = Terminal.class.getDeclaredMethod("getCellAt", int.class, int.class); //$NON-NLS-1$
			cell.setAccessible(true);
			for (int y = 0; y < 50; y++, text.append('\n'))
				for (int x = 0; x < 80; x++) {
					com.alrarix.tools.ide.console.ui.TerminalCell c = (com.alrarix.tools.ide.console.ui.TerminalCell) cell.invoke(terminal, x, y);
					text.append(c == null ? ' ' : c.character);
				}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return text.toString();
	}

	/** Presses the dialog button of the label. */
	private static void press(org.eclipse.jface.dialogs.Dialog dialog, String label) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class))
			if (button.getText().replace("&", "").equals(label)) //$NON-NLS-1$ //$NON-NLS-2$
				button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void consoleTerminalTalksToTheBoardAndSendsAFile() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			view = page.showView(CONSOLE_VIEW);
			IMenuManager menu = view.getViewSite().getActionBars().getMenuManager();
			IMenuManager devices = (IMenuManager) Arrays.stream(menu.getItems())
					.filter(item -> item instanceof IMenuManager && "Device".equals(((org.eclipse.jface.action.MenuManager) item).getMenuText())) //$NON-NLS-1$
					.findFirst().get();
			IAction select = action(Arrays.asList(devices.getItems()), device);
			assertTrue(device + " in the Device menu", select != null); //$NON-NLS-1$
			// the device is chosen once the view is shown with its screen laid out
			Terminal terminal = UiSupport.find((Composite) ((PartSite) view.getSite()).getModel().getWidget(), Terminal.class).get(0);
			assertTrue(UiSupport.waitFor(() -> terminal.getSize().y > 0, 5000));
			UiSupport.processEvents();
			select.run();
			assertTrue(view.getTitle(), view.getTitle().endsWith(" - " + device)); //$NON-NLS-1$
			for (char c : "ls\r".toCharArray()) { //$NON-NLS-1$
				Event key = new Event();
				key.character = c;
				terminal.notifyListeners(SWT.KeyDown, key);
			}
			// the board's answer on the screen
			assertTrue(screen(terminal).trim(), UiSupport.waitFor(() -> screen(terminal).contains("board>"), 10000)); //$NON-NLS-1$
			return null;
		});
		boardReceives("ls\r".getBytes()); //$NON-NLS-1$

		IAction sendFile = action(Arrays.asList(view.getViewSite().getActionBars().getToolBarManager().getItems()), "Send File"); //$NON-NLS-1$
		assertTrue(sendFile.isEnabled());
		UiSupport.closingDialogs(() -> {
			sendFile.run();
			return null;
		}, picker -> {
			UiSupport.find(picker.getShell(), Text.class).get(0).setText(file.toString());
			Combo protocols = UiSupport.find(picker.getShell(), Combo.class).get(0);
			protocols.select(Arrays.asList(protocols.getItems()).indexOf("binary")); //$NON-NLS-1$
			protocols.notifyListeners(SWT.Selection, new Event());
			press(picker, "OK"); //$NON-NLS-1$
		});
		boardReceives(Files.readAllBytes(file));
	}

	@Test
	public void chunksArrivingTogetherAreShownInOrder() throws Exception {
		UiSupport.sync(() -> {
			view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(CONSOLE_VIEW);
			Terminal terminal = UiSupport.find((Composite) ((PartSite) view.getSite()).getModel().getWidget(), Terminal.class).get(0);
			assertTrue(UiSupport.waitFor(() -> terminal.getSize().y > 0, 5000));
			Field field = Terminal.class.getDeclaredField("transportListener"); //$NON-NLS-1$
			field.setAccessible(true);
			ITerminalTransportListener listener = (ITerminalTransportListener) field.get(terminal);
			for (String chunk : new String[] { "one\r\n", "two\r\n", "three\r\n" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				listener.handleIncomingData(chunk.getBytes(), chunk.length());
			UiSupport.waitFor(() -> screen(terminal).contains("three"), 5000); //$NON-NLS-1$
			assertTrue(screen(terminal).trim(), screen(terminal).matches("(?s)\\s*one\\s+two\\s+three\\s*")); //$NON-NLS-1$
			return null;
		});
	}

	@Test
	public void fileTransferWizardSendsOverTheSerialConnector() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			org.eclipse.tm.internal.terminal.view.TerminalView terminal = (org.eclipse.tm.internal.terminal.view.TerminalView) page
					.showView("org.eclipse.tm.terminal.view.TerminalView", "serial", IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$ //$NON-NLS-2$
			view = terminal;
			ITerminalConnectorInfo serial = Arrays.stream(TerminalConnectorExtension.getTerminalConnectors())
					.filter(info -> info.getId().endsWith("SerialConnector")).findFirst().get(); //$NON-NLS-1$
			serial.getConnector().setSettings(device);
			terminal.setConnector(serial);
			terminal.connect();
			assertTrue(UiSupport.waitFor(() -> terminal.getContentDescription().endsWith("(connected)"), 10000)); //$NON-NLS-1$
			return null;
		});
		IContributionItem item = view.getViewSite().getActionBars().getToolBarManager().find("com.alrarix.tools.ide.terminal.FileTransferCommand"); //$NON-NLS-1$
		IAction sendFile = ((ActionContributionItem) item).getAction();
		assertTrue(sendFile.isEnabled());
		// no file remembered: the wizard opens with an empty field, which it cannot finish on
		Activator.getDefault().getDialogSettings().put(TRANSFER_KEYS[1], (String) null);
		List<String> states = new ArrayList<>();
		UiSupport.closingDialogs(() -> {
			sendFile.run();
			return null;
		}, wizard -> {
			org.eclipse.jface.wizard.WizardDialog dialog = (org.eclipse.jface.wizard.WizardDialog) wizard;
			Button finish = UiSupport.find(wizard.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Finish")).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Text field = UiSupport.find(wizard.getShell(), Text.class).get(0);
			states.add(field.getText() + " " + finish.isEnabled()); //$NON-NLS-1$
			// a file that is not there
			field.setText(file + ".missing"); //$NON-NLS-1$
			states.add(finish.isEnabled() + " " + dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
			field.setText(file.toString());
			for (Button radio : UiSupport.find(wizard.getShell(), Button.class))
				if ((radio.getStyle() & SWT.RADIO) != 0) {
					radio.setSelection(radio.getText().startsWith("Transfer raw binary")); //$NON-NLS-1$
					radio.notifyListeners(SWT.Selection, new Event());
				}
			states.add(finish.isEnabled() + " " + dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
			press(wizard, "Finish"); //$NON-NLS-1$
		});
		assertEquals(Arrays.asList(" false", "false File " + file + ".missing does not exist.", "true null"), states); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		boardReceives(Files.readAllBytes(file));
	}
}
