/*
 * Labels the call stack view. Stack-frame rows get a fixed image and a text made of the depth, a
 * bracketed hex address and, when a symbol resolves, the function name with its source file and
 * start line. Other elements fall through to ElementLabelProvider. getFunctionDetails finds an
 * InterruptIPToAddressDataExtractor from the frame's trace event, then the process owning that
 * event, then the execution unit at a given event, and finally translates the address. getText
 * looks up the event at the focused cycle through the stored provider, so setEventProvider and
 * setPositionFocus must be called first. Both colours are null, which leaves the viewer defaults.
 */
package com.alrarix.tools.ide.SystemProfiler.callstack.views;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor.InterruptIPToAddressDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackNode;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.statestack.ThreadStatePlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.utils.Fmt;

import java.io.File;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CallStackTreeLabelProvider extends ElementLabelProvider implements IColorProvider {

	
	public CallStackTreeLabelProvider() {
		super();
	}
	
	public Image getImage(Object element) {
		if (element instanceof CallStackNode.ICallStackNodeDetails) {
			return ThreadStatePlugin.getDefault().getImageRegistry().get("STACKFRAME");
		}
		return super.getImage(element);
	}

	public String getText(Object element) {
		if (element instanceof CallStackNode.ICallStackNodeDetails) {
			CallStackNode.ICallStackNodeDetails cs = (CallStackNode.ICallStackNodeDetails) element;
			// This needs a non-null provider from setEventProvider, and it uses the event at the
			// focused cycle rather than the frame's own event.
			ICodeSymbol functionDetails = getFunctionDetails(cs, eventProvider.getEventByCycle(focusedCycle));
			long address = cs.getAddress();
			String addressStr = "[" + Fmt.toHex(8, address) + "]";
			if (functionDetails != null && functionDetails.getName() != null) {
				String name = functionDetails.getName();
				String file = functionDetails.getFilenameStr();
				if (file != null) file = new File(file).getName();
				String loc = (file == null) ? "" : " (" + file + ":" + functionDetails.getStartLine() + ")";
				return cs.getStackDepth() + " " + addressStr + " " + name + loc;
			}
			else {
				// With no symbol, or a symbol without a name, only the depth and the address
				// remain.
				return cs.getStackDepth() + " " + addressStr;
			}
		}
		return super.getText(element);
	}
	
	public Color getBackground(Object element) {
		return null;
	}
	
	public Color getForeground(Object element) {
		return null;
	}
	

	/**
	 * Returns null when any step fails: no matching extractor, an owner that is neither a thread
	 * nor a process, or no execution unit. The extractor and the process come from the frame's own
	 * trace event, while ev selects the execution unit.
	 */
	public static ICodeSymbol getFunctionDetails(CallStackNode.ICallStackNodeDetails nodeDetails, TraceEvent ev) {
		ICodeSymbol result = null;

		InterruptIPToAddressDataExtractor extractor = getInterruptIPToAddressDataExtractor(nodeDetails.getTraceEvent());
		if (extractor != null) {
			ITraceElement owner = findProcess(nodeDetails.getTraceEvent().getOwner());
			if (owner != null) {
				AddressTranslator executionUnit = extractor.findExecutionUnit(ev, owner);	
				if (executionUnit != null) {
					// The cast to int means only the low 32 bits of the address are translated.
					result = executionUnit.translateAddress((int) nodeDetails.getAddress(), BinaryBlock.LIFETIME_INFINITE);
				}
			}
		}
		return result;
	}
	
	/**
	 * A thread maps to its parent, which is cast to a process; a process maps to itself; anything
	 * else gives null.
	 */
	private static TraceProcessElement findProcess(ITraceElement element) {
		if (element instanceof TraceThreadElement) {
			return (TraceProcessElement) ((TraceThreadElement) element).getParent();
		}
		else if (element instanceof TraceProcessElement) {
			return (TraceProcessElement) element;
		}
		
		return null;
	}

	/**
	 * Unwraps a context extractor to its real extractor. It then accepts either a direct match or
	 * the first matching member of a compound extractor.
	 */
	private static InterruptIPToAddressDataExtractor getInterruptIPToAddressDataExtractor(TraceEvent ev) {
		Object dataExtractor = ev.getEventProvider().getDataExtractionManager().getDataExtractor(ev);
		if (dataExtractor instanceof DataExtractionManager.ContextDataExtractor) {
			dataExtractor = ((DataExtractionManager.ContextDataExtractor) dataExtractor).getRealDataExtractor();
		}
		if (dataExtractor instanceof InterruptIPToAddressDataExtractor) {
			return (InterruptIPToAddressDataExtractor) dataExtractor;
		}
		else if (dataExtractor instanceof CompoundDataExtractor) {
			CompoundDataExtractor cde = (CompoundDataExtractor) dataExtractor;
			IDataExtractor[] dataExtractors = cde.getDataExtractors();
			for (int i = 0; i < dataExtractors.length; i++) {
				IDataExtractor extractor = dataExtractors[i];
				if (extractor instanceof InterruptIPToAddressDataExtractor) {
					return (InterruptIPToAddressDataExtractor) extractor;
				}
			}
		}
		return null;
	}
	
	public class FunctionDetails {
		
		public FunctionDetails(String file, int line, String function) {
			super();
			this.file = file;
			this.line = line;
			this.function = function;
		}
		public String getFile() {
			return file;
		}
		public int getLine() {
			return line;
		}
		public String getName() {
			return function;
		}
		private String file;
		private int line;
		private String function;
	}
	
	public void setPositionFocus(long startCycle) {
		// Only stores the cycle; the view does the refreshing.
		this.focusedCycle = startCycle;
	}
	
	public void setEventProvider(ITraceEventProvider eventProvider) {
		this.eventProvider = eventProvider;
	}
	
	private long focusedCycle;
	private ITraceEventProvider eventProvider;
}
