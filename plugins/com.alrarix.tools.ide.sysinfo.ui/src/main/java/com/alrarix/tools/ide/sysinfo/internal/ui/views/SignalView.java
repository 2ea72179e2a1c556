/*
 * Shows the signal state of processes and their threads: a tree of the chosen processes sits
 * beside three tables that list blocked, ignored and pending signals. A selection from the system
 * view is reduced to its processes, which become the tree input. Selecting one tree element fills
 * the tables from that element's signal masks. Selecting several fills them with the signals found
 * in an odd number of the elements' sets. getSignals turns a 64-bit mask into signal numbers, and
 * updateDisplay rebuilds the tables when a listed process refreshes.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.ThreadLabelProvider;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.utils.nto.QNXSignal;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class SignalView extends SysInfoView {

	private final int IGNORED = 0;
	private final int PENDING = 1;
	private final int BLOCKED = 2;
	/**
	 * Index j pairs states[j] with difs[j] in the multi-selection listener, so this order must
	 * stay blocked, ignored, pending to match that array.
	 */
	final int[] states = { BLOCKED, IGNORED, PENDING };
	TreeViewer tviewer;
	TableViewer pending;
	TableViewer ignored;
	TableViewer blocked;
	/**
	 * Returned unchanged by getKeys.
	 */
	private DataKey keys[] = { IDataKeyList.children };
	/**
	 * Assigned only by the blocked table's content provider, and only when its input is a
	 * non-system target element; updateDisplay compares against it.
	 */
	Integer[] currentBlocked;
	Text currentDisplay;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// The tree exists only after createPartControl has run, so focus requests before that are
		// ignored.
		if (tviewer != null)
			tviewer.getControl().setFocus();

	}

	/**
	 * Both colour methods return null, which leaves the viewer's default colours in place.
	 */
	class signalViewLabelProvider extends LabelProvider implements
			IColorProvider {
		public Color getForeground(Object element) {
			return null;
		}

		public Color getBackground(Object element) {
			return null;

		}

		public String getText(Object element) {
			if (element instanceof ITargetDataElement) {
				ITargetDataElement tElement = (ITargetDataElement) element;
				String retVal = tElement.getName();
				if (tElement.getType() == ITargetElement.TYPE_PROC)
					retVal += " (" + ProcessHelper.getPid(tElement) + ")";
				if (tElement.getType() == ITargetElement.TYPE_THREAD)
					retVal = ThreadLabelProvider.getText(tElement, 124);
				return retVal;
			} else if (element instanceof Integer)
				return QNXSignal.toString( ( (Integer)element ).intValue() );
			else
				return element.toString();
		}
	}

	/**
	 * Each instance serves one table and keeps that table's IGNORED, PENDING or BLOCKED code to
	 * pick the mask.
	 */
	class listContentProvider implements IStructuredContentProvider {
		int type;

		public listContentProvider(int type) {
			this.type = type;
		}

		/**
		 * Arrays are shown as given; a system element yields an empty table; any other target
		 * element has its mask for this table's type decoded through getSignals.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Object[])
				return (Object[]) inputElement;

			else if (inputElement instanceof Integer[])
				return (Object[]) inputElement;

			else if (inputElement instanceof ITargetDataElement) {
				ITargetDataElement targetElement = (ITargetDataElement) inputElement;
				if (targetElement.getType() == ITargetElement.TYPE_SYS)
					return new Object[] {};
				else {
					Integer result[] = getSignals(type,
							targetElement);
					if (type == BLOCKED) {
						currentBlocked = result;
					}
					return result;
				}
			} else
				return new Object[] {};
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	}
	
	/**
	 * Filtered process selection; it is the tree input and the set that updateDisplay and
	 * getElements work from.
	 */
	private ArrayList processes = new ArrayList();
	
	protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements) { 


		// An empty selection leaves the current processes and tables as they are.
		if (selectedElements.length > 0) {
			ArrayList elements = new ArrayList();
			for (int i = 0; i < selectedElements.length; i++){
				if (selectedElements[i].getType() == ITargetElement.TYPE_PROC) elements.add(selectedElements[i]);
			}
			// ArrayList.equals compares element by element in order, so the same processes picked
			// in a new order still count as a change.
			if (!elements.equals(processes)) {
				processes = elements;
				tviewer.setInput(processes);
				if (processes.isEmpty()) {
					currentDisplay.setText("");
					blocked.setInput(null);
					ignored.setInput(null);
					pending.setInput(null);
				} else tviewer.setSelection(new StructuredSelection(processes));
				participantChanged();
			}
		}
	}
	
	public void createPartControl(Composite container) {
		super.createPartControl(container);
		Composite parent = new Composite(container, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		// The tree spans 2 of these 5 columns and the table area spans the other 3.
		int numcols  = 5;
		gridLayout.numColumns = numcols;
		parent.setLayout(gridLayout);
		tviewer = new TreeViewer(parent, SWT.MULTI | SWT.BORDER);
		tviewer.setUseHashlookup(true);
		tviewer.setAutoExpandLevel(2);
		tviewer.setLabelProvider(new signalViewLabelProvider());
		tviewer.setContentProvider(new NewTargetTreeContentProvider(6));
		tviewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							Object[] elements = selection.toArray();
							// With a single element the tables get its Integer arrays directly,
							// which their content provider passes through.
							if (elements.length == 1) {
								ITargetDataElement element = (ITargetDataElement) elements[0];
								blocked.setInput(getSignals(BLOCKED, element));
								pending.setInput(getSignals(PENDING, element));
								ignored.setInput(getSignals(IGNORED, element));
								currentDisplay.setText(element.getName());
							} else if (elements.length > 1) {
								ArrayList blockedDif = new ArrayList();
								ArrayList pendingDif = new ArrayList();
								ArrayList ignoredDif = new ArrayList();
								StringBuffer sb = new StringBuffer();
								sb.append("Difference Between: ");
								ArrayList[] difs = { blockedDif, ignoredDif,
										pendingDif };
								for (int i = 0; i < elements.length; i++) {
									for (int j = 0; j < difs.length; j++) {
										Integer[] temp = getSignals(
												states[j],
												(ITargetDataElement) elements[i]);
										for (int k = 0; k < temp.length; k++) {
											if (difs[j].contains(temp[k])) {
												difs[j].remove(temp[k]);
											} else
												difs[j].add(temp[k]);
										}
									}
									sb.append(((ITargetElement) elements[i])
											.getName());
									// Index 20 is just past the 20-character prefix, so each later
									// name wraps the text so far in brackets: A, B, C gives
									// "Difference Between: ((A, B) C) ".
									if (i > 0) {
										sb.append(") ");
										sb.insert(20, "(");
									} else
										sb.append(", ");

								}
								currentDisplay.setText(sb.toString());
								blocked.setInput(blockedDif.toArray());
								pending.setInput(pendingDif.toArray());
								ignored.setInput(ignoredDif.toArray());
							}
							Color color;
							// The info background marks the difference view; gray is used for one
							// element and also for an empty selection.
							if (elements.length > 1)
								color = tviewer
										.getControl()
										.getDisplay()
										.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
							else
								color = tviewer.getControl().getDisplay()
										.getSystemColor(SWT.COLOR_GRAY);
		
							blocked.getTable().setBackground(color);
		
							pending.getTable().setBackground(color);
		
							ignored.getTable().setBackground(color);
						}
					}

				});
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		tviewer.getTree().setLayoutData(gd);

		
		Composite comp = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		comp.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		comp.setLayoutData(gd);

		// Shows either the single element's name or the "Difference Between" text.
		currentDisplay = new Text(comp, SWT.MULTI | SWT.BORDER);
		currentDisplay.setEditable(false);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		// Spans all three inner columns, so the three signal groups below sit side by side beneath
		// it.
		currentDisplay.setLayoutData(gd);

		Group group = new Group(comp, SWT.NONE);
		group.setText("Blocked Signals");
		group.setLayout(new FillLayout());
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		group.setLayoutData(gd);
		blocked = new TableViewer(group, SWT.HIDE_SELECTION | SWT.BORDER
				| SWT.V_SCROLL);
		blocked.getTable().setBackground(
				group.getDisplay().getSystemColor(SWT.COLOR_GRAY));

		group = new Group(comp, SWT.NONE);
		group.setText("Ignored Signals");
		group.setLayout(new FillLayout());
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);
		ignored = new TableViewer(group, SWT.NO_FOCUS | SWT.HIDE_SELECTION
				| SWT.BORDER | SWT.V_SCROLL);
		ignored.getTable().setBackground(
				group.getDisplay().getSystemColor(SWT.COLOR_GRAY));

		group = new Group(comp, SWT.NONE);
		group.setText("Pending Signals");
		group.setLayout(new FillLayout());
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);
		pending = new TableViewer(group, SWT.HIDE_SELECTION | SWT.BORDER
				| SWT.V_SCROLL);
		pending.getTable().setBackground(
				group.getDisplay().getSystemColor(SWT.COLOR_GRAY));

		// Content and label providers are set only after all three tables exist, since the tree
		// listener writes to all three.
		pending.setContentProvider(new listContentProvider(PENDING));
		ignored.setContentProvider(new listContentProvider(IGNORED));
		blocked.setContentProvider(new listContentProvider(BLOCKED));
		pending.setLabelProvider(new signalViewLabelProvider());
		ignored.setLabelProvider(new signalViewLabelProvider());
		blocked.setLabelProvider(new signalViewLabelProvider());
	}

	
	
	
	/**
	 * Processes report no blocked mask, so their blocked list stays empty; for threads the ignored
	 * mask comes from the parent process. Any other type, or a zero mask, gives an empty array.
	 */
	Integer[] getSignals(int index, ITargetDataElement element) {
		long source = 0;
		ArrayList signals = new ArrayList();
		if (element.getType() == ITargetElement.TYPE_PROC) {
			switch (index) {
			case BLOCKED:
				break;
			case IGNORED:
				source = ProcessHelper.getIgnoredSignalMask(element);
				break;
			case PENDING:
				source = ProcessHelper.getPendingSignalMask(element);
				break;
			}
		} else if (element.getType() == ITargetElement.TYPE_THREAD) {
			switch (index) {
			case BLOCKED:
				source = ThreadHelper.getBlockedSignalMask(element);
				break;
			case IGNORED:
				source = ProcessHelper.getIgnoredSignalMask(element.getParent());
				break;
			case PENDING:
				source = ThreadHelper.getPendingSignalMask(element);
				break;
			}
		}
		if (source == 0)
			return new Integer[] {};
		
		// Bit i-1 stands for signal i; mask 0x5 has bits 0 and 2 set and yields signals 1 and 3.
		// The test is != 0 so bit 63, whose mask is negative, still counts.
		for (int i = 1; i <= 64; i++) {
			long mask = 1L << (i - 1);
			if ((source & mask) != 0) {
				signals.add(new Integer(i));
			}
		}
		
		Integer signalArray[] = new Integer[signals.size()];
		for (int i = 0; i < signalArray.length; i++) {
			signalArray[i] = (Integer) signals.get(i);
		}
		return signalArray;
	}

	/**
	 * Ignores updates for elements that are not among the processes shown in the tree.
	 */
	public void updateDisplay(ITargetDataElement element, DataKey key,
			IRefreshIndex index, boolean removed, boolean newElement) {
		if (element == null)
			return;
		if (!processes.contains(element))
			return;
		tviewer.refresh();
		// The refresh can collapse the tree, so it is expanded again to two levels, as set at
		// creation.
		tviewer.expandToLevel(2);
		ISelection selection = tviewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection)
					.getFirstElement();
			if (first != null && first instanceof ITargetElement) {
				Integer[] sigBlocked = getSignals(BLOCKED,
						(ITargetDataElement) first);
				// The blocked signals of the first selected element are compared with the array
				// last stored by the blocked content provider. The tables are recomputed from the
				// current selection only when the two differ in length or content.
				if (currentBlocked == null || currentBlocked.length != sigBlocked.length) {
					// Setting the current selection again makes the tree report it, so the
					// listener in createPartControl rebuilds all three tables.
					tviewer.setSelection(selection);
				} else {
					// A positional check is enough because getSignals always lists signals in
					// ascending order.
					for (int i = 0; i < currentBlocked.length; i++) {
						if (sigBlocked[i].intValue() != currentBlocked[i].intValue()) {
							tviewer.setSelection(selection);
							break;
						}
					}
					// Runs whenever the lengths match, whether or not a difference was found, so
					// these two tables re-read their current input.
					ignored.refresh();
					pending.refresh();
				}
			}
		}
	}

	/**
	 * Returns a new array each time, and an empty one before any process has been selected.
	 */
	public ITargetDataElement[] getElements() {
		if (processes.size() > 0) return (ITargetDataElement[]) processes.toArray(new ITargetDataElement[processes.size()]);
		return new ITargetDataElement[0];
	}

	public DataKey[] getKeys() {
		return keys;
	}

}
