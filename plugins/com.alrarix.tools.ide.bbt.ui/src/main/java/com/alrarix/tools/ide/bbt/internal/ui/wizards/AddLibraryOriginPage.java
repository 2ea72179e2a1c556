/*
 * First page of the add-library wizard: three radio buttons choose the origin of the libraries
 * (platform, workspace or external), and each has a wrapping explanatory label below it that
 * selects that radio when clicked. The radio group starts at the model's current origin and writes
 * each new selection back through setOrigin. The page needs no input, so validatePage always marks
 * it complete; it runs once at creation and again on every change to the model's "origin"
 * property.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import static com.alrarix.tools.utils.MethodBinding.bind;
import static com.alrarix.tools.utils.MethodBinding.bindPropertyChange;
import static com.alrarix.tools.utils.ui.jface.UIFactory.DEFAULT_CALLBACK;
import static com.alrarix.tools.utils.ui.jface.UIFactory.bindClick;
import static com.alrarix.tools.utils.ui.jface.UIFactory.hstrut;
import static com.alrarix.tools.utils.ui.jface.UIFactory.leftIndent;

import com.alrarix.tools.ide.bbt.internal.ui.wizards.AddLibraryWizardModel.OriginKind;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.IRadioGroup;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AddLibraryOriginPage extends WizardPage {
    
    // control hints.
    private static final int LEFT_INDENT =  15;
    /**
     * Passed to hstrut for each blurb label, while LEFT_INDENT shifts the blurbs to the right of
     * their radio buttons and VPADDING separates one choice from the next.
     */
    private static final int BLURB_HSTRUT = 550;
    private static final int VPADDING =     15;
        
    private final AddLibraryWizardModel model;
    
    /**
     * Created in createControl, so it is null until the page's controls exist.
     */
    private IRadioGroup<OriginKind> origin;
        

    public AddLibraryOriginPage(final AddLibraryWizardModel model) {
        super( "origin", Messages.AddLibraryOriginPage_pageTitle, null); //$NON-NLS-1$
        this.model = model;
    }

    @Override
    public void createControl(Composite parent) {

        setDescription(Messages.AddLibraryOriginPage_pageBlurb); 
        final UIFactory factory = UIFactory.on(parent, DEFAULT_CALLBACK);
        
        // A composite with a single column, so each radio button and its blurb stack vertically.
        factory.composite(1);
        
        final Button bb =  factory.radio(Messages.AddLibraryOriginPage_stdRadio, OriginKind.PLATFORM, DEFAULT_CALLBACK);
        final Label bbBlurb =  leftIndent(hstrut((factory.label(Messages.AddLibraryOriginPage_stdBlurb, true, true)),BLURB_HSTRUT), LEFT_INDENT);
        factory.vspace(VPADDING);
        
        final Button workspace = factory.radio(Messages.AddLibraryOriginPage_projRadio, OriginKind.WORKSPACE, DEFAULT_CALLBACK);        
        final Label wsBlurb = leftIndent(hstrut((factory.label(Messages.AddLibraryOriginPage_projBlurb, true, true)),BLURB_HSTRUT), LEFT_INDENT);
        factory.vspace(VPADDING);
        
        final Button external = factory.radio(Messages.AddLibraryOriginPage_extRadio,  OriginKind.EXTERNAL, DEFAULT_CALLBACK);
        final Label extBlurb = leftIndent(hstrut((factory.label(Messages.AddLibraryOriginPage_extBlurb, true, true)),BLURB_HSTRUT), LEFT_INDENT);
        
        
        // The group's initial selection comes from the model, so returning to this page shows the
        // origin chosen before.
        origin = UIFactory.radioGroup(model.getOrigin(), bb, workspace, external);
        
        // The method is bound by its name as a string, so renaming setSelection breaks the binding
        // when it runs, not when it compiles.
        final Block<OriginKind> selectCallback = bind(origin, "setSelection", OriginKind.class); //$NON-NLS-1$
        
        bindClick(bbBlurb, OriginKind.PLATFORM, selectCallback);
        bindClick(wsBlurb, OriginKind.WORKSPACE, selectCallback);
        bindClick(extBlurb, OriginKind.EXTERNAL, selectCallback);
        
        // Each selection in the group is pushed into the model through setOrigin, which in turn
        // fires the "origin" property change listened for below.
        origin.bind(bind(model, "setOrigin", OriginKind.class));  //$NON-NLS-1$
        
        setControl(factory.pop());
        
        // Validated once right away so the page is complete before any origin change happens.
        validatePage();
        model.addPropertyChangeListener("origin", bindPropertyChange(this, "validatePage")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    
    private void validatePage() {
        // no preconditions for this page - just tell it's okay.
        setPageComplete(true);
    }
}
