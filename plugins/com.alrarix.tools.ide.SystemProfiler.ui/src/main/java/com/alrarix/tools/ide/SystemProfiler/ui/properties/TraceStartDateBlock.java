/*
 * Lets the user edit a trace file's log start date as text, checks it, and stores it through
 * TimeManager. fillComposite must run first, because initializeUsingEventProvider, setStartDate
 * and isValid all use the text widget. initializeUsingEventProvider keeps the provider for the
 * later steps and shows the stored start time. Each text change refreshes the date field and
 * notifies the registered listeners. persist later parses date and saves it, and empty text clears
 * the stored time.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TimeManager;
import com.alrarix.tools.ide.SystemProfiler.core.TimeManager.HRDate;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TraceStartDateBlock 
{
	String fDesiredFormat = "yyyy.MM.dd HH:mm:ss:SSS";
	/**
	 * Covers date and time down to milliseconds; the sub-millisecond part is appended separately
	 * as ms.ns by hrDateToText.
	 */
	SimpleDateFormat fDateFormat = new SimpleDateFormat(fDesiredFormat);
	/**
	 * Pads each of the two extra parts to three digits, so 7 becomes 007.
	 */
	DecimalFormat fNumberFormat = new DecimalFormat("000");
	Text text;
	String date; 
	private ITraceEventProvider provider;
	
	/**
	 * Created on the first add and dropped when the last listener is removed, so null means there
	 * are no listeners.
	 */
	private List listeners;
	
	public void addListener(Listener listener)
	{
		if(listeners == null)
		{
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		if(listeners != null)
		{
			listeners.remove(listener);
			if(listeners.isEmpty())
			{
				listeners = null;
			}
		}
	}

	public void notifyListeners()  
	{
		if(listeners != null)
		{
			// Listeners get a null event, so they must read what they need from this block, for
			// example through isValid.
			Iterator it = listeners.iterator();
			while(it.hasNext())
			{
				((Listener)it.next()).handleEvent(null);
			}
		}
	}
	
	public void fillComposite(Composite parent) 
	{
		Composite root = new Composite(parent,SWT.NONE);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		root.setLayout(new GridLayout(3,false));
		root.setBackground(parent.getBackground());

		Label label = new Label(root,SWT.NONE);
		label.setLayoutData(  new GridData(1));
		label.setText("Log File Start Date: ");
		
		label.setBackground(parent.getBackground());
		
		text = new Text(root, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL   ));
		
		
		text.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e)
			{
				// Listeners run before date is updated, so a listener that reads date still sees
				// the previous text; isValid reads the widget directly.
				notifyListeners();
				date = text.getText().trim();
			}
		});
		
		Button loadDefault = new Button(root, SWT.NONE);
		loadDefault.setLayoutData(  new GridData(3));
		loadDefault.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				HRDate hrdate = provider.getTimeManager().getStartDate();
				String textDate = hrDateToText(hrdate);
				text.setText(textDate);
				date = textDate;
			}				
		});
		
		loadDefault.setText("Load Current");
		
		label = new Label(root,SWT.NONE);
		GridData gd =  new GridData(1); 
		gd.horizontalSpan=2;
		label.setLayoutData(gd);
		label.setText("Enter the date and time in this format: " + fDesiredFormat+" ms.ns, or leave the field empty to use the default date and time.");
		label.setBackground(parent.getBackground());
	}

	public void initializeUsingEventProvider(ITraceEventProvider provider) 
	{
		this.provider = provider;
		HRDate hrdate = TimeManager.getLogStartTime(provider.getTraceFile());
		text.setText(hrdate==null?"":hrDateToText(hrdate));
	}
	
	public void setStartDate(String date)
	{
		text.setText(date);
	}

	public void persist()
	{
		// date is only filled by the modify listener and the button, so the text must have been
		// set at least once. Text that fails to parse leaves the stored time unchanged.
		if(date.length() == 0)
		{
			TimeManager.setLogStartTime(provider.getTraceFile(),null);			
		}
		else
		{
			HRDate hrDate = parseDate(date);
			if (hrDate != null)
			{
				TimeManager.setLogStartTime(provider.getTraceFile(),hrDate);
			}
		}
	}
	
	protected String hrDateToText(HRDate hrdate)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(fDateFormat.format(hrdate.getDate()));
		buf.append(" ");
		// Example: 123456 extra nanoseconds give 123456/1000 = 123, then 123456 - 123000 = 456,
		// printed as "123.456".
		long ns = hrdate.getExtraNanoSeconds();
		buf.append(fNumberFormat.format(hrdate.getExtraNanoSeconds()/1000));
		buf.append(".");
		ns -= ns/1000 * 1000;
		buf.append(fNumberFormat.format(ns));
		return buf.toString();
	}

	protected HRDate parseDate(String dateText)
	{
		ParsePosition pp = new ParsePosition(0);
		Date date = fDateFormat.parse(dateText,pp);
		if(date==null)
			return null;
		long extrans;
		try
		{
			// Whatever follows the parsed date must be a number. " 123.456" times 1000 gives about
			// 123456 ns after the cast truncates it, and an empty rest throws, which returns null.
			double d = Double.parseDouble(dateText.substring(pp.getIndex()));
			d*=1000;
			extrans = (long)d;
		}
		catch (Exception e)
		{
			return null;
		}
		return new HRDate(date,extrans);
	}
	
	public boolean isValid()
	{
		String value = text.getText().trim();
		// Empty text and the format pattern shown as a hint both pass without parsing.
		if( value.equals(fDesiredFormat) ||
			value.length()==0)
		{
			return true;
		}
		HRDate parsed = parseDate(value);
		if(parsed != null)
			return true;
		return false;
	}
}
