/*
 * Builds a checkbox tree of an SVN repository's folders in which each node carries a checkout
 * state of NONE, FILES or ALL. The constructor wraps the given container as the root node, and
 * initializeComposite creates the viewer and content provider that every later method relies on,
 * so it must run first. Check clicks, the three buttons, the context menu and selection-list
 * parsing all change states through the content provider's setChecked. The viewer is then
 * refreshed or updated so that the check state provider reads each node's state again.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import com.google.common.collect.Maps;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer.CheckoutState;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree.ChangedRepositoryPath;
import com.alrarix.tools.svn.core.internal.parsing.SelectionListParserRegistryParser;
import com.alrarix.tools.svn.core.parsing.SelectionListParserException;
import com.alrarix.tools.svn.ui.internal.QNXToolsSvnUIPlugin;
import com.alrarix.tools.svn.ui.internal.content.FilteredCheckoutSelectionTreeContentProvider;
import com.alrarix.tools.svn.ui.internal.content.FilteredCheckoutSelectionTreeContentProvider.RepositoryContainerRootWrapper;
import com.alrarix.tools.svn.ui.internal.dialogs.AddLocationDialog;
import com.alrarix.tools.svn.ui.internal.dialogs.SwitchToLocationDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;

public class SVNRepositoryCheckboxTreeBlock {
	/**
	 * Top node of the tree, with an empty relative path and a starting state of NONE.
	 */
	EnhancedRepositoryContainer root;
	CheckboxTreeViewer treeViewer;
	/**
	 * Optional list given to the constructor. When it is non-null, it is applied once, as soon as
	 * the composite is built.
	 */
	Object selectionList;
	FilteredCheckoutSelectionTreeContentProvider contentProvider;

	/**
	 * Treats two containers as the same viewer element when their repository-relative paths match,
	 * whatever their object identity. The viewer's hash lookup then finds a node by path alone.
	 */
	private final class RelativePathComparer implements IElementComparer, Comparator<EnhancedRepositoryContainer> {
		@Override
		public int hashCode(Object obj) {
			// Casts without a check, so any element that is not an EnhancedRepositoryContainer
			// throws ClassCastException. A null path hashes to 31 * 1 + 0 = 31, which matches
			// equals treating two null paths as equal.
			EnhancedRepositoryContainer container = (EnhancedRepositoryContainer) obj;
			final int prime = 31;
			int result = 1;
			result = prime *
					result +
					((container.getRepositoryRelativePath() == null) ? 0 : container.getRepositoryRelativePath()
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj1, Object obj2) {
			if (obj1 == obj2)
				return true;
			if (obj2 == null)
				return false;
			// Objects of different runtime classes never compare equal, even when their paths
			// match.
			if (obj1.getClass() != obj2.getClass())
				return false;
			EnhancedRepositoryContainer container1 = (EnhancedRepositoryContainer) obj1;
			EnhancedRepositoryContainer container2 = (EnhancedRepositoryContainer) obj2;
			if (container1.getRepositoryRelativePath() == null) {
				if (container2.getRepositoryRelativePath() != null)
					return false;
			}
			else if (!container1.getRepositoryRelativePath().equals(container2.getRepositoryRelativePath()))

				return false;
			return true;
		}

		@Override
		public int compare(EnhancedRepositoryContainer o1, EnhancedRepositoryContainer o2) {
			return o1.getRepositoryRelativePath().compareTo(o2.getRepositoryRelativePath());
		}
	}

	/**
	 * Created lazily by getHighlightColor and released in dispose.
	 */
	Color highlightColor = null;

	public SVNRepositoryCheckboxTreeBlock(IRepositoryContainer root, Object selectionList) {
		this.root = new EnhancedRepositoryContainer(root, root.getUrl(), "", CheckoutState.NONE);
		this.selectionList = selectionList;
	}

	/**
	 * Needed because an SWT Color holds a native resource that is not freed by garbage collection.
	 */
	public void dispose() {
		if (highlightColor != null) {
			highlightColor.dispose();
		}
	}

	/**
	 * Returns a container's name together with its repository path, except for nodes whose
	 * repository path equals the root URL. Highlighted nodes get a foreground colour.
	 */
	private class HighlightedItemsLabelProvider extends LabelProvider implements IColorProvider {
		private String repositoryPath;

		public HighlightedItemsLabelProvider(String repositoryPath) {
			this.repositoryPath = repositoryPath;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof EnhancedRepositoryContainer) {
				EnhancedRepositoryContainer container = (EnhancedRepositoryContainer) element;
				// repositoryPath is the root container's URL, so nodes under that location show
				// just their name. Other nodes show "name - path".
				if (container.getRepositoryPath().equals(repositoryPath)) {
					return container.getContainer().getName();
				}
				else {
					return container.getContainer().getName() + " - " + container.getRepositoryPath();
				}
			}

			return super.getText(element);
		}

		@Override
		public Color getBackground(Object element) {
			return null;
		}

		@Override
		public Color getForeground(Object element) {
			// Draws in red only for elements that highlightElement accepts. Otherwise it returns
			// null, which keeps the default colour.
			return highlightElement((EnhancedRepositoryContainer) element) ? getHighlightColor() : null;
		}
	};

	/**
	 * Hook for subclasses. Here no element is ever highlighted.
	 */
	protected boolean highlightElement(EnhancedRepositoryContainer element) {
		return false;
	}

	private Color getHighlightColor() {
		if (highlightColor == null) {
			// Needs treeViewer to exist already, so it may only be called after
			// initializeComposite.
			highlightColor = new Color(treeViewer.getTree().getDisplay(), 255, 0, 0);
		}
		return highlightColor;
	}

	public void initializeComposite(Composite parent) {
		treeViewer = new CheckboxTreeViewer(parent);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.heightHint = 400;
		treeViewer.getTree().setLayoutData(gd);
		treeViewer.setLabelProvider(new HighlightedItemsLabelProvider(root.getContainer().getUrl()));
		contentProvider = new FilteredCheckoutSelectionTreeContentProvider();
		treeViewer.setContentProvider(contentProvider);
		// Hash lookup calls the comparer's hashCode. The comparer is set before setInput, so every
		// element is indexed by relative path.
		treeViewer.setUseHashlookup(true);
		treeViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				// FILES shows as checked and grayed, ALL as checked without gray, and NONE as
				// unchecked.
				if (((EnhancedRepositoryContainer) element).getState() == CheckoutState.FILES) {
					return true;
				}
				return false;
			}

			@Override
			public boolean isChecked(Object element) {
				if (((EnhancedRepositoryContainer) element).getState() != CheckoutState.NONE) {
					return true;
				}
				return false;
			}
		});

		treeViewer.setComparer(new RelativePathComparer());
		treeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				EnhancedRepositoryContainer element = (EnhancedRepositoryContainer) event.getElement();
				// Clicking an unchecked item checks its files only; clicking a checked item unchecks it
				CheckoutState newState = CheckoutState.NONE;
				// A click never sets ALL. That state comes only from Select All, Select
				// recursively or a parsed list, and a click on an ALL node clears it.
				switch (element.getState()) {
				case NONE:
					newState = CheckoutState.FILES;
					break;
				case FILES:
				case ALL:
					newState = CheckoutState.NONE;
					break;
				}
				// setChecked returns the other nodes whose state it changed. The returned
				// collection must accept add, because the clicked node is appended so that only
				// these rows are updated rather than the whole tree.
				Collection<EnhancedRepositoryContainer> elementsToRefresh = contentProvider.setChecked(element, newState);
				elementsToRefresh.add(element);
				treeViewer.update(elementsToRefresh.toArray(), null);
			}
		});

		treeViewer.setInput(new RepositoryContainerRootWrapper(root));
		createMenus();
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		// Three columns, one for each push button below.
		buttonComposite.setLayout(new GridLayout(3, false));
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.END;
		buttonComposite.setLayoutData(gd);

		Button selectAll = new Button(buttonComposite, SWT.PUSH);
		selectAll.setText("&Select All");
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets ALL starting from the root. The whole tree is refreshed because any
				// descendant may have changed.
				contentProvider.setChecked(root, CheckoutState.ALL);
				treeViewer.refresh();
			}
		});

		Button deselectAll = new Button(buttonComposite, SWT.PUSH);
		deselectAll.setText("&Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setChecked(root, CheckoutState.NONE);
				treeViewer.refresh();
			}
		});

		Button selectFromList = new Button(buttonComposite, SWT.PUSH);
		selectFromList.setText("Select from &List");
		selectFromList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectFromList(null);
			}
		});
		// A list passed to the constructor is parsed right away, without showing the file dialog.
		if (selectionList != null) {
			selectFromList(selectionList);
		}
	}

	private void createMenus() {
		// The context menu's actions all work on the viewer's current selection.
		Menu menu = new Menu(treeViewer.getControl());
		MenuItem select = new MenuItem(menu, SWT.NONE);
		select.setText("Select recursively");
		select.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A set, so that a node reported both as selected and as changed under another
				// selected node is updated only once.
				Set<EnhancedRepositoryContainer> elementsToRefresh = new HashSet<>();
				for (EnhancedRepositoryContainer container : ((List<EnhancedRepositoryContainer>) ((ITreeSelection) treeViewer.getSelection()).toList())) {
					elementsToRefresh.add(container);
					elementsToRefresh.addAll(contentProvider.setChecked(container, CheckoutState.ALL));
				}
				treeViewer.update(elementsToRefresh.toArray(), null);
			}
		});
		MenuItem switchLocation = new MenuItem(menu, SWT.NONE);
		switchLocation.setText("Switch Location...");
		switchLocation.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses only the first selected node.
				EnhancedRepositoryContainer container = ((List<EnhancedRepositoryContainer>) ((ITreeSelection) treeViewer.getSelection()).toList()).iterator().next();
				SwitchToLocationDialog dlg = new SwitchToLocationDialog(e.display.getActiveShell(), root, container);
				if (dlg.open() == Window.OK) {
					// The old subtree is cleared and collapsed before its content is replaced, so
					// stale checked children are not carried over.
					contentProvider.setChecked(container, CheckoutState.NONE);
					treeViewer.collapseToLevel(container, CheckboxTreeViewer.ALL_LEVELS);
					IRepositoryContainer newContainer = root.getContainer().asRepositoryContainer(
							dlg.getSelectedNode() + "/" + container.getRepositoryRelativePath(), true);
					// Maps the node's relative path to the chosen location's URL and the new
					// container. updateContent then swaps in that subtree.
					ChangedRepositoryPath change = new ChangedRepositoryPath(container.getRepositoryRelativePath(), dlg.getSelectedNode().getUrl(),
							newContainer);
					contentProvider.updateContent(Collections.singletonList(change), true);
					treeViewer.refresh();
				}
			}
		});
		MenuItem addLocation = new MenuItem(menu, SWT.NONE);
		addLocation.setText("Add Location...");
		addLocation.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				EnhancedRepositoryContainer container = ((List<EnhancedRepositoryContainer>) ((ITreeSelection) treeViewer.getSelection()).toList()).iterator().next();
				AddLocationDialog dlg = new AddLocationDialog(e.display.getActiveShell(), root, container);
				if (dlg.open() == Window.OK) {
					IRepositoryContainer newContainer = (IRepositoryContainer) dlg.getSelectedNode();
					// The base URL is the new container's URL cut at the first occurrence of the
					// parent's relative path. The new relative path is the name alone when the
					// parent's path is empty, and otherwise parent path + "/" + name; for example,
					// "a/b" and "c" give "a/b/c".
					EnhancedRepositoryContainer newContent = new EnhancedRepositoryContainer(newContainer, newContainer.getUrl().substring(0,
							newContainer.getUrl().indexOf(container.getRepositoryRelativePath())), container.getRepositoryRelativePath().length() == 0 ? newContainer.getName() : container.getRepositoryRelativePath() + "/" +
							newContainer.getName(), CheckoutState.NONE);
					// The new node is added to the content provider's model first and then to the
					// viewer under the same parent, so that both agree.
					contentProvider.addContent(container, newContent, true);
					treeViewer.add(container, newContent);
					treeViewer.refresh();
				}
			}
		});
		treeViewer.getTree().setMenu(menu);
	}

	/**
	 * A null argument prompts for a file. If the dialog is cancelled it returns null, nothing is
	 * parsed, and the final update gets an empty array.
	 */
	private void selectFromList(Object selectionList) {
		if (selectionList == null) {
			FileDialog dlg = new FileDialog(treeViewer.getTree().getShell());
			dlg.setText("Select Source List");
			selectionList = dlg.open();
		}

		final Object contents = selectionList;
		// Filled on the worker thread and read after run returns. ProgressMonitorDialog.run blocks
		// until the runnable finishes, so results is complete by then.
		final Collection<EnhancedRepositoryContainer> results = new ArrayList<>();
		if (contents != null) {
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					Map<String, Object> params = Maps.newHashMap();
					// The parser receives the content provider under the key "cachedTree", so it
					// can look up and change nodes of this tree.
					params.put("cachedTree", treeViewer.getContentProvider());
					try {
						results.addAll(SelectionListParserRegistryParser.getInstance().parse(contents, root, params, monitor));
					} catch (SelectionListParserException e) {
						// A parse failure is logged and leaves results with whatever was added
						// before the failure, possibly nothing.
						QNXToolsSvnUIPlugin.getDefault().log(new Status(IStatus.ERROR, QNXToolsSvnUIPlugin.getDefault().getBundle().getSymbolicName(),
								"Unable to parse given selection list", e));
						monitor.done();
					}

				}
			};
			try {
				// Runs forked on a separate thread with cancel disabled. Interruption and errors
				// thrown from the runnable are only logged as warnings.
				new ProgressMonitorDialog(treeViewer.getTree().getShell()).run(true, false, runnable);
			} catch (InvocationTargetException e1) {
				QNXToolsSvnUIPlugin.getDefault().logWarning(e1);
			} catch (InterruptedException e1) {
				QNXToolsSvnUIPlugin.getDefault().logWarning(e1);
			}
		}
		// Updates just the nodes the parser returned rather than refreshing the whole tree.
		treeViewer.update(results.toArray(), null);
	}

	/**
	 * Returns null until initializeComposite has created the content provider.
	 */
	public ICachedTree getCachedTree(){
		return contentProvider;
	}
}
