/*
 * Marks a profiled source line in the editor with the data of one sample. The hover text gives the
 * sample's share of all profiler samples and a time figure. Painting draws horizontal bars,
 * right-aligned in the given bounds, whose widths are the sample's hit count as a percentage of
 * one or two totals. Both methods read the sample passed to the constructor, so it must be
 * non-null before either is called.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import java.text.MessageFormat;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class ProfilerAnnotation extends Annotation {
	
	/**
	 * Its hit count drives both the hover text and the bar widths.
	 */
	IProfilerSample fSample;

	public ProfilerAnnotation(IProfilerSample element) {
		fSample = element;
	}
	
	public String getHoverMessage() {
		String str;
		long hc = fSample.getHistCount();
		String strCpu="";
		String strTime="";
		// With a zero hit count both parts stay empty, so the result is only the separator.
		if( hc != 0 ) {
			// Percentage of all samples: for example, 25 hits of 1000 total gives 2.5.
			Double cpu = new Double( (double)hc / (double)fSample.getProfiler().getSampleCountTotal() * 100.0 );
			strCpu = MessageFormat.format(ProfilerUIPlugin.getResourceString("HoverMessage.Cpu"), cpu);	//$NON-NLS-1$
			// Hits divided by the profiler's sample rate: for example, 25 hits at a rate of 1000
			// gives 0.025.
			Double time = new Double( (double)hc / (double)fSample.getProfiler().getSampleRate() );			
			strTime = MessageFormat.format(ProfilerUIPlugin.getResourceString("HoverMessage.Time"), time);	//$NON-NLS-1$
		} 
		str=strCpu + "<br>" + strTime;  //$NON-NLS-1$
		return str;
	}
	
	public void paintAnnotation( GC gc, Canvas canvas, Rectangle bounds ) {
		
		// The parent's kind decides the number of bars. A module or function-sample parent gives
		// two totals, the parent's count and then the profiler's overall count; any other parent
		// gives one.
		IProfilerElement parent = fSample.getParent();
		long count = fSample.getHistCount();
		long[] totals;
		
		if( parent instanceof IProfilerModule )
		{
			// samples with a parent are drawn with two bars:
			// one relative to the parent and one for the entire app.
			totals = new long[2];
			totals[0] = ((IProfilerModule)parent).getHistCount();
			totals[1] = fSample.getProfiler().getSampleCountTotal();
		}
		else if( parent instanceof IProfilerFunctionSample )
		{
			totals = new long[2];
			totals[0] = ((IProfilerFunctionSample)parent).getHistCount();
			totals[1] = fSample.getProfiler().getSampleCountTotal();
		}
		else
		{
			totals = new long[1];
			totals[0] = fSample.getProfiler().getSampleCountTotal();
		}
		for( int i = 0; i < totals.length; i++ )
		{
			// The percentage is truncated to a whole number before scaling. For example, 7 of 30
			// hits is 23.33, truncated to 23, and a 200-pixel width then gives a 46-pixel bar.
			long percent = (long)((float)count / (float)totals[i] * 100.0);
			int w = (int)(bounds.width * ( percent / 100.0));
			// Bars one pixel wide or narrower are not drawn.
			if( w > 1 )
			{
				// Bars grow leftward from the right edge of the bounds.
				int x = bounds.x + bounds.width - w;
				int y;
				int h;
				Color fill_color;
				
				// A function sample draws every bar in green over the full height less one pixel
				// top and bottom, so its two bars share the same rows.
				if( fSample instanceof IProfilerFunctionSample )
				{
					fill_color = new Color(null, 0, 200, 0 );
					h = bounds.height - 2;
					y = bounds.y + 1;
				}
				else
				{
					// Other samples split the height into two rows. For example, a height of 14
					// gives h 6: the first bar starts at bounds.y and the second at bounds.y + 7.
					h = (bounds.height / 2) - 1;
					
					if( i == 0 )
					{
						y = bounds.y;
						fill_color = new Color(null, 0, 0, 200);
					}
					else
					{
						y = bounds.y + h + 1;
						fill_color = new Color(null, 250, 200, 0 );
					}
				}
			    gc.setBackground(fill_color);
		       	gc.fillRectangle(x, y, w, h);
	       		// Each color is created per bar and disposed right after the fill, since SWT
	       		// colors hold system resources.
	       		fill_color.dispose();
			}
		}
	}		
	
}
