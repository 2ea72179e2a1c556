/*
 * Base composite for one rounded-corner status section of the device properties panel. The
 * constructor stores shared state, creates color, font and image resources and sets a fixed-width
 * grid layout. It then calls the subclass's createContents and installs a paint listener. That
 * listener fills and outlines the section using the bgColor and outlineColor fields that
 * subclasses assign.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Colors;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Fonts;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

abstract public class StatusSection extends Composite {
	
	private static final int WIDTH = 440;
	protected static final int BTN_WIDTH = 120;

	protected static final int DEFAULT_MARGINS = 15;
		
	protected Composite parent;
	protected final IDeviceState deviceState;

	protected final Colors colors;
	protected final Fonts fonts;
	protected final Images images;
	
	protected Color bgColor;
	protected Color outlineColor;
	
	protected Color titleLblColor;
	protected Color statusLblColor;
	protected Color messageLblColor;
	protected Font messageLblFont;
	
	protected boolean requestFocus;
	
	public StatusSection(Composite parent, IDeviceState deviceState, int numColumns, int margins) {
		super(parent, SWT.NONE);
		this.parent = parent;
		this.deviceState = deviceState;
		
		// Created before createContents because subclasses look up colors and fonts while they
		// build their widgets.
		colors = new Colors(this);
		fonts = new Fonts(this);
		images = new Images();
		
		GridLayout gl = new GridLayout(numColumns, false);
		gl.marginHeight = margins;
		gl.marginWidth = margins;
		setLayout(gl);
		
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Width hint of 440 pixels, while the section still fills horizontally.
		gd.widthHint = WIDTH;
		setLayoutData(gd);
		
		// Runs before the subclass constructor body and its field initializers, so a value that
		// createContents stores in a subclass field with an initializer would be overwritten
		// afterward.
		createContents();		
		
		addPaintListener(new PaintListener() {
					
			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}

	protected abstract void createContents();
	
	protected abstract void onStateChange(int delta);
	
	protected abstract DeviceStatusType getStatusType(); 
	
	protected boolean takeFocus( ) {
		return requestFocus;
	}
	
	protected void onPaint( PaintEvent e ) {
		
		GC gc = e.gc;
		
		Rectangle bounds = getBounds();
		// One pixel is taken off so the outline's right and bottom edges fall inside the control;
		// for example, a 440-wide section is drawn from x 0 to 439.
		int w = bounds.width-1;
		int h = bounds.height-1;
		
		// Expects a state refresh to have set bgColor and outlineColor already.
		gc.setBackground(bgColor);
		gc.fillRoundRectangle(0, 0, w, h, 5, 5);
		gc.setForeground(outlineColor);
		gc.drawRoundRectangle(0, 0, w, h, 5, 5);
	}
}
