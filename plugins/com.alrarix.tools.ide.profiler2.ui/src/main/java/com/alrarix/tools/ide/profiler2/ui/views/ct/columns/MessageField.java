/*
 * Name column of the call tree. The text is the arc's name, or the callee name for call-pair
 * values unless showFromLabel is set. Self nodes get a ' (self)' suffix; when showPer is set,
 * other rows get a bracketed prefix with the percent text from the column manager's PercentField.
 * The icon is chosen by arc role, and long tooltips are wrapped.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValue;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueCallPair;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.swt.graphics.Image;

public class MessageField extends ProfField {
	private boolean showFromLabel;
	private boolean showPer;
	/**
	 * Icons are looked up once when the field is created and reused for every row.
	 */
	private Image inImage = Activator.getDefault().getImage(
			"icons/outgo_synch.gif");
	private Image outImage = Activator.getDefault().getImage(
			"icons/stckframe_obj.gif");
	private Image selfImage = UtilsUIPlugin.getDefault().getImage(
			"icons/obj16/function.gif");

	private Image folderImage = Activator.getDefault().getImage(
			"icons/hierarchy_co.gif");

	public MessageField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Name";
	}

	public int getPreferredWidth() {
		return 250;
	}

	public String getToolTipText(Object element) {
		String text = getText(element);
		// Text is cut into 60-character pieces, each followed by a backslash and a newline. For
		// example, 130 characters give pieces of 60, 60 and 10.
		final int cutOff = 60;
		if (text.length() < cutOff) {
			return text;
		}
		String res = "";
		while (text.length() > cutOff) {
			res += text.substring(0, cutOff) + "\\\n";
			text = text.substring(cutOff);
		}
		res += text;
		return res;
	}

	public String getText(Object element) {
		if (element instanceof IArc) {
			IArc arc = (IArc) element;
			ArcValue value = arc.getValue();
			String name;
			if (showFromLabel) {
				name = value.getName();
			} else if (arc.getValue() instanceof ArcValueCallPair) {
				name = value.getToName();
			} else {
				name = value.getName();
			}
			// Self nodes return before the percent prefix, so showPer never applies to them.
			if (arc.getRole() == ArcRole.SELF_NODE) {
				return name + " (self)";
			}
			if (showPer) {
				// The prefix uses PercentField's getRealText, so it follows that field's own diff
				// settings.
				PercentField fPercent = getColumnManager().getPercentField();
				return "[" + fPercent.getRealText(element) + "] " + name;
			}

			return name;
		}
		return "?";
	}

	public final void setShowFromLabel(boolean showFromLabel) {
		this.showFromLabel = showFromLabel;
	}

	/**
	 * Stack nodes get outImage, child nodes inImage and fake nodes folderImage. Every other role,
	 * self nodes included, gets selfImage.
	 */
	public Image getImage(Object obj) {
		if (obj instanceof IArc) {
			IArc arc = (IArc) obj;
			if (arc.getRole() == ArcRole.STACK_NODE) {
				return outImage;
			} else if (arc.getRole() == ArcRole.CHIELD_NODE) {
				return inImage;
			} else if (arc.getRole() == ArcRole.FAKE_NODE) {
				return folderImage;
			} else {
				return selfImage;
			}
		}
		// Non-arc elements get no image.
		return null;
	}

	public boolean isShowPer() {
		return showPer;
	}

	public void setShowPer(boolean showPer) {
		this.showPer = showPer;
	}
}
