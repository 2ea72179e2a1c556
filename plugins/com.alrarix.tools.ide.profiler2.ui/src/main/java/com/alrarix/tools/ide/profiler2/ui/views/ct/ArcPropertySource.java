/*
 * Shows one call-tree arc in the Eclipse Properties view as read-only text. getPropertyDescriptors
 * picks one of three static descriptor sets by the arc value's runtime type. The view then passes
 * each descriptor id back to getPropertyValue, which maps it to a string from the arc. The
 * descriptors are built on the first request from any instance and shared after that.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueCallPair;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueEntry;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueFunction;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ArcPropertySource implements IPropertySource {

	/**
	 * getPropertyValue compares ids by identity, so it relies on the view returning these same
	 * objects, which the descriptors are built with.
	 */
	private static final Object PROPERTY_FILE = "profiler.arc.file";
	private static final Object PROPERTY_LINE = "profiler.arc.line";
	private static final Object PROPERTY_FROM = "profiler.arc.from";
	private static final Object PROPERTY_TO = "profiler.arc.to";
	private static final Object PROPERTY_NAME = "profiler.arc.name";
	private static final Object PROPERTY_TYPE = "profiler.arc.type";
	private static final Object PROPERTY_BINARY = "profiler.arc.binary";
	private static final Object PROPERTY_ADDRESS = "profiler.arc.addr";

	private IArc arc;
	
    /**
     * Shared by every instance and filled together by initialize, so a null pair_descriptors means
     * none are built yet.
     */
    static IPropertyDescriptor [] pair_descriptors;
    static IPropertyDescriptor [] single_descriptors;
    static IPropertyDescriptor [] group_descriptors;
    
	public ArcPropertySource(IArc arc) {
		this.arc = arc;
	}

	/**
	 * Nothing here is editable, so setting and resetting do nothing.
	 */
	public void setPropertyValue(Object id, Object value) {
	}

	public Object getEditableValue() {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public Object getPropertyValue(Object id) {
		if (id == PROPERTY_FILE) {
			return arc.getSourceFileName();
		} else if (id == PROPERTY_TYPE) {
			// An ArcValueEntry or any other value type falls through to "Object".
			if (arc.getValue() instanceof ArcValueCallPair) {
				return "Call Pair";
			} else if (arc.getValue() instanceof ArcValueFunction) {
				return "Function";
			} else {
				return "Object";
			}
		} else if (id == PROPERTY_FROM) {
			return arc.getValue().getFromName();
		} else if (id == PROPERTY_TO) {
			return arc.getValue().getToName();
		} else if (id == PROPERTY_NAME) {
			return arc.getValue().getName();
		} else if (id == PROPERTY_LINE) {
			int line = arc.getSourceLine();
			// -1 marks an unknown line and shows blank; 42 becomes "42".
			if (line == -1) return "";
			return "" + line;
		} else if (id == PROPERTY_BINARY) {
			return arc.getBinaryName();
		} else if (id == PROPERTY_ADDRESS) {
			// Lowercase hex, e.g. address 255 becomes "0xff".
			return "0x" + Long.toHexString(arc.getValue().getAddress());
		}
		// An unknown id yields an empty string rather than null.
		return "";
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
	    // Checking one array suffices because initialize sets all three at once.
	    if (pair_descriptors == null) initialize();
		if (arc.getValue() instanceof ArcValueCallPair)
		    return pair_descriptors;
		// Entry values get only type and name; anything that is neither a pair nor an entry gets
		// the single set.
		if (arc.getValue() instanceof ArcValueEntry)
		    return group_descriptors;
	    return single_descriptors;
	}

	private void initialize() {
        PropertyDescriptor desc;
        
        // desc is the file row, used in both the pair and single sets; the categories group rows
        // under Location and Info.
        desc = new PropertyDescriptor(PROPERTY_FILE, "File");
        desc.setDescription("Full file path containing function call or function");
        desc.setCategory("Location");
        PropertyDescriptor ptype   = new PropertyDescriptor(PROPERTY_TYPE, "Type");
        ptype.setCategory("Info");
        
        PropertyDescriptor pfrom   = new PropertyDescriptor(PROPERTY_FROM, "Caller");
        pfrom.setCategory("Info");
        PropertyDescriptor pto     = new PropertyDescriptor(PROPERTY_TO, "Callee");
        pto.setCategory("Info");
        PropertyDescriptor pname   = new PropertyDescriptor(PROPERTY_NAME, "Name");
        pname.setCategory("Info");
        PropertyDescriptor pline   = new PropertyDescriptor(PROPERTY_LINE, "Line");
        pline.setCategory("Location");
        PropertyDescriptor pbin    = new PropertyDescriptor(PROPERTY_BINARY, "Binary");
        pbin.setCategory("Location");
        PropertyDescriptor addr    = new PropertyDescriptor(PROPERTY_ADDRESS, "Address");
        addr.setCategory("Location");
        
        // Pair arcs show caller and callee in place of a name; single arcs show the name with the
        // full location.
        pair_descriptors = new IPropertyDescriptor[]{ ptype, pfrom, pto, desc, pline, pbin, addr};
        single_descriptors = new IPropertyDescriptor[]{ ptype, pname, desc, pline, pbin, addr};
        group_descriptors = new IPropertyDescriptor[]{ ptype, pname };
	}

}
