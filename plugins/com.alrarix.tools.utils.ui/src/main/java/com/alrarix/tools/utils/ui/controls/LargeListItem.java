/*
 * A composite that lays out one list row with FormLayout: an icon at the left, a title above a
 * description, a progress indicator between the title and a right-hand row of buttons and image
 * labels, an expand toggle at the far right, and a hidden details area under the text that spans
 * the full width. The details area's FormData height holds the expansion state: 0 means collapsed
 * and SWT.DEFAULT means expanded. A mouse-up on the toggle flips that state, swaps the toggle's
 * image and tooltip, notifies the optional expansion listener and lays out the parent. The toggle
 * starts hidden with zero width, so setExpandEnabled must be called before it can be used.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LargeListItem extends Composite {

	/**
	 * Used as the toggle's fixed height and as its width whenever it is enabled or its space is
	 * reserved.
	 */
	private static final int EXPAND_BUTTON_SIZE = 25;
	private final Label iconLabel;
	private final Label titleLabel;
	private final Label descriptionLabel;
	private final ProgressIndicator progressIndicator;
	private final Composite buttonArea;
	private final Label expandButton;
	private final Composite detailsArea;
	
	/**
	 * May stay null; the toggle checks for null before each callback.
	 */
	private IExpansionListener expandListener;
	/**
	 * Stays null until setExpandTooltip is called; it is the suffix of both the "Show " and "Hide
	 * " tooltips.
	 */
	private String expandTooltipText;
	
	
	
	public LargeListItem(Composite parent, int style) {
		super(parent, style);
		
		FormLayout layout = new FormLayout();
		// Puts an 8 px margin above and below the row.
		layout.marginHeight = 8;
		
		setLayout(layout);

		iconLabel = new Label(this, SWT.NONE);
		FormData layoutData = new FormData();
		layoutData.left = new FormAttachment(0, 0);
		layoutData.top = new FormAttachment(0);
		// Zero width keeps the icon column empty until setIcon runs; the title and description
		// still sit 16 px right of its edge.
		layoutData.width = 0;
		iconLabel.setLayoutData(layoutData);

		titleLabel = new Label(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(iconLabel, 16);
		layoutData.top = new FormAttachment();
		titleLabel.setLayoutData(layoutData);
		
		descriptionLabel = new Label(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(iconLabel, 16);
		layoutData.top = new FormAttachment(titleLabel, 0);
		// After this, the icon's bottom is tied to the description's bottom, so the icon spans
		// both text lines.
		descriptionLabel.setLayoutData(layoutData);
		
		((FormData)iconLabel.getLayoutData()).bottom = new FormAttachment(descriptionLabel, 0, SWT.BOTTOM);

		expandButton = new Label(this, SWT.CENTER);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0);
		// Pins the toggle 8 px in from the row's right edge.
		layoutData.right = new FormAttachment(100, -8);
		// Together with setVisible(false) below, zero width keeps the toggle out of the row until
		// setExpandEnabled gives it EXPAND_BUTTON_SIZE.
		layoutData.width = 0;
		layoutData.height = EXPAND_BUTTON_SIZE;
		expandButton.setLayoutData(layoutData);
		
		expandButton.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/expand.png"));
		expandButton.addMouseListener(new ExpansionToggleListener());
		
		expandButton.setVisible(false);

		buttonArea = new Composite(this, SWT.NONE);
		RowLayout buttonLayout = new RowLayout();
		buttonLayout.center = true;
		buttonLayout.marginTop = 0;
		buttonLayout.marginBottom = 0;
		buttonLayout.marginRight = 0;
		buttonLayout.marginLeft = 0;
		buttonArea.setLayout(buttonLayout);
		layoutData = new FormData();
		// The button row ends 8 px left of the toggle: with the toggle at width 0 that is 16 px
		// from the right edge, and with width 25 it is 41 px.
		layoutData.right = new FormAttachment(expandButton, -8);
		layoutData.top = new FormAttachment(0);
		// The row's bottom matches the description's bottom, so with center=true its controls are
		// centred across the title and description band.
		layoutData.bottom = new FormAttachment(descriptionLabel, 0, SWT.BOTTOM);
		buttonArea.setLayoutData(layoutData);
		
		((FormData)descriptionLabel.getLayoutData()).right = new FormAttachment(buttonArea);

		// The description's right edge was just tied to the button row, so the text ends where the
		// buttons begin.
		progressIndicator = new ProgressIndicator(this, SWT.NONE);
		layoutData = new FormData();
		// Fills the space from 16 px right of the title to 16 px left of the buttons; it stays
		// hidden until a caller shows it through getProgressIndicator.
		layoutData.left = new FormAttachment(titleLabel, 16);
		layoutData.top = new FormAttachment(0);
		layoutData.right = new FormAttachment(buttonArea, -16);
		progressIndicator.setLayoutData(layoutData);
		progressIndicator.setVisible(false);
		
		detailsArea = new Composite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		layoutData.top = new FormAttachment(descriptionLabel, 5);
		layoutData.bottom = new FormAttachment(100);
		detailsArea.setLayoutData(layoutData);
		// Set on the FormData object the area already holds, so it takes effect: a height of 0 is
		// the collapsed marker that ExpansionToggleListener reads, and it keeps the hidden area
		// from asking for height.
		layoutData.height = 0;

		detailsArea.setVisible(false);
	}
	
	/**
	 * Colours each fixed child and each control already in the button row; controls added later
	 * keep their own background, and the progress indicator is not recoloured.
	 */
	public void setBackground(Color c) {
		iconLabel.setBackground(c);
		titleLabel.setBackground(c);
		descriptionLabel.setBackground(c);
		buttonArea.setBackground(c);
		expandButton.setBackground(c);
		detailsArea.setBackground(c);
		for (Control b : buttonArea.getChildren()) {
			b.setBackground(c);
		}
		super.setBackground(c);
	}
	
	/**
	 * The image must not be null because its bounds are read. The icon column takes the image's
	 * width and a 16 px left inset; the change appears at the next layout, since no layout is
	 * called here.
	 */
	public void setIcon(Image image) {
		iconLabel.setImage(image);
		Rectangle bounds = image.getBounds();
		FormData formData = (FormData)iconLabel.getLayoutData();
		formData.width = bounds.width;
		formData.left = new FormAttachment(0, 16);
	}
	
	public void setTitle(String text) {
		titleLabel.setText(text);
	}
	
	public void setTitleFont(Font font) {
		titleLabel.setFont(font);
	}
	
	public void setDescriptionFont(Font font) {
		descriptionLabel.setFont(font);
	}
	
	public void setDescription(String text) {
		descriptionLabel.setText(text);
	}
	
	public String getDescription() {
		return descriptionLabel.getText();
	}
	
	public Label getDescriptionLabel() {
		return descriptionLabel;
	}
	
	public Composite getDetailsArea() {
		return detailsArea;
	}
	
	public void setExpandListener(IExpansionListener listener) {
		this.expandListener = listener;
	}
	
	/**
	 * Sets whether expansion is available.
	 * <b>NOTE</b>: This will also set whether horizontal space is allocated for
	 * the expander.
	 * @param enabled
	 */
	public void setExpandEnabled(boolean enabled) {
		// With both flags equal, true shows the toggle at 25 px wide and false hides it at 0 px.
		setExpandEnabled(enabled, enabled);
	}
	
	/**
	 * When enabled is false and alloc is true, the toggle is hidden but keeps its 25 px, so the
	 * buttons stay where they would be with the toggle shown. When enabled is true, the toggle
	 * gets its width whatever alloc says.
	 */
	public void setExpandEnabled(final boolean enabled, boolean alloc) {
		expandButton.setVisible(enabled);
		FormData formData = (FormData)expandButton.getLayoutData();
		if (!enabled && !alloc) {
			formData.width = 0;
		}
		else {
			formData.width = EXPAND_BUTTON_SIZE;
		}
	}
	
	public Label getExpandButton() {
		return expandButton;
	}
	
	/**
	 * The button's data is null, so getButton cannot find it; removeButton can, because it matches
	 * the text.
	 */
	public Button addButton(String name, final Runnable clickAction) {
		return addButton(null,name,clickAction);
	}
	
	/**
	 * The data object becomes the lookup key for getButton. Both a normal selection and a default
	 * selection run clickAction.
	 */
	public Button addButton(Object data,String name, final Runnable clickAction) {
		Button button = new Button(buttonArea, SWT.FLAT);
		button.setText(name);
		button.setData(data);
		button.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				clickAction.run();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return button;
	}

	/**
	 * The action runs on mouse-up with any mouse button; the label is appended after the row's
	 * existing controls, and getLabel finds it by data.
	 */
	public Label addLabel(Object data, Image image, final Runnable clickAction) {
		Label label = new Label(buttonArea,SWT.NONE);
		label.setImage(image);
		label.setData(data);
		label.addMouseListener(new MouseListener() {
			
			public void mouseUp(MouseEvent e) {
				clickAction.run();
			}
			
			public void mouseDown(MouseEvent e) { ; }
			
			public void mouseDoubleClick(MouseEvent e) { ; }
		});
		return label;
	}
	
	/**
	 * Matches Buttons by text with equals, so name must not be null, and disposes each one that
	 * matches; labels are never removed here.
	 */
	public void removeButton(String name) {
		for (Control c : buttonArea.getChildren()) {
			if (c instanceof Button) {
				Button b = (Button)c;
				if (name.equals(b.getText())) {
					b.dispose();
				}
			}
		}
	}
	
	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}
	
	/**
	 * Compares the data by reference with ==, not equals, and skips labels; it returns the first
	 * match or null.
	 */
	public Button getButton(String name) {
		for (Control c : buttonArea.getChildren()) {
			if (c.getData() == name && c instanceof Button) {
				return (Button)c;
			}
		}
		return null;
	}
	
	/**
	 * Same reference match as getButton, but only for Labels.
	 */
	public Label getLabel(String name) {
		for (Control c : buttonArea.getChildren()) {
			if (c.getData() == name && c instanceof Label) {
				return (Label)c;
			}
		}
		return null;
	}
	
	/**
	 * Disposes every button and label in the row; nothing is laid out again afterwards.
	 */
	public void clearButtonArea() {
		for (Control c : buttonArea.getChildren()) {
			c.dispose();
		}
	}
	
	/**
	 * Treats the details FormData height as the state: 0 expands on the next mouse-up and any
	 * other value collapses.
	 */
	private class ExpansionToggleListener implements MouseListener {
		
		public void mouseUp(MouseEvent e) {
			FormData detailsData = (FormData)detailsArea.getLayoutData();
			if (detailsData.height == 0) {
				if (expandListener != null) {
					// Called before the area becomes visible, so content the listener adds is
					// sized by the layout at the end of this method.
					expandListener.beforeExpanded(detailsArea);
				}
				detailsData.height = SWT.DEFAULT;
				detailsArea.setVisible(true);
				expandButton.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/collapse.png"));
				expandButton.setToolTipText("Hide " + expandTooltipText);
			}
			else {
				detailsData.height = 0;
				detailsArea.setVisible(false);
				// Called only after the area is hidden and given zero height.
				if (expandListener != null) {
					expandListener.afterCollapsed(detailsArea);
				}
				expandButton.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/expand.png"));
				expandButton.setToolTipText("Show " + expandTooltipText);
			}
			// Lays out the parent rather than this item, so the item's own height is computed
			// again with the changed details height.
			getParent().layout();
		}
		
		public void mouseDoubleClick(MouseEvent e) { ; }
		
		public void mouseDown(MouseEvent e) { ; }
	}

	/**
	 * Sets the "Show" form straight away, which matches the collapsed state the item starts in.
	 */
	public void setExpandTooltip(final String detailsText) {
		expandTooltipText = detailsText;
		expandButton.setToolTipText("Show " + detailsText);
	}
}
