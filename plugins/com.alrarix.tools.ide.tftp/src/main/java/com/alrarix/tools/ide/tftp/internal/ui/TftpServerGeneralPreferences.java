/*
 * Preference page for the TFTP server's network settings: listen on any local address or on one
 * chosen interface, the port, and whether finished requests are cleared. A ListViewer fed by
 * NetworkContentProvider and NetworkLabelProvider lists interfaces that carry a site-local
 * address, and the checkbox disables that list when any address is used. Every edit calls
 * updateApplyButton, which asks isValid, so the error message and the Apply state follow the
 * current field values. performOk rechecks isValid before writing the keys and saving.
 * clearCompletedTransfers lets other code read the stored clear flag without opening the page.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TftpServerGeneralPreferences extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Provider enumerates the local network interfaces with a non-loopback,
     * site-local address that can be used by the server.
     */
    public class NetworkContentProvider implements
            IStructuredContentProvider
    {

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        public Object[] getElements(Object inputElement)
        {
            if (NetworkInterface.class == inputElement)
            {
                try
                {
                    Enumeration interfaces = NetworkInterface
                            .getNetworkInterfaces();
                    ArrayList addresses = new ArrayList();
                    while (interfaces.hasMoreElements())
                    {
                        NetworkInterface intface = (NetworkInterface) interfaces
                                .nextElement();
                        Enumeration inetAddresses = intface.getInetAddresses();

                        while (inetAddresses.hasMoreElements())
                        {
                            InetAddress element = (InetAddress) inetAddresses
                                    .nextElement();
                            if (element.isLoopbackAddress())
                                continue;
                            if(element.isSiteLocalAddress())
                            {
                                // we have a valid interface address
                                addresses.add(intface);
                                // break ends the address scan, so an interface with several
                                // private addresses is still added only once.
                                break;
                            }
                        }
                    }
                    return addresses.toArray();
                }
                catch (SocketException e)
                {
                    // A failure to enumerate interfaces is logged, and the list shows empty
                    // instead of page creation failing.
                    TftpPlugin.log(e);
                }
            }
            return new Object[0];
        }
    }

    public class NetworkLabelProvider extends LabelProvider implements
            IBaseLabelProvider
    {

        public NetworkLabelProvider()
        {
            super();
        }

        public String getText(Object element)
        {
            if (element instanceof NetworkInterface)
            {
                NetworkInterface intface = (NetworkInterface) element;
                StringBuffer text = new StringBuffer(intface.getDisplayName());

                Enumeration inetAddresses = intface.getInetAddresses();
                while (inetAddresses.hasMoreElements())
                {
                    InetAddress addr = (InetAddress) inetAddresses.nextElement();
                    if (addr.isLoopbackAddress())
                        continue;
                    if (addr.isSiteLocalAddress())
                    {
                        text.append(" (");
                        text.append(addr.getHostName());
                        text.append('/');
                        text.append(addr.getHostAddress());
                        text.append(')');
                        break;
                    }
                }
                return text.toString();
            }
            return element.toString();
        }
    }

    private Text fPortText;

    private Button fClearOnFinish;

    private ListViewer fListViewer;

    private Button fAnyLocalAddr;

    public TftpServerGeneralPreferences()
    {
        super("Tftp Server Preferences");
    }

    protected Control createContents(Composite parent)
    {
        Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel
                .setLayoutData(new GridData(GridData.FILL_BOTH
                        | GridData.HORIZONTAL_ALIGN_FILL
                        | GridData.VERTICAL_ALIGN_FILL));

        Label addrLabel = new Label(panel, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        addrLabel.setLayoutData(gd);
        addrLabel.setText("Local address to listen on:");

        fAnyLocalAddr = new Button(panel, SWT.CHECK);
        fAnyLocalAddr.setText("Use any local address");
        fAnyLocalAddr.setSelection(prefs
                .getBoolean("tftp.network.any"));
        fAnyLocalAddr.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The interface list only matters when any-address is off, so it is greyed out
                // while the checkbox is set. updateApplyButton reruns isValid because turning the
                // checkbox off with nothing selected makes the page invalid.
                fListViewer.getList().setEnabled(!fAnyLocalAddr.getSelection());
                updateApplyButton();
            }
        });

        List list = new List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        gd.heightHint = 200;
        gd.widthHint = 200;
        list.setLayoutData(gd);

        fListViewer = new ListViewer(list);
        fListViewer.setLabelProvider(new NetworkLabelProvider());
        fListViewer.setContentProvider(new NetworkContentProvider());
        // setInput triggers getElements, so interfaces are enumerated once when the page is built;
        // interfaces that appear later show up only after the page is reopened.
        fListViewer.setInput(NetworkInterface.class);
        fListViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateApplyButton();
            }
        });

        // The stored name is resolved to a live NetworkInterface. If getByName returns null or
        // throws SocketException, the empty selection stays. The viewer selects the item only if
        // it equals one of the listed elements.
        String name = prefs.getString("tftp.network.name");
        StructuredSelection selection = StructuredSelection.EMPTY;
        try
        {
            NetworkInterface intf = NetworkInterface.getByName(name);
            if (intf != null)
            {
                selection = new StructuredSelection(intf);
            }
        }
        catch (SocketException e)
        {
        }
        fListViewer.setSelection(selection);
        fListViewer.getList().setEnabled(!fAnyLocalAddr.getSelection());

        Label portLabel = new Label(panel, SWT.NONE);
        portLabel.setLayoutData(new GridData());
        portLabel.setText("Port:");

        fPortText = new Text(panel, SWT.SINGLE | SWT.BORDER);
        fPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The port is stored as an int but edited as text, and isValid parses it back on every
        // change.
        int port = prefs.getInt("tftp.network.port");
        fPortText.setText(Integer.toString(port));
        fPortText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateApplyButton();
            }
        });

        // An empty composite 5 pixels tall, spanning both columns and painted with the parent
        // background, acts as a vertical gap before the checkbox.
        Composite separator = new Composite(panel, SWT.NONE);
        separator.setLayoutData(new GridData());
        gd = (GridData) separator.getLayoutData();
        gd.heightHint = 5;
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = GridData.FILL;
        separator.setBackground(parent.getBackground());

        fClearOnFinish = new Button(panel, SWT.CHECK);
        fClearOnFinish.setText("Clear requests upon completion.");
        fClearOnFinish.setLayoutData(new GridData());
        fClearOnFinish.setSelection(prefs
                .getBoolean("tftp.clearCompleteRequestsOnStart"));
        gd = (GridData) fClearOnFinish.getLayoutData();
        gd.horizontalSpan = 2;

        Dialog.applyDialogFont(panel);

        return panel;
    }

    /**
     * The error message is cleared first so that a message from an earlier failed check never
     * lingers. The interface choice is checked before the port, so only the first problem is
     * reported. For the port, "69" passes, "0" or "70000" fail the range check, and "" or "69a"
     * throw NumberFormatException; both failures end in the port message. A valid page still
     * defers to super.isValid so the page's own valid flag is honoured.
     */
    public boolean isValid()
    {
        setErrorMessage(null);
        if (!fAnyLocalAddr.getSelection())
        {
            StructuredSelection sel = (StructuredSelection) fListViewer
                    .getSelection();
            if (sel.isEmpty())
            {
                setErrorMessage("Must select network interface or use any local address.");
                return false;
            }
        }
        try
        {
            int num = Integer.valueOf(fPortText.getText()).intValue();
            if (1 <= num && num <= 65535)
            {
                setErrorMessage(null);
                return super.isValid();
            }
        }
        catch (NumberFormatException e)
        {
        }
        setErrorMessage("Port must be a number in the range 1-65535");
        return false;
    }

    public boolean performOk()
    {
        // Revalidates because OK can be pressed without any edit having refreshed the message;
        // returning false keeps the dialog open.
        if (!isValid())
        {
            return false;
        }
        Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
        prefs.setValue("tftp.clearCompleteRequestsOnStart", fClearOnFinish
                .getSelection());
        StructuredSelection sel = (StructuredSelection) fListViewer
                .getSelection();
        // The interface name is written only when one is selected; with any-address on and no
        // selection, the previously stored name is kept.
        if (sel.getFirstElement() instanceof NetworkInterface)
        {
            prefs.setValue("tftp.network.name",
                    ((NetworkInterface) sel.getFirstElement()).getName());
        }
        prefs
                .setValue("tftp.network.any", fAnyLocalAddr
                        .getSelection());
        // Saved as trimmed text; createContents reads it back through getInt.
        prefs.setValue("tftp.network.port", fPortText.getText()
                .trim());
        TftpPlugin.getDefault().savePluginPreferences();
        return true;
    }

    /**
     * Restores the checkbox, the interface and the port from their default values, using the same
     * name lookup as createContents, and keeps the list's enabled state in step with the checkbox.
     */
    protected void performDefaults()
    {
        Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
        fAnyLocalAddr.setSelection(prefs
        				.getDefaultBoolean("tftp.network.any"));
        String name = prefs.getDefaultString("tftp.network.name");
        StructuredSelection selection = StructuredSelection.EMPTY;
        try
        {
            NetworkInterface intf = NetworkInterface.getByName(name);
            if (intf != null)
            {
                selection = new StructuredSelection(intf);
            }
        }
        catch (SocketException e)
        {
        }
        fListViewer.setSelection(selection);
        fListViewer.getList().setEnabled(!fAnyLocalAddr.getSelection());
        int port = prefs.getDefaultInt("tftp.network.port");
        fPortText.setText(Integer.toString(port));
        super.performDefaults();
    }

    public void init(IWorkbench workbench)
    {
    }

    /**
     * Reads the key that performOk writes from the clear checkbox, straight from the plugin
     * preferences, so callers see the last saved value rather than unsaved edits on an open page.
     */
    public static boolean clearCompletedTransfers()
    {
        Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
        return prefs.getBoolean("tftp.clearCompleteRequestsOnStart");
    }
}
