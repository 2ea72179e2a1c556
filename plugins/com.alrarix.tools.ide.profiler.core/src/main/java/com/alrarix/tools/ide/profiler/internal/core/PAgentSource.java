package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceProfiler;
import com.alrarix.tools.utils.target.TargetServiceProfiler.Params;
import com.alrarix.tools.utils.target.TargetServiceProfiler.Sample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Forwards samples and arcs from a profiled target process to an
 * {@link IProfilerInput}.
 */
public class PAgentSource implements Runnable {
	private TargetServiceProfiler pagent;
	private Params params;
	private IProfilerInput fInput;
	private int fUpdateRate;
	
	/**
	 * Connects to the profiler service for the given process and reports
	 * its sample rate to the input.
	 */
	public PAgentSource(IQConnDescriptor qcon, int pid, IProfilerInput input, int updateRate) throws IOException {
		pagent = new TargetServiceProfiler(qcon);
		try {
			pagent.selectProcess(pid);
			params = pagent.getParams();
		} catch (IOException e) {
			pagent.dispose();
			throw e;
		}
		
		input.addProfilerParams(IProfilerInput.PARM_SAMPLE_RATE, Integer.toString(params.profRate));
		fInput = input;
		fUpdateRate = updateRate;
	}
	
	/**
	 * Polls the target for samples and arcs and forwards them to the input
	 * until profiling stops or the thread is interrupted.
	 */
	public void run() {
		int i = 0;
		int lastFlags = 0;
		ArrayList list = new ArrayList();
		boolean needUpdate = false;
		
		try {
			while (true) {
				// Returning here still runs the finally block, so finished() and dispose() happen
				// on every exit.
				if (Thread.interrupted()) return;

				Sample samples[] = pagent.getSamples();
				for (i = 0; i < samples.length; i++) {
					// Each target sample is recorded with a count of 1.
					list.add(new SampleRec(samples[i].addr, 1, samples[i].tid));
				}
				if (list.size() > 0) {
					Arrays.fill(samples, null);
					fInput.addSamples((SampleRec[]) list.toArray(new SampleRec[0]));
					needUpdate = true;
					list.clear();
				}
				// Flags from the arc poll are OR-ed in below, so a flag raised by either call is
				// acted on.
				lastFlags = pagent.getLastFlags();

				TargetServiceProfiler.Arcs arcs[] = pagent.getArcs();
				for (i = 0; i < arcs.length; i++) {
					list.add(new ArcRec(arcs[i].frompc, arcs[i].selfpc, arcs[i].count, arcs[i].tid));
				}
				if (list.size() > 0) {
					Arrays.fill(arcs, null);
					fInput.addArcs((ArcRec[]) list.toArray(new ArcRec[0]));
					needUpdate = true;
					list.clear();
				}
				lastFlags |= pagent.getLastFlags();

				// overflow flag reported by the target
				if ((lastFlags & 0x10000) == 0x10000)
					fInput.sampleOverflow();
				// poll again immediately, without updating or sleeping
				if ((lastFlags & 1) == 1)
					continue;
				// stop once this flag is set and no more data arrives
				if ((lastFlags & 4) == 4 && samples.length == 0 && arcs.length == 0)
					break;
				
				// update() runs only after a round that delivered samples or arcs; if it is
				// interrupted, the thread exits.
				if (needUpdate)	{
					try {
						fInput.update();
						needUpdate = false;
					} catch (InterruptedException ex) {
						return;
					}
				}
				try {
					// fUpdateRate is the pause in milliseconds between polls.
					Thread.sleep(fUpdateRate);
				} catch (InterruptedException point) {
					return;
				}
			}
		} catch (Exception e) {
			// Any failure ends polling, and the input receives the exception before finished().
			fInput.reportException(e);
		} finally {
			list.clear();
			fInput.finished();
			pagent.dispose();
		}
	}
}
