package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

/**
 * A block of the Malloc Information view: a titled page whose tooltip the view shows on the
 * block's tab.
 */
public abstract class AbstractMallocViewBlock extends AbstractSysViewBlock {

	public AbstractMallocViewBlock(String title) {
		setTitle(title);
	}

	public abstract String getToolTipText();
}
