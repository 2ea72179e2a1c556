/*
 * Base for parsers that read memory-event protocol text one line at a time. It defines the
 * protocol tokens and matching helpers that test for a token at a given offset, returning that
 * token constant or null. It also maps flag characters to numeric codes, builds backtrace elements
 * through an optional resolver, and wraps EventParserException creation. Subclasses implement
 * processCurrentLine and use the shared pid/tid, end-of-stream flag and getTimeStamp.
 * processTerminated first notifies the resolver, then calls the flush hook.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver;

import java.math.BigInteger;

public abstract class AEventParser extends AbstractMatProtocolParser
{
    // Protocols
    protected static final char COLON_CHAR = ':';
    /**
     * These stream markers are tested by getStreamInfo, which only matches STREAM_INFO.
     */
    protected static final String STREAM_INFO = "="; //$NON-NLS-1$
    protected static final String STREAM_START = "START"; //$NON-NLS-1$
    protected static final String STREAM_END = "END"; //$NON-NLS-1$

    /**
     * TRACE_BEGIN has the same text as BACKTRACE_ADDR. getBacktrace returns BACKTRACE_ADDR for
     * "@".
     */
    protected static final String TRACE_BEGIN = "@"; //$NON-NLS-1$
    protected static final String TRACE_ALLOC = "+"; //$NON-NLS-1$
    protected static final String TRACE_FREE = "-"; //$NON-NLS-1$
    protected static final String TRACE_REALLOC_IN = "<"; //$NON-NLS-1$
    protected static final String TRACE_REALLOC_OUT = ">"; //$NON-NLS-1$

    protected static final String EVENT_BEGIN = "STARTEV"; //$NON-NLS-1$
    protected static final String EVENT_END = "ENDEV"; //$NON-NLS-1$

    /**
     * ERROR_BEGIN and ERROR_END hold the same text as EVENT_BEGIN and EVENT_END, so
     * getEventDelimiter cannot tell them apart. It does return ERROR_END_ALT for "FINI".
     */
    protected static final String ERROR_BEGIN = "STARTEV"; //$NON-NLS-1$
    protected static final String ERROR_END = "ENDEV"; //$NON-NLS-1$
    protected static final String ERROR_END_ALT = "FINI"; //$NON-NLS-1$
    protected static final String ERROR_WARNING = "WARNING"; //$NON-NLS-1$
    protected static final String ERROR_ERROR = "ERROR"; //$NON-NLS-1$
    protected static final String ERROR_FATAL = "FATAL"; //$NON-NLS-1$
    protected static final String ERROR_LEAK = "LEAK"; //$NON-NLS-1$
    /**
     * These single-character flags are decoded by convertToOperationState ('f', 'u') and
     * convertToOperationType ('m', 'c', 'r', 'i', 'n').
     */
    protected static final char ERROR_ALLOC_FREED = 'f'; //$NON-NLS-1$
    protected static final char ERROR_ALLOC_IN_USE = 'u'; //$NON-NLS-1$
    protected static final char ERROR_IN_MALLOC = 'm'; //$NON-NLS-1$
    protected static final char ERROR_IN_CALLOC = 'c'; //$NON-NLS-1$
    protected static final char ERROR_IN_REALLOC = 'r'; //$NON-NLS-1$
    protected static final char ERROR_IN_SPLIT = 'i'; //$NON-NLS-1$
    protected static final char ERROR_IN_NEW = 'n'; //$NON-NLS-1$
    protected static final String ERROR_UNKNOWN = "?"; //$NON-NLS-1$

    protected static final String BANDS = "BANDS"; //$NON-NLS-1$
    protected static final String BINS = "BINS"; //$NON-NLS-1$
    protected static final String USAGE = "USAGE"; //$NON-NLS-1$

    protected static final String BACKTRACE_BEGIN = "BT"; //$NON-NLS-1$
    protected static final String BACKTRACE_ADDR = "@"; //$NON-NLS-1$

    /**
     * Shared empty arrays that callers can return instead of allocating new ones.
     */
    protected static final BigInteger[] NO_ADDRESSES = new BigInteger[0];
    protected static final IBacktrace[] NO_BACKTRACES = new IBacktrace[0];

    /**
     * Multiplies System.currentTimeMillis() to get microseconds.
     */
    static final long THOUSAND = 1000;

    // time
    private long fStartTimeMicro;
    /**
     * fLasTimeMicro keeps the raw time of the previous call. ponderation counts how many calls in
     * a row fell in the same millisecond.
     */
    private long fLasTimeMicro;
	private long ponderation;

    // callstack
    IBacktraceResolver fBacktraceResolver;

    private boolean endOfStream = false;

    /**
     * Set together by setCurrentPidTid for use while parsing the lines that follow.
     */
    protected int curPid;
    protected int curTid;

    public void setCurrentPidTid(int pid, int tid) {
	curPid = pid;
	curTid = tid;
    }

    public boolean isEndOfStream(){
	return endOfStream;
    }

    protected void setEndOfStream( boolean f ) {
	endOfStream = f;
    }

    // Subclasses must implement this
    public abstract void processCurrentLine( String line, int lineNumber ) throws EventParserException;

    public IBacktraceResolver getBacktraceResolver()
    {
        return fBacktraceResolver;
    }

    public void setBacktraceResolver( IBacktraceResolver backtraceResolver )
    {
        fBacktraceResolver = backtraceResolver;
    }

    /**
     * The resolver is told first, then flush runs, so subclasses that override flush see a
     * resolver that has already finished.
     */
    public void processTerminated()
    {
    	if (fBacktraceResolver != null )
    		fBacktraceResolver.processTerminated();
    	flush();
    }

    /**
     * Returns microseconds since the first call, with ties broken so calls in the same millisecond
     * get different values. Example: the first call sets the start and returns 0. A second call in
     * the same millisecond has diff 0, so ponderation becomes 1 and it returns 1. A third returns
     * 2. A call one millisecond later has diff 1000, resets ponderation and returns 1000. The
     * method is synchronized because the counter is shared.
     */
    protected synchronized long getTimeStamp()
    {
        // A start of zero means "not yet started", so the first call sets the start time.
        if (fStartTimeMicro == 0)
        {
            fStartTimeMicro = System.currentTimeMillis() * THOUSAND;
            ponderation = 0;
        }

        long currentTime = System.currentTimeMillis() * THOUSAND;
        
        // Check the difference with the last log.
        long diff = currentTime - fLasTimeMicro;
        // The raw time is stored before ponderation is added, so the next comparison is between
        // real clock readings.
        fLasTimeMicro = currentTime;
        
        if(diff == 0){
        	// Add a non-null difference to the current timestamp.
        	currentTime += ++ponderation;
        }else{
        	// Reset the value of the ponderation.
        	ponderation = 0L;
        }

        long interval = currentTime - fStartTimeMicro;
        
        return interval;    
    }

    /**
     * regionMatches returns false for a negative offset or one that runs past the string's end, so
     * this returns null in those cases as well as when the text does not match.
     */
    protected static String getStreamInfo( final String type, final int offset )
    {
        if (type.regionMatches( offset, STREAM_INFO, 0, STREAM_INFO.length() ))
        {
            return STREAM_INFO;
        }
        return null;
    }

    /**
     * The four trace tokens are distinct single characters, so the order of the checks does not
     * change the result.
     */
    protected static String getTraceEvent( final String type, final int offset )
    {
        if (type.regionMatches( offset, TRACE_ALLOC, 0, TRACE_ALLOC.length() ))
        {
            return TRACE_ALLOC;
        }
        if (type.regionMatches( offset, TRACE_FREE, 0, TRACE_FREE.length() ))
        {
            return TRACE_FREE;
        }
        if (type.regionMatches( offset, TRACE_REALLOC_IN, 0, TRACE_REALLOC_IN.length() ))
        {
            return TRACE_REALLOC_IN;
        }
        if (type.regionMatches( offset, TRACE_REALLOC_OUT, 0, TRACE_REALLOC_OUT.length() ))
        {
            return TRACE_REALLOC_OUT;
        }
        return null;
    }

    protected static String getEventDelimiter( final String type, final int offset )
    {
        if (type.regionMatches( offset, EVENT_BEGIN, 0, EVENT_BEGIN.length() ))
        {
            return EVENT_BEGIN;
        }
        if (type.regionMatches( offset, EVENT_END, 0, EVENT_END.length() ))
        {
            return EVENT_END;
        }
        if (type.regionMatches( offset, ERROR_END_ALT, 0, ERROR_END_ALT.length() ))
        {
            return ERROR_END_ALT;
        }
        return null;
    }

    /**
     * Matches one of the four severity words at the offset and returns that word's constant, or
     * null.
     */
    protected static String getErrorEvent( final String type, final int offset )
    {
        if (type.regionMatches( offset, ERROR_WARNING, 0, ERROR_WARNING.length() ))
        {
            return ERROR_WARNING;
        }
        if (type.regionMatches( offset, ERROR_ERROR, 0, ERROR_ERROR.length() ))
        {
            return ERROR_ERROR;
        }
        if (type.regionMatches( offset, ERROR_FATAL, 0, ERROR_FATAL.length() ))
        {
            return ERROR_FATAL;
        }
        if (type.regionMatches( offset, ERROR_LEAK, 0, ERROR_LEAK.length() ))
        {
            return ERROR_LEAK;
        }
        return null;
    }

    /**
     * "BT" is tested before "@", and returns BACKTRACE_BEGIN on a match.
     */
    protected static String getBacktrace( final String type, final int offset )
    {
        if (type.regionMatches( offset, BACKTRACE_BEGIN, 0, BACKTRACE_BEGIN.length() ))
        {
            return BACKTRACE_BEGIN;
        }
        if (type.regionMatches( offset, BACKTRACE_ADDR, 0, BACKTRACE_ADDR.length() ))
        {
            return BACKTRACE_ADDR;
        }
        return null;
    }

    protected static String getBands( final String type, final int offset )
    {
        if (type.regionMatches( offset, BANDS, 0, BANDS.length() ))
        {
            return BANDS;
        }
        return null;
    }

    protected static String getBins( final String type, final int offset )
    {
        if (type.regionMatches( offset, BINS, 0, BINS.length() ))
        {
            return BINS;
        }
        return null;
    }

    protected static String getUsage( final String type, final int offset )
    {
        if (type.regionMatches( offset, USAGE, 0, USAGE.length() ))
        {
            return USAGE;
        }
        return null;
    }

    /**
     * Maps m→1, c→2, r→4, i→6 and n→7. Any other character, including the state flags 'f' and 'u',
     * maps to 0.
     */
    protected int convertToOperationType( final char flag )
    {
        switch (flag)
        {
            case ERROR_IN_MALLOC:
                return 1;
            case ERROR_IN_CALLOC:
                return 2;
            case ERROR_IN_REALLOC:
                return 4;
            case ERROR_IN_SPLIT:
                return 6;
            case ERROR_IN_NEW:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Maps 'f'→2 and 'u'→1; every other character maps to 0.
     */
    protected int convertToOperationState( final char flag )
    {
        switch (flag)
        {
            case ERROR_ALLOC_FREED:
                return 2;
            case ERROR_ALLOC_IN_USE:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * With a resolver set, all four values go to it. Without one, the Backtrace is built from
     * value alone, and dllName, function and base are not used.
     */
    protected Backtrace newBacktraceElement( final String dllName, final String function, final BigInteger base,
            final BigInteger value )
    {
        if (fBacktraceResolver != null)
        {
            return fBacktraceResolver.getBacktrace( dllName, function, base, value );
        }
        return new Backtrace( value );
    }

    /**
     * Every overload always throws, so code after a call runs only if the call is skipped. The two
     * overloads without pid and tid pass -1 for both.
     */
    protected static void throwParserException( final long pid, final int tid, final String eventData,
            final String message ) 
    	throws EventParserException
    {
        throw new EventParserException( pid, tid, eventData, message );
    }

    protected static void throwParserException( final long pid, final int tid, final String eventData, final Throwable e )
		throws EventParserException
    {
        throw new EventParserException( pid, tid, eventData, e );
    }

    protected static void throwParserException( final String eventData, final Throwable e )
    	throws EventParserException
    {
        throw new EventParserException( -1, -1, eventData, e );
    }

    protected static void throwParserException( final String eventData, final String message )
    	throws EventParserException
    {
        throw new EventParserException( -1, -1, eventData, message );
    }

    /**
     * Counts ':' characters from start to the end of the line, skipping colons between '[' and
     * ']'. Example: "a:b[x:y]:c" from 0 gives 2. Brackets do not nest: the first ']' turns
     * skipping off.
     */
    protected int countColons( final String line, final int start )
    {
        int len = line.length();
        int count = 0;
        boolean inTrace = false;
        for (int i = start; i < len; i++)
        {
            char c = line.charAt( i );
            if (c == COLON_CHAR && !inTrace)
            {
                count++;
            }
            else if (c == '[')
            {// skip the backtrace
                inTrace = true;
            }
            else if (c == ']')
            {
                inTrace = false;
            }
        }
        return count;
    }
    /**
     * Empty hook that processTerminated calls; subclasses may override it to emit pending data.
     */
    public void flush()
    {
    	
    }
}
