package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @model instanceClassName="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec"
 * @generated
 */
public final class PrioritySpec
{
        
        
        /** The set of known scheduler algorithms a {@link PrioritySpec} instance may represent */
        public enum Algorithm {
                ROUND_ROBIN("r", "round-robin"), //$NON-NLS-1$ //$NON-NLS-2$
                FIFO("f", "fifo"), //$NON-NLS-1$ //$NON-NLS-2$
                OTHER("o", "other"); //$NON-NLS-1$ //$NON-NLS-2$
                
                private final String abbrev;
                private final String longName;
                
                Algorithm(String abbrev, String longName) {
                        this.abbrev = abbrev;
                        this.longName = longName;
                }

                /**
                 * Single character shorthand of the algorithm name
                 */
                public String abbrev() {
                        return abbrev;
                }
                
                /**
                 * The long form of the algorithm name
                 */
                public String longName() {
                        return longName;
                }
                
                public static Algorithm getAlgorithm(String s) {
                        Algorithm result = OTHER;
                        if (s != null && s.length() > 0)
                        {
                                char ch = Character.toLowerCase(s.charAt(0));
                                switch (ch)
                                {
                                        case 'r':
                                        {
                                                result = ROUND_ROBIN;
                                                break;
                                        }
                                        case 'f':
                                        {
                                                result = FIFO;
                                                break;
                                        }
                                        case 'o':
                                        default:
                                        {
                                                result = OTHER;
                                        }
                                }
                        }
                        return result;
                }
        }
        
        
        /**
         * Creates a spec with priority 10 and the "other" algorithm.
         * 
         * @generated
         */
        public PrioritySpec()
        {
                this.value = 10;
                this.algorithm = Algorithm.OTHER;
        }
        
        private static final Pattern PATTERN = Pattern.compile( "(\\d{1,3})([rfo]?)" ); //$NON-NLS-1$

        /**
         * Constructor which initializes newly created {@code PrioritySpec} instances with the spec.
         *
         * @param spec a string identifying the spec (with optional scheduling algorithm). The
         * program priority to be run into and, optionally, the scheduling algorithm to be
         * applied. Examples are: 10, 10r, 10f, 255o
         */
        public PrioritySpec(String spec)
        {
                this.cachedToString = spec; // assume correct format
                Matcher m = PATTERN.matcher(spec);
                if (m.matches())
                {
                        this.value = Integer.parseInt( m.group(1) );
                        this.algorithm = Algorithm.getAlgorithm( m.group(2) );
                }
                else
                {
                        // invalid spec string
                        this.value = 10;
                        this.algorithm = Algorithm.OTHER;
                }
        }
        
        private int value;
        
        /**
         * Gets the value of the priority decoded from the {@link String} spec used to build this object.
         *
         * @return the priority value
         */
        public int value() {
                return value;
        }

        

        private Algorithm algorithm;
        
        /**
         * Gets the scheduler algorithm for this behavior.
         *
         * @return a enumeration value expressing the scheduling algorithm denoted by this behavior
         */
        public Algorithm algorithm() {
                return algorithm;
        }
        

        private String cachedToString;
        
        @Override
        public String toString() {
                if (cachedToString == null)
                {
                        this.cachedToString = new StringBuilder(Integer.toString(this.value)).append(this.algorithm.abbrev()).toString();
                }
                return this.cachedToString;
        }
}
