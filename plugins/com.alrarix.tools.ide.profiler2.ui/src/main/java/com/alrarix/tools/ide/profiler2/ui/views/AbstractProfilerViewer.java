/*
 * Base JFace viewer for the profiler's execution-time modes, holding the current DataHolder and a
 * ValueProvider bound to it. updateData stores new data, shows its label and mode icon on the
 * parent view, then applyData hands the data to the provider, sets the holder's root as input,
 * refreshes action enablement and redraws. The menu, toolbar and action hooks are empty for
 * subclasses to fill, and several actions are delegated to the parent view.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.DataManager;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ValueProvider;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

public abstract class AbstractProfilerViewer extends Viewer implements IProfViewer {

	private ValueProvider valueProvider;
	private DataHolder data;
	protected ExecutionTimeView parentView;

	public AbstractProfilerViewer(ExecutionTimeView view) {
		parentView = view;
		valueProvider = new ValueProvider();
		// Starts from the holder DataManager returns for ProfilerURI.EMPTY, so getData and
		// getProfilerURI have something to read before the first updateData.
		data = DataManager.getInstance().getDataHolder(ProfilerURI.EMPTY);
	}

	protected void openInEditor() {
		parentView.actionOpenEditor.run();
	}

	public DataHolder getData() {
		return data;
	}

	public IProfilerURI getProfilerURI() {
		return data.getUri();
	}

	public ValueProvider getValueProvider() {
		return valueProvider;
	}

	public void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected IViewSite getViewSite() {
		return parentView.getViewSite();
	}

	protected void fillLocalPullDown(IMenuManager manager) {

	}

	protected void fillLocalToolBar(IToolBarManager manager) {

	}

	protected void updateWidgetsEnablement() {
		this.parentView.updateActionsEnablement();
	}

	protected void makeActions() {

	}

	/**
	 * Entries appear in this order: the parent view's items, then the open-editor action, then an
	 * "additions" separator that names the group where other contributions are inserted.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		parentView.fillContextMenu(manager);
		manager.add(parentView.actionOpenEditor);
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * True as soon as the current URI has a session, even a closed one; updateStatus also requires
	 * the session to be open.
	 */
	protected boolean isDataLoaded() {
		if (getProfilerURI().getSession() != null) {
			return true;
		}
		return false;
	}

	protected void applyData() {
		// Fails fast on null data, before the provider, input or enablement are touched.
		if (data == null)
			throw new NullPointerException();
		valueProvider.setData(data);
		setInput(data.getRoot());
		updateWidgetsEnablement();
		refresh();
	}

	public void updateData(DataHolder data) {
		this.data = data;
		// Status is shown for the new URI before applyData runs, so the label already reflects the
		// new data if applyData throws.
		updateStatus(getProfilerURI());

		applyData();
	}

	protected void showCallGraphInContext() {
		parentView.showCallGraph();
	}

	public void runSearch(SearchContext context) {
	}

	protected void saveViewPreferences() {
	}

	protected void updateStatus(IProfilerURI dh) {
		Image image = null;
		// Label and icon change only for an open session; otherwise the previous message stays. If
		// no mode id branch matches, the image stays null and is still passed to setMessageImage.
		if (dh.getSession() != null && dh.getSession().isOpen()) {
			String id = dh.getModeId();
			if (id == "callGraph") //$NON-NLS-1$
				image = Activator.getDefault().getImage("icons/clcl16/call_graph.gif"); //$NON-NLS-1$
			else if (id == "directTree") //$NON-NLS-1$
				image = UtilsUIPlugin.getDefault()
						.getImage("icons/clcl16/sub_co.gif"); //$NON-NLS-1$
			else if (id == "table") //$NON-NLS-1$
				image = UtilsUIPlugin.getDefault().getImage(
						"icons/clcl16/all_instances.gif"); //$NON-NLS-1$
			else if (id == "reverseTree") //$NON-NLS-1$
				image = UtilsUIPlugin.getDefault().getImage(
						"icons/clcl16/super_co.gif"); //$NON-NLS-1$

			String label = dh.getLabel();

			parentView.setMessage(label);
			parentView.setMessageImage(image);
		}
	}
}
