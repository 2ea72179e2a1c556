package com.alrarix.tools.utils;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Convenience class to aid writing beans
 */
public class Bean extends PropertyChangeSupport {
	private static final long serialVersionUID = 1L;
	
	private static final Map<Class<?>, List<String>> discoveredProperties = Maps.newHashMap();

	/**
	 * Makes a bean of the first property that will have enough space for more properties
	 * added to it later if desired
	 * 
	 * @param sourceBean source bean for property change events
	 * @param property1
	 * @param value1
	 * @return bean with initial set of properties set
	 */
	public static Bean newBean(Object sourceBean, String property1, Object value1) {
		final Bean result = new Bean(sourceBean, property1);
		
		// A null value is not set, so no event fires, but the name still gets its slot.
		if (value1 != null) 
			result.set(property1, value1);
		
		return result;
	}

	/**
	 * Makes a bean of the first two properties that will have enough space for more properties
	 * added to it later if desired
	 * 
	 * @param sourceBean source bean for property change events
	 * @param property1
	 * @param value1
	 * @param property2
	 * @param value2
	 * @return bean with initial set of properties set
	 */
	public static Bean newBean(Object sourceBean, String property1, Object value1, String property2, Object value2) {
		final Bean result = new Bean(sourceBean, property1, property2);
		
		if (value1 != null) 
			result.set(property1, value1);
		if (value2 != null)
			result.set(property2, value2);
		
		return result;
	}

	/**
	 * Makes a bean of the first three properties that will have enough space for more properties
	 * added to it later if desired
	 * 
	 * @param sourceBean source bean for property change events
	 * @param property1
	 * @param value1
	 * @param property2
	 * @param value2
	 * @param property3
	 * @param value3
	 * @return bean with initial set of properties set
	 */
	public static Bean newBean(Object sourceBean, String property1, Object value1, String property2, Object value2, String property3, Object value3) {
		final Bean result = new Bean(sourceBean, property1, property2, property3);
		
		if (value1 != null) 
			result.set(property1, value1);
		if (value2 != null)
			result.set(property2, value2);
		if (value3 != null)
			result.set(property3, value3);
		
		return result;
	}

	/**
	 * Makes a bean of the first four properties that will have enough space for more properties
	 * added to it later if desired
	 * 
	 * @param sourceBean source bean for property change events
	 * @param property1
	 * @param value1
	 * @param property2
	 * @param value2
	 * @param property3
	 * @param value3
	 * @param property4
	 * @param value4
	 * @return bean with initial set of properties set
	 */
	public static Bean newBean(Object sourceBean, String property1, Object value1, String property2, Object value2, String property3, Object value3, String property4, Object value4) {
		final Bean result = new Bean(sourceBean, property1, property2, property3, property4);
		
		if (value1 != null) 
			result.set(property1, value1);
		if (value2 != null)
			result.set(property2, value2);
		if (value3 != null)
			result.set(property3, value3);
		if (value4 != null)
			result.set(property4, value4);
		
		return result;
	}

	/**
	 * Makes a bean of the first five properties that will have enough space for more properties
	 * added to it later if desired
	 * 
	 * @param sourceBean source bean for property change events
	 * @param property1
	 * @param value1
	 * @param property2
	 * @param value2
	 * @param property3
	 * @param value3
	 * @param property4
	 * @param value4
	 * @param property5
	 * @param value5
	 * @return bean with initial set of properties set
	 */
	public static Bean newBean(Object sourceBean, String property1, Object value1, String property2, Object value2, String property3, Object value3, String property4, Object value4, String property5, Object value5) {
		final Bean result = new Bean(sourceBean, property1, property2, property3, property4, property5);
		
		if (value1 != null) 
			result.set(property1, value1);
		if (value2 != null)
			result.set(property2, value2);
		if (value3 != null)
			result.set(property3, value3);
		if (value4 != null)
			result.set(property4, value4);
		if (value5 != null)
			result.set(property5, value5);
		
		return result;
	}

	private final Object sourceBean;
	
	/**
	 * propertyNames is kept sorted and has the same length as propertyValues, index for index;
	 * indexOf relies on the sort for its binary search.
	 */
	private String[] propertyNames;
	private Object[] propertyValues;
	
	private static List<String> discoverPropertyNames(Class<?> owner) {
		List<String> result;
		
		// The lock is not held while fields are scanned, so two threads may both scan one class;
		// the later put stores the same content.
		synchronized(discoveredProperties) {
			result = discoveredProperties.get(owner);
		}
		
		if (result == null) {
			result = Lists.newArrayList();
			
			for (Field next : owner.getDeclaredFields()) {
				// Only public static final String fields named PROPERTY_* qualify; their values,
				// not their field names, become property names.
				if (!next.getName().startsWith("PROPERTY_") || next.getType() != String.class) //$NON-NLS-1$
					continue;
				
				int mod = next.getModifiers();
				
				if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
					if (!next.isAccessible())
						next.setAccessible(true);
					
					try {
						result.add((String) next.get(null));
					} catch (IllegalAccessException e) {
					}
				}
			}
			
			if (owner != Object.class) {
				// Interfaces have a null superclass, which the null check below skips.
				for (Class<?> zuper : Lists.asList(owner.getSuperclass(), owner.getInterfaces())) {
					if (zuper != null)
						result.addAll(discoverPropertyNames(zuper));
				}
			}
			
			synchronized(discoveredProperties) {
				// The list is sorted so the array built from it can be binary searched. Duplicates
				// from superclass and interfaces are not removed.
				Collections.sort(result);
				result = Collections.unmodifiableList(result);
				discoveredProperties.put(owner, result);
			}
			
		}
		
		return result;
	}
	
	private static String[] discoverPropertyNames(Object bean) {
		Collection<String> result = discoverPropertyNames(bean.getClass());
		return Iterables.toArray(result, String.class);
	}
	
	/**
	 * Creates a new bean.  It is assumed that all future properties
	 * for this bean will be from the same class as this initial property.
	 * 
	 * @param sourceBean
	 * @param property
	 */
	public Bean(Object sourceBean, String property) {
		super(sourceBean);
		
		this.sourceBean = sourceBean;
		
		// might be simpler to always auto-discover the properties
		// but doesn't that waste memory if those properties were never used?
		this.propertyNames = new String[] {property};
		// Holds one slot; other names are inserted on first use through indexOf.
		this.propertyValues = new Object[1];
	}

	/**
	 * Creates a new bean for which all future properties will be added to.
	 * 
	 * @param sourceBean
	 * @param property1
	 * @param property2
	 * @param rest
	 */
	public Bean(Object sourceBean, String property1, String property2, String... rest) {
		super(sourceBean);
		
		this.sourceBean = sourceBean;
		
		// The names are sorted so binary search works. Duplicate names are kept, and a null name
		// throws from natural ordering.
		this.propertyNames = Ordering.natural().sortedCopy(Lists.asList(property1, property2, rest)).toArray(new String[2 + rest.length]);
		this.propertyValues = new Object[propertyNames.length];
	}
	
	/**
	 * All constants of a class offer really nice default properties as they were intended to be the bean properties
	 * @param sourceBean
	 */
	public Bean(Object sourceBean) {
		super(sourceBean);
		
		this.sourceBean = sourceBean;
		
		this.propertyNames = discoverPropertyNames(sourceBean);
		this.propertyValues = new Object[propertyNames.length];
	}
	
	@Override
	public int hashCode() {
		// Only the values are hashed, while equals also checks names and source class; beans that
		// are equal still hash the same.
		return Objects.hashCode(propertyValues);
	}
	
	@Override
	public boolean equals(Object obj) {
		final Bean other = Reflector.tryCast(obj, Bean.class);
		
		// The source bean's class counts here, not its identity.
		return other != null &&
				(other.sourceBean.getClass() == this.sourceBean.getClass()) &&
				(Arrays.equals(other.propertyNames, this.propertyNames)) &&
				(Arrays.equals(other.propertyValues, this.propertyValues));
	}
	
	/**
	 * An unknown name is inserted by indexOf with a null value, so even a read grows the arrays.
	 */
	public <T> T get(String propertyName) {
		final int index = indexOf(propertyName);
		return (T) propertyValues[index];
	}

	public void set(String propertyName, Object value) {
		int index = indexOf(propertyName);
		Object oldValue = propertyValues[index];
		propertyValues[index] = value;

		// The event fires only when the value changes by equals; the old value is read before it
		// is overwritten.
		if (!Objects.equal(oldValue, value))
			firePropertyChange(propertyName, oldValue, value);
	}
	
	public <T> T get(String propertyName, int index) {
		final List<T> list = (List<T>) get(propertyName);
		
		if (list == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		
		return list.get(index);
	}
	
	public <T> Iterator<T> iterator(String propertyName) {
		final Collection<T> collection = (Collection<T>) get(propertyName);
		Iterator<T> result;
		
		if (collection == null) {
			result = Iterators.emptyIterator();
		} else
			result = collection.iterator();

		return result;
	}
	
	/**
	 * The collection is changed in place, so the event passes null as the old value. With old and
	 * new being the same object, PropertyChangeSupport would treat them as equal and not fire.
	 */
	public void add(String propertyName, Object value) {
		Collection<Object> collection = (Collection<Object>) get(propertyName);
		
		if (collection == null) {
			collection = Lists.<Object>newArrayList(value);
			set(propertyName, collection);
		} else if (collection.add(value))
			firePropertyChange(propertyName, null, collection);
	}
	
	public void add(String propertyName, int index, Object value) {
		List<Object> list = (List<Object>) get(propertyName);
		
		if (list == null) {
			list = Lists.<Object>newArrayList(value);
			
			// Nothing is stored when the index is not 0, even though a list was already built.
			if (index != 0)
				throw new IndexOutOfBoundsException(String.valueOf(index));
			
			set(propertyName, list);
		} else {
			list.add(index, value);
			firePropertyChange(propertyName, null, list);
		}
	}

	public void addAll(String propertyName, Iterable<?> values) {
		Collection<Object> collection = (Collection<Object>) get(propertyName);
		
		if (collection == null) {
			collection = Lists.<Object>newArrayList(values);
			set(propertyName, collection);
		} else if (Iterables.addAll(collection, values))
			firePropertyChange(propertyName, null, collection);
	}
	
	public void remove(String propertyName, Object value) {
		Collection<Object> list = (Collection<Object>) get(propertyName);
		
		if (list != null && list.remove(value))
			firePropertyChange(propertyName, null, list);
	}
	
	public void remove(String propertyName, int index) {
		List<Object> list = (List<Object>) get(propertyName);
		
		if (list != null) {
			list.remove(index);
			firePropertyChange(propertyName, null, list);
		}
	}

	public void removeAll(String propertyName, Iterable<?> values) {
		Collection<Object> collection = (Collection<Object>) get(propertyName);
		
		if (collection != null) {
			boolean changed = false;
			
			for (Object next : values) {
				if (collection.remove(next))
					changed = true;
			}
			
			if (changed)
				firePropertyChange(propertyName, null, collection);
		}
	}
	
	public void set(String propertyName, int index, Object value) {
		final List<Object> list = (List<Object>) get(propertyName);

		if (list == null) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		} else {
			list.set(index, value);
			firePropertyChange(propertyName, null, list);
		}
	}
	
	public <T> T get(String propertyName, Object key) {
		T result = null;
		final Map<?, T> map = (Map<?, T>) get(propertyName);
		
		if (map != null)
			result = map.get(key);
		
		return result;
	}
	
	/**
	 * A null value removes the key. When there is no map yet, an empty map is still stored and
	 * fires a change.
	 */
	public void set(String propertyName, Object key, Object value) {
		Map<Object, Object> map = (Map<Object, Object>) get(propertyName);

		if (map == null) {
			map = Maps.newHashMap();
			
			if (value != null)
				map.put(key, value);
			
			set(propertyName, map);
		} else if (value == null) {
			if (map.remove(key) != null)
				firePropertyChange(propertyName, null, map);
		} else if (!Objects.equal(map.put(key, value), value)) {
			firePropertyChange(propertyName, null, map);
		}
	}

	public <T> T get(String propertyName, Object key, int index) {
		T result = null;
		ListMultimap<Object, T> map = (ListMultimap<Object, T>) get(propertyName);
		
		if (map == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		
		result = map.get(key).get(index);
		
		return result;
	}

	public <T> Iterator<T> iterator(String propertyName, Object key) {
		Iterator<T> result = null;
		ListMultimap<Object, T> map = (ListMultimap<Object, T>) get(propertyName);
		
		if (map == null)
			result = Iterators.emptyIterator();
		else
			result = map.get(key).iterator();
		
		return result;
	}

	public void add(String propertyName, Object key, Object value) {
		Multimap<Object, Object> map = (Multimap<Object, Object>) get(propertyName);

		if (map == null) {
			map = ArrayListMultimap.create();
			map.put(key, value);
			
			set(propertyName, map);
		} else if (map.put(key, value)) {
			firePropertyChange(propertyName, null, map);
		}
	}
	
	public void add(String propertyName, Object key, int index, Object value) {
		ListMultimap<Object, Object> map = (ListMultimap<Object, Object>) get(propertyName);
		
		if (map == null) {
			if (index != 0)
				throw new IndexOutOfBoundsException(String.valueOf(index));
			
			map = ArrayListMultimap.create();
			map.put(key, value);
			
			set(propertyName, map);
		} else {
			map.get(key).add(index, value);
			firePropertyChange(propertyName, null, map);
		}
	}

	public void addAll(String propertyName, Object key, Iterable<?> value) {
		Multimap<Object, Object> map = (Multimap<Object, Object>) get(propertyName);

		if (map == null) {
			map = ArrayListMultimap.create();
			map.putAll(key, value);
			
			set(propertyName, map);
		} else if (map.putAll(key, value)) {
			firePropertyChange(propertyName, null, map);
		}
	}

	public void set(String propertyName, Object key, int index, Object value) {
		ListMultimap<Object, Object> map = (ListMultimap<Object, Object>) get(propertyName);

		if (map == null) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		} else 
			map.get(key).set(index, value);
		
		firePropertyChange(propertyName, null, map);
	}

	/**
	 * When the property is missing, an empty multimap is stored and fires a change even though
	 * nothing was removed.
	 */
	public void remove(String propertyName, Object key, Object value) {
		Multimap<Object, Object> map = (Multimap<Object, Object>) get(propertyName);

		if (map == null) {
			map = ArrayListMultimap.create();
			set(propertyName, map);
		} else if (map.remove(key, value)) {
			firePropertyChange(propertyName, null, map);
		}
	}

	public void remove(String propertyName, Object key, int index) {
		ListMultimap<Object, Object> map = (ListMultimap<Object, Object>) get(propertyName);
		
		if (map == null) {
			map = ArrayListMultimap.create();
			set(propertyName, map);
		} else {
			map.get(key).remove(index);
			firePropertyChange(propertyName, null, map);
		}
	}

	public void removeAll(String propertyName, Object key, Iterable<?> values) {
		Multimap<Object, Object> map = (Multimap<Object, Object>) get(propertyName);
		
		if (map == null) {
			map = ArrayListMultimap.create();
			set(propertyName, map);
		} else {
			// get returns a live view, so removing from it changes the multimap.
			Collection<Object> existing = map.get(key);
			
			boolean changed = false;
			for (Object next : values) {
				if (existing.remove(next))
					changed = true;
			}
			
			if (changed)
				firePropertyChange(propertyName, null, map);
		}
	}
	
	private int indexOf(String propertyName) {
		// A miss returns -(insertionPoint + 1), which insert turns back into the slot that keeps
		// the names sorted.
		int result = Arrays.binarySearch(propertyNames, propertyName);

		if (result < 0) 
			// need a new property
			result = insert(result, propertyName);

		return result;
	}
	
	private int insert(int miss, String propertyName) {
		// For example, names [a, b, d] and a lookup of c give a miss of -3. That is slot 2, so the
		// result is [a, b, c, d].
		int result = -(miss+1);
		
		int oldSize = propertyNames.length;
		int newSize = oldSize + 1;
		String[] newPropertyNames = new String[newSize];
		Object[] newPropertyValues = new Object[newSize];
		
		if (result > 0) {
			System.arraycopy(propertyNames, 0, newPropertyNames, 0, result);
			System.arraycopy(propertyValues, 0, newPropertyValues, 0, result);
		}
		
		newPropertyNames[result] = propertyName;
		
		if (result < oldSize) {
			int after = result+1;
			System.arraycopy(propertyNames, result, newPropertyNames, after, oldSize - result);
			System.arraycopy(propertyValues, result, newPropertyValues, after, oldSize - result);
		}

		this.propertyNames = newPropertyNames;
		this.propertyValues = newPropertyValues;

		return result;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append('(');
		// Pairs are written with no separator, e.g. "(a=1b=2)".
		for (int i = 0; i < propertyNames.length; i++) {
			sb.append(propertyNames[i]);
			sb.append("="); //$NON-NLS-1$
			sb.append(propertyValues[i]);
		}
		sb.append(')');
		
		return sb.toString();
	}

}
