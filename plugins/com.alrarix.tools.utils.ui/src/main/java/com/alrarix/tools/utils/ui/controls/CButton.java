/*
 * Draws a custom push button, optionally with a drop-down arrow, whose hover, press and drop
 * states fade in and out. Mouse callbacks set targets in the inner TransitionState, whose display
 * timer steps each value toward its target and redraws. paintControl renders into an off-screen
 * image sized to the client area, builds a rounded mask for it, and merges the two through
 * createAlphaComposite so the corners come out transparent. A left-button release inside the
 * bounds is reported to listeners added with addSelectionListener.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class CButton extends Canvas implements PaintListener, MouseListener, MouseTrackListener {

	/**
	 * Each timer tick moves a state value by this much, so a full 0 to 1 fade takes ten ticks of
	 * ANIMATION_FRAME_DELAY milliseconds, roughly 150 ms.
	 */
	private static float ANIMATION_STEP = .1f;
	private static int ANIMATION_FRAME_DELAY = 15;
	/**
	 * Indexes into the three-slot TransitionState created in the constructor; each slot fades
	 * between 0 and 1.
	 */
	protected static int HOVERED = 0;
	protected static int ACTIVE = 1;
	protected static int DROPPED = 2;
  private final TransitionState state;
	
	private String leftText;
	/**
	 * Pixel size of leftText, measured once in setLeftText and used by paintControl to centre the
	 * text vertically; (0, 0) when the text is null.
	 */
	private Point leftTextExtent;
	private Image icon;
	private int hPadding;
	private int vPadding;
	private int arrowWidth;
	private int arrowHeight;
	private final int arrowThickness;
	private int cornerArcWidth;
	private int cornerArcHeight;
	private final Color outlineColor;
	private final Color backgroundTopColor;
	private final Color backgroundBottomColor;
	private final Color activeBackgroundTopColor;
	/**
	 * Off-screen image the button is drawn into, and its matching mask; both are created, replaced
	 * and disposed together, so a non-null buffer implies a live bufferMask.
	 */
	private Image buffer;
	private Image bufferMask;

	public CButton(Composite parent, int style) {
		super(parent, style | SWT.TRANSPARENT);
		addPaintListener(this);
		addMouseListener(this);
		addMouseTrackListener(this);
    state = new TransitionState(3);
		
		hPadding = 5;
		vPadding = 5;
		arrowWidth = 8;
		arrowHeight = 4;
		arrowThickness = 2;
		cornerArcWidth = 7;
		cornerArcHeight = 7;
		
		outlineColor = new Color(getDisplay(), new RGB(189, 195, 200));
		backgroundTopColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		backgroundBottomColor = new Color(getDisplay(), new RGB(249, 249, 249));
		activeBackgroundTopColor = new Color(getDisplay(), new RGB(0, 180, 255));
		
		// Only colours created here are disposed; backgroundTopColor is a display system colour,
		// which SWT owns and which must not be disposed.
		Color[] builtColors = { outlineColor, backgroundBottomColor, activeBackgroundTopColor };
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Color color : builtColors)
					color.dispose();
				if (buffer != null) {
					buffer.dispose();
					bufferMask.dispose();
				}
			}
		});
	}
	
	public void setLeftText(String leftText) {
		checkWidget();
		this.leftText = leftText;
		
		// Measuring here rather than in paintControl lets every paint reuse the extent.
		if (leftText != null) {
			GC gc = new GC(this);
			leftTextExtent = gc.stringExtent(leftText);
			gc.dispose();
		}
		else {
			leftTextExtent = new Point(0, 0);
		}
		redraw();
	}
	
	public String getLeftText() {
		return leftText;
	}

	public void setImage(Image icon) {
		this.icon = icon;
	}
	
	/**
	 * Animates the arrow between pointing down (0) and pointing up (1); see the polyline in
	 * paintControl.
	 */
	public void setDropDownActive(boolean active) {
		state.set(DROPPED, active);
	}
	
	/**
	 * True only when SWT.DROP_DOWN was in the style given to the constructor.
	 */
	public boolean hasDropDown() {
		if ((getStyle() & SWT.DROP_DOWN) != 0)
		    return true;
		return false;
	}
  
  /**
   * Hook called on each animation tick that still moved a value, before the next tick is
   * scheduled; it does nothing here.
   */
  protected void onAnimate() {    
  }

  protected TransitionState getState() {
    return state;
  }
	
	public void paintControl(final PaintEvent e) {
		final Rectangle bounds = getClientArea();
		
		// The buffer pair is reallocated only when the client area changes size, so repeated
		// paints reuse the same images.
		if (buffer == null || buffer.getBounds().width != bounds.width || buffer.getBounds().height != bounds.height) {
			if (buffer != null) {
				buffer.dispose();
				bufferMask.dispose();
			}
			
			buffer = new Image(e.display, bounds.width, bounds.height);
			bufferMask = new Image(e.display, bounds.width, bounds.height);
		}

		GC gc = new GC(buffer);
		gc.setAntialias(SWT.ON);
		
		int x = hPadding;
		int y = vPadding;
		
		// draw background fill
		gc.setForeground(backgroundTopColor);
		gc.setBackground(backgroundBottomColor);
		gc.fillRectangle(0, 0, bounds.width, bounds.height);
		
		gc.setForeground(getForeground());
		
		if (icon != null) {
			Rectangle iconBounds = icon.getBounds();
			
			// The icon is vertically centred, and its right edge plus hPadding becomes the start
			// of the text.
			gc.drawImage(icon, x, bounds.height / 2 - iconBounds.height / 2);
			
			x += iconBounds.width + hPadding;
		}
		
		if (leftText != null) {
			
			int textTop = bounds.height / 2 - leftTextExtent.y / 2;
			
			if (hasDropDown()) {
				// Room kept free for the arrow. With the defaults this is 5 + 2 + 8 + 2 + 5 = 22
				// pixels, so text is cut off 22 pixels before the right edge.
				int rightSpace = hPadding + arrowThickness + arrowWidth + arrowThickness + hPadding;
				
				gc.setClipping(x, 0, bounds.width - x - rightSpace, bounds.height);
			}
			
			gc.drawString(leftText, x, textTop, true);
		
			if (hasDropDown())
				gc.setClipping((Rectangle) null);
			
			x += leftTextExtent.x;
		}
		
		// Arrow opacity follows whichever of hover or drop is further along: 0 gives alpha 100, 1
		// gives 255, and 0.5 gives 100 + 77 = 177.
		gc.setAlpha(100 + (int) (155f * Math.max(state.getValue(HOVERED), state.getValue(DROPPED))));
		
		if (hasDropDown()) {

			LineAttributes attributes = new LineAttributes(arrowThickness);
			attributes.cap = SWT.CAP_ROUND;
			gc.setLineAttributes(attributes);

			// The arrow sits at a fixed offset from the right edge, width - 15 with the defaults,
			// whatever the text width.
			x = bounds.width - hPadding - arrowThickness - arrowWidth;
			y += (bounds.height - vPadding - vPadding) / 2 - arrowHeight / 2;
			
			final float dropped = state.getValue(DROPPED);
			
			// At dropped = 0 both ends sit at y and the middle at y + arrowHeight, a downward
			// chevron. At 1 the ends move to y + 4 and the middle to y, so the animation flips the
			// arrow in place.
			gc.drawPolyline(new int[] {
				x,							(int) (y + arrowHeight * dropped),
				x + arrowWidth / 2,		(int) (y + arrowHeight * (1f - dropped)),
				x + arrowWidth,			(int) (y + arrowHeight * dropped)
			});

				
			// Resets the width set through the line attributes; otherwise the outline below would
			// be drawn arrowThickness wide.
			gc.setLineWidth(1);
		}
		
	    // The outline is drawn fully opaque, regardless of the hover fade.
	    gc.setAlpha(255);
	    
	    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
	    gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, cornerArcWidth, cornerArcHeight);
	    
		gc.setForeground(outlineColor);
		gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, cornerArcWidth, cornerArcHeight);
		
		gc.dispose();

		// generate mask
		GC gcMask = new GC(bufferMask);
		
		// The mask is black (alpha 0 after compositing) everywhere, then a white rounded rectangle
		// (alpha 255) with the same arcs as the outline. Antialiased edges give intermediate greys
		// and so soft corners.
		gcMask.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
		gcMask.fillRectangle(0, 0, bounds.width, bounds.height);
		
		gcMask.setAntialias(SWT.ON);
		gcMask.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
		gcMask.fillRoundRectangle(0, 0, bounds.width, bounds.height, cornerArcWidth, cornerArcHeight);
		gcMask.dispose();
		
		// A new composite image is built and disposed on every paint; only buffer and bufferMask
		// persist between paints.
		Image composite = createAlphaComposite(e.display, buffer.getImageData(), bufferMask.getImageData());
		e.gc.drawImage(composite, 0, 0);
		composite.dispose();
	    
	}
	
	/**
	 * Writes a per-pixel alpha into imageData, taken from the brightness of maskData, and returns
	 * a new Image from it; imageData itself is modified.
	 */
	public static Image createAlphaComposite(Display display, ImageData imageData, ImageData maskData) {
		
		if (imageData.width != maskData.width || imageData.height != maskData.height) {
			throw new IllegalArgumentException("Image and mask data must be the same size");
		}
		
		final int width = maskData.width;
		final int height = maskData.height;
		
		// mask data
		final int redShift = -maskData.palette.redShift;
		final int greenShift = -maskData.palette.greenShift;
		final int blueShift = -maskData.palette.blueShift;
		final int redMask = maskData.palette.redMask;
		final int greenMask = maskData.palette.greenMask;
		final int blueMask = maskData.palette.blueMask;
		
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				
				int pixel = maskData.getPixel(x, y);
				
				int r = (pixel & redMask) >>> redShift;
				int g = (pixel & greenMask) >>> greenShift;
				int b = (pixel & blueMask) >>> blueShift;
				
				// Averaging the channels turns white into alpha 255 and black into 0, with 8-bit
				// channels.
				int alpha = (r + g + b) / 3;
				
				imageData.setAlpha(x, y, alpha);
			}
		
		return new Image(display, imageData);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Width is hPadding + icon + hPadding + text, plus 1 + hPadding + arrowWidth for a
		// drop-down, plus hPadding. Height is the taller of icon and text plus two vPadding. For a
		// 40 x 15 text alone: width 5 + 40 + 5 = 50, height max(5, 15 + 5) + 5 = 25.
		Point size = new Point(hPadding, vPadding);
		
		if (icon != null) {
			Rectangle iconBounds = icon.getBounds();
			
			size.x += iconBounds.width + hPadding;
			size.y += iconBounds.height;
		}
		
		if (leftText != null) {
			GC gc = new GC(this);
			Point extent = gc.stringExtent(leftText);
			gc.dispose();
			
			size.x += extent.x;
			size.y = Math.max(size.y, extent.y + vPadding);
		}
		
		if (hasDropDown())
			size.x += 1 + hPadding + arrowWidth;
		
		size.x += hPadding;
		size.y += vPadding;
		
		// A hint other than SWT.DEFAULT (-1) replaces the computed dimension outright.
		if (wHint != -1)
			size.x = wHint;

		if (hHint != -1)
			size.y = hHint;
		
		return size;
	}
	
	public void addSelectionListener(SelectionListener selectionListener) {
		checkWidget();

		// Wrapping in TypedListener lets the SWT.Selection events sent from mouseUp reach
		// widgetSelected.
		TypedListener listener = new TypedListener(selectionListener);
		addListener(SWT.Selection, listener);
	}
	
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * Starts the ACTIVE fade, which subclasses can read through getState.
	 */
	public void mouseDown(MouseEvent e) {
		state.set(ACTIVE, true);
	}

	public void mouseUp(MouseEvent e) {
		state.set(ACTIVE, false);
		// A left-button release over the button is a click, which the selection listeners hear.
		if (e.button == 1 && getClientArea().contains(e.x, e.y))
			notifyListeners(SWT.Selection, new Event());
	}

	public void mouseEnter(MouseEvent e) {
		state.set(HOVERED, true);
	}
	
	public void mouseExit(MouseEvent e) {
		state.set(HOVERED, false);
	}

	public void mouseHover(MouseEvent e) {
	}

  /**
   * Holds one value per index in [0, 1], each with a target of 0 or 1. set changes a target, and
   * stepToTargets, rescheduled on the display timer while anything still moves, walks the values
   * toward their targets and repaints.
   */
  protected class TransitionState {

    private final float[] currentValue;
    private final float[] target;
    /**
     * True once a tick finds every value already at its target.
     */
    boolean hasSettled;

    public TransitionState(int variables) {
      currentValue = new float[variables];
      target = new float[variables];

      hasSettled = true;
    }
    
    private final Runnable stepToTargets = new Runnable() {
      @Override
      public void run() {
        // A button disposed mid-animation, e.g. with its dialog, takes no further step.
        if (isDisposed()) {
          return;
        }
        // Reset on each tick and cleared by any value that moves, so the chain stops on the first
        // tick where nothing changes.
        hasSettled = true;

        for (int i = 0; i < currentValue.length; ++i) {
          if (currentValue[i] < target[i]) {
            // Min and max clamp at the target, so float rounding of repeated 0.1 steps cannot
            // overshoot 0 or 1.
            currentValue[i] = Math.min(currentValue[i] + ANIMATION_STEP, target[i]);
          } else if (currentValue[i] > target[i]) {
            currentValue[i] = Math.max(currentValue[i] - ANIMATION_STEP, target[i]);
          } else {
            continue;
          }

          hasSettled = false;
        }

        if (!hasSettled) {
          onAnimate();
          getDisplay().timerExec(ANIMATION_FRAME_DELAY, this);    
        }

        // The button is redrawn even on the final tick, when nothing moved.
        redraw();
      }
    };

    public void set(int variable, boolean newValue) {
      // Checked before the target changes. If the variable was already moving, a timer chain is
      // running and will pick up the new target, so no new chain is started.
      final boolean hasSettled = currentValue[variable] == target[variable];
      
      target[variable] = newValue ? 1 : 0;
      
      if (currentValue[variable] != target[variable] && hasSettled) {
        getDisplay().timerExec(ANIMATION_FRAME_DELAY, stepToTargets);
      }
    }
    
    /**
     * True as soon as the value has left 0. fully is true only at exactly 1, which the clamping in
     * stepToTargets makes reachable.
     */
    public boolean atAll(int variable) {
      if (currentValue[variable] > 0) {
        return true;
      }
      return false;
    }
    
    public boolean fully(int variable) {
      if (currentValue[variable] == 1) {
        return true;
      }
      return false;
    }
    
    public float getValue(int variable) {
      return currentValue[variable];
    }
    
  }

	public int getHorizontalPadding() {
		return hPadding;
	}
	
	public void setHorizontalPadding(int hPadding) {
		this.hPadding = hPadding;
	}

	public int getVerticalPadding() {
		return vPadding;
	}

	public void setVerticalPadding(int vPadding) {
		this.vPadding = vPadding;
	}

	public int getArrowWidth() {
		return arrowWidth;
	}

	public void setArrowWidth(int arrowWidth) {
		this.arrowWidth = arrowWidth;
	}

	public int getArrowHeight() {
		return arrowHeight;
	}

	public void setArrowHeight(int arrowHeight) {
		this.arrowHeight = arrowHeight;
	}
	
	public int getCornerArcWidth() {
		return cornerArcWidth;
	}
	
	public void setCornerArcWidth(int cornerArcWidth) {
		this.cornerArcWidth = cornerArcWidth;
	}

	public int getCornerArcHeight() {
		return cornerArcHeight;
	}
	
	public void setCornerArcHeight(int cornerArcHeight) {
		this.cornerArcHeight= cornerArcHeight;
	}
}
