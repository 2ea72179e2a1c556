/*
 * Adds a drop-down to the tool bar whose menu is rebuilt each time it opens, from the stream
 * providers the plugin reports. Each provider becomes a radio entry, and choosing one sets it as
 * the server's input stream provider. The one menu lives in fMenu; getMenu disposes the previous
 * menu before building a new one, and dispose releases it. getMenu(Menu) returns null, so there is
 * no cascading-submenu form.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.core.TftpStreamProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Tool bar drop-down of the TFTP view that picks where requested files come from: one entry per
 * contributed stream provider, the server's current one checked.
 */
class TftpStreamDropDownAction extends Action implements IMenuCreator {

	private Menu fMenu;

	public TftpStreamDropDownAction() {
		super("File Source", IAction.AS_DROP_DOWN_MENU);
		setToolTipText("Select where requested files are searched");
		setImageDescriptor(TftpPluginImages.getImageDescriptor(ITftpConstants.IMG_LCL_FILE_STREAM));
		setMenuCreator(this);
	}

	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
	}

	public Menu getMenu(Control parent) {
		// Disposing first keeps only one menu alive, and each opening reflects the current
		// providers and the server's current choice.
		dispose();
		fMenu = new Menu(parent);
		final ITftpServer server = TftpPlugin.getDefault().getServer();
		TftpStreamProvider[] providers = TftpPlugin.getDefault().getInputStreamProviders();
		for (int i = 0; i < providers.length; i++) {
			final TftpStreamProvider provider = providers[i];
			Action action = new Action(provider.getName(), IAction.AS_RADIO_BUTTON) {
				public void run() {
					// A radio change runs both the entry being unchecked and the one being
					// checked, so this guard applies only the newly checked provider.
					if (isChecked())
						server.setInputStreamProvider(provider);
				}
			};
			// The server's current provider is matched with equals; if none matches, no entry is
			// checked.
			action.setChecked(provider.equals(server.getInputStreamProvider()));
			// An index of -1 appends the item at the end of the menu.
			new ActionContributionItem(action).fill(fMenu, -1);
		}
		return fMenu;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}
}
