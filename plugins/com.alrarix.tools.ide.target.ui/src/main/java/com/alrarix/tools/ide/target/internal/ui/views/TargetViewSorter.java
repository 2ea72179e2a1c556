/*
 * Sorts rows of a JFace viewer, giving pairs of process elements their own ordering by PID or by
 * process name, optionally reversed, and leaving every other pair to the inherited ViewerSorter
 * ordering. The criterion and direction are kept in fields set by setCriteria and setReversed, and
 * they apply to the next compare calls.
 */
package com.alrarix.tools.ide.target.internal.ui.views;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TargetViewSorter extends ViewerSorter {

	protected static final int LABEL_PID = 1;
	protected static final int LABEL_PID_SNAME = 2;
	private boolean freversed;
	
	private int  fType;
	
	public void setCriteria(int type){
		fType = type;
	}
	
	public void setReversed(boolean rev){
		freversed = rev;
	}
	
	public boolean getReversed(){
		return freversed;
	}
	
	/**
	 * The custom ordering applies only when both elements are data elements of process type; a
	 * mixed pair falls through to the label-based default.
	 */
	public int compare(Viewer viewer, Object o1, Object o2){
		if ((o1 instanceof ITargetDataElement) && (o2 instanceof ITargetDataElement) &&
				(((ITargetElement)o1).getType() == ITargetElement.TYPE_PROC) && 
				(((ITargetElement)o2).getType() == ITargetElement.TYPE_PROC)){
			ITargetDataElement p1 = (ITargetDataElement)o1;
			ITargetDataElement p2 = (ITargetDataElement)o2;
			return compare(p1,p2,fType, freversed);			
		}
		return super.compare(viewer, o1, o2);
	}
	
	public int compare(ITargetDataElement p1, ITargetDataElement p2, int tag, boolean reversed){
		
		int ret = 0;
		
		switch (tag){
			case LABEL_PID:{
				ret = ProcessHelper.getPid(p1)-ProcessHelper.getPid(p2);
				break;
			}
			// LABEL_PID_SNAME and any other tag sort by process name through the viewer's
			// collator.
			default:{
				ret = getComparator().compare(p1.getProcessName(), p2.getProcessName());
			}
		}
		// Negating the result flips the order, so PIDs 5 and 3 give 2 normally and -2 when
		// reversed.
		return reversed ? -1 * ret : ret;
	}		
}
