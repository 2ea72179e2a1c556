/*
 * Stand-in for CDT's IncludesSymbolsPropertyPage (CDT is not served): the C/C++ Include Paths and
 * Symbols page of a C/C++ project, in its plainest form: the project's path entries, to which include
 * folders (of the workspace or of the file system) and contributed path containers are added, and from
 * which they are removed; a contributed container is edited with the page that made it.
 */
package org.eclipse.cdt.internal.ui.dialogs.cpaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IMacroEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.PropertyPage;

public class IncludesSymbolsPropertyPage extends PropertyPage {
	private final List<IPathEntry> entries = new ArrayList<>();
	private final List<IPathEntry> saved = new ArrayList<>();
	private TableViewer list;
	private Button edit;
	private Button remove;

	public IncludesSymbolsPropertyPage() {
		noDefaultAndApplyButton();
	}

	private ICProject getCProject() {
		return CoreModel.getDefault().create(getElement().getAdapter(IProject.class));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		Label label = new Label(comp, SWT.NONE);
		label.setText("Include paths, symbols and path containers:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		list = new TableViewer(comp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		list.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		list.setContentProvider(ArrayContentProvider.getInstance());
		list.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return label((IPathEntry) element);
			}
		});
		list.addSelectionChangedListener(e -> updateButtons());
		Composite buttons = new Composite(comp, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// Only include folders and contributed containers can be added, and only containers can be
		// edited; symbols are listed and can be removed but not added or changed here, unlike
		// CDT's page, where include paths and symbols can also be added and edited.
		button(buttons, "Add Include Path from Workspace...", this::addWorkspaceInclude); //$NON-NLS-1$
		button(buttons, "Add External Include Path...", this::addExternalInclude); //$NON-NLS-1$
		button(buttons, "Add Contributed...", () -> editContainer(null)); //$NON-NLS-1$
		edit = button(buttons, "Edit...", () -> editContainer((IContainerEntry) getSelected())); //$NON-NLS-1$
		remove = button(buttons, "Remove", () -> { //$NON-NLS-1$
			entries.remove(getSelected());
			list.refresh();
			updateButtons();
		});
		try {
			saved.addAll(Arrays.asList(CoreModel.getRawPathEntries(getCProject())));
			entries.addAll(saved);
		} catch (CModelException e) {
			setErrorMessage(e.getMessage());
		}
		list.setInput(entries);
		updateButtons();
		return comp;
	}

	private static Button button(Composite parent, String text, Runnable action) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addListener(SWT.Selection, e -> action.run());
		return b;
	}

	private static String label(IPathEntry entry) {
		switch (entry.getEntryKind()) {
		case IPathEntry.CDT_INCLUDE:
			return "Include: " + ((IIncludeEntry) entry).getFullIncludePath().toOSString(); //$NON-NLS-1$
		case IPathEntry.CDT_MACRO:
			return "Symbol: " + ((IMacroEntry) entry).getMacroName() + '=' + ((IMacroEntry) entry).getMacroValue(); //$NON-NLS-1$
		case IPathEntry.CDT_CONTAINER:
			CPathContainerDescriptor d = CPathContainerDescriptor.find(entry);
			return "Container: " + (d == null ? "" : d.getName() + " - ") + entry.getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		default:
			return entry.getPath().toString();
		}
	}

	private IPathEntry getSelected() {
		return (IPathEntry) ((IStructuredSelection) list.getSelection()).getFirstElement();
	}

	private void updateButtons() {
		IPathEntry selected = getSelected();
		edit.setEnabled(selected != null && CPathContainerDescriptor.find(selected) != null);
		remove.setEnabled(selected != null);
	}

	private void add(IPathEntry entry) {
		if (!entries.contains(entry))
			entries.add(entry);
		list.refresh();
		list.setSelection(new StructuredSelection(entry), true);
	}

	private void addWorkspaceInclude() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), false,
				"Select a folder of the workspace to add as an include path:"); //$NON-NLS-1$
		if (dialog.open() == Window.OK && dialog.getResult() != null && dialog.getResult().length > 0) {
			IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember((IPath) dialog.getResult()[0]);
			if (folder != null && folder.getLocation() != null)
				add(CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, folder.getLocation()));
		}
	}

	private void addExternalInclude() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage("Select a folder to add as an include path:"); //$NON-NLS-1$
		String folder = dialog.open();
		if (folder != null)
			add(CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, new Path(folder)));
	}

	/** Adds a contributed container (entry null) or edits the given one with the page that made it. */
	private void editContainer(IContainerEntry entry) {
		CPathContainerDescriptor descriptor = entry == null ? null : CPathContainerDescriptor.find(entry);
		CPathContainerWizard wizard = new CPathContainerWizard(entry, descriptor, getCProject(), entries.toArray(new IPathEntry[0]));
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.setMinimumPageSize(convertWidthInCharsToPixels(70), convertHeightInCharsToPixels(36));
		if (dialog.open() != Window.OK)
			return;
		int at = entry == null ? -1 : entries.indexOf(entry);
		for (IContainerEntry made : wizard.getNewEntries()) {
			if (made == null)
				continue;
			if (at >= 0) {
				entries.set(at, made);
				at = -1;
				list.refresh();
			} else {
				add(made);
			}
		}
	}

	@Override
	public boolean performOk() {
		if (list == null || entries.equals(saved))
			return true;
		try {
			CoreModel.setRawPathEntries(getCProject(), entries.toArray(new IPathEntry[0]), null);
			return true;
		} catch (CModelException e) {
			CUIPlugin.getDefault().getLog().log(e.getStatus());
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
