/*
 * Anything that can report a source file name and line number.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

public interface IProfilerSourceElement {
    String getSourceFileName();
    int getSourceLine();
}
