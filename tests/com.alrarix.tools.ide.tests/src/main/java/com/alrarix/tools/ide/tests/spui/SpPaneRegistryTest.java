/*
 * Runs three checks on a sample trace. Every pane the registry lists for it is created and built
 * on a canvas in a throwaway shell. A Timeline stack keeps its shown window when its horizontal
 * bar reports a scroll that leaves the thumb where it is. A Timebar releases its image and its
 * listener registration once its shell is disposed. Each test creates its widgets inside
 * UiSupport.sync, disposes them in finally blocks, and deletes its project at the end.
 */
package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.Timebar;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneDescriptor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The panes the pane plug-ins contribute to the Panes extension point are all offered
 * for a kernel trace; each descriptor makes a new pane for each stack, which builds its controls
 * on the canvas the editor's pane stack gives it and draws the trace.
 */
public class SpPaneRegistryTest {

	@Test
	public void contributedPanesShowTheTrace() throws Exception {
		IProject project = UiSupport.project("spuipanes"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			ITraceEventProvider provider = SpUi.sample(kev);
			Collection<String> names = IPaneRegistry.INSTANCE.getContributedPaneNames(provider);
			// containsAll allows further panes to be listed; on failure the message prints the
			// full list.
			assertTrue(names.toString(), names.containsAll(Arrays.asList("Summary", "CPU Usage", "CPU Activity", "Timeline", "Element Activity", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"Partition Summary", "Partition Timeline", "CPU Migration", "Inter CPU Communication"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			UiSupport.sync(() -> {
				for (String name : names) {
					IPaneDescriptor descriptor = IPaneRegistry.INSTANCE.getPaneDescriptor(name, provider);
					assertEquals(name, descriptor.getName());
					ISystemProfilerPane pane = descriptor.createPane();
					// Each call must return a new pane object.
					assertNotSame(name, pane, descriptor.createPane());
					Shell shell = new Shell(Display.getCurrent());
					shell.setLayout(new FillLayout());
					PaneInfo info = new PaneInfo(provider, kev, SpUi.window());
					try {
						// The canvas style follows the descriptor's scrollbar flags, as the pane
						// expects the canvas it is given.
						Canvas canvas = new Canvas(shell, SWT.NO_BACKGROUND | (descriptor.hasVerticalScrollbar() ? SWT.V_SCROLL : 0)
								| (descriptor.hasHorizontalScrollbar() ? SWT.H_SCROLL : 0));
						// Pane info is set before createControls.
						pane.setPaneInfo(info);
						pane.createControls(canvas);
						shell.setSize(800, 400);
						shell.open();
						// The condition is never true, so this waits out the whole 300 for the
						// shell to lay out and paint.
						UiSupport.waitFor(() -> false, 300);
						// A pane counts as built when it added child controls or a paint listener
						// to the canvas.
						assertTrue(name, canvas.getChildren().length > 0 || canvas.getListeners(SWT.Paint).length > 0);
					} finally {
						// as the editor's stack: the pane goes before its canvas
						pane.dispose();
						info.dispose();
						shell.dispose();
					}
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void horizontalBarScrollsFromTheShownWindow() throws Exception {
		IProject project = UiSupport.project("spuiscroll"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			ITraceEventProvider provider = SpUi.sample(kev);
			UiSupport.sync(() -> {
				Shell shell = new Shell(Display.getCurrent());
				shell.setLayout(new FillLayout());
				StackedPanesContainer stack = null;
				try {
					stack = new StackedPanesContainer(new SashForm(shell, SWT.HORIZONTAL), "Timeline", provider, kev, SpUi.window()); //$NON-NLS-1$
					shell.setSize(800, 400);
					shell.open();
					// the second quarter of the trace is shown
					long quarter = (provider.getEndCycle() - provider.getStartCycle()) / 4;
					PaneInfo info = stack.getPaneInfo();
					info.setCycles(provider.getStartCycle() + quarter, provider.getStartCycle() + 2 * quarter);
					UiSupport.processEvents();
					// a scroll event that leaves the thumb where it is keeps the window
					ScrollBar bar = UiSupport.find(shell, Canvas.class).stream().map(Canvas::getHorizontalBar).filter(b -> b != null).findFirst().get();
					// A bare event leaves the bar's selection as it was, as a scroll that does not
					// move the thumb.
					bar.notifyListeners(SWT.Selection, new Event());
					// The tolerance of 1 + quarter / 1000 allows for the bar's rounding; with
					// quarter 250 the start may be off by 1.25 cycles.
					assertEquals(provider.getStartCycle() + quarter, info.getStartCycle(), 1 + quarter / 1000.0);
				} finally {
					// stack is still null when the constructor threw.
					if (stack != null)
						stack.dispose();
					shell.dispose();
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void timebarIsReleasedWithItsParent() throws Exception {
		IProject project = UiSupport.project("spuitimebar"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			ITraceEventProvider provider = SpUi.sample(kev);
			UiSupport.sync(() -> {
				Shell shell = new Shell(Display.getCurrent());
				shell.setLayout(new GridLayout());
				// var keeps the anonymous type, so notifies can be called; the subclass reads
				// PaneInfo's listeners field directly.
				var info = new PaneInfo(provider, kev, SpUi.window()) {
					boolean notifies(Object listener) {
						return listeners.contains(listener);
					}
				};
				try {
					Image[] lock = new Image[1];
					// The instance initializer copies the Timebar's lockImage into the array, so
					// the image can be checked after disposal.
					Timebar bar = new Timebar(shell, SWT.NO_BACKGROUND) {
						{
							lock[0] = lockImage;
						}
					};
					bar.setPaneInfo(info);
					// the editor closes: the shell takes its children with it
					shell.dispose();
					// Disposing the shell must dispose the image and remove the bar from the
					// info's listeners.
					assertTrue(lock[0].isDisposed());
					assertFalse(info.notifies(bar));
				} finally {
					info.dispose();
					// Disposes the shell only if a failure came before the shell was disposed
					// above.
					if (!shell.isDisposed())
						shell.dispose();
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}
}
