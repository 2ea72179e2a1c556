/*
 * Supplies JFace viewers with target systems, processes and threads drawn from the target
 * registry, a model, a system, a process or a list of these. It also keeps the viewer in step with
 * registry and target events. The bit mask picks which levels are shown and whether processes are
 * grouped by family. getElements picks roots by input kind, while getChildren and getParent walk
 * the tree under the same flags. inputChanged must run before elements are asked for, since it
 * records the viewer and input and registers the registry listener. Listener callbacks are moved
 * onto the display thread before they touch the viewer.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.TargetEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class NewTargetTreeContentProvider implements ITreeContentProvider,ITargetRegistryListener,ITargetEventListener {
	public static final int SHOW_HOSTS = 1;
	public static final int SHOW_PIDS = 2;
	public static final int SHOW_TIDS = 4;
	/**
	 * Equals SHOW_HOSTS | SHOW_TIDS (1 + 4), so showFlags(SHOW_MODELS) holds only when both of
	 * those bits are set.
	 */
	public static final int SHOW_MODELS = 5;

	// Actually there are only two grouping categories 'Family' and 'Session'
	// but modifying the flags to use individual bits to allow
	// fine-grained control over what grouping options are available
	public static final int GROUP_NONE = 0;
	public static final int GROUP_FAMILY = 256;
	public static final int GROUP_SESSION = 512;

	/**
	 * Covers the high byte, so setGroup can swap the grouping bits (256, 512) without touching the
	 * SHOW_ bits in the low byte.
	 */
	private static final int GROUP_MASK = 0xFF00;

	/**
	 * Input kinds returned by getInputType; only INPUT_REGISTRY, INPUT_SYSTEM and INPUT_MODEL
	 * register a registry listener.
	 */
	protected final static int INPUT_UNKNOWN = 0;
	protected final static int INPUT_REGISTRY = 1;
	protected final static int INPUT_SYSTEM = 2;
	protected final static int INPUT_PROCESS = 3;
	protected final static int INPUT_THREAD = 4;
	protected final static int INPUT_LIST = 5;
	protected final static int INPUT_MODEL = 6;

	private static final Object[] NO_CHILDREN = new Object[0];
	/**
	 * Combined SHOW_ and GROUP_ bits, set by the constructor; only setGroup changes them later.
	 */
	int display_flags;

	int input_type = INPUT_UNKNOWN;
	private Object finput = null;
	StructuredViewer fviewer = null;

	public NewTargetTreeContentProvider() {
		// Shows all three levels, 1 | 2 | 4 = 7, with no grouping.
		this(SHOW_HOSTS | SHOW_PIDS | SHOW_TIDS);
	}

	public NewTargetTreeContentProvider(int mask) {
		display_flags = mask;
		// only add the listener here, will remove on dispose
		TargetCorePlugin.getDefault().addTargetEventListener(this);
	}

	/**
	 * With flags 7 | 512, setGroup(GROUP_FAMILY) gives 7 | 256 = 263; bits of mask outside
	 * GROUP_MASK are dropped, and the viewer is not refreshed here.
	 */
	public void setGroup(int mask) {
		display_flags &= ~GROUP_MASK;
		display_flags |= (mask & GROUP_MASK);
	}

	/**
	 * Removes the registry listener only if the current input kind registered one, and in every
	 * case removes the event listener added by the constructor.
	 */
	public void dispose() {
		if (finput != null) {
			if (input_type == INPUT_REGISTRY  || input_type == INPUT_SYSTEM
					|| INPUT_MODEL == input_type) {
				TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
			}
			finput = null;
		}
		TargetCorePlugin.getDefault().removeTargetEventListener(this);
	}

	/**
	 * True only when every bit of show_flags is set, so a multi-bit value such as SHOW_MODELS
	 * needs all of its bits.
	 */
	private boolean showFlags(int show_flags) {
		if ((display_flags & show_flags) == show_flags)
			return true;
		else
			return false;
	}

	private boolean groupFlags(int group_family) {
		if ((display_flags & group_family) == group_family)
			return true;
		else
			return false;
	}

	/**
	 * The stored finput, not oldinput, decides which listener is removed, so add and remove stay
	 * paired. A null viewer leaves fviewer null, which makes doASyncAction and doSyncAction return
	 * early.
	 */
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		modifyListener(finput, input_type, true);
		fviewer = (StructuredViewer) viewer;
		finput = newinput;
		input_type = getInputType(finput);
		modifyListener(finput, input_type, false);
	}

	private void modifyListener(Object input, int input_type, boolean remove) {
		if (input_type != INPUT_REGISTRY && input_type != INPUT_SYSTEM
				&& input_type != INPUT_MODEL)
			return;
		ITargetRegistry registry = TargetCorePlugin.getDefault()
				.getTargetRegistry();
		if (remove)
			registry.removeRegistryListener(this);
		else
			registry.addRegistryListener(this);
	}

	/**
	 * Checks run in order: registry, then element types model, system, process and thread, then
	 * any List. Null or any other object gives INPUT_UNKNOWN, which yields no elements.
	 */
	protected int getInputType(Object input) {
		if (input != null) {
			if (input instanceof ITargetRegistry) {
				return INPUT_REGISTRY;
			}
			if (input instanceof ITargetElement
					&& ((ITargetElement) input).getType() == ITargetElement.TYPE_MODEL) {
				return INPUT_MODEL;
			}
			if (input instanceof ITargetElement
					&& ((ITargetElement) input).getType() == ITargetElement.TYPE_SYS) {
				return INPUT_SYSTEM;
			}
			if (input instanceof ITargetElement
					&& ((ITargetElement) input).getType() == ITargetElement.TYPE_PROC) {
				return INPUT_PROCESS;
			}
			if (input instanceof ITargetElement
					&& ((ITargetElement) input).getType() == ITargetElement.TYPE_THREAD) {
				return INPUT_THREAD;
			}
			if (input instanceof List) {
				return INPUT_LIST;
			}
		}
		return INPUT_UNKNOWN;
	}

	/**
	 * Answers only for the input recorded by inputChanged. A list input is flattened: each entry
	 * is classified on its own, so a list of two systems with SHOW_HOSTS yields both systems.
	 */
	public Object[] getElements(Object input) {
		if (finput != null && input == finput)
			if (input_type == INPUT_LIST) {
				ArrayList al = new ArrayList();
				Object[] in = ((List) finput).toArray();
				for (int i = 0; i < in.length; i++) {
					al.addAll(Arrays.asList(getElementsForType(in[i],
							getInputType(in[i]))));
				}
				return al.toArray();
			} else {
				return getElementsForType(finput, input_type);
			}
		return NO_CHILDREN;
	}

	/**
	 * The first matching SHOW_ flag wins, in the order hosts, pids, tids. With the default mask 7,
	 * a registry yields only its systems, and deeper levels come through getChildren.
	 */
	protected Object[] getElementsForType(Object input, int type) {
		if (type == INPUT_REGISTRY) {
			if (showFlags(SHOW_HOSTS))
				return getSystems((ITargetRegistry) input);
			else if (showFlags(SHOW_PIDS)) {
				ArrayList al = new ArrayList();
				ITargetDataElement[] td = getSystems((ITargetRegistry) input);
				for (int i = 0; i < td.length; i++) {
					if ((display_flags & GROUP_FAMILY) != 0) {
						ITargetDataElement root = SystemHelper.getProcess(1,
								td[i]);
						if (root != null)
							al.add(root);
					} else
						al.addAll(Arrays.asList(td[i].getChildren()));
				}
				return al.toArray(new ITargetElement[0]);
			} else if (showFlags(SHOW_TIDS)) {
				ArrayList al = new ArrayList();
				ITargetDataElement[] td = getSystems((ITargetRegistry) input);
				for (int i = 0; i < td.length; i++) {
					ITargetDataElement[] procs = td[i].getChildren();
					if (procs != null) {
						for (int j = 0; j < procs.length; j++)
							al.addAll(Arrays.asList(procs[j]
									.getChildren()));
					}
				}
				return al.toArray(new ITargetElement[0]);
			}
		} else if (type == INPUT_MODEL) {
			// Checked before SHOW_HOSTS because its bits include SHOW_HOSTS. With both the host
			// and thread bits set, the model itself is the only root.
			if (showFlags(SHOW_MODELS)) {
				ITargetDataElement[] te = { (ITargetDataElement) input };
				return te;
			} else if (showFlags(SHOW_HOSTS)) {
				return ((ITargetDataElement) input).getChildren();
			}
		} else if (type == INPUT_SYSTEM) {
			if (showFlags(SHOW_HOSTS)) {
				ITargetDataElement[] te = { (ITargetDataElement) input };
				return te;
			}
			if (showFlags(SHOW_PIDS)) {
				if (groupFlags(GROUP_FAMILY)) {
					ITargetDataElement root = SystemHelper.getProcess(1,
							(ITargetDataElement) input);
					if (root == null)
						return NO_CHILDREN;
					ITargetDataElement[] pd = { root };
					return pd;
				} else
					return ((ITargetDataElement) input).getChildren();
			} else if (showFlags(SHOW_TIDS)) {
				ArrayList al = new ArrayList();
				ITargetDataElement[] te = ((ITargetDataElement) input).getChildren();
				if (te != null)
					for (int i = 0; i < te.length; i++)
						al.addAll(Arrays.asList(te[i].getChildren()));
				return al.toArray(new ITargetElement[0]);
			}
		} else if (type == INPUT_PROCESS) {
			// A process input gives no roots when the host bit is set, itself when pids are shown,
			// and its threads when only tids are shown.
			if (showFlags(SHOW_HOSTS)) {
				return NO_CHILDREN;
			}
			if (showFlags(SHOW_PIDS)) {
				ITargetElement[] pd = { (ITargetElement) input };
				return pd;
			}
			if (showFlags(SHOW_TIDS)) {
				return ((ITargetDataElement) input).getChildren();
			}
			return NO_CHILDREN;
		}
		return NO_CHILDREN;
	}

	/**
	 * Collects each model's system in registry order; getTargetModels is called a second time only
	 * to size the list.
	 */
	private ITargetDataElement[] getSystems(ITargetRegistry registry) {
		ArrayList systems = new ArrayList(registry.getTargetModels().length);
		ITargetModel[] models = registry.getTargetModels();

		for (int i = 0; i < models.length; i++) {
			systems.add(models[i].getSystem());
		}
		return (ITargetDataElement[]) systems
				.toArray(new ITargetDataElement[systems.size()]);
	}

	/**
	 * A process's children are its child processes when family grouping is on and ProcessHelper
	 * returns non-null; otherwise they are its threads, and only when tids are shown. A grouped
	 * system has only the process found for 1. Threads and other objects have none.
	 */
	public Object[] getChildren(Object parent) {
		if (parent instanceof ITargetDataElement) {
			ITargetDataElement pElem = ((ITargetDataElement) parent);
			if (pElem.getType() == ITargetElement.TYPE_PROC) {
				if (groupFlags(GROUP_FAMILY)) {
					ITargetDataElement[] children = ProcessHelper
							.getChildProcesses(pElem);
					if (children != null) {
						return children;
					}
				}
				if (showFlags(SHOW_TIDS)) {
					return pElem.getChildren();
				}
			} else if (pElem.getType() == ITargetElement.TYPE_SYS) {
				if (groupFlags(GROUP_FAMILY)) {
					ITargetDataElement element = SystemHelper.getProcess(
							1, pElem);
					if (element != null) {
						return new ITargetElement[] { element };
					}
					return NO_CHILDREN;
				}
				return pElem.getChildren();
			}
		}
		return NO_CHILDREN;
	}

	/**
	 * A system's parent is the current input. A grouped process's parent is the one ProcessHelper
	 * gives for its family, or otherwise its own parent when bit 1 is set. A thread's parent is
	 * its process only when pids are shown; every other case gives null.
	 */
	public Object getParent(Object element) {
		if (element instanceof ITargetDataElement) {
			ITargetElement tElem = (ITargetElement) element;

			if (tElem.getType() == ITargetElement.TYPE_SYS) {
				return getInput();
			}
			if (tElem.getType() == ITargetElement.TYPE_PROC) {
				ITargetDataElement te = (ITargetDataElement) element;
				if (groupFlags(GROUP_FAMILY)
						&& ProcessHelper.getFamily(te) != null
						&& ProcessHelper.getParent(ProcessHelper.getFamily(te)) != null) {
					return ProcessHelper.getParent(ProcessHelper
							.getFamily(te));
				} else if (groupFlags(SHOW_HOSTS)) {
					return te.getParent();
				} else {
					return null;
				}
			}
			if (tElem.getType() == ITargetElement.TYPE_THREAD) {
				if (showFlags(SHOW_PIDS)) {
					return tElem.getParent();
				} else
					return null;
			}
		}
		return null;

	}

	public boolean hasChildren(Object element) {
		if (getChildren(element).length > 0)
			return true;
		else
			return false;
	}

	// Must be called from UI thread
	public void change(Object element, boolean removed, boolean add,
			Object parent) {
		// Removal takes precedence over add. parent is used only by tree viewers; table and list
		// viewers add at the top level. With neither flag, the element is refreshed.
		if (removed) {
			if (fviewer instanceof AbstractTreeViewer) {
				((AbstractTreeViewer) fviewer).remove(element);
			} else if (fviewer instanceof TableViewer) {
				((TableViewer) fviewer).remove(element);
			} else if (fviewer instanceof ListViewer) {
				((ListViewer) fviewer).remove(element);
			}
		} else if (add) {
			if (fviewer instanceof AbstractTreeViewer) {
				((AbstractTreeViewer) fviewer).add(parent, element);
			} else if (fviewer instanceof TableViewer) {
				((TableViewer) fviewer).add(element);
			} else if (fviewer instanceof ListViewer) {
				((ListViewer) fviewer).add(element);
			}
		} else {
			fviewer.refresh(element);
		}
	}

	// Must be called from UI thread
	public void update(Object element, String[] properties) {
		// Use viewer.refresh() if filters are in use as ViewerFilter.select() may depend on changing data
		ViewerFilter[] filters = fviewer.getFilters();
		// With no filters, only the named properties of this element are updated; a null array, as
		// kind 4 events pass, updates every property.
		if (filters == null || filters.length == 0)
			fviewer.update(element, properties);
		else
			fviewer.refresh();
	}

	/**
	 * Reads the control under the instance lock, then queues r on its display thread and returns
	 * at once. Nothing is queued if the viewer, control or display is gone, and the task is
	 * skipped if the control is disposed before it runs.
	 */
	protected void doASyncAction(Runnable r) {
		final Control control_ref;
		synchronized (this) {
			control_ref = (fviewer != null) ? fviewer.getControl() : null;
			if (control_ref == null || control_ref.isDisposed())
				return;
		}
		Display display = control_ref.getDisplay();
		if (display == null || display.isDisposed())
			return;
		final Runnable todo = r;
		display.asyncExec(new Runnable() {
			public void run() {
				if (control_ref.isDisposed())
					return;
				todo.run();
			}
		});
	}

	/**
	 * Same checks as doASyncAction, but the caller blocks until r has run, so targetRemoved
	 * returns only after the viewer has dropped the element.
	 */
	protected void doSyncAction(Runnable r) {
		final Control control_ref;
		synchronized (this) {
			control_ref = (fviewer != null) ? fviewer.getControl() : null;
			if (control_ref == null || control_ref.isDisposed())
				return;
		}
		Display display = control_ref.getDisplay();
		if (display == null || display.isDisposed())
			return;
		final Runnable todo = r;
		display.syncExec(new Runnable() {
			public void run() {
				if (control_ref.isDisposed())
					return;
				todo.run();
			}
		});
	}

	protected Object getInput() {
		return finput;
	}

	/**
	 * The system is added under the current input, making it a top-level node in a tree viewer.
	 */
	public void targetAdded(ITargetConnection connection) {
		doASyncAction(new Runnable() {
		public void run() {
			change(connection.getTargetModel().getSystem(),
					false, true, getInput());
		}});
	}

	public void activeTargetChanged(ITargetConnection connection) {
	}

	/**
	 * Updates only the connection-state property of the system, or refreshes the whole viewer if
	 * filters are set.
	 */
	public void targetChanged(ITargetConnection connection) {
		doASyncAction(new Runnable() {
		public void run() {
			update(connection.getTargetModel().getSystem(),
					new String[] { "com.alrarix.tools.ide.target.ui.connection.state" });
		}});
	}

	public void targetRemoved(ITargetConnection connection) {
		doSyncAction(new Runnable() {
		public void run() {
		change(connection.getTargetModel().getSystem(),
				true, false, getInput());
		}});
	}

	/**
	 * For kinds 1, 2 and 3, a change to the children key refreshes the element, while other keys
	 * are gathered per element without duplicates. Kind 4 updates the element at once. Gathered
	 * keys then go out as one update per element, named by each key's unique identifier.
	 */
	public void handleTargetEvents(final TargetEvent[] events) {
		doASyncAction(new Runnable() {
		public void run() {
			HashMap elementUpdateMap = new HashMap();
			for (int i = 0; i < events.length; i++) {
				int kind = events[i].getKind();
				ITargetDataElement element = events[i].getElement();
				if (kind == 1
						|| kind == 3
						|| kind == 2) {
					DataKey key = events[i].getDataKey();
					if (IDataKeyList.children.equals(key)) {
						// With an ArrayList input, only members of that list are refreshed.
						// Otherwise a system is refreshed only when pids are shown, and a process
						// only when tids are shown.
						if (NewTargetTreeContentProvider.this.getInput() instanceof ArrayList) {
							ArrayList inputList = (ArrayList) NewTargetTreeContentProvider.this.getInput();
							if (inputList.contains(element)) {
								change(element, false, false, null);
							}
						} else {
							if (showFlags(SHOW_PIDS)
									&& element.getType() == ITargetElement.TYPE_SYS
									|| showFlags(SHOW_TIDS)
									&& element.getType() == ITargetElement.TYPE_PROC) {
								change(element, false, false, null);
							}
						}
					} else {
						ArrayList keys = (ArrayList) elementUpdateMap.get(element);
						if (keys == null) {
							keys = new ArrayList();
							elementUpdateMap.put(element, keys);
							keys.add(key);
						} else {
							if (!keys.contains(key))
								keys.add(key);
						}
					}
				} else if (kind == 4) {
					update(element, null);
				}
			}
			// Batch processing to minimize computation and hashmap avoids duplicate updates
			for (Iterator iter = elementUpdateMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				ITargetDataElement element = (ITargetDataElement) entry.getKey();
				ArrayList keys = (ArrayList) entry.getValue();
				String[] properties = new String[keys.size()];
				int i = 0;
				for (Iterator iterator = keys.iterator(); iterator
						.hasNext();) {
					DataKey key = (DataKey) iterator.next();
					properties[i++] = key.getUniqueIdentifier();
				}
				update(element, properties);
			}

		}});
	}
}
