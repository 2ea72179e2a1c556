package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentEditorSite;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentTreeActionBarContributor;

import java.util.List;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Component tree part of the two-way editors' form page. It takes its editing domain from the
 * page of its editor site, and its toolbar and context menu from the site's component-tree action
 * bar contributor. The editor calls init before the contents are created.
 */
public class EditorComponentModelFormPart extends AbstractComponentModelFormPart {
	private IComponentEditorSite site;
	private IEditorInput input;

	public EditorComponentModelFormPart(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}

	public void init(IComponentEditorSite site, IEditorInput input) {
		this.site = site;
		this.input = input;
	}

	public IComponentEditorSite getSite() {
		return site;
	}

	public IEditorInput getEditorInput() {
		return input;
	}

	@Override
	public EditingDomain getEditingDomain() {
		// The site's part is the component tree form page, which provides the document's domain.
		return ((IEditingDomainProvider) site.getPart()).getEditingDomain();
	}

	/**
	 * The number of tree levels shown expanded when the contents are refreshed.
	 */
	protected int getInitialExpandLevel() {
		return 2;
	}

	@Override
	public void refresh() {
		super.refresh();
		getViewer().expandToLevel(getInitialExpandLevel());
	}

	@Override
	protected List<? extends IContributionItem> createToolbarActions() {
		List<IContributionItem> result = Lists.newArrayList();
		IComponentTreeActionBarContributor contrib = site.getComponentTreeActionBarContributor();
		if (contrib != null) {
			Iterables.addAll(result, contrib.createToolbarActions());
		}
		return result;
	}

	@Override
	public void hookContextMenu() {
		MenuManager menuManager = new MenuManager("#PopUp"); //$NON-NLS-1$
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		menuManager.setRemoveAllWhenShown(true);

		IMenuListener listener = site.getComponentTreeMenuListener();
		if (listener != null) {
			menuManager.addMenuListener(listener);
		}

		Menu menu = menuManager.createContextMenu(getViewer().getControl());
		getViewer().getControl().setMenu(menu);

		// Other plug-ins may contribute to the menu of the tree's selection.
		site.registerContextMenu(menuManager, getViewer());
	}
}
