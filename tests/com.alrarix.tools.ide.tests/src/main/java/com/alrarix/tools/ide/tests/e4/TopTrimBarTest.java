package com.alrarix.tools.ide.tests.e4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.e4.Activator;
import com.alrarix.tools.ide.ui.e4.QNXTrimBarLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The model processor puts the QNX top trim bar first in the IDE window,
 * with the launch toolbar, glue and spacer first in it; the product's renderer factory lays it
 * out; the plug-in's shared images load.
 */
public class TopTrimBarTest {

	private static MTrimBar topTrimBar() {
		MApplication application = PlatformUI.getWorkbench().getService(MApplication.class);
		MTrimmedWindow window = null;
		for (MWindow next : application.getChildren())
			if ("IDEWindow".equals(next.getElementId())) //$NON-NLS-1$
				window = (MTrimmedWindow) next;
		assertNotNull(window);
		return window.getTrimBars().get(0);
	}

	@Test
	public void ideWindowHasTheQnxTopTrimBar() throws Exception {
		MTrimBar top = topTrimBar();
		// the workbench renames the top trim bar to its main toolbar; the tag stays
		assertTrue(top.getTags().contains("QNXTop")); //$NON-NLS-1$
		List<String> ids = new ArrayList<>();
		for (MTrimElement element : top.getChildren())
			ids.add(element.getElementId());
		assertEquals(List.of(QNXTrimBarLayout.TOOLBAR_ID, QNXTrimBarLayout.TOOLBAR_GLUE_ID, QNXTrimBarLayout.TOOLBAR_SPACER_ID), ids.subList(0, 3));
		Object widget = top.getWidget();
		assertTrue(String.valueOf(widget), UiSupport.sync(() -> ((Composite) widget).getLayout()) instanceof QNXTrimBarLayout);
	}

	// A layout pass with no size pass before it (as when a restored editor is laid out)
	// reuses the rows of the last size pass; it lays the bar out as the first pass did
	@Test
	public void layoutAgainFromTheLastRowsKeepsTheBounds() throws Exception {
		Composite bar = (Composite) topTrimBar().getWidget();
		UiSupport.sync(() -> {
			Control spacer = null;
			for (Control child : bar.getChildren()) {
				MUIElement element = (MUIElement) child.getData("modelElement"); //$NON-NLS-1$
				if (element != null && element.getTags().contains(QNXTrimBarLayout.SPACER) && child.isVisible())
					spacer = child;
			}
			assertNotNull(spacer);
			bar.computeSize(bar.getSize().x, SWT.DEFAULT, true);
			bar.layout(true);
			List<Rectangle> first = new ArrayList<>();
			for (Control child : bar.getChildren())
				first.add(child.getBounds());
			bar.layout(true);
			List<Rectangle> second = new ArrayList<>();
			for (Control child : bar.getChildren())
				second.add(child.getBounds());
			assertEquals(first, second);
			return null;
		});
	}

	@Test
	public void sharedImagesLoad() throws Exception {
		List<String> missing = new ArrayList<>();
		for (Field field : Activator.class.getFields()) {
			if (!field.getName().startsWith("IMG_") || !Modifier.isStatic(field.getModifiers())) //$NON-NLS-1$
				continue;
			String key = (String) field.get(null);
			// declared, but registered and used by no one
			if (key.isEmpty() || key.equals(Activator.IMG_INACTIVE) || key.equals(Activator.IMG_CHECKMARK))
				continue;
			if (UiSupport.sync(() -> Activator.getDefault().getImage(key)) == null)
				missing.add(key);
		}
		assertTrue(missing.toString(), missing.isEmpty());
	}
}
