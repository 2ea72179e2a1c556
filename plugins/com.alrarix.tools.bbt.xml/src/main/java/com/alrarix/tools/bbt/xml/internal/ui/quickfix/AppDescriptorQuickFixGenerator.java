package com.alrarix.tools.bbt.xml.internal.ui.quickfix;

import com.alrarix.tools.bbt.xml.internal.BBTXMLPlugin;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

/**
 * Offers the fixes of descriptor problem markers. A marker of the problem type names its problem by
 * the integer attribute {@link #ATTR_CODE} and the element it is on by the attribute
 * {@link #ATTR_ELEMENT} (the element's URI fragment in the descriptor); subclasses map codes to
 * the factories of their fixes.
 */
public abstract class AppDescriptorQuickFixGenerator implements IMarkerResolutionGenerator2 {

	public static final String MARKER_TYPE = BBTXMLPlugin.PLUGIN_ID + ".problem"; //$NON-NLS-1$

	public static final String ATTR_CODE = "code"; //$NON-NLS-1$

	public static final String ATTR_ELEMENT = "element"; //$NON-NLS-1$

	protected abstract Multimap<Integer, Class<? extends IQuickFixFactory>> getFactories();

	public boolean hasResolutions(IMarker marker) {
		return marker.getResource() instanceof IFile
				&& getFactories().containsKey(marker.getAttribute(ATTR_CODE, -1));
	}

	public IMarkerResolution[] getResolutions(IMarker marker) {
		List<IMarkerResolution> result = new ArrayList<IMarkerResolution>();
		if (marker.getResource() instanceof IFile) {
			IFile file = (IFile) marker.getResource();
			for (Class<? extends IQuickFixFactory> next : getFactories().get(marker.getAttribute(ATTR_CODE, -1))) {
				try {
					IMarkerResolution fix = next.getDeclaredConstructor().newInstance().create(file, marker);
					if (fix != null) {
						result.add(fix);
					}
				} catch (Exception e) {
					BBTXMLPlugin.error("Cannot create quick fix " + next.getName(), e); //$NON-NLS-1$
				}
			}
		}
		return result.toArray(new IMarkerResolution[result.size()]);
	}
}
