package com.alrarix.tools.utils.ui.jface;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DataSourceTreeContentProvider<T> implements ITreeContentProvider {

	/**
	 * This shared empty array is returned for leaves.
	 */
	private final Object[] nothing = new Object[0];
	private final IDataSource.Tree<T> dataSource;
	private final Class<? extends T> elementType;
	private Predicate<? super T> filter;

	public DataSourceTreeContentProvider(IDataSource<T> dataSource) {
		super();
		
		// Tables and flat sources are wrapped in adapters so that every call goes through the Tree
		// protocol. The element type is still taken from the source as given.
		this.dataSource = dataSource.isTree()
				? (IDataSource.Tree<T>) dataSource
				: dataSource.isTable()
						? new TreeTableAdapter<T>((IDataSource.Table<T>) dataSource)
						: new TreeAdapter<T>(dataSource);
		
		this.elementType = dataSource.elementType();
	}

	@Override
	public void dispose() {
		// Pass
	}

	// Oblivious of input changes
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Pass
	}
	
	/**
	 * Alter the predicate-filtered view of my content provider.
	 * 
	 * @param filter a predicate to filter my content elements
	 */
	public void setFilter(Predicate<? super T> filter) {
		this.filter = filter;
	}
	
	/**
	 * Filters the given {@code elements}.  The default implementation filters {@code elements}
	 * through the optional {@linkplain #setFilter(Predicate) filter predicate} or
	 * passes them all through if no filter is set.
	 * 
	 * @param elements elements to filter
	 * 
	 * @return the {@code elements}, filtered using my
	 *     {@linkplain #setFilter(Predicate) filter predicate}
	 */
	protected Iterable<? extends T> filter(Iterable<? extends T> elements) {
		return (filter == null)
				? elements
				: Iterables.filter(elements, filter);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return Iterables.toArray(filter(dataSource.getElements(inputElement)), (Class<T>) elementType);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// The cast is unchecked because of erasure, so an element of the wrong type reaches the
		// data source unchanged.
		T parent = (T) parentElement;
		// The filter applies only to the returned children. hasChildren() counts unfiltered ones,
		// so a parent whose children are all filtered out still reports children.
		return (dataSource.getChildCount(parent) == 0) 
				? nothing 
				: Iterables.toArray(filter(dataSource.getChildren(parent)), (Class<T>) elementType);
	}

	@Override
	public Object getParent(Object element) {
		T child = (T) element;
		return dataSource.getParent(child);
	}

	@Override
	public boolean hasChildren(Object element) {
		T parent = (T) element;
		return dataSource.getChildCount(parent) > 0;
	}

}
