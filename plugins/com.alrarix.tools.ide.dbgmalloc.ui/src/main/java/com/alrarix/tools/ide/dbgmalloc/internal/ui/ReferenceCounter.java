package com.alrarix.tools.ide.dbgmalloc.internal.ui;

/**
 * Counts references to cached images of ImageManager (held there; no counting is done yet).
 */
public class ReferenceCounter {
}
