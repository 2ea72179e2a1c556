/*
 * Rebuilds a shared library from only those members of its matching static archive that other
 * binaries in the builder model need. The constructor locates the library and derives the archive
 * path. buildCurrentDiet reads the library's own functions and objects and its soname.
 * buildRequiredDiet scans each binary item that lists that soname as needed and feeds the symbols
 * it uses to an ArchiveReferenceTracker. applyDiet extracts the members the tracker selected,
 * writes a Makefile, runs make in the output directory and deletes the intermediate files, so it
 * depends on buildRequiredDiet having run.
 */
package com.alrarix.tools.ide.builder.core.dietician;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.elf.Elf.Dynamic;
import org.eclipse.cdt.utils.elf.Elf.Symbol;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class Dietician {

	/**
	 * A pair of ordered name lists; the add methods skip names already present, but the array
	 * constructors copy their input as given, duplicates included.
	 */
	public class Diet {
	
		private Vector functions, objects;
		
		public Diet() {
			functions = new Vector();
			objects = new Vector();
		}
		
		public Diet(String[] functions, String[] objects) {
			this.functions = new Vector(functions.length);
			this.objects = new Vector(objects.length);
			for (int i=0;i<functions.length;i++) this.functions.add(functions[i]);
			for (int i=0;i<objects.length;i++) this.objects.add(objects[i]);
		}
		
		public Diet(Symbol[] functions, Symbol[] objects) throws IOException {
			this.functions = new Vector(functions.length);
			this.objects = new Vector(objects.length);
			for (int i=0;i<functions.length;i++) 
				this.functions.add(functions[i].toString());
			for (int i=0;i<objects.length;i++) 
				this.objects.add(objects[i].toString());
		}
		
		public String[] getFunctions() {
			return (String[])functions.toArray(new String[0]);
		}
		
		public String[] getObjects() {
			return (String[])objects.toArray(new String[0]);
		}
		
		private boolean findName(ListIterator itr, String name) {
			String val;
			try {
				while (itr.hasNext()) {
					val = (String)itr.next();
					if (val.compareTo(name) == 0) return true;
				}
			}
			catch (NoSuchElementException e) { }
			return false;
		}
	
		public boolean hasFunction(String name) {
			return findName(functions.listIterator(), name);
		}
		
		public boolean hasObject(String name) {
			return findName(objects.listIterator(), name);
		}
		
		public void addFunction(String name) {
			if (hasFunction(name)) return;
			functions.add(name);
		}
		
		public void addObject(String name) {
			if (hasObject(name)) return;
			objects.add(name);
		}
	};
	
	private FileFinder finder;
	private String shlib_soname = null;
	private File shlib_file, lib_file;
	private IBuilderModel		model;
	private IBuilderImage 		shlib_image;
	private IBuilderItem		shlib_item;
	private IProject			project;
	/**
	 * Both diets are computed once and then returned from the cache; current_diet being null also
	 * decides whether shlib_soname still has to be read.
	 */
	private Diet 				current_diet = null, required_diet = null;
	private ArchiveReferenceTracker 	tracker;
	
	/**
	 * Throws BuilderException unless the item is of type shlib, belongs to a model, names an
	 * existing image and is found on the search paths; the first file found is used.
	 */
	public Dietician(IProject project, IBuilderItem shlib) throws BuilderException {
		if (shlib.getType().compareTo("shlib") != 0) 
			throw new BuilderException("Dietician is only for Shared Libraries.");
		
		this.project = project;
		shlib_item = shlib;
		try {
			model = shlib.getModel();
		}
		catch (java.util.NoSuchElementException e) {
			throw new BuilderException("Shared library is not part of any open project.");
		}	
		
		shlib_image = model.getImage(shlib.getImage());
		if (shlib_image == null) throw new BuilderException("Library references non-existant resources.");
		
		finder = new FileFinder(shlib_image);
		File[] results = finder.find(shlib.getName(), shlib, true);
		if (results.length > 0) shlib_file = results[0];
		else throw new BuilderException("Unable to find the shared library in the search paths.");
		
		// derive the static archive name: strip the extension (and ".so"), then append "S.a"
		String filename = shlib_file.getPath();
		// Example: /lib/libfoo.so.2 loses .2, then .so, giving /lib/libfooS.a; /lib/libfoo.so
		// loses .so once and gives the same result.
		int dot = filename.lastIndexOf('.');
		filename = filename.substring(0, dot);
		if (filename.endsWith(".so")) {
			dot = filename.lastIndexOf('.');
			filename = filename.substring(0, dot);
		}
		filename = filename.concat("S.a");
		lib_file = new File(filename);
	}
	
	public String getArchiveFilename() {
		return lib_file.toString();
	}
	
	public String getSharedLibraryFilename() {
		return shlib_file.toString();
	}
	
	/**
	 * Accepts only an existing, readable path; otherwise the derived path is kept and false is
	 * returned.
	 */
	public boolean setArchiveFilename(String filename) {
		File file = new File(filename);
		if (file.exists() && file.canRead()) {
			lib_file = file;
			return true;
		}
		return false;
	}
	
	public Diet buildCurrentDiet(IProgressMonitor monitor) throws BuilderException, IOException {
		ElfHelper helper = null;
		if (current_diet == null) {
			monitor.subTask(new StringBuffer("Gathering data from: ").append(shlib_soname).toString());
			try {
				helper = new ElfHelper(shlib_file.getPath());
				current_diet = new Diet(helper.getLocalFunctions(), helper.getLocalObjects());
				monitor.worked(1);
				// The soname comes from the ELF dynamic section, with an empty one falling back to
				// the item name; buildRequiredDiet matches needed entries against it.
				if (shlib_soname == null) {
					shlib_soname = helper.getSoname();
					if (shlib_soname.length() <= 0) shlib_soname = shlib_item.getName();
				}
			}
			finally { if (helper != null) helper.dispose(); }
		}
		return current_diet;
	}
	
	public Diet getRequiredDiet() {
		return required_diet;
	}
	
	public Diet getCurrentDiet() {
		return current_diet;
	}
	
	/**
	 * The tracker is built from the archive and the required diet is computed only on the
	 * first call.
	 */
	public Diet buildRequiredDiet(IProgressMonitor monitor) throws BuilderException, 
																   IOException {
		// Called first because the soname it sets is compared against each binary's needed entries
		// below.
		buildCurrentDiet(monitor);
		IBuilderItem[] items = model.getItems();
		
		try {
			if (required_diet == null) {
				// A tracker from an earlier call is released before a new one opens the archive;
				// once required_diet is cached, the existing tracker is kept for applyDiet.
				if (tracker != null) tracker.dispose();
				tracker = new ArchiveReferenceTracker(lib_file.toString());
			}
		}
		catch (IOException e) {
			throw new BuilderException(new StringBuffer("An error occured while building diet:\n   ")
									   .append(e.getMessage())
									   .toString());
		}
		
		if (required_diet == null) {
			// Cancelling ends the scan, and the diet is then built from the symbols tracked so
			// far.
			for (int i=0;i<items.length && !monitor.isCanceled();i++) {
				String itemType = items[i].getType();
				if (!"special".equals(itemType) && 
					!"symlink".equals(itemType)  && 
					!"directory".equals(itemType) && 
					!"file".equals(itemType)) {
					monitor.subTask(new StringBuffer("Gathering data from: ")
									.append(items[i].getName())
									.toString());
					File[] results = finder.find(items[i]);
					if (results.length > 0) {
						monitor.worked(1);
						ElfHelper helper;
						// A file that ElfHelper cannot open is skipped instead of failing the
						// scan.
						try {
							helper = new ElfHelper(results[0].getPath());
						} catch (IOException e) {
							continue;
						}
						monitor.worked(1);
						Dynamic[] needed = helper.getNeeded();
						if (needed.length > 0) {
							for (int j=0;j<needed.length;j++) {
								monitor.worked(1);
								// Only binaries naming this soname contribute their external
								// functions, external objects and local objects; break stops at
								// the first matching entry so no binary is tracked twice.
								if (shlib_soname.compareTo(needed[j].toString()) == 0) {
									Symbol[] functions = helper.getExternalFunctions();
									Symbol[] objects = helper.getExternalObjects();
									Symbol[] local_objects = helper.getLocalObjects();
									for (int k=0;k<functions.length;k++) {
										monitor.worked(1);
										tracker.trackSymbol(functions[k].toString());
									}
									for (int k=0;k<objects.length;k++) {
										monitor.worked(1);
										tracker.trackSymbol(objects[k].toString());
									}
									for (int k=0;k<local_objects.length;k++) {
										monitor.worked(1);
										tracker.trackSymbol(local_objects[k].toString());
									}
									break;
								}
							}
						}
						monitor.worked(1);
						helper.dispose();
					}
				}
			}
			String[] functionNames = tracker.getFunctions();
			String[] objectNames = tracker.getObjects();
			required_diet = new Diet(functionNames, objectNames);
		}
		return required_diet;
	}
	
	public void verifyDiet() {
		
	}
	
	private void generateMakefile(String dir, String[] names) throws IOException {
		String[] link_libs = new String[0];
		ElfHelper helper = null;
		try {
			helper = new ElfHelper(shlib_file.getPath());
			Dynamic[] needed = helper.getNeeded();
			Vector libs = new Vector(8);
			for (int i=0;i<needed.length;i++) {
				String name = needed[i].toString();
				// Each needed library other than libc becomes a link name by dropping the lib
				// prefix and everything from the first dot: libsocket.so.2 gives socket, written
				// as -lsocket. Names without a lib prefix or without a dot are left out.
				if (!name.startsWith("libc.") && name.startsWith("lib")) {
					int dot = name.indexOf('.');
					if (dot >= 0) libs.add(name.substring(3, dot));
				}
			}
			link_libs = (String[])libs.toArray(new String[0]);
		}
		finally {
			if (helper != null) helper.dispose();
		}
		
		RandomAccessFile outfile = new RandomAccessFile(new StringBuffer(String.valueOf(dir)).append("/Makefile").toString(), "rw");
		try {
		// Opening with rw keeps old content, so the file is truncated first so that a longer
		// earlier Makefile leaves no trailing text.
		outfile.setLength(0);
		
		outfile.writeBytes("OBJECTFILES=");
		for (int i=0;i<names.length;i++) outfile.writeBytes(new StringBuffer(String.valueOf(names[i])).append(" ").toString());
		outfile.writeBytes("\n\n");
		
		outfile.writeBytes("NEEDED_LIBS=");
		for (int i=0;i<link_libs.length;i++) outfile.writeBytes(new StringBuffer("-l").append(link_libs[i]).append(" ").toString());
		outfile.writeBytes("\n\n");
		
		outfile.writeBytes(new StringBuffer("all: ").append(shlib_soname).append("\n").toString());
		outfile.writeBytes(new StringBuffer(String.valueOf(shlib_soname)).append(": $(OBJECTFILES)\n").toString());
		
		StringBuffer cmd = new StringBuffer(256);
		// The recipe line starts with a tab as make requires; the qcc variant follows the image
		// CPU architecture, and a libc soname adds static-link and entry-point options.
		cmd.append("\tqcc");
		cmd.append(new StringBuffer(" -Vgcc_nto").append(shlib_image.getCpuArch()).toString());
		if (shlib_soname.startsWith("libc.")) cmd.append(" -Wl,--no-keep-memory");
		cmd.append(" -shared");
		cmd.append(new StringBuffer(" -Wl,-h").append(shlib_soname).toString());
		if (shlib_soname.startsWith("libc.")) {
			cmd.append(" -Wl,-Bstatic");
			cmd.append(" -nostartup");
			cmd.append(" -Wl,-e_start_");
			cmd.append(" -Wl,-uwrite");
			cmd.append(" -Wl,-uexit");
			cmd.append(" -Wl,-ustrlen");
		}

		cmd.append(new StringBuffer(" -o").append(shlib_file.getName()).toString());
		cmd.append(" $(OBJECTFILES)");
		cmd.append(" $(NEEDED_LIBS)");
		cmd.append("\n");
		outfile.writeBytes(cmd.toString());
		outfile.writeBytes("\n");
		
		} finally {
			outfile.close();
		}
	}
	
	public void applyDiet(String outdir, IProgressMonitor monitor) throws IOException {
		// Precondition: buildRequiredDiet has run, since the tracker is created there. The names
		// extractFiles returns, not the requested ones, go into the Makefile and the cleanup.
		String[] objnames = tracker.getObjectFileNames();
		Process p = null;
		
		monitor.subTask("Extracting object files...");
		AR ar = new AR(lib_file.getAbsolutePath());
		String[] realnames = ar.extractFiles(outdir, objnames);
		ar.dispose();
		monitor.worked(10);
		
		monitor.subTask("Generating Makefile...");
		generateMakefile(outdir, realnames);
		monitor.worked(10);
		
		try {
			monitor.subTask("Building new shared library...");
			p = ProcessFactory.getFactory().exec(
							QNXIdePlugin.getBinaryFullpath(project, "make"), 						
							QNXIdePlugin.getSpawnEnvironment(project), 
							new File(outdir));
			
			monitor.worked(10);
			
			// The error stream is drained on a separate thread while standard output is read.
			final BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// Without a reader on the error pipe, make could stall once that buffer fills, and the
			// stdout loop below would never end.
			Thread drainer = new Thread() {
				public void run() {
					try {
						while (err.readLine() != null) { }
					} catch (IOException e) { }
				}
			};
			drainer.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while( br.readLine() != null) {
				monitor.worked(1);
				}		
			// Waits until the error stream is fully drained before reading the exit status; a
			// nonzero status becomes an IOException.
			drainer.join();
			if (p.waitFor() != 0) throw new IOException("make failed.");
		} catch (FileNotFoundException e) {
			throw new IOException("Unable to find \"make\" binary.");
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(String.valueOf(e.getMessage()));
		}
		
		finally {
			// destroy runs on every path, after a normal exit as well.
			if (p != null) p.destroy();
		}
		
		// Reached only when make succeeds; after a failure the extracted objects and Makefile stay
		// in outdir. Only those files are deleted here, and failed deletions are ignored.
		monitor.subTask("Cleaning up...");
		for (int i=0;i<realnames.length;i++) {
			try {
				File file = new File(outdir, realnames[i]);
				file.delete();
			}
			catch (SecurityException e) { }
			monitor.worked(1);
		}
		try { 
			File file = new File(outdir, "Makefile");
			file.delete();
		}
		catch (SecurityException e) { }
	}
	
	public String getImageName() {
		return shlib_image.getName();
	}
	
	/**
	 * Releases the tracker's archive; the cached diets stay readable through their getters.
	 */
	public void dispose() {
		finder = null;
		project = null;
		shlib_file = null;
		lib_file = null;
		if (tracker != null) tracker.dispose();
		tracker = null;
	}

}
