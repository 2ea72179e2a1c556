package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Target Data Element information, stores all the information of a specific element. 
 * 
 */
class TargetElementInfo implements ITargetDataInfo {

	/**
	 * Shared zero-length result for elements without children; being empty, it can be handed to
	 * every caller.
	 */
	public static final ITargetDataElement[] NO_CHIDREN = new ITargetDataElement[0];

	private final ITargetDataElement element;

	/**
	 * One DataPoint per static key; a later setData replaces the earlier value rather than keeping
	 * history.
	 */
	private HashMap staticMap = new HashMap();

	/**
	 * One TargetDataSet per dynamic key, holding values across refresh indexes.
	 */
	private HashMap dynamicMap = new HashMap();

	private IRefreshIndex lastRefreshIndex;

	private IRefreshIndex firstRefreshIndex;

	
	/**
	 * Create a new Target Element Info with the specified dataElement. 
	 * 
	 * @param element
	 *            The target data element.
	 */
	public TargetElementInfo(ITargetDataElement element) {
		this.element = element;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#setData(com.alrarix.tools.ide.target.core.model.IRefreshIndex,
	 *      com.alrarix.tools.ide.target.core.model.DataKey, java.lang.Object,
	 *      boolean)
	 */
	public synchronized Object setData(IRefreshIndex index1, DataKey key,
			Object value, boolean fireEvents) {
		// CLASS_ALL keys may be set on any element; every other key must match this element's key
		// class.
		if (key.getKeyClass() != DataKey.CLASS_ALL) {
			// check for key type mismatch
			if (element.getKeyClass() != key.getKeyClass())
				throw new IllegalArgumentException("Key Class does not match");
		}
		Object oldData = null;
		// Recorded only on the first setData call; lastRefreshIndex moves on every call.
		if (firstRefreshIndex == null)
			firstRefreshIndex = index1;
		lastRefreshIndex = index1;
		int kind = 0;
		if (key.isDynamic()) {
			TargetDataSet set = getDataSet(key, true, index1);
			kind = set.addData(index1, value);
		} else {
			// A null static value leaves the stored value in place, fires no event and returns
			// null.
			if (value == null) {
				return null;
			}
			DataPoint point = new DataPoint(index1, value);
			DataPoint oldPoint = (DataPoint) staticMap.put(key, point);
			if (oldPoint != null) {
				// Replacing a value keeps the index at which the key first got a value, so
				// getCreationIndex stays put.
				point.setCreationIndex(oldPoint.getCreationIndex());
				oldData = oldPoint.getData();
			} else {
				point.setCreationIndex(index1);
				oldData = null;
			}
			kind = getEventKind(value, oldData);
		}
		if (fireEvents == true && kind != 0) {
			TargetEvent events = new TargetEvent(element, kind, key, index1);
			TargetCorePlugin.getDefault().fireTargetEvents(
					new TargetEvent[] { events });
		}
		if (kind != 0 && TargetDebug.debugEnabled()) 
			TargetDebug.debugMsg("TargetDataElement: (setData): "+key.getName()+ " on: "+element.getName(), TargetDebug.DEBUG_SET_DATA);
		return oldData;
	}

	/**
	 * Get the event data for a targetDataSet, this indicates what kind of event
	 * should be fired for the filter period.
	 * 
	 * @param newValue
	 *            The new value of {@link DataKey} set.
	 * @param oldValue
	 *            The old value of the {@link DataKey}
	 * @return the change kind of the dataset: 0 unchanged, 1 added, 2 removed,
	 *         3 changed.
	 */
	private int getEventKind(Object newValue, Object oldValue) {

		// Example: ("a", null) gives 1, (null, "a") gives 2, ("a", "b") gives 3, and ("a", "a") or
		// (null, null) gives 0.
		int kind = 3;
		if (newValue == null) {
			if (oldValue == null) {
				// null to null no event
				kind = 0;
			}
		} else if (oldValue != null) {
			if (isDataEqual(newValue, oldValue)) {
				kind = 0;
			}
		}
		if (kind != 0) {
			if (newValue == null) {
				// there was an old value, but the new one is null
				kind = 2;
			} else if (oldValue == null) {
				kind = 1;
			}

		}
		return kind;

	}

	/**
	 * Check to see if two objects are equal
	 * 
	 * @param object1
	 *            first object
	 * @param object2
	 *            second object
	 * @return true if the objects are equal or false if they are not.
	 */
	public static boolean isDataEqual(Object object1, Object object2) {
		// Both arguments must be non-null; two Object[] arrays are compared element by element,
		// other arrays by content.
		if (object1 instanceof Object[] && object2 instanceof Object[])
			return ArrayEquals((Object[]) object1, (Object[]) object2);
		else if (object1.getClass().isArray() && object2.getClass().isArray())
			return Arrays.deepEquals(new Object[] { object1 }, new Object[] { object2 });
		else
			return object1.equals(object2);

	}

	/**
	 * Check to see if two arrays are equivalent. Arrays are compared using
	 * content equality, not referential equality.
	 * 
	 * @param array1
	 *            The first array to check.
	 * @param array2
	 *            The second array to check.
	 * @return true if two arrays are equivalent.
	 */
	public static boolean ArrayEquals(Object[] array1, Object[] array2) {
		if (array1 == array2) {
			return true;
		}
		if ((array1 == null) || (array2 == null)) {
			return false;
		} else {
			int length = array1.length;
			if (array2.length != length) {
				return false;
			}
			for (int loop = 0; loop < length; loop++) {
				Object object1 = array1[loop];
				Object object2 = array2[loop];
				// Null elements match only null; nested arrays are compared recursively through
				// isDataEqual.
				if (object1 == null) {
					if (object2 != null) {
						return false;
					}
				} else if (!isDataEqual(object1, object2)) {
					return false;
				}
			}
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#markUpdate(com.alrarix.tools.ide.target.core.model.IRefreshIndex,
	 *      com.alrarix.tools.ide.target.core.model.DataKey)
	 */
	public synchronized void markUpdate(IRefreshIndex rindex, DataKey key) {
		if (key.isDynamic()) {
			TargetDataSet ds = getDataSet(key, false, rindex);
			if (ds != null)
				ds.markUpdate(rindex);
		} else {
			// The value is kept but the point is re-stamped at rindex, so getLastModified reports
			// rindex while the creation index is unchanged.
			DataPoint point = (DataPoint) staticMap.get(key);
			if (point != null) {
				DataPoint newPoint = new DataPoint(rindex, point.getData());
				newPoint.setCreationIndex(point.getCreationIndex());
				staticMap.put(key, newPoint);
			}
		}
	}

	/**
	 * Get the dataset for a {@link DataKey}, the dataset might not exist at the
	 * specified refresh index.
	 * 
	 * @param key
	 *            The {@link DataKey} querying the {@link TargetDataSet} for.
	 * @param create
	 *            if the dataset does not exist, create an empty one at
	 *            <i>index</i> location.
	 * @param index
	 *            The index location to create the empty dataset.
	 * @return The @link DataSet associated with the key. Or null if the key is
	 *         not found.
	 */
	public TargetDataSet getDataSet(DataKey key, boolean create,
			IRefreshIndex index) {
		TargetDataSet ds = (TargetDataSet) dynamicMap.get(key);
		if (ds == null && create == true) {
			// Capacity comes from the model attribute, falling back to 5000 entries.
			ds = new TargetDataSet(
					getElement(),
					key,
					index,
					element
							.getTargetModel()
							.getAttribute(
									ITargetModel.ATTR_TARGET_DATASET_CAPACITY,
									5000 /* max cache size */));
			dynamicMap.put(key, ds);
		}
		return ds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#updateChildren(com.alrarix.tools.ide.target.core.model.IRefreshIndex,
	 *      com.alrarix.tools.ide.target.core.model.ITargetDataElement[],
	 *      com.alrarix.tools.ide.target.core.model.ITargetDataElement[],
	 *      com.alrarix.tools.ide.target.core.model.DataKey, boolean)
	 */
	public synchronized void updateChildren(IRefreshIndex index,
			ITargetDataElement[] addedNodes, ITargetDataElement[] removedNodes,
			DataKey key, boolean fireEvent) {
		Assert.isLegal(key.equals(IDataKeyList.children),
				"key is not equivaliant to IDataKeyList.children");
		// With nothing to add or remove, no data set is created and no event fires.
		if ((addedNodes == null || addedNodes.length == 0)
				&& (removedNodes == null || removedNodes.length == 0))
			return;
		int kind = 0;
		TargetDataSet dataSet = getDataSet(key, true, index);
		ITargetDataElement[] oldObjects = (ITargetDataElement[]) dataSet
				.getData(dataSet.getLastIndex());
		ArrayList newData;
		if (oldObjects != null) {
			newData = new ArrayList(Arrays.asList(oldObjects));
		} else {
			// added
			kind = 1;
			newData = new ArrayList();
		}
		if (addedNodes != null) {
			for (int i = 0; i < addedNodes.length; i++) {
				// Nodes already present, or repeated within addedNodes, are added only once.
				if (!newData.contains(addedNodes[i])) {
					newData.add(addedNodes[i]);
					// changed
					if (oldObjects != null)
						kind = 3;
				}
			}
		}

		if (removedNodes != null) {
			for (int i = 0; i < removedNodes.length; i++) {
				// A removal counts as a change even when the node was not present.
				newData.remove(removedNodes[i]);
				kind = 3;
			}
		}
		// An empty child list is stored as null and reported as removed, overriding any kind set
		// above.
		if (newData.size() == 0) {
			// no children removed event.
			kind = 2;
			dataSet.addData(index, null);

		} else {
			dataSet.addData(index, newData
					.toArray(new ITargetDataElement[newData.size()]));
		}
		if (fireEvent == true && kind != 0) {
			TargetEvent events = new TargetEvent(this.element, kind, key, index);
			TargetCorePlugin.getDefault().fireTargetEvents(
					new TargetEvent[] { events });
		}
		if (kind != 0 && TargetDebug.debugEnabled()) 
			TargetDebug.debugMsg("TargetDataElement: (addChildren) on: "+element.getName(), TargetDebug.DEBUG_SET_DATA);
	}

	/**
	 * Get the children of the target node at a specified refresh index.
	 * 
	 * @param index
	 *            the refresh index to get the children from.
	 * @return a list of children for the target element.
	 */
	public ITargetDataElement[] getChildren(IRefreshIndex index) {
		ITargetDataElement[] children = (ITargetDataElement[]) getData(
				IDataKeyList.children, index);
		if (children == null)
			return NO_CHIDREN;
		// A copy is returned so callers cannot alter the stored array.
		return children.clone();
	}

	/**
	 * Gets the target element for this Target Data Information.
	 * 
	 * @return the target element.
	 */
	public ITargetDataElement getElement() {
		return element;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getData(com.alrarix.tools.ide.target.core.model.DataKey,
	 *      com.alrarix.tools.ide.target.core.model.IRefreshIndex)
	 */
	public Object getData(DataKey key, IRefreshIndex rindex) {
		if (rindex == null)
			return null;

		if (key.isDynamic()) {
			TargetDataSet ds = (TargetDataSet) dynamicMap.get(key);
			if (ds == null)
				return null;
			return ds.getData(rindex);
		}
		// Static data has a single value, so rindex is ignored here apart from the null check
		// above.
		DataPoint point = (DataPoint) staticMap.get(key);
		if (point != null) {
			return point.getData();
		} else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getLastRefreshIndex()
	 */
	public IRefreshIndex getLastRefreshIndex() {
		return lastRefreshIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getCreationIndex(com.alrarix.tools.ide.target.core.model.DataKey)
	 */
	public IRefreshIndex getCreationIndex(DataKey key) {
		if (key.isDynamic()) {
			TargetDataSet ds = (TargetDataSet) dynamicMap.get(key);
			if (ds == null)
				return null;
			return ds.getCreationIndex();
		}
		DataPoint point = (DataPoint) staticMap.get(key);
		if (point != null) {
			return point.getCreationIndex();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getLastModified(com.alrarix.tools.ide.target.core.model.DataKey)
	 */
	public IRefreshIndex getLastModified(DataKey key) {
		if (key.isDynamic()) {
			TargetDataSet ds = (TargetDataSet) dynamicMap.get(key);
			if (ds == null)
				return null;
			return ds.getLastIndex();
		}
		DataPoint point = (DataPoint) staticMap.get(key);
		if (point != null) {
			return point.getIndex();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getClosestIndexBefore(com.alrarix.tools.ide.target.core.model.IRefreshIndex,
	 *      com.alrarix.tools.ide.target.core.model.DataKey)
	 */
	public IRefreshIndex getClosestIndexBefore(IRefreshIndex index, DataKey key) {
		if (key.isDynamic()) {
			TargetDataSet set = (TargetDataSet) dynamicMap.get(key);
			if (set == null)
				return null;
			if (set.hasDataPointAt(index))
				return index;
			IRefreshIndex previousIndex = set.getPreviousIndex(index);
			// With no earlier point, this falls back to the first index, which can lie after the
			// requested index.
			if (previousIndex == null) {
				previousIndex = set.getFirstIndex();
			}
			return previousIndex;
		}
		DataPoint point = (DataPoint) staticMap.get(key);
		if (point != null) {
			return point.getIndex();
		}
		return null;
	}
	
	public DataKey[] getKeys()
	{
		// Static keys come first, then dynamic ones; order within each group follows the HashMap.
		Set staticKeys = staticMap.keySet();
		Set dynamicKeys = dynamicMap.keySet();
		ArrayList keys = new ArrayList(staticKeys.size()+dynamicKeys.size());
		keys.addAll(staticKeys);
		keys.addAll(dynamicKeys);
		return (DataKey[]) keys.toArray(new DataKey[keys.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getChangedKindBetweenIndex(com.alrarix.tools.ide.target.core.model.DataKey,
	 *      com.alrarix.tools.ide.target.core.model.IRefreshIndex,
	 *      com.alrarix.tools.ide.target.core.model.IRefreshIndex)
	 */
	public int getChangedKindBetweenIndex(DataKey key, IRefreshIndex index,
			IRefreshIndex index2) {
		if (key.isDynamic()) {
			TargetDataSet ds = (TargetDataSet) dynamicMap.get(key);
			if (ds == null)
				return 0;
			Object data1 = ds.getData(index);
			Object data2 = ds.getData(index2);
			// The data at index is treated as the new value and the data at index2 as the old one.
			return getEventKind(data1, data2);
		} else {
			DataPoint point = (DataPoint) staticMap.get(key);
			if (point == null)
				return 0;
			// Example: with index2 = 3 and index = 7, a creation index of 5 gives 1, while 3 or 8
			// gives 0.
			IRefreshIndex creationIndex = point.getCreationIndex();
			// created within the range: added
			if (creationIndex.compareTo(index2) > 0
					&& creationIndex.compareTo(index) <= 0)
				return 1;
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.model.ITargetDataInfo#getFirstRefreshIndex()
	 */
	public IRefreshIndex getFirstRefreshIndex() {
		return firstRefreshIndex;
	}

}
