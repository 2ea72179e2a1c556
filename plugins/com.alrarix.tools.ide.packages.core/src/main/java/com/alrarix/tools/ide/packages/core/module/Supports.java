package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The supports element of a module: the variants (e.g. armle, x86) it builds for, one
 * &lt;variant&gt; each.
 */
public class Supports {

	Element element;

	public Supports(Element element) {
		this.element = element;
	}

	public String[] getSupportedVariants() {
		if (element == null)
			return new String[0];
		List<Element> variants = DOMUtil.getElements(element, "variant"); //$NON-NLS-1$
		String[] result = new String[variants.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = DOMUtil.getChildText(variants.get(i)).trim();
		return result;
	}
}
