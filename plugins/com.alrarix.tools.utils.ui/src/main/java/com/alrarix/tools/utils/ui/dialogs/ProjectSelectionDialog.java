/*
 * Lets the user pick one workspace project from a name-sorted tree filtered by project nature. The
 * two-argument constructor chains to the one-argument one, which installs the filter and
 * validator. The filter reads the nature arrays only while filtering, so values assigned after the
 * chained call still apply.
 */
package com.alrarix.tools.utils.ui.dialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * A dialog for project selection. Projects can be restricted by included
 * and excluded nature IDs.
 * 
 */
public class ProjectSelectionDialog extends ElementTreeSelectionDialog {	
	/**
	 * Natures a project must have at least one of to be listed; null lists every project not
	 * excluded, and an empty array lists none.
	 */
	private String[] fIncludeNatureIDs;
	/**
	 * Natures that hide a project when it has any of them; this check wins over the include list.
	 */
	private String[] fExcludeNatureIDs;
	
	/**
	 * @param parentShell
	 * @param includeNatureIDs
	 * @param excludeNatureIDs
	 */
	public ProjectSelectionDialog(Shell parentShell, String[] includeNatureIDs, String[] excludeNatureIDs) {
		this(parentShell);
		fIncludeNatureIDs = includeNatureIDs;
		fExcludeNatureIDs = excludeNatureIDs;		
	}

	/**
	 * @param parentShell
	 */
	public ProjectSelectionDialog(Shell parentShell) {
		super(parentShell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		
		setInput(ResourcesPlugin.getWorkspace().getRoot());		
		setComparator(new ResourceComparator(ResourceComparator.NAME));
		
		
		// show only projects matching the nature restrictions
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Only projects pass and any other element is hidden. Given include {a} and
				// exclude {b}, a project with natures a and b is hidden because the exclude loop
				// runs first.
				if (element instanceof IProject) {														
					if (fExcludeNatureIDs != null)
						for (int i = 0; i < fExcludeNatureIDs.length; i++) {
							try {
								if (((IProject) element).hasNature(fExcludeNatureIDs[i]))
									return false;
							} catch (CoreException e) {
								// When hasNature throws, the project is hidden rather than shown.
								e.printStackTrace();
								return false;
							}
						}
					

					if (fIncludeNatureIDs != null)					
						for (int i = 0; i < fIncludeNatureIDs.length; i++) {
							try {
								if (((IProject) element).hasNature(fIncludeNatureIDs[i]))
									return true;
							} catch (CoreException e) {
								e.printStackTrace();
								return false;
							}
						}
					else
						return true;
											
					// A non-null include list with no matching nature, including an empty list,
					// hides the project.
					return false;
				}
				return false;
			}
		};
		addFilter(filter);

		ISelectionStatusValidator validator = new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				if (selection != null && selection.length != 0) {
					return new Status(IStatus.OK, "com.alrarix.tools.utils.ui",
							IStatus.OK, "", null);
				}
				return new Status(IStatus.ERROR, "com.alrarix.tools.utils.ui",
						-1, "Empty Selection", null);
			}
		};
		setValidator(validator);
		setDoubleClickSelects(true);
		setAllowMultiple(false);
	}
	
	
	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Expanding runs after super.createContents because the tree viewer exists only once the
		// contents are built.
		getTreeViewer().expandAll();
		return control;		
	}

	/**
	 * Returns the resulting string from selection if the user pressed ok.
	 * Returns null if nothing selected. Must NOT be called prior to dialog
	 * getting disposed (open process).
	 * 
	 * @return
	 */
	public String getStringResult() {
		Object[] results = getResult();
		if (results == null || results.length == 0)
			return null;
		
		// Only the first element is used, which matches the single-selection mode set in the
		// constructor; the text is that element's toString().
		return results[0].toString();		
	}
}
