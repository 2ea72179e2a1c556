/*
 * Edits a range filter held in a shared values map, as either a timestamp range or an event id
 * range or list, with two radio buttons to choose the mode. The mode is taken from the map at
 * construction: stored event id bounds or an "in.event_id" list start it in event id mode. Each
 * text edit is parsed with MatFilterComposite helpers and written under the from/to keys of the
 * current mode; the other mode's keys and the id list are removed, while a list removes all bounds
 * instead. After each edit the header label of the grandparent ExpandableComposite is refreshed.
 */
package com.alrarix.tools.ide.mat.internal.ui.dialogs;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterComposite.RangeRes;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class MatFilterZoomGroup extends Composite {

	private Map<String, Object>valuesMap;
	private IMElement melement;
	
	/**
	 * getFrom and getTo use this flag to pick their keys, so it must be set before they run;
	 * updateValues sets it before the widgets are built.
	 */
	protected boolean byEventId = false;

	public MatFilterZoomGroup(Composite parent, int style, Map map, IMElement melement) {
		super(parent, style);
		GridLayout layout = new GridLayout(3,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		this.valuesMap=map;
		this.melement = melement;
		
		updateValues();
		createZoomArea(this);
		updateFilterLabel();
	}

	/**
	 * The flag is set to true first so that getFrom and getTo read the event id keys; a map
	 * holding only "from.event_timestamp"=500 reads 0 and 0 here and has no list, so it ends in
	 * timestamp mode.
	 */
	private void updateValues() {
		byEventId=true;
		// event id bounds present: stay in event id mode
		if (getFrom()!=0 || getTo()!=0) {
			return;
		}
		Object value = valuesMap.get("in.event_id");
		if (value != null)
			return;				// byEventId
		byEventId=false;
	}

	public IMElement getMElement() {
		return melement;
	}

	/**
	 * A list drops the first and last characters of its string form, so a standard list prints [1,
	 * 2, 5] and shows as "1, 2, 5"; for bounds, 0 means open, so from 100 and to 0 give "100-*".
	 */
	protected String getFilterLabel() {
		Object value = valuesMap.get("in.event_id");
		if (value != null && value instanceof Collection) {
			String list = value.toString();
			return list.substring(1, list.length()-1);
		}
		long from = getFrom();
		long to = getTo();
		if (from==0 && to==0) return "";
		if (from==to) return Long.toString(from);
		if (from==0) return "*-"+to;
		if (to==0) return from+"-*";
		return from+"-"+to;
	}
	
	
	protected String getFromKey(boolean byEventId)
	{
		if (byEventId) return "from.event_id";
		return "from.event_timestamp";
	}
	
	protected String getToKey(boolean byEventId)
	{
		if (byEventId) return "to.event_id";
		return "to.event_timestamp";
	}
	
	/**
	 * Removing the other mode's key and the id list leaves only one form of filter after a mode
	 * switch; setTo does the same for the upper bound.
	 */
	protected void setFrom(long from) {
		valuesMap.remove("in.event_id");
		valuesMap.remove(getFromKey(!byEventId));
		valuesMap.put(getFromKey(byEventId), from);
	}

	protected void setTo(long to) {
		valuesMap.remove("in.event_id");
		valuesMap.remove(getToKey(!byEventId));
		valuesMap.put(getToKey(byEventId), to);
	}

	/**
	 * All four bound keys are removed so the list is the only event filter left.
	 */
	protected void setIdList(Collection col) {
		valuesMap.remove(getToKey(!byEventId));
		valuesMap.remove(getFromKey(!byEventId));
		valuesMap.remove(getToKey(byEventId));
		valuesMap.remove(getFromKey(byEventId));
		valuesMap.put("in.event_id", col);
	}

	/**
	 * A missing value, or one of another type, reads as 0, an open bound; a String that is not a
	 * number makes Long.parseLong throw NumberFormatException.
	 */
	protected long getFrom() {
		Object value = valuesMap.get(getFromKey(byEventId));
		if (value instanceof Number) {
			return ((Number)value).longValue();
		}
		if (value instanceof String) {
			return Long.parseLong((String)value);
		}
		return 0;
	}

	protected long getTo() {
		Object value = valuesMap.get(getToKey(byEventId));
		if (value instanceof Number) {
			return ((Number)value).longValue();
		}
		if (value instanceof String) {
			return Long.parseLong((String)value);
		}
		return 0;
	}

	private void createZoomArea(Composite parent) {
		final Button byTimeStampButton= new Button(parent, SWT.RADIO);
		byTimeStampButton.setText("Time Stamp Range:");
		byTimeStampButton.setSelection(!byEventId);
		// Only the active mode's field is filled with the current label; the other starts empty.
		final Text timestampText=MatFilterComposite.createLabelValue(parent, null, byEventId?"":getFilterLabel(), "Specify timestamp range, i.e. 100000-*");
		final ControlDecoration timestampDecoration=MatFilterComposite.createControErrorDecoration(timestampText);
		timestampDecoration.hide();
		timestampText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent ev)
			{
				updateTimestampFromText(timestampText, timestampDecoration);
			}

		});

		final Button byEventIdButton= new Button(parent, SWT.RADIO);
		byEventIdButton.setText("Event Id Range:");
		byEventIdButton.setSelection(byEventId);
		final Text eventListText=MatFilterComposite.createLabelValue(parent, null, byEventId?getFilterLabel():"", "Specify event id range or list, i.e. 12-* or 1,2,5");
		final ControlDecoration eventListDecoration=MatFilterComposite.createControErrorDecoration(eventListText);
		eventListDecoration.hide();
		eventListText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent ev)
			{
				updateEventIdFromText(eventListText, eventListDecoration);
			}
		});
		timestampText.setEnabled(!byEventId);
		eventListText.setEnabled(byEventId);
		// SWT sends Selection to a radio button both when it becomes selected and when it is
		// deselected, so this one listener handles a switch in either direction; parsing the field
		// that is now enabled writes its value under the new mode's keys.
		byEventIdButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				byEventId = byEventIdButton.getSelection();
				timestampText.setEnabled(!byEventId);
				eventListText.setEnabled(byEventId);
				if (byEventId)
					updateEventIdFromText(eventListText, eventListDecoration);
				else
					updateTimestampFromText(timestampText, timestampDecoration);
			}
		});
		
	}

	protected void updateTimestampFromText(Text timestampText,
			ControlDecoration timestampDecoration) {
		// A single number sets both bounds, so 42 stores from 42 and to 42 and shows as "42"; any
		// other result type leaves the map unchanged, but the label is still refreshed.
		RangeRes res=MatFilterComposite.parseRangeOrNumber(timestampText.getText(), timestampDecoration);
		if (res.type==RangeRes.RangeType.SINGLE) {
			setFrom(res.from);
			setTo(res.from);
		}
		else if (res.type==RangeRes.RangeType.RANGE) {
			setFrom(res.from);
			setTo(res.to);
		}
		updateFilterLabel();
	}
	
	protected void updateFilterLabel() {
		Composite parentPanel = getParent().getParent();
		if (parentPanel instanceof ExpandableComposite) {
			ExpandableComposite exComp = (ExpandableComposite) parentPanel;
			MatFilterComposite.updateFilterLabel(getFilterLabel(), exComp);
		}
	}
	
	void updateEventIdFromText(Text eventListText, ControlDecoration eventListDecoration) {
		try
		{
			// When parseRange throws IllegalArgumentException, its message is shown on the
			// decoration and the map is left unchanged; any result that is neither SINGLE nor
			// RANGE is stored as an id list.
			RangeRes res=MatFilterComposite.parseRange(eventListText.getText());
			eventListDecoration.hide();
			if (res.type==RangeRes.RangeType.SINGLE) {
				setFrom(res.from);
				setTo(res.from);
			}
			else if (res.type==RangeRes.RangeType.RANGE) {
				setFrom(res.from);
				setTo(res.to);
			}
			else {
				setIdList(res.list);
			}
		}
		catch (IllegalArgumentException e)
		{
			eventListDecoration.setDescriptionText(e.getMessage());
			eventListDecoration.show();
		}
		updateFilterLabel();
	}
}
