/*
 * Provides a page for the Eclipse search dialog that finds trace events matching a boolean
 * expression over named conditions. setContainer captures the active editor's file, its timeline
 * editor and its event provider. createControl then builds three parts: the expression combo with
 * name completion, the scope radio buttons, whose enabled state depends on that editor, and a
 * table of defined conditions that add, edit and remove change through the condition manager and a
 * wizard. performAction parses the expression, puts it at the head of a short saved history and
 * runs a TraceEventSearchQuery in the background. The shared userEdited flag decides whether
 * picking a condition in the table overwrites the expression text.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.CompositeTraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.NewConditionWizard;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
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
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * This Search page allows searching through the current trace file.
 */
public class TraceSearchPage extends DialogPage implements ISearchPage {
    /**
     * Action codes passed to adjustCondition. Removal takes its own path; add and edit share the
     * wizard path and differ only in whether a selected condition is handed to the wizard.
     */
    final int ADD_CONDITION = 1, EDIT_CONDITION = 2, REMOVE_CONDITION = 3;
    /**
     * Upper bound on the expression history that performAction writes; with 10, the eleventh and
     * older entries are dropped.
     */
    final int MAX_SAVED_CONDITIONS = 10;
    /**
     * Key under which the expression history is stored in, and restored from, the plugin's dialog
     * settings.
     */
    final String TRACE_SEARCH_DIALOG_SETTINGS = "PreviousSearches";

    /**
     * Container handed in by the search dialog through setContainer.
     */
    ISearchPageContainer searchContainer;
    /**
     * File of the active editor when its input is file based, else null; it is passed to the
     * query.
     */
    IResource editorResource;
    /**
     * Source of trace events for the query, the wizard and the event column labels. It stays null
     * when the active editor supplies none, either directly or through an adapter.
     */
    ITraceEventProvider eventProvider;
    /**
     * Null unless the active editor is, or adapts to, a timeline editor; the visible and selected
     * scope buttons read their ranges from it.
     */
    ITimelineEditor timelineEditor;
    int[] eventHeaders;
    /**
     * True once the user has typed or chosen an expression, so that table selections stop
     * replacing the text. A key release that leaves the combo empty sets it back to false.
     */
    boolean userEdited;

    // keeps the page at most half the screen in each direction
    class RestrictedComposite extends Composite {
        public RestrictedComposite(Composite parent, int flags) {
            super(parent, flags);
        }

        /**
         * Clamps each dimension separately to half the display bounds. For example, on a 1920 by
         * 1080 display a preferred size of 1200 by 400 becomes 960 by 400.
         */
        public Point computeSize(int wHint, int hHint, boolean changed) {
            Point pt = super.computeSize(wHint, hHint, changed);
            Rectangle screen = Display.getCurrent().getBounds();
            if (pt.x > screen.width / 2) {
                pt.x = screen.width / 2;
            }
            if (pt.y > screen.height / 2) {
                pt.y = screen.height / 2;
            }
            return pt;
        }
    }

    /**
     * Offers condition names as completions in the expression combo. Only the subject-control
     * variant of computeCompletionProposals produces proposals; the text-viewer methods all return
     * null.
     */
    static class ConditionContentAssistProcessor implements
            IContentAssistProcessor, ISubjectControlContentAssistProcessor {
        /**
         * Each completion request reads the manager's current condition list, so names added or
         * removed on this page show up at once.
         */
        IConditionManager fConditionManager;

        public ConditionContentAssistProcessor() {
            fConditionManager = SystemProfilerCorePlugin.getDefault().getConditionManager();
        }

        public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
            return null;
        }

        public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
            return null;
        }

        public char[] getCompletionProposalAutoActivationCharacters() {
            return null;
        }

        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        public String getErrorMessage() {
            return null;
        }

        public IContextInformationValidator getContextInformationValidator() {
            return null;
        }

        /**
         * Finds the word before the cursor and proposes every condition name that starts with it.
         * Example: with text "Cond0 && Co" and the cursor at offset 11, the walk stops at the
         * space at offset 8, so startOffset is 9 and the prefix is "Co". Each proposal then
         * replaces the two characters at offset 9 with the full name and leaves the cursor after
         * it.
         */
        public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
            int startOffset;
            // Characters that end a name besides whitespace: the parentheses, the operator
            // characters, space and the dot.
            String opKeys = "()&|! .";

            IDocument doc = contentAssistSubjectControl.getDocument();
            // walk back to the start of the word being typed
            for (startOffset = documentOffset - 1; true; startOffset--) {
                // Reached when the word runs back to the start of the document, so the word starts
                // at 0.
                if (startOffset < 0) {
                    startOffset = 0;
                    break;
                }
                char ch;
                try {
                    ch = doc.getChar(startOffset);
                } catch (Exception ex) {
                    // If a character can't be read, the word is taken to start just after it.
                    startOffset++;
                    break;
                }
                if (Character.isWhitespace(ch) || opKeys.indexOf(ch) != -1) {
                    // Steps past the separator so that it is kept, not replaced.
                    startOffset++;
                    break;
                }
            }
            String proposalStart = null;
            // Equal offsets mean the cursor sits at the document start or right after a separator.
            // The prefix then stays null, and every named condition is offered with a zero-length
            // replacement.
            if (startOffset < documentOffset) {
                try {
                    proposalStart = doc.get(startOffset, documentOffset
                            - startOffset);
                } catch (Exception ex) {
                    // A failed read yields no proposals rather than an error.
                    return new ICompletionProposal[0];
                }
            }
            ArrayList proposals = new ArrayList();
            ITraceEventCondition[] conditions = fConditionManager.getConditions();
            if (conditions == null) {
                return new ICompletionProposal[0];
            }
            for (int i = 0; i < conditions.length; i++) {
                String cName = conditions[i].getConditionName();
                // Conditions without a name are never proposed.
                if (cName != null
                        && (proposalStart == null || cName
                                .startsWith(proposalStart))) {
                    CompletionProposal proposal = new CompletionProposal(cName, startOffset, documentOffset - startOffset, cName.length());
                    proposals.add(proposal);
                }
            }
            return (ICompletionProposal[]) proposals
                    .toArray(new ICompletionProposal[proposals.size()]);
        }

        public IContextInformation[] computeContextInformation(IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
            return null;
        }

    }

    /**
     * Shared by the table, the wizard actions and the expression parser, so added or removed
     * conditions affect the next search.
     */
    IConditionManager conditionManager = SystemProfilerCorePlugin.getDefault().getConditionManager();

    Composite criteriaGroup;
    Group condGroup;
    Table condTable;
    TableViewer condTableViewer;

    Combo criteriaCombo;

    Button butAdd, butRemove, butEdit;
    Button scopeFileBut, scopeVisibleBut, scopeSelectedBut, scopeCustomBut;

    Text startCustom, endCustom;

    /**
     * Null means the entire range. The visible and selected scope buttons replace it with the
     * editor's range when clicked, and performAction passes it to the query unchanged.
     */
    ITimeRangeSelection rangeSelection;

    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        Composite result = new RestrictedComposite(parent, SWT.NONE);

        result.setLayout(new GridLayout(1, false));
        result.setLayoutData(new GridData(GridData.FILL_BOTH
                | GridData.GRAB_HORIZONTAL));
        criteriaGroup = new Composite(result, SWT.NONE);
        criteriaGroup.setLayout(new GridLayout(1, false));
        criteriaGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lbl = new Label(criteriaGroup, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // In an SWT label an ampersand marks a mnemonic and a doubled one shows a literal
        // ampersand, so "&&&&" displays as "&&".
        lbl.setText("Search expression (&&&&, || = boolean operators):");
        criteriaCombo = new Combo(criteriaGroup, SWT.BORDER);
        criteriaCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Completion of condition names comes from the assistant built by createContentAssistant.
        ContentAssistHandler fCriteriaContentAssistHandler = ContentAssistHandler.createHandlerForCombo(criteriaCombo, createContentAssistant());
        fCriteriaContentAssistHandler.setEnabled(true);

        // Picking a history item or pressing Enter marks the text as the user's own.
        criteriaCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                TraceSearchPage.this.userEdited = true;
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                TraceSearchPage.this.userEdited = true;
            }
        });

        lbl = new Label(criteriaGroup, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Uses the same doubling as above, so the label shows "Condition0 && (Condition1 ||
        // Condition2)".
        lbl.setText("i.e. Condition0 &&&& (Condition1 || Condition2)");

        Group scopeGroup = new Group(result, SWT.NONE);
        scopeGroup.setLayout(new GridLayout(3, false));
        scopeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        scopeGroup.setText("Scope");
        scopeFileBut = new Button(scopeGroup, SWT.RADIO);
        scopeFileBut.setText("Entire range");
        // Entire range starts selected, matching the initial null rangeSelection.
        scopeFileBut.setSelection(true);
        scopeFileBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                TraceSearchPage.this.rangeSelection = null;
            }
        });
        scopeVisibleBut = new Button(scopeGroup, SWT.RADIO);
        scopeVisibleBut.setText("Visible range");
        // The enabled state is fixed when the control is built, from whatever editor setContainer
        // found.
        scopeVisibleBut.setEnabled(timelineEditor != null);
        scopeVisibleBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                // Reads the editor's visible range at the moment this button is selected.
                TraceSearchPage.this.rangeSelection = TraceSearchPage.this.timelineEditor.getVisibleRange();
            }
        });
        scopeSelectedBut = new Button(scopeGroup, SWT.RADIO);
        scopeSelectedBut.setText("Selected range");
        ITimeRangeSelection sel = timelineEditor==null?null:timelineEditor.getSelectedRange();
        // Enabled only when the editor has a selection whose start and end cycles differ; a
        // selection where they are equal would give a zero-length scope.
        if (sel != null && sel.getEndCycle() != sel.getStartCycle()) {
            scopeSelectedBut.setEnabled(true);
        } else {
            scopeSelectedBut.setEnabled(false);
        }
        scopeSelectedBut.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                TraceSearchPage.this.rangeSelection = TraceSearchPage.this.timelineEditor.getSelectedRange();
            }
        });

        condGroup = new Group(result, SWT.NONE);
        condGroup.setLayout(new GridLayout(2, false));
        condGroup.setLayoutData(new GridData(GridData.FILL_BOTH
                | GridData.GRAB_HORIZONTAL));
        condGroup.setText("Defined Conditions");
        buildConditionTable();

        // Every key release sets userEdited to whether the text is non-empty, so clearing the
        // combo lets table selections fill it again.
        criteriaCombo.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                TraceSearchPage.this.userEdited = TraceSearchPage.this.criteriaCombo.getText().length() > 0;
            }
        });

        // restore old search
        IDialogSettings settings = SystemProfilerUIPlugin.getDefault().getDialogSettings();
        // Saved expressions become the drop-down items, most recent first, in the order
        // performAction stored them.
        String[] previousSearches = settings.getArray(TRACE_SEARCH_DIALOG_SETTINGS);
        if (previousSearches != null) {
            criteriaCombo.setItems(previousSearches);
        }

        setControl(result);
        // Needs condTable and the buttons built by buildConditionTable. With nothing selected yet,
        // Edit and Remove start disabled.
        updateEditControls(); // update control status.
    }

    /**
     * Builds the assistant used by the combo's content assist handler, registering the
     * condition-name processor for the default content type.
     */
    private SubjectControlContentAssistant createContentAssistant() {
        SubjectControlContentAssistant contentAssistant = new SubjectControlContentAssistant();
        IContentAssistProcessor processor = new ConditionContentAssistProcessor();
        // Add a processor for the partition type
        contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);

        // Enable auto activation
        contentAssistant.enableAutoActivation(true);
        contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

        // Set the information control creator
        contentAssistant.setInformationControlCreator(new IInformationControlCreator() {
            // Popups that show proposal details use a plain default information control.
            public IInformationControl createInformationControl(
                            Shell parent) {
                return new DefaultInformationControl(parent);
            }
        });
        return contentAssistant;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean performAction() {
        // Returning false keeps the search dialog open, so after a parse error the user's
        // expression stays in place to be corrected.
        Shell shell = getControl().getShell();
        ITraceEventCondition condition;
        try {
            // Parsing happens first, so an invalid expression is neither saved to the history nor
            // searched.
            condition = extractCondition();
        } catch (Exception ex) {
            MessageDialog.openError(shell, "Error parsing condition", ex.getMessage());
            return false;
        }
        // Save query for 'next use'
        ArrayList allUserConditions = new ArrayList();
        // The history is rebuilt most recent first. With items [A, B, C] and text B, removing B
        // gives [A, C], and inserting at the front gives [B, A, C].
        allUserConditions.addAll(Arrays.asList(criteriaCombo.getItems())); // old items
        String latestCondition = criteriaCombo.getText();
        allUserConditions.remove(latestCondition); // remove duplicates
        allUserConditions.add(0, latestCondition); // add latest.
        String[] savedConditions;
        // With eleven entries after the insert, subList(0, 10) keeps the ten newest and the oldest
        // falls off.
        if (allUserConditions.size() > MAX_SAVED_CONDITIONS) { // prune old items.
            savedConditions = (String[]) allUserConditions.subList(0, MAX_SAVED_CONDITIONS).toArray(new String[0]);
        } else {
            savedConditions = (String[]) allUserConditions.toArray(new String[0]);
        }
        IDialogSettings settings = SystemProfilerUIPlugin.getDefault().getDialogSettings();
        settings.put(TRACE_SEARCH_DIALOG_SETTINGS, savedConditions);

        // A null rangeSelection, set by the entire-range button, gives the query no range.
        ISearchQuery traceQuery = new TraceEventSearchQuery(eventProvider,
                condition, rangeSelection, editorResource);

        // Shows the search result view, then starts the query as a background job so the dialog
        // can close at once.
        NewSearchUI.activateSearchResultView();
        NewSearchUI.runQueryInBackground(traceQuery);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void setContainer(ISearchPageContainer container) {
        // Captures the active editor's context. createControl relies on timelineEditor having been
        // set here to decide the scope button states.
        searchContainer = container;
        searchContainer.setSelectedScope(1);
        IWorkbenchPart part = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // With no active editor, all editor fields keep their previous values, which are null on
        // the first call.
        if (part == null) {
            return;
        }
        try {
            // For an editor whose input is not file based, this cast throws, and editorResource is
            // left null.
            IFileEditorInput fei = (IFileEditorInput) ((IEditorPart) part).getEditorInput();
            editorResource = fei.getFile();
        } catch (Exception e) {
            editorResource = null;
        }

        // A timeline editor supplies both the ranges and the provider. Otherwise its adapter is
        // tried, and as a last resort the editor is asked directly for an event provider;
        // timelineEditor then stays null, so both range buttons are disabled.
        if (part instanceof ITimelineEditor) {
            timelineEditor = (ITimelineEditor) part;
            eventProvider = timelineEditor.getEventProvider();
        } else {
            timelineEditor = part.getAdapter(ITimelineEditor.class);
            if (timelineEditor != null) {
                eventProvider = timelineEditor.getEventProvider();
            } else {
                eventProvider = part.getAdapter(ITraceEventProvider.class);
            }
        }
    }

    protected void updateCustomRange() {
        // read the custom range and convert both ends to cycles
        String startStr = startCustom.getText().trim();
        String endStr = endCustom.getText().trim();
        long startcycle;
        try {
            double temp;
            if (startStr.indexOf("ns") != -1) {
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("ns")).trim());
            } else if (startStr.indexOf("us") != -1) {
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("us")).trim()) * 1000;
            } else if (startStr.indexOf("ms") != -1) {
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("ms")).trim()) * 1000000;
            } else if (startStr.indexOf("s") != -1) {
                temp = Double.parseDouble(startStr.substring(0, startStr.indexOf("s")).trim()) * 1000000000;
            } else {
                temp = Double.parseDouble(startStr);
            }
            startcycle = TraceUtil.ns2cycle((long) temp,eventProvider, true);
        } catch (Exception ex) {
            System.out.println("start range exception");
            return;
        }
        long endcycle;
        try {
            double temp;
            if (endStr.indexOf("ns") != -1) {
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("ns")).trim());
            } else if (endStr.indexOf("us") != -1) {
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("us")).trim()) * 1000;
            } else if (endStr.indexOf("ms") != -1) {
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("ms")).trim()) * 1000000;
            } else if (endStr.indexOf("s") != -1) {
                temp = Double.parseDouble(endStr.substring(0, endStr.indexOf("s")).trim()) * 1000000000;
            } else {
                temp = Double.parseDouble(endStr);
            }
            endcycle = TraceUtil.ns2cycle((long) temp,eventProvider, true);
        } catch (Exception ex) {
            System.out.println("end range exception");
            return;
        }
        rangeSelection = new TimeRangeSelection(eventProvider, startcycle, endcycle);
    }

    /**
     * Enables the edit buttons according to the table selection.
     */
    protected void updateEditControls() {
        // Edit needs exactly one condition, while removal works on any non-empty selection. So 0
        // selected disables both buttons, 1 enables both, and 3 enables only Remove.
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
     * Applies an add, edit or remove to both the condition manager and the table so the two stay
     * in step. Removal acts on every selected condition. Add and edit open the condition wizard,
     * passing the condition being edited, if any, and the names already in use.
     */
    protected void adjustCondition(int action) {
        if (action == REMOVE_CONDITION) {
            Iterator it = ((IStructuredSelection) condTableViewer.getSelection()).iterator();
            while (it.hasNext()) {
                ITraceEventCondition cond = (ITraceEventCondition) it.next();
                conditionManager.removeCondition(cond);
                condTableViewer.remove(cond);
            }
            return;
        }
        ITraceEventCondition currentCondition = null;
        // Only the first selected condition is edited; with none selected, currentCondition stays
        // null, as it does for add.
        if (action == EDIT_CONDITION) {
            Iterator it = ((IStructuredSelection) condTableViewer.getSelection()).iterator();
            if (it.hasNext()) {
                currentCondition = (ITraceEventCondition) it.next();
            }
        }
        // get existing conditions names:
        TableItem[] items = condTableViewer.getTable().getItems();
        String[] condNames;
        if (items == null || items.length == 0) {
            condNames = (String[]) null;
        } else {
            condNames = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                condNames[i] = ((TraceEventCondition) items[i].getData()).getConditionName();
            }
        }

        NewConditionWizard wiz = new NewConditionWizard((TraceEventCondition) currentCondition, eventProvider, condNames);
        WizardDialog dlg = new WizardDialog(getShell(), wiz);
        // Cancelling leaves both the manager and the table untouched.
        if (dlg.open() == Window.CANCEL) {
            return;
        }
        // An edited condition is replaced rather than updated in place: the old one is removed
        // from the manager and the table before the wizard's result is added.
        if (currentCondition != null) {
            conditionManager.removeCondition(currentCondition);
            condTableViewer.remove(currentCondition);
        }
        ITraceEventCondition cond = wiz.getCondition();
        if (cond != null) {
            conditionManager.addCondition(cond);
            condTableViewer.add(cond);
            // The new or edited condition is appended, so it becomes the last row. It is selected,
            // and its name goes into the expression unless the user has typed their own.
            condTable.setSelection(condTable.getItemCount() - 1); // select
            // added/edited
            // one
            addSelectedConditionToTextBox(condTable.getItemCount() - 1);
        }
    }

    /**
     * Supplies the cell text for the condition table, with one switch case per column index.
     */
    class SearchConditionLabelProvider extends LabelProvider implements
            ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            // Rows that aren't a TraceEventCondition show "??" in every column.
            if (!(element instanceof TraceEventCondition)) {
                return "??";
            }
            TraceEventCondition sc = (TraceEventCondition) element;
            switch (columnIndex) {
                case 0:
                    return sc.getConditionName();
                case 1: {
                    // Null element IDs mean the condition covers all elements. Otherwise the IDs
                    // are joined with ", ", so {"a", "b"} gives "a, b".
                    String[] ids = sc.getTraceElementIDs();
                    if (ids == null) {
                        return "All Elements";
                    }
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < ids.length; i++) {
                        if (i != 0) {
                            sb.append(", ");
                        }
                        sb.append(ids[i]);
                    }
                    return sb.toString();
                }
                case 2: {
                    // A value of -1 acts as a wildcard for both class and code. With no
                    // interpreter, class 3 code -1 gives "All 3 events" and class 3 code 7 gives
                    // "Class 3 Code 7". With an interpreter, its class and event strings replace
                    // the numbers.
                    int evclass = sc.getTraceEventClass();
                    int evcode = sc.getTraceEventCode();
                    if (evclass == -1) {
                        return "All Events";
                    }
                    ITraceEventNameInterpreter nameInterpreter = 
                        eventProvider == null?null:eventProvider.createTraceEventNameInterpreter(eventProvider.getEventPropertiesContainer());
                    if (evcode == -1) {
                        if (nameInterpreter == null) {
                            return new StringBuilder("All ").append(evclass).append(" events").toString();
                        } else {
                            return new StringBuilder("All ")
                                    .append(nameInterpreter.getClassString(evclass))
                                    .append(" events").toString();
                        }
                    } else {
                        if (nameInterpreter == null) {
                            return new StringBuilder("Class ").append(evclass)
                                    .append(" Code ")
                                    .append(evcode)
                                        .toString();
                        } else {
                            return new StringBuilder(String.valueOf(nameInterpreter.getClassString(evclass)))
                                    .append(" ")
                                    .append(nameInterpreter.getEventString(evclass, evcode))
                                    .toString();
                        }
                    }
                }
                case 3:
                    // Column index 3 shows the condition properties' toString, or an empty string
                    // when there are none.
                    if (sc.getConditionProperties() == null) {
                        return "";
                    }
                    return sc.getConditionProperties().toString();
                default:
                    break;
            }
            return "";
        }
    }

    /**
     * Builds the condition table and its Add, Remove and Edit buttons inside condGroup, and fills
     * the table from the condition manager. It must run after condGroup exists and before
     * updateEditControls.
     */
    private void buildConditionTable() {
        String[] table_headers = { "Name", "Elements", "Event" };
        condTable = new Table(condGroup, SWT.MULTI
                | SWT.BORDER
                | SWT.FULL_SELECTION);

        GridData gd = new GridData(GridData.FILL_BOTH);
        condTable.setLayoutData(gd);

        TableLayout layout = new TableLayout();
        for (int i = 0; i < table_headers.length; i++) {
            TableColumn tc = new TableColumn(condTable, SWT.NONE);
            tc.setText(table_headers[i]);
            // Column weights are the header lengths, 4, 8 and 5, so the Name, Elements and Event
            // columns share the table width in that ratio.
            layout.addColumnData(new ColumnWeightData(table_headers[i].length()));
        }
        condTable.setLayout(layout);
        condTable.setHeaderVisible(true);
        condTable.setLinesVisible(true);

        condTableViewer = new TableViewer(condTable);
        condTableViewer.setLabelProvider(new SearchConditionLabelProvider());
        ITraceEventCondition[] conditions = conditionManager.getConditions();
        condTableViewer.add(conditions);
        // A selection refreshes the buttons and, by passing -1, copies the selected condition's
        // name into the expression.
        condTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                updateEditControls(); // update control status.
                // Update Criteria Text box as well
                addSelectedConditionToTextBox(-1); // use the current selection
            }
        });
        // Double-clicking a row edits it, the same as the Edit button.
        condTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                adjustCondition(EDIT_CONDITION);
                updateEditControls();
            }
        });

        Composite group = new Composite(condGroup, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        // With pack set to false, RowLayout gives all the buttons the same size.
        rl.pack = false;
        group.setLayout(rl);
        butAdd = new Button(group, SWT.NONE);
        butAdd.setText("Add");
        butAdd.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                adjustCondition(ADD_CONDITION);
                updateEditControls();
            }
        });
        butRemove = new Button(group, SWT.NONE);
        butRemove.setText("Remove");
        butRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                adjustCondition(REMOVE_CONDITION);
                updateEditControls();
            }
        });
        butEdit = new Button(group, SWT.NONE);
        butEdit.setText("Edit");
        butEdit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent ev) {
                adjustCondition(EDIT_CONDITION);
                updateEditControls();
            }
        });
    }

    /**
     * Build the total condition
     * 
     */
    private ITraceEventCondition extractCondition() throws Exception {
        // The trimmed text is handed to CompositeTraceEventCondition together with the condition
        // manager. Any exception it throws propagates to performAction, which reports it.
        String userString = criteriaCombo.getText().trim();
        return new CompositeTraceEventCondition(userString, conditionManager);
    }

    /**
     * Copies one condition's name into the expression unless the user has edited it. A
     * preferredIndex of -1 means the table's current selection. An index outside the rows,
     * including -1 from an empty selection, does nothing.
     */
    protected void addSelectedConditionToTextBox(int preferredIndex) {
        if (userEdited) {
            return;
        }
        int index;
        if (preferredIndex == -1) {
            index = condTable.getSelectionIndex();
        } else {
            index = preferredIndex;
        }
        if (index < 0 || index >= condTable.getItemCount()) {
            return;
        }
        // The row index maps to the viewer element at the same position.
        ITraceEventCondition condition = (ITraceEventCondition) condTableViewer.getElementAt(index);
        // replaces the criteria text with the chosen condition's name
        criteriaCombo.setText(condition.getConditionName() == null ? "" : condition.getConditionName());
    }

}
