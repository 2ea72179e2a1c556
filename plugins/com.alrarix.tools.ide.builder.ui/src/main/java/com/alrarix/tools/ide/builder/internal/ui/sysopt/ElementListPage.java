/*
 * Base wizard page that, when shown with updating on, runs the subclass's collectObjects for every
 * model image in the wizard's cancelable progress. It then shows the resulting map from image to
 * names as a check tree. Leaves are "imageName|name" strings and parents are images, whose check
 * state the listener keeps in step with their leaves. Checked leaves are cached when the page
 * hides and restored when it shows again. getCheckedElements decodes them into a map from image to
 * name list, which subclasses read when finishing.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ElementListPage extends WizardPage implements SelectionListener
	{

	protected IProject project = null;
	protected IBuilderModel model = null;
	
	/**
	 * Set when the user cancels collection; while set, isPageComplete reports false. A later
	 * successful collection clears it.
	 */
	protected boolean runnerCanceled = false;

	/**
	 * Filled by collectObjects, with images as keys and String arrays of names as values; it is
	 * also the tree's input.
	 */
	protected Map mElements = new HashMap();
	
	protected Label label;
	protected Composite panel;
	protected CheckboxTreeViewer tree;
	/**
	 * While true, the next showing reruns collection; a successful run clears it and setUpdate can
	 * set it again.
	 */
	boolean IsUpdate = true;
	/**
	 * Holds the check state saved on hide; null means the live tree is read instead, and any check
	 * change resets it to null.
	 */
	Object[] checkedTreeElements;

	
	protected abstract String getDialogMessage();
	
	protected abstract String getSubtext();
	
	private class CollectionRunner implements IRunnableWithProgress
		{
		CollectionRunner()
			{
			}

		public void run(IProgressMonitor monitor) throws InterruptedException
			{
			IBuilderImage[] images = model.getImages();
			
			// Clears the map first so images that no longer yield names drop out on a rerun.
			mElements.clear();
			for(int i=0;i<images.length;i++)
				collectObjects(images[i],monitor);	
			monitor.done();
			}
		}
		
	public ElementListPage(IProject project, IBuilderModel model,String pageName)
		{
		super(pageName);
		this.project = project;
		this.model=model;
		}

	public ElementListPage(IProject project, IBuilderModel model,String pageName, String title, ImageDescriptor titleImage)
		{
		super(pageName, title, titleImage);
		this.project = project;
		this.model = model;
		}
	
	public void setUpdate(boolean bUpdate)
	{
		IsUpdate = bUpdate;
	}

	/**
	 * Reads the saved snapshot if present, otherwise the live tree. Only String leaves count, so
	 * "root|libA.so" adds "libA.so" to image "root"'s list. The split is at the first '|', so
	 * image names must not contain one.
	 */
	public Map getCheckedElements()
		{
		Map libs = new HashMap();
		if (checkedTreeElements == null){
			checkedTreeElements = tree.getCheckedElements();
		}
		if(checkedTreeElements.length==0)
			{
			return libs;
			}
		else
			{
			for(int i=0;i<checkedTreeElements.length;i++)
				{
				Object element = checkedTreeElements[i];
				if(element instanceof String)
					{
					String name = (String)element;
					int nPos = name.indexOf('|');
					String imageName = name.substring(0,nPos);
					IBuilderImage image = model.getImage(imageName);
					List libsForImage = (List)libs.get(image);
					if(libsForImage==null)
						{
						libsForImage = new ArrayList();
						libs.put(image,libsForImage);
						}
					libsForImage.add(name.substring(nPos+1));
					}
				}
			return libs;
			}
		}
	
	protected abstract void collectObjects(IBuilderImage image,IProgressMonitor monitor)throws InterruptedException;
	
	public void widgetDefaultSelected(SelectionEvent e) {}
	public void widgetSelected(SelectionEvent e) {}
	
	private void setInitialCheckState()
		{
		// On the first showing every image subtree is checked, so all names found start selected.
		if (checkedTreeElements == null){
			Iterator i = mElements.keySet().iterator();
			while(i.hasNext())
				{
				IBuilderImage builderImage = (IBuilderImage)i.next();
				tree.setSubtreeChecked(builderImage,true);
				}
		} else {
			tree.setCheckedElements(checkedTreeElements);
		}
		
		}
	
	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
		{
		panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		setTitle("System Optimizer");
		setMessage(getDialogMessage());
		setControl(panel);

		label = ControlFactory.createLabel(panel,getSubtext());
		
		tree = new CheckboxTreeViewer(panel);
		tree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setContentProvider(new ElementTreeContentProvider());
		tree.setLabelProvider(new ElementTreeLabelProvider());
		tree.addCheckStateListener(new ICheckStateListener()
			{
			public void checkStateChanged(CheckStateChangedEvent event)
				{
				Object o = event.getElement();
				boolean bCheck = event.getChecked();
				checkedTreeElements = null;  // the cached check state is stale now

				if(o instanceof String)
					{
					String name = (String)o;
					int nPos = name.indexOf('|');
					String imageName = name.substring(0,nPos);
					IBuilderImage image = model.getImage(imageName);
					String[] items = (String[])mElements.get(image);
					boolean bHasChecked = false;
					boolean bHasUnchecked = false;
					// A mix of checked and unchecked leaves grays the parent and returns early;
					// otherwise the parent is checked only when every leaf is.
					for(int i=0;i<items.length;i++)
						{
						if(tree.getChecked(new StringBuffer().append(imageName).append('|').append(items[i]).toString()))
							bHasChecked=true;
				        else
							bHasUnchecked=true;
							
						if(bHasChecked&bHasUnchecked)
							{
							tree.setGrayChecked(image,true);
							((SystemOptimizationWizard)getWizard()).forcePagesUpdate(ElementListPage.this);
							return;
							}
						}
					tree.setGrayed(image,false);
					tree.setChecked(image,bHasChecked);
					}
				else if(o instanceof IBuilderImage)
					{
					tree.setSubtreeChecked(o,bCheck);
					tree.setGrayed(o,false);
					}
				
				((SystemOptimizationWizard)getWizard()).forcePagesUpdate(ElementListPage.this);
				}
			});
		}

	public void setVisible(boolean visible)
		{
		super.setVisible(visible);
	
		if(visible)
			{
			if(IsUpdate)
			{
			try
				{
				// Runs in the UI thread (fork false) and can be canceled; a cancel leaves IsUpdate
				// true so the next showing retries.
				getWizard().getContainer().run(false,true,new CollectionRunner());
				tree.setInput(mElements);
				tree.expandAll();
				setInitialCheckState();
				runnerCanceled = false;
				setPageComplete(true);
				IsUpdate = false;
				}
			catch(InvocationTargetException e)
				{
				e.printStackTrace();
				}
			catch(InterruptedException e)
				{
				runnerCanceled=true;
				}
			finally
				{
				// Refreshes the wizard buttons to match the new page-complete state on success,
				// failure or cancel.
				getWizard().getContainer().updateButtons();
				}
			}
			}
		else
			 checkedTreeElements = tree.getCheckedElements();
        
		}
	
	public boolean isPageComplete()
		{
		if(runnerCanceled) return false;
		
		return super.isPageComplete();
		}
	}
