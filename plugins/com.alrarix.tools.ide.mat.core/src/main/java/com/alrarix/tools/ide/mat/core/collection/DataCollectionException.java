/*
 * Checked exception thrown by the data collection interfaces when an operation fails; its four
 * constructors take a message, a cause, both or neither and pass them unchanged to Exception.
 */
package com.alrarix.tools.ide.mat.core.collection;

public class DataCollectionException extends Exception {
   
	private static final long serialVersionUID = 1L;

	public DataCollectionException() {
    }
    
    public DataCollectionException(String msgs, Throwable t) {
        super(msgs, t);
    }
    
    public DataCollectionException(String msgs){
    	super(msgs);
    }
    
    public DataCollectionException(Throwable t){
    	super(t);
    }
}
