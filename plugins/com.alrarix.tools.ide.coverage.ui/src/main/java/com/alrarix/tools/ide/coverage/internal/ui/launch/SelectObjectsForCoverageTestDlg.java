/*
 * Lets the user pick which projects' binaries, and optionally which of their source files,
 * contribute coverage data. It edits a caller-supplied map in place: each key is a project name
 * and each value is "" for the whole project or a '|'-joined list of file location URIs for a
 * subset. createContents builds the layout, and createDialogArea fills the checkbox tree from a
 * CoverageSelectionContentProvider and turns the map into check and gray states. okPressed writes
 * the checked tree back into the map. The dialog passes itself to the content provider, and update
 * and setSourcesCheckedState are package-private helpers that work on the same tree and map.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.WorkbenchJob;

public class SelectObjectsForCoverageTestDlg extends Dialog {
	private CheckboxTreeViewer treeViewer;
	private Button btnSelect;
	private Button btnDeselect;
	private IProject fTarget;
	/**
	 * This is the same map object the caller passed in; okPressed clears and refills it rather
	 * than replacing it, so the caller sees the result.
	 */
	Map<String,String> fSelectedObjects;
	private IProject fProject;
	String fCompID;
	String fProgramName;
	String fProjectName;

	public SelectObjectsForCoverageTestDlg(IProject target, Map selectedObjects, String compID, String programName, String projectName, Shell parentShell) {
		super(parentShell);
		fTarget = target;
		fSelectedObjects = selectedObjects;
		fCompID = compID;
		fProgramName = programName;
		fProjectName = projectName;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite comp = ControlFactory.createCompositeEx(parent, 2, false,
				GridData.FILL_BOTH);
		Label label = ControlFactory.createLabel(comp,
				"Projects to include coverage data from:");
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		treeViewer = new CheckboxTreeViewer(comp, 2176);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		// The height is ten text lines and the width four times that; with a 9-point font these
		// are 90 and 360.
		data.heightHint = getDefaultFontHeight(treeViewer.getTree(), 10);
		data.widthHint = 4 * data.heightHint;
		treeViewer.getTree().setLayoutData(data);
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		CoverageSelectionContentProvider contentProvider = new CoverageSelectionContentProvider(fTarget, fCompID, fProgramName, this);
		treeViewer.setContentProvider(contentProvider);
		// Keeps parent and child check states consistent: toggling a binary applies to all of its
		// sources, and toggling a source recomputes its parent.
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				boolean newState = event.getChecked();
				if (element instanceof BinaryElement) {
					treeViewer.setSubtreeChecked(element, newState);
					treeViewer.setChecked(element, newState);
					treeViewer.setGrayed(element, false);
				}
				else if (element instanceof ICElement) {
					// The parent of a source element is cast to BinaryElement, so sources are
					// expected to sit directly under a binary.
					Object parent = ((ITreeContentProvider)treeViewer.getContentProvider()).getParent(element);
					Object[] children = ((BinaryElement)parent).getSources();
					boolean hasChecked = false;
					boolean hasUnchecked = false;
					if (newState) {
						hasChecked = true;
					}
					else {
						hasUnchecked = true;
					}
					// Scans siblings only until both a checked and an unchecked state have been
					// seen; the toggled element itself is skipped because its new state is already
					// counted.
					for (int i = 0; hasChecked == false || hasUnchecked == false;++i) {
						if (i >= children.length) {
							break;
						}
						if (!children[i].equals(element)) {
							if (treeViewer.getChecked(children[i])) {
								hasChecked = true;
							}
							else {
								hasUnchecked = true;
							}
						}
					}
					// Mixed children give a gray-checked parent; for example, checking one of
					// three unchecked sources ends here. Otherwise the parent takes the single
					// state shared by all of its sources.
					if (hasChecked & hasUnchecked) {
						treeViewer.setGrayChecked(parent, true);
						return;
					}
					treeViewer.setChecked(parent, hasChecked);
					treeViewer.setGrayed(parent, false);
				}
			}
		});
		fProject = CoverageUIPlugin.getWorkspace().getRoot().getProject(fProjectName);
		treeViewer.setInput(fProject);
		// Must run after setInput so the content provider can return the top-level elements.
		setInitialState();
		createButtons(comp);
		return comp;
	}
	
	/**
	 * The loop relies on each source following its binary in the checked array, since prevKey ties
	 * a source to the last binary seen. A fully checked binary starts as "" and a grayed one as
	 * null, and each checked source appends its location URI. A grayed project with checked
	 * sources u1 and u2 therefore ends as "u1|u2".
	 */
	protected void okPressed() {

		Object[] checked = treeViewer.getCheckedElements();
		Map<String,String> newSelectedObjects = new HashMap<String,String>();
		List<BinaryElement> selectedElements = new ArrayList<BinaryElement>();
		String prevKey = null;
		int i = 0;
		for ( ; i < checked.length; ++i) {
			if (checked[i] instanceof BinaryElement) {
				BinaryElement bElem = (BinaryElement)checked[i];
				prevKey = bElem.getProject().getName();
				// We could have either empty string of string of format <uri1>|<uri2>...|<uriN>
				if (!treeViewer.getGrayed(checked[i])) {
					newSelectedObjects.put(prevKey, "");
				}
				else {
					newSelectedObjects.put(prevKey, null);
				}
				selectedElements.add((BinaryElement)checked[i]);
			}
			else if (checked[i] instanceof ICElement) {
				String s = newSelectedObjects.get(prevKey);
				if (s == null) {
					s = "";
				}
				// The separator goes only between entries, never before the first one.
				if (s.length() > 0) {
					s += '|';
				}
				IResource resource = ((ICElement)checked[i]).getAdapter(IResource.class);
				if (resource != null) {
					s += resource.getLocationURI().toString();
					newSelectedObjects.put(prevKey, s);
				}
			}
		}
		
		// The second pass handles two special cases. A grayed project with no resolved source
		// keeps its earlier value from the caller's map. A fully checked project whose sources
		// were appended is reset to "", meaning all files.
		for (BinaryElement element : selectedElements) {
			String key = element.getProject().getName();
			String value = newSelectedObjects.get(key);
			if (value == null) {
				newSelectedObjects.put(element.getProject().getName(), fSelectedObjects.get(key));
			}
			else if (value.length() > 0) {
				if (!treeViewer.getGrayed(element)) {
					// All files selected for this project 
					newSelectedObjects.put(element.getProject().getName(), "");
				}
			}
		}
		// Clearing and refilling keeps the caller's map instance, and projects left unchecked drop
		// out of it.
		fSelectedObjects.clear();
		fSelectedObjects.putAll(newSelectedObjects);
		super.okPressed();
	}

	
	private void createButtons(Composite parent) {
		Composite buttonsArea = ControlFactory.createCompositeEx(parent, 1, true, GridData.VERTICAL_ALIGN_BEGINNING);

		int layoutStyle = GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING;

		// Select all button
		btnSelect = ControlFactory.createPushButton(buttonsArea, "&Select all...",
				layoutStyle);
		btnSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set all items in the tree as checked
				treeViewer.setAllChecked(true);
			}
		});

		// Deselect all button
		btnDeselect = ControlFactory.createPushButton(buttonsArea,
				"&Deselect all...", layoutStyle);
		btnDeselect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set all items in the tree as unchecked
				treeViewer.setAllChecked(false);
			}
		});
	}

	/**
	 * Uses the height of the first FontData entry, falling back to 10 per line when the font
	 * reports no data.
	 */
	private static int getDefaultFontHeight(Control control, int lines) {
		FontData[] viewerFontData = control.getFont().getFontData();
		int fontHeight = 10;
		if (viewerFontData.length > 0)
			fontHeight = viewerFontData[0].getHeight();
		return lines * fontHeight;
	}

	/**
	 * Lays out its own contents instead of the default: the dialog area, then a bottom row holding
	 * a wrapped notice beside the button bar.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		initializeDialogUnits(composite);
		// create the dialog area and button bar
		dialogArea = createDialogArea(composite);
		
		Composite bottomArea = ControlFactory.createCompositeEx(composite, 2, false, GridData.FILL_HORIZONTAL);
		String text = "Please be aware that during coverage data collection process your selection will be taken in account only if selected files were compiled with proper code coverage activating options"; //$NON-NLS-1$
		Label message = ControlFactory.createWrappedLabel(bottomArea, text, -1, -1);
		GridData gd = (GridData) message.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = ((GridData)treeViewer.getControl().getLayoutData()).widthHint; 		
		buttonBar = createButtonBar(bottomArea);

		return composite;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

	/**
	 * With a non-empty map, the matching top-level binary for each key is checked, grayed when its
	 * value is a non-empty file list, and left collapsed; keys with no matching binary are
	 * ignored. With an empty map, only the binaries belonging to the dialog's own project are
	 * checked.
	 */
	private void setInitialState() {
		CoverageSelectionContentProvider contentProvider = (CoverageSelectionContentProvider)treeViewer.getContentProvider();
		Object[] elements = contentProvider.getElements(fProject);
		if (fSelectedObjects.size() != 0) {
			for (Iterator i = fSelectedObjects.keySet().iterator(); i.hasNext();) {
				String key = (String)i.next();
				for (int j = 0; j < elements.length; ++j) {
					BinaryElement binaryElement = (BinaryElement)elements[j];
					if (key.equals(binaryElement.getProject().getName())) {
						treeViewer.setChecked(elements[j], true);
						if (fSelectedObjects.get(binaryElement.getProject().getName()) != null && fSelectedObjects.get(binaryElement.getProject().getName()).length() > 0) {
							treeViewer.setGrayed(elements[j], true);
						}
						treeViewer.setExpandedState(elements[j], false);
						break;
					}
				}
			}
		}
		else {
			for (int j = 0; j < elements.length; ++j) {
				if (fProject.equals(((BinaryElement)elements[j]).getProject())) {
					treeViewer.setChecked(elements[j], true);
				}
			}
		}
	}
	
	/**
	 * Once element is expanded the expansion progress monitor is over and
	 * attempt to set the state will fail since element non existant at that
	 * point. So we use the expansion of the delay to do the setting of
	 * the state of the element if it is checked or partially checked
	 * @param element element being expanded/contracted
	 */
	void update(final Object element) {
		// The job runs later on the UI thread. A non-grayed element pushes its own check state to
		// every child, while a grayed one is left untouched so its per-file selection survives.
		WorkbenchJob wbJob = new WorkbenchJob("Tree expansion processing") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Object[] children;
				IStatus status = Status.OK_STATUS;
				if (!treeViewer.getGrayed(element)) {
					boolean state = treeViewer.getChecked(element);
					children = ((ITreeContentProvider)treeViewer.getContentProvider()).getChildren(element);
					for (int i = 0; i < children.length; ++i) {
						treeViewer.setChecked(children[i], state);
					}
					return status;
				}
				return status;
			}
		};
		wbJob.schedule();
	}

	/**
	 * Restores per-file checks from the map entry for this binary's project; the entry must be
	 * non-null because it is split directly. Entries that match no source are skipped.
	 */
	void setSourcesCheckedState(BinaryElement element) {
		String sources = fSelectedObjects.get(element.getProject().getName());
		ICElement[] compUnits = element.getSources();
		boolean checkParent = false;
		String[] sourceElements = sources.split("\\|"); //$NON-NLS-1$
		ICElement src;
		for (int i = 0; i < sourceElements.length; ++i) {
			if ((src = findSource(compUnits, sourceElements[i])) == null) {
				continue;
			}
			treeViewer.setChecked(src, true);
			checkParent = true;
		}
		// The binary is touched only when at least one source matched. It ends fully checked if
		// all sources are checked, and otherwise checked and grayed; the loop stops at the first
		// unchecked source.
		if (checkParent) {
			treeViewer.setChecked(element, true);
			boolean isGray = false;
			boolean isChecked = true;
			for (int i = 0; !isGray && i < compUnits.length; ++i) {
				if (!treeViewer.getChecked(compUnits[i])) {
					isGray = true;
					isChecked = false;
				}
			}
			if (isChecked) {
				treeViewer.setGrayed(element, false);
				treeViewer.setChecked(element, isChecked);
			}
			else {
				treeViewer.setGrayed(element, isGray);
			}
		}
	}
	
	/**
	 * Compares the stored URI with each source's resource location URI; URI.create throws
	 * IllegalArgumentException for a string that is not a valid URI. Returns null when nothing
	 * matches, and sources with no resource are passed over.
	 */
	private ICElement findSource(ICElement[] compUnits, String sourceElement) {
		URI sourceUri = URI.create(sourceElement);
		for (int i = 0; i < compUnits.length; ++i) {
			IResource resource = compUnits[i].getAdapter(IResource.class);
			if (resource != null && sourceUri.compareTo(resource.getLocationURI()) == 0) {
				return compUnits[i];
			}
		}
		return null;
	}
}
