/*
 * Writes signed integers as fixed-width fields of nbytes bytes, least significant byte first, with
 * the magnitude in the low bits and the sign in the top bit of the last byte. writeNum takes long
 * values and writeBigNum takes BigInteger ones. Both return true and write nothing when the value
 * does not fit, and return false once the bytes are buffered.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class GcovOutput extends BufferedOutputStream {

	public GcovOutput (OutputStream output) {
		super(output);
	}
	
	public boolean writeNum(long value, int nbytes) throws IOException {
		int upper_bit = value < 0 ? 0x80 : 0;
		byte[] bytes = new byte[nbytes];
		
	    if (value < 0)
	    {
	      long oldvalue = value;
	  
	      value = -value;
	      // Only Long.MIN_VALUE negates to itself, so only that value is refused here.
	      if (oldvalue != -value)
		return true;
	    }

	    for (int i=0; i < bytes.length; i++) {
	    	// Example with nbytes 2 and value -5: value becomes 5, the bytes are {5, 0}, and the
	    	// sign bit then makes them {5, 0x80}.
	    	bytes[i] = (byte)(value &
	    						(i == (bytes.length - 1) ?
	    						0x7f : 0xff));
	    	value >>= 8;
	    }
	  
	    // Anything left after the shifts means the magnitude needs more than nbytes bytes.
	    if (value != 0 && value != -1)
	    	return true;
	    
	    bytes[bytes.length - 1] |= upper_bit;
	  
	    write(bytes);
	    return false;
	}
	
	
	public boolean writeBigNum(BigInteger value, int nbytes) throws IOException {
		  int upper_bit = value.signum() < 0 ? 0x80 : 0;

	    if (value.signum() < 0)
	    {
	      BigInteger oldvalue = value;
	  
	      value = value.negate();
	      if (!oldvalue.equals(value.negate()))
		return true;
	    }

	    byte[] bytes = new byte[nbytes];
		for (int i = 0; i < bytes.length; i++) {
		    // byteValue gives the low 8 bits, so each pass takes the next byte up before the
		    // arithmetic shift.
		    bytes[i] = value.byteValue();
		    bytes[i] &= (i == (bytes.length - 1) ? 0x7f : 0xff);
		    value = value.shiftRight(8);
		}
	     
	    if (!value.equals(BigInteger.ZERO) &&
	    	!value.equals(BigInteger.ONE.negate()))
	    	return true;
	    
	    bytes[bytes.length - 1] |= upper_bit;

		write(bytes);
		return false;
	}
}
