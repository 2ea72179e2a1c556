/*
 * Presents a coverage session's name, start time, duration and comment as read-only entries in the
 * Eclipse Properties view. As in the element source, the constructor refills a static four-entry
 * descriptor table shared by all instances. getPropertyValue maps each descriptor id to a string
 * read from the session and returns null for ids it does not recognise.
 */
package com.alrarix.tools.ide.coverage.internal.ui.properties;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CoverageSessionPropertySource implements IPropertySource {
	
    ICoverageSession coverageSession;
    /**
     * This is the same shared-array arrangement, so every caller of getPropertyDescriptors gets
     * this one array.
     */
    protected static IPropertyDescriptor[] propertyDescriptors=new IPropertyDescriptor[4];
    
    public CoverageSessionPropertySource(ICoverageSession session) {
        // the shared descriptor table is refilled by every new instance
        PropertyDescriptor descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_COVERAGE_NAME, "Name");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[0] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_SESSION_TIME, "Start time");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[1] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_SESSION_DURATION, "Duration");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[2] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_SESSION_COMMENT, "Comment");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[3] = descriptor;
    	coverageSession=session;
    }
    
	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		String label=null;
		if(id.equals(ICoveragePropertyConstants.P_COVERAGE_NAME))
			label=coverageSession.getName();
		else if(id.equals(ICoveragePropertyConstants.P_SESSION_COMMENT))
			label=coverageSession.getComment();
		else if(id.equals(ICoveragePropertyConstants.P_SESSION_DURATION)) {
			// The value is treated as milliseconds, and a negative value is shown as unknown.
			long time=coverageSession.getDuration();
			if(time >= 0) {
				// The milliseconds are split into hours, minutes, seconds and a remainder: 3723456
				// ms gives 1 h with 123456 left, then 2 min with 3456 left, then 3 s and 456 ms.
				long hrs=time / 3600000;
				time%=3600000;
				long min=time / 60000;
				time%=60000;
				long sec=time / 1000;
				time%=1000;
				Object [] params = new Object[] {new Long(hrs), new Long(min), new Long(sec), new Long(time)};
				// The pattern pads minutes and seconds to two digits and milliseconds to three, so
				// the example above reads "1:02:03.456"; hours are not padded.
				label = MessageFormat.format("{0}:{1,number,00}:{2,number,00}.{3,number,000}",params);
			}
			else
				label="Unknown";
		}
		else if(id.equals(ICoveragePropertyConstants.P_SESSION_TIME)) {
			long time=coverageSession.getStartTime();
			// The start time is taken as epoch milliseconds and formatted in the default locale's
			// medium date and time style.
			label=DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(time));
		}
		return label;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
	
	public boolean isPropertySet(Object id) {
		return false;
	}
}
