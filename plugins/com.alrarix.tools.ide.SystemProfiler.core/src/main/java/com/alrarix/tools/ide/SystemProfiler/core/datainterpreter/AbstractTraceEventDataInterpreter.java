package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.Fmt;

import java.util.Enumeration;
import java.util.Properties;

/**
 * AbstractTraceEventDataInterpreter - Abstract but mostly implemented interpreter
 * 
 *
 */
public abstract class AbstractTraceEventDataInterpreter implements ITraceEventDataInterpreter {

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventDataInterpreter#getEventKeys(int, int)
     */
    public String[] getEventKeys(int event_class, int event_code) {
        // Keys are found by interpreting a blank event whose header holds only the class and code.
        // Returns null if the pair is not interpretable and an empty array when no properties come
        // back. The key order is the Properties hash order, not format order.
        if (canInterpret(event_class, event_code) == false)
            return null;

        TraceEvent event = new TraceEvent(event_class, event_code, 0, 0, 0, null, true, null, null);

        Properties properties = getInterpretedValues(event);
        if (properties == null)
            return new String[0];

        Object[] keys = properties.keySet().toArray(new String[0]);
        String[] retarray = new String[keys.length];
        for (int loop1 = 0; loop1 < retarray.length; ++loop1) {
            retarray[loop1] = (String) keys[loop1];
        }

        return retarray;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventDataInterpreter#getEventString(int, int)
     */
    public String getEventString(int event_class, int event_code) {
        // A code of -1 means class only, so the code part is left off.
        if (event_code == -1)
            return new StringBuffer("Class ").append(Fmt.toHex(8, event_class)).toString();

        return new StringBuffer("Class ").append(Fmt.toHex(8, event_class)).append(" Code ").append(Fmt.toHex(8, event_code)).toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventDataInterpreter#getInterpretedString(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
     */
    public String getInterpretedString(TraceEvent event) {
        return convertPropertiesToString(getInterpretedValues(event));
    }

    /**
     * String tokens used to process trace event formats
     * 
     */
    final static String FORMAT_HEX = "hex";
    final static String FORMAT_DEC = "dec";
    final static String TYPE_INT8 = "int8";
    final static String TYPE_INT16 = "int16";
    final static String TYPE_INT32 = "int32";
    final static String TYPE_STRING = "string";

    /**
     * extractProperties - Extract properties based on a given format specification and a data array
     * 
     * This method will replace any formatting directives with their value if one is available, otherwise the
     * directive is left out.
     * 
     * @param fmt
     *            Format string of %d, %x, %s or %i directives, each directly followed by its property name and a space
     * @param data
     *            Data array, consumed in order by the directives
     * @param le
     *            If true, assume little endian format, false for big endian (used for string output)
     */
    public static Properties extractProperties(String fmt, int[] data, boolean le) {
        boolean fast_mode = false;
        Properties prop = new Properties();

        // no processing
        if (fmt == null) {
            // A null format gives null. A null data array gives only the keys, each with an empty
            // value.
            return null;
        }

        // only do passive reformatting
        if (data == null) {
            return extractPropertyKeys(fmt);
        }

        // With 0 to 2 data entries, lowercase directives and their names are dropped and take no
        // data, while uppercase ones still do. For example, "%Dpid %dtid " gives only pid=5 for
        // {5} and also for {5,7}. With {5,7,9} it gives pid=5 and tid=7.
        fast_mode = (data.length <= 2);

        /*
         * Replace format signifiers with data and fill up the properties
         */
        StringBuffer buffer = new StringBuffer();
        buffer.append(fmt);

        int dindex = 0;
        // Stopping one short of the end ignores a trailing '%' that has no directive letter.
        for (int index = 0; index < buffer.length() - 1; ++index) {
            if (buffer.charAt(index) != '%')
                continue;

            char c = buffer.charAt(index + 1);
            switch (c) {
            case 'd':
            case 'D':
                buffer.delete(index, index + 2);
                int sindex = index;
                // The property name runs from the directive to the next space or to the end of the
                // format.
                for (; index < buffer.length() && buffer.charAt(index) != ' '; ++index)
                    ;
                // lowercase directives are skipped in fast mode (<= 2 entries)
                if (c == 'd' && fast_mode) {
                    buffer.delete(sindex, index + 1);
                    index = sindex - 1;
                    break;
                }
                if (dindex < data.length) {
                    String str = Integer.toString(data[dindex++]);
                    prop.setProperty(buffer.substring(sindex, index), str);
                    buffer.insert(index, " ");
                    buffer.insert(index + 1, str);
                    // Stepping past the inserted value stops its characters from being rescanned
                    // for '%'. The rewritten buffer only steers the scan, and callers get prop
                    // alone.
                    index += str.length();
                }
                break;

            case 'x':
            case 'X':
                buffer.delete(index, index + 2);
                sindex = index;
                for (; index < buffer.length() && buffer.charAt(index) != ' '; ++index)
                    ;
                // lowercase directives are skipped in fast mode (<= 2 entries)
                if (c == 'x' && fast_mode) {
                    buffer.delete(sindex, index + 1);
                    index = sindex - 1;
                    break;
                }
                if (dindex < data.length) {
                    String str = Fmt.toHex(8, data[dindex++]);
                    prop.setProperty(buffer.substring(sindex, index), str);
                    buffer.insert(index, " ");
                    buffer.insert(index + 1, str);
                    index += str.length();
                }
                break;

            case 's':
            case 'S':
                buffer.delete(index, index + 2);
                sindex = index;
                for (; index < buffer.length() && buffer.charAt(index) != ' '; ++index)
                    ;
                // lowercase directives are skipped in fast mode (<= 2 entries)
                if (c == 's' && fast_mode) {
                    buffer.delete(sindex, index + 1);
                    index = sindex - 1;
                    break;
                }

                /*
                 * process until either done or 0 found, data is 4 chars in one int
                 */
                StringBuffer sb = new StringBuffer();
                // testing quit variable
                boolean quit = false;
                // for swapping of byte order
                int fourCharInt;
                byte[] charArray = new byte[4];
                outer: while (dindex < data.length) {
                    fourCharInt = data[dindex++];
                    if (le) {
                        // LSBS first
                        charArray[0] = (byte) (fourCharInt & 0xFF);
                        charArray[1] = (byte) ((fourCharInt >> 8) & 0xFF);
                        charArray[2] = (byte) ((fourCharInt >> 16) & 0xFF);
                        charArray[3] = (byte) ((fourCharInt >> 24) & 0xFF);
                    }
                    else {
                        // MSBS first
                        charArray[3] = (byte) (fourCharInt & 0xFF);
                        charArray[2] = (byte) ((fourCharInt >> 8) & 0xFF);
                        charArray[1] = (byte) ((fourCharInt >> 16) & 0xFF);
                        charArray[0] = (byte) ((fourCharInt >> 24) & 0xFF);
                    }
                    quit = false;
                    for (int i = 0; !quit && i < charArray.length; i++) {
                        if (charArray[i] == 0) {
                            quit = true;
                        }
                        else {
                            sb.append((char) charArray[i]);
                        }
                    }
                    if (quit) {
                        break outer;
                    }
                }

                String str = sb.toString();
                prop.setProperty(buffer.substring(sindex, index), str);
                buffer.insert(index, " ");
                buffer.insert(index + 1, str);
                index += str.length();
                break;

            case 'i':
            case 'I':
                buffer.delete(index, index + 2);
                sindex = index;
                for (; index < buffer.length() && buffer.charAt(index) != ' '; ++index)
                    ;
                // lowercase directives are skipped in fast mode (<= 2 entries)
                if (c == 'i' && fast_mode) {
                    buffer.delete(sindex, index + 1);
                    index = sindex - 1;
                    break;
                }

                // The last parameter to get_function_string is the index of the coid, check if it is available
                int coidindex = -1;
                // "coid" anywhere in the format, not just in this directive, sets coidindex to 0.
                if (fmt.indexOf("coid") != -1)
                    coidindex = 0;
                str = NTOMessageInterpreter.get_function_string(data, le, dindex, -1, coidindex);
                if (str == null) {
                    str = "";
                    while (dindex < data.length)
                        str += Fmt.toHex(8, data[dindex++]);
                }
                // This value is always stored under "function", whatever name follows the
                // directive.
                prop.setProperty("function", str);
                ++dindex;
                buffer.insert(index, " ");
                buffer.insert(index + 1, str);
                index += str.length();
                break;

            // Any other character after '%' stays as text and takes no data.
            default:
                continue;
            }

            // check for data termination
            if (dindex > data.length) {
                buffer.delete(index, buffer.length());
                return prop;
            }
        }

        return prop;
    }

    /**
     * extractPropertyKeys - Extract properties based on a given format specification keys
     * 
     * Each key is the property name following a format directive, with an empty value.
     * 
     * @param fmt
     *            Format string of %d, %x, %s or %i directives, each directly followed by its property name
     */
    private static Properties extractPropertyKeys(String fmt) {
        Properties prop = new Properties();

        /*
         * Get the format signifiers
         */
        int index = 0;
        while (index < fmt.length() - 1) {
            index = fmt.indexOf("%", index);
            if (index == -1 || index >= fmt.length() - 1)
                break;

            switch (fmt.charAt(index + 1)) {
            case 'x':
            case 'X':
            case 'd':
            case 'D':
            case 's':
            case 'S':
            case 'i':
            case 'I':
                index += 2;
                int sindex = index;
                for (; index < fmt.length() && fmt.charAt(index) != ' '; ++index)
                    ;
                // Unlike extractProperties, a %i directive is recorded here under its own name
                // rather than "function".
                prop.setProperty(fmt.substring(sindex, index), "");
                break;

            default:
                ++index;
                continue;
            }
        }

        return prop;
    }

    /**
     * convertPropertiesToString - Utility method to convert properties back to string form (form same as:
     * extractProperties)
     * 
     * Entries that throw on retrieval are skipped, null return means nothing available
     * 
     * @param prop
     *            Properties to translate
     * @return String of "key value" entries separated by spaces
     */
    public static String convertPropertiesToString(Properties prop) {
        // Returns null for null or empty properties. The output order follows Properties hash
        // order, for example {pid=5} gives "pid 5".
        if (prop == null)
            return null;

        // Output properties
        Enumeration en = prop.keys();
        if (en.hasMoreElements() == false)
            return null;

        /*
         * Build up string output
         */
        StringBuffer buffer = new StringBuffer();
        boolean donefirst = false;
        while (en.hasMoreElements()) {
            String key = null;
            String val = null;
            try {
                key = (String) en.nextElement();
                // A non-String key or value throws ClassCastException here, and that entry is
                // skipped.
                val = (String) prop.get(key);
            }
            catch (Exception e) {
                continue;
            }

            if (donefirst) {
                buffer.append(" ");
            }
            buffer.append(key);
            buffer.append(" ");
            buffer.append(val);
            donefirst = true;
        }

        return buffer.toString();
    }

}
