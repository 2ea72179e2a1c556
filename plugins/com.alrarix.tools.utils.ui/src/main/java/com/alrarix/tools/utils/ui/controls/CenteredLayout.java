/*
 * Positions the single child of a composite inside a fill area that covers a percentage of the
 * client area, then aligns the child within that area. Setters check the percentages (0 to 100)
 * and the alignment constants, so an invalid value throws at construction or later. computeSize
 * always asks for the parent's current size. layout derives the fill area, sizes the child to its
 * preferred width, clamps it to the area and offsets it by the alignment.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/*
 * Places the single child of a composite inside a fill area given as a
 * percentage of the client area, aligned within that area.
 */

public class CenteredLayout extends Layout {

	/**
	 * fills 100% of the width by default
	 */
	private int horizontalFillPercentage;
	/**
	 * fills 100% of the height by default
	 */
	private int verticalFillPercentage;
	/**
	 * SWT.LEFT, SWT.RIGHT, SWT.CENTER
	 */
	private int horizontalAlignment;
	/**
	 * SWT.TOP, SWT.BOTTOM, SWT.CENTER
	 */
	private int verticalAlignment;

	public CenteredLayout() {
		this(100, 100, SWT.CENTER, SWT.CENTER);
	}

	public CenteredLayout(int horizontalFillPercentage, int verticalFillPercentage, int horizontalAlignment,
			int verticalAlignment) {
		setHorizontalFillPercentage(horizontalFillPercentage);
		setVerticalFillPercentage(verticalFillPercentage);
		setHorizontalAlignment(horizontalAlignment);
		setVerticalAlignment(verticalAlignment);
	}

	public void setHorizontalFillPercentage(int horizontalFillPercentage) {
		if (horizontalFillPercentage < 0 || horizontalFillPercentage > 100) {
			throw new IllegalArgumentException("horizontalFillPercentage must be between 0 and 100");
		}
		this.horizontalFillPercentage = horizontalFillPercentage;
	}

	public void setVerticalFillPercentage(int verticalFillPercentage) {
		if (verticalFillPercentage < 0 || verticalFillPercentage > 100) {
			throw new IllegalArgumentException("verticalFillPercentage must be between 0 and 100");
		}
		this.verticalFillPercentage = verticalFillPercentage;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		if (horizontalAlignment != SWT.LEFT && horizontalAlignment != SWT.RIGHT
				&& horizontalAlignment != SWT.CENTER) {
			throw new IllegalArgumentException("horizontalAlignment must be one of SWT.LEFT, SWT.RIGHT or SWT.CENTER");
		}
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		if (verticalAlignment != SWT.TOP && verticalAlignment != SWT.BOTTOM
				&& verticalAlignment != SWT.CENTER) {
			throw new IllegalArgumentException("verticalAlignment must be one of SWT.TOP, SWT.BOTTOM or SWT.CENTER");
		}
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// The preferred size is simply the parent's size, ignoring the hints and the child, so the
		// composite asks to be as large as its parent.
		return composite.getParent().getSize();
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Control[] children = composite.getChildren();
		// Zero children or more than one child makes every layout pass throw.
		if (children.length != 1) {
			throw new IllegalArgumentException("A composite with CenteredLayout must contains only one child");
		}
		Rectangle clientArea = composite.getClientArea();
		// The fill area is centred: with a client width of 400 and a fill of 50, x = 50 / 2 / 100
		// * 400 = 100 and w = 200.
		int x = (int)((100 - horizontalFillPercentage) / 2.0 / 100.0 * clientArea.width);
		int w = (int)(((double) horizontalFillPercentage) / 100.0 * clientArea.width);
		int y = (int)((100 - verticalFillPercentage) / 2.0 / 100.0 * clientArea.height);
		int h = (int)(((double) verticalFillPercentage) / 100.0 * clientArea.height);
		// The child is measured unconstrained first. It is then measured again with its width
		// capped at min(w, preferred), so a wrapping control can report the taller height it needs
		// at the narrower width.
		Point pt = children[0].computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point sz = children[0].computeSize(Math.min(w,pt.x), SWT.DEFAULT);
		if(sz.x>w){
			sz.x = w;
		}
		if(sz.y>h){
			sz.y = h;
		}
		switch (horizontalAlignment) {
			case SWT.RIGHT:
				x = x + w - sz.x;
				break;
			case SWT.CENTER:
				// Continuing the example, a child 150 wide centres at x = 100 + 100 - 75 = 125.
				x = x + w / 2 - sz.x / 2;
				break;
			// SWT.LEFT, and SWT.TOP below, keep the child at the start of the fill area.
			default:
		}
		switch (verticalAlignment) {
			case SWT.BOTTOM:
				y = y + h - sz.y;
				break;
			case SWT.CENTER:
				y = y + h / 2 - sz.y / 2;
				break;
			default:
		}
		children[0].setBounds(x, y, sz.x, sz.y);
	}

}
