/*
 * Provides a modeless find window that searches a timeline editor's trace for the next or previous
 * event matching a chosen event class, code and element set, then moves the view to that event's
 * cycle. A page part listener lets updatePart follow whichever timeline editor is active, enabling
 * or disabling Find and reloading the combos. fillEventCombo runs a unique-event processor once
 * per editor and groups the resulting headers into a class-to-codes map that the combo indices
 * point back into. On Find, extractCondition turns the widgets into a condition, and execute walks
 * events by index from the current selection while reporting progress on the editor's status line.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class FindDialog extends Dialog {
  
  // Variables
  String title;
  Combo fComboEventClass;
  Combo fComboEventCode;
  Button fButAllElements;
  Button fButSelElements;
  Button fButSpecificElements;
  Button fButFindReverse;
  Button fButFindForward;
  Button fButScopeAll;
  Button fButScopeVisible;
  Button fButWrap;
  /**
   * Added to the page in the constructor and removed in both cancelPressed and
   * handleShellCloseEvent; only partActivated does any work.
   */
  IPartListener fPartListener;
  IWorkbenchPage fPage;
  /**
   * Set only by updatePart and null until a timeline editor has been seen, in which case
   * fillEventCombo leaves the combos empty.
   */
  ITimelineEditor fTimelineEditor;
  /**
   * Maps each event class to its codes in the order their headers arrived. Combo entry i+1
   * corresponds to the i-th key in keySet order, so the map must not change between filling the
   * combos and reading their selection.
   */
  HashMap /* Integer, ArrayList<Integer> */ fEventClasses;
  /**
   * Holds the condition built by the most recent Find.
   */
  ITraceEventCondition fCondition;
  /**
   * Filled once per editor; updatePart clears it when the editor changes. fillEventCombo runs
   * the processor only while this is null.
   */
  int[] fEventHeaders;

  /**
   * Lazily loaded and shared by all instances; used for the adapter lookup in updatePart and the
   * processor lookup in fillEventCombo.
   */
  static Class timelineEditorClass;
  static Class uniqueEventProcessorClass;
  
  /**
   * The listener is registered at once on the page of the given part, so that part must have a
   * site; with the modeless style and no blocking, open() returns immediately.
   */
  public FindDialog (Shell parent, String title, IWorkbenchPart activePart) {
    super (parent);
    this.title = title;
    fPartListener = new IPartListener () {
      public void partDeactivated (IWorkbenchPart part) {
      }


      /* (non-Javadoc)
       * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
       */
      public void partBroughtToTop (IWorkbenchPart part) {
      }


      /* (non-Javadoc)
       * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
       */
      public void partOpened (IWorkbenchPart part) {
      }
      
      public void partClosed (IWorkbenchPart part) {
      }


      public void partActivated (IWorkbenchPart part) {
        // Activation refills the combos for a new editor but passes no autoselect, so nothing is
        // preselected from that editor's selection.
        updatePart (part, false);
      } 
    };
    fPage = activePart.getSite ().getPage ();
    fPage.addPartListener (fPartListener);
    setShellStyle (SWT.DIALOG_TRIM | SWT.MODELESS);
    setBlockOnOpen(false);    
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea (Composite parent) {
    parent = (Composite) super.createDialogArea (parent);
    
    Composite group = new Composite (parent, SWT.NONE);
    group.setLayout (new GridLayout (1, false));
    group.setLayoutData (new GridData (GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    // ---------------------------------------------------------------------
    // Event Selection

    Group eventGroup = new Group (group, SWT.NONE );
    eventGroup.setLayout (new GridLayout (2, false));
    eventGroup.setLayoutData (new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    eventGroup.setText ("Event Selection");
    // class item
    Label lbl = new Label (eventGroup, SWT.NONE);
    lbl.setText ("Class:");
    fComboEventClass = new Combo (eventGroup, SWT.READ_ONLY);
    fComboEventClass.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fComboEventClass.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
        // Choosing a class rebuilds the code list for that class.
        updateEventCodeCombo ();
      }
    });
    // code item
    lbl = new Label (eventGroup, SWT.NONE);
    lbl.setText ("Code:");
    fComboEventCode = new Combo (eventGroup, SWT.READ_ONLY);
    fComboEventCode.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fComboEventCode.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });

    // On first open fTimelineEditor is usually still null, so this only clears the combos and
    // updatePart fills them below. If a part activation arrived before the widgets existed, the
    // editor is already set and this call fills them, and the later updatePart returns early
    // because the editor is unchanged.
    fillEventCombo ();
    
    // ---------------------------------------------------------------------
    // Element Selection

    Group elementGroup = new Group (group, SWT.NONE );
    elementGroup.setLayout (new GridLayout (2, false));
    elementGroup.setLayoutData (new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    elementGroup.setText ("Element Selection");
    // all item

    fButAllElements = new Button (elementGroup, SWT.RADIO);
    fButAllElements.setText ("All elements");
    fButAllElements.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButAllElements.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });
    // selected item
    fButSelElements = new Button (elementGroup, SWT.RADIO);
    fButSelElements.setText ("Selected elements");
    fButSelElements.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButSelElements.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });
    // specific item
    fButSpecificElements = new Button (elementGroup, SWT.RADIO);
    fButSpecificElements.setText ("Specific elements");
    fButSpecificElements.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButSpecificElements.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });
    // Specific elements cannot be chosen; extractCondition treats that choice like all elements in
    // any case.
    fButSpecificElements.setEnabled (false);

    // ---------------------------------------------------------------------
    // Search Direction
    Group directionGroup = new Group (group, SWT.NONE);
    directionGroup.setLayout (new GridLayout (2, false));
    directionGroup.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    directionGroup.setText ("Direction");
    // forward
    fButFindForward = new Button (directionGroup, SWT.RADIO);
    fButFindForward.setText ("Forward");
    fButFindForward.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButFindForward.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });
    // backward
    fButFindReverse = new Button (directionGroup, SWT.RADIO);
    fButFindReverse.setText ("Backward");
    fButFindReverse.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButFindReverse.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });
    
    // ---------------------------------------------------------------------
    // Options 
    Group optionsGroup = new Group (group, SWT.NONE);
    optionsGroup.setLayout (new GridLayout (1, false));
    optionsGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    optionsGroup.setText ("Options");
    // wrap
    fButWrap = new Button (optionsGroup, SWT.CHECK);
    fButWrap.setText ("Wrap Search");
    fButWrap.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
    fButWrap.addSelectionListener (new SelectionAdapter () {
      public void widgetSelected (SelectionEvent ev) {
      }
    });

    //init
    fButAllElements.setSelection (true);
    // With no direction radio selected, execute would search backward, and with no element radio,
    // extractCondition applies no element restriction, so defaults are set here.
    fButFindForward.setSelection (true);
    // The button bar is built after this method returns, so getButton yields null here and the
    // null checks in updatePart keep this call from failing.
    updatePart (fPage.getActiveEditor (), true);
    return parent;
  }


  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar (Composite parent) {
    super.createButtonsForButtonBar (parent);
    // Relabels the standard OK and Cancel buttons, so okPressed runs the search and cancelPressed
    // closes the window.
    Button but = getButton (IDialogConstants.OK_ID);
    if (but != null)
      but.setText ("Find");
    but = getButton (IDialogConstants.CANCEL_ID);
    if (but != null)
      but.setText ("Close");
  }

  /**
   * super.okPressed is not called, so the dialog stays open for repeated Find presses; each press
   * rebuilds the condition from the current widgets.
   */
  protected void okPressed () {
    fCondition = extractCondition ();
    execute (fCondition);
  }

  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
   */
  protected void cancelPressed () {
    fPage.removePartListener (fPartListener);
    super.cancelPressed ();
  }


  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#handleShellCloseEvent()
   */
  protected void handleShellCloseEvent () {
    // Closing the window this way bypasses cancelPressed, so the listener must be removed here
    // too.
    fPage.removePartListener (fPartListener);
    super.handleShellCloseEvent ();
  }

  
  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell (Shell newShell) {
    super.configureShell (newShell);
    newShell.setText (title);    
  }

  /**
   * Index 0 in each combo is the "All" entry and maps to -1; other indices are shifted by one into
   * the keySet order and the class's code list. Example: keys iterating as [3, 7] with codes [2,
   * 5] for class 7, class index 2 and code index 2 give class 7, code 5.
   */
  ITraceEventCondition extractCondition () {
    ITraceElement[] elements = null;
    int eventClass, eventCode;
    int index = fComboEventClass.getSelectionIndex ();
    if (index == 0) {
      eventClass = -1;
      eventCode = -1;
    } else {
      Integer[] ti = (Integer[]) fEventClasses.keySet ().toArray (new Integer[0]);
      eventClass = ti[index - 1].intValue ();
      index = fComboEventCode.getSelectionIndex ();
      if (index == 0) {
        eventCode = -1;
      } else {
        ArrayList al = (ArrayList) fEventClasses.get (new Integer (eventClass));
        eventCode = ((Integer)al.get (index - 1)).intValue ();
      }
    }

    // Only "Selected elements" passes an element array; every other choice leaves elements null.
    if (fButAllElements.getSelection ()) {
      elements = null;
    } else if (fButSelElements.getSelection ()) {
      elements = fTimelineEditor.getSelectedElements ();
    } else if (fButSpecificElements.getSelection ()) {
      elements = null;
    } else {
      elements = null;
    }
    
    return new TraceEventCondition ("findCondition", elements, eventClass, eventCode, null);
  }
  
  /**
   * The range only fixes where the walk starts; the provider's first and last cycles bound the
   * search. It runs synchronously in the caller's thread, using the status-line monitor for
   * progress and cancellation.
   */
  protected void execute (final ITraceEventCondition condition) {
    // get the editor's actionbar status line
    long endcycle = Long.MAX_VALUE; 
    long startcycle = Long.MIN_VALUE;
    long index = 0;
    boolean wrapped = false;
    // Requires an active editor whose contributor is an EditorActionBarContributor, or the cast
    // fails.
    EditorActionBarContributor contrib = (EditorActionBarContributor) fPage.getActiveEditor ().getEditorSite ().getActionBarContributor ();
    IStatusLineManager manager = contrib.getActionBars ().getStatusLineManager ();
    IProgressMonitor monitor = manager.getProgressMonitor ();
    
    final ITraceEventProvider eventProvider = fTimelineEditor.getEventProvider ();
    final ITraceFilter traceFilters = fTimelineEditor.getTraceFilter ();
    int direction = (fButFindForward.getSelection ()) ?  1 : -1;

    final ITimeRangeSelection range;
    // A selected range takes precedence over the visible range; with neither, the walk starts at
    // index 0.
    ITimeRangeSelection range1 = fTimelineEditor.getSelectedRange ();
    if (range1 == null) {
      range = fTimelineEditor.getVisibleRange ();      
    } else
      range = range1;
    if (range != null) {
      // get start / end
      TraceEvent ev = eventProvider.getEventByCycle (range.getStartCycle ());
      // Starting on the event exactly at the range start would find the current match again, so
      // the walk steps one index past it. Example: a selection at cycle 500 whose event has index
      // 42 starts at 43 forward or 41 backward; if the returned event's cycle differs from 500,
      // index 42 itself is examined first.
      index = (ev == null) ? 0 : ev.event_index; 
      if (ev != null && ev.cycle == range.getStartCycle ())
        index += direction;
    }
    
    startcycle = eventProvider.getStartCycle ();
    endcycle = eventProvider.getEndCycle ();
    
    long moncycle = startcycle;
    // The cycle span is scaled down to fit an int.
    long scale = (endcycle - startcycle) / Integer.MAX_VALUE + 1;
    monitor.beginTask ("Searching for event", (int)((endcycle - startcycle) / scale));
    manager.setMessage ("Searching for matching event ...");
    manager.update (true);
    wrapped = false;
    while (true) {
      TraceEvent ev = eventProvider.getEventByIndex (index);
      index += direction;
      // Cancellation and progress are polled only every 100 indices; this also works for negative
      // indices, since -100 % 100 is 0.
      if (index % 100 == 0) {
        if (monitor.isCanceled ()) 
          break;
        if (ev != null) {
          long work = (ev.cycle - moncycle) / scale;
          monitor.worked ((int)work);
          // moncycle advances by whole scaled units only, so the division remainder is carried
          // into the next report instead of being lost.
          moncycle += work * scale;
        }
      }

      // A missing event, or one outside the provider's cycles, means the walk ran off an end.
      if (ev == null || ev.cycle < startcycle || ev.cycle > endcycle) {
        // Wrapping happens at most once: a second run off an end, or wrap being disabled, ends the
        // search without a match.
        if (wrapped || !fButWrap.getSelection ())
          break;
        
        // setup searchrange
        if (index >= 0 && (ev == null || ev.cycle >= startcycle)) {
          ev = eventProvider.getEventByCycle (startcycle);
          index = (ev == null) ? 0 : ev.event_index; 
        } else {
          ev = eventProvider.getEventByCycle (endcycle);
          index = (ev == null) ? eventProvider.getEventCount () - 1 : ev.event_index; 
        }
        wrapped = true;
        // continue fetches the event at the restart index, so that event is itself examined.
        continue;
      }      
      // Events rejected by the editor's filters, or owned by a rejected element, are skipped and
      // never reported as matches.
      if (!traceFilters.select (ev)) {
        continue;
      }
      ITraceElement owner = (ev == null) ? null : ev.getOwner ();
      if (owner != null && !traceFilters.select (owner)) {
        continue;
      }
      // The first event passing the condition ends the search; the view jumps to its cycle only
      // when an active profiler editor exists.
      if (condition.select (eventProvider, ev, null)) {
        //found one
        //Time to goto the event.
          if (SystemProfilerEditor.getActiveEditor () != null)
            SystemProfilerEditor.getActiveEditor ().getActiveStack ().getPaneInfo ().gotoCycle (ev.cycle);
        break;
      }
    }
    // Reached after a match, a cancel or an exhausted walk, clearing the status-line task and
    // message in each case.
    monitor.done ();
    manager.setMessage ("");
    manager.update (true);
    contrib.getActionBars ().updateActionBars ();
  }
  
  /**
   * Resolves the part to a timeline editor, directly or through getAdapter, and enables Find only
   * when one is found. A different editor drops the cached headers and refills the combos, while
   * the same editor is left untouched so the user's choices survive reactivation. With autoselect,
   * a single-cycle selection preselects the class and code of the event at that cycle.
   */
  protected void updatePart (IWorkbenchPart part, boolean autoselect) {
    // no timeline editor: disable the Find button
    ITimelineEditor editor = null;
    if (part instanceof ITimelineEditor) {
      editor = (ITimelineEditor) part;
    } else if (part != null) { 
      Class editorClass = timelineEditorClass;
      if (editorClass == null) {
        try {
          editorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        timelineEditorClass = editorClass;
      }
      editor = (ITimelineEditor)part.getAdapter(editorClass);
    }
    // When no editor is found, the previous fTimelineEditor and its combo contents stay in place;
    // getButton is null before the button bar exists, hence the checks.
    if (editor == null) {
      Button but = getButton (IDialogConstants.OK_ID);
      if (but != null)
        but.setEnabled (false);
      return;
    } else {
      Button but = getButton (IDialogConstants.OK_ID);
      if (but != null)
        but.setEnabled (true);
    }
    if (fTimelineEditor != null && fTimelineEditor.equals (editor))
      // same editor as before, nothing to do
      return;
    fTimelineEditor = editor;
    fEventHeaders = null;
    
    fillEventCombo ();
    
    if (!autoselect)
      return;
    
    // get selected event
    ITimeRangeSelection range = fTimelineEditor.getSelectedRange ();
    // Only a selection whose start equals its end picks a single event; a wider range leaves the
    // combos on their "All" entries.
    if (range != null && range.getStartCycle () == range.getEndCycle ()) {
      TraceEvent event = fTimelineEditor.getEventProvider ().getEventByCycle (range.getStartCycle ());
      if (event != null) {
        setEventCombos (event.getEventClass (), event.getEventCode ());
      }
    }
  }
    
  /**
   * Finds the class's position in keySet order and selects one past it to skip "All Classes", then
   * rebuilds the code list and selects the code the same way. An unknown class changes nothing,
   * and an unknown code leaves the code combo on its "All" entry.
   */
  protected void setEventCombos (int event_class, int event_code) {
    Integer[] ti = (Integer[]) fEventClasses.keySet ().toArray (new Integer[0]);
    for (int i = 0; i < ti.length; ++i) {
      if (ti[i].intValue () == event_class) {
        fComboEventClass.select (i + 1);
        updateEventCodeCombo ();
        ArrayList al = (ArrayList) fEventClasses.get (ti[i]);
        for (int j = 0; j < al.size (); ++j) {
          Integer code = (Integer)al.get (j);       
          if (code.intValue () == event_code) {
            fComboEventCode.select (j + 1);
            return;
          }
        }
      }
    }    
  }

  /**
   * Index 0 disables the code combo without clearing it. Any other index rebuilds it as "All
   * <class> Events" followed by one name per code in the map's list order, each looked up from the
   * header recombined from class and code, and selects the "All" entry.
   */
  protected void updateEventCodeCombo () {
    int ev_class = -1;
    int index = fComboEventClass.getSelectionIndex ();
    if (index != 0) {
      if (!fComboEventCode.isEnabled ())
        fComboEventCode.setEnabled (true);
      fComboEventCode.removeAll ();
      Integer[] ti = (Integer[]) fEventClasses.keySet ().toArray (new Integer[0]);
      ev_class = ti[index - 1].intValue ();
      TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter (fTimelineEditor.getEventProvider ().getEventPropertiesContainer ());
      fComboEventCode.add (new StringBuffer ("All ").append (nameInterpreter.getClassString (ev_class)).append (" Events").toString ());
      ArrayList al = (ArrayList) fEventClasses.get (ti[index - 1]);
      for (int i = 0; i < al.size (); ++i) {
        int header = TraceCodes.makeEventHeader (ev_class, ((Integer) al.get (i)).intValue ());
        String str = nameInterpreter.getEventString (header);
        fComboEventCode.add (str);
      }
      fComboEventCode.select (0);
    } else {
      fComboEventCode.setEnabled (false);
    }
  }
  
  /**
   * Returns before the widgets exist, and leaves the combos empty with no editor or provider. The
   * unique-header scan runs only while fEventHeaders is null, so repeated calls for one editor
   * reuse its result; a failure leaves only "All Classes".
   */
  protected void fillEventCombo () {
    if (fComboEventClass == null || fComboEventCode == null)
      return;
    fComboEventClass.removeAll ();
    fComboEventCode.removeAll ();
    if (fTimelineEditor == null)
      return;
    final ITraceEventProvider eventProvider = fTimelineEditor.getEventProvider ();
    
    if (eventProvider == null)
      return;
    fComboEventClass.add ("All Classes");
    fComboEventClass.select (0);

    IRunnableWithProgress runnable = new IRunnableWithProgress () {
      public void run (IProgressMonitor monitor) {
        ITraceEventProcessorManager manager = eventProvider.getTraceEventProcessorManager ();
        Class c = uniqueEventProcessorClass;
        if (c == null) {
          try {
            c = Class.forName ("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
          } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError (e1.getMessage ());
          }
          uniqueEventProcessorClass = c;
        }
        UniqueEventProcessor processor = (UniqueEventProcessor) manager.getDataProcessorByClass (c, monitor);
        fEventHeaders = processor.getUniqueHeaders ();        
      }
    };
    
    if (fEventHeaders == null) {
      ProgressMonitorDialog dialog = new ProgressMonitorDialog (fPage.getActivePart ().getSite ().getShell ());
      try {
        // fork false keeps the runnable in the UI thread, and cancelable true lets the user stop
        // it; any exception from the run is treated as having no headers.
        dialog.run (false, true, runnable);
      } catch (Exception e) {
        fEventHeaders =  null;
      }
    } 
    if (fEventHeaders == null)
      return;
    
     // Groups headers by class, with each class a single key and its codes kept in header order,
     // so a repeated header would list its code twice.
     fEventClasses = new HashMap ();
    for (int i = 0; i < fEventHeaders.length; ++i) {
      Integer eventClass = new Integer (TraceCodes.getEventClass (fEventHeaders[i]));
      Integer eventCode = new Integer (TraceCodes.getEventCode (fEventHeaders[i]));
      ArrayList codes = (ArrayList) fEventClasses.get (eventClass);
      if (codes == null) {
        codes = new ArrayList ();
        fEventClasses.put (eventClass, codes);
      }
      codes.add (eventCode);
    }
    TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter (fTimelineEditor.getEventProvider ().getEventPropertiesContainer ());    
    Integer[] ti = (Integer[]) fEventClasses.keySet ().toArray (new Integer[0]);
    // Class entries start at combo index 1 in keySet order, matching the index arithmetic in
    // extractCondition, setEventCombos and updateEventCodeCombo.
    for (int i = 0; i < ti.length; ++i) {
      fComboEventClass.add (nameInterpreter.getClassString (ti[i].intValue ()));
    }
    // A placeholder until a class is picked and updateEventCodeCombo rebuilds the list.
    fComboEventCode.add ("All Events");
    fComboEventCode.select (0);
  }
}
