/*
 * Stand-in for the TM terminal view (org.eclipse.tm.terminal.view): a plain terminal that shows
 * what the connection sends (escape sequences left out) and sends the keys typed into it.
 * Connect... picks a contributed connector and its settings, e.g. Telnet with host:port.
 */
package org.eclipse.tm.internal.terminal.view;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.ui.part.ViewPart;

public class TerminalView extends ViewPart implements ITerminalView, ITerminalControl {
	private StyledText text;
	private ITerminalConnectorInfo connectorInfo;
	private final ListenerList<ITerminalListener> listeners = new ListenerList<ITerminalListener>();
	private Action connectAction;
	private Action disconnectAction;

	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		text.setEditable(false);
		text.setFont(JFaceResources.getTextFont());
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				String arrows = e.keyCode == SWT.ARROW_UP ? "A" : e.keyCode == SWT.ARROW_DOWN ? "B" //$NON-NLS-1$ //$NON-NLS-2$
						: e.keyCode == SWT.ARROW_RIGHT ? "C" : e.keyCode == SWT.ARROW_LEFT ? "D" : null; //$NON-NLS-1$ //$NON-NLS-2$
				if (arrows != null)
					send("\u001b[" + arrows); //$NON-NLS-1$
				else if (e.character != 0)
					send(String.valueOf(e.character));
				e.doit = false;
			}
		});
		connectAction = new Action("Connect...") { //$NON-NLS-1$
			public void run() {
				new ConnectDialog(getSite().getShell()).open();
			}
		};
		disconnectAction = new Action("Disconnect") { //$NON-NLS-1$
			public void run() {
				if (connectorInfo != null && connectorInfo.getConnector() != null)
					connectorInfo.getConnector().disconnect();
			}
		};
		disconnectAction.setEnabled(false);
		getViewSite().getActionBars().getToolBarManager().add(connectAction);
		getViewSite().getActionBars().getToolBarManager().add(disconnectAction);
	}

	public void setFocus() {
		text.setFocus();
	}

	public void dispose() {
		if (connectorInfo != null && connectorInfo.isInitialized())
			connectorInfo.getConnector().disconnect();
		super.dispose();
	}

	public void setConnector(ITerminalConnectorInfo info) {
		if (connectorInfo != null && connectorInfo.isInitialized())
			connectorInfo.getConnector().disconnect();
		connectorInfo = info;
	}

	/** Connects the connector set last, off the UI thread. */
	public void connect() {
		final ITerminalConnector connector = connectorInfo == null ? null : connectorInfo.getConnector();
		if (connector != null) {
			Thread t = new Thread("Terminal connect") { //$NON-NLS-1$
				public void run() {
					connector.connect(TerminalView.this);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	public ITerminalConnectorInfo getTerminalConnectorInfo() {
		return connectorInfo;
	}

	public void addTerminalStateListener(ITerminalListener listener) {
		listeners.add(listener);
	}

	public void setState(final TerminalState state) {
		text.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (text.isDisposed())
					return;
				disconnectAction.setEnabled(state != TerminalState.CLOSED);
				setContentDescription(connectorInfo.getName() + " " + connectorInfo.getConnector().getSettingsSummary() //$NON-NLS-1$
						+ " (" + state.name().toLowerCase() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				for (ITerminalListener l : listeners)
					l.setState(state);
			}
		});
	}

	public OutputStream getRemoteToTerminalOutputStream() {
		return new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				final String s = new String(b, off, len, StandardCharsets.UTF_8)
						.replaceAll("\u001b(\\[[0-9;?]*[A-Za-z]|\\][^\u0007]*\u0007|[()][A-Z0-9])|[\r\u0007\u0000]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				text.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!text.isDisposed())
							append(s);
					}
				});
			}
		};
	}

	private void append(String s) {
		for (String part : s.split("(?=\b)|(?<=\b)")) { //$NON-NLS-1$
			int end = text.getCharCount();
			if (part.equals("\b")) //$NON-NLS-1$
				text.replaceTextRange(Math.max(0, end - 1), end > 0 ? 1 : 0, ""); //$NON-NLS-1$
			else
				text.append(part);
		}
		text.setCaretOffset(text.getCharCount());
		text.showSelection();
	}

	private void send(String s) {
		ITerminalConnector connector = connectorInfo == null ? null : connectorInfo.getConnector();
		if (connector == null || !connector.isConnected())
			return;
		try {
			OutputStream out = connector.getOutputStream();
			out.write(s.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			connector.disconnect();
		}
	}

	/** Picks a contributed connector and its settings, then connects. */
	private class ConnectDialog extends Dialog {
		private final ITerminalConnectorInfo[] infos = TerminalConnectorExtension.getTerminalConnectors();
		private Combo combo;
		private Text settings;

		ConnectDialog(Shell shell) {
			super(shell);
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Terminal Settings"); //$NON-NLS-1$
		}

		protected Control createDialogArea(Composite parent) {
			Composite c = (Composite) super.createDialogArea(parent);
			((GridLayout) c.getLayout()).numColumns = 2;
			new Label(c, SWT.NONE).setText("Connection type:"); //$NON-NLS-1$
			combo = new Combo(c, SWT.READ_ONLY);
			for (ITerminalConnectorInfo info : infos)
				combo.add(info.getName());
			new Label(c, SWT.NONE).setText("Settings:"); //$NON-NLS-1$
			settings = new Text(c, SWT.BORDER);
			settings.setLayoutData(new GridData(300, SWT.DEFAULT));
			combo.addListener(SWT.Selection, e -> settings.setText(infos[combo.getSelectionIndex()].getConnector().getSettingsSummary()));
			if (infos.length > 0) {
				combo.select(0);
				settings.setText(infos[0].getConnector().getSettingsSummary());
			}
			return c;
		}

		protected void okPressed() {
			int i = combo.getSelectionIndex();
			if (i >= 0 && infos[i].getConnector() != null) {
				infos[i].getConnector().setSettings(settings.getText());
				setConnector(infos[i]);
				connect();
			}
			super.okPressed();
		}
	}
}
