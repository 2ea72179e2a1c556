/*
 * Lets the user pick a source file of one model type that the process step does not yet hold, or
 * give a path for a new file instead. The list holds the model's combination sources, and the
 * filter keeps only those that are of the exact type and not already in the step. A text field and
 * a Browse button below the list take a new file path. When that text is non-blank it becomes the
 * result in place of any list selection. The status shown always falls back to the text field's
 * own validity, so an error about the new path stays visible while the list selection is fine.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.dialogs;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.SearchPattern;

public class SourceFileSelectionDialog extends FilteredItemsSelectionDialog {

	/**
	 * Both statuses use the runtime plug-in id, not "com.alrarix.tools.ide.systembuilder.ui", so
	 * validateNewFileText never takes them for its own statuses; once error is set, a new-file
	 * check won't clear it.
	 */
	private final IStatus ok = new Status(IStatus.OK, Status.OK_STATUS.getPlugin(), "");
	private final IStatus error = new Status(IStatus.ERROR, Status.OK_STATUS.getPlugin(), "");
    private final ProcessStep context;
    private final IProject project;
    private final EClass fileType;
    private Text newFileText;
    /**
     * Last status passed to the dialog, kept so isOK and validateNewFileText can tell whose status
     * is showing.
     */
    private IStatus status;
    // start state is such that users can browse for a file
    private IStatus newFileStatus = ok;

	public SourceFileSelectionDialog(Shell shell, ProcessStep context, IProject project, EClass fileType, AdapterFactory adapterFactory) {
        super(shell, false);
        this.context = context;
        this.project = project;
        this.fileType = fileType;

        setTitle("Add Source File");
        setMessage("Select an existing source file or add a new one.");
        setInitialPattern("**");

        ILabelProvider labels = new AdapterFactoryLabelProvider(adapterFactory);
        setListLabelProvider(labels);
        setDetailsLabelProvider(labels);
    }

    @Override
	protected Control createExtendedContentArea(Composite parent) {
    	// The block handed to the factory runs with a control; each run re-derives the selection
    	// from the text field and then revalidates the text.
    	UIFactory factory = UIFactory.on(parent, new Block<Control>() {
    		/** {@inheritDoc}
    		 */
			public void apply(Control input) {
				IPath newFile = getNewFile();
				// you can only hit OK with a new file specified in the text field
				// if you've also not made a selection
				if (getSelectedItems().isEmpty()) {
					if (newFile != null) {
						handleSelected(new StructuredSelection(newFile));
					} else {
						updateStatus(error);
					}
				}
				// don't forget to update the text field validity status
				validateNewFileText();
			}
		});

    	// Three columns hold the label, the text field and the Browse button on one row.
    	Control result = UIFactory.getLayoutControl(factory.section("Create new file", 3));
    	result.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    	factory.label("Name:");

    	newFileText = factory.text(null);

    	factory.button("Browse...", new Block<Button>() {
    		/** {@inheritDoc}
    		 */
			public void apply(Button input) {
				browseNewFile();
			}
		});

    	// Both pops are needed to close the section and the composite opened by the factory, in
    	// that order.
    	factory.pop(); // section
    	factory.pop(); // composite

    	return result;
    }

    void validateNewFileText() {
		newFileStatus = ok; // until proven otherwise

		// Blank text stays OK, and relative paths are never checked; an absolute path must lie
		// under the project's full path, so with project /P the path /P/src/a.c passes and /Q/a.c
		// fails.
		if (!StringUtil.isBlank(newFileText.getText())) {
			IPath path = new org.eclipse.core.runtime.Path(newFileText.getText().trim());

			if (path.isAbsolute() && !project.getFullPath().isPrefixOf(path)) {
				newFileStatus = new Status(IStatus.ERROR, "com.alrarix.tools.ide.systembuilder.ui", "Specified new file is not in the current project.");
			}
		}

		// Replaces the current status only if it is OK, INFO or null, or was set here, so an error
		// from elsewhere is not hidden.
		if (isOK() || "com.alrarix.tools.ide.systembuilder.ui".equals(status.getPlugin())) {
			updateStatus(newFileStatus);
		}
    }

    void browseNewFile() {
    	// The browser is limited to this project and one file, so the full path it writes into the
    	// text field always passes the project check.
    	ElementTreeSelectionDialog dlg = BrowseDialogBuilder.on(getShell()).browseFile().restrictTo(project).single().build();

    	if (dlg.open() == Window.OK) {
    		IFile file = (IFile) dlg.getFirstResult();
    		if (file != null) {
    			newFileText.setText(file.getFullPath().toString());
    		}
    	}
    }

    boolean isOK() {
    	// Null, OK and INFO count as acceptable; WARNING, ERROR and CANCEL do not.
    	return ((status == null) || status.isOK() || (status.getSeverity() == IStatus.INFO));
    }

    @Override
	protected void updateStatus(IStatus status) {
    	// An OK or null status from the list is replaced by the text field's status, so an invalid
    	// new path still blocks the dialog.
    	if ((status == null) || status.isOK()) {
    		// an OK status falls back to the validity status of the new file text
    		status = newFileStatus;
    	}

    	this.status = status;
    	super.updateStatus(status);
    }

    private IPath getNewFile() {
        String text = newFileText.getText().trim();

        return !StringUtil.isBlank(text)
        		? new org.eclipse.core.runtime.Path(text)
        		: null;
    }

    @Override
	protected void computeResult() {
    	IPath newFile = getNewFile();

        // Non-blank text wins over the list, so the result is then one IPath, not a SourceFile;
        // callers must handle both kinds.
        if (newFile == null) {
            super.computeResult();
        } else {
            setResult(Lists.newArrayList(newFile));
        }
    }

    @Override
	protected void handleSelected(StructuredSelection selection) {
    	// An empty list selection is swapped for the typed path, so the dialog still treats a new
    	// file as chosen.
    	if (selection.size() == 0) {
    		// may have a new file to add
    		IPath newFile = getNewFile();

    		if (newFile != null) {
    			selection = new StructuredSelection(newFile);
    		}
    	}

    	super.handleSelected(selection);
    }

    @Override
	protected IDialogSettings getDialogSettings() {
        // Settings are stored under this class's name.
        return UIPlugin.getDialogSettings(getClass().getName());
    }

    @Override
	protected IStatus validateItem(Object item) {
    	return ok;
    }

    @Override
	protected ItemsFilter createFilter() {
        return new ItemsFilter(new SearchPattern() {
            @Override
			public void setPattern(String stringPattern) {
                // A leading wildcard is added so the pattern matches anywhere in the path, for
                // example "foo" becomes "*foo"; the initial "**" is left as it is.
                if (stringPattern.length() > 0 && !stringPattern.startsWith("*")) {
                    stringPattern = "*" + stringPattern;
                }
                super.setPattern(stringPattern);
            }
        }) {
            @Override
			public boolean matchItem(Object item) {
                boolean ret = matches(getElementName(item));

                if (ret) {
                    // Uses == on the EClass, so subtypes of fileType are excluded.
                    ret = (item instanceof EObject) &&
                           (((EObject) item).eClass() == fileType);
                }
                
                if (ret) {
                    // only files not yet in the process step
                    ret = !context.getSourceFile().contains(item);
                }
                
                return ret; 
            }

            /**
             * Every item is always considered consistent.
             */
            @Override
			public boolean isConsistentItem(Object item) {
                return true;
            }
        };
    }

    @Override
	protected Comparator getItemsComparator() {
        return new Comparator<SourceFile>() {
            public int compare(SourceFile o1, SourceFile o2) {
            	// Paths are compared by last segment first, then by parent, so "b/x.c" and "a/x.c"
            	// order as "a/x.c", "b/x.c"; null paths sort last.
            	com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path path1 = o1.getPath();
            	com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path path2 = o2.getPath();
            	int result;
            	
            	if (path1 == null) {
            		result = (path2 == null)? 0 : 1;
            	} else if (path2 == null) {
            		result = -1;
            	} else {
            		result = path1.lastSegment().compareTo(path2.lastSegment());
					if (result == 0) {
						result = path1.parent().toString().compareTo(path2.parent().toString());
					}
				} 
            	
				return result;
			} 
        };
    }

    @Override
	public String getElementName(Object item) {
    	// Items are cast to SourceFile without a check; a null path gives an empty name.
    	com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path path = ((SourceFile) item).getPath();
    	return (path == null) ? "" : path.toString();
    }

    @Override
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter, IProgressMonitor progressMonitor) throws CoreException {
		// Every combination source is offered; the filter passed to add decides which are kept.
		for (final SourceFile next : context.getImageProcess().getModel().getCombinationSource()) {
			contentProvider.add(next, itemsFilter);
		}
    }

}
