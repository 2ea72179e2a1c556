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
 *  Searches graphs in breadth-first order.
 *  <p>
 *  A search is set up with the nodes from which to begin the 
 *  graph walk, and a function that takes a graph node and returns an
 *  iterable of its neighbours (children).  Different types of
 *  graph searches can then be implemented by passing different 
 *  search criteria to the search methods of this class.
 *
 * @param <T> The node type on which the walk operates.
 */
public final class BreadthFirstSearch<T> {

  /**
   * The start nodes are kept as given, and every iterator built later starts a fresh walk from
   * them.
   */
  Iterable<? extends T> searchScope;
  /**
   * Called once for each node the walk returns, at the moment that node is returned, not when it
   * is queued.
   */
  Function<? super T,? extends Iterable<? extends T>> childrenFunction;
  
  private BreadthFirstSearch(
      Iterable<? extends T> scope,
      Function<? super T,? extends Iterable<? extends T>> children) {
    searchScope = scope;
    childrenFunction = children;
  }

  /**
   *  Constructs a graph search on a scope with one element.  
   *  Useful for 'downward' searches of trees.
   */
  public static <T> BreadthFirstSearch<T> on(
      T initialNode, 
      Function<? super T,? extends Iterable<? extends T>> children) {
    return new BreadthFirstSearch<T>(Collections.singleton(initialNode), children);
  }

  /**
   *  Constructs a graph search on a scope of initial nodes. Useful for
   *  more general node searches.
   */
  public static <T> BreadthFirstSearch<T> on(
      Iterable<? extends T> initialNodes,
      Function<? super T,? extends Iterable<? extends T>> children) {
    return new BreadthFirstSearch<T>(initialNodes, children);
  }
  
  /** 
   *  An iterable for iterating over the nodes in the graph in the order
   *  in which they are visited by the walk.
   *  The resulting iterable is "live": the iteration order will be 
   *  affected by state changes of the graph as the iterator proceeds.
   */
  public Iterable<T> scan() {
    // Each call to iterator() starts a new walk with its own queue and seen-set, so the iterable
    // can be walked more than once.
    return new Iterable<T>() {
      public Iterator<T> iterator() {
        return BreadthFirstSearch.this.iterator();
      }        
    };
  }
  
  /**
   *  Returns the first node (in breadth first order) found that matches 
   *  the condition.
   *  <p>Returns <code>null</code> if none is found.
   */
  public T find(Predicate<? super T> searchCondition) {
    return Iterators2.any(iterator(), searchCondition);
  }

  /** 
   *  Returns an iterable of all the graph nodes that match the search 
   *  condition, in breadth first order.
   */
  public Iterable<T> filter(Predicate<? super T> searchCondition) {
    return Iterables.filter(scan(), searchCondition);
  }
  
  /** 
   *  Returns an iterable of all the graph nodes that match the search 
   *  condition, in breadth first order, pruning nodes that do not pass 
   *  the condition, and their descendants, from the walk.  In this way, 
   *  the condition is used as a "cut off" predicate to the walk, cutting 
   *  off any nodes and their descendants which do not match.
   */
  public Iterable<T> filter(Predicate<? super T> searchCondition, boolean prune) {
    // When pruning, a failing node is still produced by prune() but not expanded; this outer
    // filter then drops it from the result.
    return Iterables.filter(prune ? prune(searchCondition) : scan(), searchCondition);
  }
  
  /**
   *  Returns an iterable of nodes that results from transformation
   *  of every node found via breadth first search.
   */
  public <U> Iterable<U> transform(Function<? super T, ? extends U> transformation) {
    return Iterables.transform(scan(), transformation);
  }
  
  /**
   *  Walks the graph in breadth first order, applying an action to each node.
   */
  public void apply(Block<? super T> operation) {
    Iterables2.apply(scan(), operation);
  }
  
  private Iterator<T> iterator() {
    return new AbstractIterator<T>() {

      // A start node listed twice is queued twice and so returned twice, but its children are
      // queued only once.
      private Queue<T> bfs = Lists.newLinkedList(searchScope);
      // The start nodes are marked as seen, so a cycle leading back to one of them does not queue
      // it again.
      private Set<T> cycleCheck = Sets.newHashSet(bfs);
      
      @Override
      protected T computeNext() {
        // poll() returns null on an empty queue, so a null node, whether a start node or a child,
        // also ends the walk.
        T result = bfs.poll();
        if (result != null) {
          for (T child : childrenFunction.apply(result)) {              
            // Set.add returns false for a node already seen. Each node is queued at most once, so
            // cyclic graphs end. Nodes need consistent equals and hashCode.
            if (cycleCheck.add(child))
              bfs.add(child);
          }
        } else
          result = endOfData();
        return result;
      }
    };  
  }
  
  /**
   * Unlike iterator(), this returns nodes that fail the condition but never asks for their
   * children. Their descendants are reached only through another passing parent.
   */
  private Iterable<T> prune(final Predicate<? super T> condition) {
    return new Iterable<T>() {
      public Iterator<T> iterator() {
        return new AbstractIterator<T>() {
          private final Predicate<? super T> pruneCondition = condition;
          private Queue<T> bfs = Lists.newLinkedList(searchScope);
          private Set<T> cycleCheck = Sets.newHashSet(bfs);
          @Override
          protected T computeNext() {
            T result = bfs.poll();
            if (result == null)
              result = endOfData();
            else 
            if (pruneCondition.apply(result)) {
              // only nodes passing the condition have their children expanded
              for (T child : childrenFunction.apply(result)) {              
                if (cycleCheck.add(child))
                  bfs.add(child);
              }
              return result;
            }
            return result;
          }
        };  
      }
    };
  }
  
  /**
   *  Returns a graph search that scans the superclass and interface
   *  hierachy of a given class.
   */
  public static <T> BreadthFirstSearch<Class<? super T>> 
  searchSupertypes(final Class<T> type) 
  {
    return on(
        type,
        new Function<Class<? super T>,List<Class<? super T>>>() {
          public List<Class<? super T>> apply(Class<? super T> from) {
            // interfaces and primitives have no superclass
            @SuppressWarnings("unchecked")
            Class<? super T>[] interfaces = (Class<? super T>[]) from.getInterfaces();
            // Object yields no supertypes, which ends the walk at the root. A type with no
            // superclass yields only its interfaces. Otherwise the superclass comes first, so
            // superclasses are visited before interfaces at the same depth.
            return 
                from == Object.class
              ? Collections.<Class<? super T>>emptyList()
              : from.getSuperclass() == null
              ? Arrays.asList(interfaces)
              : Lists.asList(from.getSuperclass(), interfaces);
          }
        });
  }

}
