package com.alrarix.tools.utils.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A callout displays content in flyout window on top of a target control.
 * 
 * <p>
 * The callout's content is specified via a model object which is passed to an overridable
 * createControl() method to obtain the content control.  To change the content, call refresh().
 * 
 * <p>
 * By default a callout will be automatically hidden when:
 * <ul>
 * <li>A control loses focus while the callout is shown
 * <li>The delay time period given by {@link #setHideDelay(Integer)} has elapsed after the balloon was shown
 * </ul>
 * 
 * <p>
 * To override the default hiding behavior, call {@link #setHideOnLostFocus(boolean)} with a false argument, and/or
 * call {@link #setHideDelay(Integer)} with null and call {@link #hide()} to explicitly hide the callout
 * as needed.
 */
public class Callout<ModelType, ControlType extends Control> {
	
	// define anchoring constants mapping to SWT Geometry constants
	public enum Position {
		/**
		 * side is one of the four SWT side constants, and slide is a fraction from 0 to 1 along
		 * that side. It is measured from the left edge for TOP and BOTTOM and from the top edge
		 * for LEFT and RIGHT, so BOTTOM_RIGHT and LEFT_BOTTOM both use 1.
		 */
		TOP_LEFT(SWT.TOP, 0), TOP_CENTER(SWT.TOP, 0.5), TOP_RIGHT(SWT.TOP, 1), 
		RIGHT_TOP(SWT.RIGHT, 0), RIGHT_CENTER(SWT.RIGHT, 0.5), RIGHT_BOTTOM(SWT.RIGHT, 1),
		BOTTOM_RIGHT(SWT.BOTTOM, 1), BOTTOM_CENTER(SWT.BOTTOM, 0.5), BOTTOM_LEFT(SWT.BOTTOM, 0), 
		LEFT_BOTTOM(SWT.LEFT, 1), LEFT_CENTER(SWT.LEFT, 0.5), LEFT_TOP(SWT.LEFT, 0);
		
		private int side;
		private double slide;

		Position(int side, double slide) {
			this.side = side;
			this.slide = slide;
		}
	}
	
	// shell is the pop up window containing the balloon content
	private Shell shell;
	
	// frame is the direct parent of the balloon content, containing border and stem
	private StemmedFrame frame;
	
	// target is the control on which the callout will be hooked
	private Control target;
	
	// delay in milliseconds before hiding the callout (defaults to 10 seconds)
	private Integer hideDelay;

	// define if callout should be hidden when a control loses focus
	private boolean hideOnLostFocus;
	
	
	// hook (connection points in target and balloon tip for the stem) - set via call to setHook()
	private int hookTargetSide;
	private double hookTargetSlide;
	private int hookTipSide;
	private double hookTipSlide;
	private Point hookTipOffset;
	
	// stemLength and stemWidth define the size of the callout's stem (width along connection point boundary)
	private final int stemLength = 10;
	private final int stemWidth = 20;
	
	// balloon border with and content padding are included in the tip direct parent - the balloon frame
	private final int borderWidth = 2;
	private final int padding = 5;
	
	// balloon foreground and background colors
	private Color foregroundColor;
	private Color backgroundColor;
	
	// callout's content
	private ControlType content;
	private ModelType data;
	
	// remember the creation time (to disambiguate events from interferring with a callout display which should hide on click)
	private long startTime = 0;

	// creates a new callout with default settings
	public Callout() {
		// set default hiding behavior
		this.hideDelay = 10 * 1000;
		this.startTime = 0;
		this.hideOnLostFocus = true;
		
		// set default display colors
		foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND);		
		backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);		
	}

	public void setTarget(Control target) {
		if (target == null)
			throw new IllegalArgumentException("Target control cannot be null");
		this.target = target;
	}
	
	
	// the target side and slide are the (side, slide) intersection coordinates of the stem with the target boundary
	public void setHook(Position targetAnchor, Position tipAnchor, Point tipOffset) {
		setHook(targetAnchor.side, targetAnchor.slide, tipAnchor.side, tipAnchor.slide, tipOffset);
	}

	// the tip side and slide are the (side, slide) intersection coordinates of the stem with the tip (balloon) boundary
	// the tip side is the opposite side, at the mirrored slide offset, of the target side
	public void setHook(Position targetAnchor, Point tipOffset) {
		// The mirrored slide keeps centered anchors centered (0.5 stays 0.5). For an end anchor
		// such as BOTTOM_LEFT the tip gets TOP with slide 1, so the balloon's top-right corner
		// meets the target's bottom-left corner.
		setHook(targetAnchor.side, targetAnchor.slide, Geometry.getOppositeSide(targetAnchor.side), 1 - targetAnchor.slide, tipOffset);		
	}

	// use one of the Geometry constants specifying top/right/bottom/left side, or combination thereof
	// examples for side values: SWT.TOP, SWT.LEFT, SWT.BOTTOM|SWT.RIGHT
	// a slide value of 1.0 specifies the end of the boundary side relative to the orientation
	// for SWT.TOP, the end is on the right, for SWT.RIGHT, the end is on the bottom, etc...
	public void setHook(int targetAnchorSide, double targetAnchorSlide, int tipAnchorSide, double tipAnchorSlide, Point tipOffset) {
		this.hookTargetSide = targetAnchorSide;
		this.hookTargetSlide = targetAnchorSlide;
		this.hookTipSide = tipAnchorSide;
		this.hookTipSlide = tipAnchorSlide;
		// setHook must run before show(). updateLocation dereferences hookTipOffset, and a side
		// other than exactly TOP, BOTTOM, LEFT or RIGHT makes getAnchorOffset return null and
		// createOutline return an all-zero outline.
		this.hookTipOffset = tipOffset;
	}

	// the balloon content data used to create the balloon's content control
	public ModelType getData() {
		return data;
	}
	
	// set the balloon content data 
	public void setData(ModelType data) {
		this.data = data;
	}

	// number of milliseconds before hiding the callout (or null to disable automatic hiding)
	public void setHideDelay(Integer hideDelay) {
		this.hideDelay = hideDelay;
	}

	// set whether a focus loss automatically hides the callout 
	public void setHideOnLostFocus(boolean hideOnLostFocus) {
		this.hideOnLostFocus = hideOnLostFocus;
	}
	
	// sets balloon background color (if different from defaults)
	public void setBackground(Color background) {
		backgroundColor = background;
	}
	
	/**
	 * Like setBackground, this takes effect at the next show(); an already open callout keeps its
	 * colors.
	 */
	public void setForeground(Color foreground) {
		foregroundColor = foreground;				
	}
	
	// show callout for the specified data and options
	public synchronized void show() {
		if (target == null)
			throw new IllegalStateException("Cannot show Callout, target is null.");
		
		// A second show() while the callout is open does nothing; call refresh() to apply new
		// data.
		if (isActive())
			return;
		int shellStyle = SWT.NO_TRIM;
		// the SWT.TOOL style is added on every platform except MacOSX
		if (!Platform.getOS().equals(Platform.OS_MACOSX)) {
			shellStyle |= SWT.TOOL;
		}
		// create shell hosting callout content
		shell = new Shell(target.getShell(), shellStyle);
		shell.setLayout(new FillLayout());
		shell.setText("Callout");
		
		// create direct parent of the balloon content which has extra support for the stem
		frame = new StemmedFrame(shell, SWT.NONE);
		frame.setBackground(backgroundColor);

		// create the callout content control(s)
		content = createControl(frame, data);
		content.setForeground(foregroundColor);		
		content.setBackground(backgroundColor);		
		
		// size the shell to fit the content and the frame which respectively pad and stem its content
		shell.pack();
		
		// update the location to reflect change in content control size
		updateLocation();
		
		// register listeners to update location of callout when the target moves or resizes
		target.addControlListener(targetControlListener);
		// The target only reports moves relative to its parent, so moving the whole window needs
		// the shell listener as well.
		target.getShell().addControlListener(targetControlShellListener);		
		
		// capture the outline of the shell using a region, and clear the region when the shell is disposed 
		final Region region = new Region();
		// The region is set before open() so the window first appears already clipped to the
		// balloon shape. It is an OS resource and is released when the shell is disposed.
		region.add(createOutline());	
		shell.setRegion(region);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				region.dispose();
			}
		});

		// show the callout on screen
		shell.open();
		// Taken after open() so the focus filter's 500 ms grace period starts when the callout is
		// visible.
		startTime = System.currentTimeMillis();

		// hide the callout when focus is lost
		if (hideOnLostFocus) {
			// The filter sees FocusOut for every control of the display, not just the target. The
			// dispose listener removes it however the shell goes away.
			shell.getDisplay().addFilter(SWT.FocusOut, globalEventFilterWhileActive);
			shell.addDisposeListener(new DisposeListener() {		
				public void widgetDisposed(DisposeEvent e) {
					shell.getDisplay().removeFilter(SWT.FocusOut, globalEventFilterWhileActive);				
				}
			});
		}

		// automatically hide the callout after the specified time period has elapsed
		if (hideDelay != null) {
			// The timer only hides the shell it was started for, not one opened by a later show().
			final Shell timedShell = shell;
			shell.getDisplay().timerExec(hideDelay, new Runnable() {
				public void run() {
					if (shell == timedShell) {
						hide();
					}
				}
			});			
		}		
	}

	/**
	 * Create the content of this callout.
	 * This default implementation returns a link.
	 * 
	 * NOTE: associate any styles or color obtained from the parent composite to the new content control
	 */
	protected ControlType createControl(Composite parent, ModelType data) {
		// The default pair only works when ControlType accepts a Link and ModelType is a String;
		// subclasses with other types must override both methods.
		Link link = new Link(parent, SWT.NONE);
		updateControl((ControlType) link, data);
		return (ControlType) link;
	}

	/**
	 * Update the content of this callout. By default assumes that the content is of type Link
	 */
	protected void updateControl(ControlType control, ModelType data) {
		((Link)control).setText((String)data);
	}

	// hide the callout
	// can be called synchronously to force the callout to close, otherwise will be called by timer on timeout
	public synchronized void hide() {
		// Returns at once when not shown, so a timer or a deferred focus hide arriving after an
		// explicit hide() does nothing.
		if (!isActive())
			return;
		// disconnect listener 
		if (target != null && !target.isDisposed()) {
			target.removeControlListener(targetControlListener);
			target.getShell().removeControlListener(targetControlShellListener);
		}
		// shell.close will also dispose of the shell
		if (!shell.isDisposed()) {
			// Closing disposes the shell, which runs the dispose listeners that release the region
			// and remove the focus filter.
			shell.close();
		}
		// Clearing shell makes isActive() false; clearing content turns refresh() into a no-op.
		shell = null;
		frame = null;
		content = null;
	}
	
	// refresh the content of the balloon
	public synchronized void refresh() {
		// Only the content is updated; the shell size, region and location stay as computed in
		// show().
		if (content != null) {
			updateControl(content, data);
		}
	}
	
	// true if this callout is currently active (shown) on the target
	public boolean isActive() {
		if (shell != null) {
			return true;
		}
		return false;
	}
	
	// ================== PRIVATE ===================
	
	// get the callout content in subclasses when needed
	protected ControlType getContent() {
		return content;
	}
	
	// update the location of the balloon whenever the target or content location changes
	// calculates the shell location so that the stem's tip location (hookTargetSide/Slide) aligns with the target's corresponding location
	private void updateLocation() {
		if (!shell.isDisposed()) {
		
			// getLocation() is relative to the parent, while shell locations are in display
			// coordinates.
			Point targetLocation = target.getDisplay().map(target.getParent(), null, target.getLocation());
			Point targetOffset = getAnchorOffset(target.getSize(), hookTargetSide, hookTargetSlide);
			Point tipOffset = getAnchorOffset(frame.getSize(), hookTipSide, hookTipSlide);
			// Worked example: a target at (200,100) sized 80x24 and hooked BOTTOM_CENTER gives
			// (40,24). A 114x44 frame hooked TOP_CENTER gives (57,0). With offset (0,3) the shell
			// goes to (183,127).
			shell.setLocation(new Point(targetLocation.x + targetOffset.x - tipOffset.x + hookTipOffset.x, targetLocation.y + targetOffset.y - tipOffset.y + hookTipOffset.y));
		}		
	}
	
	// creates the outline of the callout consisting of outer shell and callout frame and content
	// returned outline is used by shell frame as well to set the window shape
	private int[] createOutline() {
		// Uses the content's preferred size, not the frame's, so w and h exclude the stem; a
		// 100x20 content yields a 114x34 balloon body.
		Point contentSize = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);	
		contentSize.x += padding * 2 + borderWidth * 2;
		contentSize.y += padding * 2 + borderWidth * 2;		
		return createOutline(hookTipSide, hookTipSlide, contentSize.x, contentSize.y, stemWidth, stemLength);
	}
	
	// returns outline of the callout using the specified dimensions
	// the outline is a rectangular balloon with a triangular stem on the given side
	private static int[] createOutline(int side, double t, int w, int h, int sW, int sH) {
		// Seven (x,y) points: the four rectangle corners plus the stem's two base points and tip,
		// in clockwise order. For any other side the array stays all zeros.
		int[] outline = new int[14];
		
		int sC = -1;
		// Base points are clamped to [0, w] or [0, h], so a stem at slide 0 or 1 is cut in half
		// rather than sticking out past the corner.
		int sHW = sW / 2;
		switch (side) {
			case SWT.TOP:
				// With w = 114 and t = 0.5: sC = 57, the base runs from 47 to 67, and the tip is
				// at (57, 0).
				sC = (int) (w * t);				
				// For TOP and LEFT the body is shifted by sH to leave room for the stem, matching
				// the content shift in StemmedFrameLayout. For BOTTOM and RIGHT the stem lies past
				// h or w instead.
				outline[0] = 0; outline[1] = sH;
				outline[2] = Math.max(sC - sHW, 0); outline[3] = sH;
				outline[4] = sC; outline[5] = 0;
				outline[6] = Math.min(sC + sHW, w); outline[7] = sH;
				outline[8] = w; outline[9] = sH;
				outline[10] = w; outline[11] = sH + h;
				outline[12] = 0; outline[13] = sH + h;			
				break;
			case SWT.BOTTOM:
				sC = (int) (w * t);
				outline[0] = 0; outline[1] = 0;
				outline[2] = w; outline[3] = 0;
				outline[4] = w; outline[5] = h;
				outline[6] = Math.min(sC + sHW, w); outline[7] = h;
				outline[8] = sC; outline[9] = h + sH;
				outline[10] = Math.max(sC - sHW, 0); outline[11] = h;
				outline[12] = 0; outline[13] = h;
				break;			
			case SWT.LEFT:
				sC = (int) (h * t);
				outline[0] = sH; outline[1] = 0;
				outline[2] = sH + w; outline[3] = 0;
				outline[4] = sH + w; outline[5] = h;
				outline[6] = sH; outline[7] = h;
				outline[8] = sH; outline[9] = Math.min(sC + sHW, h);
				outline[10] = 0; outline[11] = sC;
				outline[12] = sH; outline[13] = Math.max(sC - sHW, 0);
				break;			
			case SWT.RIGHT:
				sC = (int) (h * t);
				outline[0] = 0; outline[1] = 0;
				outline[2] = w; outline[3] = 0;
				outline[4] = w; outline[5] = Math.max(sC - sHW, 0);
				outline[6] = w + sH; outline[7] = sC;
				outline[8] = w; outline[9] = Math.min(sC + sHW, h);
				outline[10] = w; outline[11] = h;
				outline[12] = 0; outline[13] = h;
				break;			
			default:
				break;
		}				
		return outline;
	}
	
	/**
	 * Returns the anchor point relative to the top-left of a control of the given size, or null
	 * for a side that is not exactly one of the four.
	 */
	private static Point getAnchorOffset(Point size, int side, double slide) {
		Point offset = null;

		switch (side) {
			case SWT.TOP:
				offset = new Point((int) (size.x * slide), 0);
				break;
			case SWT.BOTTOM:
				offset = new Point((int) (size.x * slide), size.y);
				break;
			case SWT.LEFT:
				offset = new Point(0, (int) (size.y * slide));
				break;
			case SWT.RIGHT:
				offset = new Point(size.x, (int) (size.y * slide));				
				break;
			default:
				break;
		}				
		return offset;
	}
	
	// listens for target state changes
	private class TargetControlListener implements ControlListener {
		public void controlResized(ControlEvent e) {
			updateLocation();
		}

		public void controlMoved(ControlEvent e) {
			updateLocation();
		}
	}
	/**
	 * Kept in a field so hide() can remove the same instance that show() added.
	 */
	private TargetControlListener targetControlListener = new TargetControlListener();
	
	/** listens for target's shell state changes */
	private class TargetControlShellListener implements ControlListener {		
		public void controlMoved(ControlEvent e) {
			updateLocation();	
		}
		
		/**
		 * A shell resize that moves or resizes the target is reported by the target's own
		 * listener.
		 */
		public void controlResized(ControlEvent e) {
		}
	}
	private TargetControlShellListener targetControlShellListener = new TargetControlShellListener();	

	/**
	 * Composite wrapping the content of the callout with border and stem
	 */
	private class StemmedFrame extends Composite implements PaintListener {
		
		public StemmedFrame(Composite parent, int style) {
			super(parent, style);
			setLayout(new StemmedFrameLayout());
			// The gray foreground becomes the border color in paintControl; the background set
			// here is replaced by backgroundColor in show().
			setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
			setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			addPaintListener(this);
		}
		
		/**
		 * Adds padding and border on each side to the layout's size, plus the stem length on the
		 * stem's axis only.
		 */
		public Rectangle computeTrim(int x, int y, int width, int height) {
			Rectangle trim = new Rectangle(x, y, width, height);
			trim.width += padding * 2 + borderWidth * 2;
			trim.height += padding * 2 + borderWidth * 2;
			
			switch (hookTipSide) {
				case SWT.TOP:
				case SWT.BOTTOM:
					trim.height += stemLength;
					break;
				case SWT.RIGHT:
				case SWT.LEFT:
					trim.width += stemLength;
					break;
				default:
					break;
			}
			return trim;
		}
		
		public void paintControl(PaintEvent e) {
			GC gc = e.gc;
			// Recomputed on each paint, so it follows the content's current preferred size.
			int[] outline = createOutline();
			
			// fill the outline with callout color
			gc.fillPolygon(outline);
			// now paint around outline edges
			gc.setLineWidth(borderWidth);
			// The fill uses the frame background and the border uses the gray foreground, both
			// taken from the paint event's GC.
			gc.drawPolygon(outline);		
		}
	}

	/**
	 * Custom layout to layout callout content's outer shell with border and margin areas
	 */
	private class StemmedFrameLayout extends Layout {

		/**
		 * Returns only the content size; computeTrim adds border, padding and stem. The size hints
		 * are ignored.
		 */
		protected Point computeSize(Composite composite, int hint, int hint2, boolean flushCache) {			
			assert content == composite.getChildren()[0];
			// just expect a single child
			return content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			assert content == composite.getChildren()[0];

			// just expect a single child
			Point contentSize = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Content starts borderWidth + padding = 7 pixels in. For TOP or LEFT it moves a
			// further stemLength to 17, because the stem occupies that edge; BOTTOM and RIGHT
			// stems lie beyond the content and need no shift.
			Rectangle bounds = new Rectangle(borderWidth + padding, borderWidth + padding, contentSize.x, contentSize.y);

			switch (hookTipSide) {
				case SWT.TOP:
					bounds.y += stemLength;
					break;
				case SWT.LEFT:
					bounds.x += stemLength;
					break;
				default:
					break;
			}
			content.setBounds(bounds);
		}
	}
	
	/**
	 * Within 500 ms of open(), focus changes that accompany showing the callout are ignored so
	 * they do not close it immediately. Any later FocusOut anywhere in the display hides it.
	 */
	private Listener globalEventFilterWhileActive = new Listener() {
		public void handleEvent(Event e) {
			// ignore events which occur less than half a second after the callout was shown
			if ((System.currentTimeMillis() - startTime) >= 500) {
				// hide() is deferred until the current FocusOut dispatch has finished, instead of
				// disposing the shell from inside the filter.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						hide();
					}
				});
			}
		}
	};

}
