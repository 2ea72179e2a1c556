/*
 * Picks the icon for a trace event row, but only in column 5; every other column gets null. Within
 * that column it branches on the event class id and then on the event id, fetching each icon by
 * key from the UI plugin's shared image registry. Any class and id pair it does not list gets
 * null.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventImageProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.utils.nto.QNXKerCalls;

import org.eclipse.swt.graphics.Image;

public class NeutrinoTraceEventImageProvider implements ITraceEventImageProvider {

	
	/**
	 * Indexed by event id for class 4 events: position n names the image for state n, in the same
	 * order as the state ids listed in StatesColorsContribution, from 0 dead through 20 netreply.
	 */
	private static String stateMap[] = {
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
	     "THNETREPLY_IMAGE"
	};
	
	public Image getImage(TraceEvent ev, int columnId) {
		
		switch(columnId) {
		case 5:
			switch(ev.getClassId()) {
			case 1:
			case 5:
			case 6:
				return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("EVENT_IMAGE");
			case 2:
				// kernel calls
				if (QNXKerCalls.isKernelEntry(ev.getEventId())) {
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("KERENTER_IMAGE");
				}
				if (QNXKerCalls.isKernelExit(ev.getEventId())) {
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("KEREXIT_IMAGE");
				}
				// An id that is neither an entry nor an exit leaves both switches and reaches the
				// final return null.
				break;
			case 3:
				// interrupts
				switch(ev.getEventId()) {
				case 1:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("INTENTER_IMAGE");
				case 2:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("INTEXIT_IMAGE");
				case 3:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("USRINTENTER_IMAGE");
				case 4:
					return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("USRINTEXIT_IMAGE");
				}
				return null;
			case 4:
				{
					// Every branch of this switch returns, so control never falls through into
					// case 7.
					switch(ev.getEventId()) {
						case 24:
						case 25:
						case 50:
						case 51:
							return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("THREAD_IMAGE");
						case 64:
						case 128:
						case 192:
						case 256:
							return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("PROCESS_IMAGE");
						default:
							// low ids are thread states
							if (ev.getEventId() < stateMap.length) {
								return SystemProfilerUIPlugin.getDefault().getImageRegistry().get(stateMap[ev.getEventId()]);
							}
							return null;
					}
				}
			case 7:
				return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("MESSAGE_IMAGE");
			}
			break;
		}
		return null;
	}

}
