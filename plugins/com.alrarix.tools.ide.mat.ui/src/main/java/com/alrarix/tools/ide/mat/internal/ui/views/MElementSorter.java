/*
 * Orders the memory analysis tree. category ranks elements by model type, and compare orders
 * sessions by start time and processes and threads by their ids. Mixed or other pairs go to the
 * superclass, which compares categories and then labels.
 */
package com.alrarix.tools.ide.mat.internal.ui.views;

import com.alrarix.tools.ide.mat.core.model.IMModel;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMResource;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;
import com.alrarix.tools.ide.mat.core.model.IMThread;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class MElementSorter extends ViewerSorter {
	static final int MODEL = 0;
	static final int SESSION = 10;
	static final int PROCESS = 20;
	static final int THREAD = 30;
	static final int SHARED_LIB = 40;
	static final int RESOURCE = 50;
	static final int OTHERS = 100;
	
	public MElementSorter() {
	}
	
	/**
	 * Lower categories sort first, so sessions come before processes, threads, shared libraries
	 * and resources when they are siblings. Elements of no listed type take the superclass
	 * category.
	 */
	public int category(Object element) {

		if (element instanceof IMModel) {
			return MODEL;
		}
		
		if (element instanceof IMSession) {
			return SESSION;
		}
		
		if (element instanceof IMProcess) {
			return PROCESS;
		}

		if (element instanceof IMThread) {
			return THREAD;
		}
		
		if (element instanceof IMSharedLib) {
			return SHARED_LIB;
		}

		if (element instanceof IMResource) {
			return RESOURCE;
		}

		return super.category(element);		
	}
	
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IMSession && e2 instanceof IMSession) {
			IMSession s1 = (IMSession) e1;
			IMSession s2 = (IMSession) e2;
			// Worked example: start times 100 and 250 give a diff of -150, which returns -1, so
			// the earlier session sorts first. Only the sign of the difference is returned.
			long diff = s1.getStartTime() - s2.getStartTime();
			if (diff == 0) {
				return 0;
			}
			if (diff > 0) {
				return 1;
			}
			return -1;
		}
		
		if (e1 instanceof IMProcess && e2 instanceof IMProcess) {
			IMProcess s1 = (IMProcess) e1;
			IMProcess s2 = (IMProcess) e2;
			long diff = s1.getPID() - s2.getPID();
			if (diff == 0) {
				return 0;
			}
			if (diff > 0) {
				return 1;
			}
			return -1;
		}
		

		if (e1 instanceof IMThread && e2 instanceof IMThread) {
			IMThread s1 = (IMThread) e1;
			IMThread s2 = (IMThread) e2;
			long diff = s1.getTID() - s2.getTID();
			if (diff == 0) {
				return 0;
			}
			if (diff > 0) {
				return 1;
			}
			return -1;
		}
		
		// Pairs of different types reach here, so they are ordered by category first.
		return super.compare(viewer, e1, e2);
	} 


}
