/*
 * Menu action that toggles ProcessView between categorized and flat thread columns. It rebuilds
 * the columns with the matching label provider, sets the content provider's flags, and re-sets the
 * input because the rebuild cleared it.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;

import org.eclipse.jface.action.Action;

final class CategorizeAction extends Action {
    final ProcessView processView;

    CategorizeAction(ProcessView processView, String string) {
        super(string);
        this.processView = processView;
    }

    /*
     * @see Action#run
     */
    public void run(){
        processView.categorize_mappings = !processView.categorize_mappings;
	    processView.build_interface(processView.categorize_mappings ? processView.tlblprovider_squish : processView.tlblprovider_flat);
	    NewTargetTreeContentProvider p = (NewTargetTreeContentProvider) processView.tviewer.getContentProvider();
	    // 6 and 4 are the same flag values createPartControl builds: 4, plus 2 when categorizing.
	    if( processView.categorize_mappings )
	        p.setFlags(6);
	    else
			p.setFlags(4);
	    processView.tviewer.setInput(processView.processes);
    }
}
