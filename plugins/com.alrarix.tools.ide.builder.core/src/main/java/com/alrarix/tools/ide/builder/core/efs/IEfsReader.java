package com.alrarix.tools.ide.builder.core.efs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implement this interface to create an EFS file reader.
 * To extend our current implementation of the EFS file reader, use 
 * EfsReader.
 * <br><br>
 * <b>Note:</b> Within the Builder plug-in, the primary implementer of this interface is 
 * EfsReader.  You should implement all methods in this interface.
 * 
 * @see EfsReader
 */
public interface IEfsReader {
    /**
     * Set the input stream we are reading from.
     * @param in
     * @throws IOException
     */
    public void setInputStream(InputStream in) throws IOException;
    
    /**
     * Set the object model we are populating.
     * @param model
     */
    public void setModel(IEfsModel model);
    
    /**
     * Process the data.  Either call dispose() after processData() or call
     * setInputStream() after you are done to create the object data.
     * @throws IOException
     */
    public void processData() throws IOException;
    
    /**
     * Dispose of all resources held by this object before it is GC'ed.
     */
    public void dispose();
}
