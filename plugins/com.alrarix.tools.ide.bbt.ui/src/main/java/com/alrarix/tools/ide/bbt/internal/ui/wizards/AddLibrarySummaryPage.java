/*
 * Last page of the wizard, showing a summary of what will be done, built as HTML by the model and
 * shown in a Browser, or in a read-only Text when the Browser cannot be created. Every property
 * change of the model posts to a Hysteresis, set to a delay of 1000 that runs createAndShowSummary
 * through the UI executor, and marks the page incomplete. When this page becomes the selected
 * page, a pending summary that cancel() reports is built at once and the page is marked complete
 * again, so the wizard can only finish after the latest summary has been shown.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import static com.alrarix.tools.utils.MethodBinding.bindEvent;
import static com.alrarix.tools.utils.MethodBinding.bindPropertyChange;
import static com.alrarix.tools.utils.Reflector.tryCast;
import static com.alrarix.tools.utils.ui.jface.UIFactory.DEFAULT_CALLBACK;

import com.alrarix.tools.utils.concurrent.Hysteresis;
import com.alrarix.tools.utils.ui.core.UIExecutors;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class AddLibrarySummaryPage extends WizardPage {

    private final AddLibraryWizardModel model;
    
    private Browser     summary;
    private Hysteresis  summarize;
    
    private Text fallbackText;
        

    public AddLibrarySummaryPage(final AddLibraryWizardModel model) {
        super( "summary", "Summary", null); //$NON-NLS-1$
        this.model = model;
        
        // The listener listens to every property of the model, not one in particular, so any
        // change refreshes the summary.
        model.addPropertyChangeListener(bindPropertyChange(this, "modelChanged")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {

        setDescription("This page summarizes the actions to be taken by the wizard and, in some cases, yourself."); 
        final UIFactory factory = UIFactory.on(parent, DEFAULT_CALLBACK);
        final Composite composite = factory.composite(1);
        try {
        	// Creating the browser widget throws an SWTError when no browser is available, and the
        	// catch block then creates the plain Text in its place.
        	this.summary = factory.html(SWT.BORDER);        
    	} catch (SWTError e) {
    		// browser failed to load.
    		fallbackText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
    		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			this.fallbackText.setLayoutData(gd);
			gd.heightHint = 150;
    	}
        
        setControl(factory.pop());
        
        summarize = Hysteresis.Builder.on(new Runnable() {
			@Override
			public void run() {
				createAndShowSummary();
			}
		}).delayedBy(1000L).executingWith(UIExecutors.async(summary != null ? summary : fallbackText)).build();
        
        // Only a container that provides page-change events can tell this page when it is shown,
        // so the listener is added only in that case.
        final IPageChangeProvider changer = tryCast(getContainer(), IPageChangeProvider.class);
        if (changer != null)
        	changer.addPageChangedListener(bindEvent(this, "pageChanged", IPageChangedListener.class, PageChangedEvent.class));
    }
    
    void createAndShowSummary() {
		// The stylesheet is looked up next to this class, and the second argument tells the model
		// whether the fallback Text is in use.
		final String html = this.model.getSummaryHTML(AddLibrarySummaryPage.this.getClass().getResource("clean.css"), this.summary == null); //$NON-NLS-1$
		// The summary runs later than the change that caused it, so the widget may already be
		// disposed; a null summary leaves the old content in place.
		if (this.summary == null) {
			if (!this.fallbackText.isDisposed() && html != null)
				this.fallbackText.setText(html);
    	} else {
    		if (!this.summary.isDisposed() && html != null)
    			this.summary.setText(html, true);
    	}
	}
    
    void modelChanged() {
    	this.summarize.post();
		
		// incomplete until the summary page is shown again.
        setPageComplete(false);
    }
    
    void pageChanged(final PageChangedEvent event) {
		// Page changes to any other page are ignored.
		if (event.getSelectedPage() == this) {			
			if (this.summarize.cancel()) {
				createAndShowSummary();
			}				
			setPageComplete(true);
		}
	}
}
