/*
 * Shapes the top trim bar of the "IDEWindow" trimmed window when the application model is
 * processed, and does nothing if no such window exists. The first top trim bar is kept only if
 * tagged "QNXTop"; otherwise it is removed and a new tagged bar is inserted ahead of the window's
 * other trim bars. The bar's tool controls are then matched by element id: the old iteration
 * toolbar is removed, the perspective switcher is moved to the end, and any missing spacer, glue
 * or main toolbar control is created. Each new control goes in at index 0, so when all three are
 * created they read toolbar, glue, spacer from the left, which QNXTrimBarLayout joins into one
 * glued segment.
 */
package com.alrarix.tools.ide.ui.e4;

import java.util.ArrayList;
import java.util.List;

import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;

public class ToolbarInjectionProcessor {
	
	private static final String WINDOW_ID = "IDEWindow";
	private static final String TOP_TRIMBAR_ID = "com.alrarix.tools.ide.ui.e4.trimbar.top";
	private static final String TOOLBAR_CLASS_URI=
			"bundleclass://com.alrarix.tools.ide.debug.ui/com.alrarix.tools.ide.debug.ui.internal.LaunchToolBar";
	/**
	 * Glue and spacer use the same contribution class; QNXTrimBarLayout tells them apart only by
	 * the GLUE or SPACER tag added below.
	 */
	private static final String GLUE_CLASS_URI=
			"bundleclass://org.eclipse.e4.ui.workbench.renderers.swt/org.eclipse.e4.ui.workbench.renderers.swt.LayoutModifierToolControl";
	private static final String SPACER_CLASS_URI=
			"bundleclass://org.eclipse.e4.ui.workbench.renderers.swt/org.eclipse.e4.ui.workbench.renderers.swt.LayoutModifierToolControl";
	private static final String OLD_ID = "com.alrarix.tools.ide.ui.e4.iterationToolbar";
	private static final String PERSPECTIVE_SWITCHER_ID = "PerspectiveSwitcher";
	private static final String PERSPECTIVE_SWITCHER_CLASS_URI =
			"bundleclass://org.eclipse.ui.workbench/" +
			"org.eclipse.e4.ui.workbench.addons.perspectiveswitcher.PerspectiveSwitcher";

	@Inject
	MApplication application;

	@Execute
	public void execute() {
		MTrimmedWindow window = null;
		// Only the first trimmed window with this id is changed.
		for (MWindow w : application.getChildren()) {
			if (w instanceof MTrimmedWindow && WINDOW_ID.equals(w.getElementId())) {
				window = (MTrimmedWindow)w;
				break;
			}
		}
		if (window == null) {
			return;
		}
		MTrimBar topTrimBar = null;
		MToolControl qnxToolbar = null;
		MToolControl qnxGlue = null;
		MToolControl qnxSpacer = null;
		MToolControl oldToolbar = null;
		MToolControl perspectiveSwitcher = null;
		// Reuse the first top trim bar only if it is tagged as ours, otherwise replace it
		List<MTrimBar> topTrimBars = collectTrimBars(window, SideValue.TOP);
		// Only the first bar on the TOP side is checked; any later top bars are left as they are.
		if (!topTrimBars.isEmpty()) {
			topTrimBar = topTrimBars.get(0);
			if (!topTrimBar.getTags().contains("QNXTop")) {
				window.getTrimBars().remove(topTrimBar);
				topTrimBar = null;
			}
		}
		if (topTrimBar == null) {
			topTrimBar = MBasicFactory.INSTANCE.createTrimBar();
			topTrimBar.setElementId(TOP_TRIMBAR_ID);
			topTrimBar.setSide(SideValue.TOP);
			topTrimBar.getTags().add("QNXTop");
			// Index 0 places the new bar before every existing trim bar of the window.
			window.getTrimBars().add(0, topTrimBar);
		}
		// Find the id's of the elements we care about
		for (MTrimElement trimElement : topTrimBar.getChildren()) {
			if (trimElement instanceof MToolControl) {
				String id = trimElement.getElementId();
				if (QNXTrimBarLayout.TOOLBAR_ID.equals(id)) {
					qnxToolbar = (MToolControl)trimElement;
				}
				else if (QNXTrimBarLayout.TOOLBAR_GLUE_ID.equals(id)) {
					qnxGlue = (MToolControl)trimElement;
				}
				else if (QNXTrimBarLayout.TOOLBAR_SPACER_ID.equals(id)) {
					qnxSpacer = (MToolControl)trimElement;
				}
				else if (OLD_ID.equals(id)) {
					oldToolbar = (MToolControl)trimElement;
				}
				else if (PERSPECTIVE_SWITCHER_ID.equals(id)) {
					perspectiveSwitcher = (MToolControl)trimElement;
				}
			}
		}
		if (oldToolbar != null) {
			topTrimBar.getChildren().remove(oldToolbar);
		}
		// move the perspective switcher in-line
		if (perspectiveSwitcher != null) {
			// Removing and re-adding moves the switcher to the end of the bar, after the main
			// toolbar controls, and forces it to be rendered with the workbench perspective
			// switcher class.
			topTrimBar.getChildren().remove(perspectiveSwitcher);
			perspectiveSwitcher.setContributionURI(PERSPECTIVE_SWITCHER_CLASS_URI);
			perspectiveSwitcher.setContributorURI(null);
			perspectiveSwitcher.setToBeRendered(true);
			topTrimBar.getChildren().add(perspectiveSwitcher);
		}
		// Now we create what the trimbar should contain
		if (qnxSpacer == null) {
			qnxSpacer = MMenuFactory.INSTANCE.createToolControl();
			qnxSpacer.setElementId(QNXTrimBarLayout.TOOLBAR_SPACER_ID);
			qnxSpacer.setContributionURI(SPACER_CLASS_URI);
			List<String> qnxSpacerTags = qnxSpacer.getTags();
			if (!qnxSpacerTags.contains(QNXTrimBarLayout.SPACER)) {
				qnxSpacerTags.add(QNXTrimBarLayout.SPACER);
			}
			// Spacer is created first so that the glue and then the toolbar, each inserted at
			// index 0, end up to its left.
			topTrimBar.getChildren().add(0, qnxSpacer);
		}
		if (qnxGlue == null) {
			qnxGlue = MMenuFactory.INSTANCE.createToolControl();
			qnxGlue.setElementId(QNXTrimBarLayout.TOOLBAR_GLUE_ID);
			qnxGlue.setContributionURI(GLUE_CLASS_URI);
			List<String> qnxGlueTags = qnxGlue.getTags();
			if (!qnxGlueTags.contains(QNXTrimBarLayout.GLUE)) {
				qnxGlueTags.add(QNXTrimBarLayout.GLUE);
			}
			topTrimBar.getChildren().add(0, qnxGlue);
		}
		if (qnxToolbar == null) {
			qnxToolbar = MMenuFactory.INSTANCE.createToolControl();
			qnxToolbar.setElementId(QNXTrimBarLayout.TOOLBAR_ID);
			qnxToolbar.setContributionURI(TOOLBAR_CLASS_URI);
			// Inserted last at index 0, the toolbar becomes the leftmost control on the bar.
			topTrimBar.getChildren().add(0, qnxToolbar);
		}
	}

	private static List<MTrimBar> collectTrimBars(MTrimmedWindow window, SideValue side) {
		// Keeps the window's trim bar order, so get(0) in execute is the first TOP bar; the list
		// is empty if none match.
		List<MTrimBar> trimBars = new ArrayList<MTrimBar>();
		for (MTrimBar trimBar : window.getTrimBars()) {
			if (trimBar.getSide() == side) {
				trimBars.add(trimBar);
			}
		}
		return trimBars;
	}

	private static List<MTrimmedWindow> collectTrimmedWindows(MApplication application) {
		List<MTrimmedWindow> trimmedWindows = new ArrayList<MTrimmedWindow>();
		for (MWindow window : application.getChildren()) {
			if (window instanceof MTrimmedWindow) {
				trimmedWindows.add((MTrimmedWindow)window);
			}
		}
		return trimmedWindows;
	}

}
