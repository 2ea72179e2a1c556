/*
 * Fills the inherited data-collection option fields from an Eclipse Preferences store, leaving the
 * rest to subclasses. The one-argument constructor reads every option from the given store when it
 * is built. The copying constructor takes its values from another options object and only keeps
 * the store. Snapshot bin counters come from a comma-separated list in the store. Binary search
 * folders come from the QDE plugin's shared "launch.soLibs" preference, not from the given store.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.internal.core.model.SearchFolder;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;

/**
 * Implements default options access via a preference store.
 */
public abstract class PreferencesDataCollectionOptions extends DataCollectionOptions implements IOptionsConstants{

	/**
	 * The platform's path separator, or ";" when the property is unset; String.split treats it as
	 * a regular expression.
	 */
	protected final String PATH_SEPARATOR=System.getProperty("path.separator", ";");
	protected final String BINS_SEPARATOR=",";

	protected Preferences fPreferences;

	/**
	 * A null store skips reading, so the inherited fields keep the superclass defaults.
	 */
	protected PreferencesDataCollectionOptions(Preferences preferences) {
		fPreferences=preferences;
		if(fPreferences!=null) {
			readPreferences(fPreferences);
		}
	}

	/**
	 * No preferences are read here; the values come from initFrom through the superclass
	 * constructor.
	 */
	protected PreferencesDataCollectionOptions(Preferences preferences,  IDataCollectionOptions initFrom) {
		super(initFrom);
		fPreferences=preferences;
	}

	protected void readPreferences(Preferences preferences) {

		fErrorDetectionEnabled=preferences.getBoolean(ATTR_ERROR_DETECTION);
		fVerifyStrParamEnabled=preferences.getBoolean(ATTR_VERIFY_STRMEM_FUNC);
		fBoundsCheckingEnabled=preferences.getBoolean(ATTR_BOUNDS_CHECKING);
		fVerifyAllocParamEnabled=preferences.getBoolean(ATTR_VERIFY_ALLOC_FUNC);
		fHeapCheckingEnabled=preferences.getBoolean(ATTR_HEAP_CHECKING);
		fErrorAction=preferences.getInt(ATTR_ERROR_ACTION);
		fErrorBacktraceDepth=preferences.getInt(ATTR_ERROR_BACKTRACE_DEPTH);
		fDumpLeaksOnExit=preferences.getBoolean(ATTR_DUMP_LEAKS_ON_EXIT);
		fLeakPollingInterval=preferences.getInt(ATTR_AUTO_LEAK_CHECK_INTERVAL);
		fTracingEnabled=preferences.getBoolean(ATTR_TRACING);
		fTracingMaxSize=preferences.getInt(ATTR_TRACING_MAX_SIZE);
		fTracingMinSize=preferences.getInt(ATTR_TRACING_MIN_SIZE);
		fAllocBacktraceDepth=preferences.getInt(ATTR_ALLOC_BACKTRACE_DEPTH);
		fTracingPollingInterval=preferences.getInt(ATTR_TRACING_POLLING_INTERVAL);
		fSnapshotEnabled=preferences.getBoolean(ATTR_SNAPSHOT);
		fSnaphotPollingInterval=preferences.getInt(ATTR_SNAPSHOT_POLLING_INTERVAL);
		// Reset first so that a missing, empty or all-invalid list leaves fBinsCounters null
		// rather than a stale array.
		fBinsCounters=null;
		String binsList=preferences.getString(ATTR_SNAPSHOT_BINS_COUNTERS);
		if(binsList!=null &&
		   binsList.length()>0) {
			String[] bins=binsList.split(BINS_SEPARATOR);
			ArrayList list=new ArrayList(bins.length);
			for(int i=0;i<bins.length;i++) {
				if(bins[i]!=null && bins[i].length()>0) {
					String bin=bins[i];
					try {
						// Integer.decode accepts decimal, "0x" hex and leading-zero octal, so
						// "16,abc,,0x20" yields [16, 32].
						Integer b=Integer.decode(bin);
						list.add(b);
					}
					catch(NumberFormatException e){
						// skip entries that are not numbers
					}
				}
			}
			if(list.size()>0) {
				fBinsCounters=new int[list.size()];
				for(int i=0;i<list.size();i++) {
					Integer bin=(Integer) list.get(i);
					fBinsCounters[i]=bin.intValue();
				}
			}
		}
		Preferences qdeprefs=QdeCorePlugin.getDefault().getPluginPreferences();
		// When this preference is empty, fBinarySearchPaths is not reset and keeps its previous
		// value.
		String searchList=qdeprefs.getString("launch.soLibs");
		if(searchList!=null && searchList.length()>0) {
			String[] list=searchList.split(PATH_SEPARATOR);
			fBinarySearchPaths=new ISearchFolder[list.length];
			for(int i=0;i<list.length;i++) {
				if(list[i]!=null && list[i].length()>0) {
					String path=list[i];
					IPath p=new Path(path);
					fBinarySearchPaths[i]=new SearchFolder(p,false);
				}
			}
		}
	}

	
	public Preferences getPreferences() {
		return fPreferences;
	}

}
