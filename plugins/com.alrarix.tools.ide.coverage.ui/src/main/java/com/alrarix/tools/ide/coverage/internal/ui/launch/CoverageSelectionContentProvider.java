package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

public class CoverageSelectionContentProvider extends BaseWorkbenchContentProvider 
{
	/** The viewer currently showing the structure */
	StructuredViewer viewer;
	
	/** The content manager used by this provider */
	private DeferredTreeContentManager manager;
	
	/** The element to use as the root of the tree */
	private Object fInput;
	
	/** The target, or main project for this launch configuration*/
	private IProject fTarget;
	
	/** A map of the binary elements. The purpose of this map
	 * is to link a project to its corresponding binary element.
	 */
	private Map fBinElements;
	
	/** The compiler version used for this project*/
	String fCompID;
	
	/** The launch config's program name*/
	String fProgramName;
	
	/** Reference to parent dialog. Need to notify dialog when 
	 * BinaryElements' preloaded sources information are ready.
	 */
	private SelectObjectsForCoverageTestDlg fParentDlg;
	
	/**
	 * Create an instance of this class. 
	 * @param target - The Launch Configuration's target, or main project.
	 * @param compID - The compiler ID
	 * @param programName - The launch config's program name
	 * @param parentDlg - The dialog to notify when preloaded sources are ready
	 */
	public CoverageSelectionContentProvider(IProject target, String compID, String programName, SelectObjectsForCoverageTestDlg parentDlg)
	{
		fTarget = target;
		fCompID = compID;
		fProgramName = programName;
		fParentDlg = parentDlg;
	}

	/**
	 * Only deferred adapters are returned, so an element that offers just a plain
	 * IWorkbenchAdapter gets null here and is treated by the base provider as having no adapter.
	 */
	protected IWorkbenchAdapter getAdapter(Object element) 
	{
		if (element instanceof IDeferredWorkbenchAdapter)
			return (IDeferredWorkbenchAdapter) element;
		if (!(element instanceof IAdaptable)) 
		{
			return null;
		}
		// we need to cast the element into an adapatable, in order to use getAdapter method
		Object adapter = ((IAdaptable) element).getAdapter(IDeferredWorkbenchAdapter.class);
		if (adapter == null) 
		{
			return null;
		}
		return (IDeferredWorkbenchAdapter) adapter;
	}

	/*
	 * (non-Javadoc)
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(final Object element) 
	{
		// For binary elements, we are not interested in viewing the underlying
		// Cnodes for a Function. Thus, we return null.
		if (element instanceof ICElement)
			return null;
		
		// Binary elements are browsable only for the three compiler data formats below; for any
		// other fCompID they have no children.
		if (element instanceof BinaryElement)
		{
			// only these compiler data formats allow browsing the sources
			if (   ("3.4".equals(fCompID) || "4.3".equals(fCompID)) 
				||  "4.7".equals(fCompID)) // Also support 4.7!
			{
				// Preloaded sources win; when they are not ready yet, the deferred manager fetches
				// the children below and the dialog is told once that job finishes.
				Object[] children = ((BinaryElement)element).getPreloadSources();
				if (children != null)
				{
					return children;
				}
				else if (manager != null)
				{
					manager.addUpdateCompleteListener(new JobChangeAdapter() {
						public void done(IJobChangeEvent event) 
						{
							fParentDlg.update(element);
						}
					});
				}
			}
			else
			{
				return null;
			}
					
		}
		
		// Until inputChanged has run there is no manager, and the base workbench provider answers
		// instead.
		if (manager != null) 
		{
				Object[] children = manager.getChildren(element);
				if (children != null)
					return children;
		}
		
		return super.getChildren(element);
	}

	/*
	 * (non-Javadoc)
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) 
	{
		// Relies on getElements having filled fBinElements, which is keyed by project name, so the
		// C project's name finds its binary element.
		if (element instanceof ICElement)
		{
			// if the instance is a ICElement, we return the binary element
			String pname = ((ICElement)element).getCProject().getElementName();
			return fBinElements.get(pname);
		}
		return super.getParent(element);
	}


	/*
	 * (non-Javadoc)
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) 
	{
		// C elements are leaves in this tree
		if (element instanceof ICElement)
			return false;
		// Outside the supported formats, and before a manager exists, every element is reported as
		// a leaf, matching getChildren.
		if (   ("3.4".equals(fCompID) || "4.3".equals(fCompID)) 
			||  "4.7".equals(fCompID)) // Also support 4.7!
		{
			if (manager != null) {
				if (element instanceof BinaryElement)
				{
					return manager.mayHaveChildren(element);
			}
			return super.hasChildren(element);
		}
		}
		return false;	
	}

	/*
	 * (non-Javadoc)
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		// A new manager is made for every input; the viewer must be an AbstractTreeViewer or the
		// cast fails.
		manager = new DeferredTreeContentManager((AbstractTreeViewer)viewer);
		this.viewer = (StructuredViewer)viewer;
		fInput = newInput;
	}

	/*
	 * (non-Javadoc)
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object element) 
	{
		if (element instanceof IProject)	// the viewer needs to obtain the project(s) involved.
		{
			// After the first call the cached map is returned for any IProject argument, in
			// HashMap order, so the main project is no longer guaranteed first.
			if (fBinElements!=null)			// Check if the project has been accessed before.
			{
				fBinElements.keySet();
				BinaryElement elements[] = new BinaryElement[fBinElements.size()];
				int index = 0;
				Iterator i = fBinElements.keySet().iterator();
				// if the BinElements map has been initialized, then we should just access its values
				while (i.hasNext())
				{
					elements[index++] = (BinaryElement)fBinElements.get(i.next());
				}
				return elements;
			}
			else					// it has not been accessed before, we need to
			{						// create new BinaryElement instances
				fBinElements = new HashMap<String, BinaryElement>();
				BinaryElement[] elements = null;
				// generating binary elements
				IProject[] referencedProjects = null;
				IProject thisProject = (IProject)element;
				// Slot 0 is always the main project; with 2 referenced projects the array has 3
				// entries.
				try	// the Project needs to be open, otherwise, no resource will be found
				{
					referencedProjects = thisProject.getReferencedProjects();
					elements = new BinaryElement[referencedProjects.length + 1];
				}
				catch (CoreException e)
				{	// we need at least 1 element
					// If the references cannot be read, only the main project's element is built.
					elements = new BinaryElement[1];
				}
				
				String platform = CoverageUtil.getTargetPlatform(fTarget);
				elements[0] = new BinaryElement(thisProject.getName(), platform, fProgramName, false);
				fBinElements.put(thisProject.getName(), elements[0]);
				
				for (int i = 1; i < elements.length; i++)
				{
							  				  // binaryName, platform, isProject  
					elements[i] = new BinaryElement(referencedProjects[i - 1].getName(), platform, true);
					fBinElements.put(referencedProjects[i - 1].getName(), elements[i]);
				}
				return elements;	 // return the element(s) in a 'new' array
			}
		}
		return super.getElements(element);
	}

	/**
	 * Null until the viewer has set an input.
	 */
	DeferredTreeContentManager getDeferredContentManager()
	{
		return manager;
	}
}
