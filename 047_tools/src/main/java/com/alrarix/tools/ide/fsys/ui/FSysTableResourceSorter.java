package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.utils.target.TargetServiceFile.TargetStat;

import java.io.IOException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Sorter which sorts Table elements.
 */
public class FSysTableResourceSorter extends FsysResourceSorter {
	
	public static final int NAME = 1;
	public static final int SIZE = 2;
	public static final int DATE = 3;
	private TableViewer fViewer;
	private String fColumnProperty = "filename"; //$NON-NLS-1$


	/**
	 * type indexes the viewer's column properties, so NAME, SIZE and DATE rely on the column
	 * order. The property must be one of "filename", "size" or "date", or every pair compares
	 * equal.
	 */
	public FSysTableResourceSorter(int type, TableViewer viewer) {

		this.fViewer = viewer;
		Object[] colProperties = fViewer.getColumnProperties();
		fColumnProperty = (String) colProperties[type];

	}

	public int compare(Viewer viewer, Object e1, Object e2) {

		int rc = 0;
		int cat1 = category(e1);
		int cat2 = category(e2);
		// Category ordering wins before any column criterion and is not flipped by direction.
		if (cat1 != cat2)
			return cat1 - cat2;

		if (fColumnProperty.equals("filename")) { //$NON-NLS-1$

			String s1 = getName(e1);
			String s2 = getName(e2);

			// the parent '..' is kept at one end of the list
			if ("..".equals(s1)) //$NON-NLS-1$
				return 1;
			// These returns skip the direction flip below.
			if ("..".equals(s2)) //$NON-NLS-1$
				return -1;
			// Case-sensitive comparison.
			rc = s1.compareTo(s2);

		} else if (fColumnProperty.equals("size")) { //$NON-NLS-1$

			long l1 = getSize(e1);
			long l2 = getSize(e2);

			rc = Long.compare(l1, l2);

		} else if (fColumnProperty.equals("date")) { //$NON-NLS-1$

			long l1 = getTime(e1);
			long l2 = getTime(e2);

			rc = Long.compare(l1, l2);

		}

		// If descending order, flip the direction
		return rc * fDirection;

	}

	/**
	 * Return the label for the object
	 * 
	 * @return the name of the object.
	 */
	private String getName(Object obj) {
		IFsysViewAdapter adapter=(IFsysViewAdapter) ((IAdaptable) obj).getAdapter(IFsysViewAdapter.class);
		if(adapter!=null){
			return adapter.getLabel(obj);
		}		
		return obj.toString();
	}

	/**
	 * Return the file size of the object
	 * 
	 * @return the long size of the object.
	 */
	private long getSize(Object obj) {
		TargetStat statInfo = getStat(obj);
		// A resource whose stat cannot be read sorts as size 0, and likewise as time 0.
		if (statInfo == null)
			return 0;
		return statInfo.size;
	}

	/**
	 * Return the time stamp of the object
	 * 	
	 * @return the file time.
	 */
	private long getTime(Object obj) {
		TargetStat statInfo = getStat(obj);
		if (statInfo == null)
			return 0;
		return statInfo.mtime;
	}

	/**
	 * Return the <code>TargetStat</code> of the resource, refreshing it if
	 * no cached one is available.
	 * 
	 * @return the TargetStat object, or null.
	 */
	private TargetStat getStat(Object obj) {

		IFsysResource resource=(IFsysResource)obj;
		TargetStat statInfo = null;
		try {
			// Tries the cached stat first, then forces a refresh. IOExceptions are dropped,
			// leaving null.
			statInfo = resource.getStatInfo(false);
		} catch (IOException e) {		
		}
		if (statInfo == null) {
			try {
				statInfo = resource.getStatInfo(true);			
			} catch (IOException e) {				
			}
		}
		return statInfo;
	}

	public String getCriteria() {
		return fColumnProperty;
	}

	public void setDirection(int direction) {
		super.setDirection(direction);
		fViewer.getTable().setSortDirection(direction);
	}
	
	public int getDirection() {
		// Reads the direction back from the table, which setDirection keeps in step.
		return fViewer.getTable().getSortDirection();
	}
}
