package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.TimeFmt;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * legend maps each table column to an EVENT_* code. The same code indexes table_headers,
 * table_samples and table_width, so the three arrays must stay in the same order.
 */
public class TraceEventLabelProvider extends LabelProvider implements ITableLabelProvider {
    
    /**
     * Shared by all instances. Image providers are asked in registration order.
     */
    static ArrayList fImageProviderList = new ArrayList(0);
    
	/** Constant index for undefined type */
	public static final int EVENT_UNKNOWN 	= 0;
	/** Constant index for Event number label */
	public static final int EVENT_NUMBER 	= 1;
	/** Constant index for Time label */
	public static final int EVENT_TIME 		= 2;
	/** Constant index for Owner label */
	public static final int EVENT_OWNER 	= 3;
	/** Constant index for Class label */
	public static final int EVENT_CLASS 	= 4;
	/** Constant index for Event code label */
	public static final int EVENT_CODE 		= 5;
	/** Constant index for Data label */
	public static final int EVENT_DATA		= 6;
	/** Constant index for CPU label */
	public static final int EVENT_CPU 		= 7;
	/** Constant index for Cycle number label */
	public static final int EVENT_CYCLE		= 8;

	/** Table headers.
	 * @see #getAllHeaders()
	 */
	private static final String[] table_headers = {
		"??", 				 //$NON-NLS-0$
		"Event", 			 //$NON-NLS-0$
		"Time",			 //$NON-NLS-0$
		"Owner", 			 //$NON-NLS-0$
		"Class", 			 //$NON-NLS-0$
		"Type",  			 //$NON-NLS-0$
		"Data", 			 //$NON-NLS-0$
		"CPU",  			 //$NON-NLS-0$
		"Cycle"				 //$NON-NLS-0$
	};
	
	/** Used to determine column widths.
	 *  Index by type code.
	 */
	private static final String[] table_samples = {
		/* EVENT_UNKNOWN */	"??",                   //$NON-NLS-0$
		/* EVENT_NUMBER */	"000000000",            //$NON-NLS-0$
		/* EVENT_TIME */	"00s 000ms 000us",      //$NON-NLS-0$
		/* EVENT_OWNER */	"procnto-instr CPU 1 idle",  //$NON-NLS-0$
		/* EVENT_CLASS */	"Communication",        //$NON-NLS-0$
		/* EVENT_CODE */	"xx MsgSend v Enter",       //$NON-NLS-0$
		/* EVENT_DATA */	"000000000000000000000000",            //$NON-NLS-0$
		/* EVENT_CPU */		"00",                   //$NON-NLS-0$
		/* EVENT_CYCLE */	"0x00000000000"         //$NON-NLS-0$
	};
	
	/** Column widths.
	* Each element corresponds to the same element in table_headers.
	*/
	private static final int[] table_width = {
		50 ,	/* EVENT_UNKNOWN */
		75 ,	/* EVENT_NUMBER */
		100,	/* EVENT_TIME */
		150,	/* EVENT_OWNER */
		50 ,	/* EVENT_CLASS */
		140,	/* EVENT_CODE */
		200,	/* EVENT_DATA */
		50 ,	/* EVENT_CPU */
		50,		/* EVENT_CYCLE */
	};

	/**
	 * Pads event numbers to at least four digits; 42 becomes "0042".
	 */
	private static final DecimalFormat decfmt = new DecimalFormat("0000"); //$NON-NLS-0$
	ITraceEventProvider		provider;
	TraceEventNameInterpreter nameInterpreter;
	/**
	 * Default columns: number, time, owner, type and data.
	 */
	int[] legend = { EVENT_NUMBER, EVENT_TIME, EVENT_OWNER, EVENT_CODE, EVENT_DATA };
	
	/** Standard constructor
	 */
	public TraceEventLabelProvider() {
	}
	
	/** Pre-configured constructor
	 * @param provider
	 */
	public TraceEventLabelProvider( ITraceEventProvider provider ) {
		setEventProvider( provider );
	}

	/** Pre-configured constructor
	 * @param newLegend
	 */
	public TraceEventLabelProvider( int[] newLegend ) {
		setColumnIndices( newLegend );
	}
	
	public Image getImage(Object element) {
		return super.getImage(element);
	}
	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (!(element instanceof TraceEvent)) {
			return super.getImage(element);
		}
		
		TraceEvent ev = (TraceEvent) element;
		// columnIndex must be below legend.length.
		int type = legend[ columnIndex ];
		return getEventImage( ev, type );
	}
	
	public String getText(Object element) {
		if (!(element instanceof TraceEvent)) {
			return super.getText(element);
		}
		TraceEvent ev = (TraceEvent) element;
		if ( nameInterpreter == null ) {
			// Without a provider there is no interpreter, so the event code is shown as eight hex
			// digits.
			return Fmt.toHex( 8, ev.getEventCode() );
		}
		return nameInterpreter.getEventString( ev );
		
	}
	
	/**
	 * @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof TraceEvent)) {
			return super.getText(element);
		}
		
		TraceEvent ev = (TraceEvent) element;
		int type = legend[ columnIndex ];
		return getEventLabel( ev, type );
	}
	
	/** Used to change the number of columns.
	 * By default up to five columns can
	 * be displayed. The legend argument
	 * controls how many columns AND what
	 * data is displayed.
	 * @param newLegend
	 */
	public void setColumnIndices( int[] newLegend ) {
		// Codes at or past the end of table_headers become EVENT_UNKNOWN, which keeps the later
		// lookups in table_headers, table_samples and table_width in range.
		legend = new int[newLegend.length];
		for ( int i = 0; i < newLegend.length; i++ ) {
			if ( newLegend[ i ] < table_headers.length ) {
				legend[ i ] = newLegend[ i ];
			} else {
				legend[ i ] = EVENT_UNKNOWN;
			}
		}
	}
	
	/** Fetch array of column indices.
	 * Each element of the array will be an integer. The
	 * index defines which column is represented. Current
	 * possible values are
	 * <ul>
	 * <li>EVENT_UNKNOWN = ??
	 * <li>EVENT_NUMBER = Event
	 * <li>EVENT_TIME = Time
	 * <li>EVENT_OWNER = Owner
	 * <li>EVENT_CLASS = Class
	 * <li>EVENT_CODE = Type
	 * <li>EVENT_DATA = Data
	 * <li>EVENT_CPU = CPU
	 * <li>EVENT_CYCLE = Cycle
	 * </ul>
	 * @return column indices.
	 * @see #getColumnHeaders()
	 * @see #getColumnSamples()
	 */
	public int[] getColumnIndices() {
		// Returns the field itself, so changes to this array change the columns.
		return legend;
	}


	/** Fetch array of column headers.
	 * Each element of the array will be a user displayable
	 * string which represents the column being represented.
	 * @return column headers
	 */
	public String[] getColumnHeaders() {
		String[] hdr = new String[legend != null ? legend.length : 0];
		for ( int i = 0; i < legend.length; i++ ) {
			hdr[ i ] = table_headers[ legend[i] ];
		}
		return hdr;
	}

	/** Fetch array of column sample text.
	 * The <i>Sample Text</i> is what define a typical
	 * column value. This is usually used to set the
	 * column width.
	 * @return column sample text strings.
	 */
	public String[] getColumnSamples() {
		String[] hdr = new String[legend != null ? legend.length : 0];
		for ( int i = 0; i < legend.length; i++ ) {
			hdr[ i ] = table_samples[ legend[i] ];
		}
		return hdr;
	}
	
	/** Fetch array of column widths.
	 * @return column widths
	 */
	public int[] getColumnWidth() {
		int[] hdr = new int[legend != null ? legend.length : 0];
		for ( int i = 0; i < legend.length; i++ ) {
			hdr[ i ] = table_width[ legend[i] ];
		}
		return hdr;
	}
	
	/** Fetch array of all possible headers.
	 * @return array of all headers
	 */
	public static String[] getAllHeaders() {
		// Drops the "??" entry at index 0, so position i holds the header for code i+1.
		String[] ret = new String[table_headers.length - 1 ];
		System.arraycopy( table_headers, 1, ret, 0, table_headers.length - 1 );
		return ret;
	}
	
	/** Get individual tags (MACROs : <code>EVENT_TIME</code> etc}.
	 * This is useful for storing a column configuration.
	 * @param headers The headers to search for.
	 * @param storage Where to store the tags.
	 * @param start Where to start within the storage array.
	 * @return Storage array
	 * @see #getColumnIndices()
	 * @see #getColumnSamples()
	 * @see #getAllHeaders()
	 * @see #getTagsFromHeaders(String[])
	 */
	public static int[]  getTagsFromHeaders( String[] headers, int[] storage, int start ) {
		// Each header is matched exactly against table_headers. The inner loop runs one past the
		// end, and that extra pass is the no-match case, which stores EVENT_UNKNOWN. storage must
		// hold start + headers.length entries.
		for ( int i = 0; i < headers.length; i++ ) {
			for ( int j = 0; j <= table_headers.length; j++ ) {
				if ( j == table_headers.length ) {
					storage[i+start] = EVENT_UNKNOWN;
					break;
				}
				if ( table_headers[j].equals( headers[i])) {
					// j is the code itself, because the codes index table_headers.
					storage[i+start] = EVENT_UNKNOWN + j;
					break;
				}
			}
		}
		return storage;
	}

	/** Get individual tags (MACROs : {@link #EVENT_TIME} etc} from header text.
	 * This is useful for storing a column configuration.
	 * @param headers The headers to search for.
	 * @return Array of tag integers.
	 * @see #getColumnIndices()
	 * @see #getColumnSamples()
	 * @see #getAllHeaders()
	 * @see #getTagsFromHeaders(String[],int[],int)
	 */
	public static int[]  getTagsFromHeaders( String[] headers ) {
		int[] new_tags = new int[headers.length];
		return getTagsFromHeaders( headers, new_tags, 0 );
	}

	/** Set the event provider
	 * @param provider IO provider.
	 */
	public void setEventProvider( ITraceEventProvider provider ) {
		this.provider = provider;
		if ( provider != null ) {
			// The interpreter is rebuilt from the provider's properties every time a provider is
			// set.
			nameInterpreter = new TraceEventNameInterpreter( provider.getEventPropertiesContainer());
		} else {
			nameInterpreter = null;
		}
	}

	/** Get the event provider
	 * @return The event IO provider.
	 */
	public ITraceEventProvider getEventProvider() {
		return provider;
	}

	/** Fetch text representing one aspect of a trace event.
	 * 
	 * The returned string is user displayable and represents
	 * the column given by the type.
	 * @param ev
	 * @param type
	 * @return string which represents event
	 */
	public String getEventLabel( TraceEvent ev, int type ) {
		long hz;
		long startcycle;
		
		// With no provider, hz is zero and the time column falls back to raw cycle offsets.
		if ( provider != null ) {
			hz = provider.getCyclesPerSecond();
			startcycle = provider.getStartCycle();
		} else {
			hz = 0;
			startcycle = 0; 
		}
		switch ( type ) {
		case EVENT_NUMBER :
			return decfmt.format( ev.event_index );
			
		case EVENT_TIME :
			// A zero clock rate cannot be divided by, so the cycle offset from the trace start is
			// shown in hex instead.
			if ( hz == 0 ) { // Not converted yet.
				return Fmt.toHex( 8, ev.cycle - startcycle );
			}
			// Converts the cycle offset to nanoseconds: 500000 cycles at 100000000 Hz is 0.005 s,
			// which is 5000000 ns.
			long ns = (long) (((double)(ev.cycle - startcycle) / (double)hz) * 1e9);
			return TimeFmt.toString( ns, 6 );
		
		case EVENT_OWNER :
			if ( ev.owner instanceof TraceThreadElement ) {
				TraceThreadElement el = (TraceThreadElement) ev.owner;
				// Threads are labelled with their parent's name followed by their own.
				return el.getParent().getName() + " " + el.getName(); //$NON-NLS-0$
			} else if ( ev.owner instanceof ITraceElement ) {
				return ev.owner.getFullName();
			}
			return ""; //$NON-NLS-0$
			
		case EVENT_CLASS :
			// The class and type columns use nameInterpreter, which exists only after a non-null
			// provider is set.
			if ( nameInterpreter == null ) {
				return ""; //$NON-NLS-0$
			}
			return nameInterpreter.getClassStringFromHeader( ev.header );
			
		case EVENT_CODE :
			if ( nameInterpreter == null ) {
				return Fmt.toHex( 8, ev.getEventCode() );
			}
			return nameInterpreter.getEventString( ev.header );
			
		case EVENT_DATA :
			ITraceEventDataInterpreter interpreter = provider == null ? null : provider.getTraceEventDataInterpreter();
			String str = null;
			if(interpreter != null) 
				str = interpreter.getInterpretedString(ev);
			// Shows "?????" when there is no interpreter or it returns null.
			return str == null ? "?????" : str;     //$NON-NLS-0$
		case EVENT_CPU :
			// Shown one-based, so a CPU value of 0 displays as "1".
			return Integer.toString( TraceCodes.getCPU( ev.header ) + 1 );
			
		case EVENT_CYCLE :
			return Fmt.toHex( 8, ev.cycle );
		default :
			return ""; //$NON-NLS-0$
		}
	}

	/**
	 * @param ev
	 * @param type
	 * @return image associated with the type.
	 */
	static public Image getEventImage(TraceEvent ev, int type) {
        // Returns the first non-null image from the registered providers, or null if none gives
        // one.
        for(int i = 0; i<fImageProviderList.size(); i++) {
            Image ret = ((ITraceEventImageProvider) fImageProviderList.get(i)).getImage(ev, type);
            if(ret != null) return ret;
        }
        return null;
	}
    
    static public void addImageProvider(ITraceEventImageProvider imageProvider) {
        // A provider that is already registered is not added twice.
        if(!fImageProviderList.contains(imageProvider)) {
            fImageProviderList.add(imageProvider);
        }
    }
    
    static public void removeImageProvider(ITraceEventImageProvider imageProvider) {
        if(fImageProviderList.contains(imageProvider)) {
            fImageProviderList.remove(imageProvider);
        }
    }
}
