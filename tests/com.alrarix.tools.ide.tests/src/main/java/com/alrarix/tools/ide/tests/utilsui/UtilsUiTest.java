/*
 * Each test builds a small widget tree in a fresh Shell on the display thread through
 * UiSupport.sync and disposes it in a finally block, so a failing assertion leaves no window open.
 * Most tests drive widgets with notifyListeners, since SWT setters such as setSelection send no
 * Selection event. The other checks cover disposal, image caching, layout and how dialogs react to
 * their controls. Dialogs are opened without blocking or only created, so the test can read their
 * widgets and close them itself.
 */
package com.alrarix.tools.ide.tests.utilsui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.swt.ListSelectionDialog;
import com.alrarix.tools.swt.SelectionCapsule;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.elements.Pair;
import com.alrarix.tools.utils.ui.controls.CButton;
import com.alrarix.tools.utils.ui.controls.CListCombo;
import com.alrarix.tools.utils.ui.controls.DefaultListItem;
import com.alrarix.tools.utils.ui.controls.ImageWell;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.jface.IRadioGroup;
import com.alrarix.tools.utils.ui.jface.ITabFolderPage;
import com.alrarix.tools.utils.ui.jface.TabbedDialog;
import com.alrarix.tools.utils.ui.jface.UIFactory;
import com.alrarix.tools.utils.ui.navbar.BreadcrumbNavigationBar;
import com.alrarix.tools.utils.ui.navbar.BreadcrumbNavigationItem;
import com.alrarix.tools.utils.ui.navbar.IStatusListener;
import com.alrarix.tools.utils.ui.navbar.IStatusProvider;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.HyperlinkFieldEditor;
import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditor;
import com.alrarix.tools.utils.ui.preferences.PreferenceEditorsCollection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * The UI library's shared images and the grouped field editor of preference pages; the
 * image well, selection capsule and list selection dialog of its controls.
 */
public class UtilsUiTest {

	/**
	 * assertSame, not assertEquals: a second lookup of the same path must return the very same
	 * Image instance rather than a new load.
	 */
	@Test
	public void imagesAreLoadedOnceFromThePlugin() throws Exception {
		UiSupport.sync(() -> {
			assertNotNull(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png")); //$NON-NLS-1$
			assertSame(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png"), //$NON-NLS-1$
					UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png")); //$NON-NLS-1$
			return null;
		});
	}

	@Test
	public void groupedEditorsLoadAndStoreThroughThePage() throws Exception {
		PreferenceStore store = new PreferenceStore();
		// The default true makes the check box start selected, so the later false can only come
		// from the page storing the edited value.
		store.setDefault("assets", true); //$NON-NLS-1$
		UiSupport.sync(() -> {
			FieldEditorPreferencePage page = new FieldEditorPreferencePage(FieldEditorPreferencePage.GRID) {
				@Override
				protected void createFieldEditors() {
					FieldEditorPreferencePage self = this;
					addField(new GroupFieldEditor("", "Packaging", getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						protected void createFieldEditors() {
							// The nested boolean editor is registered with self, the outer page,
							// and the test then expects that page's performOk to write its value.
							addField(new BooleanFieldEditor("assets", "Create an assets folder", getFieldEditorParent()), self); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
				}
			};
			page.setPreferenceStore(store);
			Shell shell = new Shell();
			try {
				page.createControl(shell);
				Group group = UiSupport.find(page.getControl(), Group.class).get(0);
				Button check = UiSupport.find(group, Button.class).get(0);
				assertTrue(check.getSelection());
				check.setSelection(false);
				// setSelection alone fires no event, so the Selection event is sent by hand for
				// the editor to take up the new state before performOk.
				check.notifyListeners(org.eclipse.swt.SWT.Selection, null);
				assertTrue(page.performOk());
				assertFalse(store.getBoolean("assets")); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void imageWellReloadsAFileThatFailedToLoad() throws Exception {
		File file = File.createTempFile("well", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Text bytes in a .png file make the first load fail; the empty error handler keeps
			// that failure from ending the test.
			Files.write(file.toPath(), "not yet written".getBytes()); //$NON-NLS-1$
			UiSupport.sync(() -> {
				Shell shell = new Shell();
				try {
					CLabel label = new CLabel(shell, SWT.NONE);
					label.setSize(100, 100);
					ImageWell well = new ImageWell(label);
					well.setErrorHandler(e -> { });
					well.setImage(file);
					assertNull(label.getImage());
					ImageLoader loader = new ImageLoader();
					// An 8 by 8 image with 24-bit direct colour and red, green and blue masks is
					// written over the same file. The second setImage of that same File must now
					// show it, so the earlier failed load is not remembered.
					loader.data = new ImageData[] { new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
					loader.save(file.getPath(), SWT.IMAGE_PNG);
					well.setImage(file);
					assertNotNull(label.getImage());
				} finally {
					shell.dispose();
				}
				return null;
			});
		} finally {
			file.delete();
		}
	}

	@Test
	public void selectionCapsuleDisposesAfterItsControls() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				Composite parent = new Composite(shell, SWT.NONE);
				Text text = new Text(parent, SWT.BORDER);
				SelectionCapsule capsule = SelectionCapsule.on(parent);
				// The child text is disposed before the capsule, and the capsule must then dispose
				// without an exception; the test asserts nothing beyond that.
				text.dispose();
				capsule.dispose();
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void selectionCapsuleRestoresANestedTreeItem() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				Tree tree = new Tree(shell, SWT.NONE);
				TreeItem parent = new TreeItem(tree, SWT.NONE);
				parent.setData("parent"); //$NON-NLS-1$
				TreeItem child = new TreeItem(parent, SWT.NONE);
				child.setData("child"); //$NON-NLS-1$
				// The child sits one level below the root item. restoreSelection is given the tree
				// and the data value "child", and must find and select that nested item.
				parent.setExpanded(true);
				SelectionCapsule capsule = SelectionCapsule.on(shell);
				capsule.restoreSelection(Pair.of(tree, Collections.singleton("child"))); //$NON-NLS-1$
				assertArrayEquals(new TreeItem[] { child }, tree.getSelection());
				capsule.dispose();
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void shiftUpKeepsTheOrderBelowTheFixedRows() throws Exception {
		UiSupport.sync(() -> {
			ListSelectionDialog dialog = new ListSelectionDialog(null, "Columns"); //$NON-NLS-1$
			// The dialog starts with four chosen columns and no available ones. With PID and State
			// (indices 1 and 2) selected, Shift Up must leave the items and the selection as they
			// were, so nothing moves above Name at index 0.
			dialog.setStartState(new String[0], new String[] { "Name", "PID", "State", "CPU" }, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// The dialog holds two SWT lists; the second, at index 1, is the one the chosen
				// columns are read from.
				List chosen = UiSupport.find(dialog.getShell(), List.class).get(1);
				chosen.setSelection(new int[] { 1, 2 });
				for (Button button : UiSupport.find(dialog.getShell(), Button.class))
					if ("Shift Up".equals(button.getText())) //$NON-NLS-1$
						button.notifyListeners(SWT.Selection, null);
				assertArrayEquals(new String[] { "Name", "PID", "State", "CPU" }, chosen.getItems()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				assertArrayEquals(new int[] { 1, 2 }, chosen.getSelectionIndices());
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	@Test
	public void radioGroupReportsAClickOnceAndFindsButtonsByValue() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				Button first = UIFactory.associate(new Button(shell, SWT.RADIO), "first"); //$NON-NLS-1$
				Button second = UIFactory.associate(new Button(shell, SWT.RADIO), "second"); //$NON-NLS-1$
				IRadioGroup<String> group = UIFactory.radioGroup("first", first, second); //$NON-NLS-1$
				int[] calls = { 0 };
				group.bind(new Block<String>() {
					public void apply(String value) {
						calls[0]++;
					}
				});
				second.setSelection(true);
				// The bound block must run exactly once for this click. The group must then report
				// the second button's value and find the first button by its value.
				second.notifyListeners(SWT.Selection, new Event());
				assertEquals(1, calls[0]);
				assertEquals("second", group.getSelection()); //$NON-NLS-1$
				assertSame(first, group.getRadioButton("first")); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void itemSelectorMovesOnlyASingleSelectedItem() throws Exception {
		PreferenceStore store = new PreferenceStore();
		// Three items, a, b and c, with their shown flags. Two selected rows leave the first
		// button of the button box disabled, and a single selected row enables it.
		store.setValue("columns", "a=true,b=true,c=false"); //$NON-NLS-1$ //$NON-NLS-2$
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				shell.setLayout(new GridLayout(2, false));
				ItemSelectorEditor editor = new ItemSelectorEditor("columns", "", shell); //$NON-NLS-1$ //$NON-NLS-2$
				editor.setPreferenceStore(store);
				editor.load();
				Table table = (Table) editor.getViewer().getControl();
				table.setSelection(new int[] { 1, 2 });
				table.notifyListeners(SWT.Selection, new Event());
				Button up = UiSupport.find(editor.getButtonBoxControl(shell), Button.class).get(0);
				assertFalse(up.isEnabled());
				table.setSelection(1);
				table.notifyListeners(SWT.Selection, new Event());
				assertTrue(up.isEnabled());
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void breadcrumbBarTakesAnActiveGroupBeforeItsControlAndAfterClearing() throws Exception {
		IStatusProvider provider = new IStatusProvider() {
			public IStatus getStatus() {
				return Status.OK_STATUS;
			}

			public void addListener(IStatusListener statusListener) {
			}

			public void removeListener(IStatusListener statusListener) {
			}
		};
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				BreadcrumbNavigationBar bar = new BreadcrumbNavigationBar();
				BreadcrumbNavigationItem first = new BreadcrumbNavigationItem();
				first.setText("first"); //$NON-NLS-1$
				first.addStatusProvider(provider);
				bar.addGroup(first);
				// The active provider is set before the control exists, and after createControl
				// the first item must be active. After clearGroups, adding one group must give a
				// count of 1, not 2.
				bar.setActive(provider);
				bar.createControl(shell);
				assertTrue(first.isActive());
				bar.clearGroups();
				BreadcrumbNavigationItem second = new BreadcrumbNavigationItem();
				second.setText("second"); //$NON-NLS-1$
				bar.addGroup(second);
				assertEquals(1, bar.getNbrOfItems());
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void editorsCollectionLaysOutAMadeLinkWithoutMakingItAgain() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				PreferenceEditorsCollection editors = new PreferenceEditorsCollection(shell, SWT.NONE);
				editors.addField(new HyperlinkFieldEditor("See <a>the manual</a>", editors.getFieldEditorParent())); //$NON-NLS-1$
				// Laying out again must reuse the link the hyperlink editor already made, so
				// exactly one Link is expected afterwards.
				editors.adjustGridLayout();
				assertEquals(1, UiSupport.find(editors, Link.class).size());
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void buttonClosedWhileItAnimatesStopsAnimating() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			CButton button = new CButton(shell, SWT.DROP_DOWN);
			button.setDropDownActive(true);
			// The shell is disposed while the drop-down animation runs. Exceptions the event loop
			// meets over the next 200 ms are collected instead of handled, and the old handler is
			// put back before the list is checked, which must be empty.
			shell.dispose();
			// what the event loop meets is kept here rather than logged; the animation steps every 15 ms
			java.util.List<RuntimeException> thrown = new java.util.ArrayList<>();
			java.util.function.Consumer<RuntimeException> handler = Display.getCurrent().getRuntimeExceptionHandler();
			Display.getCurrent().setRuntimeExceptionHandler(thrown::add);
			try {
				UiSupport.waitFor(() -> false, 200);
			} finally {
				Display.getCurrent().setRuntimeExceptionHandler(handler);
			}
			assertTrue(thrown.toString(), thrown.isEmpty());
			return null;
		});
	}

	@Test
	public void buttonClickReachesItsSelectionListeners() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				CButton button = new CButton(shell, SWT.NONE);
				button.setSize(60, 20);
				int[] calls = { 0 };
				button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> calls[0]++));
				Event up = new Event();
				up.button = 1;
				up.x = 5;
				up.y = 5;
				// A mouse-up of button 1 at (5, 5), inside the 60 by 20 bounds, must count as one
				// click and reach the selection listener once.
				button.notifyListeners(SWT.MouseUp, up);
				assertEquals(1, calls[0]);
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void comboClosedWithItsShellTakesItsPopupList() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			CListCombo combo = new CListCombo(shell, SWT.NONE);
			// The shell is disposed outside any finally block because that disposal is the step
			// under test; the combo's popup list must be disposed with it.
			shell.dispose();
			assertTrue(combo.getList().isDisposed());
			return null;
		});
	}

	@Test
	public void listItemImagesClearWithNull() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			// An Image is not a widget, so disposing the shell leaves it alone; it is disposed
			// separately in the finally block.
			Image image = new Image(shell.getDisplay(), 16, 16);
			try {
				DefaultListItem item = new DefaultListItem(shell, SWT.NONE);
				item.setLeftImages(image);
				// The cast makes null the whole varargs array rather than one null element, and
				// getLeftImages must then return null.
				item.setLeftImages((Image[]) null);
				assertNull(item.getLeftImages());
			} finally {
				shell.dispose();
				image.dispose();
			}
			return null;
		});
	}

	@Test
	public void tabWithoutImageShowsItsTitle() throws Exception {
		UiSupport.sync(() -> {
			TabbedDialog dialog = new TabbedDialog(null);
			dialog.addPage(new ITabFolderPage() {
				public ImageDescriptor getTabImage() {
					return null;
				}

				public String getTabTitle() {
					return "Plain"; //$NON-NLS-1$
				}

				public Control createContent(Composite parent) {
					return new Composite(parent, SWT.NONE);
				}
			});
			// create builds the shell without opening it. A page with a null tab image must still
			// show its title "Plain" on the first tab.
			dialog.create();
			try {
				assertEquals("Plain", UiSupport.find(dialog.getShell(), CTabFolder.class).get(0).getItem(0).getText()); //$NON-NLS-1$
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	@Test
	public void disabledListItemReleasesItsImageCopiesWithItsList() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			Image image = new Image(shell.getDisplay(), 16, 16);
			try {
				DefaultListItem item = new DefaultListItem(shell, SWT.NONE);
				item.setLeftImages(image);
				item.setEnabled(false);
				// The disabled copies made by setEnabled(false) are read from the private field
				// leftImagesDisabled. Disposing the shell must dispose the first copy, while the
				// test still disposes the original image itself.
				java.lang.reflect.Field copies = DefaultListItem.class.getDeclaredField("leftImagesDisabled"); //$NON-NLS-1$
				copies.setAccessible(true);
				Image copy = ((Image[]) copies.get(item))[0];
				shell.dispose();
				assertTrue(copy.isDisposed());
			} finally {
				shell.dispose();
				image.dispose();
			}
			return null;
		});
	}
}
