package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.cdt.internal.CorePlugin;
import com.alrarix.tools.ide.systembuilder.core.build.ProblemParser;
import com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.build.MakeError;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IORelay;
import com.alrarix.tools.utils.NullOutputStream;
import com.alrarix.tools.utils.collect.Functions2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.osgi.util.NLS;

/**
 * A Dietician dieting a system image.
 * <p>
 * Because of its association with a single system image, this implementation
 * is not meant to be reused and should be discarded after use. 
 * <p>The clients can access the required diet of a specific system image shared
 * library. A use case of this dietician would include the following:
 * <ul>
 * <li>client creates the Dietician to apply the diet to a specific shared library of
 * a specific system image.
 * <li>client asks to apply the computed diet to the given shared library, this in
 * turn creates a new shared library with the diet.
 * <li>client replaces the old library with the dieted library in the runtime
 * portion of the system image.
 * <li>destroys the Dietician.
 * </ul>  
 */
@SuppressWarnings("restriction")
public class Dietician
{
	/** The project for which this dietician was created. */
	private IProject project;
	
	/** The shared library that needs to be slimmed down. */
	private File shlib;
	
	/** The SONAME of the dieted shared library, i.e. its real name as compared
	 * to what it is named in the system image. e.g. (libc.so.3 vs libC.so)  */
	private String shlibSoname = null;
	
	private java.io.File shlibFile;	/** Filesystem handle to the shared library. */
	private java.io.File libFile;	/** Filesystem handle to the library to un-munch. */
	private SystemModel model;		/** The model for the image. */
	private Image image;			/** The system image being dieted. */
	private Diet currentDiet = null;	/** The current shared library diet. */
	private Diet requiredDiet = null;	/** The diet required for the diet system image. */
	private ArchiveReferenceTracker tracker;	/** Archive reference tracker. */

	/**
	 * Transient diet inner class to store the diet plan.
	 * The lifetime of this inner class is bound to the enclosing instance.
	 */
	public class Diet
	{
		/** Set representation of the functions to include in this diet. */
		private final Set<String> functions; 
		
		/** Set representation of the objects to include in this diet. */
		private final Set<String> objects;
		
		/** Default constructor. Creates a diet with no object or functions. */
		public Diet()
		{
			this.functions = Sets.newHashSet();
			this.objects = Sets.newHashSet();
		}
		
		/** Creates a diet with the existing functions and objects. */
		public Diet(Iterable<String> functions, Iterable<String> objects)
		{
			this.functions = Sets.newHashSet(functions);
			this.objects = Sets.newHashSet(objects);
		}
		
		/**
		 * Convenience constructor for creating a diet from ELF headers.
		 * @param functions The array of functions found in the library.
		 * @param objects The array of objects found in the library.
		 * @throws IOException If the symbols cannot be read.
		 */
		public Diet(Elf.Symbol[] functions, Elf.Symbol[] objects) throws IOException {
			// Symbols are kept by their string names, so duplicates collapse in the sets.
			this.functions = 
				Sets.newHashSet(Lists.transform(Arrays.asList(functions), Functions.toStringFunction()));
			this.objects = 
				Sets.newHashSet(Lists.transform(Arrays.asList(objects), Functions.toStringFunction()));
		}

		/**
		 * The returned views are read-only, but they reflect later addFunction and addObject
		 * calls.
		 */
		public Set<String>	getFunctions()				{ return Collections.unmodifiableSet(functions); }
		public Set<String>	getObjects()				{ return Collections.unmodifiableSet(objects); }
		public boolean		hasFunction(String f)		{ return functions.contains(f); }
		public boolean		hasObject(String o)			{ return objects.contains(o); }
		public void 		addFunction(String f)		{ functions.add(f); }
		public void 		addObject(String o)			{ objects.add(o); }
		
	}
	
	/**
	 * @param project The project for context.
	 * @param shlib The shared library resource.
	 * @throws CoreException If the shared library cannot be found in the search paths.
	 */
	public Dietician(IProject project, File shlib) throws CoreException
	{
		if (shlib.getBinary() != BinaryKind.SHLIB) {
			throw new IllegalArgumentException("Dietician is only applicable to shared libraries.");
		}
		this.project = project;
		this.shlib = shlib;
		try {
			// A library outside any build file surfaces here as NoSuchElementException. That case
			// and a model without an image both become IllegalArgumentException.
			model = shlib.getModel();
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException("Library is not in an image build file.");
		}
		image = model.getImage();
		if (image == null) {
			throw new IllegalArgumentException("Library is not in an image build file."); 
		}
		Path resolved = PathUtil.resolveHostFile(shlib);
		if (resolved == null) {
			throw new CoreException(CorePlugin.error("Unable to find the shared library in the search paths.", null));
		}
		shlibFile = resolved.toFile();

		// derive the archive name from the shared library name.
		String filename = shlibFile.getPath();
		// Derives the archive path from the host file. For example, ".../libc.so.3" drops ".3",
		// then ".so", and becomes ".../libcS.a", while an unversioned ".../libfoo.so" becomes
		// ".../libfooS.a". A path that contains no dot makes substring throw
		// StringIndexOutOfBoundsException.
		int dot = filename.lastIndexOf('.');		// strip the last extension (e.g. the version number)
		filename = filename.substring(0, dot);
		if (filename.endsWith(".so")) {				// strip out the ".so" if it exists
			dot = filename.lastIndexOf('.');
			filename = filename.substring(0, dot);
		}
		filename = filename + "S.a";
		libFile = new java.io.File(filename);
	}
	
	/**
	 *  Returns the filename of the associated archive.
	 */
	public String getArchiveFilename()
	{
		return libFile.toString();
	}

	/**
	 *  Returns the filename of the associated shared library.
	 */
	public String getSharedLibraryFilename() {
		return shlibFile.toString();
	}

	/**
	 * Sets the filename of the associated archive file. 
	 * @param s The archive filename.
	 * @return True if the change was accepted; false otherwise.
	 */
	public boolean setArchiveFilename(String s)
	{
		java.io.File f = new java.io.File(s);
		// A path that does not exist or cannot be read is refused, and the previously set archive
		// stays in use.
		if (f.exists() && f.canRead()) {
			libFile = f;
			return true;
		}
		return false;
	}
	
	/**
	 * Builds up the current diet by reading the functions and object
	 * symbol table from the original shared library.
	 * @param mon The progress monitor.
	 * @throws CoreException If the shared library cannot be analyzed.
	 */
	private void buildCurrentDiet(IProgressMonitor mon) throws CoreException
	{
		mon.subTask("Gathering data from: "+shlib.getSourcePath().lastSegment());
		// The current diet is read only once per dietician. Later calls only advance the monitor,
		// which keeps the one tick counted for it in buildRequiredDiet.
		if (currentDiet == null) {
			ElfHelper h = null;
			try {
				h = new ElfHelper(shlibFile.getPath());
				currentDiet = new Diet(h.getLocalFunctions(), h.getLocalObjects());
				// The soname comes from the library's ELF dynamic section. When it is empty, the
				// file name used in the image stands in. This value is matched against dependents'
				// DT_NEEDED entries and written into the makefile, so it must be set before either
				// happens.
				if (shlibSoname == null) {
					shlibSoname = h.getSoname();
					if (shlibSoname.length() <= 0)
						shlibSoname = shlib.getSourcePath().lastSegment();
				}
			}
			catch (IOException e) {
				throw new CoreException(CorePlugin.error("Failed to analyze shared library.", e));
			} finally {
				if (h != null) h.dispose();
			}
		}
		mon.worked(1);
	}

	/**
	 * Returns the current and required diets for this library.
	 * Be sure to call {@link #buildCurrentDiet(IProgressMonitor)} and
	 * {@link #buildRequiredDiet(IProgressMonitor)} first.
	 * @return The diet object. This may be <code>null</code>. 
	 */
	public Diet getRequiredDiet() { return requiredDiet; }
	/**
	 * Null until buildCurrentDiet has run, which buildRequiredDiet does first.
	 */
	public Diet getCurrentDiet() { return currentDiet; }

	/**
	 * Computes and prepares the required diet information needed
	 * to diet the shared library. This work will take some time so
	 * support for the progress monitor is provided.
	 * @throws CoreException If the library or its requirements cannot be analyzed.
	 */
	public void buildRequiredDiet(IProgressMonitor monitor) throws CoreException
	{
		@SuppressWarnings("unchecked")
		Iterable<File> binaries = Iterables.filter(
				Iterables.filter(model.getAtom(), File.class), ASTPredicates.isBinary());
		// One tick covers the current diet, plus one tick per binary in the model.
		SubMonitor mon = SubMonitor.convert(monitor, 1+Iterables.size(binaries));
		
		buildCurrentDiet(mon);	// make sure the original diet is captured.
		
		try {
			// Any previous tracker is disposed before a fresh one reads the archive. An unreadable
			// archive fails the call here.
			if (tracker != null) tracker.dispose();
			tracker = new ArchiveReferenceTracker(libFile);
			requiredDiet = null;
		} catch (IOException e) {
			throw new CoreException(CorePlugin.error("Failed to analyze shared library requirements.", e));
		}
		if (requiredDiet == null)
		{
			for (File f : binaries)
			{
				// Each binary gets 1000 ticks. SubMonitor ignores work reported beyond that, and
				// done() consumes whatever is left.
				SubMonitor m = SubMonitor.convert(mon.newChild(1),
					"Gathering data from: "+f.getSourcePath().lastSegment(), 1000);
				
				// Analyze the binary: find out its references from the file system.
				Path exec = PathUtil.resolveHostFile(f);
				// A binary that is not found in the host search paths is skipped silently, and one
				// that is not readable as ELF is logged and skipped. A read error while walking
				// its symbols aborts the whole analysis.
				if (exec == null) continue;
				m.worked(1);
				ElfHelper r;
				try {
					r = new ElfHelper(exec.toString());
				} catch (IOException e1) {
					CorePlugin.log(CorePlugin.warning("Object could not be analyzed for requirements: "+exec, e1));
					continue;	// ignore this object.
				}
				m.worked(1);
				try {
					for (Elf.Dynamic d : r.getNeeded()) {
						m.worked(1);
						// Only binaries whose DT_NEEDED list names this library's soname
						// contribute symbols. The break stops the scan after the first matching
						// entry, so each binary's symbols are tracked once.
						if (!d.toString().equals(shlibSoname)) continue;
						for (Elf.Symbol s : r.getExternalFunctions()) {
							m.worked(1);
							tracker.trackSymbol(s.toString());
						}
						for (Elf.Symbol s : r.getExternalObjects()) {
							m.worked(1);
							tracker.trackSymbol(s.toString());
						}
						// The dependent binary's local objects are tracked too, not only its
						// external references.
						for (Elf.Symbol s : r.getLocalObjects()) {
							m.worked(1);
							tracker.trackSymbol(s.toString());
						}
						break;
					}
				} catch (IOException e) {
					throw new CoreException(CorePlugin.error("Error in analysis of object's requirements: "+exec, e));
				} finally {
					m.done();
					r.dispose();
				}
			}
			
			requiredDiet = new Diet(tracker.getFunctions(), tracker.getObjects());
		}
		mon.done();
	}
	
	/**
	 * Intended to verify that the selected diet is complete; currently does nothing.
	 * A diet is a list of functions and objects that must be present in a
	 * given shared library. This diet may or may not be sufficient to 
	 * run the selected system image.  
	 */
	public void verifyDiet()
	{
	}
	
	/**
	 * Generates a makefile in the given directory but
	 * assumes that the object files already exist in the directory.
	 * @param dir The output directory to write the makefile.
	 * @param names The names of the object files to include in the link.
	 * @throws IOException If the shared library cannot be read or the makefile cannot be written.
	 */
	private void generateMakefile(java.io.File dir, Iterable<String> names) throws IOException
	{
		List<String> toLink = Lists.newArrayListWithExpectedSize(8);
		ElfHelper helper = null;
		try {
			helper = new ElfHelper(shlibFile.getPath());
			for (Elf.Dynamic d : helper.getNeeded()) {
				String name = d.toString();
				// NEEDED entries become -l options, so "libm.so.2" gives "m" and then "-lm". libc
				// is left out, as are names without a "lib" prefix or without any dot.
				if (name.startsWith("libc.")) continue;
				if (name.startsWith("lib")) {
					int dot = name.indexOf('.');
					if (dot >= 0) {
						toLink.add(name.substring(3, dot));
					}
				}
			}
		} finally {
			if (helper != null) helper.dispose();
		}
		Joiner j = Joiner.on(' ');
		BufferedWriter makefile = new BufferedWriter(new FileWriter(new java.io.File(dir, "Makefile")));
		try {
		makefile.write("OBJECTFILES=");
		j.appendTo(makefile, names);
		makefile.newLine();
		makefile.newLine();
		makefile.write("NEEDED_LIBS=");
		j.appendTo(makefile, Iterables.transform(toLink, Functions2.prepend("-l")));
		makefile.newLine();
		makefile.newLine();
		// Needs shlibSoname, which is set by buildCurrentDiet. The rule target is the soname, for
		// example "all: libc.so.3", while the link output is the host file name.
		makefile.write(j.join("all:", shlibSoname));
		makefile.newLine();
		makefile.write(shlibSoname);
		makefile.write(": $(OBJECTFILES)");
		makefile.newLine();
		
		// IFS images supply their CPU variant; any other image kind links for little-endian x86.
		TargetCPU.Variant cpu = image instanceof IFSImage
						? ((IFSImage)image).getCpu()
						: TargetCPU.X86.le();
		
		// Stays empty when no gcc configuration matches or the lookup fails, and qcc then uses its
		// default.
		String qccConfig = "";
		try {
			ICompilerInfoProvider cr = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project));
			ICompilerInfo[] info = cr.getCompilers(TargetOS.NEUTRINO.key(), cpu.cpu().key(), cpu.endian().key(), null, "gcc", "", null);
			if (info.length > 0) {
				qccConfig = "-Vgcc_nto"+info[0].getConfigurationID();
			}
		} catch (CompInfoException e) {
			CorePlugin.log(CorePlugin.warning("Could not find most appropriate QCC compiler configuration.  Using default.", e));
		}
		// make requires recipe lines to start with a tab. The Joiner puts a space between "qcc"
		// and the configuration option.
		j.appendTo(makefile, "\tqcc", qccConfig);
		// libc is linked with extra options: --no-keep-memory, a static link with no startup code,
		// entry point _start_, and write, exit and strlen forced undefined with -u so the linker
		// must resolve them.
		if (shlibSoname.startsWith("libc."))
			makefile.write(" -Wl,--no-keep-memory");
		makefile.write(" -shared");
		makefile.write(" -Wl,-h"); makefile.write(shlibSoname);
		if (shlibSoname.startsWith("libc.")) {
			makefile.write(" -Wl,-Bstatic");
			makefile.write(" -nostartup");
			makefile.write(" -Wl,-e_start_");
			makefile.write(" -Wl,-uwrite");
			makefile.write(" -Wl,-uexit");
			makefile.write(" -Wl,-ustrlen");
		}
		// The output keeps the host file name rather than the soname, so the rebuilt library can
		// take the original's place.
		makefile.write(" -o"); makefile.write(shlibFile.getName());
		makefile.write(" $(OBJECTFILES)");
		makefile.write(" $(NEEDED_LIBS)");
		makefile.newLine();
		makefile.newLine();
		} finally {
			makefile.close();
		}
	}
	
	/**
	 * Applies the diet to the shared library and writes the
	 * new shared library under the same name into the given
	 * directory. This method requires the make utility.
	 * @param d The directory to store the new shared library.
	 * @throws CoreException If an error occurred during the application of the diet.
	 */
	public IStatus applyDiet(java.io.File d, IProgressMonitor monitor) throws CoreException
	{
		IStatus status = Status.OK_STATUS;
		SubMonitor mon = SubMonitor.convert(monitor, 200);
		// Extract the required objects into separate files
		// in preparation for linking them into one file.
		Iterable<String> objNames = tracker.getObjectFileNames();
		AR ar = null;
		String[] realNames = null;
		if (!Iterables.isEmpty(objNames))
		{
			try {
				mon.subTask("Extracting object files...");
				ar = new AR(libFile.getAbsolutePath());
				// These are the names the archive actually wrote into d. They feed both the
				// makefile and the cleanup.
				realNames = ar.extractFiles(d.getPath(),
						Iterables.toArray(objNames, String.class));
				mon.worked(10);
			} catch (IOException e) {
				throw new CoreException(CorePlugin.error("Error extracting object files for diet.", e));
			} finally {
				if (ar != null) ar.dispose();
			}
		
			// Generate the makefile
			try {
				mon.subTask("Generating makefile...");
				generateMakefile(d, Arrays.asList(realNames));
				mon.worked(10);
			} catch (IOException e) {
				throw new CoreException(CorePlugin.error("Error generating dieting makefile.", e));
			}
			
			// Run the build
			try {
				mon.subTask("Building new shared library...");
				Process proc = IProcessFactory.INSTANCE.exec(
					QNXIdePlugin.getBinaryFullpath(project, "make"),
					QNXIdePlugin.getSpawnEnvironment(project),
					d);
				mon.worked(10);
				NullOutputStream nullStream = new NullOutputStream();
				// make's standard output is discarded; only its standard error is parsed for
				// problems.
				ProblemParser errorStream = new ProblemParser(proc.getErrorStream(), model);
				errorStream.addProblemHandler(new MakeError());
				IORelay ior = IORelay.newIORelay( 
						proc.getInputStream(), nullStream,
						errorStream.asInputStream(), nullStream);
				ior.run();
				proc.getOutputStream().close();
				try {
					// An interrupt stops make, keeps the thread's interrupt flag and fails the
					// relink.
					proc.waitFor();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					proc.destroy();
					throw new CoreException(CorePlugin.error("Interrupted while waiting for dietician make process.", e));
				} finally {
					ior.close();	// ensure this thread goes away.
				}
				Diagnostic diag = errorStream.getProblems();
				// Only ERROR severity or worse fails the relink; with lesser problems the returned
				// status stays OK.
				if (diag.getSeverity() >= Diagnostic.ERROR) {
					throw new CoreException(CorePlugin.multiStatus("Failed to re-link the library.",
						BasicDiagnostic.toIStatus(diag).getChildren()));
				}
			} catch (IOException e) {
				throw new CoreException(CorePlugin.error("Unable to find or execute \"make\" command.", e));
				
			} finally {
				// Cleanup runs whether make succeeded or not. It deletes the extracted objects and
				// the Makefile so only the built library remains in d. The monitor uses 30 of its
				// 200 ticks for the three phases, plus one per object.
				mon.subTask("Cleaning up...");
				for (String o : realNames) {	// remove the temporary files.
					java.io.File c = new java.io.File(d, o);
					c.delete();
					mon.worked(1);
				}
				java.io.File makefile = new java.io.File(d, "Makefile");
				makefile.delete();
				mon.done();
			}
		} else {
			status = CorePlugin.warning(
				NLS.bind("Diet would reduce library \"{0}\" to nothing. It is not needed in the image.", shlibFile.getName()),
				null);
		}
		return status;
	}

	/**
	 * Returns the dieted library.
	 */
	ISystemDietician.LibraryDiet summarize() {
		// Same rule as applyDiet: when no object files are required, the library is reported as
		// unneeded with a warning.
		if (Iterables.isEmpty(tracker.getObjectFileNames())) {
			return new ErrorDiet(shlib, CorePlugin.warning(
					NLS.bind("Diet would reduce library \"{0}\" to nothing. It is not needed in the image.", shlibFile.getName()),
					null));
		} else {
			return new LibraryDietImpl(shlib, tracker);
		}
	}

	public String getImageName() {
		return image.getName();
	}

	/**
	 * Clean up and get ready for garbage collection. Calling this method on
	 * the dietician will allow resources that manipulate machine data to be
	 * free and ready for garbage collection. You should not expect the dietician
	 * to be reused after its {@link #dispose()} method has been invoked.
	 */
	public void dispose() {
		// After this, methods that use the files, project or tracker fail with
		// NullPointerException. The model, image and shlib are kept.
		project = null;
		shlibFile = null;
		libFile = null;
		currentDiet = null;
		requiredDiet = null;
		if (tracker != null) {
			tracker.dispose();
			tracker = null;
		}
	}
}
