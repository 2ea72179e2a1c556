/*
 * Supplies debug-view labels and icons for coverage targets, deriving them from the target's
 * termination flags and from its collection session's state code and status. Any other element
 * falls back to the default LabelProvider behaviour. The detail, attribute and editor hooks of the
 * presentation interface do nothing or return null.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.core.CoverageTarget;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

public class CoveragePresentation extends LabelProvider implements IDebugModelPresentation {

	public CoveragePresentation() {
		super();
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
	}

	public void setAttribute(String attribute, Object value) {

	}

	public String getEditorId(IEditorInput input, Object element) {
		return null;
	}

	public IEditorInput getEditorInput(Object element) {
		return null;
	}
	
	/**
	 * The image key gains a "_TERMINATED" suffix when the target is either terminated or
	 * disconnected, so both cases share one icon.
	 */
	public Image getImage(Object element) {
		if (element instanceof CoverageTarget) {
			CoverageTarget target = (CoverageTarget)element;
			String id = "IMG_OBJ_COVERAGE_TARGET";
			if (target.isTerminated() || target.isDisconnected()) {
				id += "_TERMINATED";
			}			
			return CoverageImages.getImage(id);
		}
		return super.getImage(element);
	}
	
	/**
	 * Builds the label from the target name plus a marker chosen by the session state code; for
	 * example, a target named "app" in state 4 reads "app (Running - idle)".
	 */
	public String getText(Object element) {
		if (element instanceof CoverageTarget) {
			CoverageTarget target = (CoverageTarget)element;
			int state = target.getCollectionSession().getState();
			StringBuffer name = new StringBuffer(target.getName());
			switch (state) {
				case 0:
					// Only the stopped state puts its marker before the name; every other state
					// appends it.
					name.insert(0, "<stopped> ");
					break;
				case 1:
					name.append(" (Starting)");
					break;
				case 2:
					name.append(" (Waiting for process to connect.)");
					break;
				case 4:
					name.append(" (Running - idle)");
					break;
				case 6:
					name.append(" (Running - stopping)");
					break;
				case 7:
					name.append(" (Running - scanning)");
					break;
				case 3:
					name.append(" (Process connected.)");
					break;
				case 8:
					name.append(" (Paused)");
					break;
				// Code 5 is not listed, so it lands here along with any other unlisted value.
				default:
					name.append(" (Unknown State)");
			} // switch			
			
			// A non-OK session status appends its message after the state marker, e.g. "app
			// (Paused) (Error:msg)".
			if (!target.getCollectionSession().getStatus().isOK()) {
				name.append(" (Error");
				IStatus s = target.getCollectionSession().getStatus();
				if (s != null) {
					name.append(":");
					name.append(s.getMessage());
				}
				name.append(")");
			}
			
			return name.toString();
		}
		return super.getText(element);
	}

}
