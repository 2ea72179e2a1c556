package com.alrarix.tools.utils.ui.perspectives;

import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the IDE's perspective factories.
 */
public class QNXPerspectivesUtil {

	/**
	 * Prefix of the ids of the IDE's own perspectives.
	 */
	private static final String PERSPECTIVE_ID_PREFIX = "com.alrarix.tools."; //$NON-NLS-1$

	private QNXPerspectivesUtil() {
	}

	/**
	 * Adds "Open Perspective" shortcuts to the IDE's own perspectives and to the given ones,
	 * usually the perspective being laid out.
	 */
	public static void addPerspectiveShortcuts(IPageLayout layout, List<String> perspectiveIds) {
		for (IPerspectiveDescriptor perspective : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
			if (perspective.getId().startsWith(PERSPECTIVE_ID_PREFIX)) {
				layout.addPerspectiveShortcut(perspective.getId());
			}
		}
		for (String id : perspectiveIds) {
			layout.addPerspectiveShortcut(id);
		}
	}
}
