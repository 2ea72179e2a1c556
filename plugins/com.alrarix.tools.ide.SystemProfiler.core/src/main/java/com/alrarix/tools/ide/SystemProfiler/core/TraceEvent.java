package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.utils.Fmt;

import java.math.BigInteger;

/**
 * One trace event: its header fields plus its raw payload bytes, read in the byte order the trace
 * was recorded with.
 */
public final class TraceEvent {

    protected final boolean is_le;
    
    protected final byte[] data;
    
    protected final int event_id;
    
    protected final int class_id;
    
    protected final int cpu;
    
    protected final long cycle;
    
    protected final long event_index;
    
    protected final ITraceElement owner;
    
    protected final ITraceEventProvider provider;
    
    public TraceEvent(int class_id, int event_id, int cpu, long cycle, long index, byte[] data, boolean is_le, ITraceElement owner, ITraceEventProvider provider) {
        this.class_id = class_id;
        this.event_id = event_id;
        this.cpu = cpu;
        this.cycle = cycle;
        this.event_index = index;
        // A null payload becomes an empty array, so data is never null and getDataLength returns
        // 0.
        this.data = data == null ? new byte [0] : data;
        this.is_le = is_le;
        this.owner = owner;
        this.provider = provider;
    }
    
    /**
     * returns the unprocessed byte array for this particular event instance.
     * @return the unprocessed byte array for this particular event instance.
     */
    public byte [] getDataArray(){
        // This is the stored array itself, not a copy, so writes by the caller change this event.
        return data;
    }
    
    /**
     * returns the byte at the specified index.
     * @param index the offset of the byte to be retrieved.
     * @return the byte at the specified index.
     */
    public byte getData(int index) {
        return this.data[index];
    }

    /**
     * returns the value of the short at the specifed index. Uses the endianness
     * of this event instance while creating the short. 
     * @param index the offset of the short within the event    
     * @return the short value of the two bytes at the specified index.
     */
    public int getDataShort(int index) {
        // The result is unsigned, 0..65535; it is not sign-extended like a Java short.
        return makeShort(this.data, index, this.is_le);
    }

    /**
     * returns the value of the int at the specifed index. Uses the endianness
     * of this event instance while creating the int. 
     * @param index the offset of the int within the event    
     * @return the int value of the four bytes at the specified index.
     */
    public int getDataInt(int index) {
        // The result is signed. For values of 0x80000000 and above, use getDataUInt.
        return makeInt(this.data, index, this.is_le);
    }
    
    /**
     * returns the value of the int at the specifed index. Uses the endianness
     * of this event instance while creating the int. Returns value as a long to
     * prevent unsigned problem.
     * @param index the offset of the int within the event    
     * @return the int (as long) value of the four bytes at the specified index.
     */
    public long getDataUInt(int index) {
        return makeUInt(data, index, is_le);
    }

    /**
     * returns the value of the 8 bytes at the specified index. Uses the endianness
     * of this event instance while creating the long. 
     * @param index the offset of the long within the event    
     * @return the long value of the eight bytes at the specified index.
     */
    public long getDataInt64(int index) {
        return makeInt64(this.data, index, this.is_le);
    }
    
    /**
     * returns the value (as BigInteger) of the 8 bytes at the specified index. 
     * Uses the endianness
     * of this event instance while creating the long. 
     * @param index the offset of the long within the event    
     * @return the unsigned 64-bit long value of the eight bytes at the specified index.
     */
    public BigInteger getDataUInt64(int index) {
        return makeUInt64(data, index, is_le);
    }

    
    /**
     * returns the string generated from the bytes up to the first null byte,
     * starting at the given index into the data array.
     * @param index the offset of the start of the null terminated string
     * @return the string formed from the bytes following the index.
     */
    public String getDataString(int index) {
        return makeString(data, index);
    }
    
    /**
     * returns the string generated from the bytes up to the length specified,
     * starting at the given index into the data array.
     * @param index the offset within the event of the start of the string
     * @return the string formed from the bytes following the index.
     */
    public String getDataString(int index, int str_len) {
        return makeString(data, index, str_len);
    }
    
    /**
     * returns the raw data length (in bytes) for this event instance.
     * @return the raw data length (in bytes) for this event instance.
     */
    public int getDataLength() {
        return data.length;
    }
    
    /**
     * returns if this event is of the same type as the one given. This
     * is determined by the class id, event id, and cpu id.
     * @return if this event is of the same type as the one given.
     */
    public boolean equivalent(TraceEvent ev) {
        // This matches the kind of event (class, code and CPU), not the same occurrence; equals
        // compares occurrences by index.
        if(ev.getClassId()==getClassId() && ev.getEventId()==getEventId() && ev.getCPU()==getCPU()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * this class equals another if and only if their event index is the same.
     * 
     * @param o the object to compare this object against
     * @return if this instance is equivalent to the one passed in through o.
     */
    public boolean equals(Object o) {
        if(! (o instanceof TraceEvent)) return false;
        // Only event_index counts, so events from different providers that share an index are
        // equal.
        if(((TraceEvent)o).event_index == this.event_index) return true;
        return false;
     }

     /**
      * returns a hash code based on the event index, consistent with equals.
      * @return a hash code based on the event index.
      */
     public int hashCode() {
        return (int)(event_index ^ (event_index >>> 32));
     }

     /**
      * returns the class, event, and cpu of this event.
      * @return the class, event, and cpu of this event.
      */
      public String toString() {
          StringBuffer buf = new StringBuffer();
          
          buf.append("CPU "); //$NON-NLS-1$
          buf.append(Integer.toString(getCPU()));
          buf.append(" "); //$NON-NLS-1$
          
          buf.append("Class "); //$NON-NLS-1$
          buf.append(Fmt.toHex(8,getClassId()));
          buf.append(" "); //$NON-NLS-1$
          
          buf.append("Code "); //$NON-NLS-1$
          buf.append(Fmt.toHex(8,getEventId()));
          
          return buf.toString();             
      }


     /**
      * returns the class id for this event.
     * @return the class id for this event.
     */
    public final int getClassId() { return class_id; }
     
    /**
     * returns the event id for this event. This is the lower 10 bits
     * of the internal event id header.
     * @return the event id for this event.
     */
    public final int getEventId() { return event_id; }
    
    /**
     * returns the cpu id for this event, the cpu on which it was generated.
     * @return the cpu id for this event, the cpu on which it was generated.
     */
    public final int getCPU() { return cpu; }
        
    /**
     * returns the position of this event in the global trace file. This provided
     * for easy comparission of two different events to see which occured
     * before the other.
     * 
     * @return the position of this event in the global trace file. 
     */
    public final long getIndex() { return event_index; }
    
    /**
     * returns the cycle count value for this event.
     * @return the cycle count value for this event.
     */
    public final long getCycle() { return cycle; }
    
    /**
     * Returns if this event was generated with a little endian machine
     * in mind.
     * @return if this event was generated with a little endian machine
     * in mind.
     */
    public final boolean isLittleEndian() { return is_le; }
    
    /**
     * Returns the owner of this event.
     * @return the owner of this event.
     */
    public ITraceElement getOwner() { return owner; }
    
    /**
     * Returns the event provider
     * @return the event provider
     */
    public ITraceEventProvider getEventProvider() { return provider; }
    
    /**
     * Reads byte_offset..byte_offset+3. Example: bytes 01 02 03 04 give 0x04030201 little endian
     * and 0x01020304 big endian.
     */
    public static final int makeInt(byte[] data, int byte_offset, boolean is_le) {
        if(is_le) { // least significant byte is first
            return ((data[byte_offset+3]&0xff)<<24) | ((data[byte_offset+2]&0xff)<<16) | ((data[byte_offset+1]&0xff)<<8) | (data[byte_offset+0]&0xff);
        } else { // most significant byte first
            return ((data[byte_offset+0]&0xff)<<24) | ((data[byte_offset+1]&0xff)<<16) | ((data[byte_offset+2]&0xff)<<8) | (data[byte_offset+3]&0xff);
        }
    }
    
    /**
     * Same bytes as makeInt, but widened to long so the range is 0..4294967295 instead of wrapping
     * negative.
     */
    public static final long makeUInt(byte[] data, int byte_offset, boolean is_le) {
        if(is_le) { // least significant byte is first
            return((long)(data[byte_offset+3]&0xff)<<24) | ((long)(data[byte_offset+2]&0xff)<<16) | ((long)(data[byte_offset+1]&0xff)<<8) | (data[byte_offset+0]&0xffL);
        } else { // most significant byte first
            return((long)(data[byte_offset+0]&0xff)<<24) | ((long)(data[byte_offset+1]&0xff)<<16) | ((long)(data[byte_offset+2]&0xff)<<8) | (data[byte_offset+3]&0xff);
        }
    }

            
    public static final int makeShort(byte[] data, int byte_offset, boolean is_le) {
        if(is_le) { // least significant byte is first
            return((data[byte_offset+1]&0xff)<<8) | (data[byte_offset+0]&0xff);
        } else { // most significant byte first
            return((data[byte_offset+0]&0xff)<<8) | (data[byte_offset+1]&0xff);
        }
    }
    
    /**
     * The result is signed 64-bit, so eight 0xFF bytes give -1.
     */
    public static final long makeInt64(byte[] data, int byte_offset, boolean is_le) {
        if(is_le) { // least significant byte is first
            return(((long)data[byte_offset+7]&0xffL)<<56)
                    | (((long)data[byte_offset+6]&0xffL)<<48)
                    | (((long)data[byte_offset+5]&0xffL)<<40)
                    | (((long)data[byte_offset+4]&0xffL)<<32)
                    | (((long)data[byte_offset+3]&0xffL)<<24)
                    | (((long)data[byte_offset+2]&0xffL)<<16)
                    | (((long)data[byte_offset+1]&0xffL)<<8)
                    | (((long)data[byte_offset+0]&0xffL)<<0);
        } else { // most significant byte first
            return(((long)data[byte_offset+0]&0xffL)<<56)
                    | (((long)data[byte_offset+1]&0xffL)<<48)
                    | (((long)data[byte_offset+2]&0xffL)<<40)
                    | (((long)data[byte_offset+3]&0xffL)<<32)
                    | (((long)data[byte_offset+4]&0xffL)<<24)
                    | (((long)data[byte_offset+5]&0xffL)<<16)
                    | (((long)data[byte_offset+6]&0xffL)<<8)
                    | (((long)data[byte_offset+7]&0xffL)<<0);
        }
    }
    
    public static final BigInteger makeUInt64(byte[] data, int byte_offset, boolean is_le) {
        // The extra leading zero byte stops BigInteger from reading a set top bit as negative, so
        // eight 0xFF bytes give 2^64-1.
        byte[] biarray = new byte[9]; // Create new array for storing unsigned bytes
        if(is_le) { // least significant byte is first
            // BigInteger expects most significant byte first, so reverse the bytes;
            // biarray[0] stays zero to keep the value unsigned.
            for(int i = 1; i < biarray.length; i++) {
                biarray[biarray.length-i] = data[(byte_offset+i)-1];
            }
        } else { // most significant byte first
            // biarray[0] stays zero to keep the value unsigned
            for(int i = 1; i < biarray.length; i++) {
                biarray[i] = data[(byte_offset+i)-1];
            }
        }
        return new BigInteger(biarray);
    }

    
    /* returns the string formed by the bytes from byte_offset up to the first null byte or the end of data */
    public static final String makeString(byte[] data, int byte_offset) {
        // Stops at the first zero byte or at the end of data. The bytes are decoded with the
        // platform default charset.
        int str_len = 0;
        while(str_len<(data.length-byte_offset) && data[byte_offset+str_len] != 0) {
            str_len++;
        }
        return new String(data, byte_offset, str_len);
    }

    /* returns a new string using the bytes starting at byte_offset, and continuing
     * for str_len bytes.
     */
    public static final String makeString(byte[] data, int byte_offset, int str_len) {
        // There is no terminator search. The range must lie inside data, or the String constructor
        // throws IndexOutOfBoundsException.
        return new String(data, byte_offset, str_len);    
    }
    
}
