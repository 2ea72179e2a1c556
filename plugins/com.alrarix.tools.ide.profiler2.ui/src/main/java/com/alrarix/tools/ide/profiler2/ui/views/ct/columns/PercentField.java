/*
 * Right-aligned percent column built on TimeField and hidden by default. getRealText formats an
 * arc's percent value, signed for diff arcs when toggleDiff is set and negated for arcs found only
 * in the old session; MessageField also uses it as its name prefix. The tooltip explains the ratio
 * for plain arcs and compares old and new values for diff arcs.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcDiff;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class PercentField extends TimeField {

	public PercentField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Percent";
	}

	public int getPreferredWidth() {
		return 60;
	}

	public String getRealText(Object element) {
		if (element instanceof IArc) {
			IArc arc = (IArc) element;
			double per = 0;
			// toggleDiff is inherited state. When it is off, a diff arc is formatted like a plain
			// arc.
			if (arc instanceof ArcDiff && toggleDiff) {
				ArcDiff diff = (ArcDiff) element;
				double x1 = getPercentValue(arc);
				// An old-only arc is shown negative, so 12.5 becomes -12.5. New-only and matched
				// arcs keep their value unchanged.
				if (diff.isOnlyOldArc()) {
					per = -x1;
				} else if (diff.isOnlyNewArc()) {
					per = x1;
				} else {
					per = x1;
				}
				return formatPercent(per, true);
			}
			per = getPercentValue(arc);
			return formatPercent(per, false);
		}
		return "?";
	}

	public String getToolTipText(Object element) {
		if (element instanceof ArcDiff) {
			ArcDiff diff = (ArcDiff) element;
			double per = getPercentValue(element);
			if (diff.isOnlyNewArc()) {
				return formatPercent(per, true) + "\n"
						+ "This element is new";
			} else if (diff.isOnlyOldArc()) {
				return formatPercent(per, true) + "\n"
						+ "This element only exists in previous session";
			}
			per = getPercentValue(diff.getNewArc());
			double oldPer = getPercentValue(diff.getOldArc());
			// diffT is the change in percent points. Old 20 and new 25 give diffT 5, and the
			// change relative to old is 5/20 = 0.25.
			double diffT = per - oldPer;
			String diffNorm = formatPercent(diffT, true);
			String old = "Old: " + formatPercent(oldPer, true) + "\n";
			String now = "New: " + formatPercent(per, true) + "\n";
			String pre = old + now;
			// Equality is tested exactly, so only identical values report no difference.
			if (diffT == 0.0) {
				return pre + "No difference";
			} else {
				double percent = diffT / oldPer;
				pre += "Change: " + diffNorm + "\n";
				pre += "Time diff:" + formatPercent(percent, true);
			}
			return pre;
		}
		// Plain arcs show the header tooltip, then node time over application total, then the
		// resulting percent value.
		String time = normalizeTime(getIntValue(element));
		String app = normalizeTime(getAppTotal());
		return getToolTipText() + "\n" + "(" + time + ")" + "/" + "(" + app
				+ ")=" + getPercentValue(element);
	}

	public String getToolTipText() {
		// localMode is inherited state; here it changes only the wording of the header tooltip.
		if(localMode) {
			return "Percent of node time divided by local root time";
		}
		return "Percent of node time divided by total time";
	}
	
	public Image getImage(Object element) {
		return null;
	}

	public boolean getDefaultEnabled() {
		return false;
	}

	public int getSwtFlags() {
		return SWT.RIGHT;
	}

	boolean isShowPercentText() {
		return false;
	}
}
