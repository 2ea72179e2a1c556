/*
 * Picks an icon from the plugin's image registry for one column of a trace event row, chosen from
 * the event's class and code. Only widgetIndex 5 gets an image; every other column gets null.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventImageProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.utils.nto.QNXKerCalls;

import org.eclipse.swt.graphics.Image;

public class NeutrinoTraceEventImageProvider implements ITraceEventImageProvider {

    /**
     * Indexed directly by thread state event code, so entry order must match the codes; it has 21
     * entries, covering codes 0 to 20.
     */
    private static String[] stateMap = {
        "THDEAD_IMAGE",
        "THRUNNING_IMAGE",
        "READY_IMAGE",
        "THSTOPPED_IMAGE",
        "THSEND_IMAGE",
        "THRECEIVE_IMAGE",
        "THREPLY_IMAGE",
        "THSTACK_IMAGE",
        "THWAITTHREAD_IMAGE",
        "THWAITPAGE_IMAGE",
        "THSIGSUSPEND_IMAGE",
        "THSIGWAITINFO_IMAGE",
        "THNANOSLEEP_IMAGE",
        "THMUTEX_IMAGE",
        "THCONDVAR_IMAGE",
        "THJOIN_IMAGE",
        "THINTR_IMAGE",
        "THSEM_IMAGE",
        "THWAITCTX_IMAGE",
        "THNETSEND_IMAGE",
        "THNETREPLY_IMAGE",
    };

    public Image getImage( TraceEvent event, int widgetIndex ) {

        switch( widgetIndex ) {
		case 5:
			// A class with no matching case, or a case that breaks out, ends at the final return
			// null.
			switch( TraceCodes.getEventClass( event.header )  ) {
			case 1:
			case 5:
			case 6:
				return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "EVENT_IMAGE" );
			case 2:
				// Kernel-call events get an enter or exit icon from QNXKerCalls; if the code is
				// neither, the method returns null.
				if( QNXKerCalls.isKernelEntry(event.getEventCode()) ) {
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "KERENTER_IMAGE" );
				} else if( QNXKerCalls.isKernelExit(event.getEventCode()) ) {
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "KEREXIT_IMAGE" );
				}
				break;
			case 3:
				// Only codes 1 to 4 have interrupt icons; other codes break out and return null.
				switch( event.getEventCode() ) {
				case 1:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "INTENTER_IMAGE" );
				case 2:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "INTEXIT_IMAGE" );
				case 3:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "USRINTENTER_IMAGE" );
				case 4:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "USRINTEXIT_IMAGE" );
				}
				break;
			case 4:
                // This class reads the code from the header through TraceCodes, while classes 2
                // and 3 use event.getEventCode().
                switch( TraceCodes.getEventCode( event.header ) ) {
                case 24:
                case 25:
                case 50:
                case 51:
                        return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "THREAD_IMAGE" );
                case 64:
                case 128:
                case 192:
                case 256:
                    return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "PROCESS_IMAGE" );
                default:
                	// Thread state events map directly onto the state image table
                	int code = TraceCodes.getEventCode( event.header );
                	// Codes past the end of stateMap, for example 21, get no icon.
                	if(code < stateMap.length) {
                		return SystemProfilerUIPlugin.getDefault().getImageRegistry().get(stateMap[code]);
                	} else {
                		return null;
                	}
                	
                }
			// Every class 7 event gets the message icon, whatever its code.
			case 7: 
                return SystemProfilerUIPlugin.getDefault().getImageRegistry().get( "MESSAGE_IMAGE" );
			}
		}
		return null;
	}
}
