package com.alrarix.tools.utils.ui.jface;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.swt.SWTSwitch;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.forms.widgets.Section;

/**
 * UIFactory is a convenience factory for accumulating UI controls in a
 * composite (container) without having to concern oneself with common housekeeping.
 * Controls are laid out in grid layouts, configuring GridData instances according
 * to various convenience rules.
 */
public class UIFactory {

    /**
     * Readable alias for the {@code readOnly} argument of the combo factory methods.
     */
    public static boolean READ_ONLY = true;

    /**
     * Readable alias for the {@code readOnly} argument of the combo factory methods.
     */
    public static boolean WRITEABLE = false;

    /**
     * Readable alias for the {@code includeNull} argument of the enum combo factory methods.
     */
    public static boolean INCLUDE_NULL = true;

    /**
     * Readable alias for the {@code includeNull} argument of the enum combo factory methods.
     */
    public static boolean NO_NULL = false;

    /**
     * Readable alias for the {@code multiSelect} argument of the list, table and tree factory methods.
     */
    public static boolean MULTI_SELECT = true;

    /**
     * Readable alias for the {@code multiSelect} argument of the list, table and tree factory methods.
     */
    public static boolean SINGLE_SELECT = false;

    /**
     * Key under which a control keeps the callback that setSelection replays.
     * addSelectionUpdateListener writes it only for controls the selection switch accepts.
     */
    private static final String DEFAULT_SELECTION_CALLBACK_KEY = "UIFactory:defaultSelectionCallback"; //$NON-NLS-1$

    /**
     * The single and multiple keys are distinct from the default key, so setSelection can tell
     * which kind of callback a control holds and pass it the matching argument.
     */
    private static final String SINGLE_SELECTION_CALLBACK_KEY = "UIFactory:singleSelectionCallback"; //$NON-NLS-1$
    private static final String MULTIPLE_SELECTION_CALLBACK_KEY = "UIFactory:multipleSelectionCallback"; //$NON-NLS-1$
    
    /**
     * Chosen once, when the class loads, from the running OS. Used by bindDeleteSingle and
     * bindDeleteMulti.
     */
    private static final Predicate<KeyEvent> IS_DELETE_KEY_EVENT = initDeleteKeyPredicate();
    
    /**
     * Readable null arguments. DEFAULT_CALLBACK asks for the factory's default callback, and
     * NO_FILTER asks for no filter.
     */
    public static Block<Object> DEFAULT_CALLBACK = null;
    public static Predicate<Object> NO_FILTER = null;

    /**
     * Default callback given to on(). May be null; controls created without their own callback
     * then get no listener at all.
     */
    private final Block<? super Control> callback;
    /**
     * Composite that new controls are created in. push and pop move it through the stack.
     */
    private Composite parent;
    /**
     * Earlier parents, innermost last. pop restores the last entry.
     */
    private List<Composite> stack = Lists.newArrayListWithExpectedSize(3);

    /**
     * These switches and the listener are created on first use. They are shared by every control
     * this factory wires to the default callback.
     */
    private SWTSwitch<SelectionListener> selectionSwitch;
	private SWTSwitch<ModifyListener> modifySwitch;
	private ICheckStateListener checkUpdateListener;
	private SWTSwitch<String> textSwitch;
	
	/**
	 * On "macosx", both DEL and backspace count as the delete key; on other platforms only DEL
	 * does. Any modifier held (nonzero stateMask) means the event is not a delete.
	 */
	private static Predicate<KeyEvent> initDeleteKeyPredicate() {
	    Predicate<KeyEvent> result;
	    if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
	        result = new Predicate<KeyEvent>() {
	            public boolean apply(KeyEvent input) {
	                if (input.stateMask == 0 && (input.character == '\u007F' || input.character == '\b')) {
	                    return true;
	                }
	                return false;
	            }
	        };
	    } else {
	        result = new Predicate<KeyEvent>() {
	            public boolean apply(KeyEvent input) {
	                if (input.stateMask == 0 && input.character == '\u007F') {
	                    return true;
	                }
	                return false;
	            }
	        };
	    }
	    return result;
	}
	    
	/**
	 * Wires the default callback to a control's selection events. The callback is stored under the
	 * selection key only when the switch recognised the control type (non-null result), so
	 * setSelection can replay it. With no default callback nothing happens.
	 */
	private void addSelectionUpdateListener(Control c) {
		if (callback != null) {
			if (selectionSwitch == null) {
				selectionSwitch = selectionSwitch(callback);
			}
			if (selectionSwitch.doSwitch(c) != null) {
			    c.setData(DEFAULT_SELECTION_CALLBACK_KEY, callback);
			}
		}
	}

	/**
	 * One listener instance is added to every control the returned switch is applied to. It passes
	 * the event widget, cast unchecked to C, through SyncBlock.apply, so a callback that is
	 * already running is not re-entered.
	 */
	private static <C extends Control> SWTSwitch<SelectionListener> selectionSwitch(final Block<? super C> callback) {
        return new SWTSwitch<SelectionListener>() {
            private final SelectionListener listener = new SelectionAdapter() {
                @Override
                @SuppressWarnings("unchecked")
                public void widgetSelected(SelectionEvent e) {
                    SyncBlock.apply(callback, (C) e.widget);
                }
            };

            @Override
            public SelectionListener caseButton(Button button) {
                button.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseCombo(Combo combo) {
                combo.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseCCombo(CCombo cCombo) {
                cCombo.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseLink(Link link) {
                link.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseList(org.eclipse.swt.widgets.List list) {
                list.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseTable(Table table) {
                table.addSelectionListener(listener);
                return listener;
            }

            @Override
            public SelectionListener caseTree(Tree tree) {
                tree.addSelectionListener(listener);
                return listener;
            }
		};
	}

	/**
	 * Wires the default callback to text changes of Text, Combo, CCombo and StyledText controls.
	 * The callback receives the control, not the text.
	 */
	private void addModifyUpdateListener(Control c) {
		if (callback != null) {
			if (modifySwitch == null) {
				modifySwitch = new SWTSwitch<ModifyListener>() {
					private final ModifyListener listener = new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							SyncBlock.apply(callback, (Control) e.widget);
						}
					};

					@Override
					public ModifyListener caseText(Text text) {
						text.addModifyListener(listener);
						return listener;
					}

					@Override
					public ModifyListener caseCombo(Combo combo) {
						combo.addModifyListener(listener);
						return listener;
					}

					@Override
					public ModifyListener caseCCombo(CCombo cCombo) {
						cCombo.addModifyListener(listener);
						return listener;
					}

					@Override
					public ModifyListener caseStyledText(StyledText styledText) {
						styledText.addModifyListener(listener);
						return listener;
					}
				};
			}
			modifySwitch.doSwitch(c);
		}
	}

	/**
	 * One listener is shared by all checkable viewers of this factory. The callback receives the
	 * viewer's control.
	 */
	private void addCheckUpdateListener(ICheckable c) {
		if (callback != null) {
			if (checkUpdateListener == null) {
				checkUpdateListener = new ICheckStateListener() {
					public void checkStateChanged(CheckStateChangedEvent event) {
						SyncBlock.apply(callback, ((Viewer) event.getSource()).getControl());
					}
				};
			}
			c.addCheckStateListener(checkUpdateListener);
		}
	}

	/**
	 * Constructs a new UIFactory with the given default callback (which may be {@code null}).  The factory
	 * will accumulate controls into the indicated composite
	 */
    public static UIFactory on(Composite root, final Block<? super Control> callback) {
        // The root becomes the current parent with an empty stack; popping it leaves the factory
        // with no parent.
        final UIFactory result = new UIFactory(callback);
        result.push(root);
        return result;
    }

    /**
     * Constructs a new {@link Block} whose {@link Block#apply(Object)} method dispatches
     * to a method on a receiver object.
     * 
     * @param target the target of calls to the {@link Block#apply(Object)} method
     * @param methodName the name of the method to call on the dispatch target
     */
    public static <T> Block<T> callback(Object target, String methodName, Class<? super T> inputType) {
        // DispatchBlock is a SyncBlock, so the returned callback is guarded against re-entry by
        // SyncBlock.apply.
        return new DispatchBlock<T>(target, methodName, inputType);
    }

    /**
     * Constructs a new {@link Block} whose {@link Block#apply(Object)} method dispatches
     * to a method on a receiver object.
     * 
     * @param target the target of calls to the {@link Block#apply(Object)} method
     * @param methodName the name of the method to call on the dispatch target
     */
    public static <T> Block<T> callback(Object target, String methodName) {
        // A null input type binds a method with no parameters, and the callback's input is then
        // dropped.
        return callback(target, methodName, null);
    }

    /**
     * Convenience for binding to methods of the form {@code method(T, U)} for use as a callback.
     */
    public static <T, U> Block<MethodBinding.Duple<T, U>> callback(Object target, String methodName,
            Class<? super T> firstType, Class<? super U> secondType) {
        return SyncBlock.sync(MethodBinding.bind(target, methodName, firstType, secondType));
    }

    /**
     * Convenience for binding to methods of the form {@code method(T, U)} for use as a callback.
     */
    public static <T> Block<T> callback(Object target, String methodName, Class<? super T> firstType, Object constant) {
        return SyncBlock.sync(MethodBinding.bind(target, methodName, firstType, constant));
    }

    /**
     * Convenience for binding to methods of the form {@code method(T, U)} for use as a callback.
     */
    public static <T> Block<T> callback(Object target, String methodName, Object constant, Class<? super T> secondType) {
        return SyncBlock.sync(MethodBinding.bind(target, methodName, constant, secondType));
    }

    /**
     * Convenience for binding to methods of the form {@code method(U)} for use as a callback ignoring the other's input.
     */
    public static <T> Block<T> callback(Object target, String methodName, Object constant) {
        return SyncBlock.sync(MethodBinding.bind(target, methodName, constant));
    }

    /**
     * Fires on every mouse-up over the control, whatever the button. It passes the data captured
     * here, not anything read from the event. The callback is applied directly, without the
     * SyncBlock re-entry check.
     */
    public static <C extends Control, T> C bindClick(final C control, final T data, final Block<? super T> callback) {
        control.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                callback.apply(data);
            }
        });
        return control;
    }

    /**
     * Attaches an open listener to a viewer to invoke the given callback with the
     * first element of the current viewer selection, if the selection
     * consists of elements of the required {@code selectionType}.
     * 
     * @param selectionType the type of elements expected in the selection
     * @param callback the callback to attach to the viewer
     * 
     * @return the viewer
     */
    public static <V extends StructuredViewer, T> V bindOpenSingle(final V viewer, final Class<T> selectionType,
            final Block<? super T> callback) {
        viewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                T selection;
                // Uses the selection carried by the open event. When it yields no element of the
                // required type, the callback is not called.
                if ((selection = ViewerUtil.getFirstSelection(event.getSelection(), selectionType)) != null) {
                    callback.apply(selection);
                }
            }
        });
        return viewer;
    }

    /**
     * Attaches an open listener to a viewer to invoke the given callback with the
     * current viewer selection, if the selection consists of elements of the
     * required {@code selectionType}.
     * 
     * @param selectionType the type of elements expected in the selection
     * @param callback the callback to attach to the viewer
     * 
     * @return the viewer
     */
    public static <V extends StructuredViewer, T> V bindOpenMulti(final V viewer, final Class<T> selectionType,
            final Block<? super List<? extends T>> callback) {
        viewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                List<T> selection;
                // The callback gets an immutable copy. An empty result, such as a selection with
                // no element of the required type, skips the call.
                if (!(selection = ImmutableList.copyOf(ViewerUtil.getSelection(event.getSelection(), selectionType)))
                        .isEmpty()) {
                    callback.apply(selection);
                }
            }
        });
        return viewer;
    }

    /**
     * Reacts to key release and reads the viewer's selection at that moment, not anything carried
     * by the event.
     */
    public static <V extends StructuredViewer, T> V bindDeleteSingle(final V viewer, final Class<T> selectionType,
            final Block<? super T> callback) {
        viewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (IS_DELETE_KEY_EVENT.apply(e)) {
                    T selection;
                    if ((selection = ViewerUtil.getFirstSelection(viewer, selectionType)) != null) {
                        callback.apply(selection);
                    }
                }
            }
        });
        return viewer;
    }

    public static <V extends StructuredViewer, T> V bindDeleteMulti(final V viewer, final Class<T> selectionType,
            final Block<? super List<? extends T>> callback) {
        viewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (IS_DELETE_KEY_EVENT.apply(e)) {
                    List<T> selection;
                    if (!(selection = ImmutableList.copyOf(ViewerUtil.getSelection(viewer, selectionType))).isEmpty()) {
                        callback.apply(selection);
                    }
                }
            }
        });
        return viewer;
    }

    /**
     * Sections always fill and grab horizontally. Vertically they either fill and grab, or sit at
     * the top without grabbing.
     */
    private static GridData sectionData(boolean fillVertical) {
        return new GridData(SWT.FILL, 
        		            fillVertical ? SWT.FILL : SWT.TOP,
        					true, fillVertical);
    }

    private UIFactory(Block<? super Control> callback) {
        this.callback = callback;
    }

    /**
     * The previous parent is saved on the stack unless there is none. Methods that return a pushed
     * composite leave it current until the caller pops it.
     */
    public <C extends Composite> C push(C composite) {
        if (parent != null) {
            stack.add(parent);
        }
        parent = composite;
        return composite;
    }

    /**
     * Returns the composite that was current. With an empty stack the parent becomes null, and
     * controls created afterwards would get a null parent.
     */
    public Composite pop() {
        Composite result = parent;
        if (stack.isEmpty()) {
            parent = null;
        } else {
            parent = stack.remove(stack.size() - 1);
        }
        return result;
    }

    /**
     * Pushes the new composite, so following controls go into it until pop.
     */
    public Composite composite(int cols) {
        final Composite result = new Composite(parent, SWT.NONE);
        result.setLayout(new GridLayout(cols, false));
        return push(result);
    }

    public static <C extends Control> C tooltip(C control, String tooltip) {
        control.setToolTipText(tooltip);
        return control;
    }

    public static <V extends Viewer> V tooltip(V viewer, String tooltip) {
        tooltip(viewer.getControl(), tooltip);
        return viewer;
    }

    /**
     * Zeroes the uniform margins and then each side margin, leaving no space around the children.
     * A composite without a grid layout gets a new one.
     */
    public static <C extends Composite> C noMargins(C composite) {
        GridLayout layout = getLayout(composite);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return margins(composite, 0, 0, 0, 0);
    }

    /**
     * Modifies the margin components of the grid layout for the given composite; a value of
     * {@code -1} leaves the corresponding margin unchanged.
     */
    public static <C extends Composite> C margins(C composite, int left, int top, int right, int bottom) {
        // -1 keeps the existing value; any other value, including 0, replaces it.
        GridLayout layout = getLayout(composite);
        if (left != -1) {
            layout.marginLeft = left;
        }
        if (top != -1) {
            layout.marginTop = top;
        }
        if (right != -1) {
            layout.marginRight = right;
        }
        if (bottom != -1) {
            layout.marginBottom = bottom;
        }
        return composite;
    }

    public Group groupBox(String title, int cols) {
        final Group result = new Group(parent, SWT.NONE);
        result.setText(title);
        result.setLayout(new GridLayout(cols, false));
        return push(result);
    }

    /**
     * Creates a section whose client is a grid-laid-out composite, and pushes that client
     * composite as the current parent.  A {@code null} title creates a section without a title.
     */
    public Composite section(String title, int cols) {
        // A null title selects NO_TITLE, so no header is drawn. The client composite, not the
        // section, is pushed and returned.
        int style = title == null ? Section.NO_TITLE : 0;
        final Section section = new Section(parent, style);
        section.setText(title);
        section.setLayoutData(sectionData(false));
        final Composite result = new Composite(section, SWT.NONE);
        section.setClient(result);
        result.setLayout(new GridLayout(cols, false));
        return push(result);
    }

    /**
     * The checkbox is created in the current parent ahead of the section, so it appears as a
     * sibling above the body. The body is pushed and keeps the checkbox under "checkbox" for
     * getCheckbox.
     */
    public Composite checkSection(String title, boolean checked, int cols) {
        Button checkbox = checkbox(title, checked);
        Composite result = section(null, cols);
        result.setData("checkbox", checkbox); //$NON-NLS-1$
        return result;
    }

    /**
     * Pushed so that tab() can create items in it; pop once all tabs are made.
     */
    public TabFolder tabFolder() {
        TabFolder result = new TabFolder(parent, SWT.NONE);
        return push(result);
    }

    /**
     * The current parent must be the TabFolder from tabFolder(), or the cast fails. The page
     * composite is pushed, so pop after filling each tab to return to the folder.
     */
    public Composite tab(String title, int cols) {
        TabItem tab = new TabItem((TabFolder) parent, SWT.NONE);
        tab.setText(title);
        Composite result = composite(cols);
        tab.setControl(result);
        // Read back by getTab.
        result.setData("__tabItem", tab); //$NON-NLS-1$
        return result;
    }

    /**
     * Returns null for composites not made by tab().
     */
    public TabItem getTab(Composite contents) {
        Object result = contents.getData("__tabItem"); //$NON-NLS-1$
        return result instanceof TabItem ? (TabItem) result : null;
    }

    /**
     * Returns null for composites not made by checkSection.
     */
    public static Button getCheckbox(Composite sectionBody) {
        return (Button) sectionBody.getData("checkbox"); //$NON-NLS-1$
    }

    /**
     * The radio uses the default callback and carries the choice as its data for a radio group to
     * report. The body is pushed, and "radio" links it back to the button.
     */
    public Composite radioSection(String title, Object choice, int cols) {
        Button radio = radio(title, (Block<? super Button>) null);
        radio.setData(choice);
        Composite result = section(null, cols);
        result.setData("radio", radio); //$NON-NLS-1$
        return result;
    }

    public static Button getRadioButton(Composite sectionBody) {
        return (Button) sectionBody.getData("radio"); //$NON-NLS-1$
    }

    /**
     * Creates a SashForm that fills the available space and pushes it as the current parent.
     */
    public SashForm sashForm(boolean vertical) {
        // Pushed so that following controls become panes; pop when done.
        final SashForm result = new SashForm(parent, vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
        result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return push(result);
    }

    /**
     * -1 keeps the current spacing.
     */
    public static <C extends Composite> C spacing(C composite, int horiz, int vert) {
        GridLayout layout = getLayout(composite);
        if (horiz != -1) {
            layout.horizontalSpacing = horiz;
        }
        if (vert != -1) {
            layout.verticalSpacing = vert;
        }
        return composite;
    }

    public static <C extends Control> C leftIndent(C control, int units) {
        return indent(control, units, -1);
    }

    public static <C extends Control> C topIndent(C control, int units) {
        return indent(control, -1, units);
    }

    /**
     * -1 keeps the current indent. The control's layout data must be GridData or absent; other
     * layout data makes getGridData return null, and the field write then fails.
     */
    public static <C extends Control> C indent(C control, int horiz, int vert) {
        GridData data = getGridData(control);
        if (horiz != -1) {
            data.horizontalIndent = horiz;
        }
        if (vert != -1) {
            data.verticalIndent = vert;
        }
        return control;
    }

    public static <V extends Viewer> V leftIndent(V viewer, int units) {
        return indent(viewer, units, -1);
    }

    public static <V extends Viewer> V topIndent(V viewer, int units) {
        return indent(viewer, -1, units);
    }

    public static <V extends Viewer> V indent(V viewer, int horiz, int vert) {
        GridData data = getGridData(viewer.getControl());
        if (horiz != -1) {
            data.horizontalIndent = horiz;
        }
        if (vert != -1) {
            data.verticalIndent = vert;
        }
        return viewer;
    }

    /**
     * Sets only a width hint; the control can still grow if it fills and grabs.
     */
    public static <C extends Control> C hstrut(C control, int width) {
        getGridData(control).widthHint = width;
        return control;
    }

    public static <V extends Viewer> V hstrut(V viewer, int width) {
        hstrut(viewer.getControl(), width);
        return viewer;
    }

    public static <C extends Control> C vstrut(C control, int height) {
        getGridData(control).heightHint = height;
        return control;
    }

    public static <V extends Viewer> V vstrut(V viewer, int height) {
        vstrut(viewer.getControl(), height);
        return viewer;
    }

    /**
     * Height hint in pixels from the line height. For example, a 15 pixel line and 4 rows give 60.
     * Border and trim are not added.
     */
    public static Text rows(Text text, int rows) {
        getGridData(text).heightHint = text.getLineHeight() * rows;
        return text;
    }

    /**
     * Returns the control whose layout data places the given one in the grid. A control whose
     * parent is a Section yields the Section, and any other control returns itself.
     */
    public static Control getLayoutControl(Control control) {
        Control result = control;
        if ((control instanceof Table) || (control instanceof Tree)) {
            // Tables and trees are embedded in a container composite, and in a further
            // column-layout composite when they have columns
            result = control.getParent();
            Layout layout = control.getParent().getLayout();
            if (layout instanceof TableColumnLayout || layout instanceof TreeColumnLayout) {
                result = result.getParent();
            }
        } else if (control.getParent() instanceof Section) {
            result = control.getParent();
        }
        return result;
    }

    public static Control getLayoutControl(Viewer viewer) {
        return getLayoutControl(viewer.getControl());
    }

    /**
     * Creates an empty placeholder label.
     */
    public Control blank() {
        return new Label(parent, SWT.NONE);
    }

    /**
     * Creates an horizontal spacing label.
     */
    public void hspace(int width) {
        hstrut(blank(), width);
    }

    /**
     * Creates a vertical spacing label.
     */
    public void vspace(int height) {
        vstrut(blank(), height);
    }

    /**
     * Creates a label.
     */
    public Label label(String text) {
        return label(text, false);
    }

    /**
     * Creates a label.
     */
    public Label label(String text, boolean renderMultiline) {
        return label(text, renderMultiline, false);
    }

    public Label label(String text, boolean renderMultiline, boolean fill) {
        // With fill, the label stretches and grabs horizontally; otherwise it sits at the
        // beginning of its cell. It is always centred vertically.
        int style = renderMultiline ? SWT.WRAP : SWT.NONE;
        Label result = new Label(parent, style);
        result.setText(text);
        result.setLayoutData(new GridData(fill ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, fill, false));
        return result;
    }

	/**
	 * A non-null callback receives the event's text for the clicked link. It is applied directly
	 * and is not stored for setSelection. A null callback falls back to the default callback.
	 */
	public Link link(String text, Block<String> callback) {
		Link result = new Link(parent, SWT.NONE);
		result.setText(text);
		result.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		if (callback == null) {
			addSelectionUpdateListener(result);
		} else {
			result.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent e) {
			        callback.apply(e.text);
				}
			});
		}
		return result;
	}
	
    /**
     * A null callback falls back to the default callback. Otherwise a new switch is made so its
     * listener carries this callback, and the callback receives the control itself.
     */
    private <C extends Control> void registerSelectionCallback(Control control, Block<? super C> callback) {
        if (callback == null) {
            addSelectionUpdateListener(control);
        } else {
            selectionSwitch(callback).doSwitch(control);
        }
    }
    
    /**
     * As above, but the callback receives the transform applied to the control, e.g. a checkbox's
     * Boolean state.
     */
    private <C extends Control,T> void registerSelectionCallback(Control control, Block<? super T> callback, final Function<C,T> transform) {
        if (callback == null) {
            addSelectionUpdateListener(control);
        } else {
            selectionSwitch(Blocks.compose(transform, callback)).doSwitch(control);
        }
    }
    
    /**
     * Creates a single-line text entry field that generates change notifications for each keystroke.
     */
    public Text text(String text) {
        return text(text, SWT.SINGLE, null);
    }

    /**
     * Creates a single-line text entry field that generates change notifications for each keystroke
     * and invokes a reusable callback when text changes.
     */
    public Text text(String text, Block<? super String> callback) {
        return text(text, SWT.SINGLE, callback);
    }

    /**
     * Creates a text widget appropriate for editing a search string.
     */
    public Text searchField(String prompt) {
        return searchField(prompt, null, null);
    }

    /**
     * Creates a text widget appropriate for editing a search string.  The search callback, if any,
     * is invoked with the text when the user presses Return in the field.
     */
    public Text searchField(String prompt, Block<? super String> textCallback, Block<? super String> searchCallback) {
        // The cancel and search icons are shown only when a search callback exists to respond to
        // them.
        int style = SWT.SINGLE | SWT.SEARCH;
        if (searchCallback != null) {
            style |= SWT.ICON_CANCEL | SWT.ICON_SEARCH;
        }
        Text result = text("", style, textCallback); //$NON-NLS-1$
        // English fallback prompt when none is given.
        result.setMessage(prompt != null ? prompt : "Enter search terms");
        if (searchCallback != null) {
            // widgetDefaultSelected is raised when Return is pressed in the field; the callback
            // gets the full text.
            result.addSelectionListener(new SelectionAdapter() {
            	@Override
            	public void widgetDefaultSelected(SelectionEvent e) {
            		searchCallback.apply(((Text) e.widget).getText());
            	}
            });
        }
        // Keeps Return for the search instead of letting it press the dialog's default button.
        blockShellDefaultButton(result);
        return result;
    }

    /**
     * Applies a traversal listener to the argument control that suppresses the default "Return" behavior,
     * i.e., preventing the {@code Return} key from triggering the containing shell's default button
     * component.
     */
    public <C extends Control> C blockShellDefaultButton(C control) {
        // Both doit and detail are cleared, so the Return traversal is neither performed nor
        // passed on.
        control.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                    e.detail = SWT.TRAVERSE_NONE;
                }
            }
        });
        return control;
    }

    /**
     * Creates a multi-line, editable text entry field that generates change notifications for each keystroke.
     */
    public Text textArea(String text) {
        return textArea(text, false, null);
    }

    /**
     * Creates a multi-line, editable text entry field that generates change notifications for each keystroke.
     */
    public Text textArea(String text, Block<? super String> callback) {
        return textArea(text, false, callback);
    }

    /**
     * Creates an optionally readonly multi-line text entry field that generates change notifications for each keystroke.
     */
    public Text textArea(String text, boolean readOnly, Block<? super String> callback) {
        // Always wraps and scrolls vertically; readOnly adds READ_ONLY.
        int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
        if (readOnly) {
            style |= SWT.READ_ONLY;
        }
        return text(text, style, callback);
    }

    /**
     * Shared by all text factories. A border is always added, a null initial text leaves the field
     * empty, and the field fills and grabs horizontally.
     */
    private Text text(String text, int style, final Block<? super String> callback) {
        final Text result = new Text(parent, style | SWT.BORDER);
        if (text != null) {
            result.setText(text);
        }
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (callback == null) {
            addModifyUpdateListener(result);
        } else {
            // Fires on every keystroke and on setText, and passes the whole current text.
            result.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    SyncBlock.apply(callback, result.getText());
                }
            });
            // Lets SyncBlock.isApplying(Control) report when this callback is running for the
            // field. Code it calls can then tell its own change from user input.
            SyncBlock.register(callback, result);
        }
        return result;
    }

    /**
     * The browser fills and grabs in both directions.
     */
    public Browser html(int style) {
        Browser result = new Browser(parent, style);
        fill(result, true, true);
        return result;
    }

    public static <C extends Control> C associate(C control, Object data) {
        control.setData(data);
        return control;
    }

    public Button button(String label, Block<? super Button> callback) {
        return button(label, SWT.PUSH, callback);
    }

    public Button radio(String label, Block<? super Button> callback) {
        return button(label, SWT.RADIO, callback);
    }

    /**
     * The callback gets the button's data at event time, not the value argument, so a later
     * associate() changes what is reported. Layout data is set only in grid-laid-out parents.
     */
    public <T> Button radio(final String label, T value, Block<? super T> callback) {
        final Button result = new Button(parent, SWT.RADIO);
        result.setText(label);
        if (parent.getLayout() instanceof GridLayout) {
            result.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        }
        registerSelectionCallback(result, callback, new Function<Button,T>() {
            @SuppressWarnings("unchecked")
            public T apply(Button input) {
                return (T)input.getData();
            }
        });
        // Set after registration; the transform reads it only when an event arrives.
        result.setData(value);
        return result;
    }

    /**
     * Layout data is set only when the parent uses a GridLayout. Inside a FillLayout, such as the
     * bars made by buttons(), none is set.
     */
    private Button button(String label, int style, Block<? super Button> callback) {
        final Button result = new Button(parent, style);
        result.setText(label);
        if (parent.getLayout() instanceof GridLayout) {
            result.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        }
        registerSelectionCallback(result, callback);
        return result;
    }

    public static <T> IRadioGroup<T> radioGroup(Button... radioButtons) {
        return radioGroup(Arrays.asList(radioButtons));
    }

    public static <T> IRadioGroup<T> radioGroup(T initialSelection, Button... radioButtons) {
        return radioGroup(initialSelection, Arrays.asList(radioButtons));
    }

    public static <T> IRadioGroup<T> radioGroup(Iterable<? extends Button> radioButtons) {
        return radioGroup((T) null, radioButtons);
    }

    /**
     * Adds the adapter as a selection listener on every button. A non-null initial selection
     * selects the button with equal data and clears the rest. Setting a selection in code raises
     * no selection event, so a tied EnablementAdapter on that button is refreshed here by hand. No
     * callback is bound yet, so none is called.
     */
    public static <T> IRadioGroup<T> radioGroup(T initialSelection, Iterable<? extends Button> radioButtons) {
        RadioGroupAdapter<T> result = new RadioGroupAdapter<T>(radioButtons);
        for (Button next : radioButtons) {
            next.addSelectionListener(result);
            if (initialSelection != null && initialSelection.equals(next.getData())) {
                result.setSelection(initialSelection);
                EnablementAdapter adapter = EnablementAdapter.get(next);
                if (adapter != null) {
                    adapter.updateEnablement();
                }
            }
        }
        return result;
    }

    /**
     * Creates a list viewer.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param filter an optional list filter, or {@link #NO_FILTER}
     * @param multiSelect {@code true} for a multi-select list; {@code false} otherwise
     * 
     * @return the new list viewer
     */
    public <T> ListViewer list(IDataSource<T> dataSource, Predicate<? super T> filter, boolean multiSelect) {
        return list(dataSource, filter, multiSelect, null);
    }

    /**
     * Creates a list viewer.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param filter an optional list filter, or {@link #NO_FILTER}
     * @param multiSelect {@code true} for a multi-select list; {@code false} otherwise
     * @param selectionCallback a callback to register on the returned viewer
     * 
     * @return the new list viewer
     */
    public <T> ListViewer list(IDataSource<T> dataSource, Predicate<? super T> filter, boolean multiSelect,
            Block<? super List<? extends T>> selectionCallback) {
        // Scrolls vertically and has a border; multiSelect adds MULTI.
        int style = SWT.V_SCROLL | SWT.BORDER;
        if (multiSelect) {
            style |= SWT.MULTI;
        }
        final ListViewer result = new ListViewer(parent, style);
        result.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        DataSourceContentProvider<T> contents = new DataSourceContentProvider<T>(dataSource);
        contents.setFilter(filter);
        result.setContentProvider(contents);
        result.setLabelProvider(new DataSourceLabelProvider<T>(dataSource));
        // With no selection callback, the default callback is attached to the SWT list itself.
        if (selectionCallback == null) {
            addSelectionUpdateListener(result.getList());
        } else {
            result.addSelectionChangedListener(multiSelectionCallback(selectionCallback));
            // Stored so setSelection can replay the callback.
            result.getControl().setData(MULTIPLE_SELECTION_CALLBACK_KEY, selectionCallback);
        }
        // A disposable data source is disposed together with the list control.
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        return result;
    }

    /**
     * The callback receives an immutable list of the selected elements, empty when nothing is
     * selected. ImmutableList rejects null elements.
     */
    @SuppressWarnings("unchecked")
    private <T> ISelectionChangedListener multiSelectionCallback(final Block<? super List<? extends T>> selectionCallback) {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
                List<T> selection = ImmutableList.copyOf((Iterator<T>) ssel.iterator());
                SyncBlock.apply(selectionCallback, selection);
            }
        };
    }

    /**
     * The callback receives the first selected element, or null when the selection is empty.
     */
    @SuppressWarnings("unchecked")
    private <T> ISelectionChangedListener singleSelectionCallback(final Block<? super T> selectionCallback) {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
                T selection = ssel.isEmpty() ? null : (T) ssel.getFirstElement();
                SyncBlock.apply(selectionCallback, selection);
            }
        };
    }

    /**
     * Creates a listener that responds to one or more changes in check state of elements
     * in a table viewer or a tree viewer by passing all checked elements to the callback.
     * 
     * @param selectionCallback the callback to invoke on changes in check state
     * 
     * @return a listener for check state changes
     */
    private <T> ICheckStateListener checkStateCallback(final Block<? super List<? extends T>> selectionCallback) {
        // Reports the whole set of checked elements after every change, not just the element that
        // changed. Events from any other kind of source are ignored.
        return new ICheckStateListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object viewer = event.getSource();
                Object[] checked;
                if (viewer instanceof CheckboxTableViewer) {
                    checked = ((CheckboxTableViewer) viewer).getCheckedElements();
                } else if (viewer instanceof CheckboxTreeViewer) {
                    checked = ((CheckboxTreeViewer) viewer).getCheckedElements();
                } else {
                    checked = null;
                }
                if (checked != null) {
                    List<? extends T> selection = ImmutableList.copyOf((T[]) checked);
                    SyncBlock.apply(selectionCallback, selection);
                }
            }
        };
    }

    /**
     * Creates a listener that responds to one or more changes in check state of elements
     * in a table viewer or a tree viewer by passing the checked and greyed elements to the callback.
     * 
     * @param selectionCallback the callback to invoke on changes in check state
     * 
     * @return a listener for check state changes
     */
    private <T> ICheckStateListener checkTristateCallback(final Block<? super Map<CheckState, Set<? extends T>>> selectionCallback) {
        // The callback gets a fresh EnumMap holding the CHECKED and PARTIAL_CHECKED sets.
        // UNCHECKED is never present, and duplicate elements collapse in the sets.
        return new ICheckStateListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object viewer = event.getSource();
                Object[] checked;
                Object[] greyed;
                if (viewer instanceof CheckboxTableViewer) {
                    CheckboxTableViewer table  = ((CheckboxTableViewer) viewer);
                    checked = table.getCheckedElements();
                    greyed = table.getGrayedElements();
                } else if (viewer instanceof CheckboxTreeViewer) {
                    CheckboxTreeViewer tree = (CheckboxTreeViewer) viewer;
                    checked = tree.getCheckedElements();
                    greyed = tree.getGrayedElements();
                } else {
                    checked = greyed = null;
                }
                if (checked != null) {
                    Set<? extends T> checkedSet = ImmutableSet.copyOf((T[]) checked);
                    Set<? extends T> greyedSet = ImmutableSet.copyOf((T[]) greyed);
                    Map<CheckState, Set<? extends T>> states = Maps.newEnumMap(CheckState.class);
                    states.put(CheckState.CHECKED, checkedSet);
                    states.put(CheckState.PARTIAL_CHECKED, greyedSet);
                    SyncBlock.apply(selectionCallback, states);
                }
            }
        };
    }

    /**
     * Creates a listener that passes the changed element and its new check state to the given block.
     * 
     * @param changeHandler the block to be invoked to process the check event
     * 
     * @return a listener for check state changes
     */
    private <T> ICheckStateListener checkStateElementCallback(final Block<? super Pair<T, Boolean>> changeHandler) {
        return new ICheckStateListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // One call per event, with the changed element and its new checked flag.
                SyncBlock.apply(changeHandler, Pair.of((T) event.getElement(), event.getChecked()));
            }
        };
    }

    /**
     * Creates a listener that passes the changed element and its new tristate check state to the given block.
     * 
     * @param changeHandler the block to be invoked to process the check event
     * 
     * @return a listener for check state changes
     */
    private <T> ICheckStateListener checkStateElementDupleCallback(final Block<? super MethodBinding.Duple<T,CheckState>> changeHandler) {
        return new ICheckStateListener() {
            // One duple instance is refilled for every event. The callback must copy its contents
            // if it keeps them beyond the call.
            final ReusableDuple<T,CheckState> duple = new ReusableDuple<T,CheckState>();
            @SuppressWarnings("unchecked")
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                duple.setFirst((T) event.getElement());
                duple.setSecond(getCheckState(event));
                SyncBlock.apply(changeHandler, duple);
            }
        };
    }

    /**
     * Infers the check state of the element in the argument check state change event.  This method supports only
     * {@link CheckState#UNCHECKED}, {@link CheckState#CHECKED}, and {@link CheckState#PARTIAL_CHECKED} states, and
     * operates only on a {@code CheckboxTreeViewer} or a {@code CheckboxTableViewer} component in the event source.
     */
    private CheckState getCheckState(CheckStateChangedEvent event) {
        // Grey is tested first, so an element that is both greyed and checked reports
        // PARTIAL_CHECKED. An element in neither state, or from another source type, stays
        // UNCHECKED.
        CheckState result = CheckState.UNCHECKED;
        Object element = event.getElement();
        Object source = event.getCheckable();
        if (source instanceof CheckboxTableViewer) {
            CheckboxTableViewer table = (CheckboxTableViewer) source;
            if (table.getGrayed(element)) {
                result = CheckState.PARTIAL_CHECKED;
            } else if (table.getChecked(element)) {
                result = CheckState.CHECKED;
            }
        } else if (source instanceof CheckboxTreeViewer) {
            CheckboxTreeViewer tree = (CheckboxTreeViewer) source;
            if (tree.getGrayed(element)) {
                result = CheckState.PARTIAL_CHECKED;
            } else if (tree.getChecked(element)) {
                result = CheckState.CHECKED;
            }
        }
        return result;
    }

    /**
     * Returns a switch that produces the text of the
     * source control or item, if it is one of:
     * <ul>
     * <li><code>Text</code></li>
     * <li><code>Combo</code></li>
     * <li><code>CCombo</code></li>
     * <li><code>StyledText</code></li>
     * <li><code>TableItem</code></li>
     * <li><code>TreeItem</code></li>
     * </ul>
     */
    private SWTSwitch<String> getTextSwitch() {
		// Created on first use and kept for later calls.
		if (textSwitch == null) {
			textSwitch = new SWTSwitch<String>() {
				@Override
				public String caseText(Text text) {
					return text.getText();
				}

				@Override
				public String caseCombo(Combo combo) {
					return combo.getText();
				}

				@Override
				public String caseCCombo(CCombo cCombo) {
					return cCombo.getText();
				}

				@Override
				public String caseStyledText(StyledText styledText) {
					return styledText.getText();
				}

				@Override
				public String caseTableItem(TableItem tableItem) {
					return tableItem.getText();
				}

				@Override
				public String caseTreeItem(TreeItem treeItem) {
					return treeItem.getText();
				}
			};
		}
		return textSwitch;
	}

    /**
     * Returns a modify listener that responds to changes in text controls.
     * 
     * @param textCallback the text callback to invoke
     * 
     * @return a listener that invokes the text callback with the source's text
     */
    private ModifyListener textCallback(final Block<? super String> textCallback) {
        // The callback gets the text of whichever control raised the event.
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                SyncBlock.apply(textCallback, getTextSwitch().doSwitch(e.widget));
            }
        };
    }


    /**
     * Combos are always drop-down. Read-only ones allow only choosing from the list.
     */
    private static int comboStyle(boolean isReadOnly) {
        if (isReadOnly) {
            return SWT.DROP_DOWN | SWT.READ_ONLY;
        }
        return SWT.DROP_DOWN;
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the default callback, if one has been configured.  The combo created
     * is horizontally grabbing.  The combo viewer created is read-only.
     * 
     * @param values the values for the combo, mapped to their labels
     */
    public <E extends Enum<E>> ComboViewer combo(final Map<? extends E, String> values) {
        return combo(values, null);
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the given callback, or to the default callback if none is given.  The combo created is horizontally
     * grabbing.  The combo viewer created is read-only.
     * 
     * @param values the values for the combo, mapped to their labels
     * @param callback the selection callback for the combo
     */
    public <E extends Enum<E>> ComboViewer combo(final Map<? extends E, String> values, Block<? super E> callback) {
        // Always read-only. Items appear in the iteration order of the map's key set, each
        // labelled with its mapped string.
        ComboViewer result = new ComboViewer(parent, comboStyle(true));
        result.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        result.setContentProvider(new ArrayContentProvider());
        result.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return values.get(element);
            }
        });
        result.setInput(values.keySet());
        if (callback == null) {
            addSelectionUpdateListener(result.getCombo());
        } else {
            result.addSelectionChangedListener(singleSelectionCallback(callback));
            // Stored so setSelection can replay the callback.
            result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, callback);
        }
        return result;
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the default callback, if one has been configured.  The combo created
     * is horizontally grabbing.  The combo viewer created is read-only.
     * 
     * @param domain the enumeration whose values fill the combo
     * @param includeNull {@code true} makes the "null", i.e., empty name value appear in
     *          the combo box as a selectable choice; {@code false} otherwise
     */
    public <E extends Enum<E> & IEnumerator<E>> ComboViewer combo(Class<E> domain, boolean includeNull) {
        return combo(domain, includeNull, null);
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the given callback, or to the default callback if none is given.  The combo created is horizontally
     * grabbing.  The combo viewer created is read-only.
     * 
     * @param domain the enumeration whose values fill the combo
     * @param includeNull {@code true} makes the "null", i.e., empty name value appear in
     *          the combo box as a selectable choice; {@code false} otherwise
     * @param callback the selection callback for the combo
     */
    public <E extends Enum<E> & IEnumerator<E>> ComboViewer combo(Class<E> domain, boolean includeNull,
            Block<? super E> callback) {
        // With includeNull, all enum constants are offered, including the null value; otherwise
        // only IEnumerator.Util.nonNullValues.
        return combo(ImmutableList.copyOf(
                includeNull ? domain.getEnumConstants() : IEnumerator.Util.nonNullValues(domain)), callback);
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the default callback, if one has been configured.  The combo created
     * is horizontally grabbing.  The combo viewer created is read-only.
     * 
     * @param domain the domain of values for the combo
     */
    public <E extends IEnumerator<E>> ComboViewer combo(Iterable<E> domain) {
        return combo(domain, null);
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} that dispatches the selection
     * to the given callback, or to the default callback if none is given.  The combo created is horizontally
     * grabbing.  The combo viewer created is read-only.
     * 
     * @param domain the domain of values for the combo
     * @param callback the selection callback for the combo
     */
    public <E extends IEnumerator<E>> ComboViewer combo(Iterable<E> domain, Block<? super E> callback) {
        ComboViewer result = new ComboViewer(parent, comboStyle(true));
        result.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        result.setContentProvider(new ArrayContentProvider());
        result.setLabelProvider(new LabelProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public String getText(Object element) {
                E value = (E) element;
                // The null value shows as an empty label.
                return value.isNull() ? "" : value.displayName(); //$NON-NLS-1$
            }
        });
        // A copy is taken, so later changes to domain do not alter the items.
        result.setInput(ImmutableList.copyOf(domain));
        if (callback == null) {
            addSelectionUpdateListener(result.getCombo());
        } else {
            result.addSelectionChangedListener(singleSelectionCallback(callback));
            result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, callback);
        }
        return result;
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} over a data source, using the default callback
     * if one has been configured.  The combo created is horizontally grabbing.
     * 
     * @param dataSource the source from which the combo's elements, labels and images are obtained
     * @param filter an optional filter to only display values matching the specified predicate
     * @param readOnly whether the combo box is readonly or editable
     */
    public <T> ComboViewer combo(IDataSource<T> dataSource, Predicate<? super T> filter, boolean readOnly) {
        return combo(dataSource, filter, readOnly, (Block<T>) null, (Block<String>) null);
    }

    /**
     * Creates a {@link ComboViewer combo box viewer} over a data source that
     * can be configured to use separate callbacks for responding to selection and text
     * modification changes.  If no callback is given and a default callback has
     * been configured, the default callback will be invoked when the selection changes
     * and, for an editable combo, when the text changes.  A text callback is only used
     * for an editable combo without a selection callback.  The combo created
     * is horizontally grabbing.
     * 
     * @param dataSource the source from which the combo's elements, labels and images are obtained
     * @param filter an optional filter to only display values matching the specified predicate
     * @param readOnly whether the combo box is readonly or editable
     * @param selectionCallback a reusable callback to register for selection changes, or {@link #DEFAULT_CALLBACK}
     * @param textCallBack a reusable callback to register for text changes, or {@link #DEFAULT_CALLBACK}
     */
    public <T> ComboViewer combo(IDataSource<T> dataSource, Predicate<? super T> filter, boolean readOnly,
            Block<? super T> selectionCallback, Block<? super String> textCallBack) {
        // Read-only combos use the selection callback, or else the default one. Editable combos
        // use the selection callback if given, else the text callback on every edit. Only with
        // neither do they use the default callback, for both selection and edits.
        ComboViewer result = new ComboViewer(parent, comboStyle(readOnly));
        result.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        DataSourceContentProvider<T> contents = new DataSourceContentProvider<T>(dataSource);
        contents.setFilter(filter);
        result.setContentProvider(contents);
        result.setLabelProvider(new DataSourceLabelProvider<T>(dataSource));
        if (readOnly) {
        	if (selectionCallback == null) {
        		addSelectionUpdateListener(result.getCombo());
        	} else {
        		result.addSelectionChangedListener(singleSelectionCallback(selectionCallback));
        		result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, selectionCallback);
        	}
        } else {
        	if (selectionCallback != null) {
                result.addSelectionChangedListener(singleSelectionCallback(selectionCallback));
        		result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, selectionCallback);
        	} else if (textCallBack != null) {
        		result.getCombo().addModifyListener(textCallback(textCallBack));
        		// Lets SyncBlock.isApplying(Control) see the text callback running on this combo.
        		SyncBlock.register(textCallBack, result.getControl());
        	} else {
        		addSelectionUpdateListener(result.getCombo());
        		addModifyUpdateListener(result.getCombo());
        	}
        }
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        return result;
    }

    /**
     * Creates a {@link Combo combo box} filled with the string forms of the given values,
     * using the default callback if one has been configured.
     * 
     * @param values the values to use to fill the combo box
     * @param includeBlank {@code true} always enters a blank line first; {@code false} otherwise
     * @param readOnly whether the combo box is readonly or editable
     */
    public Combo combo(Iterable<?> values, boolean includeBlank, boolean readOnly) {
        return combo(values, includeBlank, readOnly, null);
    }

    /**
     * Creates a {@link Combo combo box} that dispatches combo selection and text changes
     * to the given callback, if one is provided; otherwise, the combo uses
     * the default callback, if one has been configured.
     * 
     * @param values the values to use to fill the combo box
     * @param includeBlank {@code true} always enters a blank line first; {@code false} otherwise
     * @param readOnly whether the combo box is readonly or editable
     */
    public Combo combo(Iterable<?> values, boolean includeBlank, boolean readOnly, Block<? super String> callback) {
        // Each value is shown by toString(), so values must not be null. With includeBlank, the
        // blank item takes index 0 and every value moves down one place.
        final Combo result = new Combo(parent, comboStyle(readOnly));
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (includeBlank) {
            result.add(""); //$NON-NLS-1$
        }
        for (Object next : values) {
            result.add(next.toString());
        }
        if (callback == null) {
            addSelectionUpdateListener(result);
            addModifyUpdateListener(result);
        } else {
            // The selection path passes the selected item string, or null when nothing is
            // selected. The modify path below passes the current text, so one callback serves
            // both.
            registerSelectionCallback(result, callback, new Function<Combo, String>() {
                public String apply(Combo input) {
                    int index = input.getSelectionIndex();
                    return index < 0 ? null : input.getItems()[index];
                }
            });
            result.setData(SINGLE_SELECTION_CALLBACK_KEY, callback);
            result.addModifyListener(textCallback(callback));
            SyncBlock.register(callback, result);
        }
        return result;
    }
    
    public ComboViewer combo(Collection<?> domain, boolean readOnly, IBaseLabelProvider labels) {
        return combo(domain, readOnly, new ArrayContentProvider(), labels);
    }

    public ComboViewer combo(Collection<?> domain, boolean readOnly, IStructuredContentProvider contents,
    		IBaseLabelProvider labels) {
        // No callback is registered here; the caller wires any listeners. The combo fills and
        // grabs horizontally.
        ComboViewer result = new ComboViewer(parent, comboStyle(readOnly));
        hfill(result.getControl());
        result.setContentProvider(contents);
        result.setLabelProvider(labels);
        result.setInput(domain);
        return result;
    }

    /**
     * Returns a table viewer attached to a table that fills the available space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param filter an optional list filter, or {@link #NO_FILTER}
     * @param multiSelect {@code true} for a multi-select table; {@code false} otherwise
     */
    public <T> TableViewer table(IDataSource<T> dataSource, Predicate<? super T> filter, boolean multiSelect) {
        return table(dataSource, filter, multiSelect, null);
    }

    /**
     * Returns a table viewer attached to a table that fills the available space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param filter an optional list filter, or {@link #NO_FILTER}
     * @param multiSelect {@code true} for a multi-select table; {@code false} otherwise
     * @param selectionCallback  the callback to dispatch to when the selection changes
     */
    public <T> TableViewer table(IDataSource<T> dataSource, Predicate<? super T> filter, boolean multiSelect,
            Block<? super List<? extends T>> selectionCallback) {
        // The table sits in a pushed two-column container with no margins. The container is popped
        // below, so the caller's parent is unchanged on return.
        Composite container = push(new Composite(parent, SWT.NONE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);

        Composite tableParent = container;
        TableColumnLayout tableLayout = null;
        // Sources with columns get an extra composite holding a TableColumnLayout.
        // getLayoutControl relies on this nesting to find the container.
        if (dataSource.isTable()) {
            tableParent = new Composite(container, SWT.NONE);
            tableLayout = new TableColumnLayout();
            tableParent.setLayout(tableLayout);
        }
        int style = SWT.BORDER;
        if (multiSelect) {
            style |= SWT.MULTI;
        }
        Table table = new Table(tableParent, style);
        TableViewer result = new TableViewer(table);
        DataSourceContentProvider<T> contents = new DataSourceContentProvider<T>(dataSource);
        contents.setFilter(filter);
        result.setContentProvider(contents);
        if (dataSource.isTable()) {
            IDataSource.Table<T> tableSource = (IDataSource.Table<T>) dataSource;
            tableParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            table.setHeaderVisible(true);
            result.setLabelProvider(new DataSourceLabelProvider.Table<T>(tableSource));
            String[] columnProperties = Iterables.toArray(tableSource.getColumnProperties(), String.class);
            for (int i = 0; i < columnProperties.length; i++) {
                TableColumn column = new TableColumn(table, SWT.LEFT);
                column.setText(tableSource.getColumnLabel(i));
                // The first column weighs 70 and the others 50; each is at least 30 pixels wide
                // and resizable. With three columns, the first gets 70 of 170 parts, about 41
                // percent of the width.
                tableLayout.setColumnData(column, new ColumnWeightData(i == 0 ? 70 : 50, 30, /* resizeable= */true));
            }
            result.setColumnProperties(columnProperties);
        } else {
            // Without columns, the table itself takes the grid cell.
            table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            result.setLabelProvider(new DelegatingStyledCellLabelProvider(new DataSourceLabelProvider<T>(dataSource)));
        }
        pop();
        if (selectionCallback == null) {
            addSelectionUpdateListener(table);
        } else {
            result.addSelectionChangedListener(multiSelectionCallback(selectionCallback));
            result.getControl().setData(MULTIPLE_SELECTION_CALLBACK_KEY, selectionCallback);
        }
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        return result;
    }

    /**
     * Returns a check table viewer attached to a table that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the table, or {@link #NO_FILTER}
     */
    public <T> CheckboxTableViewer checkTable(IDataSource<T> dataSource, Predicate<? super T> visibleFilter) {
        return checkTable(dataSource, visibleFilter, null);
    }

    /**
     * Returns a check table viewer attached to a table that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the table, or {@link #NO_FILTER}
     * @param callback the callback to notify when check states change
     */
    public <T> CheckboxTableViewer checkTable(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
            Block<? super List<? extends T>> callback) {
        // Handler for the Select All and Deselect All buttons. It stays null when there is neither
        // a callback nor a default callback.
        Block<Pair<? extends Iterable<T>, Boolean>> allCheckHandler = null;
        // Single-slot holder so the handler, built before the viewer exists, can reach it. It is
        // filled below before any button can be pressed.
        @SuppressWarnings("unchecked")
        final CheckboxTableViewer[] defaultCallbackTarget = new CheckboxTableViewer[1];
        if (callback == null) {
            if (this.callback != null) {
                allCheckHandler = new Block<Pair<? extends Iterable<T>, Boolean>>() {
                    public void apply(Pair<? extends Iterable<T>, Boolean> input) {
                        SyncBlock.apply(UIFactory.this.callback, defaultCallbackTarget[0].getControl());
                    }
                };
            }
        } else {
            allCheckHandler = new Block<Pair<? extends Iterable<T>, Boolean>>() {
                public void apply(Pair<? extends Iterable<T>, Boolean> input) {
                    // Reports all checked elements, the same as the per-click listener.
                    List<T> checked = Arrays.asList((T[]) defaultCallbackTarget[0].getCheckedElements());
                    SyncBlock.apply(callback, checked);
                }
            };
        }
        CheckboxTableViewer result = createCheckTable(dataSource, visibleFilter, allCheckHandler);
        defaultCallbackTarget[0] = result;
        if (callback == null) {
            addCheckUpdateListener(result);
        } else {
            result.addCheckStateListener(checkStateCallback(callback));
        }
        return result;
    }

    /**
     * Returns a check table viewer attached to a table that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter for elements that may appear in the table, or {@link #NO_FILTER}
     * @param checkCallback the callback to notify when check states change; if {@code null}, check changes will trigger the default callback
     * @param selectionCallback the callback to notify when elements are selected
     */
    public <T> CheckboxTableViewer checkTable(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
            Block<? super Pair<T, Boolean>> checkCallback, Block<? super T> selectionCallback) {
    	Block<Pair<? extends Iterable<T>, Boolean>> allCheckHandler = null;
        @SuppressWarnings("unchecked")
        final CheckboxTableViewer[] defaultCallbackTarget = new CheckboxTableViewer[1];
        if (checkCallback == null) {
            if (this.callback != null) {
                allCheckHandler = new Block<Pair<? extends Iterable<T>, Boolean>>() {
                    public void apply(Pair<? extends Iterable<T>, Boolean> input) {
                        SyncBlock.apply(UIFactory.this.callback, defaultCallbackTarget[0].getControl());
                    }
                };
            }
        } else {
            allCheckHandler = new Block<Pair<? extends Iterable<T>, Boolean>>() {
                public void apply(Pair<? extends Iterable<T>, Boolean> input) {
                    // One callback per element whose state the button changed, each paired with
                    // the new flag.
                    for (T next : input.getFirst()) {
                        SyncBlock.apply(checkCallback, Pair.of(next, input.getSecond()));
                    }
                }
            };
        }
        CheckboxTableViewer result = createCheckTable(dataSource, visibleFilter, allCheckHandler);
        defaultCallbackTarget[0] = result;
        if (checkCallback == null) {
        	addCheckUpdateListener(result);
        } else {
            result.addCheckStateListener(checkStateElementCallback(checkCallback));
        }
        if (selectionCallback == null) {
            addSelectionUpdateListener(result.getTable());
        } else {
            result.addSelectionChangedListener(singleSelectionCallback(selectionCallback));
            result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, selectionCallback);
        }
        return result;
    }

    /**
     * Returns a check table viewer attached to a table that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter for elements that may appear in the table, or {@link #NO_FILTER}
     * @param allCheckHandler the block to be invoked to handle performance of the "Select All" and "Deselect All" actions
     */
    private <T> CheckboxTableViewer createCheckTable(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
            Block<Pair<? extends Iterable<T>, Boolean>> allCheckHandler) {
        // Builds the table with a column of Select All and Deselect All buttons beside it, in a
        // pushed two-column container.
        final Composite container = push(new Composite(parent, SWT.NONE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        // Copies the default marginHeight into marginBottom before zeroing it; swapping these
        // lines would make the bottom margin 0. With the GridLayout default of 5, the container
        // gets 0 at the top and 5 at the bottom.
        containerLayout.marginBottom = containerLayout.marginHeight;
        containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);

        Composite tableParent = container;
        TableColumnLayout tableLayout = null;
        if (dataSource.isTable()) {
            tableParent = new Composite(container, SWT.NONE);
            tableLayout = new TableColumnLayout();
            tableParent.setLayout(tableLayout);
        }
        final Table table = new Table(tableParent, SWT.CHECK | SWT.BORDER);
        final CheckboxTableViewer result = new CheckboxTableViewer(table);
        DataSourceContentProvider<T> contents = new DataSourceContentProvider<T>(dataSource);
        contents.setFilter(visibleFilter);
        result.setContentProvider(contents);
        if (dataSource.isTable()) {
            IDataSource.Table<T> tableSource = (IDataSource.Table<T>) dataSource;
            tableParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            table.setHeaderVisible(true);
            result.setLabelProvider(new DataSourceLabelProvider.Table<T>(tableSource));
            final String[] columnProperties = Iterables.toArray(tableSource.getColumnProperties(), String.class);
            for (int i = 0; i < columnProperties.length; i++) {
                TableColumn column = new TableColumn(table, SWT.LEFT);
                column.setText(tableSource.getColumnLabel(i));
                tableLayout.setColumnData(column, new ColumnWeightData(i == 0 ? 70 : 50, 30, /* resizeable= */true));
            }
            result.setColumnProperties(columnProperties);
        } else {
            table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            result.setLabelProvider(new DelegatingStyledCellLabelProvider(new DataSourceLabelProvider<T>(dataSource)));
        }

        // Orientation 0 has no HORIZONTAL bit, so the buttons stack vertically in the container's
        // second column. Index 0 is Select All and index 1 is Deselect All.
        List<Button> buttons = buttons(Arrays.asList("Select All", "Deselect All"),
                0, new Block<Integer>() {
                    public void apply(Integer input) {
                        // The snapshot is taken before the change so the handler gets only what
                        // changed. For example, with 5 elements of which 2 were checked, Select
                        // All reports the other 3 as true and Deselect All reports the 2 as false.
                        Set<T> wereChecked = Sets.newHashSet((T[]) result.getCheckedElements());
                        // setAllChecked raises no check state events, so the handler call below is
                        // the only notification of the bulk change.
                        result.setAllChecked(input == 0);
                        if (allCheckHandler != null) {
                            if (input == 0) {
                                Set<T> allElements = Sets.newHashSet((T[]) result.getCheckedElements());
                                SyncBlock.apply(allCheckHandler, Pair.of(Sets.difference(allElements, wereChecked), true));
                            } else {
                                SyncBlock.apply(allCheckHandler, Pair.of(wereChecked, false));
                            }
                        }
                    }
                });
        // EnablementAdapter follows "dependents", so enabling or disabling this table through
        // tieEnablement also updates its buttons.
        table.setData("dependents", Iterables.toArray(buttons, Button.class)); //$NON-NLS-1$
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        // Pops the container, restoring the caller's parent.
        pop();
        return result;
    }

    /**
     * Returns a tree viewer attached to a tree that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the tree, or {@link #NO_FILTER}
     */
    public <T> TreeViewer tree(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
    		boolean multiSelect) {
        return tree(dataSource, visibleFilter, multiSelect, null);
    }

    /**
     * Returns a tree viewer attached to a tree that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the tree, or {@link #NO_FILTER}
     * @param selectionCallback the callback to notify when selection changes
     */
    public <T> TreeViewer tree(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
    		boolean multiSelect, Block<? super List<? extends T>> selectionCallback) {
        // Same layout as the table: a pushed two-column container whose bottom margin takes the
        // default height before it is zeroed.
        Composite container = push(new Composite(parent, SWT.NONE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        containerLayout.marginBottom = containerLayout.marginHeight;
        containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);

        Composite treeParent = container;
        TreeColumnLayout tableLayout = null;
        if (dataSource.isTable()) {
            treeParent = new Composite(container, SWT.NONE);
            tableLayout = new TreeColumnLayout();
            treeParent.setLayout(tableLayout);
        }
        int style = SWT.BORDER;
        if (multiSelect) {
            style |= SWT.MULTI;
        }
        final Tree tree = new Tree(treeParent, style);
        final TreeViewer result = new TreeViewer(tree);
        DataSourceTreeContentProvider<T> contents = new DataSourceTreeContentProvider<T>(dataSource);
        contents.setFilter(visibleFilter);
        result.setContentProvider(contents);
        if (dataSource.isTable()) {
            IDataSource.Table<T> tableSource = (IDataSource.Table<T>) dataSource;
            treeParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            tree.setHeaderVisible(true);
            result.setLabelProvider(new DataSourceLabelProvider.Table<T>(tableSource));
            String[] columnProperties = Iterables.toArray(tableSource.getColumnProperties(), String.class);
            for (int i = 0; i < columnProperties.length; i++) {
                TreeColumn column = new TreeColumn(tree, SWT.LEFT);
                column.setText(tableSource.getColumnLabel(i));
                tableLayout.setColumnData(column, new ColumnWeightData(i == 0 ? 70 : 50, 30, /* resizeable= */true));
            }
            result.setColumnProperties(columnProperties);
        } else {
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            result.setLabelProvider(new DelegatingStyledCellLabelProvider(new DataSourceLabelProvider<T>(dataSource)));
        }
        pop();
        if (selectionCallback == null) {
            addSelectionUpdateListener(tree);
        } else {
            result.addSelectionChangedListener(multiSelectionCallback(selectionCallback));
            result.getControl().setData(MULTIPLE_SELECTION_CALLBACK_KEY, selectionCallback);
        }
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        return result;
    }

    /**
     * Returns a tree viewer attached to a tree that fills the available
     * space.  The label provider is disposed with the tree.
     * 
     * @param callback the callback to notify when selection changes
     */
    public <T> TreeViewer tree(final ITreeContentProvider contents, final ILabelProvider labels,
    		boolean multiSelect, final Block<? super List<? extends T>> callback) {
        // Uses the given providers as they are. The label provider is disposed with the tree; the
        // content provider is not.
        Composite container = push(new Composite(parent, SWT.NONE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        containerLayout.marginBottom = containerLayout.marginHeight;
        containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);

        int style = SWT.BORDER;
        if (multiSelect) {
            style |= SWT.MULTI;
        }
        final Tree tree = new Tree(container, style);
        final TreeViewer result = new TreeViewer(tree);
        result.setContentProvider(contents);
        result.setLabelProvider(labels);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pop();
        if (callback == null) {
            addSelectionUpdateListener(tree);
        } else {
            result.addSelectionChangedListener(multiSelectionCallback(callback));
            result.getControl().setData(MULTIPLE_SELECTION_CALLBACK_KEY, callback);
        }
        result.getControl().addDisposeListener(disposeLater(labels));
        return result;
    }

    /**
     * Returns a checkable tree viewer attached to a tree that fills the
     * available space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the tree, or {@link #NO_FILTER}
     */
    public <T> CheckboxTreeViewer checkTree(IDataSource.Tree<T> dataSource, Predicate<? super T> visibleFilter) {
        return checkTree(dataSource, visibleFilter, null);
    }

    /**
     * Returns a checkable tree viewer attached to a tree that fills the
     * available space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter restricting what elements appear in the tree, or {@link #NO_FILTER}
     * @param callback the callback to notify when check states change
     */
    public <T> CheckboxTreeViewer checkTree(IDataSource.Tree<T> dataSource, Predicate<? super T> visibleFilter,
    		Block<? super Map<CheckState, Set<? extends T>>> callback) {
    	// Handler for Select All and Deselect All. It reports the full checked and greyed sets,
    	// the same shape as the per-click listener.
    	Block<Pair<? extends Iterable<T>, CheckState>> allCheckHandler = null;
    	@SuppressWarnings("unchecked")
        final CheckboxTreeViewer[] defaultCallbackTarget = new CheckboxTreeViewer[1];
    	if (callback == null) {
    		if (this.callback != null) {
    			allCheckHandler = new Block<Pair<? extends Iterable<T>, CheckState>>() {
    				public void apply(Pair<? extends Iterable<T>, CheckState> input) {
    				    SyncBlock.apply(UIFactory.this.callback, defaultCallbackTarget[0].getControl());
    				}
    			};
    		}
    	} else {
    		allCheckHandler = new Block<Pair<? extends Iterable<T>, CheckState>>() {
    			public void apply(Pair<? extends Iterable<T>, CheckState> input) {
    				Set<T> checked = ImmutableSet.copyOf((T[]) defaultCallbackTarget[0].getCheckedElements());
    				Set<T> greyed = ImmutableSet.copyOf((T[]) defaultCallbackTarget[0].getGrayedElements());
    				Map<CheckState, Set<? extends T>> checkStates = Maps.newEnumMap(CheckState.class);
    				checkStates.put(CheckState.CHECKED, checked);
    				checkStates.put(CheckState.PARTIAL_CHECKED, greyed);
    				SyncBlock.apply(callback, checkStates);
    			}
    		};
    	}
        CheckboxTreeViewer result = createCheckTree(dataSource, visibleFilter, allCheckHandler);
        defaultCallbackTarget[0] = result;
        if (callback == null) {
        	addCheckUpdateListener(result);
        } else {
        	ICheckStateListener clientListener = checkTristateCallback(callback);
        	result.addCheckStateListener(clientListener);
        	// Kept on the viewer for autoGrey, which passes it on.
        	result.setData("UIFactory:clientListener", clientListener);
        }
        return result;
    }

    /**
     * Returns a checkable tree viewer attached to a tree that fills the
     * available space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter for elements that may appear in the tree, or {@link #NO_FILTER}
     * @param checkCallback the callback to notify when check states change; if {@code null}, check changes will trigger the default callback
     * @param selectCallback the callback to notify when elements are selected
     */
    public <T> CheckboxTreeViewer checkTree(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
    		Block<? super MethodBinding.Duple<T, CheckState>> checkCallback, Block<? super T> selectCallback) {
    	Block<Pair<? extends Iterable<T>, CheckState>> allCheckHandler = null;
        @SuppressWarnings("unchecked")
        final CheckboxTreeViewer[] defaultCallbackTarget = new CheckboxTreeViewer[1];
        if (checkCallback == null) {
            if (callback != null) {
                allCheckHandler = new Block<Pair<? extends Iterable<T>, CheckState>>() {
                	public void apply(Pair<? extends Iterable<T>, CheckState> input) {
                	    SyncBlock.apply(callback, defaultCallbackTarget[0].getControl());
                	}
                };
            }
        } else {
        	// One duple is reused for every element of a bulk change, so the callback must copy
        	// what it keeps.
        	final ReusableDuple<T, CheckState> duple = new ReusableDuple<T,CheckState>();
            allCheckHandler = new Block<Pair<? extends Iterable<T>, CheckState>>() {
                public void apply(Pair<? extends Iterable<T>, CheckState> input) {
                    for (T next : input.getFirst()) {
                    	duple.setFirst(next);
                    	duple.setSecond(input.getSecond());
                        SyncBlock.apply(checkCallback, duple);
                    }
                }
            };
        }
        CheckboxTreeViewer result = createCheckTree(dataSource, visibleFilter, allCheckHandler);
        defaultCallbackTarget[0] = result;
        if (checkCallback == null) {
            addCheckUpdateListener(result);
        } else {
            ICheckStateListener clientListener = checkStateElementDupleCallback(checkCallback);
            result.addCheckStateListener(clientListener);
            result.setData("UIFactory:clientListener", clientListener);
        }
        if (selectCallback == null) {
            addSelectionUpdateListener(result.getTree());
        } else {
            result.addSelectionChangedListener(singleSelectionCallback(selectCallback));
            result.getControl().setData(SINGLE_SELECTION_CALLBACK_KEY, selectCallback);
        }
        return result;
    }

    /**
     * Enables auto-grey states for the given tree viewer, passing along the client check state
     * listener that was registered when the viewer was created by one of the {@code checkTree} methods.
     * 
     * @param tree the tree to auto grey
     * 
     * @return the argument {@code tree}
     */
    public static CheckboxTreeViewer autoGrey(CheckboxTreeViewer tree) {
        // The stored listener is null when the tree was made without a check callback.
        ViewerUtil.enableAutoGreyStates(tree, true, (ICheckStateListener) tree.getData("UIFactory:clientListener"));
        return tree;
    }

    /**
     * Returns a checkable tree viewer attached to a tree that fills the available
     * space.
     * 
     * @param dataSource a data source for determining element labels, images and optionally sorting list elements
     * @param visibleFilter a filter for elements that may appear in the tree, or {@link #NO_FILTER}
     * @param allCheckHandler the block to be invoked to handle performance of the "Select All" and "Deselect All" actions
     */
    private <T> CheckboxTreeViewer createCheckTree(IDataSource<T> dataSource, Predicate<? super T> visibleFilter,
            final Block<Pair<? extends Iterable<T>, CheckState>> allCheckHandler) {
        final Composite container = push(new Composite(parent, SWT.NONE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        containerLayout.marginBottom = containerLayout.marginHeight;
        containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);

        Composite treeParent = container;
        TreeColumnLayout treeLayout = null;
        if (dataSource.isTable()) {
            treeParent = new Composite(container, SWT.NONE);
            treeLayout = new TreeColumnLayout();
            treeParent.setLayout(treeLayout);
        }
        final Tree tree = new Tree(treeParent, SWT.CHECK | SWT.BORDER);

        final CheckboxTreeViewer result = new CheckboxTreeViewer(tree);

        DataSourceTreeContentProvider<T> contents = new DataSourceTreeContentProvider<T>(dataSource);
        contents.setFilter(visibleFilter);
        result.setContentProvider(contents);

        if (dataSource.isTable()) {
            IDataSource.Table<T> tableSource = (IDataSource.Table<T>) dataSource;
            treeParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            tree.setHeaderVisible(true);
            result.setLabelProvider(new DataSourceLabelProvider.Table<T>(tableSource));
            final String[] columnProperties = Iterables.toArray(tableSource.getColumnProperties(), String.class);
            for (int i = 0; i < columnProperties.length; i++) {
                TreeColumn column = new TreeColumn(tree, SWT.LEFT);
                column.setText(tableSource.getColumnLabel(i));
                treeLayout.setColumnData(column, new ColumnWeightData(i == 0 ? 70 : 50, 30, /* resizeable= */true));
            }
            result.setColumnProperties(columnProperties);
        } else {
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            result.setLabelProvider(new DelegatingStyledCellLabelProvider(new DataSourceLabelProvider<T>(dataSource)));
        }

        List<Button> buttons = buttons(Arrays.asList("Select All", "Deselect All"),
                0, new Block<Integer>() {
                    public void apply(Integer input) {
                    	// Snapshots taken before the change. Deselect All then reports every
                    	// element that was checked or greyed.
                    	Set<T> wereChecked = ImmutableSet.copyOf((T[]) result.getCheckedElements());
                    	Set<T> wereGreyed = ImmutableSet.copyOf((T[]) result.getGrayedElements());
                    	boolean checked = input == 0;
                    	// Checks or clears each root together with its whole subtree, then clears
                    	// all grey marks, so no element is left partially checked.
                    	for (Object next : ((ITreeContentProvider) result.getContentProvider()).getElements(result.getInput())) {
                    		result.setSubtreeChecked(next, checked);
                    	}
                    	for (Object next : result.getGrayedElements()) {
                    		result.setGrayed(next, false);
                    	}
                    	if (allCheckHandler != null) {
                    		if (input == 0) {
                    			Set<T> allElements = Sets.newHashSet((T[]) result.getCheckedElements());
                    			SyncBlock.apply(allCheckHandler, Pair.of(Sets.difference(allElements, wereChecked), CheckState.CHECKED));
                    		} else {
                    			Set<T> allPrevious = Sets.union(wereChecked, wereGreyed);
                    			SyncBlock.apply(allCheckHandler, Pair.of(allPrevious, CheckState.UNCHECKED));
                    		}
                    	}
                    }
                });
        tree.setData("dependents", Iterables.toArray(buttons, Button.class)); //$NON-NLS-1$
        if (dataSource instanceof IDataSource.Disposable) {
            result.getControl().addDisposeListener(disposeLater(dataSource));
        }
        pop();
        return result;
    }

    /**
     * Sets the selection on the given viewer, and takes care of dispatching selection notification
     * to the registered selection callback, if any.
     * 
     * @param viewer the viewer to update
     * @param selection the new single selection 
     */
    public static void setSelection(StructuredViewer viewer, Object selection) {
        // A null selection clears the viewer, and the callback then receives null; true reveals
        // the selected element. Afterwards the callback stored on the control, if any, is
        // replayed.
        viewer.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection), true);
        Control control = viewer.getControl();
        Block<Object> callback;
        if ((callback = (Block<Object>) control.getData(SINGLE_SELECTION_CALLBACK_KEY)) != null) {
            SyncBlock.apply(callback, selection);
        } else {
        	Block<List<Object>> callbackL;
            if ((callbackL = (Block<List<Object>>) control.getData(MULTIPLE_SELECTION_CALLBACK_KEY)) != null) {
            	SyncBlock.apply(callbackL, Collections.singletonList(selection));
            } else {
	            Block<Control> callbackC;
	            if ((callbackC = (Block<Control>) control.getData(DEFAULT_SELECTION_CALLBACK_KEY)) != null) {
	            	SyncBlock.apply(callbackC, control);
	            }
            }
        }
    }

    /**
     * Sets the selection on the given viewer, and takes care of dispatching selection notification
     * to the registered selection callback, if any.
     * 
     * @param viewer the viewer to update
     * @param selection the new selection 
     */
    public static void setSelection(StructuredViewer viewer, Iterable<?> selection) {
    	// A null iterable clears the selection and is treated as an empty list.
    	List<Object> list = selection == null ? Collections.<Object>emptyList() : ImmutableList.copyOf(selection);
        viewer.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(list), true);
        Control control = viewer.getControl();
        Block<Object> callback;
        if ((callback = (Block<Object>) control.getData(SINGLE_SELECTION_CALLBACK_KEY)) != null) {
            // A single-selection callback receives one element of the iterable.
            SyncBlock.apply(callback, Iterables2.any(selection, Predicates.alwaysTrue()));
        } else {
        	Block<List<Object>> callbackL;
            if ((callbackL = (Block<List<Object>>) control.getData(MULTIPLE_SELECTION_CALLBACK_KEY)) != null) {
            	SyncBlock.apply(callbackL, list);
            } else {
	            Block<Control> callbackC;
	            if ((callbackC = (Block<Control>) control.getData(DEFAULT_SELECTION_CALLBACK_KEY)) != null) {
	            	SyncBlock.apply(callbackC, control);
	            }
            }
        }
    }
    
    /**
     * Creates a row ({@link SWT#HORIZONTAL}) or otherwise a column of push buttons; the callback
     * receives the index of the pressed button.
     */
    public List<Button> buttons(Iterable<String> labels, int orientation, final Block<Integer> callback) {
        return buttons(labels, orientation, callback, null, null);
    }

    /**
     * Creates a row ({@link SWT#HORIZONTAL}) or otherwise a column of push buttons; the callback
     * receives the index of the pressed button.  If a selection provider and an enablement function
     * are given, the buttons' enablement follows the provider's selection.
     */
    public List<Button> buttons(Iterable<String> labels, int orientation, final Block<Integer> callback, 
    		                    final ISelectionProvider selectionProvider, final BinaryFunction<? super IStructuredSelection, ? super Integer, Boolean> enablement) {
        // The buttons go into a pushed composite that is popped before returning. HORIZONTAL gives
        // a row aligned to the end of the cell; any other value gives a column at the top left.
        final List<Button> result = Lists.newArrayListWithCapacity(Iterables.size(labels));
        Composite buttons = push(new Composite(parent, SWT.NONE));
        if ((orientation & SWT.HORIZONTAL) != 0) {
            buttons.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
            buttons.setLayout(new FillLayout(SWT.HORIZONTAL));
        } else {
            buttons.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            buttons.setLayout(new FillLayout(SWT.VERTICAL));
        }
        int i = 0;
        for (String next : labels) {
            // Boxed per iteration so each button's listener reports its own position.
            final Integer index = i++;
            result.add(button(next, new Block<Button>() {
                public void apply(Button input) {
                    SyncBlock.apply(callback, index);
                }
            }));
        }
        pop();
        // Enablement is set once from the provider's current selection and then on every change,
        // from the selection and each button's index. Non-structured selections leave enablement
        // as it is.
        if (selectionProvider != null && enablement != null) {
            class Enabler implements ISelectionChangedListener {
                public void selectionChanged(SelectionChangedEvent event) {
                     updateEnablement(event.getSelection());
                }

                private void updateEnablement(ISelection sel) {
                    if (sel instanceof IStructuredSelection) {
                        IStructuredSelection ssel = (IStructuredSelection) sel;
                        int i = 0;
                        for (Button next : result) {
                            next.setEnabled(enablement.apply(ssel, i++));
                        }
                    }
                }

                void initialize(ISelectionProvider selectionProvider) {
                    updateEnablement(selectionProvider.getSelection());
                }
            }
            Enabler enabler = new Enabler();
            enabler.initialize(selectionProvider);
            selectionProvider.addSelectionChangedListener(enabler);
        }
        return result;
    }

    /**
     * Returns the first element of the structured selection of the combo viewer, or
     * {@code null} if the selection is empty.
     * 
     * @param combo the combo to obtain the first selection
     * @param type <em>ignored</em>
     * 
     * @return the first selected item of the combo
     */
    @SuppressWarnings("unchecked")
	public static <E> E getValue(ComboViewer combo, Class<E> type) {
        // The type argument is unused and the cast is unchecked, so a wrong type fails only where
        // the result is used.
        IStructuredSelection ssel = (IStructuredSelection) combo.getSelection();
        return ssel.isEmpty() ? null : (E) ssel.getFirstElement();
    }

    /**
     * Creates a check box control.  If a default callback was configured for this factory,
     * it is notified when checkbox selections are made (see the <code>widgetSelected</code> method of
     * {@link SelectionListener} for an explanation of when the callback is notified).  The
     * checkbox fills the available horizontal space.
     */
    public Button checkbox(String text, boolean checked) {
        return checkbox(text, checked, null);
    }

    /**
     * Creates a check box control.  The given callback of type {@code Block<? super Boolean>}
     * will be invoked with the selection state of the button in response to a call to the
     * {@link SelectionListener#widgetSelected(SelectionEvent)} action; if it is {@code null},
     * the default callback is used instead.
     * The checkbox fills the available horizontal space.
     */
    public Button checkbox(String text, boolean checked, Block<? super Boolean> callback) {
        // The callback receives the button's state as a Boolean. Without one, the default callback
        // receives the button.
        final Button result = new Button(parent, SWT.CHECK);
        result.setText(text);
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        result.setSelection(checked);
        registerSelectionCallback(result, callback, new Function<Button, Boolean>() {
            public Boolean apply(Button input) {
                return input.getSelection();
            }
        });
        return result;
    }

    /**
     * Enables/disables the given collection of controls based on whether the indicated button
     * is selected.
     */
    public static void tieEnablement(Button button, Control... controls) {
        // With no controls nothing is attached. The adapter sets the controls' enablement at once
        // from the button's current state.
        if (controls.length > 0) {
            button.addSelectionListener(new EnablementAdapter(button, controls));
        }
    }

    /**
     * Enables/disables the given collection of controls based on whether the indicated button
     * is <em>not</em> selected.
     */
    public static void tieDisablement(Button button, Control... controls) {
        if (controls.length > 0) {
            button.addSelectionListener(new EnablementAdapter(button, controls, false));
        }
    }

    /**
     * Synchronizes the enablement state of the given button's "subordinates" with its selection state,
     * as established by {@link #tieEnablement(Button, Control...)} and related methods.
     * @param button the button whose selection state to synchronize
     */
    public static void updateEnablement(Button button) {
        // Refreshes every EnablementAdapter on the button. This is needed after setSelection in
        // code, which raises no selection event.
        for (Listener next : button.getListeners(SWT.Selection)) {
            SelectionListener listener = next instanceof TypedListener
                ? (SelectionListener) ((TypedListener) next).getEventListener() : null;
            if (listener instanceof EnablementAdapter) {
                ((EnablementAdapter) listener).updateEnablement();
            }
        }
    }

    /**
     * Returns the grid data for the argument control; if the control has no layout data, this method sets
     * new grid data on it.  Returns {@code null} if the control has layout data of another kind.
     * 
     * @param c the control to receive or return grid data
     * 
     * @return the grid data for the control
     */
    private static GridData getGridData(Control c) {
        // Callers that write fields on the result require the control to have GridData or no
        // layout data.
        GridData result;
        Object data;
        if ((data = c.getLayoutData()) instanceof GridData) {
            result = (GridData) data;
        } else if (data == null) {
            result = new GridData();
            c.setLayoutData(result);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns the grid layout of a composite; if the composite has no grid layout, this method creates one
     * and sets it as the layout for the indicated composite, replacing any other layout.
     * 
     * @param c the composite whose layout will be returned
     * 
     * @return a grid layout for the argument composite
     */
    private static GridLayout getLayout(Composite c) {
        // Any non-grid layout is replaced, and its settings are lost.
        GridLayout result = Reflector.tryCast(c.getLayout(), GridLayout.class);
        if (result == null) {
            result = new GridLayout();
            c.setLayout(result);
        }
        return result;
    }

    public static <C extends Control> C align(C control, int horiz, int vert) {
        // -1 keeps the current alignment.
        GridData data = getGridData(control);
        if (horiz != -1) {
            data.horizontalAlignment = horiz;
        }
        if (vert != -1) {
            data.verticalAlignment = vert;
        }
        return control;
    }

    public static <V extends Viewer> V align(V viewer, int horiz, int vert) {
        align(viewer.getControl(), horiz, vert);
        return viewer;
    }

    public static <C extends Control> C grab(C control, boolean horiz, boolean vert) {
        GridData data = getGridData(control);
        // Both flags are written, so false clears a grab set earlier.
        data.grabExcessHorizontalSpace = horiz;
        data.grabExcessVerticalSpace = vert;
        return control;
    }

    public static <V extends Viewer> V grab(V viewer, boolean horiz, boolean vert) {
        grab(viewer.getControl(), horiz, vert);
        return viewer;
    }

    public static <C extends Control> C fill(C control, boolean horiz, boolean vert) {
        // A false flag leaves that alignment alone but still clears the grab.
        align(control, horiz ? SWT.FILL : -1, vert ? SWT.FILL : -1);
        grab(control, horiz, vert);
        return control;
    }

    public static <C extends Control> C hfill(C control) {
        align(control, SWT.FILL, -1);
        grab(control, true, false);
        return control;
    }

    public static <V extends Viewer> V hfill(V viewer) {
        align(viewer, SWT.FILL, -1);
        grab(viewer, true, false);
        return viewer;
    }

    public static <V extends Viewer> V fill(V viewer, boolean horiz, boolean vert) {
        fill(viewer.getControl(), horiz, vert);
        return viewer;
    }

    public static <C extends Control> C span(int span, C control) {
        getGridData(control).horizontalSpan = span;
        return control;
    }
    
    public static <V extends Viewer> V span(int span, V viewer) {
        getGridData(viewer.getControl()).horizontalSpan = span;
        return viewer;
    }
    
    /**
     * Returns a dispose listener that disposes of a data source at the time the host control is disposed.
     * @param disposable the data source to dispose
     * 
     * @return the requested dispose listener
     */
    private static DisposeListener disposeLater(final IDataSource<?> disposable) {
        // Only registered for sources that implement IDataSource.Disposable; the cast relies on
        // that.
        return new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ((IDataSource.Disposable) disposable).dispose();
            }
        };
    }
    
    /**
     * Returns a dispose listener that disposes of a label provider at the time the host control is disposed.
     * @param labels the labels to dispose
     * 
     * @return the requested dispose listener
     */
    private static DisposeListener disposeLater(final IBaseLabelProvider labels) {
        return new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                labels.dispose();
            }
        };
    }

    /**
     * Resolves the named method on the runtime class of target through Blocks.forMethod. With an
     * input type the method takes one parameter of that type; without one it takes none.
     */
    private static class DispatchBlock<T> extends SyncBlock<T> {
        private final Block<T> delegate;

        DispatchBlock(Object target, String methodName, Class<? super T> inputType) {
            if (inputType != null) {
                delegate = Blocks.forMethod(target.getClass(), methodName, new Class[] { inputType }, inputType, target,
                    new Object[] { Blocks.VARIABLE });
            } else {
                delegate = Blocks.forMethod(target.getClass(), methodName, null, null, target, new Object[0]);
            }
        }

        @Override
        protected void doApply(T input) {
            delegate.apply(input);
        }
    }

    /*
     * Client code shouldn't have occasion to use this type. 
     */
    public static abstract class SyncBlock<T> implements Block<T> {

        /**
         * True only while doApply runs. It is a flag, not a count, so a nested apply of the same
         * block clears it on exit.
         */
        private boolean applying;

        public final void apply(T input) {
            applying = true;
            try {
                // finally resets the flag even if doApply throws, so a failure does not make later
                // calls be skipped.
                doApply(input);
            } finally {
                applying = false;
            }
        }

        public final boolean isApplying() {
            return applying;
        }

        protected abstract void doApply(T input);

        /**
         * Reports whether the callback registered on this control is running. False when none is
         * registered or it is not a SyncBlock.
         */
        public static boolean isApplying(Control c) {
            return isApplying(syncBlock(c));
        }

        static boolean isApplying(Block<?> block) {
            if (block instanceof SyncBlock) {
                if (((SyncBlock<?>) block).applying) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only SyncBlocks are registered, since only they track whether they are running.
         */
        static void register(Block<?> block, Control c) {
            if (block instanceof SyncBlock) {
                c.setData("__syncBlock", block); //$NON-NLS-1$
            }
        }

        private static Block<?> syncBlock(Control c) {
            return (Block<?>) c.getData("__syncBlock"); //$NON-NLS-1$
        }

        /**
         * Skips the call while the block is already running, so a callback that changes its own
         * control is not called again by the resulting event. Blocks that are not SyncBlocks are
         * always called.
         */
        static <T> void apply(Block<T> block, T input) {
            if (!isApplying(block)) {
                block.apply(input);
            }
        }
        
        /**
         * Wraps a block in a fence to prevent cyclic calls, i.e., {@link #isApplying(Control)} and related methods
         * will return {@code true} when the wrapped block is executing.
         * 
         * @param block the block to wrap
         * 
         * @return a synchronized block that wraps the given block
         */
        public static <T> SyncBlock<T> sync(final Block<T> block) {
            // Used by the callback() overloads, so bound methods get the re-entry guard.
            return new SyncBlock<T>() {
                @Override
                protected void doApply(T input) {
                    block.apply(input);
                }
            };
        }
    }

    /**
     * Makes the protected setters callable from this class, so one duple can be refilled per
     * event.
     */
    private static class ReusableDuple<T, U> extends MethodBinding.Duple<T, U> {

        ReusableDuple() {
        }

        @Override
        protected void setFirst(T first) {
            super.setFirst(first);
        }

        @Override
        protected void setSecond(U second) {
            super.setSecond(second);
        }
    }

    private static class EnablementAdapter extends SelectionAdapter {
        private final Button master;
        private final Control[] slaves;
        private final boolean enable;

        EnablementAdapter(Button master, Control[] slaves) {
            this(master, slaves, true);
        }

        EnablementAdapter(Button master, Control[] slaves, boolean enable) {
            this.master = master;
            this.slaves = slaves;
            this.enable = enable;
            // One adapter per button, stored under the class name. A second tie on the same button
            // replaces what get() returns, though both listeners stay attached.
            master.setData(EnablementAdapter.class.getName(), this);
            updateEnablement();
        }

        static EnablementAdapter get(Button button) {
            return (EnablementAdapter) button.getData(EnablementAdapter.class.getName());
        }

        void updateEnablement() {
            updateEnablement(master.getSelection() == enable, slaves);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            updateEnablement();
        }

        /**
         * Walks "dependents" recursively, e.g. a check table's buttons. Dependents must not lead
         * back to a control already visited, or the recursion does not end.
         */
        private void updateEnablement(boolean enable, Control[] controls) {
            for (Control next : controls) {
                next.setEnabled(enable);
                Control[] dependents;
                if ((dependents = (Control[]) next.getData("dependents")) != null) { //$NON-NLS-1$
                    updateEnablement(enable, dependents);
                }
            }
        }
    }

    private static class RadioGroupAdapter<T> extends SelectionAdapter implements IRadioGroup<T> {

        private static final Predicate<Button> IS_SELECTED = new Predicate<Button>() {
            public boolean apply(Button input) {
                return input.getSelection();
            }
        };

        private final List<Button> radioButtons;

        private Block<? super T> callback;

        /**
         * Each button records its group under the class name. A button added to a second group
         * belongs to the later one for isMine.
         */
        RadioGroupAdapter(Iterable<? extends Button> radioButtons) {
            this.radioButtons = ImmutableList.copyOf(radioButtons);
            for (Button next : radioButtons) {
                next.setData(getClass().getName(), this);
            }
        }

        public T get() {
            return getSelection();
        }

        @SuppressWarnings("unchecked")
        public T getSelection() {
            Button selected = Iterables2.any(radioButtons, IS_SELECTED);
            return selected == null ? null : (T) selected.getData();
        }

        /**
         * null clears every button; otherwise exactly the buttons whose data equals selection are
         * selected. The bound callback is then called with selection.
         */
        public void setSelection(T selection) {
            if (selection == null) {
                for (Button next : radioButtons) {
                    next.setSelection(false);
                }
            } else {
                T newSelection = selection;
                for (Button next : radioButtons) {
                    next.setSelection(newSelection.equals(next.getData()));
                }
            }
            if (callback != null) {
                SyncBlock.apply(callback, selection);
            }
        }

        @SuppressWarnings("unchecked")
		@Override
        public void widgetSelected(SelectionEvent e) {
            // SWT also reports the radio that was deselected; only the newly selected one is acted
            // on.
            Button source = (Button) e.widget;
            if (source.getSelection()) {
                T newSelection = (T) source.getData();
                setSelection(newSelection);
                for (Button next : radioButtons) {
                    if (next != source) {
                        next.setSelection(false);
                    }
                }
            }
        }

        public List<Button> getButtons() {
            return radioButtons;
        }

        /**
         * Compares identity, so an equal but different group does not claim the button.
         */
        private boolean isMine(Button radioButton) {
            if (radioButton.getData(getClass().getName()) == this) {
                return true;
            }
            return false;
        }

        public boolean isSelected(Button radioButton) {
            if (radioButton.getSelection() && isMine(radioButton)) {
                return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        public T getValue(Button radioButton) {
            return isMine(radioButton) ? (T) radioButton.getData() : null;
        }

        public Button getRadioButton(T value) {
            for (Button next : radioButtons) {
                Object data = next.getData();
                if ((value == null ? data == null : value.equals(data)) && isMine(next)) {
                    return next;
                }
            }
            return null;
        }

        /**
         * Replaces any earlier callback. The group passes on button data values, not buttons.
         */
        public IRadioGroup<T> bind(Block<? super T> callback) {
            this.callback = callback;
            return this;
        }
    }
}
