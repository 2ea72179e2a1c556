/*
 * Callback notified with a RelatedResourcesEvent whenever related resources change.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import java.util.EventListener;

public interface IRelatedResourcesListener extends EventListener {
	void relatedResourcesChanged(RelatedResourcesEvent evt);
}
