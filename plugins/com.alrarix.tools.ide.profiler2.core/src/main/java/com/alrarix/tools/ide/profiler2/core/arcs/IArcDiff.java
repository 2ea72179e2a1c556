/*
 * Arc produced by comparing two profiles, exposing the arc from the older side.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

public interface IArcDiff extends IArc {
    public abstract boolean isOnlyOldArc();
    public abstract boolean isOnlyNewArc();
    public abstract IArc getOldArc();
}
