package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.profiler2.core.input.sc.RawCallArc;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawSample;

/**
 * Interface for sampling profiler. Sampling profiler providers must support
 * this interface to allow compatible profiles to be generated from data
 * provided by the provider.
 */
public interface IProfilerImporterSampling extends IProfilerImporter {

    /**
     * Append sample array to the session data.
     * 
     * @param samples
     */
    void addSamples(RawSample[] samples);

    /**
     * Adds call-arc data to profiler session. The call arc data can be used to
     * track caller-callee relationship of given function pairs.
     * 
     * @param arcs array of caller/callee arcs
     */
    void addArcs(RawCallArc[] arcs);

    /**
     * Sets the session sampling rate. Results are undefined if this method is
     * called not before no data (samples/arc) is added.
     * 
     * @param samplingRate
     */
    void setSamplingRate(long samplingRate);

    /**
     * Get the sampling rate defined for the session.
     * @return sampling rate
     * @see #setSamplingRate(long)
     */
    long getSamplingRate();

}
