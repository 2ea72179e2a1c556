package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @model instanceClassName="com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec"
 * @generated
 */
public final class PermissionSpec
{

        private final int      value;

        /**
         * Shared wildcard ("*") instance.
         * 
         * @generated NOT
         */
        public final static PermissionSpec WILDCARD_INSTANCE = new PermissionSpec( "*" ); //$NON-NLS-1$

        private String         cachedToString;

        /**
         * Possible formats for expressing permissions
         * 
         * @generated NOT
         */
        public static enum Format
        {
                /** The value was given as an octal number */
                OCTAL, 
                /** The value was given in the symbolic 'chmod' form */
                SYMBOLIC, 
                /** Implies the value is '*' */
                WILDCARD
        }
        
        private Format  format;


        // The following are bits of the 3*4 octal representation of the
        // 'chmod' arguments
        /**
         * The following are bits of the 3*4 octal representation of the 'chmod'
         * arguments
         * 
         * @generated NOT
         */
        public static final int WILDCARD = 00000;                    ///< '*'
        static final int SETUID = 00004000; ///< generally 'u+s'
        static final int SETGID = 00002000; ///< generally 'g+s'
        static final int STICKY = 00001000; ///< generally '+t'

        static final int MASK_SPECIAL = 07000; ///< Used to extract the custom bits above
        static final int MASK_USER = 00700; ///< Permissions for user
        static final int MASK_GROUP = 00070; ///< Permissions for group
        static final int MASK_OTHER = 00007; ///< Permissions for others

        static final int SHIFT_USER = 6; ///< Offset of user bits (x*64)
        static final int SHIFT_GROUP = 3; ///< Offset of group bits (x*8)
        static final int SHIFT_OTHER = 0; ///< Offset of others bits (x*1)

        static final int PERM_READ = 04; ///< Permission bit for 'read'
        static final int PERM_WRIT = 02; ///< Permission bit for 'write'
        static final int PERM_EXEC = 01; ///< Permission bit for 'execute'

        static final int ACTION_ADD = 1; ///< Internal. Used to parse symbolic permissions
        static final int ACTION_REM = 2; ///< Internal. Used to parse symbolic permissions
        static final int ACTION_SET = 3; ///< Internal. Used to parse symbolic permissions
        
        
        
        
        /**
         * Creates a wildcard ("*") permission spec.
         * 
         * @generated
         */
        public PermissionSpec ()
        {
                this( "*" ); //$NON-NLS-1$
        }

        /**
         * Constructor which initializes newly created {@code PermissionSpec}
         * instances with the spec.
         * 
         * The constructor processes the {@code spec} according to the following
         * behavior:
         * 
         * <ul>
         * <li>If <var>spec</var> is "*" then a wildcard is implied.
         * <li>Otherwise if <var>spec</var> is an octal number it is used as
         * the value directly.
         * <li>Otherwise <var>spec</var> is read as a mix of ugoa/rwxst
         * clauses joined by an action (one of +, - or =); parts that do not
         * match are ignored, so an unrecognized spec yields a 0 value.
         * </ul>
         * 
         * @param spec
         *                a '*' character, an octal variant of the
         *                permission specification or a mix of symbolic mode +
         *                operator.
         * @generated NOT
         */
        public PermissionSpec ( String spec )
        {
                this.cachedToString = spec; // assume correct format
                if ( spec.equals( "*" ) ) //$NON-NLS-1$
                {
                        this.value = WILDCARD;
                        this.format = Format.WILDCARD;
                }
                else
                {
                        this.value = this.parse( spec );
                }

        }

        /**
         * An alternate constructor taking the numeric mode value directly.
         * 
         * @param octal
         *                an integer value denoting the octal mode of the
         *                object.
         * 
         */
        public PermissionSpec ( int octal )
        {
                this.value = octal;
                this.format = Format.OCTAL;
        }

        /**
         * Gets the 12-bit value of this permission specification.
         * 
         * @return the 12-bit wide unsigned value that represents the bit-mask
         *         as specified in POSIX-1-2008-compliant systems.
         * 
         * @generated NOT
         */
        public int value ()
        {
                return value;
        }
        
        public Format format() {
            return format;
        }
        private static final Pattern PATTERN = Pattern.compile( "([ugoa]*)([-+=])([rwxst]*),?" );

        /**
         * Computes the value of the spec. The spec is first tried as an octal
         * number; otherwise it is read as a symbolic spec, such as the ones
         * accepted by the 'chmod' command. The {@code spec} may be composed of
         * comma-separated clauses that look like this: /ugoa+<permissions>/ as
         * in the 'chmod a+r,u+w' example.
         * 
         * @param spec
         *                string representing the octal or symbolic representation
         *                of file permissions such as u+w,(u|g)+s,g-r
         */
        private int parse ( String spec )
        {
                try
                {
                        int result = Integer.parseInt( spec, 8 );
                        format = Format.OCTAL;
                        return result;
                }
                catch ( NumberFormatException ex )
                {
                        // ignore exception as this can be a symbolic mode spec
                }

                int result = 0;
                format = Format.SYMBOLIC;
                Matcher m = PATTERN.matcher( spec );
                while ( m.find() )
                {
                        String owners = m.group( 1 );
                        if ( owners == null || owners.length() == 0
                                || owners.contains( "a" ) )
                        {
                                owners = "ugo";
                        }
                        int special = 0;
                        char action = m.group( 2 ).charAt( 0 );
                        int perms = 0;
                        String permStr = m.group( 3 );
                        if ( permStr.contains( "s" ) )
                        {
                                if ( owners.contains( "u" ) )
                                {
                                        special |= SETUID;
                                }
                                if ( owners.contains( "g" ) )
                                {
                                        special |= SETGID;
                                }
                        }
                        if ( permStr.contains( "t" ) )
                        {
                                special |= STICKY;
                        }
                        if ( permStr.contains( "r" ) )
                        {
                                perms |= PERM_READ;
                        }
                        if ( permStr.contains( "w" ) )
                        {
                                perms |= PERM_WRIT;
                        }
                        if ( permStr.contains( "x" ) )
                        {
                                perms |= PERM_EXEC;
                        }
                        switch ( action )
                        {
                        case '+':
                                result |= special;
                                if ( owners.contains( "u" ) )
                                {
                                        result |= ( perms << SHIFT_USER );
                                }
                                if ( owners.contains( "g" ) )
                                {
                                        result |= ( perms << SHIFT_GROUP );
                                }
                                if ( owners.contains( "o" ) )
                                {
                                        result |= ( perms << SHIFT_OTHER );
                                }
                                break;
                        case '-':
                                result &= ~special;
                                if ( owners.contains( "u" ) )
                                {
                                        result &= ~( perms << SHIFT_USER );
                                }
                                if ( owners.contains( "g" ) )
                                {
                                        result &= ~( perms << SHIFT_GROUP );
                                }
                                if ( owners.contains( "o" ) )
                                {
                                        result &= ~( perms << SHIFT_OTHER );
                                }
                                break;
                        case '=':
                                if ( owners.contains( "u" ) )
                                {
                                        // reset user bits
                                        result &= ~SETUID;
                                        result |= ( special & SETUID );
                                        result &= ~MASK_USER;
                                        result |= ( perms << SHIFT_USER );
                                }
                                if ( owners.contains( "g" ) )
                                {
                                        // reset group bits
                                        result &= ~SETGID;
                                        result |= ( special & SETGID );
                                        result &= ~MASK_GROUP;
                                        result |= ( perms << SHIFT_GROUP );
                                }
                                if ( owners.contains( "o" ) )
                                {
                                        // reset other bits
                                        result &= ~STICKY;
                                        result |= ( special & STICKY );
                                        result &= ~MASK_OTHER;
                                        result |= ( perms << SHIFT_OTHER );
                                }
                                break;
                        default:
                                // silently ignore unknown chars
                        }
                }
                return result;
        }

        /**
         * Generates a {@link String} representing this object in symbolic or
         * octal form.
         */
        @Override
        public String toString() 
        {
            if (cachedToString == null) 
            {
                switch (format()) 
                {
                case OCTAL:
                    cachedToString = Integer.toOctalString(value());
                    break;
                case SYMBOLIC:
                    StringBuilder buf = new StringBuilder();
                    int special = (value & MASK_SPECIAL);
                    int userPerms = (value >> SHIFT_USER);
                    int groupPerms = (value >> SHIFT_GROUP);
                    int otherPerms = (value >> SHIFT_OTHER);
                    if (userPerms == groupPerms && userPerms == otherPerms && special == 0) 
                    {
                        buf.append("a="); //$NON-NLS-1$
                        appendPerms(buf, userPerms);
                    } 
                    else 
                    {
                        buf.append("u=");
                        appendPerms(buf, userPerms);
                        if ((special & SETUID) != 0) 
                        {
                            buf.append("s");
                        }
                        buf.append(",");
                        buf.append("g=");
                        appendPerms(buf, groupPerms);
                        if ((special & SETGID) != 0)
                        {
                            buf.append("s");
                        }
                        buf.append(",");
                        buf.append("o=");
                        appendPerms(buf, otherPerms);
                        if ((special & STICKY) != 0)
                        {
                            buf.append("t");
                        }
                    }
                    cachedToString = buf.toString();
                    break;
                case WILDCARD:
                    cachedToString = "*";
                    break;
                }
            }
            return cachedToString;
        }

        private void appendPerms(StringBuilder buf, int perms) 
        {
            if ((perms & PERM_READ) != 0) 
            {
                buf.append("r");
            }
            if ((perms & PERM_WRIT) != 0)
            {
                buf.append("w");
            }
            if ((perms & PERM_EXEC) != 0)
            {
                buf.append("x");
            }
        }
}
