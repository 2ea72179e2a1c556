package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting;

/**
 * Data results that can provide their own formatted string representation.
 */
public interface IDataStringFormatter {
    /**
     * Format mode to let the object that is formatting its data determine the best format automatically (for example:string vs byte array) 
     */
    public static final int FORMAT_NATURAL = 0;
    /**
     * Format mode that means display the data in Decimal 
     */
    public static final int FORMAT_DEC = 1;
    /**
     * Format mode that means display the data in Hexadecimal 
     */
    public static final int FORMAT_HEX = 2;
    /**
     * Format mode that means display the data in Octal 
     */
    public static final int FORMAT_OCT = 3;
    /**
     * Format mode that means display the data in Binary Digits 
     */
    public static final int FORMAT_BIN = 4;
    /**
     * Format mode that means display the data in char 
     */
    public static final int FORMAT_CHAR = 5;
    
    /**
     * Returns a best guess formatted string for data string  
     * @return A formatted data string
     */
    public String getFormattedString();
}
