package com.alrarix.tools.ide.qde.internal.core.toolchains;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * Version of a tool or the like.
 * Versions are composed of segments delimited by periods. Each
 * segment is treated as a string.
 * 
 * For purposes of ordering, corresponding segments are compared as strings.
 * When all common segments are equal, the version with more segments is
 * greater unless its extra segments are all "0". This allows 1.0 < 1.0.1,
 * as would be expected, while 1.0 and 1.0.0 compare as equal.
 */
public final class Version implements Comparable<Version>, Iterable<String>
{
    // delimited by '.' character
    private static final Pattern PATTERN = Pattern.compile("\\s*\\.\\s*"); //$NON-NLS-1$
    /**
     * Three "0" segments: compareTo treats "0" and "0.0" as equal to it, but equals() matches only
     * "0.0.0".
     */
    public static final Version ZERO = new Version("0.0.0"); //$NON-NLS-1$
    private final List<String> segments;
    // cache the string form of the version
    private String cachedToString;
    
    public Version(String versionSpec)
    {
        // Whitespace around dots is dropped, so "4 . 7" gives segments "4" and "7". toString()
        // still returns the text exactly as given.
        segments = Arrays.asList(PATTERN.split(versionSpec));
        cachedToString = versionSpec;
    }
    
    public Version(String[] segments)
    {
        // The array is cloned so the caller's array can change without affecting this version. The
        // string form is built lazily.
        this.segments = Arrays.asList(segments.clone());
    }

    /**
     * Obtain the segments of this version
     * @return segments of the version specified as a string array.
     */
    public String[] segments()
    {
        return segments.toArray(new String[segments.size()]);
    }
    
    public int segmentCount()
    {
        return segments.size();
    }
    
    /**
     * Compute the hash of this version from its list of segments.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return segments.hashCode();
    }

    /**
     *  Version is equal to another object iff other object is a version that has the same sequence of segments.
     *  
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // return true iff segments are all the same and other object is also a version
        boolean result = obj instanceof Version;
        if (result)
        {
            // Segments must match exactly, so "1.0" and "1.0.0" are unequal here even though
            // compareTo returns 0 for them.
            result = ((Version)obj).segments.equals(segments);
        }
        return result;
    }

    /* 
     * Compare corresponding segments as if the segments were strings.
     * 
     * If all common segments are equal, any remaining segments of the longer
     * version make it greater unless they are all "0". This allows
     * for 1.0 < 1.0.1 as expected, and 1.0 compares equal to 1.0.0
     * (although the two are not equal according to equals()).
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Version other)
    {
        // compare the corresponding segments if the segments match
        int result = 0;
        Iterator<String> mySegs = iterator();
        Iterator<String> otherSegs = other.iterator();
        while (result == 0 && mySegs.hasNext() && otherSegs.hasNext())
        {
            // The comparison is lexical, not numeric: "10" < "9", so 4.10 orders before 4.9.
            result = mySegs.next().compareTo(otherSegs.next());
        }
        
        // handle trailing zeros operating on the remains of the iterators
        if (result == 0)
        {
            // Only the longer version's extra segments remain here. Any one that is not "0"
            // decides the order.
            while (result == 0 && mySegs.hasNext())
            {
                if (!"0".equals(mySegs.next())) //$NON-NLS-1$
                {
                    result = 1;
                }
            }
            while (result == 0 && otherSegs.hasNext())
            {
                if (!"0".equals(otherSegs.next())) //$NON-NLS-1$
                {
                    result = -1;
                }
            }
        }
        return result;
    }

    /* 
     * Return a new iterator over the segments of this version
     *
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<String> iterator()
    {
        // Reads the segment list by index; remove() is unsupported because the segments are fixed.
        return new Iterator<String>() {
            int next = 0;
            
            @Override
            public boolean hasNext()
            {
                if (next < segmentCount())
                {
                    // there are more segments
                    return true;
                }
                return false;
            }

            @Override
            public String next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }
                String result = segments.get(next);
                ++next;
                return result;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("remove"); //$NON-NLS-1$
            }

        };
    }

    /**
     * Return a string representation of this version: the string passed to the
     * constructor, or else the segments joined by periods.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Only reached for versions built from an array. For example, {"4","7","3"} joins to
        // "4.7.3".
        if (cachedToString == null)
        {
            StringBuilder buf = new StringBuilder();
            for (String next : segments)
            {
                if (buf.length() > 0)
                {
                    buf.append('.');
                }
                buf.append(next);
            }
            cachedToString = buf.toString();
        }
        return cachedToString;
    }
 
}
