/*
 * Stand-in for CDT's AbstractErrorParserBlock (CDT is not served): the option page choosing the error parsers (contributed to org.eclipse.cdt.core.ErrorParser) of a project.
 */
package org.eclipse.cdt.ui.dialogs;

import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractErrorParserBlock extends AbstractCOptionPage {
	private final Preferences prefs;
	private CheckboxTableViewer viewer;

	protected AbstractErrorParserBlock(Preferences prefs) {
		super("Error Parsers"); //$NON-NLS-1$
		this.prefs = prefs;
	}

	protected Preferences getPreferences() {
		return prefs;
	}

	protected abstract String[] getErrorParserIDs(IProject project);

	public abstract void saveErrorParsers(IProject project, String[] parserIDs) throws CoreException;

	private IProject project() {
		return getContainer() == null ? null : getContainer().getProject();
	}

	@Override
	public void createControl(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(CCorePlugin.getDefault().getAllErrorParsersIDs());
		viewer.setCheckedElements(getErrorParserIDs(project()));
		setControl(viewer.getControl());
	}

	@Override
	public void performApply(IProgressMonitor monitor) throws CoreException {
		// Saves the checked parsers in the order of CCorePlugin's full parser list, and the page
		// gives no way to reorder them. CDT's block has Up and Down buttons that set the order in
		// which the parsers are saved.
		if (viewer != null)
			saveErrorParsers(project(), Arrays.stream(viewer.getCheckedElements()).map(String::valueOf).toArray(String[]::new));
	}

	@Override
	public void performDefaults() {
		if (viewer != null)
			viewer.setAllChecked(true);
	}
}
