/*
 * Sorts thread rows in a JFace viewer. When both elements are thread data elements, the static
 * compare picks a field by the column tag, compares it as a number or as case-insensitive label
 * text, and negates the result if reversed; other pairs go to the base sorter. Callers set the tag
 * and the reversed flag before the viewer resorts.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ThreadViewerSorter extends ViewerSorter {
	/**
	 * Read on every compare, so a change takes effect on the next resort.
	 */
	boolean freversed = false;
	/**
	 * Any tag without a numeric case below sorts by label text.
	 */
	int ftag = 53;
	
	public ThreadViewerSorter() {};
	public ThreadViewerSorter(Collator collator) {
		super(collator);
	}
	
	@Override
	public boolean isSorterProperty(Object element, String property) {
		// Returning true makes the viewer resort on an update to any property.
		return true;
	}
	
	public void setReversed(boolean rev) {
		freversed = rev;
	}
	public boolean getReversed() {
		return freversed;
	}
	public void setTag(int tag) {
		ftag = tag;
	}
	public int getTag() {
		return ftag;	
	}
	
	@Override	
	public int compare(Viewer viewer, Object o1, Object o2) {
		// Both elements must be thread-type data elements; a thread paired with a non-thread goes
		// to the base sorter.
		if (o1 instanceof ITargetDataElement && o2 instanceof ITargetDataElement && ((ITargetElement)o1).getType() == ITargetElement.TYPE_THREAD && ((ITargetElement)o2).getType() == ITargetElement.TYPE_THREAD ) {
			ITargetDataElement t1 = (ITargetDataElement) o1;
			ITargetDataElement t2 = (ITargetDataElement) o2;
			return compare(t1,t2,ftag,freversed);
		}
		return super.compare(viewer, o1, o2);
	}
	
	public static int compare(ITargetDataElement t1, ITargetDataElement t2, int tag, boolean reversed) {
		int ret;
		switch(tag) {
		// integer
		case ThreadLabelProvider.LABEL_TID:
			// The sign of the difference gives the order: tids 7 and 3 give 4, so 7 sorts after 3.
			ret = (ThreadHelper.getTid(t1)-ThreadHelper.getTid(t2));
			break;
		case ThreadLabelProvider.LABEL_PRIORITY:
			ret = (ThreadHelper.getPriority(t1)-ThreadHelper.getPriority(t2));
			break;
		// long
		case ThreadLabelProvider.LABEL_STACK_SIZE:
			ret = compareLong(ThreadHelper.getStackSize(t1),ThreadHelper.getStackSize(t2));
			break;
		case ThreadLabelProvider.LABEL_VSTACK_SIZE:
			ret = compareLong(ThreadHelper.getVStackSize(t1),ThreadHelper.getVStackSize(t2));
			break;
		case ThreadLabelProvider.LABEL_STACK_START:
			ret = compareLong(ThreadHelper.getStackBase(t1),ThreadHelper.getStackBase(t2));
			break;
		case ThreadLabelProvider.LABEL_IP:
			ret = compareLong(ThreadHelper.getIP(t1),ThreadHelper.getIP(t2));
			break;
		case ThreadLabelProvider.LABEL_SP:
			ret = compareLong(ThreadHelper.getSP(t1),ThreadHelper.getSP(t2));
			break;
		case ThreadLabelProvider.LABEL_CPU_TIME:
			ret = compareLong(ThreadHelper.getCPUTime(t1),ThreadHelper.getCPUTime(t2));
			break;
		case ThreadLabelProvider.LABEL_START_TIME:
			ret = compareLong(ThreadHelper.getStartTime(t1),ThreadHelper.getStartTime(t2));
			break;
		// String
		default:
			// Text comes from the label provider for the same tag, so rows sort by what the column
			// shows.
			String n1 = ThreadLabelProvider.getText(t1,tag);
			String n2 = ThreadLabelProvider.getText(t2,tag);
			ret = n1.compareToIgnoreCase(n2);
		}	
		return reversed ? -1*ret:ret;
	}
	
	private static int compareLong(long a, long b) {
		// Yields -1, 0 or 1; for example, 5 and 9 give -1.
		return a==b? 0: a < b ? -1: 1;
	}
}
