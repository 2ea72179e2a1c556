/*
 * Builds a generic wizard page from a page description. The constructor sets the title, the
 * description and an optional header image. createControl lays out one widget wrapper per
 * attribute, recursing into attribute groups, and keeps the wrappers in attributeControls.
 * getAttributes collects the wrappers' current values by attribute name. update is called through
 * each wrapper's updateState whenever its widget changes, and it re-evaluates enable conditions
 * and validation to set the error message and whether the page is complete.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal;

import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttributeGroup;
import com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription;
import com.alrarix.tools.ide.qde.templates.ui.ITemplateWizardPage;
import com.alrarix.tools.ide.qde.templates.ui.internal.controls.DefaultControlImplementation;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DefaultTemplateWizardPage extends WizardPage
			implements ITemplateWizardPage {
	
	private IWizardPageDescription pageDescription;
	private Composite control;
	/**
	 * Holds only DefaultControlImplementation instances; separators and placeholders create
	 * widgets but are not stored here.
	 */
	private List attributeControls;
	
	public DefaultTemplateWizardPage(IWizardPageDescription pageDescriptionInput) {
		super(pageDescriptionInput.getPageName());
		
		pageDescription = pageDescriptionInput;
		
		ImageDescriptor pageImageDescriptor = null;

		IPath imageFile = pageDescription.getImageFile();
		if (imageFile != null) {
			// A relative image path is resolved against the platform's instance location; an
			// absolute path is used as is.
			if (!imageFile.isAbsolute()) {
				imageFile = Platform.getLocation().append(imageFile);
			}

			// If the path cannot form a URL the page simply has no image, because the descriptor
			// stays null.
			try {
				pageImageDescriptor = ImageDescriptor.createFromURL(
						imageFile.toFile().toURI().toURL());
			}
			catch (MalformedURLException ex) {
			}
		}
		setImageDescriptor(pageImageDescriptor);

		// Created here as well as in createControl, so getAttributes, update and dispose find an
		// empty list if they are called before the page is built.
		attributeControls = new ArrayList();
		
		setTitle(pageDescription.getPageLabel());
		setDescription(pageDescription.getPageDescription());
	}
	
	/**
	 * Puts each stored control's value into the given map under its attribute name, overwriting
	 * existing keys, and returns that same map; a null argument yields a new HashMap. Disabled
	 * check boxes report FALSE and disabled combos an empty string.
	 */
	public Map getAttributes(Map attributes) {
		if (attributes == null) {
			attributes = new HashMap();
		}
		
		Iterator i = attributeControls.iterator();
		while(i.hasNext()) {
			DefaultControlImplementation cntrl = (DefaultControlImplementation)i.next();
			attributes.put(cntrl.getAttributeName(), cntrl.getValue());			
		}
		
		return attributes;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		ITemplateWizardAttribute[] attributes = pageDescription.getAttributes();
		
		// fill page
		attributeControls = new ArrayList();
		
		control = new Composite(parent, SWT.NONE);
		// Two columns, matching the horizontal span of 2 that groups take in insertAttributes.
		control.setLayout(new GridLayout(2, false));
	    control.setLayoutData(new GridData());
	    setControl(control);
	    
	    // Top-level attributes have no parent attribute, so only their own enable conditions
	    // apply.
	    insertAttributes(control, attributes, null);

		
		// update page's state (enables next and finish buttons)
		update();
	}
	
	/**
	 * Walks the attributes in order, turning groups into nested composites and recursing with the
	 * group as parentAttribute, so a group's enable condition gates its children. A group nested
	 * in another group passes on only the innermost group.
	 */
	private void insertAttributes(Composite parent, ITemplateWizardAttribute[] attributes, ITemplateWizardAttribute parentAttribute) {
		int i;
		for (i=0; i<attributes.length; ++i) {
			// check if attribute is attribute group
			if (attributes[i] instanceof ITemplateWizardAttributeGroup) {
				ITemplateWizardAttributeGroup group = (ITemplateWizardAttributeGroup)attributes[i];
				
				Composite groupComp = null;
				GridLayout gl = null;
				
				if (group.isVisible()) {
					// A visible group becomes a labelled group box whose grid has twice the
					// group's column count.
					groupComp = ControlFactory.createGroup(parent, group.getAttributeLabel(),
							2 * group.getNumColumns());
					gl = (GridLayout)groupComp.getLayout();
				} else {
					// An invisible group becomes a plain composite with zero margins, so its
					// children line up with the surrounding controls.
					groupComp = ControlFactory.createComposite(parent, 2 * group.getNumColumns());
					gl = (GridLayout)groupComp.getLayout();
					gl.marginWidth = 0;
					gl.marginHeight = 0;
				}
				gl.makeColumnsEqualWidth = false;
				((GridData)groupComp.getLayoutData()).horizontalSpan = 2;
				
				
				insertAttributes(groupComp, group.getAttributes(), group);
			} else {
				
				// everything else is selection
				ITemplateWizardAttribute attribute = attributes[i];
				
				// add control
				DefaultControlImplementation control = DefaultControlImplementation.createControl(
						this, parent, attribute, parentAttribute);

				// save control
				if (control != null) {
					// Only the text, checkbox and combo types yield a wrapper; other types return
					// null and are not tracked.
					attributeControls.add(control);
				}
			}
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose() {
		// The wrappers are disposed before the inherited dispose runs.
		Iterator i = attributeControls.iterator();
		while(i.hasNext()){
			DefaultControlImplementation impl = (DefaultControlImplementation)i.next();
			impl.dispose();
		}
		super.dispose();
	}
	
	/**
	 * Returns the composite built by createControl, or null before it has run.
	 */
	public Control getControl(){
		return control;
	}

	
	/**
	 * Each pass rebuilds the attribute map before checking a control, so a control's enable
	 * condition sees values from controls earlier in the loop whose enabled state was already
	 * refreshed. Only the first enabled, invalid control sets the error message; if none fails,
	 * the message is cleared and the page is marked complete.
	 */
	public void update() {
		boolean status = true;
		Iterator i = attributeControls.iterator();
		while(i.hasNext()){
			
			DefaultControlImplementation cntrl = (DefaultControlImplementation)i.next();
			// Before doing validation updating the enable
			// state of the control...
			Map attributes = getAttributes(null);
			cntrl.checkEnable(attributes);
			// getEnabled is read after checkEnable, so a control that was just disabled is not
			// validated.
			if(status && cntrl.getEnabled() && !cntrl.isValid()){
				status = false;
				setErrorMessage(cntrl.getErrorMessage());
			}
		}
		
		if( status ){
			setErrorMessage(null);			
		}

		setPageComplete(status);
	}
	
}
