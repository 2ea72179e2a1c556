/*
 * Defines the "Deep Time" call-tree column, which shows each arc's deep time (IArc.getDeepTime).
 * Values are converted from cycles to the time unit chosen by the "units" preference, or shown as
 * grouped raw counts when the data is not time-based. When the "showBar" or "showPerInTime"
 * preference is on, the label text is left empty and a PaintItem listener calls paintElement to
 * draw a percentage bar, the percentage text and the time. For ArcDiff elements with toggleDiff
 * on, the text, sort order, images and bar all use the signed difference, new minus old. localMode
 * switches the percentage base from the application total to the data holder's local total.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcDiff;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TimeField extends ProfField {
    /**
     * When true, getRelativeTotal divides by the local total instead of the application total.
     */
    boolean localMode = false;
	private static final String ADDED = "icons/clcl16/added.png"; //$NON-NLS-1$
	private static final String ICONS_CLCL16_ARROW_LEFT_PNG = "icons/clcl16/removed.png"; //$NON-NLS-1$
	private static final String ICONS_CLCL16_STOCK_DOWN_PNG = "icons/clcl16/stock_down.png"; //$NON-NLS-1$
	private static final String ICONS_CLCL16_STOCK_UP_PNG = "icons/clcl16/stock_up.png"; //$NON-NLS-1$
	/**
	 * getImage returns greenDownImage when a diff's deep time fell and redUpImage when it rose.
	 */
	private Image greenDownImage;
	private Image redUpImage;
	/**
	 * When true, an ArcDiff is shown, sorted and painted by its difference (getIntDiff) rather
	 * than its own deep time.
	 */
	boolean toggleDiff = true;
	private Image rightImage;
	private Image leftImage;
	boolean showPercent;

	public TimeField(final IProfViewer view) {
		super(view);
		final Activator plugin = Activator.getDefault();
		this.greenDownImage = plugin.getImage(ICONS_CLCL16_STOCK_UP_PNG);
		this.redUpImage = plugin.getImage(ICONS_CLCL16_STOCK_DOWN_PNG);
		this.leftImage = plugin.getImage(ICONS_CLCL16_ARROW_LEFT_PNG);
		this.rightImage = plugin.getImage(ADDED);
		// A one-element array lets the anonymous Runnable pass the color out. syncExec blocks
		// until run has finished, so res[0] is set before it is read below.
		final Color[] res = new Color[1];
		// the system color has to be fetched on the UI thread
		Activator.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				res[0] = getDefaultMarkerColorLeft();
			}
		});
		// COLOR_BAR_LEFT is final, so it must be assigned here; it fills the non-negative bars in
		// paintElement.
		COLOR_BAR_LEFT = res[0];
	}

	/**
	 * A "data_type" property that is missing or equal to "0" means time data. Any other value
	 * makes normalizeTime print raw counts, and any exception is treated as time data.
	 */
	private boolean isTime() {
		try {
			final String type = getDataHolder().getDb().getProperyTable().getByName("data_type"); //$NON-NLS-1$
			if (type == null || type.equals("0")) { //$NON-NLS-1$
				return true;
			}
			return false;
		} catch (final Exception e) {
			return true;
		}
	}

	@Override
	public String getColumnName() {
		return "Deep Time"; //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return "Own Time + Children"; //$NON-NLS-1$
	}

	@Override
	public int getPreferredWidth() {
		return 100;
	}

	@Override
    public String getText(final Object element) {
		// paintElement draws getRealText itself, so the plain label stays empty whenever the bar
		// or the percentage text is enabled.
		if (isShowPercentBar() || isShowPercentText()) {
			return ""; //$NON-NLS-1$
		} else {
			return getRealText(element);
		}
	}

	/**
	 * For a diff in toggle mode the text is signed. For example, new 300 and old 500 cycles give
	 * -200, so the result is "-" plus normalizeTime(200). Zero is written as "0" because
	 * normalizeTime(0) returns "". Elements that are not arcs give "?".
	 */
	public String getRealText(final Object element) {
		if (element instanceof IArc) {
			if (element instanceof ArcDiff) {
				final ArcDiff diff = (ArcDiff) element;
				if (this.toggleDiff) {
					final long diffT = getIntDiff(diff);
					final String norm = normalizeTime(Math.abs(diffT));
					final String r = diffT == 0 ? "0" : diffT > 0 ? "+" + norm : "-" + norm; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
					return r;
				}
            }
            return normalizeTime(getIntValue(element));
		}
		return "?"; //$NON-NLS-1$
	}

	@Override
    public String getToolTipText(final Object element) {
		if (element instanceof ArcDiff) {
			final ArcDiff diff = (ArcDiff) element;
			final long newTime = getIntValue(diff);
			if (diff.isOnlyNewArc()) {
				return normalizeTime(newTime) + "\n" + "This element is new"; //$NON-NLS-1$ //$NON-NLS-2$

			}
			if (diff.isOnlyOldArc()) {
				return normalizeTime(newTime) + "\n" + "This element only exists in previous session"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Only diffs that have both arcs reach this point.
			final long oldTime = getIntValue(diff.getOldArc());
			final long diffT = newTime - oldTime;
			final String diffNorm = normalizeTime(diffT);
			String pre = ""; //$NON-NLS-1$
			String old = "Old: " + normalizeTime(oldTime) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			String now = "New: " + normalizeTime(newTime) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			pre = old + now;
			if (diffT == 0) {
				pre += "No difference"; //$NON-NLS-1$
				return pre;
			}
			// Relative change against the old time; for example, old 400 and new 500 give 0.25,
			// which perFormat prints as "25.00%".
			final double percent = ((double) diffT) / oldTime;
			pre += "Diff: " + diffNorm + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			pre += perFormat.format(percent);
			return pre;
		}
		final StringBuffer tip = new StringBuffer();
		final long val = getIntValue(element);
		tip.append(normalizeTime(val, getUnitsMode()));
		// A second line in milliseconds is added only when the preferred-unit text does not
		// already end in "ms". For example, an adaptive "1.500  s" also gets "1500.000 ms".
		if (!tip.toString().endsWith("ms")) { //$NON-NLS-1$
			tip.append('\n');
			tip.append(normalizeTime(val, "ms")); //$NON-NLS-1$
		}
		tip.append('\n');
		final double per1 = getPercentValue(val, getAppTotal());
		final double per2 = getPercentValue(val, getRelativeTotal());
		final boolean toggeSign = this.toggleDiff && element instanceof ArcDiff;
		tip.append(formatPercent(per1, toggeSign));
		tip.append(" of total"); //$NON-NLS-1$
		// The "of parent" line appears only when the two percentages differ, which needs the
		// relative total to differ from the application total, as it does in local mode.
		if (per1 != per2) {
            tip.append('\n');
            tip.append(formatPercent(per2, toggeSign));
            tip.append(" of parent"); //$NON-NLS-1$
        }
        return tip.toString();
	}

	@Override
    public Image getImage(final Object element) {
		if (element instanceof ArcDiff) {
			final ArcDiff diff = (ArcDiff) element;
            if (diff.isOnlyNewArc()) {
                return this.rightImage;
            }
            if (diff.isOnlyOldArc()) {
                return this.leftImage;
            }
            final long diffT = getIntDiff(diff);
            if (diffT == 0) {
                return null;
            }
            if (diffT > 0) {
                return this.redUpImage;
            }
            return this.greenDownImage;
		}
		return null;
	}

	/**
	 * A new-only arc counts fully positive and an old-only arc fully negative. Otherwise the
	 * result is new minus old, e.g. 700 - 450 = 250.
	 */
	private long getIntDiff(final ArcDiff diff) {
		if (diff.isOnlyNewArc()) {
            return getIntValue(diff);
        }
        if (diff.isOnlyOldArc()) {
            return -getIntValue(diff);
        }
        return getIntValue(diff) - getIntValue(diff.getOldArc());
	}

	public final double getCycPerSec() {
		return getDataHolder().getCycs();
	}

	public final long getAppTotal() {
		return getDataHolder().getAppTotal();
	}

	private DecimalFormat secFormat = new DecimalFormat("0.000"); //$NON-NLS-1$
	/**
	 * The pattern groups thousands and pads to seven integer digits, so 1234567 gives "1,234,567"
	 * and 42 gives "0,000,042".
	 */
	private DecimalFormat bigFormat = new DecimalFormat("0,000,000"); //$NON-NLS-1$

	public String normalizeTime(final long total) {
		return normalizeTime(total, getUnitsMode());
	}

	public String normalizeTime(final long total, final String mode) {
		// Zero becomes an empty string, so cells with zero time are blank.
		if (total == 0) {
            return ""; //$NON-NLS-1$
        }
        if (mode.equals("raw") || !isTime()) { //$NON-NLS-1$
            return this.bigFormat.format(total);
        }
        // Cycles are converted to seconds; for example, 2,500,000 cycles at 1e9 cycles per second
        // give 0.0025 s.
        final double cycPerSec = getCycPerSec();
        final double x = total / cycPerSec;
        return formatTime(x, mode);
	}

	/**
	 * The fixed modes scale seconds directly. Any other mode, such as the default "adaptive",
	 * steps down by 1000 until the magnitude exceeds 0.1. For example, 0.0025 s fails the seconds
	 * test and becomes "2.500 ms". Because both signs are tested, negative differences pick the
	 * same unit as positive ones.
	 */
	public String formatTime(double x, final String mode) {
		if (mode.equals("ns")) { //$NON-NLS-1$
            return this.secFormat.format(x * 1000 * 1000 * 1000) + " ns"; //$NON-NLS-1$
		}
		if (mode.equals("us")) { //$NON-NLS-1$
            return this.secFormat.format(x * 1000 * 1000) + " us"; //$NON-NLS-1$
		}
		if (mode.equals("ms")) { //$NON-NLS-1$
            return this.secFormat.format(x * 1000) + " ms"; //$NON-NLS-1$
		}
		if (mode.equals("s")) { //$NON-NLS-1$
            return this.secFormat.format(x) + " s"; //$NON-NLS-1$
		}
		if (mode.equals("min")) { //$NON-NLS-1$
            return this.secFormat.format(x / 60) + " min"; //$NON-NLS-1$
		}
		if (x < -0.1 || x > 0.1) {
            return this.secFormat.format(x) + "  s"; //$NON-NLS-1$
        }
        x *= 1000;
        if (x < -0.1 || x > 0.1) {
            return this.secFormat.format(x) + " ms"; //$NON-NLS-1$
        }
        x *= 1000;
        if (x < -0.1 || x > 0.1) {
            return this.secFormat.format(x) + " us"; //$NON-NLS-1$
        }
        x *= 1000;
        // Anything still at or below 0.1 us ends in nanoseconds without a further test.
        return this.secFormat.format(x) + " ns"; //$NON-NLS-1$
	}

	/**
	 * The preference is read on every call, so a change to the units takes effect at the next
	 * repaint.
	 */
	private String getUnitsMode() {
		final String mode = Activator.getDefault().getPreferenceStore().getString("units"); //$NON-NLS-1$
		return mode;
	}

	boolean isShowPercentBar() {
		return Activator.getDefault().getPreferenceStore().getBoolean("showBar"); //$NON-NLS-1$
	}

	boolean isShowPercentText() {
		return Activator.getDefault().getPreferenceStore().getBoolean("showPerInTime"); //$NON-NLS-1$
	}

	@Override
	public int getSwtFlags() {
		return SWT.RIGHT;
	}

	/**
	 * Orders arcs by their shown value, so diffs in toggle mode sort by difference. The long
	 * difference is reduced to -1, 0 or 1, and pairs that are not both arcs go to the superclass.
	 */
	public int compare(final Object obj1, final Object obj2) {
		if ((obj1 instanceof IArc) && (obj2 instanceof IArc)) {
            final long diff = getShownIntValue(obj1) - getShownIntValue(obj2);
            if (diff > 0) {
                return 1;
            }
            if (diff == 0) {
                return 0;
            }
            return -1;
        }
        return super.compare(obj1, obj2);
    }

	protected long getShownIntValue(final Object element) {
		final long timeValue = getIntValue(element);
		if (element instanceof ArcDiff) {
			if (this.toggleDiff) {
                return getIntDiff((ArcDiff) element);
            }
        }
        return timeValue;
    }

	protected long getIntValue(final Object element) {
		if (element instanceof IArc) {
			final IArc arc = (IArc) element;
			return arc.getDeepTime();
		}
		return 0;
	}

	public final boolean isToggleDiff() {
		return this.toggleDiff;
	}

	public final void setToggleDiff(final boolean toggleDiff) {
		this.toggleDiff = toggleDiff;
	}

	public final boolean isLocalMode() {
		return this.localMode;
	}

	public final void setLocalMode(final boolean localMode) {
		this.localMode = localMode;
	}

	/**
	 * Shown value divided by the relative total, e.g. 250 of 1000 gives 0.25; a zero total gives
	 * 0.0.
	 */
	public double getPercentValue(final Object element) {
		return getPercentValue(getShownIntValue(element), getRelativeTotal());
	}

	public double getPercentBarValue(final Object element) {
		return getPercentValue(element);
	}

	/**
	 * A single PaintItem listener is added to the whole tree and filters events by the column
	 * index captured here. Its bounds rectangle is reused for every event.
	 */
	@Override
	public void addColumnsListeners(final TreeColumn column) {
		final Tree tree = column.getParent();
		final Display display = tree.getDisplay();
		final int colNumber = tree.indexOf(column);
		final Listener listener = new Listener() {
		    Rectangle bounds = new Rectangle(0, 0, 0, 0);

			public void handleEvent(final Event event) {
			    // Painting happens only for this column, only when the bar or the text preference
			    // is on, and only when the column has a non-zero width.
			    if (event.index == colNumber) {
                    if (!isShowPercentBar() && !isShowPercentText()) {
                        return;
                    }
                } else {
                    return;
                }
				final int colWidth = column.getWidth();
				if (colWidth == 0) {
                    return;
                }
				final TreeItem item = (TreeItem) event.item;
				final Object data = item.getData();
				final GC gc = event.gc;
				this.bounds.x = event.x;
				this.bounds.y = event.y;
				this.bounds.width = colWidth;
				this.bounds.height = event.height;
				paintElement(data, display, gc, this.bounds,true);
			}
		};
		tree.addListener(SWT.PaintItem, listener);
	}

	/**
	 * Percentages for toggled diffs use their magnitude; an increase sets neg and draws the bar in
	 * dark red. Diffs reserve 16 pixels for their icon, and the percentage is capped at 1.
	 */
	public void paintElement(Object data, final Display display,
			final GC gc, final Rectangle bounds,boolean reserveText) {
		final int colWidth = bounds.width;
		if (data == null) return;
		double percent = getPercentBarValue(data);
		boolean neg = false;
		int x_margin = 0;
		boolean diff = false;
		if (data instanceof ArcDiff) {
			if (this.toggleDiff) {
				diff = true;
				neg = percent > 0.0;
				if (percent < 0.0) {
                    percent = -percent;
                }
			}
			x_margin = 16;
		}
		if (percent > 1.0) {
            percent = 1;
        }

		final String timeText = getRealText(data);

		final Color foreground = gc.getForeground();
		final Color background = gc.getBackground();
		final Point size = gc.textExtent("0"); //$NON-NLS-1$
		final Point timeSize = gc.textExtent(timeText);
		final int offset = Math.max(0, (bounds.height - size.y) / 2);
		// The bar and the percentage text are drawn only when the column is wider than the margin
		// plus the time text plus one "0".
		if (colWidth - x_margin - timeSize.x > size.x) {
		    // When reserveText is true, nine "0" widths are kept free for the time text. The bar
		    // length is then maxWith times the percentage, e.g. 200 * 0.3 = 60 pixels.
		    int defTextWidth = reserveText?size.x * 9:0;
			final int maxWith = colWidth - x_margin - defTextWidth;
			final int width = (int) (maxWith * percent);
			final int x = bounds.x + x_margin;
			// The percentage text is clipped to the space left of the right-aligned time, less 14
			// pixels of padding.
			final int x_textClipping_width = Math.min(colWidth - timeSize.x - 14 - x_margin,maxWith);
			final String per = formatPercent(getPercentValue(data), diff);
			final Point perSize = gc.textExtent(per);
			boolean needText = true;
            if (perSize.x + 2 > x_textClipping_width || !isShowPercentText()) {
                needText = false;
            }
			if (needText) {
				gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				gc.setBackground(background);
				gc.setClipping(x, bounds.y, x_textClipping_width, bounds.height);
				gc.drawText(per, x + 2, bounds.y + offset, true);
			}
			if (width > 0 && isShowPercentBar()) {
				gc.setClipping(x, bounds.y, width, bounds.height);
				if (neg) {
					gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_RED));
					gc.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
				} else {
					gc.setForeground(COLOR_BAR_LEFT);
					gc.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
				}
				// The gradient spans the full maxWith but is clipped to width, so the colour scale
				// stays fixed and only the visible length changes.
				gc.fillGradientRectangle(x, bounds.y, maxWith, bounds.height - 2, false);
				if (needText) {
					// The text is redrawn in yellow while clipping is still at the bar width, so
					// only the part over the bar changes colour.
					gc.setForeground(display.getSystemColor(SWT.COLOR_YELLOW));
					gc.drawText(per, x + 2, bounds.y + offset, true);
				}
			}
		}
		// The clipping and the original colours are restored before the time is drawn
		// right-aligned, 7 pixels from the column's edge.
		gc.setClipping(bounds.x + x_margin, bounds.y, bounds.width, bounds.height);
		gc.setForeground(foreground);
		gc.setBackground(background);
		gc.drawText(timeText, bounds.x + colWidth - timeSize.x - 7, bounds.y + offset, true);
	}

	protected Color getDefaultMarkerColorLeft() {
		return Activator.getDefault().getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
	}

	protected double getPercentValue(final long intValue,
			final long relativeTotal) {
		if (relativeTotal == 0) {
            return 0.0;
        }
        return ((double) intValue) / relativeTotal;
    }

	protected long getRelativeTotal() {
		if (isLocalMode()) {
            return getDataHolder().getLocalTotal();
        }
        return getDataHolder().getAppTotal();
	}

	/**
	 * Keeps at least two integer digits, so 0.0525 prints as "05.25%".
	 */
	DecimalFormat perFormat = new DecimalFormat("#00.00%"); //$NON-NLS-1$

	private final Color COLOR_BAR_LEFT;

	public String getPercent(final IArc arc) {
		final double x = getPercentValue(arc);
		return formatPercent(x, this.toggleDiff && arc instanceof ArcDiff);
	}

	/**
	 * Zero gives "". Unsigned values close to 1 give "100.0%", and magnitudes below 0.0001 give
	 * "<0.01%", whatever their sign. Signed positive values get a "+", e.g. 0.123 gives "+12.30%";
	 * negative values keep the formatter's minus sign.
	 */
	public String formatPercent(double x, final boolean sign) {
		if (x == 0.0) {
            return ""; //$NON-NLS-1$
        }
        final double ax = x > 0 ? x : -x;
        if (!sign && x >= 0.99995 && x < 1.0001) {
            return "100.0%"; //$NON-NLS-1$
        }
        if (ax < 0.0001) {
            return "<0.01%"; //$NON-NLS-1$
        }
        return (sign && x > 0 ? "+" : "") + this.perFormat.format(x); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
