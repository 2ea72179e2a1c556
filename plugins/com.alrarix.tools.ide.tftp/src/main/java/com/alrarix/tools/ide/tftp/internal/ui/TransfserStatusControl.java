/*
 * One transfer's entry in the TFTP view: a titled group holding the file name, a progress bar and
 * a status line. It registers as the request's stream listener on construction and removes itself
 * on finish. Transfer callbacks arrive off the UI thread and are passed to the display: start,
 * file and status wait for the UI, while progress updates are queued. The widget methods do
 * nothing once the group is disposed.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.ITftpRequest;
import com.alrarix.tools.ide.tftp.core.ITftpRequestListener;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

class TransfserStatusControl implements ITftpRequestListener {
    /**
     * The progress bar runs from 0 to this value, so each step is a tenth of a percent.
     */
    protected static final int PROGRESS_MAX = 1000;
    
    Group group;
    ProgressBar progressBar;
    Label filenameLabel;
    Label statusLabel;
    boolean finished;
    long streamSize;
    long streamPosition;
    private final Display display;
    public TransfserStatusControl (Composite parent, ITftpRequest request){
        display = parent.getDisplay();
        request.addStreamListener(this);
        group = new Group (parent,  SWT.SHADOW_ETCHED_IN);
        group.setLayout(new GridLayout());
        GridData g = new GridData(SWT.HORIZONTAL | SWT.SEPARATOR );
        g.grabExcessHorizontalSpace = true;
        group.setLayoutData(g);
        
        filenameLabel = new Label(group, SWT.NONE );
        GridData gg = new GridData(SWT.HORIZONTAL | SWT.SEPARATOR);        
        filenameLabel.setLayoutData(gg);
        filenameLabel.setText(request.getFilename());
        progressBar = new ProgressBar(group, SWT.SMOOTH | SWT.HORIZONTAL);
        GridData gp = new GridData(SWT.HORIZONTAL | SWT.FILL);
        gp.grabExcessHorizontalSpace = true;
        progressBar.setLayoutData(gp);        
        statusLabel = new Label(group, SWT.CENTER );
        GridData gs = new GridData(SWT.HORIZONTAL | SWT.FILL);
        gs.grabExcessHorizontalSpace = true;
        statusLabel.setLayoutData(gs);
        // The title is the remote host name; the filename label shows the requested name until
        // setFile replaces it.
        setTitle(request.getRemoteAddress().getHostName());
        setStatus("Idle.");
        finished=false;
    }
    
    public Control getControl(){
        return group;
    }
    
    public void dispose(){
        group.dispose();
    }
    
    public void setLayoutData(GridData gd){
        if(! group.isDisposed()){     
            group.setLayoutData(gd);
        }
    }

    protected void setTitle(String title) {
        if(! group.isDisposed()){        
            group.setText(title);
            group.update();
        }
    }

    protected void setStatus(String status) {
        if(! group.isDisposed()){        
            statusLabel.setText(status);
            statusLabel.update();
        }
    }
    
    /**
     * Resets the bar to 0 of PROGRESS_MAX and records the total that updateProgress divides by.
     */
    protected void startProgress(long size) {
        if(! group.isDisposed()){
            GridData gp = new GridData(SWT.HORIZONTAL | SWT.SEPARATOR);
            gp.grabExcessHorizontalSpace = true;
            setLayoutData(gp);
            progressBar.setMaximum(PROGRESS_MAX);
            progressBar.setMinimum(0);
            progressBar.setSelection(0);
            streamSize=size;
        }        
    }

    /**
     * streamPosition accumulates the deltas and is scaled against streamSize. With a size of 4096
     * and two deltas of 512, the position is 1024 and the bar is set to 250.
     */
    protected void updateProgress(long delta) {
        if(!group.isDisposed()){
            streamPosition+=delta;
            float percent= streamPosition/(float)streamSize*PROGRESS_MAX;
            progressBar.setSelection((int)percent); 
        }        
    }

    public boolean isFinished(){
        return finished;
    }
    
    public void start(final ITftpRequest request, final long size) {
        display.syncExec(
           new Runnable() {
               public void run() {
                   startProgress(size);
                }            
           }
        );        
    }

    public void finish(ITftpRequest request) {
        // ClearAction checks this flag. Removing the listener stops further callbacks from this
        // request.
        finished=true;
        request.removedStreamListener(this);        
    }

    public void setFile(ITftpRequest request, final File file) {
        display.syncExec(
           new Runnable() {
               public void run() {
                   if(filenameLabel.isDisposed()){
                       return;
                   }
                   String path=file.getPath();
                   String wsPath=ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
                   // Shows workspace-relative paths: with the root at /ws, /ws/proj/a.bin becomes
                   // proj/a.bin. Requiring the separator leaves /ws2/a.bin unchanged.
                   if(path.startsWith(wsPath+File.separator)){
                       path=path.substring(wsPath.length()+1);
                   }
                   filenameLabel.setText(path);
                }
            }
        );        
    }

    public void status(ITftpRequest request, final IStatus status) {
        display.syncExec(
           new Runnable() {
               public void run() {
                   setStatus(status.getMessage());
                }            
           }
        );       
    }

    public void worked(ITftpRequest request,final long delta) {
       // asyncExec lets the transfer thread continue without waiting on the UI for each block; the
       // queued updates still run in the order they were posted.
       display.asyncExec(
               new Runnable() {
                   public void run() {
                       updateProgress(delta);
                    }            
               }
            );             
    }    
}
