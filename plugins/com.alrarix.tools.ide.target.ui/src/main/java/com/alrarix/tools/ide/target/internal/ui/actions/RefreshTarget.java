/*
 * Refreshes the data of the target systems behind the selected elements, and repeats the refresh
 * while the set of needed requests keeps changing. run maps the selection to distinct system
 * elements. buildRequests asks the update controller registered under siteID for refresh requests
 * covering keys plus every participant's keys and elements. The private run starts them all with
 * one shared RefreshListener. That listener counts completions; when the last one arrives it
 * rebuilds the requests and, if they no longer match the ones just run, starts a new round, unless
 * any request aborted or failed.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

public class RefreshTarget extends SelectionProviderAction {
    
    /**
     * Identifier of the update controller that builds the requests; keys are the data keys
     * refreshed for the selected systems.
     */
    private final String siteID;
    private final DataKey[] keys;

    public RefreshTarget(ISelectionProvider provider, DataKey[] keys, String siteID) {
        super(provider, "Refresh"); //$NON-NLS-1$
        this.siteID = siteID;
        this.keys = keys;
    }

    /**
     * Only the first element decides enablement; if it is not a target data element the enabled
     * state is left as it was.
     */
    public void selectionChanged(IStructuredSelection selection) {
        Object obj = selection.getFirstElement();
        if (obj instanceof ITargetDataElement) {
            ITargetDataElement element = (ITargetDataElement) obj;
            setEnabled(element.getTargetModel().getConnection().isConnected());
        }
    }

    public void run() {
        IStructuredSelection selection = getStructuredSelection();
        ArrayList refreshElements = new ArrayList();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof ITargetDataElement) {
                ITargetDataElement element = (ITargetDataElement) item;
                // Each element is replaced by its system element and duplicates are dropped, so
                // two processes on one target yield a single system to refresh.
                ITargetDataElement system = SystemHelper.getSystem(element);
                if (!refreshElements.contains(system)) refreshElements.add(system);
            }
        }
        run((ITargetDataElement[]) refreshElements.toArray(new ITargetDataElement[refreshElements.size()]));
    }

    private void run(ITargetDataElement[] elements) {
        ITargetRefreshRequest[] requests = buildRequests(elements);
        RefreshListener listener = new RefreshListener(elements, requests);
        try {
            // Every request shows progress, disposes itself when done and reports to the shared
            // listener, which is attached before start so an early completion is still counted. A
            // CoreException stops the remaining requests from starting and is shown in an error
            // dialog.
            for (int i = 0; i < requests.length; i++) {
                requests[i].showProgress(true);
                requests[i].setDisposeOnCompletion(true);
                requests[i].addRefreshListener(listener);
                requests[i].start();
            }
        } catch (CoreException e) {
            TargetUIPlugin.errorDialog(TargetUIPlugin.getShell(), "Internal Error", e.getLocalizedMessage(), e); //$NON-NLS-1$
        }
    }

    private ITargetRefreshRequest[] buildRequests(ITargetDataElement[] elements) {
        IUpdateController controller = TargetCorePlugin.getDefault().getUpdateMananger()
                .getUpdateController(siteID);
        // Stays empty when no controller is registered for siteID, in which case nothing is
        // started.
        ITargetRefreshRequest[] requests = new ITargetRefreshRequest[0];
        if (controller != null) {
            requests = controller.buildRefreshRequests(keys, elements, RefreshIndex.NOW, null);
            IUpdateSiteParticipant[] participants = controller.getParticipants();
            for (int i = 0; i < participants.length; i++) {
                // Each call receives the array built so far and its result replaces it, so
                // participant requests are added to those built for the selection.
                requests = controller.buildRefreshRequests(participants[i].getKeys(), participants[i]
                        .getElements(), RefreshIndex.NOW, requests);
            }
            return requests;
        }
        return requests;
    }

    /**
     * Tracks one round of requests: requests and elements are that round's inputs,
     * requestsFinished counts completed target requests and requestAbort is set by any abort or
     * failure.
     */
    public class RefreshListener implements IRefreshListener {

        private final ITargetRefreshRequest[] requests;
        private final ITargetDataElement[] elements;
        private int requestsFinished;
        private boolean requestAbort;

        public RefreshListener(ITargetDataElement[] elements, ITargetRefreshRequest[] requests) {
            this.requests = requests;
            this.elements = elements;
        }

        public void refreshAborted(IRefreshRequest request) {
            requestAbort = true;
        }

        public void refreshFailed(IRefreshRequest request, String reason) {
            requestAbort = true;
        }

        public void refreshed(IRefreshRequest request) {}

        public void targetRefreshComplete(ITargetRefreshRequest request) {
            // After an abort or failure no completion is counted, so the refresh is never repeated
            // for this round.
            if (requestAbort) return;
            requestsFinished++;
            // With three requests, the third completion triggers the comparison with a freshly
            // built set.
            if (requestsFinished == requests.length) {
                // Refresh again if the set of requests changed while refreshing
                ITargetRefreshRequest[] newRequests = buildRequests(elements);
                if (newRequests.length != requests.length) {
                    // run creates a new listener, so the next round starts counting from zero.
                    run(elements);
                    return;
                }
                for (int i = 0; i < newRequests.length; i++) {
                    // Every new request must match some old one; once the counts are equal, old
                    // requests are not checked for a new counterpart.
                    if (!hasMatchingTargetRequest(newRequests[i], requests)) {
                        run(elements);
                        return;
                    }
                }
            }
        }

        /**
         * A target request matches when some old one has the same number of inner requests and
         * each new inner request matches one of them by element and keys, in any order.
         */
        private boolean hasMatchingTargetRequest(ITargetRefreshRequest request, ITargetRefreshRequest[] requests) {
            for (int i = 0; i < requests.length; i++) {
                IRefreshRequest[] refreshRequests = requests[i].getRefreshRequests();
                IRefreshRequest[] newRequests = request.getRefreshRequests();
                if (refreshRequests.length == newRequests.length)
                {
                    int j = 0;
                    for (; j < newRequests.length; j++) {
                        if (!hasMatchingRequest(newRequests[j], refreshRequests))
                            break;
                    }
                    if (j == newRequests.length)
                        return true;
                }
            }
            return false;
        }

        /**
         * Elements are compared with equals and key arrays with Arrays.equals, so key order
         * matters: keys [A, B] do not match [B, A].
         */
        private boolean hasMatchingRequest(IRefreshRequest request, IRefreshRequest[] refreshRequests) {
            for (int i = 0; i < refreshRequests.length; i++) {
                if (request.getElement().equals(refreshRequests[i].getElement())
                        && Arrays.equals(request.getKeys(),refreshRequests[i].getKeys())) return true;
            }
            return false;
        }
    }
}
