/*
 * Turns trace condition objects into table cell text for a JFace table viewer. A configurable
 * array maps each column position to one of four condition attributes. That array decides both the
 * header labels from getColumnHeaders and which attribute getColumnText renders for each column
 * index. Event names come from a name interpreter built from the event provider, so
 * setEventProvider has to run before event cells that name a specific class are drawn. No images
 * are supplied.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;

import java.util.Properties;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ConditionLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/**
	 * Column ids stored in fConfiguredElements. Each value also indexes header_names, so the
	 * constants and that array must stay in the same order.
	 */
	public static final int CONDITION_NAME=0;
	public static final int CONDITION_ELEMENTS=1;
	public static final int CONDITION_EVENT=2;
	public static final int CONDITION_DATA=3;
	
	
	final String[] header_names={"Name","Elements","Event","Data"};
	/**
	 * Maps column position to a CONDITION_* id. The no-argument constructor leaves a single column
	 * holding 0, which shows just the name.
	 */
	int[] fConfiguredElements;
	ITraceEventProvider fEventProvider;
	TraceEventNameInterpreter fNameInterpreter;
	
	public ConditionLabelProvider(){
		fConfiguredElements=new int[1];
	}
	public ConditionLabelProvider(int[] headers){
		fConfiguredElements=headers;
	}
	public void setEventProvider(ITraceEventProvider provider) {
		fEventProvider=provider;
		// The interpreter is built here and not in the constructor, so getColumnText's event case
		// needs this call first or fNameInterpreter is null.
		fNameInterpreter=new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
	}
	public String[] getColumnHeaders(){
		String[] ret=new String[fConfiguredElements.length];
		for(int i=0;i<ret.length;i++){
			// An id past the header table yields "??" rather than an exception; for example, id 5
			// gives "??" and id 2 gives "Event".
			if(fConfiguredElements[i]>=header_names.length)
				ret[i]="??";
			else
				ret[i]=header_names[fConfiguredElements[i]];
		}
		return ret;
	}
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * columnIndex picks the CONDITION_* id configured for that column.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof ITraceEventCondition))
			return "??";
		ITraceEventCondition sc=(ITraceEventCondition) element;
		TraceEventCondition tc;
		try{
			// Only TraceEventCondition carries element IDs, event class, event code and
			// properties. For any other condition type tc stays null, and those columns render
			// empty.
			tc=(TraceEventCondition)element;
		}catch(Exception e){
			tc=null;
		}
		// A column index outside the configured array maps to -1, which falls to the default case
		// and renders an empty cell.
		switch((columnIndex>=0 && columnIndex<fConfiguredElements.length) ? fConfiguredElements[columnIndex] : -1){
		case CONDITION_NAME:
			return sc.getConditionName();
		case CONDITION_ELEMENTS:
			if(tc==null)return "";
			String[] ids=tc.getTraceElementIDs();
			// A null ID array means the condition is not limited to particular elements. Otherwise
			// the IDs are joined, so {"cpu0","cpu1"} gives "cpu0, cpu1".
			if(ids==null)return "All Elements";
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<ids.length;i++){
				if(i!=0)sb.append(", ");
				sb.append(ids[i]);
			}
			return sb.toString();
		case CONDITION_EVENT:
			if(tc==null)return "";
			int evclass=tc.getTraceEventClass();
			int evcode=tc.getTraceEventCode();
			// -1 is the wildcard for both fields: class -1 matches every event, and code -1
			// matches every event of the class.
			if(evclass==-1)return "All Events";
			if(evcode==-1)return new StringBuffer("All ").append(fNameInterpreter.getClassString(evclass)).append(" events").toString();
			// Class and code are OR-ed into one value, which is passed to both name lookups to get
			// the class and event names.
			evclass |=evcode;
			return new StringBuffer(String.valueOf(fNameInterpreter.getClassString(evclass))).append(" ").append(fNameInterpreter.getEventString(evclass)).toString();
		case CONDITION_DATA:
			Properties prop=(tc==null) ? null : tc.getConditionProperties();
			if(prop==null)return "";
			StringBuffer buffer=new StringBuffer("Hey fill me in");
			return buffer.toString();
		default:
			return "";
		}
	}	
}
