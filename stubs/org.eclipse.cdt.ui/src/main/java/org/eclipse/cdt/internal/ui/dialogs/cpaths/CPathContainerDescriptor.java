/*
 * Stand-in for CDT's CPathContainerDescriptor (CDT is not served): a path container page contributed to
 * the org.eclipse.cdt.ui.PathContainerPage point (id: the container id, the first segment of the
 * container paths it makes; name; class: an IPathEntryContainerPage).
 */
package org.eclipse.cdt.internal.ui.dialogs.cpaths;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.wizards.IPathEntryContainerPage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CPathContainerDescriptor {
	public static final String POINT = "PathContainerPage"; //$NON-NLS-1$
	private final IConfigurationElement element;

	public CPathContainerDescriptor(IConfigurationElement element) {
		this.element = element;
	}

	public IPathEntryContainerPage createPage() throws CoreException {
		return (IPathEntryContainerPage) element.createExecutableExtension("class"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getPageId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	/** Whether the page made the container entry (the entry's path starts with the page's id). */
	public boolean canEdit(IPathEntry entry) {
		return entry.getEntryKind() == IPathEntry.CDT_CONTAINER && entry.getPath().segmentCount() > 0
				&& entry.getPath().segment(0).equals(getPageId());
	}

	public static CPathContainerDescriptor[] getDescriptors() {
		List<CPathContainerDescriptor> descriptors = new ArrayList<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CUIPlugin.PLUGIN_ID, POINT))
			if (POINT.equals(e.getName()))
				descriptors.add(new CPathContainerDescriptor(e));
		return descriptors.toArray(new CPathContainerDescriptor[0]);
	}

	/** The page that made the container entry, or null. */
	public static CPathContainerDescriptor find(IPathEntry entry) {
		for (CPathContainerDescriptor d : getDescriptors())
			if (d.canEdit(entry))
				return d;
		return null;
	}
}
