package com.alrarix.tools.ide.emf.util;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.collect.BreadthFirstSearch;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.AbstractEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.DelegatingEcoreEList;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;

/** General-purpose utility functions on EMF objects and resources.
 *
 */
public class EcoreUtil2 {

    private EcoreUtil2() {
	// not instantiable
    }

    /** Computes the resource set of the {@code to} context.
     *
     * @param to an EObject
     *
     * @return its resource set, or {@code null} if it has no resource or
     *    its resource has no resource set
     */
    public static ResourceSet getResourceSet(EObject to) {
        Resource resource = to.eResource();
        return (resource == null) ? null : resource.getResourceSet();
    }

    /** Obtains an adapter of a given type, if one is already attached to a target
     * notifier.
     *
     * @param target notifier to the adapter
     * @param type the type of adapter desired
     *
     * @return the existing adapter, or {@code null} if none of the given type has yet
     *    been attached
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExistingAdapter(Notifier target, Class<? extends T> type) {
	return (T) EcoreUtil.getExistingAdapter(target, type);
    }

    /** Obtains an adapter of a given type, if one is already attached or one registered
     * in the containing resource set.
     *
     * @param target notifier to the adapter
     * @param type the type of adapter desired
     *
     * @return the existing or new adapter, or {@code null} if none of the given type is
     *     available on this object nor loadable from registered adapter factories
     */
    public static <T> T getRegisteredAdapter(EObject target, Class<? extends T> type) {
	T result = getExistingAdapter(target, type);
	if (result == null) {

	    // look for a factory
	    AdapterFactory factory = null;
	    ResourceSet rset = getResourceSet(target);
	    if (rset != null) {
		for (AdapterFactory next : rset.getAdapterFactories()) {
		    // The first factory in the resource set's order that supports the type is used; later
		    // ones are not consulted.
		    if (next.isFactoryForType(type)) {
			factory = next;
			break;
		    }
		}
	    }

	    // got one?
	    if (factory != null) {
		// Only reached when no adapter of the type is attached yet. An object with no resource set
		// gets null.
		result = (T) factory.adaptNew(target, type);
	    }
	}

	return result;
    }

    /** Obtains from an EObject the nearest ancestor (or itself) of the given {@code eClass}.
     *
     * @param from an EObject
     * @param eClass the class of ancestor that we seek
     *
     * @return its nearest ancestor of the given type; {@code null}
     *    if none can be found
     */
    public static <T extends EObject> T getAncestorOfType(EObject from, EClass eClass) {
	EObject result = null;

	// A null start gives null. The result is cast unchecked, so T must agree with eClass or the
	// caller fails with a ClassCastException.
	for (result = from; (result != null) && !eClass.isInstance(result); result = result.eContainer()) {
	    continue;
	}

	return (T) result;
    }

    /** Obtains the unique root containers in the {@code objects} collection.
     *
     * @param objects a collection of EObjects
     *
     * @return the unique roots, or the {@code objects}
     *    themselves if they are the root objects
     */
    public static Collection<? extends EObject> getRootContainers(Collection<? extends EObject> objects) {
        // The set removes duplicates when several objects share a root, and it keeps no particular
        // order.
        final Collection<EObject> result = Sets.newHashSet();

        for (EObject next : objects) {
        	result.add(EcoreUtil.getRootContainer(next));
        }

        return result;
     }

    /** Returns the contents of a feature as an EList, wrapping the value of a
     * single-valued feature in a list.
     *
     * @param owner owner of the list or feature
     * @param feature the list or feature
     *
     * @return the contents; an empty or singleton list if {@code feature}
     * 		is single-valued
     */
    @SuppressWarnings({ "unchecked" })
    public static <T> EList<T> eList(EObject owner, EStructuralFeature feature) {
        EList<T> result;

        // A many-valued feature returns the owner's own list, so changes through it affect the
        // owner. A single value is wrapped in a fixed list that does not follow later changes.
        if (FeatureMapUtil.isMany(owner, feature)) {
            result = (EList<T>) owner.eGet(feature);
        } else {
            T value = (T) owner.eGet(feature);
            // A null single value gives an empty list rather than a list holding null.
            result = (value == null)
        		? ECollections.<T> emptyEList()
        		: singletonEList(value);
        }

        return result;
    }

    /** Adds the {@code newValue} to the contents of a list that can be a multiplicity-one
     * feature.
     *
     * @param owner owner of the list or feature
     * @param feature the list or feature
     * @param newValue the value to add
     *
     * @return whether the list/feature changed
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static boolean addValue(EObject owner, EStructuralFeature feature, Object newValue) {
        boolean result;

        if (FeatureMapUtil.isMany(owner, feature)) {
            EList oldValue = (EList) owner.eGet(feature);
            // For a unique list, adding an element already present returns false and changes
            // nothing.
            result = (oldValue.add(newValue));
        } else {
            Object oldValue = owner.eGet(feature);
            // Values are compared by identity, so an equal but distinct value is still set and
            // counts as a change.
            result = (oldValue != newValue);
            if (result) {
        	owner.eSet(feature, newValue);
            }
        }

        return result;
    }

    /** Creates a singleton EList.
     *
     * @param element the one list element
     *
     * @return the singleton list
     */
    public static <E> EList<E> singletonEList(E element) {
        return new SingletonEList<E>(element);
    }

    /** Creates an unmodifiable view of Ecore list.
     *
     * @param owner owner of the list
     * @param feature the feature
     * @param elements the list of elements to view unmodifiably
     *
     * @return the unmodifiable view
     */
    public static <E> EList<E> unmodifiableEcoreEList(InternalEObject owner, EStructuralFeature feature,
	    EList<E> elements) {
	return new DelegatingEcoreEList.UnmodifiableEList<E>(owner, feature, elements);
    }

    /** Creates an unmodifiable Ecore list of at most one element.
     *
     * @param owner owner of the list
     * @param feature the feature
     * @param elements the single element, or {@code null} for an empty list
     *
     * @return the unmodifiable list
     */
    public static <E> EList<E> unmodifiableEcoreEList(InternalEObject owner, EStructuralFeature feature,
	    E elements) {
	// A null element gives an empty list instead of a one-element list holding null.
	Object[] array = (elements == null) ? new Object[0] : new Object[] { elements };
	return new EcoreEList.UnmodifiableEList<E>(owner, feature, array.length, array);
    }

    /** Obtains a view of a sublist of an Ecore list.
     *
     * @param owner the owner of the sublist
     * @param feature the list's feature
     * @param elements the list
     * @param start the start index for the sublist
     * @param end the end index for the sublist; a negative value counts back from the end
     *
     * @return the sublist view
     */
    public static <E> EList<E> ecoreSublist(InternalEObject owner, EStructuralFeature feature,
	    EList<E> elements, int start, int end) {
	// The constructor takes its arguments in a different order (owner, end, elements, start,
	// feature), so keep the mapping in step when changing either signature.
	return new EcoreESublist<E>(owner, end, elements, start, feature);
    }

    /** Creates a singleton list comprising the {@code delegate} feature value of the {@code owner}.
     *
     * @param owner the owner of the list
     * @param feature the feature of the list
     * @param delegate the single-valued feature holding the element
     *
     * @return the singleton list
     */
    public static <E> EList<E> ecoreSingleton(InternalEObject owner, EStructuralFeature feature, EStructuralFeature delegate) {
	return new EcoreESingletonList<E>(owner, delegate, feature);
    }

    // removal/destruction of objects

    /** Iterates the given {@code root}, itself and its contents, in pre-order.
    *
    * @param root the object at the root of the subtree
    * @return an iterable over this objects entire subtree
    */
    public static Iterable<EObject> subtree(final EObject root) {
	// eAllContents is called afresh on each iteration, so the iterable can be traversed more than
	// once and reflects the current contents.
	return Iterables.concat(Collections.singleton(root), new Iterable<EObject>() {

	    @Override
	    public Iterator<EObject> iterator() {
		return root.eAllContents();
	    }
	});
    }

    /** Iterates the given {@code roots}, themselves and their contents,
     * in pre-order.
    *
    * @param roots the objects to traverse
    * @return an iterable over these objects entire subtree
    */
   public static Iterable<EObject> forest(Iterable<? extends EObject> roots) {
       return Iterables.concat(Iterables.transform(roots, new Function<EObject, Iterable<EObject>>() {

	    @Override
            public Iterable<EObject> apply(EObject from) {
        	return subtree(from);
            }
       }));
  }

    /** Remove all resources from the resource set and clear their adapters,
     * plus clear the adapters of the resource set itself, in the opposite order
     * to addition.
     *
     * @param resourceSet the resource set to be destroyed/disposed
     */
    public static void dispose(ResourceSet resourceSet) {
        // Resources are unloaded in reverse order of addition, and each one's adapters are cleared
        // after unloading it.
        for (Resource next : Lists.reverse(resourceSet.getResources())) {
            next.unload();
            next.eAdapters().clear();
        }

        resourceSet.getResources().clear();
        resourceSet.eAdapters().clear();
    }

    /** Unloads an EMF object removing all traces of it from the containing resource.
     *
     * @param eObject an object to unload
     */
    public static void unload(EObject eObject) {
        // References to these objects from outside the removed tree are left in place; destroy is
        // the variant that also unsets them.
        EcoreUtil.remove(eObject);

        for (EObject next : subtree(eObject)) {
            next.eAdapters().clear();
        }
    }

    /** Unloads EMF objects removing all traces of them from their containing resources.
     *
     * @param eObjects the objects to unload
     */
    public static void unload(Iterable<? extends EObject> eObjects) {
	for (EObject next : eObjects) {
	    unload(next);
	}
    }

    /** Destroys an EMF object.  This attempts to tear down the object
     * and its contents as thoroughly as possible.
     *
     * @param eObject an object or tree to destroy
     */
    public static void destroy(EObject eObject) {
	// The adapter is looked up before removal: afterwards the object is its own root with no
	// resource, so a new adapter would be attached to the detached tree only and would see no
	// references from the rest of the model.
	ECrossReferenceAdapter xref = getCrossReferenceAdapter(eObject);

	EcoreUtil.remove(eObject);

        // Every object in the removed subtree is visited, so references into nested contents are
        // unset as well as references to the root object.
        for (EObject next : subtree(eObject)) {
            for (EStructuralFeature.Setting setting : xref.getInverseReferences(next)) {
        	EStructuralFeature feature = setting.getEStructuralFeature();
        	if (shouldTearDown(feature)) {
        	    // remove it
        	    EcoreUtil.remove(setting, next);
        	}
    	    }
        }

        // Adapters are cleared only after all inverse references are removed, because the
        // cross-reference adapter answering those lookups is among the adapters attached to these
        // objects.
        for (EObject next : subtree(eObject)) {
            next.eAdapters().clear();
        }
    }

    /**
     * Derived features are skipped because they are computed, and containment and container
     * references are skipped because EcoreUtil.remove has already detached the tree from its
     * container.
     */
    private static boolean shouldTearDown(EStructuralFeature feature) {
	return !(feature.isDerived() || isContainerOrContainment(feature));
    }

    /** Queries whether a feature denotes containment of its holding object by
     * another or holds its container.
     *
     * @param feature a feature
     * @return whether it is a containment reference or its inverse container
     */
    private static boolean isContainerOrContainment(EStructuralFeature feature) {
	boolean result = false;

	if (feature instanceof EReference) {
	    EReference ref = (EReference) feature;
	    result = ref.isContainment() | ref.isContainer();
	}

	return result;
    }

    /** Destroys EMF objects.  This attempts to tear down the objects
     * and their contents as thoroughly as possible.
     *
     * @param eObjects a collection of objects or trees to destroy
     */
    public static void destroy(Iterable<? extends EObject> eObjects) {
        // An empty iterable does nothing, and no adapter is installed.
        if (!Iterables.isEmpty(eObjects)) {
    	    // I need the cross-reference adapter
    	    EObject first = Iterables.get(eObjects, 0);
    	    // Every object shares the adapter found from the first one, so this assumes all the
    	    // objects belong to the same model; references from another resource set are not seen.
    	    ECrossReferenceAdapter xref = getCrossReferenceAdapter(first);

    	    // All objects are detached first, so the teardown loops below do not run while any of
    	    // them is still contained.
    	    for (EObject next : eObjects) {
    		// the overall tree
        	EcoreUtil.remove(next);
    	    }

            for (EObject next : forest(eObjects)) {
                for (EStructuralFeature.Setting setting : xref.getInverseReferences(next)) {
            	    EStructuralFeature feature = setting.getEStructuralFeature();
            	    if (shouldTearDown(feature)) {
            		// remove it
            	        EcoreUtil.remove(setting, next);
            	    }
        	}
            }

            for (EObject next : forest(eObjects)) {
                next.eAdapters().clear();
            }
        }
    }

    /** Installs a {@linkplain ECrossReferenceAdapter cross-reference adapter} in the
     * resource set, the resource or the root container of the given {@code eObject},
     * unless one is already attached, and answers the adapter.
     *
     * @param eObject an object that will require efficient inverse reference traversal
     *
     * @return the installed (existing) cross-reference adapter
     */
    public static ECrossReferenceAdapter getCrossReferenceAdapter(EObject eObject) {
    	ECrossReferenceAdapter result = ECrossReferenceAdapter.getCrossReferenceAdapter(eObject);

        if (result == null) {
    	    result = new ECrossReferenceAdapter();

    	    // The adapter is attached at the widest scope available (resource set, then resource,
    	    // then the root object), so inverse lookups cover everything below that scope.
    	    EObject root = EcoreUtil.getRootContainer(eObject);
    	    Resource res = root.eResource();
    	    if (res == null) {
    		root.eAdapters().add(result);
    	    } else {
    		ResourceSet rset = res.getResourceSet();
    		if (rset == null) {
    		    res.eAdapters().add(result);
    		} else {
    		    rset.eAdapters().add(result);
    		}
    	    }
        }

        return result;
    }

    /** A view of a range of a list, presented as an Ecore list of the owner's feature.
     */
    private static final class EcoreESublist<E> extends DelegatingEcoreEList<E> {
	private static final long serialVersionUID = 1L;

	private final EStructuralFeature feature;
	private final EList<E> elements;
	private final int start;
	private final int end;

	private EcoreESublist(InternalEObject owner, int end, EList<E> elements, int start,
		EStructuralFeature feature) {

	    super(owner);

	    this.end = end;
	    this.elements = elements;
	    this.start = start;
	    this.feature = feature;
	}

	@Override
	public EStructuralFeature getEStructuralFeature() {
	    return feature;
	}

	@Override
	protected List<E> delegateList() {
	    // The range is recomputed from the current size on every call, so the view follows later
	    // changes to the underlying list instead of fixing its bounds at creation.
	    List<E> result = elements;
    	    int size = result.size();
    	    int fromIndex = start;
    	    // A negative end counts back from one past the end, so -1 keeps the last element: with
    	    // size 5, end -1 gives toIndex 5 and end -2 gives toIndex 4.
    	    int toIndex = (end >= 0) ? end : (size + 1 + end);

    	    // tolerate an end beyond the current size
    	    if (toIndex > size) {
    		toIndex = size;
    	    }

    	    // tolerate crossed indices
    	    if (toIndex < fromIndex) {
    		toIndex = fromIndex;
    	    }

    	    // A start beyond the current size yields an empty view rather than an exception from
    	    // subList.
    	    if (fromIndex > size) {
    		result = Collections.emptyList();
    	    } else {
	        // The underlying list is returned itself when the range covers all of it, for example
	        // start 0 and toIndex equal to size.
	        if ((size >= fromIndex) && ((fromIndex > 0) || (toIndex < size))) {
		    result = result.subList(fromIndex, toIndex);
	        }
    	    }

	    return result;
	}
    }

    /** An Ecore list of at most one element that performs modification via a feature delegate.
     */
    static final class EcoreESingletonList<E> extends DelegatingEcoreEList<E> {

	private static final long serialVersionUID = 1L;

	final EStructuralFeature delegate;
	private final EStructuralFeature feature;

	/**
	 * The element is held in the owner's delegate feature, and null there means the list is empty,
	 * so its size is always 0 or 1 and null can never be an element.
	 */
	private EcoreESingletonList(InternalEObject owner, EStructuralFeature delegate,
				EStructuralFeature feature) {
	    super(owner);

	    this.delegate = delegate;
	    this.feature = feature;
	}

	@Override
	public EStructuralFeature getEStructuralFeature() {
	    return feature;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<E> delegateList() {
	    E element = (E) owner.eGet(delegate);
	    return (element == null) ? Collections.<E> emptyList() : Collections.singletonList(element);
	}

	@Override
	protected void delegateClear() {
	    owner.eSet(delegate, null);
	}

	@Override
	protected void delegateAdd(E object) {
	    // Only an empty list accepts an add. The message reports the size as the index because an
	    // add without an index appends at position size.
	    int size = size();
	    if (size > 0) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", size, size));
	    }

	    owner.eSet(delegate, object);
	}

	@Override
	protected void delegateAdd(int index, E object) {
	    int size = size();
	    if ((size > 0) || (index > size) || (index < 0)) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, size));
	    }

	    owner.eSet(delegate, object);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E delegateGet(int index) {
	    if (index != 0) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, size()));
	    }

	    E result = (E) owner.eGet(delegate);
	    if (result == null) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, 0));
	    }

	    return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E delegateRemove(int index) {
	    if (index != 0) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, size()));
	    }

	    E result = (E) owner.eGet(delegate);
	    if (result == null) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, 0));
	    }

	    owner.eSet(delegate, null);
	    return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E delegateSet(int index, E object) {
	    // A null replacement is rejected because storing null would empty the list instead of
	    // replacing its element.
	    if (object == null) {
		throw new IllegalArgumentException("null values not allowed");
	    }

	    if (index != 0) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, size()));
	    }

	    E result = (E) owner.eGet(delegate);
	    // Set and remove need an existing element; an empty delegate is reported as size 0.
	    if (result == null) {
		throw new IndexOutOfBoundsException(String.format("index: %d, size: %d", index, 0));
	    }

	    owner.eSet(delegate, object);
	    return result;
	}

	@Override
	protected int delegateSize() {
	    Object element = owner.eGet(delegate);
	    return (element == null) ? 0 : 1;
	}

	@Override
	protected boolean delegateIsEmpty() {
	    Object element = owner.eGet(delegate);
	    return (element == null);
	}

	@Override
	protected Iterator<E> delegateIterator() {
	    return new Iterator<E>() {

		// The flag is captured when the iterator is created, so a change to the delegate during
		// iteration is not seen by hasNext.
		private boolean next = !EcoreESingletonList.this.isEmpty();

		@Override
		public boolean hasNext() {
		    return next;
		}

		@Override
		public E next() {
		    if (!next) {
			throw new NoSuchElementException();
		    }
		    next = false;
		    return EcoreESingletonList.this.get(0);
		}

		@Override
		public void remove() {
		    EcoreESingletonList.this.remove(0);
		}
	    };
	}

	@Override
	protected ListIterator<E> delegateListIterator() {
	    return new ListIterator<E>() {

		// The cursor is before the element while next is true and after it while previous is true.
		// Both flags are false for an empty list.
		private boolean next = !EcoreESingletonList.this.isEmpty();
		private boolean previous = false;

		@Override
		public void add(E e) {
		    delegateAdd(e);
		}

		@Override
		public boolean hasNext() {
		    return next;
		}

		@Override
		public boolean hasPrevious() {
		    return previous;
		}

		@Override
		public E next() {
		    if (!next) {
			throw new NoSuchElementException();
		    }
		    next = false;
		    previous = true;
		    return EcoreESingletonList.this.get(0);
		}

		@Override
		public int nextIndex() {
		    return previous ? 1 : 0;
		}

		@Override
		public E previous() {
		    if (!previous) {
			throw new NoSuchElementException();
		    }
		    previous = false;
		    next = true;
		    return EcoreESingletonList.this.get(0);
		}

		@Override
		public int previousIndex() {
		    return previous ? 0 : -1;
		}

		@Override
		public void remove() {
		    EcoreESingletonList.this.remove(0);
		}

		@Override
		public void set(E e) {
		    delegateSet(0, e);
		}
	    };
	}
    }

    /**
     * A fixed list of exactly one element. Every modifying operation throws, and contains compares
     * with equals, tolerating null.
     */
    private static final class SingletonEList<E> extends AbstractEList<E> implements RandomAccess {

	private final E element;

	SingletonEList(E element) {
	    super();
	    this.element = element;
	}

	// read-only behaviour

	@Override
    	public int size() {
	    return 1;
	}

	@Override
	public boolean contains(Object o) {
	    return Objects.equal(element, o);
	}

	@Override
	public E get(int index) {
	    if (index != 0) {
		throw new IndexOutOfBoundsException("index: " + index + ", size: 1");
	    }

	    return element;
	}

	@Override
	protected E primitiveGet(int index) {
	    // No index check is done here, unlike get; any index answers the one element.
	    return element;
	}

	// modification behaviour

	@Override
	public boolean addAllUnique(Collection<? extends E> objects) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAllUnique(int index, Collection<? extends E> objects) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAllUnique(Object[] objects, int start, int end) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAllUnique(int index, Object[] objects, int start, int end) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public void addUnique(E object) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public void addUnique(int index, E object) {
	    throw new UnsupportedOperationException();
	}

	@Override
	protected List<E> basicList() {
	    return this;
	}

	@Override
	public E move(int targetIndex, int sourceIndex) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public E remove(int index) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public E setUnique(int index, E object) {
	    throw new UnsupportedOperationException();
	}

    }

    // search operations

    /** Creates a breadth-first search for containers of the given {@code objects}, stopping at
     * root objects (no container).
     *
     * @param objects the objects to search for transitive containers
     *
     * @return the configured search
     */
    public static BreadthFirstSearch<EObject> searchContainers(Iterable<? extends EObject> objects) {
	// Each object has at most one successor, its container, so each path ends at a root object.
	return BreadthFirstSearch.on(objects, new Function<EObject, List<EObject>>() {

	    @Override
            public List<EObject> apply(EObject from) {
        	EObject container = from.eContainer();
        	return (container == null) ? Collections.<EObject> emptyList() : Collections.singletonList(container);
            }
	});
    }

    /** Creates a breadth-first search for contents of the given {@code objects}.
     *
     * @param objects the objects to search for transitive contents
     *
     * @return the configured search
     */
    public static BreadthFirstSearch<EObject> searchContents(Iterable<? extends EObject> objects) {
	return BreadthFirstSearch.on(objects, new Function<EObject, List<EObject>>() {

	    @Override
            public List<EObject> apply(EObject from) {
        	return from.eContents();
            }
	});
    }

    /** Creates a breadth-first search for cross-referenced objects of the given {@code objects}.
     *
     * @param objects the objects to search for transitive cross-references
     *
     * @return the configured search
     */
    public static BreadthFirstSearch<EObject> searchCrossReferences(Iterable<? extends EObject> objects) {
	return BreadthFirstSearch.on(objects, new Function<EObject, List<EObject>>() {

	    @Override
            public List<EObject> apply(EObject from) {
        	return from.eCrossReferences();
            }
	});
    }

    /** Creates a breadth-first generic model search for super-types of the given {@code eclass}.
     *
     * @param eclass a class to search for super-types
     *
     * @return the configured search
     */
    public static BreadthFirstSearch<EClass> searchSuperTypes(EClass eclass) {
	return BreadthFirstSearch.on(eclass, new Function<EClass, List<EClass>>() {

	    @Override
            public List<EClass> apply(EClass from) {
        	// Each step follows only direct super-types, and the search reaches indirect ones
        	// transitively.
        	return from.getESuperTypes();
            }
	});
    }
}
