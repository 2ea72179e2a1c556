/*
 * Extends IDataCollectionCapabilities without adding any members of its own.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionCapabilities;

public interface INTODataCollectionCapabilities extends IDataCollectionCapabilities {
}
