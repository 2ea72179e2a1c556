/*
 * Feeds a profiler import from a .kev file that appears in a watched directory after this source
 * was created. Each update call resolves the directory and looks for a new .kev file. If none
 * exists yet, it returns a retry status carrying the configured rate. Once a file is found, it
 * hands the file to a KevImporter with the shared BinaryLoader and marks the source complete. The
 * same loader also answers the mapping and symbol lookups.
 */
package com.alrarix.tools.ide.profiler2.core.input.kev;

import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerUpdateStatus;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 *
 * Input source for .kev (kernel events)
 *  adapted to be run as a profiler source.
 *
 *
 */
public class KevTraceSource implements IProfilerInputSource {

	/**
	 * Polling interval returned in the status while no .kev file has appeared; the constructor
	 * replaces this initial value.
	 */
	private long updateRate = 1000L;
	private String kevDir;
	private List libPath;
	private IFile binary;
	private boolean done = false;
	private BinaryLoader resolver;
	private long startTime;

	public KevTraceSource(String kevDir,
			IFile binary,
			List libPath,
			long updateRate)
			throws IOException
	{
		this.kevDir = kevDir;
		this.updateRate = updateRate;
		this.binary = binary;
		this.libPath = libPath;
		IPath path = binary.getLocation();
		// Built once and shared by the importer and both lookup methods.
		resolver = new BinaryLoader(path,null,libPath);
		// Only files whose local timestamp is strictly later than this moment are accepted, so
		// .kev files left from earlier runs are ignored.
		startTime = System.currentTimeMillis();
	}

	public void dispose() {
	}

	public void setUpdateRate (long updateRate) {
		this.updateRate = updateRate;
	}

	public synchronized IStatus update(IProfilerImporter imp,
			IProgressMonitor monitor)
	{
		if (done) {
			return Status.CANCEL_STATUS;
		}

		IFile kevFile;
		try {
			kevFile = findMatchingKevFile(kevDir);
		} catch (CoreException e) {
			return Activator.getDefault().getErrorStatus(e);
		}
		// Having no .kev file yet is not an error: done stays false, so a later call searches
		// again.
		if (kevFile == null) {
			monitor.beginTask("Not ready", 1);
			monitor.done();
			return new ProfilerUpdateStatus(this.updateRate);
		}

		KevImporter kevImporter = new KevImporter(null, kevFile, binary, libPath);
		try {
			// The importer passed in must be a DbImporter; any other type fails this cast with a
			// ClassCastException.
			DbImporter dbimporter = (DbImporter) imp;
			kevImporter.setBinaryLoader(resolver);
			kevImporter.runUpdate(dbimporter, monitor);
			// Set only after a successful import; from then on every call returns CANCEL_STATUS
			// without searching again.
			done = true;
			return Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			return Activator.getDefault().getErrorStatus(e.getTargetException());
		} catch (InterruptedException e) {
			// An interrupted import leaves done false, so the next update call finds the file and
			// imports it again.
			return Status.CANCEL_STATUS;
		}
	}

	public boolean isComplete() {
		return done;
	}

	private IFile findMatchingKevFile(String fileDir) throws CoreException {
		IFile found = null;
		IStringVariableManager manager = VariablesPlugin.getDefault()
				.getStringVariableManager();

		// Expands string variables in the directory text before it is mapped to a workspace
		// container; an undefined variable surfaces as the CoreException.
		String path = manager.performStringSubstitution(fileDir);
		IContainer[] kevFiles = ResourcesPlugin.getWorkspace().getRoot()
				.findContainersForLocation(new Path(path));
		// Only the first container mapped to the location is searched; a location outside the
		// workspace maps to none, and null is returned.
		if (kevFiles.length > 0) {
			IContainer dir = kevFiles[0];
			IResource[] members = dir.members();
			// Returns the first qualifying member in the order members() gives, not necessarily
			// the newest.
			for (int i = 0; i < members.length; i++) {
				IResource resource = members[i];
				long localTimeStamp = resource.getLocalTimeStamp();
				// check to make sure new file is created after
				// this profiling session was started.
				if (startTime < localTimeStamp) {
					if (resource instanceof IFile) {
						if ("kev".equals(((IFile) resource).getFileExtension())) {
							found = (IFile) resource;
							return found;
						}
					}
				}
			}

		}
		return found;
	}

	public ICodeMapping getCodeMappingFor (IAddress address) {
		return resolver.getCodeMappingFor(address);
	}

	public ICodeSymbol findSymbol (IAddress addr) {
		return resolver.getSymbolResolver().findSymbol(addr);
	}
}
