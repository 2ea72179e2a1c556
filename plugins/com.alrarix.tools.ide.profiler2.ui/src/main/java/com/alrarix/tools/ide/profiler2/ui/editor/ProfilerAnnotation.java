/*
 * Annotates an editor line with one profiler arc and delegates hover text, time, percent and
 * painting to a TimeField. createTimeField builds a TimeField over a DataHolder whose text is
 * always empty. It measures relative totals against the parent arc's deep time, or the application
 * total when there is no parent, and bar length against the deep time of a given maximum arc.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeField;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class ProfilerAnnotation extends Annotation {

	private IArc element;
	private TimeField f;

	public ProfilerAnnotation(IArc element, TimeField f) {
		this.element = element;
		this.f = f;
    }

    /**
     * barMax sets the full bar length, parent (may be null) sets the relative total, and func
     * switches the left marker colour to dark blue.
     */
    public static TimeField createTimeField(final IArc barMax, final IArc parent, final DataHolder dh, final boolean func) {
        return new TimeField(null){
            
            public DataHolder getDataHolder(){
                return dh;
            }
            
            public String getText(Object element) {
                // The text is always empty, so getTime returns an empty string for fields built
                // here.
                return "";
            }
            
            protected long getRelativeTotal() {
                if (parent == null){
			        return dh.getAppTotal();
			    } else {
					return parent.getDeepTime();
				}
            }

            public double getPercentBarValue(Object element) {
                // Bar length is measured against barMax's deep time; the percent value in
                // getPercentValue is measured against the application total.
                return getPercentValue(getShownIntValue(element), barMax.getDeepTime());
            }
            
            public double getPercentValue(Object element) {
                return getPercentValue(getShownIntValue(element), dh.getAppTotal());
            }
            
            protected Color getDefaultMarkerColorLeft(){
                if (func){
                    return Activator.getDefault().getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
                }else {
					return super.getDefaultMarkerColorLeft();
				}
            }
        };
    }
	
	public String getHoverMessage(){
	    String orig = f.getToolTipText(element);
		// Turns line breaks into HTML breaks for the hover: "a\nb" becomes "a<br>b".
		return orig.replaceAll("\n", "<br>");
	}
	
	public String getTime(){
		return f.getText(element);
	}
	
	public String getPercent(){
		return f.getPercent(element);
	}
	
	public void paintAnnotation(GC gc, Canvas canvas, Rectangle bounds)
	{
	    // Sets the editor text font before painting.
	    gc.setFont(JFaceResources.getTextFont());
	    f.paintElement(element, canvas.getDisplay(), gc, bounds, false);
	}

}
