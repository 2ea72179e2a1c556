package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.jface.IListItemFeedback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * An extensible list item that can show a hierarchy of images, a label, and a
 * description, in addition to a (usually smaller) label in the top-right
 * corner.
 */
public class DefaultListItem extends Canvas implements IListItemFeedback {
	/**
	 * Null means no main text. Paint and size simply skip it.
	 */
	private String text;
	private String description;
	private String cornerText;
	/**
	 * Non-null entries are enforced by checkImages. These arrays are kept as given and are never
	 * disposed here.
	 */
	private Image[] leftImages;
	private Image[] rightImages;
	/**
	 * These copies exist only while hasEnabledAppearance is false, and they are the same length as
	 * the enabled arrays. This widget creates and disposes them.
	 */
	private Image[] leftImagesDisabled;
	private Image[] rightImagesDisabled;
	private boolean hasEnabledAppearance;
	private int leftPadding;
	private int rightPadding;
	private int vPadding;
	/**
	 * Fixed at 0. There is no setter.
	 */
	private final int lineSpacing;
	private int imgSpacing;
	private Font descriptionFont;
	private Font cornerFont;

	/**
	 * Creates a new list item control.
	 * 
	 * @param parent
	 *            The parent composite of the control.
	 * @param style
	 *            The style of the control.
	 */
	public DefaultListItem(Composite parent, int style) {
		super(parent, style);

		// Painting is forwarded to the protected paintControl so that subclasses can override the
		// drawing.
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				DefaultListItem.this.paintControl(e);
			}
		});
		// The disabled copies are this widget's own images, so they go with it.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (leftImagesDisabled != null) {
					disposeLeftDisabledImages();
				}
				if (rightImagesDisabled != null) {
					disposeRightDisabledImages();
				}
			}
		});

		vPadding = 5;
		leftPadding = 5;
		rightPadding = 5;
		lineSpacing = 0;
		imgSpacing = 10;

		// Both fonts are captured once here. A later setFont on the control does not change them.
		descriptionFont = getFont();
		cornerFont = getFont();

		hasEnabledAppearance = true;
	}

	/**
	 * Sets the main text
	 * 
	 * @param text
	 *            The main text, or <code>null</code>.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Return the main text in this item.
	 * 
	 * @return The main text, or <code>null</code> if there is no main text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the description
	 * 
	 * @param description
	 *            The description, or <code>null</code>.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Return the description
	 * 
	 * @return The description or <code>null</code> if there is no description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the font to use when rendering the description.
	 * 
	 * @param descriptionFont
	 *            The font to use for the description.
	 */
	public void setDescriptionFont(Font descriptionFont) {
		this.descriptionFont = descriptionFont;
	}

	/**
	 * Sets the corner text
	 * 
	 * @param text
	 *            The corner text, or <code>null</code>.
	 */
	public void setCornerText(String text) {
		this.cornerText = text;
	}

	/**
	 * Return the corner text
	 * 
	 * @return The corner text or <code>null</code> if there is no corner text
	 */
	public String getCornerText() {
		return cornerText;
	}

	/**
	 * Set the font to use when rendering the corner text.
	 * 
	 * @param cornerFont
	 *            The font to use for the corner text.
	 */
	public void setCornerFont(Font cornerFont) {
		this.cornerFont = cornerFont;
	}

	/**
	 * Sets the padding between the top edges and content. By default it is 5px.
	 * 
	 * @param padding
	 *            The vertical padding.
	 */
	public void setVerticalPadding(int padding) {
		vPadding = padding;
	}

	/**
	 * Sets the padding between the left and right edges and content. By default
	 * it is 5px.
	 * 
	 * @param padding
	 *            The horizontal padding.
	 */
	public void setHorizontalPadding(int padding) {
		leftPadding = padding;
		rightPadding = padding;
	}

	/**
	 * Sets the padding between the left edge and first image or text. By
	 * default this is 5px.
	 * 
	 * @param padding
	 *            The left padding.
	 */
	public void setLeftPadding(int padding) {
		leftPadding = padding;
	}

	/**
	 * Sets the padding between the right edge and last image or text. By
	 * default this is 5px.
	 * 
	 * @param padding
	 *            The right padding.
	 */
	public void setRightPadding(int padding) {
		rightPadding = padding;
	}

	/**
	 * Set the spacing between images. By default this is 10px.
	 * 
	 * @param spacing
	 *            The spacing between images.
	 */
	public void setImageSpacing(int spacing) {
		imgSpacing = spacing;
	}

	/**
	 * Set the left image. Left images are arranged from left to right with
	 * images spaced by the image spacing. The widget will attempt to size
	 * itself to just fit the images.
	 * 
	 * @param imgs
	 *            The icons to display on the left side.
	 * @see #setImageSpacing(int)
	 */
	public void setLeftImages(Image... imgs) {
		// checkWidget throws if the widget is disposed or if it is called off the UI thread.
		checkWidget();
		checkImages(imgs);
		leftImages = imgs;
		// Old disabled copies belong to the previous images, so they are disposed before the array
		// is replaced.
		if (leftImagesDisabled != null) {
			disposeLeftDisabledImages();
		}
		// Disabled copies are built only while the control looks disabled. Otherwise
		// setEnabledAppearance(false) builds them later.
		if (imgs != null && !hasEnabledAppearance) {
			buildLeftDisabledImages();
		}
	}

	/**
	 * Return an array containing all the left images.
	 * 
	 * @return The left images, or <code>null</code> if there is no left side
	 *         images set.
	 */
	public Image[] getLeftImages() {
		return leftImages;
	}

	/**
	 * Set the right-side images. The images will be rendered from right to left
	 * with images spaced by the image spacing.
	 * 
	 * @param imgs
	 *            The images to display on the right side.
	 * @see #setImageSpacing(int)
	 */
	public void setRightImages(Image... imgs) {
		checkWidget();
		checkImages(imgs);
		rightImages = imgs;
		if (rightImagesDisabled != null) {
			disposeRightDisabledImages();
		}
		if (imgs != null && !hasEnabledAppearance) {
			buildRightDisabledImages();
		}
	}

	/**
	 * Return an array containing all the right images.
	 * 
	 * @return The right images, or <code>null</code> if there is no right side
	 *         images set.
	 */
	public Image[] getRightImages() {
		return rightImages;
	}

	/**
	 * Throws if any element is null, so paint and size code can call getBounds without checks. A
	 * null array means no images and passes.
	 */
	protected void checkImages(Image... imgs) {
		if (imgs == null) {
			return;
		}
		for (Image img : imgs) {
			if (img == null) {
				throw new IllegalArgumentException("Images cannot be null");
			}
		}
	}

	/**
	 * When disabling the widget, this further sets the enabled appearance of
	 * the widget.
	 * 
	 * @param enabled
	 *            <code>true</code> to enable, <code>false</code> to disable.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Appearance is switched before the real enabled state, so the disabled images exist by
		// the next paint.
		setEnabledAppearance(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Sets the enabled appearance of this control. This does not actually
	 * enable this control, but specifies if its images should be drawn
	 * disabled to indicate that the control is not enabled.
	 * 
	 * @param enabled
	 *            <code>true</code> to make this control appear enabled,
	 *            <code>false</code> to appear disabled.
	 */
	public void setEnabledAppearance(boolean enabled) {
		checkWidget();
		// This is a no-op when nothing changes, so disabled copies are never built twice or
		// disposed twice.
		if (hasEnabledAppearance != enabled) {
			if (enabled) {
				if (leftImagesDisabled != null) {
					disposeLeftDisabledImages();
				}
				if (rightImagesDisabled != null) {
					disposeRightDisabledImages();
				}
			} else {
				if (leftImages != null) {
					buildLeftDisabledImages();
				}
				if (rightImages != null) {
					buildRightDisabledImages();
				}
			}

			// The flag flips only after the disabled arrays match the new state, because
			// paintControl picks its array from this flag.
			hasEnabledAppearance = enabled;
		}
	}

	/**
	 * Requires leftImages to be non-null. Each copy is a new Image owned by this widget.
	 */
	protected void buildLeftDisabledImages() {
		leftImagesDisabled = new Image[leftImages.length];
		for (int i = 0; i < leftImages.length; i++) {
			leftImagesDisabled[i] = new Image(getDisplay(), leftImages[i],
					SWT.IMAGE_DISABLE);
		}
	}

	protected void buildRightDisabledImages() {
		rightImagesDisabled = new Image[rightImages.length];
		for (int i = 0; i < rightImages.length; i++) {
			rightImagesDisabled[i] = new Image(getDisplay(), rightImages[i],
					SWT.IMAGE_DISABLE);
		}
	}

	protected void disposeRightDisabledImages() {
		for (Image img : rightImagesDisabled) {
			img.dispose();
		}
		rightImagesDisabled = null;
	}

	protected void disposeLeftDisabledImages() {
		for (Image img : leftImagesDisabled) {
			img.dispose();
		}
		leftImagesDisabled = null;
	}

	/**
	 * Left images are drawn first, then the text block after them. Right images or the corner text
	 * are drawn from the right edge, and a bottom separator comes last.
	 */
	protected void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point size = getSize();

		int x = leftPadding;
		int y = vPadding;

		if (leftImages != null) {
			Image[] images = hasEnabledAppearance ? leftImages : leftImagesDisabled;
			for (Image i : images) {
				Rectangle ir = i.getBounds();
				// Each image is centred vertically. For a height of 40 and a 16px image, y = 20 -
				// 8 = 12.
				gc.drawImage(i, x, size.y / 2 - ir.height / 2);
				// Spacing is added after every image, including the last. For example, padding 5
				// plus one 16px image plus spacing 10 starts the text at x = 31.
				x += ir.width + imgSpacing;
			}
		}

		if (text != null) {
			if (hasEnabledAppearance) {
				gc.setForeground(getForeground());
			} else {
				gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			}
			gc.setFont(getFont());
			if (description == null) {
				// With no description, the single line is centred vertically.
				y = size.y / 2 - gc.stringExtent(text).y / 2;
			} else {
				gc.setFont(descriptionFont);
				int descSize = gc.stringExtent(text).y;
				gc.setFont(getFont());
				int textSize = gc.stringExtent(text).y;
				// The text and description are centred as one block. For a height of 40 and two
				// 14px lines, y = 20 - 14 = 6.
				y = size.y / 2 - (textSize + descSize + lineSpacing) / 2;
			}
			gc.drawString(text, x, y);
			// This moves y below the main text so the description follows it. With no text, the
			// description starts at vPadding + lineSpacing.
			y += gc.stringExtent(text).y;
		}
		if (description != null) {
			// The description always uses the normal foreground, even when the control looks
			// disabled.
			gc.setForeground(getForeground());
			y += lineSpacing;
			gc.setFont(descriptionFont);
			gc.drawString(description, x, y);
		}

		// The right side is laid out leftward from the right padding, so the last image sits
		// outermost.
		x = size.x - rightPadding;
		y = vPadding;
		if (rightImages != null) {
			Image[] images = hasEnabledAppearance ? rightImages : rightImagesDisabled;
			for (int i = images.length - 1; i >= 0; i--) {
				Image img = images[i];
				Rectangle ir = img.getBounds();
				x -= ir.width;
				gc.drawImage(img, x, size.y / 2 - ir.height / 2);
				x -= imgSpacing;
			}
		} else if (cornerText != null) {
			gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			gc.setFont(cornerFont);
			Point extent = gc.stringExtent(cornerText);
			gc.drawString(cornerText, x - extent.x, y);
		}

		gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		// A one-pixel separator is drawn along the bottom row.
		gc.drawLine(0, size.y - 1, size.x, size.y - 1);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int x = leftPadding + rightPadding;
		int y = vPadding + vPadding;

		if (leftImages != null) {
			for (Image i : leftImages) {
				Rectangle ir = i.getBounds();
				x += ir.width + imgSpacing;
				y = Math.max(y, vPadding + ir.height + vPadding);
			}
		}

		if (text != null && description != null) {
			// Each GC made here holds a native resource, so it is disposed after measuring.
			GC gc = new GC(this);
			gc.setFont(getFont());
			Point ts = gc.stringExtent(text);
			gc.setFont(descriptionFont);
			Point ds = gc.stringExtent(description);
			x += Math.max(ts.x, ds.x);
			y = Math.max(y, vPadding + ts.y * 2 + vPadding);
			gc.dispose();
		} else if (text != null || description != null) {
			GC gc = new GC(this);
			Point s = gc.stringExtent(text != null ? text : description);
			x += s.x;
			y = Math.max(y, vPadding + s.y * 2 + vPadding);
			gc.dispose();
		}

		if (rightImages != null) {
			for (Image i : rightImages) {
				Rectangle ir = i.getBounds();
				x += ir.width + imgSpacing;
				y = Math.max(y, vPadding + ir.height + vPadding);
			}
		}

		return new Point(x, y);
	}

	@Override
	public void updateFeedback(boolean mouseOver, boolean selected, boolean active) {
		// Feedback may arrive after disposal, and setBackground would throw on a disposed widget.
		if (isDisposed()) {
			return;
		}
		// Hover takes priority over selection. The active flag does not affect the colour.
		if (mouseOver) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		} else if (selected) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		} else {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		redraw();
	}

	@Override
	public String toString() {
		// This may be null when no text is set.
		return text;
	}
}
