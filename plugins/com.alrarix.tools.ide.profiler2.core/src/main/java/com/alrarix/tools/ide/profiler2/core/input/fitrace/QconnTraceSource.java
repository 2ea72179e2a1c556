/*
 * Opens a trace file on a target through the target file service and forwards each update to an
 * FiTraceSource, which also answers symbol and code-mapping lookups. The stream and FiTraceSource
 * are created lazily, on the first update that can open the file, and later updates just forward
 * to them. When hooks is set, pausing and resuming send the configured stop and continue signals
 * to the target process through the control service.
 */
package com.alrarix.tools.ide.profiler2.core.input.fitrace;

import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.fsys.core.TfAsyncInputStream;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerStoppable;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerUpdateStatus;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnTraceSource implements IProfilerInputSource, IProfilerStoppable {

	private InputStream is = null;
	private FiTraceSource fi;
	private IPath binary;
	private Object[] libPath;
	private String targetTracePath;
	private long updateRate;
	private TargetServiceFile fileService;
	private TargetServiceCntl ctrlService;
	private IQConnDescriptor targetConn;
	private int sigStop;
	private int sigCont;
	private boolean hooks;
	private int pid;
	
	public QconnTraceSource(IQConnDescriptor descriptor, long updateRate, String targetTracePath, IPath binary, IPath [] libPath, boolean hooks, int sigStop, int sigCont, int pid ) {
		this.binary = binary;
		this.libPath = libPath;
		this.updateRate = updateRate;
		this.targetTracePath = targetTracePath;
		this.targetConn = descriptor;
		this.hooks = hooks;
		this.sigStop = sigStop;
		this.sigCont = sigCont;
		this.pid = pid;
		// A failing control service is only logged, and pauseProfiling and resumeProfiling try to
		// create it again when called.
		try {
			this.ctrlService = new TargetServiceCntl(targetConn);
		} catch (IOException e) {
			Activator.getDefault().log(e);
			ctrlService = null;
		}
	}

	public void dispose() {
		if ( fi!=null)
			fi.dispose();
		// Errors from closing the stream are ignored.
		if ( is!=null )
			try {
				is.close();
				is = null;
			} catch (IOException e) {
			}
	}

	public synchronized IStatus update(IProfilerImporter input,
			IProgressMonitor monitor) {
		try {
			if ( fileService==null) {
				fileService = new TargetServiceFile( targetConn );
			}
			if ( fi==null ) {
				// The same buffer size is used for the target stream and the FiTraceSource, which
				// is given a tenth of this source's update rate.
				int buffSize = 4096;
				// An IOException while opening means the trace is not available yet. fi stays
				// null, so the next update tries again, and a ProfilerUpdateStatus with updateRate
				// is returned meanwhile.
				try {
					is = new TfAsyncInputStream(targetTracePath, fileService, buffSize); 
					fi = new FiTraceSource(is,buffSize,binary,Arrays.asList(libPath),updateRate/10);
				} catch (IOException e1 ) {
					//not yet
					return new ProfilerUpdateStatus(updateRate);
				}
			} 
			IStatus status = fi.update(input,monitor);
			// This is an identity comparison: only the shared OK_STATUS instance leads to the rate
			// status, and any other status object from fi is passed back unchanged.
			if ( status!=Status.OK_STATUS)
				return status;
			
			return new ProfilerUpdateStatus(updateRate);
		} catch (IOException e) {
			return Activator.getDefault().getErrorStatus(e);
		}
	}

	/**
	 * fi exists only after an update has opened the trace, so this method and findSymbol need a
	 * prior successful update.
	 */
	public ICodeMapping getCodeMappingFor(IAddress address) {
		return fi.getCodeMappingFor(address);
	}

	public ICodeSymbol findSymbol(IAddress laddr) {
		return fi.findSymbol(laddr);
	}

	public void pauseProfiling() throws CoreException {
		if ( hooks ) {
			try {
				ProfilerCoreTracing.trace("Pausing profiling " + pid);
				if ( ctrlService==null )
					ctrlService = new TargetServiceCntl(targetConn);
				// sigStop is sent to pid through the control service's kill call; without hooks,
				// this method does nothing.
				ctrlService.kill(pid, sigStop);
			} catch (IOException e) {
				throw new CoreException(Activator.getDefault().getErrorStatus(e));
			}			
		}
	}

	public void resumeProfiling() throws CoreException {
		if ( hooks ) {
			try {
				ProfilerCoreTracing.trace("Resuming profiling " + pid);
				if ( ctrlService==null )
					ctrlService = new TargetServiceCntl(targetConn);
				ctrlService.kill(pid, sigCont);
			} catch (IOException e) {
				throw new CoreException(Activator.getDefault().getErrorStatus(e));
			}			
		}
	}

	public boolean isPauseResumeSupported() {
		return hooks;
	}

	public boolean isComplete() {
		return false;
	}

	public void setUpdateRate(long updateRateMillis) {
		this.updateRate = updateRateMillis;
		// The divide-by-ten rule also holds on rate changes, so 1000 ms here gives fi 100 ms.
		// Before fi exists, the new rate is stored and applied when fi is created.
		if ( fi!=null)
			fi.setUpdateRate(updateRateMillis/10);
	}

}
