package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.jface.IControlProvider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A default implementation for a {@link DefaultListItem} provider.
 */
public class DefaultListItemControlProvider<T> implements IControlProvider<T, DefaultListItem> {
	private ILabelProvider provider;
	/**
	 * Null keeps the control's own font.
	 */
	private Font font = null;

	/**
	 * Create a new provider for local-item feedback and interaction.
	 * 
	 * @param labelProvider
	 *            The provider from which item information is obtained.
	 */
	public DefaultListItemControlProvider(ILabelProvider labelProvider) {
		provider = labelProvider;
	}

	/**
	 * Create a new provider for local-item feedback and interaction.
	 * 
	 * @param labelProvider
	 *            The provider from which item information is obtained.
	 * @param summaryFont
	 *            The font to use for the summary text
	 */
	public DefaultListItemControlProvider(ILabelProvider labelProvider, Font summaryFont) {
		provider = labelProvider;
		font = summaryFont;
	}

	@Override
	public DefaultListItem createControl(Composite parent, T element) {
		DefaultListItem ctrl = new DefaultListItem(parent, SWT.NONE);
		// Items start white, with no vertical padding and 8px horizontal padding and image
		// spacing.
		ctrl.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		ctrl.setVerticalPadding(0);
		ctrl.setHorizontalPadding(8);
		ctrl.setImageSpacing(8);

		// Creation reuses updateControl, so a new control matches a refreshed one.
		updateControl(ctrl, element);
		return ctrl;
	}

	@Override
	public void updateControl(DefaultListItem control, T element) {
		if (font != null) {
			control.setFont(font);
		}
		String text = provider.getText(element);
		Image image = provider.getImage(element);
		// A null image leaves any earlier left images in place, because setLeftImages rejects null
		// elements.
		if (image != null) {
			control.setLeftImages(image);
		}
		control.setText(text);
	}

}
