package com.alrarix.tools.utils.ui.views;

import org.eclipse.jface.text.ITextStore;

/**
 * ITextStore backed by a StringBuffer. bufferSize is only an initial capacity, not a limit on
 * content.
 */
public class ConsoleOutputTextStore implements ITextStore {
    
    private StringBuffer fBuffer;
    
    public ConsoleOutputTextStore(int bufferSize) {
        fBuffer= new StringBuffer(bufferSize);
    }
    
    /*
     * @see org.eclipse.jface.text.ITextStore#get(int)
     */
    public char get(int pos) {
        return fBuffer.charAt(pos);
    }

    /*
     * @see org.eclipse.jface.text.ITextStore#get(int, int)
     */
    public String get(int pos, int length) {
        // pos and pos+length must lie within the buffer, otherwise
        // StringIndexOutOfBoundsException.
        return fBuffer.substring(pos, pos+length);
    }

    /*
     * @see org.eclipse.jface.text.ITextStore#getLength()
     */
    public int getLength() {
        return fBuffer.length();
    }

    /*
     * @see org.eclipse.jface.text.ITextStore#replace(int, int, java.lang.String)
     */
    public void replace(int pos, int length, String text) {
        // Null text counts as empty, so the call deletes the range.
        if (text == null)
            text= ""; //$NON-NLS-1$
        fBuffer.replace(pos, pos+length, text);        
    }

    /*
     * @see org.eclipse.jface.text.ITextStore#set(java.lang.String)
     */
    public void set(String text) {
        // Replaces the buffer, discarding any capacity set earlier.
        fBuffer= new StringBuffer(text);
    }

    /**
     * Sets the minimal buffer size of this store.
     *
     * @param bufferSize the minimal size of the buffer
     */
    public void setMinimalBufferSize(int bufferSize) {
        fBuffer.ensureCapacity(bufferSize);
    }
    
}
