/*
 * Wizard page where the user picks, through two read-only combos, the event class and event code a
 * condition matches. fillEventCombo asks the provider's processor manager for the
 * UniqueEventProcessor. It splits that processor's unique headers into class and code with
 * TraceCodes and groups the codes per class in fEventClasses. Entry 0 of each combo is an "All"
 * choice. The getters translate combo indexes back to class and code values through that map,
 * returning -1 for "All". Choosing a class rebuilds the code combo from the map.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ConditionEventPage extends WizardPage {
	Combo fComboEventClass;
	Combo fComboEventCode;
	ITraceEventProvider fEventProvider;
	int[] fEventHeaders;
	/**
	 * Maps each class value to the list of its code values. Class combo entries past index 0
	 * follow this map's key order.
	 */
	HashMap fEventClasses;
	int fCurrentEvent;
	
	/**
	 * The same half-screen-capped composite as the element page, with this page's message.
	 */
	static class RestrictedComposite extends Composite{
		final ConditionEventPage page;
		public RestrictedComposite(ConditionEventPage page, Composite parent, int flags){
			super(parent,flags);
			this.page=page;
			page.setMessage("Select events for condition");
			page.setTitle("Trace Condition Definition");
		}
		public Point computeSize(int wHint, int hHint, boolean changed){
			Point pt=super.computeSize(wHint, hHint, changed);
			
			Rectangle screen = Display.getCurrent().getBounds();
			if(pt.x>screen.width/2)pt.x=screen.width/2;
			if(pt.y>screen.height/2)pt.y=screen.height/2;
			return pt;
		}		
	}
	
	public ConditionEventPage(ITraceEventProvider provider, String pageName) {	
		super(pageName);
		fEventProvider=provider;
		fCurrentEvent=-1;
	}

	public ConditionEventPage(int header, String[] elementIDs, ITraceEventProvider provider, String pageName) {
		super(pageName);
		fEventProvider=provider;
		fCurrentEvent=header;
	}

	public void createControl(Composite parent) {
		// create the top level composite for the dialog
		Composite group = new RestrictedComposite(this,parent,SWT.NONE);
		group.setLayout(new GridLayout(1,false));
		group.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		Group eventGroup=new Group(group, SWT.NONE);
		eventGroup.setLayout(new GridLayout(4,false));
		eventGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		eventGroup.setText("Event Selection");
		
		Label lbl=new Label(eventGroup,SWT.NONE);
		lbl.setText("Class:");
		fComboEventClass=new Combo(eventGroup,SWT.READ_ONLY);
		fComboEventClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fComboEventClass.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				// The code combo is rebuilt before the container refresh, so validation sees the
				// new code list.
				updateEventCodeCombo();
				updatePageMessage();
			}});
		
		lbl=new Label(eventGroup,SWT.NONE);
		lbl.setText("Code:");
		fComboEventCode=new Combo(eventGroup,SWT.READ_ONLY);
		fComboEventCode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fComboEventCode.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				updatePageMessage();
			}});
		fillEventCombo();

		// set the dialog's composite
		setControl(group);
	}
	
	protected void updateEventCodeCombo(){
		int ev_class=-1;
		int index=fComboEventClass.getSelectionIndex();
		// "All Classes" disables the code combo but leaves its entries; getSelectedEventCode still
		// returns -1 here because it checks the class index first.
		if(index==0){
			fComboEventCode.setEnabled(false);
			return;
		}
		if(!fComboEventCode.isEnabled())fComboEventCode.setEnabled(true);
		fComboEventCode.removeAll();
		Integer[] ti=(Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		// Class combo index n maps to the key at position n-1, since entry 0 is "All Classes".
		// This relies on fEventClasses being unchanged since the combo was filled, so the key
		// order is the same.
		ev_class=ti[index-1].intValue();
		TraceEventNameInterpreter nameInterpreter=new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
		// Code entry 0 is the class-wide wildcard, so code entry n maps to the code at position
		// n-1 in the class's list.
		fComboEventCode.add(new StringBuffer("All ").append(nameInterpreter.getClassString(ev_class)).append(" Events").toString());
		ArrayList al=(ArrayList)fEventClasses.get(ti[index-1]);
		for(int i=0;i<al.size();i++){
			String str=nameInterpreter.getEventString(ev_class, ((Integer)al.get(i)).intValue());
			fComboEventCode.add(str);
		}
		// Each class change resets the code choice to its "All" entry.
		fComboEventCode.select(0);
	}
	
	/**
	 * Cached after the first successful lookup, so later pages skip Class.forName.
	 */
	private static Class uniqueEventProcessorClass;
	
	private void fillEventCombo(){
		fComboEventClass.add("All Classes");
		fComboEventClass.select(0);
		ITraceEventProcessorManager manager = fEventProvider.getTraceEventProcessorManager();
		Class c=uniqueEventProcessorClass;
		if(c==null){
			try {
				c=Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
			} catch (ClassNotFoundException e) {
				// A failed lookup surfaces as an Error rather than a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			uniqueEventProcessorClass=c;
		}
		UniqueEventProcessor processor = (UniqueEventProcessor)manager.getDataProcessorByClass(c,null);
		// Without the processor, the class combo holds only "All Classes" and the code combo stays
		// empty. Index 0 is then the only choice, so the getters return -1 without reading the
		// still-null map.
		if(processor==null)return;
		int[] fEventHeaders=processor.getUniqueHeaders();
		
		fEventClasses=new HashMap();
		for(int i=0;i<fEventHeaders.length;i++){
			// A class seen in several headers collects all its codes in one list, in header order.
			Integer eventClass=new Integer(TraceCodes.getEventClass(fEventHeaders[i]));
			Integer eventCode=new Integer(TraceCodes.getEventCode(fEventHeaders[i]));
			ArrayList codes=(ArrayList) fEventClasses.get(eventClass);
			if(codes==null){
				codes=new ArrayList();
				fEventClasses.put(eventClass,codes);
			}
			codes.add(eventCode);
		}
		TraceEventNameInterpreter nameInterpreter=new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
		Integer[] ti=(Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		for(int i=0;i<ti.length;i++){
			fComboEventClass.add(nameInterpreter.getClassString(ti[i].intValue()));
		}
		// Until a class is chosen, the code combo offers only "All Events".
		fComboEventCode.add("All Events");
		fComboEventCode.select(0);
	}
	
		
	public boolean isPageComplete(){
		setErrorMessage(null);
		// Any combination is accepted, including all classes with all events.
		return true;
	}
	
	public int getSelectedEventCode(){
		int ev_class=-1;
		int ev_code=-1;
		int index=fComboEventClass.getSelectionIndex();
		// Returns -1 for "All Classes" or the class-wide entry. Otherwise, for example, class
		// index 2 and code index 3 give the third code listed under the second key of
		// fEventClasses.
		if(index==0)return -1;
		Integer[] ti=(Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		ev_class=ti[index-1].intValue();
		index=fComboEventCode.getSelectionIndex();
		if(index==0)return -1;
		ArrayList al=(ArrayList)fEventClasses.get(new Integer(ev_class));
		ev_code=((Integer)al.get(index-1)).intValue();
		return ev_code;
	}
	
	public int getSelectedEventClass(){
		int ev_class=-1;
		int index=fComboEventClass.getSelectionIndex();
		if(index==0)return -1;
		Integer[] ti=(Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		ev_class=ti[index-1].intValue();
		return ev_class;
	}
	

	
	protected void updatePageMessage(){
		getContainer().updateMessage();
		getContainer().updateButtons();
	}
}
