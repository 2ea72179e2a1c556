/*
 * Builds the System Builder sub-menu each time it is shown. Items appear only when the workbench
 * selection is exactly one element that adapts to an IFile which EditorUtil accepts as a System
 * Builder document; otherwise the menu gets no items. The action objects are created once and
 * reused, and each fill gives them the menu's shell and the selected file before they are wrapped.
 * The optimize action connects the file's component-model document provider and runs the
 * optimization wizard on its model. For build documents it synchronizes and saves the result after
 * OK, and it disconnects the provider at the end.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.actions;

import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IBuildDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SynchronizationMode;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.EditorUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet.SystemOptimizationWizard;
import com.alrarix.tools.utils.Adaptables;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.IDocumentProvider;

/** Contributes sub-menu actions for system builder files. */
public class SystemBuilderActions extends CompoundContributionItem implements IWorkbenchContribution
{
    /**
     * Empty array returned whenever the selection does not qualify for any item.
     */
    private final IContributionItem[] noContribution = new IContributionItem[0];
    /**
     * Created lazily by getActions and dropped by dispose; the same instances serve every menu
     * fill.
     */
    private MyAction[] actions;
    /**
     * Set in initialize and cleared in dispose; getContributionItems needs it set.
     */
    private IServiceLocator locator;
    
    @Override
    public void initialize(IServiceLocator serviceLocator)
    {
        this.locator = serviceLocator;
    }

    @Override
    public void dispose()
    {
        this.locator = null;
        this.actions = null;
        
        super.dispose();
    }

    @Override
    public void fill(Menu menu, int index)
    {
        // The shell is set before super.fill, which builds the items through getContributionItems,
        // so each action has the menu's shell when it runs.
        for (MyAction next : getActions())
            next.setShell(menu.getShell());
        
        super.fill(menu, index);
    }

    private MyAction[] getActions()
    {
        if (actions == null)
        {
            actions = new MyAction[] {
                    new OptimizeAction()
            };
        }
        
        return actions;
    }

    @Override
    protected IContributionItem[] getContributionItems()
    {
        IContributionItem[] result = noContribution;
        // The selection is read when the menu is filled, not tracked through listeners.
        ISelectionService selectionService = locator.getService(ISelectionService.class);
        ISelection selection = selectionService.getSelection();
        IFile selectedFile = null;

        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            // Only a single selected element qualifies; empty or multiple selections give no
            // items.
            if (ssel.size() == 1)
            {
                IFile file = Adaptables.adapt(ssel.getFirstElement(), IFile.class);
                if (file != null && EditorUtil.isSystemBuilderDocument(file))
                    selectedFile = file;
            }
        }

        if (selectedFile != null)
        {
            MyAction[] actions = getActions();
            result = new IContributionItem[actions.length];
            // Each reused action is told the current file before it is wrapped in a fresh
            // contribution item.
            for (int i = 0; i < result.length; i++)
            {
                actions[i].selectionChanged(selectedFile);
                result[i] = new ActionContributionItem(actions[i]);
            }
        }

        return result;
    }
    
    /**
     * Base action holding the shell and file from the latest fill; each fill overwrites both, so
     * run acts on the most recent selection.
     */
    private static class MyAction extends Action
    {
        private Shell shell;
        private IFile selectedFile;
        
        MyAction(String label, ImageDescriptor icon)
        {
            super(label, icon);
        }
        
        protected Shell getShell()
        {
            return shell;
        }
        
        protected void setShell(Shell shell)
        {
            this.shell = shell;
        }
        
        protected IFile getSelectedFile()
        {
            return selectedFile;
        }
        
        void selectionChanged(IFile selection)
        {
            this.selectedFile = selection;
        }
    }
    
    private static class OptimizeAction extends MyAction
    {
        public OptimizeAction()
        {
            // The icon is looked up in this plug-in through UIPlugin.getImageDescriptor.
            super("Optimize System...", UIPlugin.getImageDescriptor("icons/full/ctool16/optimize.gif"));
        }
        
        public void run()
        {
            FileEditorInput input = new FileEditorInput(getSelectedFile());
            // Without a provider for this input nothing happens and no dialog is shown.
            IDocumentProvider docProvider = EditorUtil.getComponentModelDocumentProvider(input);
            // Set only after connect succeeds, so a failed connect is not balanced by a
            // disconnect.
            boolean connected = false;
            
            if (docProvider != null)
                try
                {
                    docProvider.connect(input);
                    connected = true;
                    
                    // The cast relies on the component-model provider returning a document that
                    // implements IComponentModelDocument.
                    IComponentModelDocument doc = (IComponentModelDocument)docProvider.getDocument(input);
                    SystemOptimizationWizard wizard = new SystemOptimizationWizard(getSelectedFile(), doc.getComponentModel());
                    WizardDialog dlg = new WizardDialog(getShell(), wizard);
                    // A build file's changes are made in its model and written back to its text
                    if (doc instanceof IBuildDocument)
                        ((IBuildDocument)doc).setSynchronizationMode(SynchronizationMode.AST_TO_CST);
                    
                    // Blocking makes open() return only after the wizard closes, with its result
                    // code.
                    dlg.setBlockOnOpen(true);
                    // Cancelling the wizard, or a document that is not a build document, skips
                    // both synchronizing and saving. Synchronizing applies the model-to-text
                    // write-back before the save.
                    if (dlg.open() == Window.OK && doc instanceof IBuildDocument)
                    {
                        ((IBuildDocument)doc).synchronize();
                        if (docProvider.canSaveDocument(input))
                        {
                            // Saving updates the file's markers through the annotation model, which must
                            // be connected to the document
                            IAnnotationModel annotations = docProvider.getAnnotationModel(input);
                            if (annotations != null)
                                annotations.connect((IDocument)doc);
                            try
                            {
                                // Saved with no progress monitor and without overwriting external
                                // changes.
                                docProvider.saveDocument(null, input, (IDocument)doc, false);
                            }
                            finally
                            {
                                if (annotations != null)
                                    annotations.disconnect((IDocument)doc);
                            }
                        }
                    }
                }
                catch (CoreException e)
                {
                    // Errors from connecting, reading the document or saving all end up here as
                    // one error dialog.
                    StatusUtil.errorDialog("System Optimization", "Could not open the selected file for system optimization.", e.getStatus());
                }
                finally
                {
                    // Balances the successful connect on every path, including after a save
                    // failure.
                    if (connected)
                        docProvider.disconnect(input);
                }
        }
    }
}
