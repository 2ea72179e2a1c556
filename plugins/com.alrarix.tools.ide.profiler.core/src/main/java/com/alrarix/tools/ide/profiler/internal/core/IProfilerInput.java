package com.alrarix.tools.ide.profiler.internal.core;

/**
 * Receives profiler data group by group: the samples and arcs of a group are added, then update()
 * closes the group, and finished() follows the last group.
 */
public interface IProfilerInput {
	/** Indicates that sample data was lost due to buffer overflow */
	int SAMPLE_OVERFLOW = 0x01;

	/** Parameter key for the profiler's sample rate */
	String PARM_SAMPLE_RATE = "sample_rate"; //$NON-NLS-1$

    /**
     * Stores a named profiler setting, such as PARM_SAMPLE_RATE with its value as a decimal
     * string.
     */
    void addProfilerParams(String key, String value);
    
    /**
     * Add the profiler samples from the current sample group
     */
	void addSamples(SampleRec[] samples);
    
    /**
     * Add the profiler arcs from the current sample group
     */
	void addArcs(ArcRec[] arcs);

    /**
     * Signal that the samples & arcs from the current group
     * have been added.
     *
     * @throws InterruptedException if the calling thread is interrupted
     *         while updating.
     */
    void update() throws InterruptedException;
    
    /**
     * Signal that profiling has concluded; there will be no more
     * samples or arcs.
     */
    void finished();
    
    /**
     * Signal that part of the profiling results have been lost due to a buffer
     * overflow.
     */
    void sampleOverflow();

    /**
     * Signal that an unexpected, possibly fatal, exception has occurred during
     * profiling.
     *
     * @param e the exception that occurred
     */
    void reportException(Exception e);
    
}
