/*
 * Shows the state of the plugin's shared TFTP server, with one progress entry per transfer, in an
 * Eclipse view. createPartControl builds a header of host, port and file-location labels above a
 * scrolled column of entries, then registers the view as the server's listener. The server's
 * callbacks move onto the UI thread with syncExec, where they refresh the header or add an entry.
 * Entries live both as children of content and in status_areas, with last_added marking where the
 * next one goes. The toolbar's clear action removes finished entries from both.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.ITftpRequest;
import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.ITftpServerListener;
import com.alrarix.tools.ide.tftp.core.IUdpServer;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.core.TftpStreamProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class TftpView extends ViewPart implements ITftpServerListener {

    private Composite panel;
    private Label ip,port,file_loc;
    /**
     * Every live entry in the order it was added, kept in step with the children of content so
     * clearing can find and dispose finished ones.
     */
    private Vector status_areas=new Vector(8); 
    private ScrolledComposite scroller;
    private Composite content;
    /**
     * The newest entry still present, or null when there is none.
     */
    private TransfserStatusControl last_added=null;
    private TftpStreamDropDownAction streamDropDown;    
    ClearAction clearAction;
    private Label errorMessage;
    
    public void addTransferControl(ITftpRequest request){
        // The group is created as the last child of content, and moveAbove then puts it before the
        // previous newest; GridLayout places children in that order. Adding A and then B leaves B
        // drawn above A, so the list reads newest first.
        TransfserStatusControl control = new TransfserStatusControl(content, request);
        if(last_added!=null){
            control.getControl().moveAbove(last_added.getControl());
        }
        last_added = control;
        status_areas.add(control);
        updateScrollArea();
    }

    public TransfserStatusControl [] getTranferControls(){
        return (TransfserStatusControl [])status_areas.toArray(
                                            new TransfserStatusControl[status_areas.size()]);
    }

    /**
     * The content's natural size (-1 is SWT.DEFAULT) becomes the scroller's minimum, so scrollbars
     * appear once the entries outgrow the view; otherwise expand mode stretches the content to
     * fill the visible area.
     */
    protected void updateScrollArea() {
        content.layout(true);
        Point p = content.computeSize(-1, -1);
        scroller. setMinWidth (p.x);
        scroller. setMinHeight (p.y);
        scroller. update ();       
    }

    public void dispose() {
        // Unregisters first so server callbacks stop before the widgets they update are disposed.
        ITftpServer server = TftpPlugin.getDefault().getServer();
        if(server!=null) server.removeListener(this);
        super.dispose();
    }

    private void addToToolBar() {
        clearAction = new ClearAction(this);
        streamDropDown = new TftpStreamDropDownAction();
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        mgr.add(clearAction);
        mgr.add(streamDropDown);
    }

    public void createPartControl(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL));
        panel.setLayout(new GridLayout());
        Composite s1 = new Composite(panel, SWT.NONE);
        s1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout l1 = new GridLayout();
        l1.numColumns=2;
        s1.setLayout(l1);
        ControlFactory.createBoldLabel(s1, "Host IP: ");
        ip = new Label(s1, SWT.NONE);
        ControlFactory.createBoldLabel(s1, "Host Port: ");
        port = new Label(s1, SWT.NONE);
        ControlFactory.createBoldLabel(s1, "File search location: ");
        file_loc = new Label(s1, SWT.NONE);
        file_loc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        errorMessage = new Label(s1,SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan=2;
        errorMessage.setLayoutData(data);
        Label separator = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR ) ;
        GridData d = new GridData( SWT.HORIZONTAL | SWT.SEPARATOR  );
        d.grabExcessHorizontalSpace = true ;
        d.horizontalSpan = 5 ;
        separator.setLayoutData(d) ;

        scroller = new ScrolledComposite (panel, SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        content = new Composite (scroller, SWT.NONE);
        content.setLayout(new GridLayout ());
        scroller.setContent (content);
        scroller.setExpandHorizontal (true);
        scroller.setExpandVertical (true);
        // The listener is added only after every label exists, because the callbacks write to
        // them; setServerInfo then fills the header once with the current state.
        ITftpServer server = TftpPlugin.getDefault().getServer();
        server.addListener(this); 
        setServerInfo(server);       
        addToToolBar();        
    }

    private void setServerInfo(ITftpServer server) {
        // When the server is running, the header shows the bound host name (or "Any local address"
        // for a wildcard bind, plus " via proxy"), the port and the provider name. When it is
        // stopped, the header shows blank fields and the server's error text, or empty text if
        // there is none.
        if(server.isStarted()){ // server is running 
            InetSocketAddress addr = server.getLocalSocketAddress();
            StringBuffer buff = new StringBuffer();
            if(addr !=null){
                buff.append(addr.getAddress().isAnyLocalAddress()
                            ? "Any local address"
                            : addr.getHostName());            	
                if(server.isProxied())buff.append(" via proxy");
                ip.setText(buff.toString()); 
                port.setText(Integer.toString((addr.getPort())));
            } else {
                buff.append("Address not set");
                ip.setText(buff.toString()); 
                port.setText(""); 
            }
            TftpStreamProvider  prov=server.getInputStreamProvider();
            file_loc.setText(prov==null? "<Not Set>":prov.getName());
            setContentDescription("TFTP Server is running");        
            errorMessage.setText("");        
        } else {
            setContentDescription("TFTP Server is not running");        
            ip.setText("");
            port.setText("");
            file_loc.setText("");
            String err = server.getServerError();
            errorMessage.setText(err == null ? "" : err);
        }
    }

    public void startRequest(final ITftpRequest request) {
        // syncExec holds the server thread until the entry is on screen. If the clear-completed
        // preference is set, finished entries are pruned first.
        panel.getDisplay().syncExec(
           new Runnable() {
               public void run() {                   
                   if(TftpServerGeneralPreferences.clearCompletedTransfers()) clearAction.run();
                   addTransferControl(request);
                   updateScrollArea();
                }
             });       
    }

    /**
     * Nothing to do here: each entry listens to its own request and marks itself finished.
     */
    public void finishRequest(ITftpRequest request) { }

    public void streamProviderChanged(final ITftpServer server) {
       if(panel !=null)
       panel.getDisplay().syncExec(
           new Runnable() {
               public void run() {
                   setServerInfo(server);
                  }             
           }
        );
    }

    /**
     * The status callback supplies an IUdpServer, which is cast so the same header refresh can be
     * reused.
     */
    public void serverStatusChanged(final IUdpServer server) {
        if(panel !=null)
        panel.getDisplay().syncExec(
            new Runnable() {
                public void run() {
                    setServerInfo((ITftpServer)server);
                   }             
            }
         );        
    }

    public void setFocus() {
        scroller.setFocus();
    }
    
    /**
     * Toolbar button that removes finished entries. It edits the outer view's status_areas and
     * last_added directly; view is that same instance.
     */
    private class ClearAction   extends Action
    {
        TftpView view;
        
        protected ClearAction(TftpView v){
          view=v;
          setToolTipText("Clear all completed transactions");
          setImageDescriptor(TftpPluginImages.getImageDescriptor("IMG_LCL_CLEAR"));           
        }
        
        public void run() {
            clear();
        }
        
        public void clear(){
          // Loops over an array copy so entries can be removed from the Vector along the way. With
          // A finished, B running and C finished, only B remains, and the groups for A and C are
          // disposed.
          TransfserStatusControl [] controls=view.getTranferControls();
          for (int i = 0; i < controls.length; i++) {
              if(controls[i].isFinished()){
                  status_areas.remove(controls[i]);
                  controls[i].dispose();                  
              }
          }          
          // last_added may point at a disposed entry, so it is reset to the last element, which is
          // the newest survivor.
          last_added=null;
          if(status_areas.size()>0){
              last_added =(TransfserStatusControl)status_areas.lastElement();
          }
          updateScrollArea();          
        }
    }
}
