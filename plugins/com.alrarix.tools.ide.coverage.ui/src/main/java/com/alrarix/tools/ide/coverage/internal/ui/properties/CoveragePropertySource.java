/*
 * Supplies read-only coverage figures for one coverage element to the Eclipse Properties view. The
 * constructor fills a static five-entry descriptor table, and getPropertyDescriptors hands that
 * table out. getPropertyValue turns a descriptor id into a display string computed from the
 * element's coverage summary. Figures are computed only when the element is an ICoverageData whose
 * summary is available, and the editing methods do nothing.
 */
package com.alrarix.tools.ide.coverage.internal.ui.properties;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CoveragePropertySource implements IPropertySource {
	
    /**
     * One array is shared by every instance, and getPropertyDescriptors returns this same array
     * object rather than a copy.
     */
    protected static IPropertyDescriptor[] propertyDescriptors=new IPropertyDescriptor[5];
    
    ICoverageElement coverageElement;
    public CoveragePropertySource(ICoverageElement info) {
        // the shared descriptor table is refilled by every new instance
        PropertyDescriptor descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_BLOCK_TOTAL_COVERAGE, "Total Block Coverage");
        // Marks the descriptor as incompatible with others, so the Properties view does not merge
        // it when several elements are selected.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[0] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_LINE_TOTAL_COVERAGE, "Total Line Coverage");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[1] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_LINES_COVERED, "Lines Fully Covered");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[2] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_LINES_NOT_COVERED, "Lines Not Covered");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[3] = descriptor;
        descriptor = new PropertyDescriptor(ICoveragePropertyConstants.P_LINES_PARTIAL_COVERED, "Lines Partially Covered");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(ICoveragePropertyConstants.P_COVERAGE_CATEGORY);
        propertyDescriptors[4] = descriptor;
    	coverageElement=info;
    }
    
	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		// Returned unchanged for every id except the name id when the element is not ICoverageData
		// or has no summary available.
		String label="??";
		
		ICoverageData coverageData=null;
		try {
			// The name id is answered for any element even though it is not in this class's
			// descriptor table; coverageData stays null then, so the name is returned directly.
			if(id.equals(ICoveragePropertyConstants.P_COVERAGE_NAME))
				label=coverageElement.getName();
			else if(coverageElement instanceof ICoverageData)
				coverageData=(ICoverageData)coverageElement;
			if(coverageData!=null && coverageData.summaryAvailable())
			{
				ICoverageSummary summary=coverageData.getCoverageSummary(null);
				int totalCode;
				int totalCodeCovered;
				int lines=0;
				int totalLines=summary.getSourceLines();
				totalCode=0;
				totalCodeCovered=0;
				float percent=-1;
				String lblType=null;
				if(id.equals(ICoveragePropertyConstants.P_LINES_COVERED)) {
					lines=summary.getSourceLinesExecuted();
					// The fraction of all source lines that were executed: 30 of 40 lines gives
					// 0.75, shown as "75%   (30 lines)".
					percent = (float)lines/totalLines;				
				}
				else if(id.equals(ICoveragePropertyConstants.P_LINES_NOT_COVERED)) {
					// Lines that were neither executed nor partly executed: with 40 lines, 25
					// executed and 5 partial, this gives 10, or 25%.
					lines=totalLines-(summary.getSourceLinesExecuted() + summary.getSourceLinesPartial());
					percent = (float)lines/totalLines;				
				}
				else if(id.equals(ICoveragePropertyConstants.P_LINES_PARTIAL_COVERED)) {
					lines=summary.getSourceLinesPartial();
					percent = (float)lines/totalLines;				
				}
				else if(id.equals(ICoveragePropertyConstants.P_BLOCK_TOTAL_COVERAGE)) {
					totalCode=summary.getTotalCode();
					totalCodeCovered=summary.getTotalCodeExecuted();
					// Example: 7 of 9 blocks gives 0.7777…, which is formatted as "77.78%   (7/9
					// code blocks)".
					percent = (float)totalCodeCovered/totalCode;
					lblType="code blocks";
				}
				else if(id.equals(ICoveragePropertyConstants.P_LINE_TOTAL_COVERAGE)) {
					totalCode=summary.getSourceLines();
					// Partially covered lines count as covered here, so 25 executed plus 5 partial
					// out of 40 gives "75%   (30/40 lines)".
					totalCodeCovered=summary.getSourceLinesExecuted() + summary.getSourceLinesPartial();
					percent = (float)totalCodeCovered/totalCode;
					lblType="lines";
				}
				// Float.equals treats NaN as equal to NaN, unlike ==, so a 0/0 division from an
				// empty summary is caught here and shown as "No Data".
				if(new Float(percent).equals(new Float(Float.NaN)))
					label="No Data";
				else if(lblType!=null)
					label = MessageFormat.format("{0,number,#.##%}   ({1}/{2} {3})", new Object[] {new Float(percent), new Integer(totalCodeCovered), new Integer(totalCode), lblType });
				else
					label = MessageFormat.format("{0,number,#.##%}   ({1} lines)", new Object[] {new Float(percent), new Integer(lines) });
			}
		}
		catch(CoreException e) {
			// A CoreException from any of the model calls becomes the displayed value, and
			// toString is used when the exception has no localized message.
			label = e.getLocalizedMessage();
			if(label==null) label=e.toString();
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
