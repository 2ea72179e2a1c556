package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.EventFilterPersistenceParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeTreeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.UserFilteredViewerSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * A trace filter UI for event filters.
 */
public class EventFilterUI extends AbstractFilterUI {

	/**
	 * Tree viewer
	 */
	private CheckboxTreeViewer viewer = null;

	private IWorkbenchWindow window;

	/**
	 * The label provider
	 */
	ClassCodeLabelProvider labelProvider;

	/**
	 * The tree content provider
	 */
	ClassCodeTreeContentProvider contentProvider;

	/**
	 * Trace event provider
	 */
	private ITraceEventProvider provider;

	/**
	 * Next trace event provider
	 */
	private ITraceEventProvider nextProvider;

	/**
	 * Filter text UI
	 */
	private Text text = null;

	/**
	 * Set while this UI is pushing changes to the filter applier, so the
	 * resulting update is not applied back to the tree.
	 */
	boolean blockSynch = false;

	/**
	 * Transient attribute key for the stored filter pattern
	 */
	static final String KEY_EVENT_FILTER_PATTERN = "event_filter_pattern";

	/**
	 * User input viewer filter for event filter UI
	 */
	class EventUserInputViewerFilter extends AbstractFilterUI.UserInputViewerFilter{

		/**
		 * Trace event name interpretor
		 */
		ITraceEventNameInterpreter nameInterpreter;

		/**
		 * Trace event content provider
		 */
		ClassCodeTreeContentProvider classCodeTreeContentProvider;

		/**
		 * Set the event name interpreter
		 *
		 * @param traceEventNameInterpreter
		 */
		void setTraceEventNameInterpreter(ITraceEventNameInterpreter traceEventNameInterpreter) {
			nameInterpreter = traceEventNameInterpreter;
		}

		/**
		 * Set the tree content provider
		 *
		 * @param contendProvider
		 */
		void setTreeContentProvider(ClassCodeTreeContentProvider contendProvider) {
			classCodeTreeContentProvider = contendProvider;
		}

		@SuppressWarnings("rawtypes")
		public boolean select(Viewer viewer, Object parentElement, Object element) {

			// If pattern is empty then don't filter.
			if (filterPattern.isEmpty()) {
				return true;
			}

			if (element != null && element instanceof ClassCodeContainer) {

				// get the trace event container
				ClassCodeContainer container = (ClassCodeContainer) element;

				// If it doesn't have child nodes then return false
				if (container.isEmpty()) {
					// Containers without child nodes are hidden whenever a pattern is set.
					return false;
				} // (container.isEmpty()

				if (nameInterpreter != null) {

					// Check the name
					// if it's a valid container
					if (container.isCodeValid()) {

						// event name
						String eventName = nameInterpreter.getEventString(container.getClassID(),
								container.getCodeID()).toLowerCase();

						if (eventName.contains(filterPattern)) {
							return true;
						} // if(eventName.contains(filterPattern))

						// check the parent name
						ClassCodeContainer parent = (ClassCodeContainer) classCodeTreeContentProvider
						.getParent(element);
						if (parent != null) {

							String className = nameInterpreter.getClassString(parent.getClassID())
							.toLowerCase();

							if (className.contains(filterPattern)) {
								return true;
							} // if(className.contains(filterPattern))

						} // (parent != null)

					} // if(container.isCodeValid())
					else {
						// Check the container name
						String className = nameInterpreter.getClassString(container.getClassID())
						.toLowerCase();
						if (className.contains(filterPattern)) {
							return true;
						} // if(className.contains(filterPattern))

						// check the child nodes

						if (classCodeTreeContentProvider != null
								&& classCodeTreeContentProvider.hasChildren(element)) {

							Object[] children = classCodeTreeContentProvider.getChildren(element);
							boolean contain = false;

							for (int i = 0; i < children.length; i++) {

								// If it is a valid container
								if (children[i] instanceof ClassCodeContainer) {

									ClassCodeContainer child = (ClassCodeContainer) children[i];

									// event name
									String eventName = nameInterpreter.getEventString(child
											.getClassID(), child.getCodeID()).toLowerCase();

									if (eventName.contains(filterPattern)) {
										contain = true;
										break;
									} // if(eventName.contains(filterPattern))
								} // if(children[i] instanceof ClassCodeContainer)
							} // for(int i=0;i<children.length;i++)

							// A class node whose children all fail to match is hidden, even though
							// its children would be tested on their own.
							return contain;

						} // if(classCodeTreeContentProvider != null &&

					} // else

				} // (nameInterpreter != null)

			} // if(element != null && element instanceof ClassCodeContainer)


			// Non-container elements and the cases where no interpreter is set are hidden.
			return false;
		} // public boolean select(Viewer viewer, Object parentElement,
	} // class EventUserInputViewerFilter extends

	@Override
	public Composite createComposite(Composite parent, IWorkbenchWindow window) {

		// Update window
		this.window = window;

		// Create a new composite
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, true));
		text = new Text(group, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The placeholder is selected so the first keystroke replaces it.
		text.setText("type filter text"); //$NON-NLS-1$
		text.selectAll();
		viewer = new ContainerCheckedTreeViewer(group, SWT.CHECK | SWT.BORDER | SWT.VIRTUAL);
		// Hash lookup lets setChecked find elements by object in the virtual tree.
		viewer.setUseHashlookup(true);
		labelProvider = new ClassCodeLabelProvider();
		UserFilteredViewerSorter viewerSorter = new UserFilteredViewerSorter();
		contentProvider = new ClassCodeTreeContentProvider(1);
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(viewerSorter);
		viewer.setContentProvider(contentProvider);
		userInputViewerFilter = new EventUserInputViewerFilter();
		((EventUserInputViewerFilter) userInputViewerFilter).setTreeContentProvider(contentProvider);
		viewer.addFilter(userInputViewerFilter);
		viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		// Listener for when the next provider needs to be selected
		viewer.getTree().addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent event) {

				// If the next provider isn't the same as the provider
				if (provider != nextProvider) {
					// A provider change that arrived while the tree was hidden is applied here, on
					// the first paint after it becomes visible.
					updateProvider(nextProvider);
				} // if(provider != nextProvider)

			} // public void paintControl(PaintEvent event)

		});

		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Unchecking adds the element to the filter and checking removes it, so the
				// boolean is inverted.
				adjustFilter(Collections.singleton(event.getElement()), !event.getChecked());
			}
		});

		// button group
		Composite sortGroup = new Composite(group, SWT.NONE);
		sortGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortGroup.setLayout(new GridLayout(2, true));

		// Create select all / deselect all
		createSelectAllAndDeselectAllButtons(sortGroup,viewer);

		// hookup filtering
		hookTextFiltering(text, viewer);

		return group;
		
	}

	/**
	 * Create a event filter persist data object using the container and label provider
	 *
	 * @param container
	 * @param labelProvider
	 * @return
	 */
	private EventFilterPersistenceParticipant.EventFilterPersistData getEventFilterPersistData(ClassCodeContainer container, ClassCodeLabelProvider labelProvider) {

		// Create the persist data
		return new EventFilterPersistenceParticipant.EventFilterPersistData(labelProvider
				.getInterpreter().getEventString(container.getClassID(), container.getCodeID()),
				labelProvider.getInterpreter().getClassString(container.getClassID()));

	}


	@Override
	public int getFilterType () {
		// This value is used as a bit in the adjustment mask tested in updateFilter.
		return 2;
	} // public int getFilterType ()
	
	@Override
	public void updateFilter(ITraceFilter filter, int adjustmentType) {

		// Don't update filter if viewer is gone, the change was made by this UI or
		// is not of this filter type, or there is no provider to reference to
		// filter with.

		if (viewer == null || viewer.getTree().isDisposed() || provider == null
				|| blockSynch
				|| (adjustmentType & getFilterType()) != getFilterType()) {

			return;
		} // (viewer == null || viewer.getTree().isDisposed() ||

		// Have filter update UI with an update subset.
		if (filter instanceof ITraceFilterWithData) {

			// Get the array of event data
			Object[] eventData = ((ITraceFilterWithData) filter).getFilterData("event");

			// Now create the compare set
			HashSet eventCompare = new HashSet(eventData.length);

			// Convert the event data into class/code containers
			for(int i=0;i<eventData.length;i++) {

				// If it is an object of event data
				if(eventData[i] instanceof EventFilterPersistenceParticipant.EventFilterPersistData) {

					// Create the interpreter
					EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData) eventData[i];
					// A name interpreter is created for every data item, since persisted entries
					// hold names rather than ids.
					ITraceEventNameInterpreter nameInterpreter = provider.createTraceEventNameInterpreter(provider.getEventPropertiesContainer());

					int eventClass = nameInterpreter.getClassId(data.getParentName());
					int eventCode = nameInterpreter.getEventId(data.getParentName(), data.getName());

					eventCompare.add(new ClassCodeContainer(eventClass,eventCode));

				} // if(eventData[i] instanceof EventFilterPersistData)

			} // for(int i=0;i<eventData.length;i++)

			// Get the tree elements
			Object[] treeElements = getAllTreeElements();

			// Now run through the tree elements
			for(int i=0;i<treeElements.length;i++) {

				// Check the state. If we don't have the object then it's true
				viewer.setChecked(treeElements[i],!eventCompare.contains(treeElements[i]));

			} // for(int i=0;i<treeElements.length;i++)

		} // if(filter instanceof ITraceFilterWithData)

	} // public void updateFilter(ITraceFilter filter, int adjustmentType)

	/**
	 * Get all the tree elements for the trace filter. (not just the root)
	 *
	 * @return the tree elements for the trace filter.
	 */
	private Object[] getAllTreeElements() {

		// Create a list for the result
		List result = new ArrayList();

		// Get the elements
		Object[] elements = contentProvider.getElements(provider);

		// Run through the tree elements
		for(int i=0;i<elements.length;i++) {

			// Add the children of the element
			result.addAll(Arrays.asList(contentProvider.getChildren(elements[i])));

		} // for(int i=0;i<elements.length;i++)

		// return the result
		return result.toArray();

	} // private Object[] getAllTreeElements()



	@SuppressWarnings("unchecked")
	@Override
	protected void adjustFilter(Collection elements, boolean add) {

		// If we get an ClassCodeContainer then expand out to elements
		Set persistElements = new HashSet ();


		Iterator it = elements.iterator();
		while(it.hasNext()) {

			Object obj = it.next();

			// If we get a class code container then manually expand to the leafs an
			// add to the persist elements.
			if(obj instanceof ClassCodeContainer) {

				// Get the children
				Object[] children = contentProvider.getChildren(obj);

				// For each child get the persist data, etc.
				for(int i=0;i<children.length;i++) {
					persistElements.add(getEventFilterPersistData((ClassCodeContainer)children[i],labelProvider));
				}

				// If there aren't any children then just add this data.
				if(children.length == 0) {
					// A Set is used, so this entry and the one added just below do not repeat when
					// the equality of the persist data holds.
					persistElements.add(getEventFilterPersistData((ClassCodeContainer) obj,labelProvider));
				}

				// Add the object
				persistElements.add(getEventFilterPersistData((ClassCodeContainer) obj,labelProvider));

			} // if(obj instanceof ClassCodeContainer)
			else {
				persistElements.add(obj);
			}

		} // while(it.hasNext())


		// Update the filter applier
		ITraceFilterApplier filterApplier = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilterApplier();

		// If it's valid then adjust the UI
		if (filterApplier != null) {
			// Determine how we're adjusting
			int adjustmentType = (add) ? 1 : 2;
			// Raised while pushing our own change so that the applier's resulting call back into
			// updateFilter returns early instead of re-checking the tree mid-edit.
			blockSynch = true;
			filterApplier.adjustFilterData(persistElements.toArray(), "event", adjustmentType,getFilterType());
			blockSynch = false;
		} // (filterApplier != null) {

	} // protected void adjustFilter(Collection elements, boolean add)

	@Override
	public void setTraceEventProvider(ITraceEventProvider provider) {

		// Set the next provider
		nextProvider = provider;

		// If we can set it now then we do
		if (viewer != null && viewer.getTree().isVisible()) {
			updateProvider(nextProvider);
		} // if(viewer != null && viewer.getTree().isVisible())
	}

	/**
	 * Update the provider to the parameter provider
	 *
	 * @param provider
	 */
	private void updateProvider(ITraceEventProvider provider) {

		// Make sure that the text is a valid filter
		String pattern = text.getText();
		// The outgoing provider keeps the typed pattern, but never the placeholder text, so it can
		// be restored when that provider returns.
		if (!pattern.equals("type filter text") && this.provider != null) {
			// Set the pattern
			this.provider.setTransientAttributes(KEY_EVENT_FILTER_PATTERN, pattern);
		} // if(!pattern.equals("type filter text") && this.provider != null)

		// Update the provider
		this.provider = provider;

		// Update label provider
		labelProvider.setEventProvider(provider);

		((EventUserInputViewerFilter) userInputViewerFilter).setTraceEventNameInterpreter(labelProvider
				.getInterpreter());

		// Update
		if (viewer != null) {
			// Set the viewer input
			viewer.setInput(provider);
		} // if(viewer != null)

		// set the checked elements from the applied filter.
		updateFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter(),3);

		// Refresh
		viewer.refresh();

		// If the provider is valid then get the transient attribute
		if (provider != null) {
			// Set the UI filter string
			pattern = provider
			.getTransientAttribute(KEY_EVENT_FILTER_PATTERN);
			// If it is a valid string
			if (pattern != null) {
				// If we have previously set it then set the text
				if (!pattern.isEmpty()) {
					// A stored empty or missing pattern falls back to the placeholder.
					text.setText(pattern);
				} // if(!pattern.isEmpty())
				else // empty String
				{
					text.setText("type filter text");
				} // empty String
			} // if(pattern != null)
			else // pattern == null
			{
				text.setText("type filter text");
			} // pattern == null
		} // if(provider != null)

	} // private void updateProvider(ITraceEventProvider provider)

	@Override
	public void setFilterAll() {
		// Filtering everything is the reverse of setFilterNone below.
		executeSelectAllDeselectAllAction(viewer,false);
	}

	@Override
	public void setFilterNone() {
		executeSelectAllDeselectAllAction(viewer,true);
	} // public void setFilterNone()

}
