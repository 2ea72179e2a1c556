/*
 * Describes event payload layouts as arrays of DataDescriptionBlock, each built from a key name,
 * an element size, an element count and a signedness flag. Two text notations feed these arrays:
 * compact '%'-separated format strings and C-like struct bodies. The convert methods turn one
 * notation into the other by parsing to blocks and printing them back. extractFormattedData
 * applies a parsed format to one event, letting the blocks consume its bytes in sequence.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TraceEventDataExtractor {
    ITraceEventProvider fEventProvider;

    public TraceEventDataExtractor(ITraceEventProvider eventProvider) {
        fEventProvider = eventProvider;
    }

    public ParsedTraceEventData getParsedTraceEventData(TraceEvent event) {
        return null;
    }

    /**
     * Walks the payload from byte 0, handing each block the data, its length and the current
     * offset. extractData returns how many bytes it used, which moves the offset for the next
     * block, so block order must follow byte order. A null format does nothing.
     */
    protected void extractFormattedData(ParsedTraceEventData root, TraceEvent event, String format) {
        int dataLength = event.getDataLength();
        byte[] data = event.getDataArray();
        if (format == null) {
            return;
        }
        DataDescriptionBlock[] dataBlocks = getBlocksFromFormattedString(format);

        int byteOffset = 0;
        for (int i = 0; i < dataBlocks.length; i++) {
            byteOffset += dataBlocks[i].extractData(data, dataLength, byteOffset, event.isLittleEndian());
        }
    }

    /**
     * Each '%'-separated token reads as: decimal size, one flag char ('s' signed, anything else
     * unsigned), decimal length, one skipped char, then the key name. For example "%4s1d count
     * %2u1x flags" gives count (size 4, signed, length 1) and flags (size 2, unsigned, length 1).
     */
    public static DataDescriptionBlock[] getBlocksFromFormattedString(String formatString) {
        StringTokenizer tokenizer = new StringTokenizer(formatString, "%", false); //$NON-NLS-1$
        ArrayList dataBlockList = new ArrayList(tokenizer.countTokens());

        for (; tokenizer.hasMoreTokens();) {
            String entry = tokenizer.nextToken();

            //extract size
            int firstIndex;
            for (firstIndex = 0; (firstIndex < entry.length()) && Character.isDigit(entry.charAt(firstIndex)); firstIndex++) {
            }
            // A token with nothing after its size, or, at the second check, nothing after its
            // length, stops all parsing: blocks already built are returned and later tokens are
            // dropped.
            if (firstIndex >= entry.length()) {
                break;
            }
            int objectSize = Integer.decode(entry.substring(0, firstIndex)).intValue();

            //determine signedness
            boolean signed = entry.charAt(firstIndex) == 's';
            firstIndex++;

            //extract description size
            int secondIndex;
            for (secondIndex = firstIndex; (secondIndex < entry.length()) && Character.isDigit(entry.charAt(secondIndex)); secondIndex++) {
            }
            if (secondIndex >= entry.length()) {
                break;
            }
            int objectLength = Integer.decode(entry.substring(firstIndex, secondIndex)).intValue();

            //create descriptionBlock
            switch (entry.charAt(secondIndex)) {
            default:
                secondIndex++;
                String keyName = entry.substring(secondIndex).trim();

                if (keyName != null) {
                    keyName = keyName.trim();
                }
                dataBlockList.add(new DataDescriptionBlock(keyName, objectSize, objectLength, signed));
                break;
            }
        }
        return (DataDescriptionBlock[]) dataBlockList.toArray(new DataDescriptionBlock[dataBlockList.size()]);
    }

    /**
     * Reads the text between the first '{' and the last '}' as ';'-separated C-style fields;
     * without both braces the result is empty.
     */
    public static DataDescriptionBlock[] getBlocksFromStructureString(String formatString) {
        int s = formatString.indexOf('{');
        int e = formatString.lastIndexOf('}');
        if ((s == -1) || (e == -1)) {
            return new DataDescriptionBlock[0];
        }
        StringTokenizer tokenizer = new StringTokenizer(formatString.substring(s + 1, e), ";", false); //$NON-NLS-1$
        ArrayList dataBlockList = new ArrayList(tokenizer.countTokens());

        for (; tokenizer.hasMoreTokens();) {
            String entry = tokenizer.nextToken().trim();

            //extract type
            int firstIndex;
            for (firstIndex = 0; (firstIndex < entry.length()) && !Character.isWhitespace(entry.charAt(firstIndex)); firstIndex++) {
            }
            // An entry with no whitespace, such as the blank one after a final ';', ends parsing
            // and keeps the blocks built so far.
            if (firstIndex >= entry.length()) {
                break;
            }
            boolean isCharPtr = false;
            String type = entry.substring(0, firstIndex).trim();

            //determine signedness
            boolean signed = (type.charAt(0) != 'u');

            //determine size
            int objectSize;
            // Sizes are found by substring, so uint32_t and int32_t both give 4, and unknown types
            // default to 4. Signedness depends only on whether the type starts with 'u', so char
            // counts as signed.
            if (type.indexOf("int8_t") != -1) { //$NON-NLS-1$
                objectSize = 1;
            } else if (type.indexOf("int16_t") != -1) { //$NON-NLS-1$
                objectSize = 2;
            } else if (type.indexOf("int32_t") != -1) { //$NON-NLS-1$
                objectSize = 4;
            } else if (type.indexOf("int64_t") != -1) { //$NON-NLS-1$
                objectSize = 8;
            } else if (type.indexOf("char") != -1) { //$NON-NLS-1$
                objectSize = 1;

                //check if char *
                int ptr;
                // In "char * name" the '*' after the type moves firstIndex onto it, so the name
                // starts after it. "char* name" is caught instead by the type ending in '*'.
                // Either form marks a char pointer.
                for (ptr = firstIndex; (ptr < entry.length()) && Character.isWhitespace(entry.charAt(ptr)); ptr++) {
                }
                if ((ptr < entry.length()) && (entry.charAt(ptr) == '*')) {
                    firstIndex = ptr;
                    isCharPtr = true;
                } else if (type.endsWith("*")) { //$NON-NLS-1$
                    isCharPtr = true;
                }
            } else {
                objectSize = 4;
            }

            //exctract name and description size
            String keyName;
            int objectLength;
            // Without brackets a field has length 1, or 0 for a char pointer. With brackets, the
            // name is the text before '[' and the length is decoded from inside, so "uint16_t
            // vals[3]" gives size 2, unsigned, length 3, and hex such as "0x10" is accepted. A
            // missing ']' or non-number falls back to length 1.
            int secondIndex = entry.indexOf("[", firstIndex + 1); //$NON-NLS-1$
            if (secondIndex == -1) {
                keyName = entry.substring(firstIndex + 1).trim();
                objectLength = (isCharPtr) ? 0 : 1;
            } else {
                keyName = entry.substring(firstIndex + 1, secondIndex).trim();
                firstIndex = secondIndex;
                secondIndex = entry.indexOf("]", firstIndex + 1); //$NON-NLS-1$
                try {
                    objectLength = Integer.decode(entry.substring(firstIndex + 1, secondIndex).trim()).intValue();
                } catch (Exception ex) {
                    objectLength = 1;
                }
            }

            //create descriptionBlock
            dataBlockList.add(new DataDescriptionBlock(keyName, objectSize, objectLength, signed));
        }
        return (DataDescriptionBlock[]) dataBlockList.toArray(new DataDescriptionBlock[dataBlockList.size()]);
    }

    /**
     * Joins each parsed block's own formatted text with single spaces.
     */
    public static String convertStructureToFormattedString(String structureBlock) {
        DataDescriptionBlock[] dataBlocks = getBlocksFromStructureString(structureBlock);

        //create formatted string
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < dataBlocks.length; i++) {
            buffer.append(dataBlocks[i].getFormattedString() + " "); //$NON-NLS-1$
        }
        return buffer.toString().trim();
    }

    /**
     * Wraps each block's structure entry in "struct { ... }"; an empty format yields "struct {
     * }".
     */
    public static String convertFormattedStringToStructure(String formattedString) {
        DataDescriptionBlock[] dataBlocks = getBlocksFromFormattedString(formattedString);

        //create structure string
        StringBuffer buffer = new StringBuffer();
        buffer.append("struct { "); //$NON-NLS-1$
        for (int i = 0; i < dataBlocks.length; i++) {
            buffer.append(dataBlocks[i].getStructureEntryString() + " "); //$NON-NLS-1$
        }
        buffer.append(" }"); //$NON-NLS-1$
        return buffer.toString().trim();
    }
}
