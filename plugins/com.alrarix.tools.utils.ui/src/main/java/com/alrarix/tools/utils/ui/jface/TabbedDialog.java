/*
 * Resizable dialog whose area is a tab folder with one tab per registered page. Pages are
 * registered with addPage before the dialog area is built; createDialogArea then creates the
 * folder, its selection color and renderer, and builds each tab in registration order. Each tab
 * item is recorded against its page so setSelection can find it later.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TabbedDialog extends TrayDialog {
    /**
     * Insertion order decides tab order. Values stay null until createTabs assigns the tab item,
     * and adding the same page again keeps its first position.
     */
    private final LinkedHashMap<ITabFolderPage, CTabItem> pages = Maps.newLinkedHashMap();

    protected CTabFolder folder;

    public TabbedDialog(final Shell shell) {
        super(shell);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    public void addPage(final ITabFolderPage page) {
        // Only records the page; a page added after the dialog area exists gets no tab.
        pages.put(page, null);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        folder = new CTabFolder(parent, 8389760);
        folder.setBackground(folder.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The dialog owns this color, and the listener below frees it when the folder is disposed.
        final Color selectionBackground = new Color(parent.getDisplay(), new RGB(223, 239, 241));
        folder.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                selectionBackground.dispose();
            }
        });
        folder.setSelectionBackground(selectionBackground);
        folder.setRenderer(new TabRenderer(folder));
        GridData layoutData = new GridData();
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.verticalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        folder.setLayoutData(layoutData);
        createTabs(folder);
        return folder;
    }

    private void createTabs(final CTabFolder folder) {
        for (final Map.Entry<ITabFolderPage, CTabItem> entry : pages.entrySet()) {
            final ITabFolderPage page = entry.getKey();
            CTabItem tabItem = new CTabItem(folder, SWT.NONE);
            // Updating the value through the entry is not a structural change, so filling the map
            // while iterating it is allowed.
            entry.setValue(tabItem);

            tabItem.setText(page.getTabTitle());
            final ImageDescriptor pageImageDescriptor = page.getTabImage();

            if (pageImageDescriptor != null) {
                // Each created image is handed back to its descriptor when the tab item is
                // disposed, which ties the image's lifetime to the tab.
                final Image pageImage = pageImageDescriptor.createImage();
                tabItem.setImage(pageImage);
                tabItem.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(final DisposeEvent e) {
                        pageImageDescriptor.destroyResource(pageImage);
                    }
                });
            }

            // The page content is parented to the folder itself, as CTabItem.setControl requires.
            Control control = page.createContent(folder);
            tabItem.setControl(control);
        }
    }

    public void setSelection(final ITabFolderPage page) {
        CTabItem tabItem = pages.get(page);
        // The tab item is null for an unknown page or before the dialog area is created, and the
        // call then does nothing.
        if (tabItem != null) {
            folder.setSelection(tabItem);
        }
    }
}
