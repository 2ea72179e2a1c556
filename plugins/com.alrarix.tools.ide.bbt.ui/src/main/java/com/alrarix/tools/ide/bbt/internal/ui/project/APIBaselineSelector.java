/*
 * New-project wizard panel for choosing the API level (an SDK install) of the project.
 * createControl stacks two panes in one group, the selection block and a pane that offers to
 * install SDKs, and shows the second pane only when the list has no entries. initFrom reads the
 * template's minimum platform version and preselects the model's baseline or the global option.
 * applyTo writes the choice back under API_BASELINE. validate reports an empty list or a selection
 * below the minimum version. createControl must run before the other methods, because they all use
 * apiSelection, and reload also needs the feedback it stores.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.internal.core.utils.NumSegmentsComparator;
import com.alrarix.tools.ide.bbt.core.BBTProjectUtil;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.ide.bbt.internal.ui.sdk.APIBaselineSelectionBlock;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.project.ui.model.IProjectTemplate;
import com.alrarix.tools.ide.project.ui.model.IProjectWizardPanel;
import com.alrarix.tools.ide.project.ui.model.NewProject;
import com.alrarix.tools.ide.sdkmanager.ui.internal.SDKManagerDialog;
import com.alrarix.tools.model.AnnotationModel;

import java.net.URL;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class APIBaselineSelector implements IProjectWizardPanel {

	private Group panel;
	private APIBaselineSelectionBlock apiSelection;
	private Composite apiSelectionComposite;
    private NoAPISelectionsAvailable noApisAvailable;
    private Composite noApisAvailableComposite;
    private StackLayout layout;
    /**
     * Saved by createControl so that reload, which receives no feedback argument, can revalidate.
     */
    private IWizardFeedback feedback ;
    private String platformVersion;

	@Override
    public void initFrom(AnnotationModel model) {

	    IProjectTemplate projTemplate = model.get( NewProject.PROJECT_TEMPLATE);
	    // Fills platformVersion from the template's bar-descriptor.xml. If the template has none,
	    // the value stays null, and a null value turns off the minimum-version check in
	    // validate.
	    platformVersion = null;
	    getPlatformVersion(projTemplate);


        // A baseline already in the model, for example one applied on an earlier visit to this
        // panel, is preselected. Otherwise the global API level option is chosen.
        QnxConfig.InstallData baseline = model.get(BlackBerryProjectGenerator.API_BASELINE);
        if (baseline != null) {
            apiSelection.selectAPIBaseline(baseline);
        } else {
            apiSelection.selectGlobal();
        }
    }

    /**
     * Writes the platformVersion field instead of returning a value. A CoreException from reading
     * the descriptor is logged and leaves the field null, which turns the minimum-version check
     * off.
     */
    private void getPlatformVersion(final IProjectTemplate projTemplate) {
        try {

            URL barDesc = projTemplate.getResource("bar-descriptor.xml"); //$NON-NLS-1$
            if (barDesc != null) {
                AppDescriptor appDesc = BBTProjectUtil.getAppDescriptorModel(barDesc.toString());
                if (appDesc != null)
                    platformVersion = appDesc.getPlatformVersion();
            }
        } catch (CoreException e) {
            BBTUIPlugin.error("Error getting platformVersion", e); //$NON-NLS-1$
        }
    }

	@Override
    public void applyTo(AnnotationModel model) {
		QnxConfig.InstallData install = null;
		// When the global option is chosen, null is stored. BlackBerryProjectGenerator then skips
		// setTargetSDK, and the descriptor keeps its own default target.
		if (!apiSelection.isGlobalSelected())
			install = apiSelection.getSelection();
	    model.set( BlackBerryProjectGenerator.API_BASELINE, install);
    }

	@Override
    public void createControl(Composite parent, final IWizardFeedback feedback) {
	    panel = new Group(parent, SWT.NONE);

		layout = new StackLayout();
		layout.marginHeight= 5;
		layout.marginWidth= 5;
		panel.setLayout(layout);
		panel.setText(Messages.APIBaselineSelector_API_Level);

        apiSelection = new APIBaselineSelectionBlock(true, false);
		apiSelectionComposite = apiSelection.createContents(panel);
		// Revalidates on every selection change, using the feedback passed to createControl, so
		// the minimum-version error follows the current choice.
		apiSelection.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                validate(feedback);
            }

		});

		noApisAvailable = new NoAPISelectionsAvailable();
		noApisAvailableComposite = noApisAvailable.createContents(panel);
		// Both panes exist at all times. StackLayout shows only topControl, so switching panes
		// means setting topControl and calling layout again, as reload does.
		if (apiSelection.isListEmpty())
			layout.topControl = noApisAvailableComposite;
		else
			layout.topControl = apiSelectionComposite;

		panel.layout();

		this.feedback = feedback;
    }

	@Override
    public void disposeControl() {
    	panel.dispose();
    }

	@Override
    public Control getControl() {
    	return panel;
    }

	@Override
    public void validate(IWizardFeedback feedback) {
		// Clears the previous message first, so an error from an earlier selection does not stay
		// after the selection is fixed.
		feedback.clearMessage();
		if (apiSelection.isListEmpty())
			feedback.setMessage(Messages.APIBaselineSelector_SelectionRequired, IMessageProvider.ERROR);


		// make sure if the currently selected platform is supported by the project to be created
		if (platformVersion != null) {
		   // If nothing is selected, idata is null and the minimum-version message below replaces
		   // the empty-list error that may have been set above.
		   QnxConfig.InstallData idata = apiSelection.getSelection();

            if (idata != null && numComp.compare( platformVersion, idata.getVersion()) <= 0) {
                // A selection at or above the template's minimum clears the message and returns
                // early, so the error on the next line is not set.
                feedback.clearMessage();
                return;
            }

            feedback.setMessage("Minimum SDK version required: " + platformVersion, IMessageProvider.ERROR); //$NON-NLS-1$
        }
   }

	/**
	 * A single static comparator shared by all instances. It is declared after validate, which is
	 * fine because static fields are set when the class is loaded.
	 */
	private static Comparator<String> numComp = NumSegmentsComparator.VER_COMPARATOR;

    /**
     * Queries the installs again, for example after the SDK manager dialog closes, shows the
     * matching pane and revalidates with the stored feedback. It throws if called before
     * createControl.
     */
    public void reload() {
		apiSelection.reload();
		if (apiSelection.isListEmpty())
			layout.topControl = noApisAvailableComposite;
		else
			layout.topControl = apiSelectionComposite;
		panel.layout();

		validate(feedback);
	}

	/**
	 * Displays a message indicating no API levels are available and
	 * provides a simple interface for installing API levels.
	 */
	private class NoAPISelectionsAvailable {

		public NoAPISelectionsAvailable() {
		}

		/**
		 * Create the control for this composite and return it.
		 */
		public Composite createContents(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			// The parent here is the panel, which uses a StackLayout, so no GridData is set.
			// GridData is added only when the parent uses a GridLayout.
			if (parent.getLayout() instanceof GridLayout)
				composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			Text message = new Text(composite, SWT.NONE);
			message.setText(Messages.APIBaselineSelector_NoAPILevelFound);

			final Button installButton = new Button(composite, SWT.PUSH);
			installButton.setText(Messages.APIBaselineSelector_InstallButton);
			installButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					SDKManagerDialog dlg = new SDKManagerDialog(installButton.getShell());
					dlg.open();
					// Reloads after the dialog so that any API levels it installed appear and the
					// selection block replaces this pane.
					reload();
				}
			});

			return composite;
		}


	}

}
