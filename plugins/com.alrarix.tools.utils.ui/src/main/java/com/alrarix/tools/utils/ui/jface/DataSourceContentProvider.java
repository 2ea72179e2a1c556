package com.alrarix.tools.utils.ui.jface;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * <p>
 * An adapter on legacy {@link com.alrarix.tools.utils.ui.jface.IDataSource Data Sources} to the
 * {@link IStructuredContentProvider} interface.
 * </p><p>
 * Note that I am oblivious of input changes to the {@code viewer} to which I am assigned.  You will need
 * to refresh the {@code viewer} after changing the input.
 * </p>
 *
 * @see DataSourceLabelProvider
 */
public class DataSourceContentProvider<T> implements IStructuredContentProvider {
	
	private final IDataSource<T> dataSource;
	private final Class<? extends T> elementType;
	private Predicate<? super T> filter;

	public DataSourceContentProvider(IDataSource<T> dataSource) {
		super();
		
		this.dataSource = dataSource;
		// The element type is fixed here and used as the array component type. A source element of
		// another type makes getElements() throw ArrayStoreException.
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

	@Override
	public Object[] getElements(Object inputElement) {
		return Iterables.toArray(filter(dataSource.getElements(inputElement)), (Class<T>) elementType);
	}
	
	/**
	 * Alter the predicate-filtered view of my content provider.
	 * 
	 * @param filter a predicate to filter my content elements
	 */
	public void setFilter(Predicate<? super T> filter) {
		// A null filter shows all elements. The change takes effect only on the next
		// getElements(), so the viewer must be refreshed.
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
		// Iterables.filter returns a lazy view, so the predicate runs while getElements() copies
		// it into an array.
		return (filter == null)
				? elements
				: Iterables.filter(elements, filter);
	}

}
