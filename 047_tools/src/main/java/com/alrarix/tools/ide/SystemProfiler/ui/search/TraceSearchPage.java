/*
 * Builds the search dialog page that turns a boolean expression over named trace event conditions
 * into a trace search. setContainer captures the active editor's file, timeline editor and event
 * provider, and createControl builds the expression combo, the scope radio buttons and a table of
 * the conditions held by the core plugin's condition manager. The Add, Edit and Remove buttons
 * change that shared manager and the table together. performAction parses the combo text into a
 * composite condition, saves it at the front of the recent-expression history, and runs a search
 * operation over the chosen cycle range in the container's runnable context.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.CompositeTraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.NewConditionWizard;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The Trace search page; included in the search dialog.
 */
@SuppressWarnings("restriction")
public class TraceSearchPage extends DialogPage implements ISearchPage {
    /**
     * Action codes passed to adjustCondition by the Add, Edit and Remove buttons; adjustCondition
     * compares against them to pick its branch.
     */
    final int ADD_CONDITION = 1;
    final int EDIT_CONDITION = 2;
    final int REMOVE_CONDITION = 3;
    /**
     * Upper bound on how many recent expressions performAction writes back to the dialog settings.
     */
    final int MAX_SAVED_CONDITIONS = 10;
    /**
     * Key under which the recent-expression history is stored in the UI plugin's dialog settings;
     * createControl reads it and performAction writes it.
     */
    final String TRACE_SEARCH_DIALOG_SETTINGS = "PreviousSearches"; //$NON-NLS-1$
    /**
     * Set in setContainer; performAction runs the search through its runnable context.
     */
    ISearchPageContainer searchContainer;
    /**
     * These three are resolved from the active editor in setContainer and stay null when no editor
     * is open or when it offers neither adapter. createControl reads timelineEditor to enable the
     * scope buttons.
     */
    IResource editorResource;
    ITraceEventProvider eventProvider;
    ITimelineEditor timelineEditor;
    int[] eventHeaders;
    /**
     * Root composite of the page that caps its preferred size, so a long condition list cannot
     * grow the search dialog past half the screen.
     */
    static class RestrictedComposite extends Composite {
        final TraceSearchPage page;
        public RestrictedComposite(TraceSearchPage page, Composite parent, int flags) {
            super(parent, flags );
            this.page = page;
        }
        public Point computeSize(int wHint, int hHint, boolean changed)
        {
            // Each axis is clamped on its own. On a 1920x1080 screen a preferred size of 1200x400
            // becomes 960x400.
            Point pt = super.computeSize(wHint, hHint, changed);
            Rectangle screen = Display.getCurrent().getBounds();
            if (pt.x > screen.width / 2)
                pt.x = screen.width / 2;
            if (pt.y > screen.height / 2)
                pt.y = screen.height / 2;
            return pt;
        }
    }

    /**
     * Shared with the core plugin, so conditions added or removed here belong to that manager and
     * not to this page.
     */
    IConditionManager conditionManager = SystemProfilerCorePlugin.getDefault().getConditionManager();
    Composite criteriaGroup;
    Group condGroup;
    Table condTable;
    TableViewer condTableViewer;
    Combo criteriaCombo;
    Button butAdd;
    Button butRemove;
    Button butEdit;
    Button scopeFileBut;
    Button scopeVisibleBut;
    Button scopeSelectedBut;
    Button scopeCustomBut;
    Text startCustom;
    Text endCustom;
    /**
     * Cycle range handed to the search operation; null means the entire range. Only the scope
     * radio buttons and updateCustomRange assign it.
     */
    ITimeRangeSelection rangeSelection;
    Shell conditionInfoPopup;
    List optionList;

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The restricted root keeps the dialog from outgrowing the screen (see
        // RestrictedComposite).
        Composite result = new RestrictedComposite(this, parent, SWT.NONE);
        result.setLayout(new GridLayout(1, false));
        result.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Search criteria combo
        criteriaGroup = new Composite(result, SWT.NONE);
        criteriaGroup.setLayout(new GridLayout(1, false));
        criteriaGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label lbl = new Label(criteriaGroup, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // SWT labels use '&' as a mnemonic marker and show "&&" as one '&', so "&&&&" appears to
        // the user as "&&".
        lbl.setText("Search expression (&&&&, || = boolean operators):"); //$NON-NLS-1$
        criteriaCombo = new Combo(criteriaGroup, SWT.BORDER);
        criteriaCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // set up a quick usage of the combo.
        lbl = new Label(criteriaGroup, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        lbl.setText("i.e. Condition0 &&&& (Condition1 || Condition2)"); //$NON-NLS-1$

        // scope radio buttons
        Group scopeGroup = new Group(result, SWT.NONE);
        scopeGroup.setLayout(new GridLayout(3, false));
        scopeGroup
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        scopeGroup.setText("Scope"); //$NON-NLS-1$
        scopeFileBut = new Button(scopeGroup, SWT.RADIO);
        scopeFileBut.setText("Entire range"); //$NON-NLS-1$
        // Entire range is the default, which matches rangeSelection starting out as null.
        scopeFileBut.setSelection(true);
        scopeFileBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                // Clearing the range makes the search cover the whole trace.
                rangeSelection = null;
            }
        });
        scopeVisibleBut = new Button(scopeGroup, SWT.RADIO);
        scopeVisibleBut.setText("Visible range"); //$NON-NLS-1$
        scopeVisibleBut.setEnabled(timelineEditor != null);
        scopeVisibleBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                // The visible range is read once, when the button is clicked, so later scrolling
                // in the editor does not change the search scope.
                rangeSelection = timelineEditor.getVisibleRange();
            }
        });
        scopeSelectedBut = new Button(scopeGroup, SWT.RADIO);
        scopeSelectedBut.setText("Selected range"); //$NON-NLS-1$
        ITimeRangeSelection sel = (timelineEditor == null) ? null
                : timelineEditor.getSelectedRange();
        // A missing selection or an empty one (start cycle equal to end cycle) leaves this scope
        // unavailable. Like the visible-range button, this state is worked out only once, when the
        // page is built.
        if (sel == null || sel.getEndCycle() == sel.getStartCycle()) {
            scopeSelectedBut.setEnabled(false);
        } else {
            scopeSelectedBut.setEnabled(true);
        }
        scopeSelectedBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                rangeSelection = timelineEditor.getSelectedRange();
            }
        });

        condGroup = new Group(result, SWT.NONE);
        condGroup.setLayout(new GridLayout(2, false));
        condGroup
                .setLayoutData(new GridData(GridData.FILL_BOTH));
        condGroup.setText("Defined Conditions"); //$NON-NLS-1$
        // condGroup must exist first, because buildConditionTable places the table and buttons
        // inside it.
        buildConditionTable();

        criteriaCombo.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent ev) {
                // Only Ctrl+Space triggers completion of a condition name; every other key is left
                // to the combo.
                if (ev.character != ' ' || (ev.stateMask & SWT.CTRL) != SWT.CTRL)
                    return;
                String[] condNames = (String[])null;
                TableItem[] items = (TraceSearchPage.this.condTableViewer).getTable().getItems();
                // With no conditions defined there is nothing to complete.
                if (items == null || items.length == 0) {
                    // handle corner case
                    return;
                } else if (items.length == 1) {
                    // With exactly one condition it is inserted whatever has been typed, even when
                    // the partial word does not match it.
                    insertText(((TraceEventCondition)items[0].getData()).getConditionName());
                    return;
                }
                // The partial word is the text between the nearest separators around the caret.
                // For "Cond0 && Co" with the caret at the end it is "Co".
                String partialString = extractPartial(criteriaCombo.getText(), criteriaCombo.getSelection().x - 1);
                int partialMatchIndex = -1;
                int partialMatchCount = 0;
                condNames = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    condNames[i] = ((TraceEventCondition)items[i].getData()).getConditionName();
                    // An empty partial word matches nothing, so with two or more conditions and no
                    // typed prefix the key only beeps.
                    if (partialString.length() > 0 && condNames[i].startsWith(partialString)) {
                        partialMatchIndex = i;
                        partialMatchCount++;
                    }
                }
                // Completion happens only when exactly one name starts with the prefix. Both no
                // match and an ambiguous match fall through to the beep.
                if (partialMatchCount == 1) {
                    insertText(condNames[partialMatchIndex]);
                }
                else {
                    Display.getDefault().beep();
                }
            }

            /* (non-Javadoc)
             * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
             */
            public void keyReleased(KeyEvent ev) {
            }
        });
        IDialogSettings settings = SystemProfilerUIPlugin.getDefault().getDialogSettings();
        // getArray returns null when nothing has been saved under the key yet, for example on
        // first use.
        String[] previousSearches = settings.getArray(TRACE_SEARCH_DIALOG_SETTINGS);
        if (previousSearches != null) {
            criteriaCombo.setItems(previousSearches);
        }
        setControl(result);
        // No table row is selected yet, so this leaves Edit and Remove disabled.
        updateEditControls();
    }

    @SuppressWarnings("unused")
    private void createPopupShell(String[] condNames, Text textWidget) {
        Display display = Display.getDefault();
        conditionInfoPopup = new Shell(display, SWT.NO_TRIM);
        conditionInfoPopup.setLayout(new FillLayout());
        conditionInfoPopup.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
        optionList = new List(conditionInfoPopup, SWT.H_SCROLL | SWT.V_SCROLL);
        for (int i = 0; i < condNames.length; i++)
            optionList.add(condNames[i]);
        optionList.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        optionList.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        optionList.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent ev) {
                String[] selected = optionList.getSelection();
                insertText(selected[0]);
                conditionInfoPopup.dispose();
            }
        });
        final int numLines = 10;
        int height = optionList.getItemHeight()*numLines;
        conditionInfoPopup.setSize(202, height+2);
        optionList.setSize(200, height);
        optionList.setLocation(1,1);
        conditionInfoPopup.open();
    }

    @SuppressWarnings("unused")
    private void positionPopupShell(KeyEvent ev) {
        if (conditionInfoPopup != null && !conditionInfoPopup.isDisposed()) {
            Rectangle rect = criteriaCombo.getBounds();
            Point pt = criteriaCombo.getLocation();
            conditionInfoPopup.setLocation(pt.x+rect.width,pt.y+rect.height);
        }
        else {
            conditionInfoPopup = null;
        }
    }

    /**
     * Replaces the word around the caret with text and moves the caret to its end, using the same
     * separator set and bounds as extractPartial. For "Cond0 && Co" with the caret at the end and
     * text "Condition1", the result is "Cond0 && Condition1" with the caret at 19.
     */
    protected void insertText(String text) {
        String oldString = criteriaCombo.getText();
        // insert 'text' into oldString (replacing 'searchString')

        // This offset points from the text insertion point forward.
        int position = criteriaCombo.getSelection().x - 1;
        // These bound the 'searchString' to be removed.
        int startindex = -1;
        int endindex = oldString.length();
        // For each separator, the nearest one before the caret becomes the word start, and the
        // nearest one at or after position becomes the word end. The end defaults to the string
        // length when no separator follows.
        for (int i = 0; i < "()&|! .".length(); i++) { //$NON-NLS-1$
            int tempindex = oldString.lastIndexOf("()&|! .".charAt(i), position-1); //$NON-NLS-1$
            if (tempindex != -1 && tempindex > startindex) {
                startindex = tempindex;
            }
            tempindex = oldString.indexOf("()&|! .".charAt(i), position); //$NON-NLS-1$
            if (tempindex != -1 && tempindex < endindex) {
                endindex = tempindex;
            }
        }
        // editstart points to first char of 'searchString' to replace.
        startindex++;
        // build new string: from front, then insert, then end part of original.
        oldString = new StringBuffer(oldString.substring(0,startindex)).append(text).append(oldString.substring(endindex)).toString();
        // setText resets the caret, so the selection is set again after it.
        criteriaCombo.setText(oldString);
        criteriaCombo.setSelection(new Point(startindex+text.length(),startindex+text.length()));
    }

    /**
     * Returns the trimmed word containing position, bounded by the closest of the characters
     * ()&|!, space and dot on each side. For "Cond0 && Co" and position 10, the last separator
     * before index 10 is the space at 8 and none follows, so the result is substring(9, 11), which
     * is "Co".
     */
    protected String extractPartial(String textToSearch, int position) {
        int startindex = -1;
        int endindex = textToSearch.length();
        for (int i = 0; i < "()&|! .".length(); i++) { //$NON-NLS-1$
            int tempindex = textToSearch.lastIndexOf("()&|! .".charAt(i), position-1); //$NON-NLS-1$
            if (tempindex != -1 && tempindex > startindex) {
                startindex = tempindex;
            }
            tempindex = textToSearch.indexOf("()&|! .".charAt(i), position); //$NON-NLS-1$
            if (tempindex != -1 && tempindex < endindex) {
                endindex = tempindex;
            }
        }
        // Moves from the separator itself to the first character of the word; with no separator,
        // -1 becomes 0.
        startindex++;
        return textToSearch.substring(startindex, endindex).trim();
    }

    /* (non-Javadoc)
     * @see org.eclipse.search.ui.ISearchPage#performAction()
     */
    public boolean performAction() {
        // Returning false keeps the search dialog open, so a parse failure or a cancelled search
        // lets the user correct the expression.
        Shell shell = getControl().getShell();
        ITraceEventCondition condition;
        try {
            // Parsing comes first, so an invalid expression is neither saved to the history nor
            // searched.
            condition = extractCondition();
        } catch (Exception ex) {
            MessageDialog.openError(shell, "Error parsing condition", ex.getMessage()); //$NON-NLS-1$
            return false;
        }
        // Save the most recently used conditions, limiting it to a predefined number.
        ArrayList allUserConditions = new ArrayList();
        // The history is rebuilt from the combo's current items and saved before the search runs.
        allUserConditions.addAll(Arrays.asList(criteriaCombo.getItems()));
        String latestCondition = criteriaCombo.getText();
        // Removing the current text before putting it at index 0 keeps each expression only once.
        // Items [A, B, C] with B typed become [B, A, C].
        allUserConditions.remove(latestCondition); // entry will be at front of new list instead
        allUserConditions.add(0, latestCondition);
        String[] savedConditions;
        // Only the newest MAX_SAVED_CONDITIONS entries are kept, so an eleventh expression drops
        // the oldest one.
        if (allUserConditions.size() > MAX_SAVED_CONDITIONS) {
            savedConditions = (String[])allUserConditions.subList(0, MAX_SAVED_CONDITIONS).toArray(new String[0]);
        }
        else {
            savedConditions = (String[])allUserConditions.toArray(new String[0]);
        }
        IDialogSettings settings = SystemProfilerUIPlugin.getDefault().getDialogSettings();
        settings.put(TRACE_SEARCH_DIALOG_SETTINGS, savedConditions);
        // Results from the collector are shown in the workbench search result view, so that view
        // is brought up before the operation starts.
        SearchUI.activateSearchResultView();
        TraceSearchResultCollector collector = new TraceSearchResultCollector();
        TraceSearchOperation op = new TraceSearchOperation(editorResource, eventProvider, condition, collector, rangeSelection, criteriaCombo.getText().trim());
        try {
            // Runs the operation forked and cancelable. Exceptions thrown inside it arrive wrapped
            // in InvocationTargetException.
            searchContainer.getRunnableContext().run(true, true, op);
            return true;
        } catch (InvocationTargetException ex) {
            MessageDialog.openError(shell, "Search Exception", ex.getMessage()); //$NON-NLS-1$
            return false;
        } catch (InterruptedException e) {
            // A user cancel ends with no error dialog.
            return false;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.search.ui.ISearchPage#setContainer(org.eclipse.search.ui.ISearchPageContainer)
     */
    public void setContainer(ISearchPageContainer container) {
        // Called by the search dialog; the editor state found here is what createControl and
        // performAction use later.
        searchContainer = container;
        searchContainer.setSelectedScope(ISearchPageContainer.SELECTION_SCOPE);
        IWorkbenchWindow window = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        // With no active editor all three editor fields stay null, and the search runs with a null
        // resource and provider.
        IEditorPart part = window.getActivePage().getActiveEditor();
        if (part == null)
            return;
        try {
            // Editors whose input is not file-based fail the cast, and the resulting exception is
            // caught here.
            editorResource = ((IFileEditorInput)part.getEditorInput()).getFile();
        } catch (Exception e) {
            editorResource = null;
        }
        // An editor that is itself a timeline editor is used directly; otherwise it is asked for a
        // timeline editor adapter and, failing that, for a bare event provider.
        if (part instanceof ITimelineEditor) {
            timelineEditor = (ITimelineEditor) part;
            eventProvider = timelineEditor.getEventProvider();
        } 
        else {
            // The Class objects used as adapter keys are looked up by name once and cached in
            // static fields shared by every page instance.
            Class c = TraceSearchPage.timelineEditorClass;
            if (c == null) {
                try {
                    c = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor"); //$NON-NLS-1$
                }catch (ClassNotFoundException x) {
                    throw new java.lang.NoClassDefFoundError(x.getMessage());
                }
                TraceSearchPage.timelineEditorClass = c;
            }
            // getAdapter returns null when the editor offers no such adapter; that leads to the
            // event-provider lookup below.
            timelineEditor = (ITimelineEditor) part.getAdapter(c);
            if (timelineEditor != null) {
                eventProvider = timelineEditor.getEventProvider();
            }
            else {
                c = TraceSearchPage.eventProviderClass;
                if (c == null) {
                    try {
                        c = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider"); //$NON-NLS-1$
                    }catch (ClassNotFoundException x) {
                        throw new java.lang.NoClassDefFoundError(x.getMessage());
                    }
                    TraceSearchPage.eventProviderClass = c;
                }
                // In this case timelineEditor stays null, so the visible and selected scope
                // buttons are disabled.
                eventProvider = (ITraceEventProvider) part.getAdapter(c);
            }
        }
    }

    /**
     * Lazily filled caches for the two adapter lookups in setContainer.
     */
    static Class timelineEditorClass;
    static Class eventProviderClass;

    /**
     * Parses the start and end text into nanoseconds, then converts them to cycles. The suffixes
     * are tested in the order ns, us, ms, s, because each longer suffix also contains "s". For
     * example "2.5us" gives 2500 ns, and a bare number is taken as nanoseconds. If either field
     * fails to parse, the method returns early and rangeSelection keeps its previous value.
     */
    protected void updateCustomRange() {
        String startStr = startCustom.getText().trim();
        String endStr = endCustom.getText().trim();
        long startcycle;
        try {
            double temp;
            if (startStr.indexOf("ns") != -1)  //$NON-NLS-1$
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("ns")).trim()); //$NON-NLS-1$
            else if (startStr.indexOf("us") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("us")).trim())*1000; //$NON-NLS-1$
            else if (startStr.indexOf("ms") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("ms")).trim())*1000000; //$NON-NLS-1$
            else if (startStr.indexOf("s") != -1)  //$NON-NLS-1$
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("s")).trim())*1000000000; //$NON-NLS-1$
            else 
                temp = Double.parseDouble(startStr);
            // The double is truncated to whole nanoseconds before the conversion, so fractions of
            // a nanosecond are dropped.
            startcycle = TraceUtil.ns2cycle((long)temp, eventProvider, true);
        } catch (Exception e) {
            System.out.println("start range exception"); //$NON-NLS-1$
            return;
        }
        long endcycle;
        try {
            double temp;
            if (endStr.indexOf("ns") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("ns")).trim()); //$NON-NLS-1$
            else if (endStr.indexOf("us") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("us")).trim())*1000; //$NON-NLS-1$
            else if (endStr.indexOf("ms") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("ms")).trim())*1000000; //$NON-NLS-1$
            else if (endStr.indexOf("s") != -1) //$NON-NLS-1$
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("s")).trim())*1000000000; //$NON-NLS-1$
            else 
                temp = Double.parseDouble(endStr);
            endcycle = TraceUtil.ns2cycle((long)temp, eventProvider, true);
        } catch (Exception e) {
            System.out.println("end range exception"); //$NON-NLS-1$
            return;
        }
        rangeSelection = new TimeRangeSelection(eventProvider, startcycle, endcycle);
    }
    /**
     * Edit needs exactly one selected row. Remove works on one or more rows, which the table's
     * SWT.MULTI style allows.
     */
    protected void updateEditControls() {
        TableItem[] items = condTable.getSelection();
        if (items == null || items.length == 0) {
            butEdit.setEnabled(false);
            butRemove.setEnabled(false);
        } else if (items.length == 1) {
            butEdit.setEnabled(true);
            butRemove.setEnabled(true);
        } else {
            butEdit.setEnabled(false);
            butRemove.setEnabled(true);
        }
    }
    /**
     * Each selected condition is removed from both the shared manager and the viewer, so the two
     * stay in step.
     */
    protected void adjustCondition(int action) {
        if (action == REMOVE_CONDITION) {
            Iterator it = ((IStructuredSelection) condTableViewer
                    .getSelection()).iterator();
            while (it.hasNext()) {
                ITraceEventCondition cond = (ITraceEventCondition) it.next();
                conditionManager.removeCondition(cond);
                condTableViewer.remove(cond);
            }
            return;
        }
        ITraceEventCondition c = null;
        // Edit works only on the first selected element. Add leaves c null, which makes the wizard
        // start empty.
        if (action == EDIT_CONDITION) {
            Iterator it = ((IStructuredSelection) condTableViewer
                    .getSelection()).iterator();
            if (it.hasNext())
                c = (ITraceEventCondition) it.next();
        }
        // All current names are passed to the wizard, or null when the table is empty.
        TableItem[] items = (condTableViewer).getTable().getItems();
        String[] condNames;
        if (items == null || items.length == 0) {
            condNames = (String[]) null;
        } else {
            condNames = new String[items.length];
            for (int i = 0; i < items.length; i++)
                condNames[i] = ((TraceEventCondition) items[i].getData())
                        .getConditionName();
        }
        NewConditionWizard wiz = new NewConditionWizard((TraceEventCondition) c, eventProvider, condNames);
        WizardDialog dlg = new WizardDialog(getShell(), wiz);
        // On cancel neither the manager nor the table changes.
        if (dlg.open() == Window.CANCEL)
            return;

        // The edited condition is removed before the wizard's result is added, so a replaced
        // condition does not appear twice.
        if (c != null) {
            conditionManager.removeCondition(c);
            condTableViewer.remove(c);
        }
        // The new or edited condition is appended as the last row, selected, and copied into the
        // expression combo if the combo is still empty.
        ITraceEventCondition cond = wiz.getCondition();
        if (cond != null) {
            conditionManager.addCondition(cond);
            condTableViewer.add(cond);
            condTable.setSelection(condTable.getItemCount() - 1);
            addSelectedConditionToTextBox(condTable.getItemCount() - 1);
        }
    }

    /**
     * Supplies text for each table column from a TraceEventCondition, using the page's event
     * provider to turn class and code numbers into names when a provider exists.
     */
    static class SearchConditionLabelProvider extends LabelProvider implements ITableLabelProvider {
        final TraceSearchPage page; 
        SearchConditionLabelProvider (TraceSearchPage page) { this.page = page; }
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
         *      int)
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
         *      int)
         */
        public String getColumnText(Object element, int columnIndex) {
            // Elements of any other type show "??" in every column.
            if (!(element instanceof TraceEventCondition)) {
                return "??"; //$NON-NLS-1$
            }
            TraceEventCondition sc = (TraceEventCondition) element;
            switch (columnIndex) {
            case 0:
                return sc.getConditionName();
            case 1:
                // A null ID array means the condition applies to all trace elements; otherwise the
                // IDs are joined with ", ".
                String[] ids = sc.getTraceElementIDs();
                if (ids == null)
                    return "All Elements"; //$NON-NLS-1$
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < ids.length; i++) {
                    if (i != 0)
                        sb.append(", "); //$NON-NLS-1$
                    sb.append(ids[i]);
                }
                return sb.toString();
            case 2:
                int evclass = sc.getTraceEventClass();
                int evcode = sc.getTraceEventCode();
                // A class of -1 matches every event. A code of -1 matches every event in the
                // class. For class 3 and code -1 with no provider, the text is "All 3 events".
                if (evclass == -1)
                    return "All Events"; //$NON-NLS-1$
                // A new name interpreter is built for each cell from the provider's event
                // properties. Without a provider the raw numbers are shown instead.
                TraceEventNameInterpreter nameInterpreter = (page.eventProvider == null) ?
                        null : new TraceEventNameInterpreter(page.eventProvider.getEventPropertiesContainer());
                if (evcode == -1)
                    return (nameInterpreter == null) ?
                            new StringBuffer("All ").append(evclass).append(" events").toString() : //$NON-NLS-1$ //$NON-NLS-2$
                            new StringBuffer("All ").append(nameInterpreter.getClassString(evclass)).append(" events").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                else
                    return (nameInterpreter == null) ?
                            new StringBuffer("Class ").append(evclass).append(" Code ").append(evcode).toString() : //$NON-NLS-1$ //$NON-NLS-2$
                            new StringBuffer(String.valueOf(nameInterpreter.getClassString(evclass))).append(" ").append(nameInterpreter.getEventString(TraceCodes.makeEventHeader(evclass, evcode))).toString(); //$NON-NLS-1$
            case 3:
                if (sc.getConditionProperties() == null)
                    return ""; //$NON-NLS-1$
                return sc.getConditionProperties().toString();
            }
            return ""; //$NON-NLS-1$
        }
    }
    /**
     * Builds the condition table, its viewer and the Add, Remove and Edit buttons inside
     * condGroup, and fills the table from the condition manager.
     */
    private void buildConditionTable() {
        String[] table_headers = { "Name", "Elements", "Event" };  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        condTable = new Table(condGroup, SWT.MULTI | SWT.BORDER
                | SWT.FULL_SELECTION);
        GridData gd = new GridData(GridData.FILL_BOTH);
        condTable.setLayoutData(gd);
        TableLayout layout = new TableLayout();
        for (int i = 0; i < table_headers .length; i++) {
            TableColumn tc = new TableColumn(condTable, SWT.NONE);
            tc.setText(table_headers[i]);
            // Column weights equal the header lengths, 4, 8 and 5, so the Elements column gets
            // 8/17 of the width.
            layout.addColumnData(new ColumnWeightData(table_headers[i].length()));
        }
        condTable.setLayout(layout);
        condTable.setHeaderVisible(true);
        condTable.setLinesVisible(true);
        // The viewer has a label provider but no content provider, so rows are added and removed
        // one by one through add and remove.
        condTableViewer = new TableViewer(condTable);
        condTableViewer.setLabelProvider(new SearchConditionLabelProvider(this));
        ITraceEventCondition[] conditions = conditionManager.getConditions();
        condTableViewer.add(conditions);
        condTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                updateEditControls();
            }
        });
        condTable.addMouseListener(new MouseAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
             */
            public void mouseDoubleClick(MouseEvent e) {
                // Passing -1 uses the table's current selection; the name is copied into the combo
                // only while the combo is empty.
                addSelectedConditionToTextBox(-1);
            }
        }
        );

        Composite group = new Composite(condGroup, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        // With pack off, the RowLayout gives every button the same width.
        rl.pack = false;
        group.setLayout(rl);
        butAdd = new Button(group, SWT.NONE);
        butAdd.setText("Add"); //$NON-NLS-1$
        butAdd.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                // Each button refreshes Edit and Remove afterwards, because the table's selection
                // may have changed.
                adjustCondition(ADD_CONDITION);
                updateEditControls();
            }
        });
        butRemove = new Button(group, SWT.NONE);
        butRemove.setText("Remove"); //$NON-NLS-1$
        butRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                adjustCondition(REMOVE_CONDITION);
                updateEditControls();
            }
        });
        butEdit = new Button(group, SWT.NONE);
        butEdit.setText("Edit"); //$NON-NLS-1$
        butEdit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                adjustCondition(EDIT_CONDITION);
                updateEditControls();
            }
        });
    }

    private ITraceEventCondition extractCondition() throws Exception {
        String userString = criteriaCombo.getText().trim();
        // The composite condition is built from the trimmed combo text and the manager's named
        // conditions. Exceptions from building it reach performAction, which shows them as a parse
        // error.
        ITraceEventCondition newcondition = new CompositeTraceEventCondition(userString, conditionManager);
        return newcondition;
    }

    /**
     * Puts the name of a table row into the expression combo, for example after a double-click or
     * a successful Add or Edit.
     */
    protected void addSelectedConditionToTextBox(int preferredIndex) {
        // Text the user already has in the combo is never overwritten.
        if (criteriaCombo.getText().trim().length() > 0)
            return;
        int index;
        // -1 means the current selection. getSelectionIndex returns -1 when no row is selected,
        // which the range check below rejects.
        if (preferredIndex == -1)
            index = condTable.getSelectionIndex();
        else
            index = preferredIndex;
        // An index outside the table does nothing. A null condition name clears the combo.
        if (index >= 0 && index < condTable.getItemCount()){
            ITraceEventCondition condition = (ITraceEventCondition)condTableViewer.getElementAt(index);
            criteriaCombo.setText(condition.getConditionName() == null ? "" : condition.getConditionName());
        }
    }
}
