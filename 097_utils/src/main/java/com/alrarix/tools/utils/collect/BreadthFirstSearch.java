package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Implementations of breadth-first search that can be used to 
 * implement many useful Iterable-derived mechanisms including filtering,
 * transformation, and collection (by feeding it into the relevant Guava
 * utility methods in {@link Iterables}).  With filtering to prune 
 * branches (which conceivably could be more efficient than using the 
 * {@code filter()} mechanism to filter all nodes regardless of
 * position in the tree) nodes must also be filtered and the tree has
 * no cycles it is also possible to search a tree-structured node
 * hierarchy without traversing all nodes. 
 */
public final class BreadthFirstSearch<T> {
	/**
	 * Get an Iterable that recursively generates an Iterable (or its
	 * contents) starting from a single search root object. It is 
	 * possible to filter or transform the Iterable and to operate on
	 * its objects using a block.
	 * @param searchScope The target (or more accurately one of possibly
	 * many targets).
	 * @param childrenFunction Function for generating the Iterables of
	 * children nodes to walk.
	 * @return A custom {@link Iterable} that performs the recursion.
	 */
	public static <T> BreadthFirstSearch<T> on(T searchScope, Function<? super T, ? extends Iterable<? extends T>> childrenFunction){
		// A single root becomes a one-element scope.
		return new BreadthFirstSearch<T>(Collections.singleton(searchScope), childrenFunction);
	}
	
	/**
	 * Get an Iterable that recursively generates an Iterable (or its
	 * contents) starting from a multiple search root objects. It is 
	 * possible to filter or transform the Iterable and to operate on
	 * its objects using a block.
	 * @param searchScope An Iterable of targets.
	 * @param childrenFunction Function for generating the Iterables of
	 * children nodes to walk.
	 * @return A custom {@link Iterable} that performs the recursion.
	 */
	public static <T> BreadthFirstSearch<T> on(Iterable<? extends T> searchScope, Function<? super T, ? extends Iterable<? extends T>> childrenFunction){
		return new BreadthFirstSearch<T>(searchScope, childrenFunction);
	}
	
	// break Iterables up into a users of Iterable and a Iterator factory (this)
	
	/**
	 * Retrieve a default Iterable that supports BFS traversal.
	 * @return the BFS-traversing Iterable.
	 */
	public Iterable<T> scan(){
		// Each iterator() call starts a fresh walk from the roots, so the result can be traversed
		// any number of times.
		return new Iterable<T>(){
			@Override
			public Iterator<T> iterator(){
				return BreadthFirstSearch.this.iterator();
			}
		};
	}
	
	/**
	 * Locate a single element that satisfies some condition.
	 * @param searchCondition Predicate for the target object.
	 * 
	 * @return The first element that satisfies the search condition or 
	 * {@code null} if no element matches the condition.
	 * 
	 * @see #filter(Predicate)
	 * @see #filter(Predicate, boolean)
	 */
	public T find(Predicate<? super T> searchCondition){
		// This runs on a fresh walk, so earlier traversals do not affect the result.
		return Iterators2.any(iterator(), searchCondition);
	}
	
	/**
	 * Retrieve elements filtered by the specified predicate using
	 * BFS traversal. All elements of the hierarchy are visited (i.e.
	 * are subject to filtering by the predicate). If branches contain
	 * no elements of interest it is more efficient to only walk branches
	 * subject to a different type of leaf filter. 
	 * 
	 * @param searchCondition Predicate for filtering matching objects.
	 * @return Iterable over all elements satisfying the condition.
	 * 
	 * @see #find(Predicate)
	 * @see #filter(Predicate, boolean)
	 * 
	 * @see Iterables#filter(Iterable, Predicate)
	 */
	public Iterable<T> filter(Predicate<? super T> searchCondition){
		return Iterables.filter(scan(), searchCondition);
	}
	
	/**
	 * Retrieve elements matching the specified predicate using
	 * BFS traversal. It is possible to prune the hierarchy walked
	 * through the filter; subtrees that failt the select condition
	 * will not be walked. Elements in the full hiearchy that sni
	 * not visited (i.e. were never passed to the predicate) and
	 * descendents of those toplevel nodes will not appear in the filtered
	 * Iterable. Whether this type of filtering is more efficient than
	 * filtering all elements (especially if the tree hierarchy is
	 * cyclic an a recipe for an infinite loop) depends on the hierarchy
	 * and the type of filtering (as well as memory constraints of dealing
	 * with an element cache).
	 * 
	 * @param searchCondition Predicate for filtering matching objects.
	 * @param prune If {@code true} pruned branch filtering is enabled. 
	 * If {@code false} this variant is equivalent to {@link #filter(Predicate)}.
	 * @return Iterable over all elements satisfying the condition.
	 * 
	 * @see #find(Predicate)
	 * @see #filter(Predicate, boolean)
	 * 
	 * @see Iterables#filter(Iterable, Predicate)
	 */
	public Iterable<T> filter(Predicate<? super T> searchCondition, boolean prune){
		// With prune, one predicate both gates expansion and filters output. Example: root A
		// passes, its child B fails, and B's child C passes. Then B is dropped and C is never
		// reached.
		return Iterables.filter(prune ? prune(searchCondition) : scan(), searchCondition);
	}
	
	/**
	 * Apply a transformation function to a BFS traversal of all objects.
	 * 
	 * @param transformation Function that maps objects of the input type to
	 * objects of some output type.
	 * @return Iterable over the newly generated elements.
	 * 
	 * @see Iterables#transform(Iterable, Function)
	 */
	public <U> Iterable<U> transform(Function<? super T, ? extends U> transformation){
		return Iterables.transform(scan(), transformation);
	}

	/**
	 * Apply a an operation to every element of the target using BFS traversal.
	 * @param operation The operation that will be applied to each element.
	 * 
	 * @see Iterables2#apply(Iterable, Block)
	 */
	public void apply(Block<? super T> operation){
		Iterables2.apply(scan(), operation);
	}
	
	private BreadthFirstSearch(Iterable<? extends T> searchScope, Function<? super T, ? extends Iterable<? extends T>> children){
		this.searchScope = searchScope;
		this.childrenFunction = children;
	}
	
	// BFS walk the entire hierarchy
	private Iterator<T> iterator(){
		// The walk is lazy. A node's children are requested only when that node is returned, so
		// children are fetched once per distinct node.
		return new AbstractIterator<T>(){
			@Override
			protected T computeNext(){
				// An empty queue is signalled by null, so a null root or null child would end the
				// walk at that point. Nodes must therefore be non-null.
				T result = bfs.poll();
				if(result!=null){
					for(T elem : childrenFunction.apply(result)){
						// cycleCheck holds every node ever queued. A node reached by several paths
						// or through a cycle is returned once, at its shallowest depth, which
						// relies on the nodes' equals and hashCode. The set grows with every node
						// seen.
						if(cycleCheck.add(elem)){
							bfs.add(elem);
						}
					}
				}
				else{
					result = endOfData();
				}
				return result;
			}
			
			{
				// This runs once per iterator. Seeding cycleCheck with the roots stops a root from
				// being re-queued when it is reached as a child. Duplicate roots in searchScope
				// stay in the queue and are returned more than once.
				bfs = Lists.newLinkedList(searchScope);
				cycleCheck = Sets.newHashSet(this.bfs); // bfs is queue-like; cycle check is random lookup
			}
			
			private Queue<T> bfs;
			private Set<T> cycleCheck;
		};
	}
	
	/* Used to create an Iterable that will return an iterator on the 
	 * given predicate. This is useful since we want to BFS walk the
	 * hierarchy and filtering after the fact doesn't work. The 
	 * downside is that all subhierarchies failing the predicate will
	 * not be visited even if they positively contain instances of 
	 * whatever else we are looking for. */
	private Iterable<T> prune(final Predicate<? super T> condition){
		return new Iterable<T>(){
			@Override
			public Iterator<T> iterator(){
				return new AbstractIterator<T>(){
					@Override
					protected T computeNext(){
						// walk the tree but do not walk past elements
						// not satisfying the predicate (which is used 
						// to both filter and drive the walking process)
						T result = bfs.poll();
						if(result!=null){
							// A failing node is still returned here but is never expanded. The
							// outer Iterables.filter then removes it from the output.
							if(condition.apply(result)){
								for(T elem : childrenFunction.apply(result)){
									if(cycleCheck.add(elem)){ // check for cycles
										bfs.add(elem);
									}
								}
							}
						}
						else{
							result = endOfData();
						}
						return result;
					}
					
					{
						bfs = Lists.newLinkedList(searchScope);
						cycleCheck = Sets.newHashSet(this.bfs); // bfs is queue-like; cycle check is random lookup
					}
					
					private Queue<T> bfs;
					private Set<T> cycleCheck;
				};
			}
		};
	}

	Iterable<? extends T> searchScope;
	Function<? super T, ? extends Iterable<? extends T>> childrenFunction;
	
	/**
	 * Searches the supertype hierarchy of the specified type. {@link Object}
	 * is visited when reached, but the search does not continue past it.
	 * The root object is the specified {@code Class} itself.
	 * 
	 * @param type The type whose hierarchy will be searched.
	 */
	public static <T> BreadthFirstSearch<Class<? super T>> searchSupertypes(Class<T> type){
		return BreadthFirstSearch.on(type, new Function<Class<? super T>, List<Class<? super T>>>(){
			@Override
			@SuppressWarnings({
				"unchecked", "rawtypes"
			})
			public List<Class<? super T>> apply(Class<? super T> from){
				// The walk stops at Object. For an interface getSuperclass() is null, so only its
				// superinterfaces are followed and Object is never reached. Order is superclass
				// first, then interfaces in declaration order.
				return from==Object.class ? 
					Collections.<Class<? super T>>emptyList() :
					from.getSuperclass()==null ?
					(List)Arrays.asList(from.getInterfaces()) :
					(List)Lists.asList(from.getSuperclass(), from.getInterfaces());
			}
		});
	}
}
