/*
 * Shows the manifest of a BAR archive in a read-only text editor. The editor sits inside a form
 * heading that carries the input's name and icon, plus Install and Uninstall toolbar actions.
 * createSourceViewer builds the form, the theme and the viewer in one pass, so the theme exists
 * before the source configuration that uses it. dispose releases the theme, toolkit and image that
 * this method created. The inner DocProvider replaces the editor input with a BARManifestStorage
 * input, so the document holds the extracted manifest text rather than the archive bytes.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import com.alrarix.tools.bbt.ui.Activator;
import com.alrarix.tools.bbt.ui.actions.DeploymentCommandHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BAREditor extends TextEditor {

    /**
     * Created in createSourceViewer and shared by the source configuration and the text widget's
     * colour and font, then disposed with the editor.
     */
    private BAREditorTheme theme;

    private FormToolkit toolKit;

    /**
     * Kept as a field because an SWT image made by createImage must be disposed by its creator,
     * which happens in dispose.
     */
    private Image formImage;
    
    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {

        toolKit = new FormToolkit(parent.getDisplay());
        Composite composite = new Composite(parent, SWT.NONE);
        // Zero margins let the form fill the editor area edge to edge.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        
        Form form = toolKit.createForm(composite);
        form.setText(getEditorInput().getName());
        formImage = getEditorInput().getImageDescriptor().createImage();
        form.setImage(formImage);
        toolKit.decorateFormHeading(form);
        GridData gd = new GridData(GridData.FILL_BOTH);
        form.setLayoutData(gd);

        IToolBarManager toolbar = form.getToolBarManager();
        // Both actions call DeploymentCommandHandler directly with a hand-built ExecutionEvent.
        // The action id goes in as a parameter and the editor input is exposed as the "selection"
        // variable, so the handler acts on this archive as if it had been selected in a viewer.
        toolbar.add(new Action(Messages.BAREditor_install) {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put(DeploymentCommandHandler.PARAM_ACTION, "com.alrarix.tools.bbt.ui.actions.Install"); //$NON-NLS-1$
                EvaluationContext context = new EvaluationContext(null, getEditorInput());
                context.addVariable("selection", new StructuredSelection(getEditorInput())); //$NON-NLS-1$
                try {
                    new DeploymentCommandHandler().execute(new ExecutionEvent(null, param, null, context));
                } catch (ExecutionException e) {
                    Activator.error(e);
                }
            }});
        toolbar.add(new Action(Messages.BAREditor_uninstall) {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put(DeploymentCommandHandler.PARAM_ACTION, "com.alrarix.tools.bbt.ui.actions.Uninstall"); //$NON-NLS-1$
                EvaluationContext context = new EvaluationContext(null, getEditorInput());
                context.addVariable("selection", new StructuredSelection(getEditorInput())); //$NON-NLS-1$
                try {
                    new DeploymentCommandHandler().execute(new ExecutionEvent(null, param, null, context));
                } catch (ExecutionException e) {
                    Activator.error(e);
                }
            }});
        // Forces the toolbar to create its items now that both actions have been added.
        toolbar.update(true);
        
        // Must come before setSourceViewerConfiguration, which is passed this theme.
        theme = new BAREditorTheme(composite);
        
        Composite viewerComposite = form.getBody();
        viewerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        gd = new GridData(GridData.FILL_BOTH);
        viewerComposite.setLayoutData(gd);
        setSourceViewerConfiguration(new BARManifestSourceConfiguration(theme));
        // READ_ONLY is OR'd into the caller's styles and setEditable(false) follows, so the viewer
        // is locked both at the widget style level and in its own state.
        ISourceViewer result = super.createSourceViewer(viewerComposite, ruler, styles | SWT.READ_ONLY);
        result.setEditable(false);
        result.getTextWidget().setForeground(theme.getManifestValueColor());
        result.getTextWidget().setFont(theme.getManifestValueFont());
        return result;
    }

    @Override
    protected void setDocumentProvider(IEditorInput input) {
        // The given input is ignored, and every input gets the same manifest-extracting provider.
        setDocumentProvider(new DocProvider());
    }

    @Override
    public void dispose() {
        if (theme != null) {
            theme.dispose();
        }
        
        if (toolKit != null) {
            toolKit.dispose();
        }
        
        if (formImage != null) {
            formImage.dispose();
        }
        
        super.dispose();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    
    /**
     * isReadOnly is true for every element and isModifiable is its negation, so edits are refused
     * for every element this provider serves.
     */
    private class DocProvider extends StorageDocumentProvider {

        @Override
        public boolean isModifiable(Object element) {
            return ! isReadOnly(element);
        }

        @Override
        public boolean isReadOnly(Object element) {
            return true;
        }

        @Override
        protected IDocument createDocument(Object element) throws CoreException {
            // Editor inputs are wrapped, so the storage-based provider reads the manifest from
            // BARManifestStorage. Opening fails with a CoreException if the archive cannot be
            // opened or has no manifest. Any other element is passed through unchanged.
            if (element instanceof IEditorInput) {
                return super.createDocument(new BARManifestStorage((IEditorInput)element).new EditorInput());
            }
            return super.createDocument(element);
        }
    }
}
