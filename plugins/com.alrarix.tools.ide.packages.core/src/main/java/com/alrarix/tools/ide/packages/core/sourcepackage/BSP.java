package com.alrarix.tools.ide.packages.core.sourcepackage;

import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;
import com.alrarix.tools.utils.DOMUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The board support part of a source package:
 * <pre>
 * &lt;bsp type="1" startup="startup-x" ipl="ipl-x"&gt;
 *   &lt;import file="images/x.build" image="ifs-x"&gt;
 *     &lt;combine ifsName="..." iplEnable="true" iplFileName="..." .../&gt;
 *   &lt;/import&gt;
 * &lt;/bsp&gt;
 * </pre>
 * Type 1 means the package holds build files to import; the combine attributes are the fields of
 * ImageCombineProperties, efsNames comma separated.
 */
public class BSP {

	Element element;

	public BSP(Element element) {
		this.element = element;
	}

	String getAttribute(String name) {
		return element == null ? "" : element.getAttribute(name); //$NON-NLS-1$
	}

	public int getType() {
		try {
			return Integer.parseInt(getAttribute("type")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private List<Element> getImports() {
		return DOMUtil.getElements(element, "import"); //$NON-NLS-1$
	}

	public String[] getImportFiles() {
		if (element == null)
			return new String[0];
		List<Element> imports = getImports();
		String[] files = new String[imports.size()];
		for (int i = 0; i < files.length; i++)
			files[i] = imports.get(i).getAttribute("file"); //$NON-NLS-1$
		return files;
	}

	public String[] getImportImageIDs() {
		if (element == null)
			return new String[0];
		List<Element> imports = getImports();
		String[] ids = new String[imports.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = imports.get(i).getAttribute("image"); //$NON-NLS-1$
		return ids;
	}

	public ImageCombineProperties[] getImageCombineProperties() {
		if (element == null)
			return new ImageCombineProperties[0];
		List<Element> imports = getImports();
		ImageCombineProperties[] result = new ImageCombineProperties[imports.size()];
		for (int i = 0; i < result.length; i++) {
			ImageCombineProperties p = result[i] = new ImageCombineProperties();
			Element c = DOMUtil.getFirstChildElement(imports.get(i), "combine"); //$NON-NLS-1$
			if (c == null)
				continue;
			p.ifsName = c.getAttribute("ifsName"); //$NON-NLS-1$
			p.iplEnable = "true".equals(c.getAttribute("iplEnable")); //$NON-NLS-1$ //$NON-NLS-2$
			p.iplFileName = c.getAttribute("iplFileName"); //$NON-NLS-1$
			p.iplPadSize = c.getAttribute("iplPadSize"); //$NON-NLS-1$
			p.efsEnable = "true".equals(c.getAttribute("efsEnable")); //$NON-NLS-1$ //$NON-NLS-2$
			p.efsAlignment = c.getAttribute("efsAlignment"); //$NON-NLS-1$
			String names = c.getAttribute("efsNames"); //$NON-NLS-1$
			p.efsNames = names.length() == 0 ? new String[0] : names.split(","); //$NON-NLS-1$
			p.finalEnable = "true".equals(c.getAttribute("finalEnable")); //$NON-NLS-1$ //$NON-NLS-2$
			p.finalOffset = c.getAttribute("finalOffset"); //$NON-NLS-1$
			p.finalSuppressResetVector = "true".equals(c.getAttribute("finalSuppressResetVector")); //$NON-NLS-1$ //$NON-NLS-2$
			p.finalFormat = c.getAttribute("finalFormat"); //$NON-NLS-1$
		}
		return result;
	}
}
