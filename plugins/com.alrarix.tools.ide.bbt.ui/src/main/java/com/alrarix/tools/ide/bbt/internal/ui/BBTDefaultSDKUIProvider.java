/*
 * Supplies the IDE dialogs and XML helper for an SDK editor. Target configuration opens a titled
 * dialog around a target block, and signing configuration opens a single preference page. SDK
 * configuration is either a preference page or a standalone install-selection dialog, chosen by
 * the caller's flag. The XML helper ties path resolution and asset handling to an Eclipse project
 * supplier. Each open method builds a fresh dialog and calls open(), and no state is kept between
 * calls.
 */
package com.alrarix.tools.ide.bbt.internal.ui;

import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.ui.sdk.AbstractSDKEditorUIProvider;
import com.alrarix.tools.bbt.xml.ui.sdk.BasicBlackBerryTabletXMLHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IAssetsHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;
import com.alrarix.tools.ide.bbt.internal.core.model.IDEPathResolver;
import com.alrarix.tools.ide.bbt.internal.ui.helpers.IDEAssetsHelper;
import com.alrarix.tools.ide.bbt.target.ui.internal.actions.NewBBTTargetAction;
import com.alrarix.tools.ide.target.ui.AbstractTargetConfigurationBlock;
import com.alrarix.tools.ide.ui.DetailedInstallSelectionBlock;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class BBTDefaultSDKUIProvider extends AbstractSDKEditorUIProvider
{

	public void openTargetConfigurationUI(Shell shell, boolean canUsePreferencePage)
	{
		TitleAreaDialog dlg = new TitleAreaDialog(shell){
			@Override
			protected Control createDialogArea(Composite parent)
			{
				setTitle("Configure BlackBerry Targets"); //$NON-NLS-1$
				setMessage("Configure BlackBerry Targets");
				// The content area from super is wrapped in a new composite that fills both
				// directions, so the block gets its own grid layout without changing the parent's
				// layout.
				Composite composite = new Composite((Composite) super.createDialogArea(parent), 0);
				composite.setLayoutData(new GridData(GridData.FILL_BOTH));
				composite.setLayout(new GridLayout());

				// Only the new-target action is supplied here. The block gets its "Add New
				// Target..." action from this anonymous subclass.
				AbstractTargetConfigurationBlock block = new AbstractTargetConfigurationBlock(){
					protected Action createNewTargetAction(Shell shell)
					{
						return new NewBBTTargetAction(shell, "Add New Target..."); //$NON-NLS-1$
					}
				};
				block.fillComposite(composite);
				return composite;
			}
		};
		dlg.open();

	}

	public void openSDKConfigurationUI(Shell shell, boolean canUsePreferencePage)
	{
		// The page id is also passed as the only displayed id, so the preference dialog shows just
		// that one page.
		if (canUsePreferencePage)
		{
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(shell,
					"com.alrarix.tools.ide.qnxPreferences", new String[]{"com.alrarix.tools.ide.qnxPreferences"}, null);
			dlg.open();
		}
		else
		{
			final TitleAreaDialog dlg = new TitleAreaDialog(shell){
				// This field is set when the dialog area is built. Both the listener and okPressed
				// read it, so okPressed relies on createDialogArea having run first.
				private DetailedInstallSelectionBlock installSelectionBlock;

				@Override
				protected Control createDialogArea(Composite parent)
				{
					setTitle("Configure BlackBerry SDK");
					setMessage("Configure BlackBerry SDK");
					setHelpAvailable(false);

					Composite composite = (Composite) super.createDialogArea(parent);
					composite.setLayout(new GridLayout());

					installSelectionBlock = new DetailedInstallSelectionBlock();
					// On each event from the block, its current error message is copied into the
					// dialog's message area. A null message clears the error.
					installSelectionBlock.addListener(new Listener(){
						public void handleEvent(Event event)
						{
							setErrorMessage(installSelectionBlock.getErrorMessage());
						}
					});
					installSelectionBlock.createContents(composite);
					return composite;
				}

				@Override
				protected void okPressed()
				{
					// The selection is applied before super.okPressed closes the dialog. Cancel
					// skips this method, so nothing is applied on cancel.
					installSelectionBlock.performApply();
					super.okPressed();
				}
			};
			dlg.open();
		}
	}

	public void openSigningConfigurationUI(Shell shell)
	{
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(shell,
				"com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage", new String[]{"com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage"}, null);
		dlg.open();
	}

	/**
	 * The shell provider is final so the anonymous helper can capture it.
	 */
	public IBlackBerryTabletXMLHelper getBlackBerryTabletXMLHelper(final IShellProvider shellProvider)
	{
		return new BasicBlackBerryTabletXMLHelper(){

			@Override
			public IPathResolver getPathResolver(Supplier<IProject> project)
			{
				return new IDEPathResolver(project);
			}

			@Override
			public IAssetsHelper getAssetsHelper(Supplier<IProject> project)
			{
				// The asset helper is given a resolver from getPathResolver, so both work on the
				// same project supplier. Each call creates a new resolver.
				return new IDEAssetsHelper(project, shellProvider, getPathResolver(project));
			}
		};
	}
}
