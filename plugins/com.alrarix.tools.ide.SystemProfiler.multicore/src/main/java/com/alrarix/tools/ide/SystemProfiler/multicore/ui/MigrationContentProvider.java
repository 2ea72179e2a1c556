/*
 * Feeds a flat JFace viewer whose input must be a migration cache provider. Each migrating element
 * becomes one ElementMigrationStatistic row bound to that provider, and no row has children or a
 * parent.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.IMigrationCacheProvider;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MigrationContentProvider implements ITreeContentProvider {

	IMigrationCacheProvider fCacheProvider;
	
	public void dispose() {
	}

	/**
	 * The provider is cleared first, so any input that is not a cache provider leaves the viewer
	 * empty instead of keeping the old provider.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fCacheProvider = null;
		if(newInput instanceof IMigrationCacheProvider){
			fCacheProvider = (IMigrationCacheProvider) newInput;
		}
	}

	/**
	 * Builds new wrapper rows on each call from the stored provider; the inputElement argument is
	 * not used.
	 */
	public Object[] getElements(Object inputElement) {
		if(fCacheProvider==null)
			return new Object[0];
		ITraceElement[] elements = fCacheProvider.getMigratingElementList();
		ElementMigrationStatistic[] migrationObjects = new ElementMigrationStatistic[elements.length];
		for(int i = 0 ; i < elements.length ; i ++){
			migrationObjects[i] = new ElementMigrationStatistic(elements[i], fCacheProvider);
		}
		return migrationObjects;
	}

	public Object[] getChildren(Object parentElement) {
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

}
