/*
 * Finds, per image, shared libraries that no item in the image still names as NEEDED, and lets the
 * user remove them. collectObjects reads each library's SONAME, then reads the NEEDED entries of
 * the image's items and counts matches against those SONAMEs; libraries left at zero are listed in
 * mElements under their image. performFinish deletes the libraries the user left checked from the
 * model, image by image.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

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

public class RemoveUnused extends ElementListPage
{
	private final static String message = "The following libraries, if any, are no longer needed for proper system operation.";
	private final static String subtext = "Libraries with a check beside them\nwill be removed from your project.";

	/**
	 * Pairs a library's SONAME with its model item and counts how many NEEDED entries name that
	 * SONAME.
	 */
	private class InstanceCounter
	{
		private String name;
		private int count;
		private Object data;

		public InstanceCounter(String name, Object data)
		{
			this.name = name;
			this.data = data;
			this.count = 0;
		}

		public void incrementCount()
		{
			count++;
		}

		public void incrementOnMatch(String match)
		{
			if (match.compareTo(name) == 0)
			{
				count++;
			}
		}

		public int getCount()
		{
			return count;
		}

		public String getName()
		{
			return name;
		}

		public Object getData()
		{
			return data;
		}
	}

	protected void collectObjects(IBuilderImage image, IProgressMonitor monitor)
			throws InterruptedException
	{
		ElfHelper helper = null;
		IBuilderItem[] libs = model.getItems("shlib", image.getName());
		IBuilderItem[] all = model.getItems(image);
		InstanceCounter[] counts = new InstanceCounter[libs.length];
		Vector unusedVector = new Vector();

		monitor.beginTask("Analyzing System", all.length + libs.length);

		FileFinder finder = new FileFinder(image);

		// First pass: one counter per library, indexed like libs; a library whose file can't be
		// found is logged and keeps a null counter, so it is never reported as unused.
		for (int i = 0; i < libs.length; ++i)
		{
			counts[i] = null;

			File[] results = finder.find(libs[i]);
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
				monitor.setTaskName(new StringBuffer()
					.append("Gathering SONAME from ")
					.append(libs[i].getName())
					.toString());
				// Cancellation is checked before each ELF read and surfaces as
				// InterruptedException.
				if (monitor.isCanceled())
				{
					throw new InterruptedException("Operation Canceled");
				}
				try
				{
					helper = new ElfHelper(results[0].getPath());
					counts[i] = new InstanceCounter(helper.getSoname(), libs[i]);
				}
				catch (IOException e)
				{
					// A SONAME read failure aborts the whole collection instead of leaving the
					// library without a counter.
					throw new InterruptedException(e.getMessage());
				}
				finally
				{
					// Disposed and cleared on every path so a helper from one file is never reused
					// for the next.
					if (helper != null) helper.dispose();
					helper = null;
				}
				monitor.worked(1);
			}
		}
		for (int i = 0; i < all.length; ++i)
		{
			String itemType = all[i].getType();
			// Items of these types are not read and do not tick the monitor.
			if ("special".equals(itemType) ||
					"symlink".equals(itemType) ||
					"directory".equals(itemType) ||
					"file".equals(itemType))
				continue;
			File[] results = finder.find(all[i]);
			monitor.worked(1);
			if (results.length == 0)
			{
				continue;
			}
			monitor.setTaskName(new StringBuffer()
				.append("Checking NEEDED in ")
				.append(all[i].getName()).toString());
			if (monitor.isCanceled()) throw new InterruptedException("Operation Canceled");
			// An IOException from an item is ignored, so an unreadable item adds no counts and the
			// scan goes on.
			try
			{
				helper = new ElfHelper(results[0].getPath());
				Elf.Dynamic[] needed = helper.getNeeded();
				// Every NEEDED entry is tested against every counter; e.g. an executable needing
				// "liba.so.1" raises the count of the library whose SONAME is "liba.so.1", while a
				// library no item needs stays at zero.
				for (int j = 0; j < needed.length; ++j)
				{
					for (int k = 0; k < counts.length; ++k)
					{
						if (counts[k] != null)
							counts[k].incrementOnMatch(needed[j].toString());
					}
				}
			}
			catch (IOException e) { }
			finally
			{
				if (helper != null) helper.dispose();
				helper = null;
			}
		}
		for (int i = 0; i < counts.length; ++i)
		{
			// Only libraries found on disk with a zero count qualify, and each name is added once.
			if (counts[i] == null || counts[i].getCount() > 0) continue;
			String itemName = ((IBuilderItem) counts[i].getData()).getName();
			if (!unusedVector.contains(itemName))
			{
				unusedVector.add(itemName);
			}
		}
		if (unusedVector.size() > 0)
		{
			String[] tmp = (String[]) unusedVector.toArray(new String[unusedVector.size()]);
			Arrays.sort(tmp);
			// Images with nothing unused get no entry, so the sorted list is stored only when
			// non-empty.
			mElements.put(image, tmp);
		}
		monitor.done();
	}

	protected RemoveUnused(IProject project, IBuilderModel model, String pageName)
	{
		super(project, model, pageName);
	}

	protected RemoveUnused(IProject project, IBuilderModel model, String pageName, String title,
			ImageDescriptor titleImage)
	{
		super(project, model, pageName, title, titleImage);
	}

	public void performFinish(IProgressMonitor monitor)
	{
		if (!isPageComplete())
		{
			return;
		}
		// Maps each image to the library names left checked; each name is looked up in its image
		// and deleted, with one monitor tick per image.
		Map libsToRemove = getCheckedElements();
		monitor.beginTask("Removing Unused Libraries...", libsToRemove.size());
		for (Iterator i = libsToRemove.keySet().iterator(); i.hasNext();)
		{
			IBuilderImage image = (IBuilderImage) i.next();
			List libsToRemoveFromImage = (List) libsToRemove.get(image);
			for (Iterator j = libsToRemoveFromImage.iterator(); j.hasNext();)
			{
				String item = (String) j.next();
				model.deleteItem(model.getItem(item, image.getName()));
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
