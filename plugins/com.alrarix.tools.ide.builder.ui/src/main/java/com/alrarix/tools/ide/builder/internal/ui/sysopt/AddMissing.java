/*
 * Finds shared libraries that an image's binaries depend on but the image does not supply, and
 * lets the user add them. collectObjects first reads the SONAME of every "shlib" item from its
 * file on disk. It then reads the NEEDED entries of each item that is not special, symlink,
 * directory or file, and records every needed name that matches no collected SONAME. The sorted,
 * de-duplicated names become the image's entry in the base page's map, and performFinish turns the
 * checked names into new "shlib" items.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.BuilderItemHelper;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionEvent;

public class AddMissing extends ElementListPage
	{
	
	private static final String message = "The following libraries, if any, need to be added for proper system operation.";
	private static final String subtext = "Libraries with a check beside them\nwill be added to your project.";
	
	protected void collectObjects(IBuilderImage image,IProgressMonitor monitor)throws InterruptedException
		{
		ElfHelper helper=null;
		IBuilderItem[] libs = model.getItems("shlib",image.getName());
		String[] sonames = new String[libs.length];
		IBuilderItem[] all = model.getItems(image);
		Vector toaddVec = new Vector();
		monitor.beginTask("Analyzing System",all.length);	
		
		FileFinder finder = new FileFinder(image);
		
		for(int i=0;i<libs.length;i++)
			{
			// Stays null when the library file is not found, so it can never match a NEEDED entry.
			sonames[i]=null;
			
			File[] results = finder.find(libs[i]);
			if(results.length==0)
				{
				SystemBuilderUIPlugin.log(new Status(IStatus.ERROR,"com.alrarix.tools.ide.builder.ui",1,"Unable to find the shared library in the search paths.",null));
				}
			else 
				{
				monitor.setTaskName(new StringBuffer().append("Gathering SONAME from ").append(libs[i].getName()).toString());
				if(monitor.isCanceled()) throw new InterruptedException("Operation Canceled");
				try
					{
					helper = new ElfHelper(results[0].getPath());
					sonames[i] = helper.getSoname();
					}
				catch(IOException e)
					{
					// An unreadable library aborts the whole collection, which reaches the page as
					// a cancel.
					throw new InterruptedException(e.getMessage());
					}
				finally
					{
					if(helper!=null)
						helper.dispose();
					// Resets the helper so that, if the next ElfHelper constructor throws, the
					// finally block does not dispose this helper again.
					helper=null;
					}
					monitor.worked(1);	
				}
			
			}
		for(int i=0;i<all.length;i++)
			{
			String itemType = all[i].getType();
			if(!"special".equals(itemType)&&!"symlink".equals(itemType)&&!"directory".equals(itemType)&&!"file".equals(itemType))
				{
				File[] results = finder.find(all[i]);
				monitor.worked(1);
				if(results.length==0)
					{ }
				else
					{
					monitor.setTaskName(new StringBuffer().append("Checking NEEDED for ").append(all[i].getName()).toString());
					if(monitor.isCanceled()) throw new InterruptedException("Operation Canceled");
					
					// A read failure here is ignored and the item adds no names, unlike in the
					// SONAME pass above.
					try
						{
						helper = new ElfHelper(results[0].getPath());
						Elf.Dynamic[] needed = helper.getNeeded();
						for(int j=0;j<needed.length;j++)
							{
							boolean found=false;
							for(int k=0;k<sonames.length;k++)
								if(sonames[k]!=null && sonames[k].equals(needed[j].toString()))
									found=true;
							if(!found)
								toaddVec.add(needed[j].toString());
							}				
						}
					catch(IOException e)
						{
						}
					finally
						{ 
						if(helper!=null)
							helper.dispose();
						helper=null;
						}
					}
				}
			}
		// Sorts the names, then keeps each one that differs from the one before it:
		// ["libB.so","libA.so","libB.so"] becomes ["libA.so","libB.so"].
		String[] needed = (String[])toaddVec.toArray(new String[0]);
		Arrays.sort(needed);
		toaddVec.clear();
		String temp="";
		for(int i=0;i<needed.length;i++)
			if(needed[i].compareTo(temp)!=0)
				{
				toaddVec.add(needed[i]);
				temp=needed[i];
				}
		
		// An image with nothing missing gets no map entry, so it does not appear in the tree.
		if(toaddVec.size()>0)
			mElements.put(image,(String[])toaddVec.toArray(new String[toaddVec.size()]));
		}

		
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	public void widgetSelected(SelectionEvent e)
		{
		
		
		}
	public AddMissing(IProject project,IBuilderModel model,String pageName)
		{
		super(project, model, pageName);
		}

	public AddMissing(IProject project,IBuilderModel model,String pageName, String title, ImageDescriptor titleImage)
		{
		super(project, model, pageName, title, titleImage);
		}
	
	/**
	 * Does nothing while collection stands canceled. Each checked name becomes a new "shlib" item
	 * added to the model, whose own needed libraries are then added through BuilderItemHelper; a
	 * failure there is ignored so the remaining names are still added. Progress advances one unit
	 * per image.
	 */
	public void performFinish(IProgressMonitor monitor)
		{
		if(!isPageComplete()) return;
		
		Map libsToAdd = getCheckedElements();
		monitor.beginTask("Adding Missing Libraries...",libsToAdd.size());
		Iterator i = libsToAdd.keySet().iterator();
		while(i.hasNext())
			{
			IBuilderImage image = (IBuilderImage) i.next();
			List libsToAddToImage = (List)libsToAdd.get(image);
			Iterator j = libsToAddToImage.iterator();
			while(j.hasNext())
				{
				String item = (String)j.next();
				IBuilderItem newitem = model.createItem("shlib",image);
				newitem.setName(item);
				model.addItem(newitem);
				try
					{
					BuilderItemHelper.addNeededSharedLibraries(project,newitem);
					}
				catch(Exception e)
					{}
				}
			monitor.worked(1);	
			}
		monitor.done();
		}
		
	protected String getDialogMessage()
		{
		return message;
		}
		
	protected String getSubtext()
		{
		return subtext;
		}
	}
