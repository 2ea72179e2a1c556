package com.alrarix.tools.ide.tftp.core;

import org.eclipse.core.runtime.IStatus;

/**
 * Provides feedback on the status of a TFTP Request that is being handled currently.
 * <p>Clients wishing to be informed of TFTP server request status should implement
 * this interface.
 * </p>
 */

public interface ITftpRequestListener {

    /**
     * Called when {@link ITftpServer} starts processing a request. Progress
     * is subsequently reported back via the {@link #worked(ITftpRequest, long)}
     * method.
     * @param request servicing this request
     * @param streamSize length of requested stream
     */
    public void start(ITftpRequest request, long streamSize);
    
    /**
     * Called when {@link ITftpServer} encounters an error or has additional information
     * about the transfer.
     * @param request servicing this request
     * @param status - the status describing the error or information
     */
    public void status(ITftpRequest request, IStatus status);
    
    /**
     * Called when {@link ITftpServer} has completed processing this request.
     * @param request servicing this request
     */
    public void finish(ITftpRequest request);
    
    /**
     * Called to indicate progress of servicing this request.
     * @param request servicing this request
     * @param work - the amount of content that has been transfered.
     */
    public void worked(ITftpRequest request, long work);
    
}
