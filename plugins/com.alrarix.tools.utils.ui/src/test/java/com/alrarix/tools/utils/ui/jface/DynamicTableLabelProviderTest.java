package com.alrarix.tools.utils.ui.jface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An intrinsic table label provider takes texts and tooltips from the element's own methods.
 */
public class DynamicTableLabelProviderTest {

	public static class Row {
		public String getNameText() {
			return "alpha"; //$NON-NLS-1$
		}

		public String getNameToolTipText() {
			return "name of the row"; //$NON-NLS-1$
		}

		public String getToolTipText() {
			return "the row"; //$NON-NLS-1$
		}
	}

	@Test
	public void intrinsicTooltipsComeFromTheElement() {
		Object provider = DynamicTableLabelProvider.intrinsic(new String[] { "name" }, Row.class); //$NON-NLS-1$
		Row row = new Row();
		assertEquals("alpha", ((DynamicTableLabelProvider) provider).getColumnText(row, 0)); //$NON-NLS-1$
		assertEquals("name of the row", ((ITableToolTipProvider) provider).getToolTipText(row, 0)); //$NON-NLS-1$
		assertEquals("the row", ((IToolTipProvider) provider).getToolTipText(row)); //$NON-NLS-1$
	}
}
