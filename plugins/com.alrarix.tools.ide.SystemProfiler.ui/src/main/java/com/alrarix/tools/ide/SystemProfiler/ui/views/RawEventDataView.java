/*
 * Shows the trace event currently selected in the workbench page in two tabs: a sorted two-column
 * key/value table built from the event's data extractor, and a read-only monospace hex dump of its
 * raw bytes. createPartControl builds both tabs inside the content composite returned by
 * TraceViewPart.createViewContents. It then installs the table's context menu, creates the Copy
 * and Select All actions before binding them as global handlers, and registers a page selection
 * listener that it calls once with the current selection. Each selection is reduced to a
 * TraceEvent, directly or by adaptation, and passed to setEvent, which skips repeats and otherwise
 * refills both tabs. Copy and Select All act on whichever tab is showing, where tab index 0 is the
 * table.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.views;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.DataToStringConverter;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class RawEventDataView extends TraceViewPart {

    /**
     * Tab index 0 is the key/value table and index 1 is the raw bytes text, because
     * createPartControl creates the items in that order; Select All and copySelectionToClipBoard
     * depend on this.
     */
    TabFolder          fFolder;
    Text               fRawBytesText;

    /**
     * Created in createKeyValueTab and also used by createSelectionString, so copied text uses the
     * same headers and column text as the table.
     */
    TraceEventKeyValueLabelProvider
                       labelProvider;
    TableViewer        fKeyValueViewer;
    /**
     * Last event passed to setEvent, used to skip a refill when an equal event is selected again;
     * null while nothing is shown.
     */
    TraceEvent         fLastEvent;

    Action             fCopySelectionAction;
    Action             fSelectAllAction;

    /**
     * Kept so dispose can remove the same listener instance that createPartControl registered on
     * the page.
     */
    ISelectionListener fEventSelectionListener;

    /**
     * One table row: it stores the key and the event, and getValue converts the value again on
     * every call rather than caching it.
     */
    class TraceEventKeyValue {

        final String     fKey;
        final TraceEvent fTraceEvent;

        public TraceEventKeyValue( String key, TraceEvent traceEvent ) {

            super();

            fKey = key;
            fTraceEvent = traceEvent;
        }

        /**
         * @return the key
         */
        public String getKey() {

            return fKey;
        }

        /**
         * @return the value
         */
        public String getValue() {

            String ret;

            ret = DataToStringConverter.getDataAsString( fTraceEvent, fKey );
            // A null conversion becomes an empty string, so neither the table cell nor copied text
            // shows "null".
            if( ret == null ) {
                return "";
            }
            return ret;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {

            // The inherited LabelProvider.getText falls back on toString, so the ViewerSorter and
            // the getColumnText fallback both see the key.
            return fKey;
        }
    }

    class TraceEventKeyValueLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * Array order defines the column indexes (0 = Key, 1 = Value); the table columns,
         * getColumnText and the copied text all loop over this array.
         */
        final String[] headers = {
                                   "Key", "Value"
                                 };

        /**
         * @return the headers
         */
        public String[] getHeaders() {

            return headers;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
         * int)
         */
        public Image getColumnImage( Object element, int columnIndex ) {

            //TODO Implement field color for entry.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
         * int)
         */
        public String getColumnText( Object element, int columnIndex ) {

            try {
                TraceEventKeyValue kv;

                // A non-TraceEventKeyValue element makes this cast throw, and the catch returns
                // the element's plain label; any column index other than 0 or 1 yields an empty
                // string.
                kv = (TraceEventKeyValue) element;
                switch( columnIndex ) {
                    case 0 :
                        return kv.getKey();
                    case 1 :
                        return kv.getValue();
                    default :
                        break;
                }
            }
            catch( Exception ex ) {
                return super.getText( element );
            }
            return "";
        }
    }

    public void createPartControl( Composite root ) {

        Composite parent;
        TabItem keyValueFolderItem;
        TabItem rawFolderItem;

        Menu menu;

        MenuManager manager;

        // The returned composite sits in a stack that TraceViewPart switches to a warning label
        // when the current trace does not support this view, so the tabs must be placed in it.
        parent = createViewContents( root );
        fFolder = new TabFolder( parent, SWT.NONE );
        fFolder.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        keyValueFolderItem = new TabItem( fFolder, SWT.NONE );
        keyValueFolderItem.setText( "Key/Value Pairs" );

        rawFolderItem = new TabItem( fFolder, SWT.NONE );
        rawFolderItem.setText( "Raw Bytes" );

        createKeyValueTab( fFolder );
        // setControl needs the control to exist already, so each create*Tab call has to run before
        // the matching setControl.
        keyValueFolderItem.setControl( fKeyValueViewer.getControl() );
        createRawByteTab( fFolder );
        rawFolderItem.setControl( fRawBytesText );

        //Context menu stuff
        manager = new MenuManager();
        // The menu is emptied before each showing and rebuilt by fillContextMenu, so items are not
        // added again every time it opens.
        manager.setRemoveAllWhenShown( true );
        manager.addMenuListener( new IMenuListener() {

            public void menuAboutToShow( IMenuManager mgr ) {

                fillContextMenu( mgr );
            }
        } );

        // The menu is attached only to the key/value table; the raw bytes text does not get this
        // menu.
        menu = manager.createContextMenu( fKeyValueViewer.getControl() );
        fKeyValueViewer.getControl().setMenu( menu );

        // make actions before registering with global action handler
        createActions();

        setGlobalActionHandlers();

        // A selection that is not structured is ignored, but an empty structured selection or an
        // element that is neither a TraceEvent nor adapts to one yields null, which clears both
        // tabs through setEvent.
        fEventSelectionListener = new ISelectionListener() {

            public void selectionChanged( IWorkbenchPart part, ISelection selection ) {

                IStructuredSelection iSel;
                Object o;
                TraceEvent event = null;

                if( !( selection instanceof IStructuredSelection ) ) {
                    return;
                }
                iSel = (IStructuredSelection) selection;

                o = iSel.getFirstElement();

                if( o instanceof TraceEvent ) {
                    event = (TraceEvent) o;
                }
                else if( o instanceof IAdaptable ) {
                    event = ( (IAdaptable) o ).getAdapter( TraceEvent.class );
                }
                setEvent( event );
            }
        };
        getViewSite().getPage().addSelectionListener( fEventSelectionListener );
        // Feeding the current page selection once fills the view when it opens, without waiting
        // for the next selection change.
        fEventSelectionListener.selectionChanged( getSite().getPage().getActivePart(), getSite().getPage().getSelection() );
    }

    protected void fillContextMenu( IMenuManager manager ) {

        manager.add( new GroupMarker( "editStart" ) );
        // Copy sits between the edit group markers so contributions can be placed before or after
        // it.
        manager.add( fCopySelectionAction );
        manager.add( new GroupMarker( "editEnd" ) );
        // Other plug-ins can contribute their actions here
        manager.add( new GroupMarker( "additions" ) );
        manager.add( new GroupMarker( "additions-end" ) );
    }

    protected void setGlobalActionHandlers() {

        IActionBars actionBars;

        actionBars = getViewSite().getActionBars();

        // Binding to the workbench Copy and Select All IDs makes the standard edit commands run
        // these actions while this view is active.
        actionBars.setGlobalActionHandler( ActionFactory.COPY.getId(), fCopySelectionAction );
        actionBars.setGlobalActionHandler( ActionFactory.SELECT_ALL.getId(), fSelectAllAction );
    }

    protected void createActions() {

        fCopySelectionAction = new Action( "Copy" ) {

            /*
             * (non-Javadoc)
             * @see org.eclipse.jface.action.Action#run()
             */
            @Override
            public void run() {

                copySelectionToClipBoard();
            }
        };
        ISharedImages images;

        images = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
        fCopySelectionAction.setImageDescriptor( images.getImageDescriptor( ISharedImages.IMG_TOOL_COPY ) );

        fSelectAllAction = new Action( "Select All" ) {

            /*
             * (non-Javadoc)
             * @see org.eclipse.jface.action.Action#run()
             */
            @Override
            public void run() {

                // Tab 0 selects every table row; any other tab selects the whole hex text.
                if( fFolder.getSelectionIndex() == 0 ) {
                    fKeyValueViewer.getTable().selectAll();
                }
                else {
                    fRawBytesText.selectAll();
                }
            }
        };
    }

    protected void copySelectionToClipBoard() {

        String textData;

        if( fFolder.getSelectionIndex() == 0 ) {
            textData = createSelectionString();
        }
        else {
            textData = fRawBytesText.getSelectionText();
        }
        // Covers both an empty table selection, for which createSelectionString returns null, and
        // no highlighted text in the raw tab.
        if( textData == null || textData.length() == 0 ) {
            return;
        }
        {
            Clipboard clipboard;

            // The clipboard is created for this one copy and disposed right after setContents;
            // both tabs share the table control's display.
            clipboard = new Clipboard( fKeyValueViewer.getControl().getDisplay() );

            TextTransfer textTransfer = TextTransfer.getInstance();

            Object[] data = new Object[1];
            data[0] = textData;

            Transfer[] transfers = new Transfer[1];
            transfers[0] = textTransfer;

            clipboard.setContents( data, transfers );
            clipboard.dispose();
        }
    }

    /**
     * Builds a header line followed by one line per selected row, with fields joined by ", " and
     * lines by "\r\n"; selecting one row with key "pid" and value "42" gives "Key, Value\r\npid,
     * 42".
     */
    protected String createSelectionString() {

        String fieldDelimiter = ", ";
        String entryDelimiter = "\r\n";
        StringBuffer buffer;
        IStructuredSelection selection;
        String[] headers;

        buffer = new StringBuffer();

        selection = (IStructuredSelection) fKeyValueViewer.getSelection();
        if( selection.isEmpty() ) {
            // If selection is empty then return null
            return null;
        }
        headers = labelProvider.getHeaders();
        // Add headers
        for( int i = 0; i < headers.length; i++ ) {
            if( i != 0 ) {
                buffer.append( fieldDelimiter );
            }

            buffer.append( headers[i] );
        }

        // Each row is written column by column through the label provider, so its text matches
        // what the table shows.
        for( Iterator it = selection.iterator(); it.hasNext(); ) {
            Object entry;

            entry = it.next();
            buffer.append( entryDelimiter );
            // Add data
            for( int i = 0; i < headers.length; i++ ) {
                if( i != 0 ) {
                    buffer.append( fieldDelimiter );
                }
                buffer.append( labelProvider.getColumnText( entry, i ) );
            }
        }
        return buffer.toString();
    }

    protected void createKeyValueTab( Composite parent ) {

        // FULL_SELECTION with MULTI lets whole rows be multi-selected, which is what
        // createSelectionString copies.
        fKeyValueViewer = new TableViewer( parent, SWT.FULL_SELECTION | SWT.MULTI );

        Table table;
        {
            table = fKeyValueViewer.getTable();
            {
                TableLayout tlayout;
                TableColumn tc;

                tlayout = new TableLayout();
                labelProvider = new TraceEventKeyValueLabelProvider();
                String[] headers;
                headers = labelProvider.getHeaders();
                for( int i = 0; i < headers.length; i++ ) {
                    tc = new TableColumn( table, SWT.NONE );
                    tc.setText( headers[i] );
                    // Both columns get the same weight, so Key and Value split the table width
                    // evenly.
                    tlayout.addColumnData( new ColumnWeightData( 5 ) );
                }
                table.setLayout( tlayout );

                table.setHeaderVisible( true );
                table.setLinesVisible( true );
            }
        }
        // Folder content
        fKeyValueViewer.setLabelProvider( labelProvider );
        // Rows are ordered by the label text, which is the key (see toString).
        fKeyValueViewer.setSorter( new ViewerSorter() );
        // The ArrayList set by fillKeyValue is used directly as the row source.
        fKeyValueViewer.setContentProvider( new ArrayContentProvider() );
    }

    protected void createRawByteTab( Composite parent ) {

        Font oldFont;
        final Font newFont;
        FontData[] oldFontData;
        fRawBytesText = new Text( parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER );
        oldFont = fRawBytesText.getFont();
        oldFontData = oldFont.getFontData();
        // Only the face changes to courier; height and style come from the first FontData of the
        // default font, so the hex columns line up.
        newFont = new Font( fRawBytesText.getDisplay(), "courier", oldFontData[0].getHeight(), oldFontData[0].getStyle() );
        fRawBytesText.setFont( newFont );
        // The font is created here, so it is disposed together with the text widget.
        fRawBytesText.addDisposeListener( new DisposeListener() {

            public void widgetDisposed( DisposeEvent e ) {

                newFont.dispose();
            }
        } );
    }

    protected void setEvent( TraceEvent event ) {

        // No event shown and none requested, so both tabs are already blank.
        if( event == null && fLastEvent == null ) {
            // Same data so nothing to do
            return;
        }
        if( event != null && fLastEvent != null ) {
            // Repeats are detected with TraceEvent.equals, so an equal but distinct event object
            // does not refill the tabs.
            if( fLastEvent.equals( event ) ) {
                //Same data so nothing to do
                return;
            }
        }

        fLastEvent = event;
        fillKeyValue( event );
        fillRawBytes( event );
    }

    protected void fillRawBytes( TraceEvent event ) {

        byte[] rawData;
        StringBuffer buffer;

        if( event == null ) {
            fRawBytesText.setText( "" );
            return;
        }

        rawData = event.getDataArray();
        //TODO See if we want to put something wise line wrapping
        buffer = new StringBuffer();
        for( int i = 0; i < rawData.length; i++ ) {
            int byteValue;

            // Masking turns the signed byte into 0 to 255, so a byte of -1 is formatted as 255
            // rather than as a negative number.
            byteValue = rawData[i] & 0xff;
            buffer.append( Fmt.toHex( 2, byteValue ) );
            // Four bytes go on each line: with six bytes, a line break follows the fourth byte and
            // the fifth and sixth are each followed by a space.
            if( ( i + 1 ) % 4 == 0 ) {
                buffer.append( "\r\n" );
            }
            else {
                buffer.append( " " );
            }
        }
        fRawBytesText.setText( buffer.toString() );
    }

    protected void fillKeyValue( TraceEvent event ) {

        ArrayList list;
        IDataExtractor extractor;
        String[] keys;
        boolean setInput;

        // Setting a null input empties the table, so the next non-null event creates a new list
        // and calls setInput again.
        if( event == null ) {
            //Clear display
            fKeyValueViewer.setInput( null );
            return;
        }
        setInput = false;
        // The same ArrayList instance is reused as input: it is created and set on the first fill,
        // then cleared and refilled on later fills.
        list = (ArrayList) fKeyValueViewer.getInput();
        if( list == null ) {
            list = new ArrayList();
            setInput = true;
        }
        else {
            list.clear();
        }

        // The extractor is looked up per event through its provider, so each event can report its
        // own key set.
        extractor = event.getEventProvider().getDataExtractionManager().getDataExtractor( event );

        keys = extractor.getAllKeys( event );

        for( int i = 0; i < keys.length; i++ ) {

            TraceEventKeyValue kv;
            kv = new TraceEventKeyValue( keys[i], event );
            list.add( kv );
        }

        if( setInput ) {
            fKeyValueViewer.setInput( list );
        }
        else {
            // refresh re-reads the reused list and re-sorts it, which setInput would otherwise do.
            fKeyValueViewer.refresh();
        }
    }

    public void setFocus() {

        // Focus always goes to the table, even when the raw bytes tab is showing.
        fKeyValueViewer.getControl().setFocus();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {

        // The page selection listener is removed before super.dispose, which in TraceViewPart
        // removes the part listener and the pane listeners.
        getViewSite().getPage().removeSelectionListener( fEventSelectionListener );
        super.dispose();
    }
}
