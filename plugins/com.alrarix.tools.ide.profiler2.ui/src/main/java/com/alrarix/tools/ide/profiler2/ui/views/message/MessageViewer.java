/*
 * Shows a profiler view's status when there is nothing else to display. applyData looks at the
 * session of the current data and posts an info, error or warning message on the parent view; for
 * a closed session it also puts a hint into a single label. That label lives in an inner composite
 * built by createControl, which must run before getControl, refresh, applyData or dispose, since
 * each of these uses the composite. Input and selection are not kept, so getInput and getSelection
 * return null and their setters do nothing.
 */
package com.alrarix.tools.ide.profiler2.ui.views.message;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MessageViewer extends AbstractProfilerViewer {
    /**
     * Null until createControl runs.
     */
    MessageComposite control;

    class MessageComposite extends Composite {
        Label         messageLabel;

        public MessageComposite( Composite parent,int style ) {
            super( parent,style );
            createControl();
        }

        private void createControl() {
            Composite panel=this;
            panel.setLayout(new GridLayout(1,false));
            messageLabel=new Label(panel,SWT.NONE);
            messageLabel.setLayoutData(new GridData());
        }

    }
    
    public MessageViewer( ExecutionTimeView executionTimeView ) {
        super( executionTimeView );
    }

    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public Object getInput() {
        return null;
    }

    @Override
    public ISelection getSelection() {
        return null;
    }

    @Override
    public void refresh() {
        // Passing true makes the layout recompute cached sizes, so the label widens to fit text
        // set after the first layout.
        control.layout(true);
    }
    
    @Override
    protected void applyData() {
        IQSession session = getData().getSession();
        // Cleared first so that a hint left by an earlier closed session does not stay visible. An
        // open session with no error leaves the label empty and sets no message here.
        control.messageLabel.setText("");
        if (session == null) {
            parentView.setInfoMessage("Click on Application Profiler session to populate the view");
        } else  if ( session.getErrorMessage() != null ) {
            parentView.setErrorMessage("Session '" + session.getFullName() + "' has an error: " + session.getErrorMessage());
        } else if ( !session.isOpen() ) {
            parentView.setWarningMessage("Session '" + session.getFullName() + "' is closed");
            control.messageLabel.setText("Double click on session element to open it.");
            refresh();
        }
    }
    
    @Override
    public void setInput( Object obj ) {
    }

    @Override
    public void setSelection( ISelection selection,boolean b ) {
    }

    @Override
    public void createControl( Composite parent ) {
        control=new MessageComposite(parent,SWT.NONE);
    }

    @Override
    public ViewColumnManager getColumnManager() {
        return null;
    }

    @Override
    public Viewer getViewer() {
        return this;
    }

    @Override
    public void dispose() {
        control.dispose();
    }

    @Override
    public boolean isApplicable( IProfilerURI uriData ) {
        return true;
    }

}
