package com.alrarix.tools.ide.profiler2.core.input;

/** 
 * Interface for raw data elements read from binary profiling formats.
 */
public interface IRawElement {

}
