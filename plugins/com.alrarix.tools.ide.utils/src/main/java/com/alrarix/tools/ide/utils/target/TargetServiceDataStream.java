/*
 * Drives the "datastream" service on a target connection built by TargetBinary, sending create,
 * stat, unlink, buffer and block commands for a path. Each command goes through commandReply, then
 * the overridden parseResponse, which records a leading "#n" reply id and turns ok, id, error and
 * fail replies into a value or an exception. Stat replies are split further by StatInfo into id,
 * buffer size and blocking state, and paths that are not plain are quoted before sending.
 */
package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

public class TargetServiceDataStream extends TargetBinary{ 

	private static final String DATASTREAM_SERVICE_NAME = "datastream"; //$NON-NLS-1$
	
	/**
	 * Holds the number from the latest "#n" prefix; it stays unchanged when a reply has no prefix.
	 */
	private int lastReplyId = 0;

    public TargetServiceDataStream( IQConnDescriptor qcd )  throws IOException {
		super( qcd, DATASTREAM_SERVICE_NAME );
	}
    public TargetServiceDataStream(QConnSocket qcs) throws IOException {
        super(qcs, DATASTREAM_SERVICE_NAME);
    }


	@Override 
	protected String parseResponse(String r) throws QConnException {
	    try {
    	    String [] args = r.split( "\\s" );  //$NON-NLS-1$
	        int i = 0;
	        String prefix = args[i];
	        String rest = r;
	        // Extract reply prefix
	        if (prefix.startsWith( "#" )) { //$NON-NLS-1$
	            lastReplyId = Integer.parseInt(prefix.substring( 1 ));
	            i++;
	            // \Q quotes the prefix so it is removed literally; the space after it stays, e.g.
	            // "#7 stat id=3" leaves " stat id=3", which StatInfo trims.
	            rest = r.replaceFirst("\\Q" + prefix, ""); //$NON-NLS-1$ //$NON-NLS-2$
	        } 
	        String comm = args[i];
	        if (comm.equalsIgnoreCase( "ok" ) ) { //$NON-NLS-1$
	          if (i + 1 >= args.length) return ""; //$NON-NLS-1$
	          return args[i + 1];
	        } else if (comm.equalsIgnoreCase( "error" ) //$NON-NLS-1$
	                || comm.equalsIgnoreCase( "fail" )) { //$NON-NLS-1$
	            throw new QConnException( qcs, "Error: " + args[i + 1] ); //$NON-NLS-1$
	        } else if (comm.equalsIgnoreCase( "id" )) //$NON-NLS-1$
	        {
	            return (args[i+1]);
	        } else {
	          return rest;
	        }
	    } catch (QConnException e) {
	        throw e;
	    } catch (Exception e) {
	        throw new QConnException(qcs, "Unknown response " + r); //$NON-NLS-1$
	    }
	}
    private String escapeQuotes( String string ) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < string.length(); i++)
        {
            char c;
            if ((c = string.charAt(i)) == '\"') {
                buf.append('\\');
            }
            buf.append(c);
        }
        return buf.toString();
    }

    private String escapeSpaces( String string ) {
        // Only letters, digits, underscore, slash, comma and dot pass bare; e.g. "my file" is sent
        // as "\"my file\"", and an empty string as a pair of quotes.
        if (!string.matches( "^[\\w/,.]+$" )) //$NON-NLS-1$
        {
            return "\"" + escapeQuotes(string) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return string;
    }

    public int create( String path ) throws IOException {
        String r =  commandReply( "create " + escapeSpaces(path) ); //$NON-NLS-1$
        r = parseResponse(r);
        // The parsed reply must be a decimal number or NumberFormatException escapes.
        return Integer.parseInt(r);
    }

    /**
     * Parses "stat id=3 len=4096 block=1" into its three fields; unknown keys are skipped and
     * missing ones stay 0.
     */
    class StatInfo {
        int id, bufferSize, blocking;

        StatInfo( String reply ) {
            String [] args = reply.trim().split( "\\s" ); //$NON-NLS-1$
            // Requires the first token to be exactly "stat", otherwise IllegalArgumentException.
            if (!args[0].equals("stat")) //$NON-NLS-1$
            {
                throw new IllegalArgumentException(reply);
            }
            for (int i = 1; i < args.length; i++ )
            {
                String pair = args[i];
                String [] fi = pair.split( "=" ); //$NON-NLS-1$
                if (fi[0].equals("id")) //$NON-NLS-1$
                {
                    id = Integer.parseInt( fi[1] );
                } else if (fi[0].equals("len")) //$NON-NLS-1$
                {
                    bufferSize = Integer.parseInt( fi[1] );
                } else if (fi[0].equals("block")) //$NON-NLS-1$
                {
                    blocking = Integer.parseInt( fi[1] );
                }
            }
        }
    }

    /**
     * Each stat-based getter sends its own stat request and keeps just one field of the reply.
     */
    public int getBufferSize( String path ) throws IOException {
        String r = commandReply( "stat " + escapeSpaces(path) ); //$NON-NLS-1$
        r = parseResponse(r);
        StatInfo statInfo = new StatInfo( r );
        return statInfo.bufferSize;
    }

    public int getBlockingState( String path ) throws IOException {
        String r = commandReply( "stat " + escapeSpaces(path) ); //$NON-NLS-1$
        r = parseResponse(r);
        StatInfo statInfo = new StatInfo( r );
        return statInfo.blocking;
    }

    public int check( String path ) throws IOException {
        String r = commandReply( "stat " + escapeSpaces(path) ); //$NON-NLS-1$
        r = parseResponse(r);
        StatInfo statInfo = new StatInfo( r );
        return statInfo.id;
    }

    public void unlink( String path ) throws IOException {
        parseResponse( commandReply( "unlink " + escapeSpaces(path) ) ); //$NON-NLS-1$
    }

    /**
     * Reports the id from the latest prefixed reply parsed by this object.
     */
    public int getReplyId() {
        return lastReplyId;
    }

    public void setBufferSize( String path, int size ) throws IOException {
        parseResponse( commandReply( "buffer " + escapeSpaces(path) + " " + size ) );  //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void setBlocking( String path, int state ) throws IOException {
        parseResponse( commandReply( "block " + escapeSpaces(path) + " " + state ) );  //$NON-NLS-1$ //$NON-NLS-2$
    }

}
