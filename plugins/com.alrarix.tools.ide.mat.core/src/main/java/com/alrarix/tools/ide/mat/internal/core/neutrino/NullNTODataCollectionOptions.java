/*
 * Supplies a data-collection options object whose accessors all report nothing set: every string
 * getter returns null and every flag returns false, so code expecting the NTO options interface
 * can run without any configured collection settings.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.impl.NullDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;

public class NullNTODataCollectionOptions extends NullDataCollectionOptions implements INTODataCollectionOptions {
    public String getErrorFile() {
        return null;
    }

    public String getEventFile() {
        return null;
    }

    public String getMemoryLibrary() {
        return null;
    }

    public String getTraceFile() {
        return null;
    }

    public boolean isControlThreadEnabled() {
        return false;
    }

    public boolean isDebugOutputEnabled() {
        return false;
    }

    public boolean useDLAddr() {
        return false;
    }

    public String getDataCollectionId() {
        return null;
    }
}
