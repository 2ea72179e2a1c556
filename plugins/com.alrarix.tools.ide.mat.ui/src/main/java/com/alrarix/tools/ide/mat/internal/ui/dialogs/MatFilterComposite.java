/*
 * Builds a filter editor panel for memory trace views and keeps its settings in a shared key/value
 * map. The constructor picks the sections: with alloc set it shows the memory events filter and
 * kind sections, otherwise the memory errors filter, and in both cases it then adds range, files,
 * binaries and threads sections, each in a collapsible section made by createExpandableComposite.
 * Text fields and check boxes write straight into the map through the getters and setters at the
 * bottom, and after each edit getTraceSpecificFilterLabel rebuilds a summary that
 * updateFilterLabel shows in the section header. The map is also passed to the group widgets, and
 * getValues returns it. saveWidgetValues and restoreWidgetValues persist which sections are open
 * and the vertical scroll offset.
 */
package com.alrarix.tools.ide.mat.internal.ui.dialogs;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterComposite.RangeRes.RangeType;
import com.alrarix.tools.ide.mat.internal.ui.launch.AbstractOptionsBlock;
import org.eclipse.jface.layout.PixelConverter;
import com.alrarix.tools.ide.mat.internal.ui.launch.ScrolledPageContent;
import com.alrarix.tools.utils.CsvDecoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class MatFilterComposite extends Composite {
	private AbstractOptionsBlock block;

	/**
	 * Result of parseRange. type says which fields hold data: from for SINGLE, from and to for
	 * RANGE, and list with Long values for LIST. ERROR is what a fresh instance carries, and
	 * parseRangeOrNumber returns such an instance on failure.
	 */
	static class RangeRes {
		public enum RangeType {ERROR, SINGLE, RANGE, LIST}

		RangeType type = RangeType.ERROR;
		long from, to;
		Collection list;
	}

	/**
	 * Checks the text as it will read after the edit, with the new text placed at the caret. An
	 * input is rejected when that string does not parse as a long. A leading "0x" switches to base
	 * 16, and a bare "0x" is let through so a hex value can be typed.
	 */
	private final VerifyListener fNumberVerifyListener= new VerifyListener() {
		public void verifyText(VerifyEvent event) {
			// Builds the would-be text from everything before the replaced span, the inserted
			// text, and everything after. For example, with "12" and the caret at the end, typing
			// "a" gives "12a", which fails in base 10 and is refused, while "0x12a" passes as hex.
			String text= ((Text) event.widget).getText().substring(0, event.start) + event.text + ((Text) event.widget).getText().substring(event.end);
			int base= 10;
			if (text.startsWith("0x")) {
				text= text.substring(2);
				base= 16;
			}
			// An empty result is allowed so the field can be cleared; the modify listeners treat
			// empty as 0.
			if (text.length() > 0) {
				try {
					Long.parseLong(text, base);
				} catch (NumberFormatException e) {
					event.doit= false; // reject it
				}
			}
		}
	};
	/**
	 * Filter settings keyed by strings such as "from.trace_requested_size". The map is shared with
	 * the group widgets and returned by getValues, so edits here are visible to the caller that
	 * passed it in.
	 */
	private Map<String, Object> valuesMap;
	private IMElement fMeElement;
	/**
	 * Every section made by createExpandableComposite, in creation order; save and restore match
	 * them by their title text.
	 */
	private Collection<ExpandableComposite> fCTabs= new ArrayList<ExpandableComposite>();

	private MatFilterFilesGroup fFilesGroup;

	private ScrolledPageContent fScrolledPage;
	/**
	 * Chooses the allocation-event sections over the memory-errors section. It is read by
	 * createControl, so it must be set before that runs.
	 */
	private boolean fAlloc;


	public MatFilterComposite(Composite parent, int style, Map map, IMElement melement, boolean alloc) {
		super(parent, style);
		fAlloc= alloc;
		// A null map is replaced by a new empty one; a non-null map is used and changed in place.
		valuesMap = map == null ? new HashMap<String, Object>() : map;
		// The element and the map must be set before createControl, because every group section is
		// built with them.
		setMElement(melement);
		setLayout(new GridLayout());
		Composite comp = createControl(this);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	public IMElement getMElement() {
		return fMeElement;
	}

	public void setMElement(IMElement melement) {
		fMeElement = melement;
	}

	public Composite createControl(Composite composite) {
		PixelConverter fPixelConverter= new PixelConverter(composite);

		Composite mainComp= new Composite(composite, SWT.NONE);
		mainComp.setFont(composite.getFont());

		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		mainComp.setLayout(layout);

		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComp.setLayoutData(gridData);

		// Sections are placed in this page's body; its origin is what saveWidgetValues and
		// restoreWidgetValues store.
		fScrolledPage= new ScrolledPageContent(mainComp);


		Composite body= fScrolledPage.getBody();
		GridLayout blayout = new GridLayout(1, false);
		blayout.marginHeight= 0;
		blayout.marginWidth= 0;

		body.setLayout(blayout);

		// Used only to create the styled section headers in createExpandableComposite.
		block= new AbstractOptionsBlock();
		if (fAlloc) {
			createSizeAndRangeArea(body);
			createKindArea(body);
		} else {
			createProblemsFilterArea(body);
		}
		createZoomArea(body);
		createSourceFilesArea(body);
		createBinariesArea(body);

		createThreadsArea(body);

		gridData= new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints of 20 character rows by 60 characters, converted to pixels from the font,
		// give the scrolled page its preferred size.
		gridData.heightHint= fPixelConverter.convertHeightInCharsToPixels(20);
		gridData.widthHint= fPixelConverter.convertWidthInCharsToPixels(60);
		fScrolledPage.setLayoutData(gridData);

		return mainComp;
	}

	/**
	 * creates a ExpandableComposite
	 *
	 * @param parent
	 *
	 * @return The client area to place children in
	 */
	private Composite createExpandableComposite(Composite parent, String name) {
		// The returned client composite is the section's child, so callers reach the section with
		// parent.getParent(). The blue label set as text client is the one updateFilterLabel casts
		// and fills with the filter summary.
		ExpandableComposite exComposite= block.createStyleSection(parent, name, 1);
		fCTabs.add(exComposite);
		Label label =new Label(exComposite, SWT.NONE);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		exComposite.setTextClient(label);
		Composite in= new Composite(exComposite, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		in.setLayout(layout);
		in.setFont(parent.getFont());
		exComposite.setClient(in);
		return in;
	}

	/**
	 * Returns 0 for an empty string and -1 when the text is not a number, so callers treat -1 as
	 * an error. A "0x" prefix parses the rest as hex, so "0x1f" gives 31, while "0x" alone leaves
	 * an empty string that fails and yields -1.
	 */
	protected static long parseLong(String value) {
		long x = -1;
		if (value.length() > 0) {
			try {
				if( value.startsWith("0x") ) {
					x = Long.parseLong(value.substring(2), 16);
				} else {
					x = Long.parseLong(value);
				}
			} catch (NumberFormatException ex) {
				x = -1;
			}
		} else
			x = 0;
		return x;
	}

	/**
	 * Classifies the text. Blank input is SINGLE with from 0, any '-' makes a RANGE, otherwise any
	 * ',' makes a LIST, and anything else is a single number. Malformed parts throw
	 * IllegalArgumentException with a message that parseRangeOrNumber shows on the field.
	 */
	protected static RangeRes parseRange(String value) {
		RangeRes res = new RangeRes();
		if( value.trim().length() == 0 ) {
			res.type = RangeType.SINGLE;
			return res;
		}
		res.type = RangeType.ERROR;
		if( value.indexOf('-') >= 0 ) {
			// String.split drops trailing empty strings, so "16-" would split into one part.
			// Appending a space gives "16- ", which splits into "16" and " ", and the second part
			// trims to empty and becomes 0, an open upper end. A leading dash, as in "-64", keeps
			// its empty first part, giving 0 to 64.
			if( value.endsWith("-") ) {
				value = value += " ";
			}
			final String[] range = value.split("-");
			// More than one dash, as in "1-2-3", gives three parts and is rejected.
			if( range.length == 2 ) {
				res.from=res.to=0;
				for (int i = 0; i < range.length; i++) {
					String string = range[i].trim();
					// An empty or "*" side means unbounded and is stored as 0, which the label
					// getters print back as "*".
					if (string.length() == 0 || string.equals("*"))
						string = "0"; // $NON-NLS-1$
					long x = parseLong(string);
					if( x == -1 )
						throw new IllegalArgumentException("Illegal number format");
					if( i == 0 )
						res.from = x;
					else
						res.to = x;
				}
				res.type = RangeType.RANGE;
				return res;
			} else {
				throw new IllegalArgumentException("Illegal syntax");
			}
		} // if
		else if ( value.indexOf(',') >= 0 ) {
			res.type = RangeType.LIST;
			final String[] list = value.split(",");
			res.list = new ArrayList();
			for (int i = 0; i < list.length; i++) {
				String string = list[i].trim();
				// Empty items, as in "1,,2" or a trailing comma, are skipped.
				if( string.length() > 0 ) {
					long x = parseLong(string);
					if( x == -1 )
						throw new IllegalArgumentException("Illegal number format");
					else
						res.list.add(x);
				}
			}
		} else {
			long x = parseLong( value.trim() );
			if( x == -1 )
				throw new IllegalArgumentException("Illegal number format");
			res.from = x;
			res.type = RangeType.SINGLE;
		}
		return res;
	}
	static Text createLabelValue(Composite parent, final String title, final String value, final String tooltip) {
		// The parent must use a GridLayout. Each call adds two cells, a label and a stretched
		// text, so in a 4-column parent two fields share a row. The label is created even with a
		// null title to keep that cell count.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.horizontalSpacing = 10;
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(gridData);
		Label label = new Label(parent, SWT.NONE);
		if (title != null) {
			label.setText(title + ":");
			label.setToolTipText(tooltip);
			label.setFont(parent.getFont());
			GridData gd = new GridData();
			label.setLayoutData(gd);
		}

		Text valueText = new Text(parent, SWT.BORDER);

		valueText.setText((value == null) ? "" : value);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		valueText.setLayoutData(gd);
		valueText.setFont(parent.getFont());
		valueText.setToolTipText(tooltip);
		return valueText;
	}

	private void createZoomArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Range");
		MatFilterZoomGroup group = new MatFilterZoomGroup(parent, SWT.NONE, valuesMap, getMElement());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createSourceFilesArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Files");
		fFilesGroup = new MatFilterFilesGroup(parent, SWT.NONE, valuesMap, getMElement());
		fFilesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createThreadsArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Threads");
		MatFilterThreadsGroup group = new MatFilterThreadsGroup(parent, SWT.NONE, valuesMap, getMElement());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
	}


	private void createBinariesArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Binaries and Libraries");
		MatFilterBinariesGroup binariesGroup = new MatFilterBinariesGroup(parent, SWT.NONE, valuesMap, getMElement());
		binariesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createSizeAndRangeArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Memory Events Filter");
		// createExpandableComposite returns the section's client, so its parent is the section
		// itself.
		ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
		exComp.setExpanded(true);

		GridLayout gl = (GridLayout) parent.getLayout();
		// Four columns hold two label/text pairs per row; the two check boxes span all four.
		gl.numColumns = 4;

		Control matching = createMatchingArea(parent);
		matching.setLayoutData(GridDataFactory.swtDefaults().span(4, 0).create());
		Control retained = createRetainedArea(parent);
		retained.setLayoutData(GridDataFactory.swtDefaults().span(4, 0).create());
		createSizeArea(parent);
		createBandSizeArea(parent);
		createPointerRangeArea(parent);
		createBacktraceIdArea(parent);

		// Fills the header summary from the map's initial values.
		updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
	}

	private void createProblemsFilterArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Memory Errors Filter");
		ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
		exComp.setExpanded(true);

		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 4;

		createPointerRangeArea(parent);
		createBacktraceIdArea(parent);

		updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
	}

	/**
	 * Builds an error icon at the control's top-left corner; callers keep it hidden until parsing
	 * fails.
	 */
	protected static ControlDecoration createControErrorDecoration(Control con) {
		ControlDecoration controlDecoration = new ControlDecoration(con, SWT.LEFT | SWT.TOP);
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		controlDecoration.setImage(fieldDecoration.getImage());
		return controlDecoration;
	}

	private void createSizeArea(final Composite parent) {
		final ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
		final Text sizeText = createLabelValue(parent, "Requested Size Range", getSizeFilterLabel(), "Specify user requested allocation/deallocation size or range, i.e. 16-*");
		final ControlDecoration controlDecoration = createControErrorDecoration(sizeText);
		controlDecoration.hide();
		sizeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent ev) {
				// A SINGLE value sets both bounds equal, so "32" stores from 32 and to 32, and
				// blank input stores 0 for both, which clears the size summary. On ERROR the
				// stored bounds stay as they were and only the decoration shows.
				RangeRes res = parseRangeOrNumber(sizeText.getText(), controlDecoration);
				if (res.type == RangeType.SINGLE) {
					setFrom(res.from);
					setTo(res.from);
				} else if (res.type == RangeType.RANGE) {
					setFrom(res.from);
					setTo(res.to);
				}
				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		});
	}

	private void createBandSizeArea(final Composite parent) {
		final ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
		final Text text = createLabelValue(parent, "Band Size", getBandSizeFilterLabel(), "Filter events that have exact band size");
		// The verify listener blocks non-numeric typing, and the modify listener then stores the
		// value. A parse failure (-1) or 0 removes the key in setBandSize.
		text.addVerifyListener(fNumberVerifyListener);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent ev) {
				String str = text.getText();
				if (str.length() == 0) {
					setBandSize(0);
				} else {
					setBandSize(parseLong(str));
				}
				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		});
	}

	private void createBacktraceIdArea(Composite parent) {
		final ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
		final Text text = createLabelValue(parent, "Backtrace Id", getBacktraceIdFilterLabel(), "This filter is usually set automatically when showing items with same backtrace");
		// Same scheme as the band size field: setBacktraceId drops the key for zero or negative
		// values.
		text.addVerifyListener(fNumberVerifyListener);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent ev) {
				String str = text.getText();
				if (str.length() == 0) {
					setBacktraceId(0);
				} else {
					setBacktraceId(parseLong(str));
				}

				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		});
	}

	/**
	 * Wraps parseRange for fields that take one number or a range. The decoration is hidden on
	 * success and shown with the exception message on failure, and a LIST becomes a failure with
	 * its own message. A failed parse returns a fresh RangeRes of type ERROR, which callers
	 * ignore.
	 */
	protected static RangeRes parseRangeOrNumber(String value, ControlDecoration controlDecoration) {
		try {
			RangeRes res = parseRange(value);
			controlDecoration.hide();
			if( res.type == RangeType.SINGLE )
				return res;
			else if( res.type == RangeType.RANGE )
				return res;
			else {
				throw new IllegalArgumentException("Lists are not supported for this field");
			}
		} catch (IllegalArgumentException e) {
			controlDecoration.setDescriptionText(e.getMessage());
			controlDecoration.show();
			return new RangeRes();
		}
	}
	protected Control createRetainedArea(final Composite parent) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText("Show only events for retained objects");
		button.setToolTipText("Show only events that are mathing with most recent object usage, for example if memory band was reused ten times, show only malloc and free for the latest usage.");
		// The check box starts from the map, so a reopened dialog shows the stored setting.
		button.setSelection(isRetained());
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setRetained(button.getSelection());
				ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		 });
		return button;
	}

	protected Control createMatchingArea(final Composite parent) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText("Hide matching allocation/deallocation pair");
		button.setToolTipText("Show only events that do not have matching, i.e. malloc that does not have a free - potential memory leaks or just current heap object.");
		button.setSelection(isMatching());
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setMatching(button.getSelection());
				ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		 });
		return button;
	}

	protected void createPointerRangeArea( final Composite parent ) {
		final Text pointerText = createLabelValue(parent, "Pointer", getPointerFilterLabel(), "Specify memory pointer value or range, i.e. 0x8023b60-x8023d00");
		final ControlDecoration controlDecoration = createControErrorDecoration(pointerText);
		controlDecoration.hide();
		pointerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent ev) {
				RangeRes res = parseRangeOrNumber(pointerText.getText(), controlDecoration);
				// A single pointer is stored under "event_pointer". A range goes through
				// setPointerFrom and then setPointerTo, whose cross-checks fold equal bounds back
				// into a single pointer.
				if (res.type == RangeType.SINGLE) {
					setPointer(res.from);
				} else if (res.type == RangeType.RANGE) {
					setPointerFrom(res.from);
					setPointerTo(res.to);
				}
				ExpandableComposite exComp = (ExpandableComposite) parent.getParent();
				updateFilterLabel(getTraceSpecificFilterLabel(), exComp);
			}
		});
	}
	/**
	 * exComp's text client must be the Label made by createExpandableComposite. Null text clears
	 * it, and the relayout lets the header fit the new text.
	 */
	static void updateFilterLabel(String text, ExpandableComposite exComp) {
		Label label = (Label) exComp.getTextClient();
		if (text != null) {
			label.setText(text);
		} else
			label.setText("");
		exComp.layout(true);

	}

	/**
	 * Joins the non-empty parts with a comma and no space. For example, size 16-* with matching
	 * and band 32 gives "Size: [16-*],matching,Band: 32", and with no filters set the result is
	 * empty. It reads the map whichever sections were built.
	 */
	protected String getTraceSpecificFilterLabel() {
		String size = getSizeFilterLabel();
		if( size.length() > 0 ) {
			size = "Size: [" + size + "]";
		}
		String pointer = getPointerFilterLabel();
		if( pointer.length() > 0 ) {
			pointer = "Pointer: [" + pointer + "]";
		}

		String bt = getBacktraceIdFilterLabel();
		if( bt.length() > 0 ) {
			bt = "Backtrace: " + bt;
		}
		String band = getBandSizeFilterLabel();
		if( band.length() > 0 ) {
			band = "Band: " + band;
		}
		String[] x = {size, pointer, getMatchedFilterLabel(), getRetainedFilterLabel(), bt, band};

		String text = "";
		for (int i = 0; i < x.length; i++) {
			if( x[i].length() > 0 ) {
				if( text.length() > 0 ) {
					text += ",";
				}
				text += x[i];
			}
		}
		return text;
	}

	private String getBandSizeFilterLabel() {
		long bandSize = getBandSize();
		if( bandSize == 0 ) {
			return "";
		}
		return String.valueOf(bandSize);
	}
	private String getBacktraceIdFilterLabel() {
		long bt = getBacktraceId();
		if( bt == 0 ) {
			return "";
		}
		return String.valueOf(bt);
	}

	protected String getMatchedFilterLabel() {
		if( isMatching() )
			return "matching";
		return "";
	}

	protected String getRetainedFilterLabel() {
		if( isRetained() )
			return "retained";
		return "";
	}

	/**
	 * Zero marks an open bound: from 16 to 0 reads "16-*" and from 0 to 512 reads "*-512". Equal
	 * bounds read as one number, and two zeros mean no filter.
	 */
	protected String getSizeFilterLabel() {
		long from = getFrom();
		long to = getTo();
		if( from==0 && to==0)
			return "";
		if( from==to)
			return ""+from;
		if( from==0 )
			return "*-"+to;
		if( to==0 )
			return from+"-*";
		return from+"-"+to;
	}

	/**
	 * Same rules as the size label, but in hex, so from 0x100 to 0 gives "0x100-*". Both bounds
	 * fall back to "event_pointer", so a single pointer 0x100 has from == to and prints "0x100".
	 */
	protected String getPointerFilterLabel() {
		long from = getPointerFrom();
		long to = getPointerTo();
		String fromStr = "0x" + Long.toHexString(from);
		String toStr = "0x" + Long.toHexString(to);
		if(from==0 && to==0) {
			return "";
		}
		if(from==to) {
			return fromStr;
		}
		if(from==0) {
			fromStr="*";
		}
		if(to==0) {
			toStr="*";
		}
		return fromStr+"-"+toStr;
	}

	private void createKindArea(Composite body) {
		Composite parent = createExpandableComposite(body, "Memory Events Kind");
		MatFilterTypesGroup matFilterTypesGroup = new MatFilterTypesGroup(parent, SWT.NONE, valuesMap, getMElement());
		matFilterTypesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	protected long getFrom() {
		Object o = valuesMap.get("from.trace_requested_size");
		// Any Number type is accepted; a missing or non-numeric value counts as 0, meaning no
		// bound.
		if ( o != null && o instanceof Number  ) {
			return ((Number)o).longValue();
		}
		return 0;
	}

	protected long getBandSize() {
		Object o = valuesMap.get("trace_allocated_size");
		if ( o != null && o instanceof Number  ) {
			return ((Number)o).longValue();
		}
		return 0;
	}

	protected long getBacktraceId() {
		Object o = valuesMap.get("event_backtrace_set_id");
		if ( o != null && o instanceof Number  ) {
			return ((Number)o).longValue();
		}
		return 0;
	}

	protected long getTo() {
		Object o = valuesMap.get("to.trace_requested_size");
		if ( o != null && o instanceof Number  ) {
			return ((Number)o).longValue();
		}
		return 0;
	}

	protected long getPointer() {
		Object o = valuesMap.get("event_pointer");
		if( o != null && o instanceof Number ) {
			return ((Number) o).longValue();
		}
		return 0;
	}

	/**
	 * Falls back to the single-pointer key, so a single pointer reads as a range with equal
	 * bounds.
	 */
	protected long getPointerFrom() {
		Object o = valuesMap.get("from.event_pointer");
		if( o != null && o instanceof Number ) {
			return ((Number) o).longValue();
		}
		return getPointer();
	}
	protected long getPointerTo() {
		Object o = valuesMap.get("to.event_pointer");
		if( o != null && o instanceof Number ) {
			return ((Number) o).longValue();
		}
		return getPointer();
	}

	protected void setPointer( long value ) {
		valuesMap.remove("from.event_pointer");
		valuesMap.remove("to.event_pointer");
		valuesMap.put("event_pointer", value);
	}

	/**
	 * When the new upper bound equals the current lower one, both collapse into a single pointer.
	 * Otherwise the lower bound is read before "event_pointer" is removed, since that read may
	 * fall back to it. For input 5-5 with nothing stored, setPointerFrom(5) sees to as 0 and
	 * stores 5 and 0, then setPointerTo(5) sees from as 5 and calls setPointer(5).
	 */
	protected void setPointerTo( long value ) {
		if( value == getPointerFrom()) {
			setPointer(value);
		} else {
			valuesMap.put("to.event_pointer", value);
			valuesMap.put("from.event_pointer", getPointerFrom());
			valuesMap.remove("event_pointer");
		}
	}

	/**
	 * Mirror of setPointerTo. For 0x100-0x200 with no stored keys, this stores from 0x100 and to 0
	 * (the fallback), then setPointerTo writes to as 0x200 and keeps from.
	 */
	protected void setPointerFrom( long value ) {
		if( value == getPointerTo() ) {
			setPointer(value);
		} else {
			valuesMap.put("from.event_pointer", value);
			valuesMap.put("to.event_pointer", getPointerTo());
			valuesMap.remove("event_pointer");
		}
	}

	/**
	 * Accepts a Boolean, a non-zero Number, or a String that Boolean.valueOf reads as true;
	 * anything else counts as false.
	 */
	private boolean isMatching() {
		Object o = valuesMap.get("trace_hide_matching_event");
		if( o instanceof Boolean ) {
			return ((Boolean)o).booleanValue();
		} else if( o instanceof Number ) {
			if( ((Number)o).longValue() != 0 )
				return true;
			else
				return false;
		} else if( o instanceof String ) {
			return Boolean.valueOf((String)o).booleanValue();
		}
		return false;
	}

	/**
	 * Unlike isMatching, only a Boolean counts here; setRetained always stores one.
	 */
	private boolean isRetained() {
		Object o= valuesMap.get("trace_retained");
		if( o instanceof Boolean ) {
			return ((Boolean)o).booleanValue();
		}
		return false;
	}


	protected void setTo(long value) {
		valuesMap.put("to.trace_requested_size", value);
	}

	protected void setFrom(long value) {
		valuesMap.put("from.trace_requested_size", value);
	}

	/**
	 * Zero or negative values, including parseLong's -1 error value, remove the key so the band
	 * size filter and its label drop out.
	 */
	protected void setBandSize(long value) {
		if( value > 0 )
			valuesMap.put("trace_allocated_size", value);
		else
			valuesMap.remove("trace_allocated_size");
	}
	protected void setBacktraceId(long value) {
		if( value > 0 ) {
			valuesMap.put("event_backtrace_set_id", value);
		} else {
			valuesMap.remove("event_backtrace_set_id");
		}
	}
	protected void setMatching(boolean value) {
		valuesMap.put("trace_hide_matching_event", value );
	}

	protected void setRetained(boolean value) {
		valuesMap.put("trace_retained", value );
	}

	/**
	 * Returns the live map with every edit made so far, the same instance the constructor received
	 * or created.
	 */
	public Map getValues() {
		return valuesMap;
	}

	/**
	 * fFilesGroup is built in every mode by createControl, so this can be called once the
	 * constructor returns.
	 */
	public void setFullPath(boolean fullPath) {
		fFilesGroup.setFullPath(fullPath);
	}
	/**
	 * Settings keys formed from the class's toString text plus a suffix.
	 */
	public static String EXPANDED_TABS = MatFilterComposite.class + ".expanded";
	public static String SCROLL_H = MatFilterComposite.class + ".scroll_h";

	/**
	 * Stores the titles of open sections as one CSV string, along with the page's vertical scroll
	 * offset; restoreWidgetValues matches sections back by title.
	 */
	public void saveWidgetValues(IDialogSettings dialogSettings) {
		ArrayList<String> expandedTabs = new ArrayList<String>();
		for (ExpandableComposite exComp : fCTabs) {
			if( exComp.isExpanded() ) {
				expandedTabs.add(exComp.getText());
			}
		}
		int scrollH = fScrolledPage.getOrigin().y;
		dialogSettings.put(SCROLL_H, scrollH);
		dialogSettings.put(EXPANDED_TABS, CsvDecoder.getInstance().encodeList(expandedTabs));
	}

	public void restoreWidgetValues(IDialogSettings dialogSettings) {
		String l = dialogSettings.get(EXPANDED_TABS);
		// Without a saved section list nothing is restored, including the scroll offset.
		if( l == null )
			return ;
		Collection<String> expandedTabs = CsvDecoder.getInstance().decodeList(l);
		for (ExpandableComposite exComp : fCTabs) {
			if( expandedTabs.contains(exComp.getText())) {
				exComp.setExpanded(true);
			} else {
				exComp.setExpanded(false);
			}
		}
		// Expanding or collapsing sections changes the page height, so layout runs before the
		// saved scroll offset is applied and again after it.
		pack(true);
		layout(true);
		int scrollH = dialogSettings.getInt(SCROLL_H);
		fScrolledPage.setOrigin(0, scrollH);
		layout(true);
	}
}
