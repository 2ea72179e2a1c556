/*
 * Orders a set of library items by how often the other items' ELF needed lists name them, then
 * runs a Dietician build-and-apply pass for each item in that order. The constructor fixes the
 * "Reductions" output folder and its filesystem path, and runDiet reads both. runDiet calls
 * sortLibs first, which replaces the libs field with a reordered array, and only then loops over
 * it. Output goes through plain filesystem paths, so runDiet refreshes the folder at the end for
 * the workspace to see the results.
 */
package com.alrarix.tools.ide.builder.core.dietician;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class SystemDietician {
	/**
	 * Pairs a library item (data) with its soname, the number of entries in its own needed list,
	 * and deps, a count of how often the set's needed lists name that soname. compareTo sorts
	 * ascending by deps, then by needed_count: an item with deps 0 and 1 needed comes before one
	 * with deps 0 and 3, and both come before one with deps 2.
	 */
	private class DepTracker implements Comparable
	{
		private String soname;
		private int deps;
		private Object data;
		private int needed_count;
		
		public int compareTo(Object o) {
			DepTracker c = (DepTracker)o;
			if (deps>c.deps) {
				return 1;
			} else if (deps==c.deps && needed_count>c.needed_count) {
				return 1;
			} else if (deps==c.deps && needed_count==c.needed_count) {
				return 0;
			} else {
				return -1;
			}
		}
		public DepTracker(String soname, int needed_count, Object data) {
			this.soname = soname;
			this.data = data;
			this.needed_count = needed_count;
			deps = 0;
		}
		
		public void inc() {
			deps++;
		}
		
		public void dec() {
			deps--;
		}
		
		/**
		 * Matching is exact string equality, so "libc.so" and "libc.so.6" are different names.
		 */
		public void incWhenMatched( String soname ) {
			if ( soname.compareTo (this.soname ) == 0 )
				deps++;
		}		
		
		public String getSoname() {
			return soname;
		}
		public Object getData() {
			return data;
		}
		public int getDepCount() {
			return deps;
		}
		public int getNeededCount() {
			return needed_count;
		}
	}
	
	private IProject project;
	private IBuilderModel model;
	private IBuilderItem [] libs;
	private String basedir;
	private IFolder folder;
	
	/**
	 * Creates the "Reductions" folder if it is missing. basedir is the project's own location plus
	 * the folder name when the project has one, otherwise the workspace location plus the folder's
	 * full path. A CoreException is rethrown as an IOException that keeps only the message.
	 */
	public SystemDietician( IProject project, IBuilderModel model, IBuilderItem [] libs ) throws IOException
	{
		this.project = project;
		this.libs = libs;
		this.model = model;
		
		try {
			folder = project.getFolder( "Reductions" );
			if ( !folder.exists() ) {
				folder.create( true, true, null );
			}
			IProjectDescription desc = project.getDescription();
			if ( desc.getLocation() != null ) {
				basedir = desc.getLocation().append( folder.getName() ).toString();
			} else {
				basedir = Platform.getLocation().append( folder.getFullPath() ).toString();	
			}			
		} catch (CoreException e) {
			throw new IOException ( e.getMessage() );
		}		
	}
	
	/**
	 * Makes two passes and calls monitor.worked(1) once per item in each, so it reports 2 ×
	 * libs.length units.
	 */
	private void sortLibs( IProgressMonitor monitor ) throws BuilderException, IOException {
		monitor.subTask("Determining Diet Order...");
		
		ElfHelper helper = null;
		DepTracker[] tracker = new DepTracker[libs.length];
		Object[] allNeeded = new Object[libs.length];
		FileFinder finder = null;
		String imageName = null;
		
		for (int i=0; i<libs.length; i++) {
			// A FileFinder is rebuilt only when the image differs from the previous item's, so
			// items grouped by image share one finder. On the first item imageName is null, so a
			// finder is always built.
			if (!libs[i].getImage().equals(imageName)) {
				imageName = libs[i].getImage();
				finder = new FileFinder(model.getImage(imageName));
			}
			try {
				File[] results = finder.find(libs[i]);
				// Only the first file the finder returns is read.
				helper = new ElfHelper(results[0].getPath());
				Elf.Dynamic[] needed = helper.getNeeded();
				String[] neededNames = new String[needed.length];
				allNeeded[i]= neededNames;
				for (int j=0; j<neededNames.length;j++) {
					neededNames[j]=needed[j].toString();
				}
				tracker[i]= new DepTracker (helper.getSoname(), needed.length, libs[i] );
			} finally {
				if(helper!=null) {
					helper.dispose();
				}
				monitor.worked(1);
			}
		}
		
		// For each needed name of each item, every tracker whose soname equals it gains one. If X
		// and Y both need the soname of Z, Z ends with deps 2. A repeated name in one list counts
		// twice.
		for (int i=0; i<libs.length;i++) {
			String[] neededNames = (String[])allNeeded[i];
			for (int j=0;j<neededNames.length;j++) {
				
				for (int k=0; k<tracker.length; k++) {
					tracker[k].incWhenMatched(neededNames[j]);
				}
			}
			monitor.worked(1);
		}
		
		// Arrays.sort on objects is a stable merge sort, so items that compare equal keep their
		// input order.
		Arrays.sort(tracker);
		
		// The field now points to a new array, and the array the caller passed in is not written.
		libs = new IBuilderItem [libs.length];
		for (int i=0; i<libs.length; i++) {
			libs[i] = (IBuilderItem)tracker[i].getData();
		}	
	}
	
	/**
	 * An item whose output folder cannot be created is skipped with no report. Each remaining item
	 * gets its own beginTask/done cycle of 1000 units on the same monitor.
	 */
	public void runDiet (IProgressMonitor monitor) throws BuilderException, IOException {
		sortLibs (monitor);
		
		for (int i=0; i<libs.length; i++) {
			try {
				IFolder outfolder = folder.getFolder( libs[i].getImage() );
				if ( !outfolder.exists() ) {
					outfolder.create( true, true, monitor );
				}
			} catch (CoreException e) {
				continue;
			}
			
			// The filesystem path of outfolder, built from basedir, because Dietician.applyDiet
			// takes a plain directory string.
			String outdir = new StringBuffer( basedir ).append("/").append( libs[i].getImage() ).toString();

			monitor.beginTask("Dieting " + libs[i].getName() + "...", 1000);
			Dietician dietician = new Dietician ( project, libs[i] );
			dietician.buildRequiredDiet(monitor);
			dietician.applyDiet(outdir, monitor);			
			monitor.done();
		}		
		
		try {
			folder.refreshLocal( IResource.DEPTH_INFINITE, monitor );
		} catch (CoreException e) {
			throw new IOException( e.getMessage() );
		}
	}
}
