package com.alrarix.tools.ide.bbt.application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Class that reports information about application startup.
 */
public class StartupInfo {
    // Suggested number of characters for alignment of keys with values.
    private static final int EXPECTED_KEY_WIDTH = 12;
    
    // key -> value
    private final Map<String,String> info = new LinkedHashMap<String, String>();
    // length of the longest short key in info map
    private int maxKeyLen = 0; 
    // List of extra lines that don't fit the key value format: key followed by some white space followed by a value
    // e.g. 
    //    BUILD_NUMBER 1234
    private List<String> extraInfo;
    
    /**
     * Group 1 is the leading run of non-whitespace, group 2 everything after the whitespace that
     * follows it. E.g. "BUILD_NUMBER 1234" gives BUILD_NUMBER and 1234. Leading whitespace, a lone
     * word or an empty line does not match.
     */
    private final static Pattern BuildLine_Regex = Pattern.compile("^([^\\s]+)[\\s]+(.*)$"); //$NON-NLS-1$

    /**
     * Write a status message to the log with startup info
     */
    public static void writeToLog() {
        StartupInfo startupInfo = new StartupInfo();
        startupInfo.collect();
        // Nine spaces indent every continuation line under the first line of the log entry.
        Activator.log(Activator.status(IStatus.INFO, startupInfo.format("         "), null));
    }
    
    /**
     * Collect startup info, e.g. versions of BBT app, .buildid, etc.
     */
    public void collect() {
        // add BBT application version
        Bundle b = Platform.getBundle(Activator.PLUGIN_ID);
        if (b != null) {
            // Omitted when the bundle cannot be found by its id.
            add("version", String.valueOf(b.getVersion()));
        }
        
        // add BBT version, build_id if available
        File buildidFile = new File(Platform.getInstallLocation().getURL().getPath(), ".buildid"); //$NON-NLS-1$
        // A missing .buildid file adds no entries.
        if (buildidFile.exists()) {
            collectContent(buildidFile);
        }
        
        Runtime runtime = Runtime.getRuntime();
        // E.g. 268435456 bytes is shown as 256M.
        add("max-memory", asPrintable(runtime.maxMemory())); //$NON-NLS-1$
    }
    
    private void collectContent(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            String line = reader.readLine();
            while (line != null) {
                Matcher m = BuildLine_Regex.matcher(line);
                // Non-matching lines are kept verbatim, in file order, and printed after all
                // key/value entries.
                if (m.matches()) {
                    add(m.group(1), m.group(2));
                } else {
                    if (extraInfo == null) {
                        extraInfo = new ArrayList<String>();
                    }
                    extraInfo.add(line);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // ignore and exit
        } finally {
            // Closed on both normal end and read failure; lines read before an IOException stay
            // collected.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }
    }
    
    private void add(final String key, final String value) {
        final int keyLen = key.length();
        if (keyLen < EXPECTED_KEY_WIDTH) {
            // only consider small keys when getting max key length as
            // rest of code doesn't do anything with the max length.
           maxKeyLen = Math.max(maxKeyLen, keyLen);
        }
        // A repeated key replaces its value but keeps its first position, since LinkedHashMap
        // keeps insertion order.
        info.put(key,value);
    }
    /**
     * Translate bytes into a printable form.
     * 
     * @param val
     * @return printable form of bytes.  K, M or G is appended if val is at least 1024 bytes.
     */
    private static String asPrintable(long val) {
        // Each step truncates: 1536 gives "1K" and 1048575 gives "1023K". G is the largest unit,
        // so 5 TiB prints as "5120G".
        if (val < 1024) {
            return Long.toString(val);
        }
        val = val / 1024;
        if (val < 1024)
            return Long.toString(val) + "K"; //$NON-NLS-1$
        val = val / 1024;
        if (val < 1024)
            return Long.toString(val) + "M"; //$NON-NLS-1$
        val = val / 1024;
        return Long.toString(val) + "G"; //$NON-NLS-1$
    }
    
    /**
     * Format a string for displaying a status message.
     * With fewer than three entries the message is a single line of
     *  <key>: <value> <key>: <value>
     * otherwise each entry is on its own line as a padded key followed by its value.
     * Extra lines from the .buildid file are appended on their own lines.
     * @param prefix String inserted before every line after the first.
     * @return string representing startup info.
     */
    public String format(String prefix) {
        StringBuilder msg = new StringBuilder();
        boolean first = true;
        // Only map entries count toward the threshold; extra lines are always on separate lines.
        if (info.size() < 3) {
            // condense if short
            for (Map.Entry<String,String> entry : info.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    msg.append(' ');
                }
                msg.append(entry.getKey());
                msg.append(": "); //$NON-NLS-1$ 
                msg.append(entry.getValue());
            }
        } else {
            for (Map.Entry<String,String> entry : info.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    msg.append('\n').append(prefix);
                }
                msg.append(paddedKey(entry.getKey()));
                msg.append(entry.getValue());
            }
        }
        if (extraInfo != null) {
            for (String extra : extraInfo) {
                // With an empty map the first extra line starts the message with no prefix.
                if (first) {
                    first = false;
                } else {
                    msg.append('\n').append(prefix);
                }
                msg.append(extra);
            }
        }
        return msg.toString();
    }
    
    private String paddedKey(String key) {
        int len = key.length();
        // Long keys still get one space so key and value never run together; "version" (7 chars)
        // gets 5 spaces.
        if (len >= EXPECTED_KEY_WIDTH) {
            return key + ' ';
        } else {
            final int pad = EXPECTED_KEY_WIDTH - len;
            // A new char array is filled with '\0', so the replace yields pad spaces.
            return key + new String(new char[pad]).replace('\0', ' ');
        }
    }
}
