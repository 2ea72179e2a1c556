/*
 * Waits for a trace log file to appear in a workspace folder and imports it once into the supplied
 * DbImporter through KevImporter, after which the source reports itself complete. One
 * BinaryLoader, built from the binary and library paths, serves both the import's library loads
 * and later code-mapping and symbol lookups.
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

public class KevTraceSource implements IProfilerInputSource {

	private long updateRate = 1000;
	private String kevDir;
	private List libPath;
	private IFile binary;
	/**
	 * Set only after a successful import; from then on, update returns CANCEL_STATUS.
	 */
	private boolean done = false;
	private BinaryLoader resolver;
	/**
	 * Wall-clock milliseconds at construction; only files with a later local timestamp are picked
	 * up.
	 */
	private long startTime;
	
	public KevTraceSource(String kevPath, IFile binary, List libPath, long updateRate) throws IOException {
		this.kevDir = kevPath;
		this.updateRate = updateRate;
		this.binary = binary;
		this.libPath = libPath;
		IPath path = binary.getLocation();
		resolver = new BinaryLoader(path, null /* cpu */, libPath );
		startTime = System.currentTimeMillis();
	}

	public void dispose() {
	}

	public void setUpdateRate(long updateRateMillis) {
		this.updateRate = updateRateMillis;
	}

	public synchronized IStatus update(IProfilerImporter input, IProgressMonitor monitor) {
		IFile kevFile = null;
		if ( done )
			return Status.CANCEL_STATUS;
		try {
			kevFile = findMatchingKevFile( kevDir );
		} catch (CoreException e1) {
			return Activator.getDefault().getErrorStatus(e1);
		}
		// No new file yet, so a ProfilerUpdateStatus carrying updateRate is returned instead of an
		// error.
		if ( kevFile == null ) {
			monitor.beginTask("Not ready",1);
			monitor.done();
			return new ProfilerUpdateStatus(updateRate);
		}
		
		// With a null session, KevImporter builds no loader or importer of its own, so the shared
		// resolver is injected and the caller's importer is used.
		KevImporter kevImporter = new KevImporter(null, kevFile, binary, libPath);

		try {
			// input must be a DbImporter; any other importer type fails with a ClassCastException
			// that is not caught here.
			DbImporter dbimporter = (DbImporter)input;
			kevImporter.setBinaryLoader(resolver);			
			kevImporter.runUpdate(dbimporter,monitor);
			done = true;
		} catch (InvocationTargetException e) {
			return Activator.getDefault().getErrorStatus(e.getTargetException());
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}

	public boolean isComplete() {
		return done ;
	}

	// returns the first .kev file in the directory that is newer than this source
	private IFile findMatchingKevFile(String fileDir) throws CoreException {
		IFile foundFile = null;
		IStringVariableManager stringVars = VariablesPlugin.getDefault().getStringVariableManager();
		// Eclipse string variables in the folder path are expanded before it is mapped to a
		// workspace container; a folder outside the workspace yields null.
		String result = stringVars.performStringSubstitution(fileDir);
		IContainer[] virtDir = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocation( new Path(result) );
		IContainer tDir;
		if ( virtDir.length>0) {
			tDir = virtDir[0];
		} else {
			return foundFile;
		}
		IResource[] files = tDir.members();
		for (int i = 0; i < files.length; i++) {
			IResource resource = files[i];
			long localTimeStamp = resource.getLocalTimeStamp();
			// The time comparison is strict, and members are scanned in the order the container
			// returns them, so the first match wins.
			if ( startTime< localTimeStamp && resource instanceof IFile && "kev".equals(((IFile)resource).getFileExtension())) {
				foundFile = (IFile) resource;
				break;
			}
		}
		return foundFile;
	}

	public ICodeMapping getCodeMappingFor(IAddress address) {
		return resolver.getCodeMappingFor(address);
	}

	public ICodeSymbol findSymbol(IAddress laddr) {
		return resolver.getSymbolResolver().findSymbol(laddr);
	}

}
