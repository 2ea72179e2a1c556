/*
 * Adapts coverage model objects for workbench tree display by supplying children, parents, images,
 * labels and foreground colours. Images and labels first handle coverage-specific types, then fall
 * back to the adapter of the underlying workspace resource, then to shared workbench images or the
 * element's own name. getChildren skips chains of folders that each have a single folder-like
 * child, and getForeground colours files and functions by how much of their code ran. The class
 * holds no mutable state; only the three colour constants are shared between calls.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class CoverageWorkbenchAdapter implements IWorkbenchAdapter, IWorkbenchAdapter2{
    
    private static final RGB COLOR_RED = new RGB(192, 0, 0);
    private static final RGB COLOR_GREEN = new RGB(0, 192, 0);
    private static final RGB COLOR_YELLOW = new RGB(192, 192, 0);

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object element) {
        // Non-parent elements yield null. A CoreException from the model is logged and also yields
        // null.
        if(element instanceof ICoverageParent){
            try{
                if(element instanceof ICoverageFolder){    		
                    Object[] children = ((ICoverageParent)element).getChildren();    		
                    // Folders with zero or several children are shown as they are; only a lone
                    // non-file child triggers the collapse below.
                    if(children.length > 1 || children.length == 0){    			
                        return children;
                    }else if (children[0] == null){
                        return null;
                    }else if (children[0] instanceof ICoverageFile){            
                        return children;
                    }else{
                        // Collapse a chain of single-child folders
                        return getChildren(children[0]);
                    }
                }
                // Parents that are not folders, such as sessions or projects, return their
                // children without any collapsing.
                return ((ICoverageParent)element).getChildren();
            }catch(CoreException ce){
                CoverageUIPlugin.log(ce.getStatus());
            }
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object obj) {
		// Sessions, functions, projects and embedded files get plugin images. Plain folders and
		// files get shared workbench images, other resources ask their workspace resource, and
		// anything else ends at the generic element image.
		if(obj instanceof ICoverageSession){
		    if(((ICoverageSession)obj).isActive()){
		        return CoverageImages.getImageDescriptor("IMG_OBJ_COVERAGE_ACTIVE_SESSION"); //$NON-NLS-1$
		    }
			return CoverageImages.getImageDescriptor("IMG_OBJ_COVERAGE_SESSION"); //$NON-NLS-1$
		}
		else if(obj instanceof ICoverageFunction){
		    return CoverageImages.getImageDescriptor("IMG_OBJ_COVERAGE_FUNCTION"); //$NON-NLS-1$
		}
		String imageKey = ISharedImages.IMG_OBJ_ELEMENT;
		if(obj instanceof ICoverageProject){
		    return CoverageImages.getImageDescriptor("IMG_OBJ_COVERAGE_PROJECT"); //$NON-NLS-1$
		}
		else if(obj instanceof ICoverageFolder){
			imageKey = ISharedImages.IMG_OBJ_FOLDER;
		}
		else if(obj instanceof ICoverageFile){
		    // 16 marks a file embedded from another source
		    if(((ICoverageFile)obj).getType() == 16){
		        return CoverageImages.getImageDescriptor("IMG_OBJ_COVERAGE_EMBEDDED_FILE"); //$NON-NLS-1$
		    }
			imageKey = ISharedImages.IMG_OBJ_FILE;
		}else if(obj instanceof ICoverageResource){
			// Reached only for resources that are neither folders nor files, so those two types
			// never use the workspace resource's image.
			IResource res = ((ICoverageResource)obj).getAdapter(IResource.class);
			if(res != null){
				IWorkbenchAdapter adapter = res.getAdapter(IWorkbenchAdapter.class);
				if(adapter != null){
					ImageDescriptor descriptor = adapter.getImageDescriptor(res);
					if(descriptor != null){
						return descriptor;
					}
				}
			}
		}
		// Covers folders, plain files and any element whose workspace adapter gave no descriptor.
		return PlatformUI.getWorkbench().
			getSharedImages().getImageDescriptor(imageKey);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object element) {
		// A session is shown as its name followed by its start time in the default date format,
		// e.g. "run1 (start time)".
		if(element instanceof ICoverageSession){
			ICoverageSession session = ((ICoverageSession)element);
			String format = "{0} ({1})"; //$NON-NLS-1$
			String timestamp = DateFormat.getInstance().format(new Date(session.getStartTime()));
			return MessageFormat.format(format, new String[]{ session.getName(), timestamp });
		}
		else if(element instanceof ICoverageResource){
			IResource res = ((ICoverageResource)element).getAdapter(IResource.class);
			if(res != null){
				IWorkbenchAdapter adapter = res.getAdapter(IWorkbenchAdapter.class);
				if(adapter != null){
					String label = adapter.getLabel(res);
					if(label != null){
						return label;
					}
				}
			}
		}
		// Also reached when a resource's workspace adapter is missing or returns no label;
		// non-coverage objects fall back to toString.
		if(element instanceof ICoverageElement){
			return ((ICoverageElement)element).getName();
		}
		return element.toString();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if(element instanceof ICoverageElement){
			return ((ICoverageElement)element).getParent();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getBackground(java.lang.Object)
	 */
	public RGB getBackground(Object element) {
		// Returning null leaves the viewer's default background.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getFont(java.lang.Object)
	 */
	public FontData getFont(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getForeground(java.lang.Object)
	 */
	public RGB getForeground(Object obj) {
	    // Only functions and files are coloured, and only when a summary is available. With 10
	    // code units, 0 executed gives red, 10 gives green and 4 gives yellow; a summary with 0
	    // total and 0 executed also gives red because that check comes first.
	    Object o = null;
	    try{
            if (obj instanceof ICoverageFunction){
                o = (ICoverageFunction)obj;
            }else if(obj instanceof ICoverageFile){
                o = (ICoverageFile)obj;
            }
            if (o == null || ! ((ICoverageData)o).summaryAvailable()){
                return null;
            }
            
            ICoverageSummary summary = ((ICoverageData)o).getCoverageSummary(null);
    		if(summary.getTotalCodeExecuted() == 0) {
    			return COLOR_RED;
    		}
    		else if(summary.getTotalCode() == summary.getTotalCodeExecuted()) {
    			return COLOR_GREEN;
    		}
    		else {
    			return COLOR_YELLOW;
    		}
	    }catch (CoreException ce){
	        // A model error leaves the default foreground colour.
	        return null;
	    }
	}
}
