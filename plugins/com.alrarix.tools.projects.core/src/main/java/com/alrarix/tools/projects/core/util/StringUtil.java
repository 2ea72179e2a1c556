package com.alrarix.tools.projects.core.util;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.FormattableFlags;
import java.util.Formatter;
import java.util.List;

public class StringUtil {

        /**
         * The platform line separator, read once when the class loads.
         */
        public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

        /**
         * Constructor for StringUtil.
         */
        private StringUtil() {
                // Private, because the class has only static members.
                super();
        }

        /**
         * Whitespace counts as content here. Compare isBlank.
         */
        public static boolean isNullOrEmpty(String string) {
                if (string == null || string.length() == 0) {
                        return true;
                }
                return false;
        }
        
        /**
         * Tests whether the given String is not {@code null} and not empty.
         * 
         * @param string
         *            the String to test, may be {@code null}
         * @return {@code true}, if the String is not {@code null} and contains at
         *         least one character, otherwise {@code false}
         */
        public static boolean isNonEmpty(String string) {
                if (string != null && string.length() > 0) {
                        return true;
                }
                return false;
        }
        
        /**
         * Tests whether the given String is blank, that is {@code null} or contains
         * only whitespace characters.
         * 
         * @param string
         *            the String to test, may be {@code null}
         * @return {@code true}, if the String is {@code null} or contains only
         *         characters removed by {@link String#trim()}, otherwise
         *         {@code false}
         */
        public static boolean isBlank(String string) {
                // trim strips every char up to U+0020, so control characters count as blank.
                // U+00A0 does not.
                if ((string == null) || (string.length() == 0) || (string.trim().length() == 0)) {
                        return true;
                }
                return false;
        }
        
        /**
         * Tests whether the given String is not blank, that is contains any
         * non-whitespace character.
         * 
         * @param string
         *            the String to test, may be {@code null}
         * @return {@code true}, if the String is not {@code null} and contains at
         *         least one character not removed by {@link String#trim()},
         *         otherwise {@code false}
         */
        public static boolean isNonBlank(String string) {
                if (string != null && string.length() > 0 && string.trim().length() > 0) {
                        return true;
                }
                return false;
        }

        /**
         * Analyze the input string as Java identifier. If a character at current
         * position cannot be used as part of a Java identifier, it is replaced by
         * an underscore in the result.
         * 
         * @param string
         *            input String
         * @return String containing characters valid in Java identifiers
         */
        public static String toValidJavaIdentifier(String string) {
                // A null argument throws NullPointerException, and an empty one throws
                // IllegalArgumentException.
                int max = string.length();
                if (max == 0) {
                        throw new IllegalArgumentException("empty string"); //$NON-NLS-1$
                }

                // The result is the input length plus at most one leading underscore.
                StringBuilder result = new StringBuilder(max + 1);

                char c = string.charAt(0);
                // Examples: "1abc" gives "_1abc", because a digit may continue an identifier but
                // not start one. "-x" gives "_x", and "a-b" gives "a_b".
                if (Character.isJavaIdentifierStart(c)) {
                        result.append(c);
                } else {
                        result.append('_');

                        if (Character.isJavaIdentifierPart(c)) {
                                result.append(c);
                        }
                }

                for (int i = 1; i < max; i++) {
                        c = string.charAt(i);
                        result.append(Character.isJavaIdentifierPart(c) ? c : '_');
                }

                return result.toString();
        }

        /**
         * Render the specified string to the given formatter under the control of
         * the specified flags, width, and precision. The comment for
         * {@link java.util.Formattable#formatTo(Formatter, int, int, int) formatTo}
         * describes the meaning of these parameters.
         * 
         * @param self
         *            the string to render
         * @param formatter
         *            the formatter to which the string is to be written
         * @param flags
         *            the flags modifying the output format
         * @param width
         *            the minimum number of characters to be written to the output
         * @param precision
         *            the maximum number of characters to be written to the output
         */
        public static final void formatTo(String self, Formatter formatter, int flags, int width, int precision) {
                StringBuilder buf = new StringBuilder(23);

                buf.append("%"); //$NON-NLS-1$
                // Example: LEFT_JUSTIFY, width 8 and precision 3 build "%-8.3s". A negative width
                // or precision means none. Formatter rejects "-" without a width, so left
                // justification needs width >= 0.
                if ((flags & FormattableFlags.LEFT_JUSTIFY) != 0) {
                        buf.append("-"); //$NON-NLS-1$
                }
                String conversion = "s"; //$NON-NLS-1$
                if ((flags & FormattableFlags.UPPERCASE) != 0) {
                        conversion = "S"; //$NON-NLS-1$
                }
                if (width >= 0) {
                        buf.append(width);
                }
                if (precision >= 0) {
                        buf.append(".").append(precision); //$NON-NLS-1$
                }

                buf.append(conversion);

                formatter.format(buf.toString(), self);
        }

        /**
         * Turns an array of arguments into a string.
         * <p>
         * Individual arguments that contain white space are enclosed in double
         * quotes(").
         * </p>
         * 
         * @param arg
         *            an array of arguments (or executable file names).
         * @return the command line string that can be used for a process creation.
         */
        public static String buildCommandLine(String... arg) {
                // With no arguments the result is an empty string, but a single empty argument
                // becomes a pair of quotes.
                switch (arg.length) {
                case 0:
                        return ""; //$NON-NLS-1$
                case 1:
                        return quotify(arg[0]);
                default:
                        StringBuilder buf = new StringBuilder();
                        for (String a : arg) {
                                if (buf.length() > 0) {
                                        buf.append(' ');
                                }
                                buf.append(quotify(a));
                        }
                        return buf.toString();
                }
        }

        /**
         * Splits on unquoted, unescaped spaces and tabs. Example: a "b c" d\ e gives [a, b c, d
         * e]. Runs of whitespace produce no empty tokens.
         */
        public static String[] splitCommandLine(String command) {
                List<String> result = Lists.newArrayList();

                final int limit = command.length();

                StringBuilder buf = null;

                int quote = 0;
                boolean escape = false;
                for (int pos = 0; pos < limit; pos++) {
                        final char c = command.charAt(pos);
                        switch (c) {
                        case ' ':
                        case '\t':
                                // Whitespace inside quotes or after a backslash is kept. Otherwise
                                // it ends the current token.
                                if (escape || (quote != 0)) {
                                        if (buf == null) {
                                                buf = new StringBuilder();
                                        }
                                        buf.append(c);
                                        escape = false;
                                } else if (buf != null) {
                                        result.add(buf.toString());
                                        buf = null;
                                }
                                break;

                        case '"':
                        case '\'':
                                if (escape) {
                                        if (buf == null) {
                                                buf = new StringBuilder();
                                        }
                                        buf.append(c);
                                        escape = false;
                                } else if (buf == null) {
                                        buf = new StringBuilder();
                                        quote = c;
                                } else if (quote == c) {
                                        quote = 0;
                                } else {
                                        buf.append(c);
                                }
                                break;

                        case '\\':
                                // Two backslashes produce one literal backslash.
                                if (escape) {
                                        if (buf == null) {
                                                buf = new StringBuilder();
                                        }
                                        buf.append(c);
                                }
                                escape = !escape;
                                break;

                        default:
                                if (buf == null) {
                                        buf = new StringBuilder();
                                }
                                // A backslash before an ordinary character is kept with it, so \n
                                // stays as two characters.
                                if (escape) {
                                        buf.append('\\');
                                        escape = false;
                                }
                                buf.append(c);
                                break;
                        }
                }

                // An unterminated quote keeps the rest of the input as the last token. A trailing
                // lone backslash is dropped.
                if (buf != null) {
                        result.add(buf.toString());
                        buf = null;
                }

                return Iterables.toArray(result, String.class);
        }

        /**
         * If the specified string contains any of space (' '), tab ('\t'),
         * newline ('\n'), or double-quote ('"') characters, encloses it in double
         * quotes, escaping newlines as "\n", backslashes as "\\" and double
         * quotes as "\"". An empty string becomes a pair of double quotes.
         * 
         * @param s
         *            string to convert to a quoted parameter
         * @return input string if it does not need quoting, quoted string otherwise
         */
        public static String quotify(String s) {
                // A null argument throws NullPointerException.
                final int len = s.length();

                if (len == 0) {
                        return "\"\""; //$NON-NLS-1$
                }

                String result = s;

                // Quoting starts at the first space, tab, newline or double quote. The inner loop
                // runs i to len, so the outer loop ends after this case. Tabs are copied without
                // escapes.
                for (int i = 0; i < len; i++) {
                        char c = s.charAt(i);
                        switch (c) {
                        case ' ':
                        case '\t':
                        case '\n':
                        case '"': {
                                // Extra room for the quotes and escapes: half the length plus one,
                                // capped at 31. For a length of 10 that is 6. The builder grows if
                                // more is needed.
                                int inc = Math.min(len / 2 + 1, 31);
                                StringBuilder buf = new StringBuilder(len + inc);
                                buf.append('"');
                                buf.append(s.substring(0, i));
                                for (; i < len; i++) {
                                        c = s.charAt(i);
                                        switch (c) {
                                        case '\n':
                                                buf.append("\\n"); //$NON-NLS-1$
                                                break;
                                        case '"':
                                                // Example: a"b becomes "a\"b".
                                                buf.append("\\\""); //$NON-NLS-1$
                                                break;
                                        case '\\':
                                                buf.append("\\\\"); //$NON-NLS-1$
                                                break;
                                        default:
                                                buf.append(c);
                                                break;
                                        }
                                }
                                buf.append('"');
                                result = buf.toString();
                                break;
                        }

                        default:
                                break;
                        }
                }

                return result;
        }

        /**
         * Removes a single pair of enclosing quotes from the string if it is
         * quoted. No assumption are made about string escapes, and the result is
         * not unquoted in any way.
         * <p>
         * In order to be quoted, the input string must be {@link #isNonBlank(String)
         * non-blank} and consist of at least two characters, and start and end with
         * the same quote character (' or ").
         * <p>
         * The resulting string will be {@code s.substring(1, s.length() - 1)}. The
         * enclosing quotes will be removed and any internal quotes remain
         * unchanged.
         * <p>
         * For example, given {@code"A "B" is not C"}, the result is
         * {@code A "B" is not C}.
         * 
         * @param s
         * @return the string with the enclosing pair of quotes removed, or else the
         *         original string if it does not start and end with a matching
         *         pair of quotes
         */
        public static String unquote(String s) {
                String result = s;

                if (!isBlank(s) && s.length() >= 2) {
                        char init = s.charAt(0);
                        switch (init) {
                        case '\'':
                        case '"':
                                // Examples: 'x' gives x, two double quotes alone give an empty
                                // string, and "x' is returned unchanged.
                                if (s.charAt(s.length() - 1) == init) {
                                        result = s.substring(1, s.length() - 1);
                                }
                                break;
                        }
                }

                return result;
        }

}
