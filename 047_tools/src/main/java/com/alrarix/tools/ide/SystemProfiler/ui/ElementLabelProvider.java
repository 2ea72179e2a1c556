/*
 * Labels trace elements by name. A TraceProcessElement gets its process ID appended in
 * parentheses, so a process named "x" with ID 42 shows as "x (42)". Anything that is not an
 * ITraceElement gets LabelProvider's default text.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ElementLabelProvider extends LabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {

		return super.getImage(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (!(element instanceof ITraceElement))
			return super.getText(element);

		ITraceElement el = (ITraceElement) element;

		if (el instanceof TraceProcessElement)
			return el.getName() + " ("
					+ ((TraceProcessElement) el).getPid() + ")";
		else
			return el.getName();

	}

}
