package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Comparator for objects implementing the ITraceElement interface,
 * grouping them by their class.
 */
public class TraceElementComparator implements Comparator {

    // Data members
    ArrayList categories;
    /**
     * True when elements of one class are ordered by getID, false when they are ordered by name.
     */
    boolean fSortByID;

    /**
     * The comparator constructor for sorting arrays with ITraceElements.
     * 
     * This constructor builds list of element classes, which in following sort
     * calls shall group elements of different classes together. This means
     * sorting collection of different classes results to grouping same class elements
     * and ordering them inside their group.
     *
     * @param ITraceElement[] Array, which class shall provide list of classes for grouping
     * @param boolean sortByName If true, sorting shall be applied onto text representation, otherwise on numeric codes
     */
    public TraceElementComparator(ITraceElement[] elements, boolean sortByName) {

        // Group order follows first appearance in the array. The exception is
        // TraceInterruptElement, which moves to the front so interrupts group ahead of every other
        // class. The contains check keeps each class only once.
        categories = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
            if (!categories.contains(elements[i].getClass())) {
                if (elements[i].getClass().equals(TraceInterruptElement.class)) {
                    categories.add(0, elements[i].getClass());
                }
                else {
                    categories.add(elements[i].getClass());
                }
            }
        }
        this.fSortByID = !sortByName;
    }

    /**
     * The comparator constructor for sorting arrays with ITraceElements.
     * 
     * This constructor builds list of element classes, which in following sort
     * calls shall group elements of different classes together. This means
     * sorting collection of different classes results to grouping same class elements
     * and ordering them inside their group.
     *
     * @param ArrayList ArrayList, which class shall provide list of classes for grouping
     * @param boolean sortByName If true, sorting shall be applied onto text representation, otherwise on numeric codes
     */
    public TraceElementComparator(ArrayList categories, boolean sortByName) {
        // The list is copied, so later changes to the caller's list do not change the ordering.
        this.categories = new ArrayList(categories);
        this.fSortByID = !sortByName;
    }

    /**
     * Method implementing comparator array sorting behaviour.
     * 
     * Comparation is performed on Object basis and than ordered ITraceElement.
     * @param Object o1
     * @param Object o2
     * @return 0 if objects are same, a negative value if o1<o2, a positive value if o1>o2
     */
    public int compare(Object o1, Object o2) {
        // Only exact classes share a group; a subclass forms its own group.
        if (o1.getClass().equals(o2.getClass())) {
            ITraceElement e1, e2;
            try {
                e1 = (ITraceElement) o1;
                e2 = (ITraceElement) o2;
            }
            catch (Exception e) {
                // Objects of the same class that are not ITraceElement compare as equal.
                return 0;
            }
            if (fSortByID) {
                return e1.getID() - e2.getID();
            }
            else {
                // Names are compared without regard to case, and digit runs are compared by value.
                return compareToConsideringNumbers(e1.getName(), e2.getName(), true);
            }
        }
        else {
            // Class groupping
            int index1 = categories.indexOf(o1.getClass());
            int index2 = categories.indexOf(o2.getClass());
            // A class missing from categories gets index -1, so it sorts before every listed
            // class.
            return index1 - index2;
        }
    }

    /**
     * This method provides String.compareTo functionality with accent on
     * substrings constructed from numbers inside string
     * 
     *
     * @param String s1 This string is compared to s2
     * @param String s2 
     * @param boolean ignoreCase If true, string comparation is case insensitive
     * @return 
     */
    public static final int compareToConsideringNumbers(String s1, String s2, boolean ignoreCase) {

        // Both strings are split into alternating runs of digits and non-digits and compared run
        // by run. Two digit runs compare by value; any other pair compares as text. Example:
        // "cpu2" < "cpu10", because the "cpu" runs match and 2 < 10. An empty string sorts before
        // any non-empty one, and two empty strings are equal.
        if (s1.length() == 0 || s2.length() == 0) return s1.length() - s2.length();

        char[] s1chars = s1.toCharArray();
        char[] s2chars = s2.toCharArray();

        int s1level = 0; // 0: token start, 1: number, 2: string, 4: end of string
        int s2level = 0; // 0: token start, 1: number, 2: string, 4: end of string
        boolean s1parse = true;
        boolean s2parse = true;
        int s1index = 0;
        int s2index = 0;
        StringBuffer s1buf = new StringBuffer();
        StringBuffer s2buf = new StringBuffer();

        /* 
         * Step by step parse strings. As soon as string token terminates,
         * try to decide result.
         */
        while (!(s1level == 4 && s2level == 4)) {

            // next 1st string char
            if (s1parse) {
                char s1next = s1chars[s1index++];

                boolean isNum = isNumber(s1next);
                // beginning of token
                if (s1level == 0) {
                    s1buf = new StringBuffer(); // new token
                    s1level = (isNum ? 1 : 2); // number or string?
                }
                if (isNum && s1level == 1 || !isNum && s1level == 2) {
                    // add current char
                    s1buf.append(s1next);
                }
                else {
                    // else next token will start
                    s1parse = false;
                    s1index--; // Have to roll back by 1 because sting token is
                    // terminated by character, which is not part of it,
                    // but it is also beginning of next token
                }
                // no more chars to parse
                if (s1parse && s1index == s1chars.length) s1parse = false;
            }

            // next 2nd string char
            if (s2parse) {
                char s2next = s2chars[s2index++];

                boolean isNum = isNumber(s2next);
                // beginning of token
                if (s2level == 0) {
                    s2buf = new StringBuffer(); // new token
                    s2level = (isNum ? 1 : 2); // number or string?
                }
                if (isNum && s2level == 1 || !isNum && s2level == 2) {
                    // add current char
                    s2buf.append(s2next);
                }
                else {
                    // else next token will start
                    s2parse = false;
                    s2index--; // Have to roll back by 1 because sting token is
                    // terminated by character, which is not part of it,
                    // but it is also beginning of next token
                }
                // no more chars to parse
                if (s2parse && s2index == s2chars.length) s2parse = false;
            }

            // If both tokens have been parsed completely
            if (!s1parse && !s2parse) {
                // Created two tokens to compare as numbers
                int diff;
                // Runs with equal values but different text, such as "07" and "7", count as equal,
                // and the comparison moves on to the next run.
                if (s1level == 1 && s2level == 1) {
                    diff = new BigInteger(s1buf.toString()).compareTo(new BigInteger(s2buf.toString()));
                }
                // Created two tokens to compare as strings
                else {
                    // A digit run set against a non-digit run is compared as text, so "2a" vs "ab"
                    // compares "2" with "ab".
                    if (ignoreCase) {
                        diff = s1buf.toString().compareToIgnoreCase(
                                        s2buf.toString());
                    }
                    else {
                        diff = s1buf.toString().compareTo(
                                        s2buf.toString());
                    }
                }
                // If still equivalent, go further
                if (diff == 0) {
                    // next round
                    // If this was last token in the string, shift level to final
                    s1parse = true;
                    // Level 4 means the string is used up. The loop ends only when both strings
                    // reach it in the same round.
                    s1level = (s1index == s1chars.length ? 4 : 0);
                    s2parse = true;
                    s2level = (s2index == s2chars.length ? 4 : 0);
                    // One string ended before the other: the shorter one comes first
                    if (s1level == 4 && s2level != 4) return -1;
                    if (s2level == 4 && s1level != 4) return 1;
                    continue;
                }
                // Return result of comparison of tokens
                else return diff;
            }
        }
        // Reached only when every pair of runs matched, e.g. "a7" and "A07".
        return 0;
    }

    /**
     * Simple function that answers to question: Is character numeric?
     */
    private static final boolean isNumber(char c) {
        if (c >= '0' && c <= '9')
            return true;
        else
            return false;
    }

}
