package com.alrarix.tools.ide.addresstranslator.core;

import java.math.BigInteger;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Simple class to represent the information SA knows about a particular
 * piece of code.
 * 
 * Note that is important that the code information is some how unique. 
 * Unique in this case is defined by hashcode/equals over the name, load address,
 * size and lifetime.  The BinaryBlock class can be subclassed
 * if other funtionality is required (like additional IFile content) or
 * additional fields are needed to increase binary identify uniqueness.
 * 
 *
 */
public class BinaryBlock extends PlatformObject
{
    static public long LIFETIME_INFINITE = -1;
    static public int UNKNOWN_PROCESS_ID = -1;

    final String fName; 
    final IAddress fLoadAddress;
    final long fSize;
    final long fStartTime;
    final long fEndTime;
    
    String process = null;
    int processId = UNKNOWN_PROCESS_ID;
    boolean elf = true;

    protected static String SEPARATOR = ",";
    protected static long SERIALIZED_UNDEFINED_ADDRESS = -1;

    public BinaryBlock(IAddress loadAddress, long length, String name, long startTime, long endTime) {
        fLoadAddress = loadAddress;
        fSize = length;
        fName = name;
        fStartTime = startTime;
        fEndTime = endTime;
    }

    /**
     * Copy constructor.
     */
    protected BinaryBlock( /* non-null */BinaryBlock block) {
        this(block.fLoadAddress, block.fSize, block.fName, block.fStartTime,
                block.fEndTime);
    }

    public IAddress getLoadAddress() {
        return fLoadAddress;
    }

    public long getLoadSize() {
        return fSize;
    }

    public String getName() {
        return fName;
    }

    public long getStartTime() {
        return fStartTime;
    }

    public long getEndTime() {
        return fEndTime;
    }

    /**
     * Does this execution entity contain this address
     * 
     * @param address
     * @return true if the address is part of the load space occupied by this execution entity,
     * or an address that is relative within this file/load space.  For the later case the
     * address should make sense in the context of this binary independent of where it is
     * or is not loaded.
     */
    public boolean contains( IAddress address ) {
        if (address==null || fLoadAddress==null)
            return false;
        
        // distanceTo gives the signed offset from the load address. With load 0x1000 and size
        // 0x100, 0x10FF is inside, while 0xFFF (negative) and 0x1100 (offset equal to size) are
        // outside.
        BigInteger distance = fLoadAddress.distanceTo( address );
        long lv = distance.longValue();
        
        // Really this block needs to be indexed by actual load address, not 
        // the one that appears to be loaded in the trace collection.
        if ( distance.signum()>=0 && lv < fSize ) 
            return true;
        return false;
    }

    /**
     * Does this execution entity contain this address
     * 
     * @param address the address value
     * @return true if the address is part of the load space occupied by this execution entity.  False otherwise.
     * 
     */
    public boolean contains( long address ) {
        if (fLoadAddress==null)
            return false;

        long lv = fLoadAddress.getValue().longValue();
        
        // The start is inclusive and the end exclusive. With load 0x1000 and size 0x100, addresses
        // 0x1000 through 0x10FF match.
        if ( address < lv ) return false;
        if ( address >= lv+fSize ) return false;
        return true;
    }

    
    /**
     * Is this block loaded for a given time
     * 
     * @param time
     * @return true if the time is in the loaded window.  True if the life time values are equal to LIFETIME_INFINITE
     */
    public boolean isLoaded( long time ) {
        // Only when both ends are LIFETIME_INFINITE is the block loaded at every time. Otherwise
        // start and end are both inclusive.
        if ( fStartTime == LIFETIME_INFINITE && fEndTime == LIFETIME_INFINITE )
            return true;

        if ( time>=fStartTime && time<=fEndTime )
            return true;
        
        return false;
    }

    /**
     * The load address as text, or " Undefined" if there is no load address.
     */
    public String toString() {
        String fullName;
        
        if( fLoadAddress == null ) {
            fullName = " Undefined";
        } else {
            fullName = " @0x" + Long.toHexString( fLoadAddress.getValue().longValue() );
        }
        return fullName;
    }

    /**
     * serialize this binary to a string.  This function may be used if
     * this information needs to be transmitted over a socket.
     * 
     * @return the serialized string
     */
    public String serialize() {
        // Field order is name, address, size, start, end, then process when set. inflate reads
        // them in this order.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append( getName() );
        buffer.append( SEPARATOR );
        // A missing load address is written as -1, which inflate maps back to null through
        // SERIALIZED_UNDEFINED_ADDRESS.
        if( fLoadAddress == null ) {
            buffer.append( -1 );
        } else {
            buffer.append( "0x" );
            buffer.append( Long.toHexString( fLoadAddress.getValue().longValue() ) );
        }
        buffer.append( SEPARATOR );
        buffer.append( Long.toString( fSize ) );
        buffer.append( SEPARATOR );
        buffer.append( Long.toString( fStartTime ) );
        buffer.append( SEPARATOR );
        buffer.append( Long.toString( fEndTime ) );
        if (process!=null) {
            buffer.append( SEPARATOR );
            buffer.append( process );
        }
        return buffer.toString();
    }

    /**
     * Inflate this string to a BinaryBlock instance
     * 
     * @param string the deflated string
     * @return the inflated block, null if the string cannot be parsed
     */
    public static BinaryBlock inflate( String string ) {
        // StringTokenizer splits on every comma and drops empty tokens, so a name or process
        // containing a comma shifts the fields. processId and elf are not serialized and come back
        // as defaults.
        StringTokenizer tokenizer = new StringTokenizer( string, SEPARATOR );
        try {
            String name = tokenizer.nextToken();
            // Long.decode accepts both the "0x" prefix written by serialize and plain decimal such
            // as -1.
            long serializedAddress = Long.decode( tokenizer.nextToken() ).longValue();
            IAddress loadAddr = (serializedAddress==SERIALIZED_UNDEFINED_ADDRESS) ? null :
                new Addr32 ( serializedAddress & 0xFFFFFFFFl);
            long len = Long.decode( tokenizer.nextToken() ).longValue();
            long startTime = Long.decode( tokenizer.nextToken() ).longValue();
            long endTime = Long.decode( tokenizer.nextToken() ).longValue();
            BinaryBlock result = new BinaryBlock( loadAddr, len, name, startTime, endTime );
            if (tokenizer.hasMoreTokens()) {
                result.setProcess( tokenizer.nextToken() );
            }
            return result;
        } catch ( Exception e ) {
            // ignore
        }
        // Reached on any parse failure, such as too few tokens or a bad number.
        return null;
    }


    /**
     * Hash and equality cover name, load address, size, start and end only. Process, processId and
     * the elf flag are excluded, so blocks differing only there are equal map keys.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (fEndTime ^ (fEndTime >>> 32));
        result = prime * result
                + ((fLoadAddress == null) ? 0 : fLoadAddress.hashCode());
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result + (int) (fSize ^ (fSize >>> 32));
        result = prime * result + (int) (fStartTime ^ (fStartTime >>> 32));
        return result;
    }


    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a BinaryBlock never equals a subclass instance with the
        // same fields.
        if (getClass() != obj.getClass())
            return false;
        final BinaryBlock other = (BinaryBlock) obj;
        if (fEndTime != other.fEndTime)
            return false;
        if (fLoadAddress == null) {
            if (other.fLoadAddress != null)
                return false;
        } else if (!fLoadAddress.equals(other.fLoadAddress))
            return false;
        if (fName == null) {
            if (other.fName != null)
                return false;
        } else if (!fName.equals(other.fName))
            return false;
        if (fSize != other.fSize)
            return false;
        if (fStartTime != other.fStartTime)
            return false;
        return true;
    }

    public String getProcess() {
        // Falls back to the block name when no process was set.
        return ( process == null ) ? getName() : process;
    }


    public void setProcess( String process ) {
        this.process = process;
    }


    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getProcessId() {
        return processId;
    }


    public void setElf( boolean elf ) {
        this.elf = elf;
    }


    public boolean isElf() {
        return elf;
    }


}
