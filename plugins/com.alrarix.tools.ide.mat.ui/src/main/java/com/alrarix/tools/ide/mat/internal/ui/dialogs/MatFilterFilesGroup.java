/*
 * Shows a checkbox tree of the resources reachable from one model element. The checked resource
 * names are stored in the caller's values map under "event_resource", as one CSV string built by
 * CsvDecoder. The constructor builds the tree, checks the names already in the map, then pushes a
 * count summary to the ExpandableComposite two levels up. Every check change rebuilds the name
 * list from the whole tree, rewrites the entry and refreshes the summary. When the element is
 * itself a resource, the entry is cleared and the tree is disabled with that resource checked.
 */
package com.alrarix.tools.ide.mat.internal.ui.dialogs;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMParent;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMResource;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;
import com.alrarix.tools.ide.mat.core.model.IMThread;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementContentProvider;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementLabelProvider;
import com.alrarix.tools.utils.CsvDecoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class MatFilterFilesGroup extends Composite {

	private CheckboxTreeViewer viewer;

	/**
	 * Shared with the caller by reference; setFiles writes into it directly.
	 */
	private Map<String, Object> valuesMap;

	private IMElement melement;

	public MatFilterFilesGroup(Composite parent, int style, Map map,
			IMElement melement) {

		super(parent, style);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		valuesMap = map;
		this.melement = melement;

		createSourceFilesArea(this);

		// Must follow tree creation, since creation may clear the stored list and the summary has
		// to reflect that.
		updateFilterLabel();
	}

	public IMElement getMElement() {
		return melement;
	}

	protected String getSourceFilterLabel() {
		// Three stored names give "selected: 3"; an empty list gives an empty string.
		Collection<String> files = getFiles();
		return files.size() > 0 ? "selected: " //$NON-NLS-1$
				+ files.size() : ""; //$NON-NLS-1$
	}

	protected void setFiles(Collection<String> files) {
		valuesMap.put("event_resource", CsvDecoder //$NON-NLS-1$
				.getInstance().encodeList(files));
	}

	protected Collection<String> getFiles() {
		// No entry yields a new empty list; a non-String value would make the cast throw
		// ClassCastException.
		Object value = valuesMap.get("event_resource"); //$NON-NLS-1$
		if (value != null) {
			Collection<String> files = CsvDecoder.getInstance().decodeList(
					(String) value);
			return files;
		}
		return new ArrayList<String>(0);
	}

	private void createSourceFilesArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout2 = new GridLayout();
		group.setLayout(layout2);

		viewer = new CheckboxTreeViewer(group,
				SWT.BORDER
		);
		viewer.setContentProvider(new MElementContentProvider());
		viewer.setLabelProvider(new MElementLabelProvider());
		viewer.setComparator(new ViewerComparator());

		GridData tgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getControl().setLayoutData(tgd);
		viewer.setAutoExpandLevel(2);

		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Recomputed from every resource in the tree rather than from the event, so the
				// map always holds exactly the checked set.
				Collection<String> files = getFilesUi();
				setFiles(files);
				updateFilterLabel();
			}
		});

		IMElement element = getMElement();
		Map<String, IMElement> res = collectFilesForMElement();
		// More than four resources, for example five, set a 300-pixel height hint; four or fewer
		// keep the natural height.
		if (res.size() > 4) {
			tgd.heightHint = 300;
		}
		Object[] input = res.values().toArray(new Object[res.size()]);
		viewer.setInput(input);

		if (!(element instanceof IMResource)) {
			Collection<String> files = getFiles();
			for (String file : files) {
				// Names with no resource in this tree are not checked and are dropped from the map
				// at the next check change.
				IMElement fileRes = res.get(file);
				if (fileRes != null) {
					viewer.setChecked(fileRes, true);
				}
			}
		} else {
			// the selected resource itself is the filter; lock the tree
			setFiles(new ArrayList<String>(0));
			viewer.setSubtreeChecked(element, true);
			viewer.getTree().setEnabled(false);
		}
	}

	public Collection<String> getFilesUi() {
		Map<String, IMElement> res = collectFilesForMElement();
		Collection<String> checked = new ArrayList<String>();
		for (String file : res.keySet()) {
			if (viewer.getChecked(res.get(file))) {
				checked.add(file);
			}
		}
		return checked;
	}

	/**
	 * Sessions and processes are searched from themselves; threads, shared libraries and resources
	 * from their parent; any other type gives an empty tree.
	 */
	private Map<String, IMElement> collectFilesForMElement() {
		IMElement element = getMElement();

		Map<String, IMElement> res = new HashMap<String, IMElement>();

		if (element instanceof IMSession || element instanceof IMProcess) {
			collectFiles(element, res);
		} else if (element instanceof IMThread || element instanceof IMSharedLib) {
			collectFiles(element.getParent(), res);
		} else if (element instanceof IMResource) {
			collectFiles(element.getParent(), res);
		}

		return res;
	}

	/**
	 * Only sessions and processes are descended into, and resources are keyed by getName, so
	 * resources sharing a name collapse to the last one found.
	 */
	private Map<String, IMElement> collectFiles(IMElement element,
			Map<String, IMElement> files) {

		if (element instanceof IMSession || element instanceof IMProcess) {
			IMElement[] children = ((IMParent) element).getChildren();
			for (int i = 0; i < children.length; i++) {
				IMElement process = children[i];
				collectFiles(process, files);
			}

		} else if (element instanceof IMResource) {
			IMResource file = (IMResource) element;
			files.put(file.getName(), file);
		}
		return files;
	}

	protected void updateFilterLabel() {

		// Only an ExpandableComposite grandparent receives the summary; any other parent means
		// nothing is updated.
		Composite pa = getParent().getParent();
		if (pa instanceof ExpandableComposite) {
			ExpandableComposite exComp = (ExpandableComposite) pa;
			MatFilterComposite.updateFilterLabel(getSourceFilterLabel(), exComp);
		}
	}

	/**
	 * The cast relies on the MElementLabelProvider set in createSourceFilesArea; refresh(true)
	 * relabels existing items so the new path setting shows at once.
	 */
	public void setFullPath(boolean fullPath) {
		((MElementLabelProvider) viewer.getLabelProvider())
				.setFullPath(fullPath);
		viewer.refresh(true);
	}

}
