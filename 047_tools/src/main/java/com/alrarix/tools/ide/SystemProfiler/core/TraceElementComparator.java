package com.alrarix.tools.ide.SystemProfiler.core;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares ITraceElements:
 * 	1) sort by class -- elements (classes) that are first in the list appear
 *  first in sorted order
 * 	2) classes are the same, sort by id or by name
 */
public class TraceElementComparator implements Comparator {

  /**
   * Distinct element classes in order of first appearance, with TraceInterruptElement moved to the
   * front; the list position orders elements of different classes.
   */
  ArrayList uniqueElements = new ArrayList();

  boolean fSortByID = false;

  public TraceElementComparator(ITraceElement[] input, boolean sortByName) {
		for (int i = 0; i < input.length; i++) {
			if (!uniqueElements.contains(input[i].getClass()))
				if (input[i].getClass().equals(com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement.class))// make sure interrupts are sorted first
					uniqueElements.add(0, input[i].getClass());
				else
					uniqueElements.add(input[i].getClass());
	  }
	  // The constructor flag means sort by name, so it is stored inverted.
	  fSortByID = !sortByName;
  }

	public int compare(Object o1, Object o2) {
		Class c1 = o1.getClass();
		Class c2 = o2.getClass();

		if (c1.equals(c2)) {
			ITraceElement t1,t2;
			try {
				t1 = (ITraceElement)o1;
				t2 = (ITraceElement)o2;
			}
			catch (Exception e) {
				// Two objects of the same class that are not ITraceElements compare as equal.
				return 0;
			}
			if (fSortByID) {
				return (t1.getID()  - t2.getID());
			}
			else {
				return t1.getName().compareToIgnoreCase(t2.getName());
			}
		} else {	// determine order of precedence for classes
			// A class absent from the constructor input gets index -1 and sorts before every known
			// class.
			int index1 = uniqueElements.indexOf(o1.getClass());
			int index2 = uniqueElements.indexOf(o2.getClass());
			return index1 - index2;
		}
	}
}
