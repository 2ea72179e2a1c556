package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class which maintains a list of data extractors and provides compound result
 * using one or more data extractors.
 * 
 */
public class CompoundDataExtractor implements IContextDataExtractor {
	/**
	 * Number of entries in fDataExtractorList that implement IContextDataExtractor. Add and remove
	 * keep it current, and hasContextDataExtractors reads it.
	 */
	int fContextDataExtractorCount;

	/**
	 * List of data extractors which are used in this compound data extractor.
	 */
	IDataExtractor[] fDataExtractorList = new IDataExtractor[] {};

	/**
	 * List which keeps track of data extractor which are instances of
	 * IContextDataExtractor
	 */
	boolean[] fIsContextDataExtractor = new boolean[] {};

	/**
	 * Reference if only one DataExtractor is present in the list.
	 */
	IDataExtractor fSingleDataExtractor;

	public CompoundDataExtractor() {
		super();
		fContextDataExtractorCount = 0;
		fSingleDataExtractor = null;
	}

	/**
	 * Retrieve all DataExtractors used by this CompoundDataExtractor.
	 * 
	 * @return Array containing all DataExtractor Instances.
	 */
	public IDataExtractor[] getDataExtractors() {
		return fDataExtractorList;
	}

	/**
	 * Extract a data result in the same manner as
	 * {@link IDataExtractor#getDataResult} for atomic DataExtractors. For
	 * compound DataExtractors the result of the first DataExtractor that knows
	 * how to interpret the data is returned.
	 * 
	 * @param name_key
	 *            The behavior of name_key is implementation dependent.
	 * @param data
	 *            Data content to interpret.
	 * @param zero_offset
	 *            Offset within the data content data of where the current
	 *            interpreter has been called.
	 * @param isle
	 *            Indicates whether the data must be interpreted as little or
	 *            bigendian.
	 * 
	 * @return Representation of the data interpreted. Null if name_key does not
	 *         identify the outer data element and if it is not known by any
	 *         internal DataExtractors aswell.
	 */
	public IDataResult getDataResult(String name_key, byte[] data,
			int zero_offset, boolean isle) {
		return getDataResult(name_key, data, zero_offset, isle, null);
	}

	/**
	 * Extract a data result in the same manner as
	 * {@link IContextDataExtractor#getDataResult} for atomic DataExtractors.
	 * For compound DataExtractors the result of the first DataExtractor that
	 * knows how to interpret the data is returned.
	 * 
	 * @param name_key
	 *            The behavior of name_key is implementation dependent.
	 * @param data
	 *            Data content to interpret.
	 * @param zero_offset
	 *            Offset within the data content data of where the current
	 *            interpreter has been called.
	 * @param isle
	 *            Indicates whether the data must be interpreted as little or
	 *            bigendian.
	 * @param context
	 *            The TraceEvent that can be mapped to the data buffer.
	 * 
	 * @return Representation of the data interpreted. Null if name_key does not
	 *         identify the outer data element and if it is not known by any
	 *         internal DataExtractors aswell.
	 */
	public IDataResult getDataResult(String name_key, byte[] data,
			int zero_offset, boolean isle, TraceEvent context) {
		// fSingleDataExtractor is non-null only while the list holds exactly one entry, so
		// fIsContextDataExtractor[0] is that entry's marker.
		if (fSingleDataExtractor != null) {
			if (context != null && fIsContextDataExtractor[0]) {
				return ((IContextDataExtractor) fSingleDataExtractor)
						.getDataResult(name_key, data, zero_offset, isle,
								context);
			} else {
				return fSingleDataExtractor.getDataResult(name_key, data,
						zero_offset, isle);
			}
		} else {
			int len = fDataExtractorList.length;
			for (int i = 0; i < len; i++) {
				IDataResult ret;
				// The five-argument call is made only when a context is given and the entry
				// implements IContextDataExtractor. With a null context every entry gets the plain
				// four-argument call.
				if (context != null && fIsContextDataExtractor[i]) {
					ret = ((IContextDataExtractor) fDataExtractorList[i])
							.getDataResult(name_key, data, zero_offset, isle,
									context);
				} else {
					ret = fDataExtractorList[i].getDataResult(name_key, data,
							zero_offset, isle);
				}
				// The first non-null result wins, so insertion order sets precedence between
				// extractors.
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Return the IDataDefinition identified by {@code key}
	 * 
	 * @param key
	 *            key of the wanted definition
	 * @return IDataDefinition The IDataDefinition identified by {@code key}
	 */
	public IDataDefinition getDataDefinition(String key) {
		if (fSingleDataExtractor != null) {
			return fSingleDataExtractor.getDataDefinition(key);
		} else {
			int len = fDataExtractorList.length;
			for (int i = 0; i < len; i++) {
				IDataDefinition ret = fDataExtractorList[i]
						.getDataDefinition(key);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Return an array of all IDataDefinitions known by this DataExtractor
	 * 
	 * @param event
	 *            The Event for which the DataDefinitions were returned.
	 * 
	 * @return IDataDefidition[] The array containing all IDataDefinitions known
	 *         by this DataExtractor.
	 */
	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		if (fSingleDataExtractor != null) {
			return fSingleDataExtractor.getAllDataDefinitions(event);
		} else {
			// Definitions from all extractors are joined in list order and duplicates are kept,
			// unlike getAllKeys. An empty list yields an empty array, not null.
			ArrayList allDefinitions = new ArrayList();
			int len = fDataExtractorList.length;
			for (int i = 0; i < len; i++) {
				IDataDefinition[] ret = fDataExtractorList[i]
						.getAllDataDefinitions(event);
				if (ret != null && ret.length != 0) {
					allDefinitions.addAll(Arrays.asList(ret));
				}
			}
			return (IDataDefinition[]) allDefinitions
					.toArray(new IDataDefinition[allDefinitions.size()]);
		}
	}

	/**
	 * Return an array of all unique Keys known by this DataExtractor
	 * 
	 * @param event
	 *            The Event for wich the Keys were returned
	 * 
	 * @return String[] The array containing all unique Keys known by this
	 *         DataExtractor.
	 */
	public String[] getAllKeys(TraceEvent event) {
		if (fSingleDataExtractor != null) {
			return fSingleDataExtractor.getAllKeys(event);
		} else {
			// LinkedHashSet drops duplicate keys but keeps the order in which each key was first
			// seen across the extractors.
			Set allNames = new LinkedHashSet();
			int len = fDataExtractorList.length;
			for (int i = 0; i < len; i++) {
				String[] ret = fDataExtractorList[i].getAllKeys(event);
				if (ret != null && ret.length != 0) {
					allNames.addAll(Arrays.asList(ret));
				}
			}
			return (String[]) allNames.toArray(new String[allNames.size()]);
		}
	}

	/**
	 * Add an IDataExtractor to this CompoundDataExtractor. Two Extractors will
	 * not be added if one equals() the other.
	 * 
	 * @param extractor
	 *            DataExtractor to add.
	 */
	public void addDataExtractor(IDataExtractor extractor) {
		if (extractor == null) {
			return;
		}
		// Because equal extractors are rejected here, the list never holds two entries that
		// equal() each other, so remove has at most one match.
		for (int i = 0; i < fDataExtractorList.length; i++) {
			if (fDataExtractorList[i].equals(extractor)) {
				return;
			}
		}
		boolean isContextExtractor = extractor instanceof IContextDataExtractor;
		// A new array replaces the field instead of changing the old one, so an array returned
		// earlier by getDataExtractors keeps its contents after later adds or removes.
		IDataExtractor newArray[] = new IDataExtractor[fDataExtractorList.length + 1];
		System.arraycopy(fDataExtractorList, 0, newArray, 0,
				fDataExtractorList.length);
		newArray[fDataExtractorList.length] = extractor;
		fDataExtractorList = newArray;
		// This marker array runs parallel to fDataExtractorList: index i of one describes index i
		// of the other, and both must always have the same length.
		boolean[] newContextMarkers = new boolean[fDataExtractorList.length];
		System.arraycopy(fIsContextDataExtractor, 0, newContextMarkers, 0,
				fIsContextDataExtractor.length);
		newContextMarkers[fIsContextDataExtractor.length] = isContextExtractor;
		fIsContextDataExtractor = newContextMarkers;
		if (isContextExtractor == true) {
			fContextDataExtractorCount++;
		}
		// The shortcut is recomputed after every change. Adding a second extractor clears it, and
		// removing back down to one restores it.
		fSingleDataExtractor = (fDataExtractorList.length == 1) ? fDataExtractorList[0]
				: null;
	}

	/**
	 * Remove the IDataExtractor from this CompoundDataExtractor. Only
	 * IDataExtractors which equal() eachother will be removed.
	 * 
	 * @param extractor
	 *            DataExtractor to remove.
	 */
	public void removeDataExtractor(IDataExtractor extractor) {

		if (extractor == null) {
			return;
		}
		int index = -1;
		for (int i = 0; i < fDataExtractorList.length; i++) {
			if (fDataExtractorList[i].equals(extractor)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			// Did not find anything. Just leave gracefully.
			return;
		}
		boolean isContextExtractor = extractor instanceof IContextDataExtractor;
		IDataExtractor newArray[] = new IDataExtractor[fDataExtractorList.length - 1];
		// The two copies skip the slot at index. For example, with length 4 and index 1, [0] is
		// copied to 0 and [2..3] to 1..2.
		System.arraycopy(fDataExtractorList, 0, newArray, 0, index);
		System.arraycopy(fDataExtractorList, index + 1, newArray, index,
				fDataExtractorList.length - (index + 1));
		fDataExtractorList = newArray;
		boolean[] newContextMarkers = new boolean[fDataExtractorList.length];
		System.arraycopy(fIsContextDataExtractor, 0, newContextMarkers, 0,
				index);
		System.arraycopy(fIsContextDataExtractor, index + 1, newContextMarkers,
				index, fIsContextDataExtractor.length - (index + 1));
		fIsContextDataExtractor = newContextMarkers;
		if (isContextExtractor == true) {
			fContextDataExtractorCount--;
		}
		fSingleDataExtractor = (fDataExtractorList.length == 1) ? fDataExtractorList[0]
				: null;
	}

	/**
	 * @return boolean True if there are DataExtractors implementing the
	 *         IContextDataExtractor interface.
	 */
	public boolean hasContextDataExtractors() {
		if (fContextDataExtractorCount > 0) {
			return true;
		}
		return false;
	}
}
