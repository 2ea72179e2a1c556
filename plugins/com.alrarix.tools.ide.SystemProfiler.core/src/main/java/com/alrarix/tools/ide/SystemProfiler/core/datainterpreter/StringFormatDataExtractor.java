/*
 * Describes and reads the fields of an event payload from a percent format string. The string is
 * parsed once, in setFormatString, into ByteOffsetTypedDataResult blocks held in fDataBlocks, and
 * keys, definitions and lookups all come from that array. getDataResult places a field's block at
 * the right offset in the byte array and extracts into it, copying the result out under a lock on
 * that block. createFormatString rebuilds a format string from blocks, collapsing expanded arrays
 * again.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The Format String Format:
 * %xuNh key -- where x is the datatype size,  u indicates if the 
 * 			   datatype is signed (s) or unsigned (u), N is the element count,
 * 			   h is the format hint and key is the 
 * 			   reference name for the data.
 */
public class StringFormatDataExtractor implements IDataExtractor {
	/**
	 * The letters after the size in each entry; anything else there rejects the format string.
	 */
	public final static char SIGNED_IDENTIFIER = 's';
	public final static char UNSIGNED_IDENTIFIER = 'u';
	
	String fFormat;
	/**
	 * Parsed layout in entry order, with expanded array elements as separate key[i] blocks; empty
	 * after a parse failure or a null format.
	 */
	ByteOffsetTypedDataResult [] fDataBlocks;

	protected StringFormatDataExtractor() {
		// Leaves the blocks empty until a subclass calls setFormatString or setDataBlocks.
		this (null);
	}

	public StringFormatDataExtractor (String format) {
		setFormatString (format);
	}
	
	protected void setFormatString (String format) {
		fFormat = format;
		fDataBlocks = getBlocksFromFormattedString (fFormat);
	}
	
	protected String getFormatString () {
		return fFormat;
	}

	protected ByteOffsetTypedDataResult [] getDataBlocks () {
		return fDataBlocks;
	}
	
	/**
	 * Replaces the blocks without touching fFormat, so getFormatString may then no longer describe
	 * them.
	 */
	protected void setDataBlocks (ByteOffsetTypedDataResult [] dataBlocks) {
		fDataBlocks = dataBlocks;
	}
	
	@Override
	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		return getDataBlocks();
	}

	@Override
	public String[] getAllKeys(TraceEvent event) {
		String [] all = new String[getDataBlocks().length];
		for (int i=0; i<getDataBlocks().length;i++) {
			all[i] = getDataBlocks()[i].getKey();
		}
		
		return all;
	}

	@Override
	public IDataDefinition getDataDefinition(String key) {
		return findDescriptionBlockIndex (key);
	}

	/**
	 * Returns null for an unknown key, null data, a zero_offset at or past the end of data, or
	 * when extraction reads nothing. Block offsets are added to zero_offset to find the field in
	 * data.
	 */
	@Override
	public IDataResult getDataResult(String key, byte[] data,  int zero_offset, boolean isle) {
		ByteOffsetTypedDataResult block = findDescriptionBlockIndex(key);
		if (block == null || data == null || zero_offset >= data.length) {
			return null;
		}
		
		int byteOffset = block.getByteOffset();
		// Offset -1 means the field follows a variable length string, so it is found by walking
		// the blocks in order: a block with a known offset restarts the position at that offset,
		// and each block's extracted width is added until the wanted block is reached. For %4u1
		// pid %1u0 name %4u1 x, if extracting name reports 6 bytes, x is read at 4 + 6 = 10.
		if (byteOffset == -1) {
			byteOffset = 0;
			for (int i = 0;i < fDataBlocks.length;++ i) {
				if (fDataBlocks[i].getByteOffset() == -1) {
					if (fDataBlocks[i].equals(block)) {
						break;
					} else {
						byteOffset += fDataBlocks[i].extractData(data, data.length, zero_offset + byteOffset, isle, false);
					}
				} else {
					byteOffset = fDataBlocks[i].getByteOffset();
					byteOffset += fDataBlocks[i].extractData(data, data.length, zero_offset + byteOffset, isle, false);
				}
			}
		}

		DataResult retData = null;
		// Extraction and the copy into a DataResult happen under the block's lock, so another
		// thread reading the same key cannot replace the block's data between the two steps.
		synchronized (block) {
			if (block.extractData(data, data.length, zero_offset+byteOffset, isle, false) != 0) {
				retData = new DataResult(block.getKey(), block.getType(), block.getData(), block.getFormatHint());
			}
		}
		
		return retData;
	}
	
	/**
	 * Finds the description block in the registry that matches the key.
	 * @param key
	 * @return the matching block or null for no match
	 */
	protected ByteOffsetTypedDataResult findDescriptionBlockIndex(String key) {
		// Linear search for the first block whose key matches exactly; array elements must be
		// asked for as key[i].
		for (int i = 0; i < fDataBlocks.length; i++) {
			if (fDataBlocks[i].getKey().equals(key)) {
				return fDataBlocks[i];
			}
		}
		return null;
	}

	static final ByteOffsetTypedDataResult [] FAILURE_BLOCK = new ByteOffsetTypedDataResult[0]; 
	/**
	 * This returns the DataBlocks described by the format String.
	 * @param formatString
	 * @return success == array of ByteOffsetTypedDataResult
	 *         failure == ByteOffsetTypedDataResult[0] 
	 */
	public static ByteOffsetTypedDataResult [] getBlocksFromFormattedString (String formatString) {
		if (formatString == null) {
			return FAILURE_BLOCK;
		}
		
		// Each '%' entry is size digits, s or u, count digits, an optional hint letter, then the
		// key; any malformed entry rejects the whole string, and text before the first '%' is
		// parsed as an entry too. For example %4u1 pid %2s3x v gives pid at 0 and v[0], v[1], v[2]
		// at 4, 6 and 8 with the hex hint.
		StringTokenizer tokenizer = new StringTokenizer (formatString, "%",false);
		ArrayList dataBlockList = new ArrayList(tokenizer.countTokens());

		short byteOffset = 0;
		while (tokenizer.hasMoreTokens()){
			String entry = tokenizer.nextToken();
			int firstIndex = 0;
			for ( ; (firstIndex < entry.length()) &&
				  Character.isDigit(entry.charAt(firstIndex)) ; 
				  ++ firstIndex);
			if ( (firstIndex >= entry.length()) ) {
				return FAILURE_BLOCK;
			}
			int objectSize = Integer.decode(entry.substring(0, firstIndex));
			if (objectSize <= 0) {
				return FAILURE_BLOCK;
			}
			boolean signed;
			if (entry.charAt(firstIndex) == SIGNED_IDENTIFIER) {
				signed = true;
			} else if (entry.charAt(firstIndex) == UNSIGNED_IDENTIFIER) {
				signed = false;
			} else {
				return FAILURE_BLOCK;
			}
			int secondIndex = ++firstIndex;
			for ( ; (secondIndex < entry.length()) &&
				  Character.isDigit(entry.charAt(secondIndex)); 
				  ++ secondIndex);
			// The element count needs at least one digit, so %4u pid is rejected.
			if (firstIndex == secondIndex) {
				return FAILURE_BLOCK;
			}			
			
			int objectFormatHint;
			if (secondIndex >= entry.length()) {
				objectFormatHint = 0;
				secondIndex = entry.length();
			} else {
				// Any character after the count that is not a hint letter, normally the separating
				// blank, means no hint; either way that character is skipped before the key is
				// read.
				switch (entry.charAt(secondIndex)) {
					case 'c': objectFormatHint = 5; break;		// char
					case 'd': objectFormatHint = 1; break; 		// decimal
					case 'x': objectFormatHint = 2; break; 		// hex
					case 'h': objectFormatHint = 2; break; 		// hex
					case 'o': objectFormatHint = 3; break; 		// octal
					case 'b': objectFormatHint = 4; break; 		// binary
					default: objectFormatHint = 0;  break;
				}
			};
			
			int objectLength = Integer.decode(entry.substring(firstIndex, secondIndex));
			// Count 0 marks a variable length string and is only allowed for a size 1 entry
			// without a hint, such as %1u0 name.
			if (objectLength == 0 && (objectSize != 1 || objectFormatHint != 0)) {
				return FAILURE_BLOCK;
			}
			if (objectLength < 0) {
				return FAILURE_BLOCK;
			}
			
			String keyName = entry.substring(++secondIndex).trim();
			if (keyName == null) {
				return FAILURE_BLOCK;
			}
			keyName = keyName.trim();
			if (keyName.length() == 0) {
				return FAILURE_BLOCK;
			}
			
			// no array needed for these two cases
			if (objectLength == 1 || (objectSize == 1 && objectFormatHint == 0)) {
				ByteOffsetTypedDataResult block = new ByteOffsetTypedDataResult(keyName, objectSize, objectLength, signed, objectFormatHint, byteOffset);
				dataBlockList.add(block);
				if (objectLength == 0) {
					// variable length string: the offsets of the
					// following entries can no longer be known
					byteOffset = -1;
				} else {
					if (byteOffset != -1) {
						byteOffset += (objectSize * objectLength);
					}
				}
			} else {
				for (int i = 0; i < objectLength; ++ i) {
					ByteOffsetTypedDataResult block = new ByteOffsetTypedDataResult(keyName + "[" + i + "]", objectSize, 1, signed, objectFormatHint, byteOffset);
					dataBlockList.add(block);
					if (byteOffset != -1) {
						byteOffset += objectSize; 
					}
				}
			}
		};
		
		return (ByteOffsetTypedDataResult []) dataBlockList.toArray(new ByteOffsetTypedDataResult[dataBlockList.size()]);
	}
	
	/**
	 * This returns a format String that describes the input DataBlocks.  
	 * 
	 * @param blocks
	 * @return format string
	 */
	public static String createFormatString(TypedDataResult[] blocks) {
	    // Handle arrays of items--
        // Array items are treated as a single block, although they all get referenced separately
        // this allows us to collapse: [x] [y] [z] [a]  into one block of 4 items
		StringBuffer formatString = new StringBuffer();
        // Each block is compared with its predecessor, and the loop runs one step past the end so
        // the last run is written out. A run of sibling blocks becomes one entry whose count is
        // the run length, whose key is the text before '[', and whose size, sign and hint come
        // from the run's last block. For v[0], v[1], v[2] of size 2, signed and hex, arrayCount
        // reaches 2, becomes 3, and the entry is %2s3h v.
        int arrayCount = 0;   // number of sibling pairs found, i.e. element count - 1
        for (int i=1;i<blocks.length+1;i++) {
            if (i<blocks.length && areSiblings(blocks[i-1],blocks[i])) {
                // possible array fragment found
                arrayCount++;                
            } else {
                if(arrayCount > 0) {
                    // 1 based arrayCount
                    arrayCount ++;
                }
                TypedDataResult block = blocks[i-1];
		
        		if (formatString.length() > 0) {
        			formatString.append(" ");
        		}
        		formatString.append("%");
        		formatString.append(block.getDataSize());
        		formatString.append((block.isSigned()) ? SIGNED_IDENTIFIER :  UNSIGNED_IDENTIFIER);
        		if(arrayCount > 0)
        			formatString.append(arrayCount);
        		else
        			formatString.append(block.getCount());
        		switch (block.getFormatHint()) {
        			case 5: formatString.append('c'); break; 	// char
        			case 4: formatString.append('b'); break;		// binary
        			case 1: formatString.append('d'); break; 	// decimal
        			case 2: formatString.append('h'); break; 	// hex
        			case 3: formatString.append('o'); break; 	// octal
        		}
        		formatString.append(" ");
        		String key = block.getKey(); 
        		if(arrayCount > 0)
        		{
    		 		int index = key.indexOf('[');		
        			key = key.substring(0, index);
        		}
        		formatString.append(key);
        		arrayCount = 0;
            }
		}
		return formatString.toString();
	}
	
	/**
	 * Two blocks belong to one array when type and size match and both keys have '[' at the same
	 * position with equal text before it: v[0] and v[1] qualify, while v and v[0], or v[0] and
	 * w[0], do not.
	 */
	private static boolean areSiblings(TypedDataResult blocka, TypedDataResult blockb) {
	    if(blocka.getType() != blockb.getType())
	        return false;
	    if(blocka.getDataSize() != blockb.getDataSize())
	        return false;
        String blockaName = blocka.getKey();
        int blockaIndex = blockaName.indexOf('[');
        if(blockaIndex == -1)
            return false;
        String blockbName = blockb.getKey();
        int blockbIndex = blockbName.indexOf('[');
        if(blockbIndex == -1)
            return false;
        
        if(blockaIndex != blockbIndex)
            return false;
        
        if(blockaName.substring(0,blockaIndex).equals(blockbName.substring(0,blockbIndex)))
            return true;
        return false;
	}
}
