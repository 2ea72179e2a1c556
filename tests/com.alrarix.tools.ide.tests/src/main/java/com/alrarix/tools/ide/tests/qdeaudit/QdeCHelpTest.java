package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.qde.internal.ui.help.QDEHelpResourceDescriptor;

import org.eclipse.cdt.ui.ICHelpResourceDescriptor;
import org.eclipse.cdt.ui.IFunctionSummary;
import org.eclipse.help.IHelpResource;
import org.junit.Test;

/**
 * C help: the help of a C library function, as CDT's C help reads a help resource
 * descriptor: one resource, labelled with the function's name, with no document link and in no
 * help book. (The licence section is in QdePagesTest.)
 */
public class QdeCHelpTest {

	@Test
	public void functionSummaryGivesOneHelpResourceNamedAfterTheFunction() {
		IFunctionSummary summary = () -> "printf"; //$NON-NLS-1$
		ICHelpResourceDescriptor descriptor = new QDEHelpResourceDescriptor(summary);
		IHelpResource[] resources = descriptor.getHelpResources();
		assertEquals(1, resources.length);
		assertEquals("printf", resources[0].getLabel()); //$NON-NLS-1$
		assertNull(resources[0].getHref());
		assertNull(descriptor.getCHelpBook());
	}
}
