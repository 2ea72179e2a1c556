/*
 * Builds a wizard page where the user picks one of three developer types, each shown as a radio
 * button with an icon and a description, and stores the choice in the shared wizard model. A click
 * on a radio button calls setDeveloperType, which saves the type and marks the page complete. A
 * mouse release over an option's icon or description does the same. createControl must create the
 * buttons list before any createTypeComposite call, because each call adds its button and the
 * mouse handler walks the whole list so that only one option stays selected.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperType;
import com.alrarix.tools.bbt.ui.Activator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page which asks the user to select the developer type.
 * 
 */
public class DeploymentSetupDeveloperTypePage extends AbstractDeploymentSetupPage {
    public static final String NAME = "DeveloperType"; //$NON-NLS-1$

    /**
     * Collects every radio button made by createTypeComposite. Setting a radio button's selection
     * in code does not clear its SWT siblings, so the mouse handler uses this list to clear the
     * others itself.
     */
    private ArrayList<Button> buttons;
    
    /**
     * Constructor. Creates a new DeploymentSetupDeveloperTypePage.
     * 
     * @param model The Deployment SetupWizard Descriptor class that contains
     *            the data used within the Deployment Setup Wizard.
     */
    protected DeploymentSetupDeveloperTypePage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupDeveloperTypePage_title, model);
    }
    
	public void createControl(Composite parent) {
		super.createControl(parent);
		
        // A spacer row spans both columns. The button and the description stack in the first
        // column, and the icon fills the second column across both rows.
        composite.setLayout(new GridLayout(2, false));
        
        /*
         * The page is only complete once a developer type has been selected,
         * so that the user is required to make a selection in order to continue
         * through the Wizard.
         */
        setPageComplete(model.getDeveloperType() != null);
        
        buttons = new ArrayList<Button>();
        
        Label header = new Label(composite, SWT.WRAP);
        header.setText(Messages.DeploymentSetupDeveloperTypePage_header);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The wrapping label takes this width as its preferred width. The description width in
        // createTypeComposite is derived from the same 575.
        gd.widthHint = 575;
        gd.horizontalSpan = 2;
        header.setLayoutData(gd);
        
        createTypeComposite(DeveloperType.INDIVIDUAL_DEVELOPER,
        	Messages.DeploymentSetupDeveloperTypePage_individualDeveloperTitle,
        	Messages.DeploymentSetupDeveloperTypePage_individualDeveloperDesc,
        	"$nl$/icons/full/dev.png"); //$NON-NLS-1$
        
        createTypeComposite(DeveloperType.CORPORATE_LEAD, 
        	Messages.DeploymentSetupDeveloperTypePage_corporateLeadTitle,        	
        	Messages.DeploymentSetupDeveloperTypePage_corporateLeadDesc,        	
            "$nl$/icons/full/corp_lead.png"); //$NON-NLS-1$

        createTypeComposite(DeveloperType.CORPORATE_DEVELOPER, 
            Messages.DeploymentSetupDeveloperTypePage_corporateDeveloperTitle,           	
            Messages.DeploymentSetupDeveloperTypePage_corporateDeveloperDesc,
            "$nl$/icons/full/corp_dev.png"); //$NON-NLS-1$
	}
	
	/**
	 * Both the radio listener and the mouse handler end here. No control on this page clears a
	 * choice, so a selection always leaves the page complete.
	 */
	private void setDeveloperType(DeveloperType type) {
        model.setDeveloperType(type);
        setPageComplete(true);
	}
	
    private void createTypeComposite(final DeveloperType type, String name, String desc, String imagePath) {
        createVerticalSpacer(composite, 2);
        
        final Button button = new Button(composite, SWT.RADIO);
        button.setText(name);
        buttons.add(button);
        button.addSelectionListener(new SelectionAdapter() {
           @Override
            public void widgetSelected(SelectionEvent e) {
               setDeveloperType(type);
           } 
        });
        
        MouseListener mouseListener = new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {                 
                // Only a release inside the clicked label's own area counts, so pressing on the
                // label and dragging off before releasing selects nothing. The event coordinates
                // are relative to the widget, which is why only the bounds' width and height are
                // compared.
                if (button.isEnabled() && e.widget instanceof Control) {
                    Rectangle bounds = ((Control)e.widget).getBounds();
                    if (e.x >= 0 && e.y >= 0 && e.x <= bounds.width && e.y <= bounds.height) {  
                        // Each button is set in turn, so only the button for this type ends up
                        // selected. For example, clicking the corporate lead icon selects that
                        // button and clears the other two.
                        for (Button b : buttons) {
                            b.setSelection(b == button);
                        }
                        setDeveloperType(type);
                    }
                }
            }
            
            @Override
            public void mouseDown(MouseEvent e) {}

            @Override
            public void mouseDoubleClick(MouseEvent e) {}
          };
        
        // Each option creates its own image, and the dispose listener on its label frees that
        // image when the page's widgets are disposed.
        final Image image = Activator.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", imagePath).createImage(); //$NON-NLS-1$
        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setImage(image);
        imageLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
        // The two-row span lets the button row and the description row share the icon.
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        gd.verticalSpan = 2;
        imageLabel.setLayoutData(gd);
        imageLabel.addMouseListener(mouseListener);
        
        Label descLabel = new Label(composite, SWT.WRAP);
        descLabel.setText(desc);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        // The description is narrowed by the indent and the icon so that the row matches the 575
        // header width. An icon 48 pixels wide would give 575 - 20 - 48 = 507.
        gd.widthHint = 575 - gd.horizontalIndent - image.getBounds().width;
        descLabel.setLayoutData(gd);
        descLabel.addMouseListener(mouseListener);

        // Restores an earlier choice when the page is rebuilt. If the model has no type yet,
        // equals gets null and returns false, so nothing is selected.
        if (type.equals(model.getDeveloperType()))
            button.setSelection(true);
    }
}
