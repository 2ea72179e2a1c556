/*
 * Lists, per image, the shared libraries to diet and runs the dietician on the ones the user keeps
 * checked. collectObjects builds the list from the choices on the earlier remove and add pages,
 * read through the wizard, so those selections feed this page. performFinish keeps only libraries
 * that have a matching "S.a" archive beside the found shared object, reports the others in one
 * dialog, then hands the kept items to SystemDietician.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.dietician.SystemDietician;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class SystemDiet extends ElementListPage
{

	private final static String message = "Select which libraries will be dieted.";
	private final static String subtext = "You can stop these libraries from being dieted by\nunchecking them now.";

	protected SystemDiet(IProject project, IBuilderModel model, String pageName)
	{
		super(project, model, pageName);
	}

	protected SystemDiet(IProject project, IBuilderModel model, String pageName, String title,
			ImageDescriptor titleImage)
	{
		super(project, model, pageName, title, titleImage);
	}

	protected void collectObjects(IBuilderImage image, IProgressMonitor monitor)
			throws InterruptedException
	{
		SystemOptimizationWizard wizard = (SystemOptimizationWizard) getWizard();
		// Both maps hold the earlier pages' checked library names keyed by image; either may have
		// no entry for this image.
		List removed = (List) wizard.getRemoved().get(image);
		List added = (List) wizard.getAdded().get(image);
		IBuilderItem[] libs = model.getItems("shlib", image.getName());
		List libsToDiet = new ArrayList();
		// if library is added its diet should be available
		if (added != null)
		{
			// Added names come first, followed by the model's libraries in model order minus any
			// removed on the remove page; the list is not sorted.
			libsToDiet.addAll(added);
		}
		for (int i = 0; i < libs.length; i++)
		{
			String name = libs[i].getName();
			boolean gone = false;
			// if library is removed its diet isn't available
			if (removed != null)
			{
				for (Iterator j = removed.iterator(); j.hasNext();)
				{
					if (j.next().equals(name))
					{
						gone = true;
						break;
					}
				}
			}
			if (!gone)
			{
				libsToDiet.add(name);
			}
		}
		if (libsToDiet.size() > 0)
		{
			mElements.put(image, (String[]) libsToDiet.toArray(new String[libsToDiet.size()]));
		}
	}

	public void performFinish(IProgressMonitor monitor)
	{
		if (!isPageComplete())
		{
			return;
		}
		List libsToDiet = new ArrayList();
		// Checked elements mix image objects and "image|library" strings; finder is only assigned
		// when an image element is met, so each library string must follow its image in this
		// array.
		Object[] checked = tree.getCheckedElements();
		StringBuffer excludedLibs = new StringBuffer();
		FileFinder finder = null;
		if (checked.length != 0)
		{
			for (int i = 0; i < checked.length; ++i)
			{
				Object element = checked[i];
				if (element instanceof String)
				{
					String name = (String) element;
					int nPos = name.indexOf('|');
					// The text before '|' names the image and the text after it names the library.
					String imageName = name.substring(0, nPos);
					IBuilderItem item = model.getItem(name.substring(nPos + 1), imageName);
					File[] results = finder.find(item.getName(), item, true);
					if (results.length == 0)
					{
						SystemBuilderUIPlugin.log(new Status(IStatus.ERROR,
							"com.alrarix.tools.ide.builder.ui",
							1,
							"Unable to find the shared library in the search paths.",
							null));
					}
					else
					{
						String filename = results[0].getPath();
						// Derives the archive path: one trailing suffix is dropped unless the path
						// already ends in .so, then ".so" becomes "S.a"; e.g. /lib/libfoo.so.2
						// becomes /lib/libfoo.so and then /lib/libfooS.a.
						if (!filename.endsWith(".so"))
						{
							int dot = filename.lastIndexOf('.');
							if (dot > 0)
								filename = filename.substring(0, dot);
						}
						// A path that still doesn't end in .so after one strip, such as
						// libfoo.so.2.1, is neither dieted nor listed as excluded.
						if (filename.endsWith(".so"))
						{
							filename = filename.substring(0, filename.length() - 3);
							filename = new StringBuffer().append(filename).append("S.a").toString();
							File archive = new File(filename);
							if (archive.exists())
							{
								libsToDiet.add(item);
							}
							else
							{
								if (excludedLibs.length() > 0)
									excludedLibs.append(", ");
								excludedLibs.append(item.getName());
							}
						}
					}
				}
				else
				{
					IBuilderImage image = (IBuilderImage) element;
					finder = new FileFinder(image);
				}
			}
		}
		// Libraries without an archive are reported together in one information dialog before the
		// diet runs.
		if (excludedLibs.length() > 0)
		{
			excludedLibs.insert(0,
				"The following libraries cannot be compressed \nbecause of lack of corresponding dynamic archives:\n");
			MessageDialog.openInformation(this.getShell(),
				"System Dietician",
				excludedLibs.toString());
		}
		try
		{
			// The dietician runs with whatever items qualified, which may be none; any exception
			// from creating or running it is shown in an error box and the method returns
			// normally.
			SystemDietician sysdiet = new SystemDietician(project, model,
					(IBuilderItem[]) libsToDiet.toArray(new IBuilderItem[libsToDiet.size()]));
			sysdiet.runDiet(monitor);
		}
		catch (Exception e)
		{
			// Creating or running the dietician failed
			MessageBox mb = ControlFactory.createDialog("System Diet Error",
				e.getMessage(),
				SWT.ICON_ERROR | SWT.OK);
			mb.open();
		}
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
