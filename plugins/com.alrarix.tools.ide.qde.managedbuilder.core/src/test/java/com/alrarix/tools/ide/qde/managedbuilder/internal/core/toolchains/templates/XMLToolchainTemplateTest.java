/*
 * Generates from the template.xml test resource with the custom kind and the null foreign
 * toolchain. It checks that one tool-chain comes out, with its attributes and the ids of its
 * children in order. It then checks that a second generate call also yields exactly one element.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.junit.Test;

public class XMLToolchainTemplateTest {

	@Test
	public void generatesElementsWithVariablesLoopsConditionsAndFragments() throws Exception {
		XMLToolchainTemplate template = new XMLToolchainTemplate(TemplateKind.CUSTOM, getClass().getResource("template.xml"));
		Collection<IManagedConfigElement> result = template.generate(IForeignToolchain.NULL);

		assertEquals(1, result.size());
		IManagedConfigElement toolChain = result.iterator().next();
		assertEquals("qcc-tc", toolChain.getAttribute("id"));
		assertEquals("custom", toolChain.getAttribute("kind"));
		List<String> ids = new ArrayList<String>();
		for (IManagedConfigElement child : toolChain.getChildren()) {
			ids.add(child.getAttribute("id"));
		}
		// two loop values (the blank one dropped), the "then" branch, the default case, the literal value
		assertEquals("[<null>.cc, <null>.ld, qcc-only, case-default, ${literal}]", ids.toString());
		// A present attribute with an empty value comes back as "", while an attribute never set
		// comes back null from the resolved element's map lookup.
		assertEquals("", toolChain.getChildren("option")[2].getAttribute("defined"));
		assertNull(toolChain.getChildren("tool")[0].getAttribute("missing"));
		// a second generation starts from a fresh context
		assertEquals(1, template.generate(IForeignToolchain.NULL).size());
	}
}
