/*
 * Gives coverage targets in debug views their icon and label, and passes any other element to the
 * LabelProvider defaults. The label joins the target name, a project and file count taken from the
 * latest collection history entry, a state suffix and an error note. The editor methods return
 * null, and computeDetail and setAttribute do nothing, so this presentation opens no editor and
 * shows no value detail.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.core.ICoverageCollectionHistory;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionHistory.ICoverageProjectHistory;
import com.alrarix.tools.ide.coverage.core.ICoverageTarget;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

/**
 * Simple label provider used for Coverage Target icon images and labels.
 */
public class CoveragePresentation extends LabelProvider implements IDebugModelPresentation
{

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.IDebugModelPresentation#computeDetail(org.eclipse.debug.core.model.IValue, org.eclipse.debug.ui.IValueDetailListener)
     */
    public void computeDetail(IValue value, IValueDetailListener listener)
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.IDebugModelPresentation#getEditorId(org.eclipse.ui.IEditorInput, java.lang.Object)
     */
    public String getEditorId(IEditorInput input, Object element)
    {
        // Null tells the debug UI that no editor is offered for these elements.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.IDebugModelPresentation#getEditorInput(java.lang.Object)
     */
    public IEditorInput getEditorInput(Object element)
    {
        // Likewise null, so no editor input is built for any element.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.IDebugModelPresentation#setAttribute(java.lang.String, java.lang.Object)
     */
    public void setAttribute(String attribute, Object value)
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element)
    {
        if (element instanceof ICoverageTarget) {
	        ICoverageTarget target = (ICoverageTarget)element;
	        String key;
	        // A target that is either terminated or disconnected gets the terminated icon; every
	        // other target gets the normal one.
	        if (target.isTerminated() || target.isDisconnected()) {
	        	key = "IMG_OBJ_COVERAGE_TARGET_TERMINATED";
	        }
	        else {
	        	key = "IMG_OBJ_COVERAGE_TARGET";
	        }
	        return CoverageImages.getImage(key);
        }        
        // Non-coverage elements use the default image from LabelProvider.
        return super.getImage(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element)
    {
        if (element instanceof ICoverageTarget) {
	        ICoverageTarget target = (ICoverageTarget)element;
	        try
	        {
	        	int state = target.getCollectionSession().getState();
	        	StringBuffer name = new StringBuffer(target.getName());
	        	// Only the latest history entry, the last one in the array, is counted. When there
	        	// is no history at all, no count is added.
	        	ICoverageCollectionHistory[] hist = target.getCollectionSession().getCollectionHistory();
	        	if (hist.length > 0) {
	        		StringBuffer count = new StringBuffer();
	        		// The count is projects, then total files. Two projects with 3 and 4 files
	        		// give "name [Project/Files covered:2/7]".
	        		ICoverageProjectHistory[] projectHist = hist[hist.length-1].getProjectHistory();
	        		count.append(projectHist.length);
	        		count.append("/");
	        		int files = 0;
	        		for (int i = 0; i < projectHist.length; i++) {
	        			files += projectHist[i].getNumFiles();
	        		}
	        		count.append(files);
	        		name.append(new StringBuffer(" [Project/Files covered:").append(count).append("]").toString());
	        	}
	        	// collection session states
	        	switch (state)
        	    {        	        
                case 0:
                    name.insert(0, "<stopped> ");
                    break;
                case 1:
                    name.append(" (Starting)");
                    break;
                case 4:
                	name.append(" (Running - idle)");
                	break;
                case 7:
                	name.append(" (Running - scanning)");
                    break;
                case 6:
                	name.append(" (Running - stopping)");
                	break;
                case 2:
                	name.append(" (Waiting for process to connect.)");
                	break;
                case 8:
                    name.append(" (Paused)");
                    break;
                case 3:
                	name.append(" (Process connected.)");
                	break;
                default:
                    name.append(" (Unknown State)");
        	    }
	        	// The error note comes after the state: "(Error:message)" when an exception is
	        	// available, and "(Error)" otherwise.
	        	if (target.getCollectionSession().hasError()) {
	        		name.append(" (Error");
	        		CoreException e = target.getCollectionSession().getError();
	        		if (e != null) {
	        			name.append(":");
	        			name.append(e.getMessage());
	        		}
	        		name.append(")");
	        	}
	            return name.toString();
	        } catch (DebugException e) {
	        }
        }
        // Non-coverage elements, and targets whose label failed, fall back to the default text
        // from LabelProvider.
        return super.getText(element);
    }
}
