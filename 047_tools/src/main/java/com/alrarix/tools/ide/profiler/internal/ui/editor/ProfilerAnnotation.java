/*
 * Source annotation wrapping a profiler element: it builds a hover text with the sample's CPU
 * share and time, and paints right-aligned bars whose width shows the sample's share of one or two
 * totals.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerComponentElement;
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
	IProfilerComponentElement fElement;
	
	public ProfilerAnnotation( IProfilerComponentElement elem ) {
		fElement = elem;
	}
	
	public String getHoverMessage(){
		String strCpu = ""; //$NON-NLS-1$
		String strTime = ""; //$NON-NLS-1$
		IProfilerSample samp = (IProfilerSample)fElement;
		int hc = samp.getHistCount();
		if( hc != 0 ){
			// CPU share is hits over the profiler's total sample count times 100; for example 50
			// hits of 200 samples give 25.0. Time is hits divided by the sample rate, so 50 hits
			// at a rate of 100 give 0.5.
			Double cpu = new Double( ((double)hc / (double)samp.getProfiler().getSampleCountTotal()) * 100.0d);
			strCpu = MessageFormat.format(ProfilerUIPlugin.getResourceString("HoverMessage.Cpu"), cpu );		 //$NON-NLS-1$
			Double time = new Double( ((double)hc / (double)samp.getProfiler().getSampleRate()) );
			strTime = MessageFormat.format(ProfilerUIPlugin.getResourceString("HoverMessage.Time"), time ); //$NON-NLS-1$
		}

		// With zero hits both strings stay empty and the text is just the line break.
		return new StringBuffer(strCpu)
					.append("<br>") //$NON-NLS-1$
					.append(strTime).toString();
	}
	
	/**
	 * Draws one bar per total, sized by the sample's share of that total.
	 */
	public void paintAnnotation(GC gc, Canvas canvas, Rectangle bounds) {
		if( !(fElement instanceof IProfilerSample) ){
			return;
		}
		
		IProfilerSample samp = (IProfilerSample)fElement;
		IProfilerElement parent = samp.getParent();
		
		int count = samp.getHistCount();
		
		// A module or function-sample parent adds a bar for the parent's own count before the
		// overall total; any other parent gives one bar against the overall total.
		int totals[];
		if( parent instanceof IProfilerModule ){
			totals = new int[]{ 
					((IProfilerModule)parent).getHistCount(),
					samp.getProfiler().getSampleCountTotal() 
			};
		}
		else if ( parent instanceof IProfilerFunctionSample) {
			totals = new int[]{
					((IProfilerFunctionSample) parent).getHistCount(),
					samp.getProfiler().getSampleCountTotal()};
		}
		else {
			totals = new int[]{ samp.getProfiler().getSampleCountTotal() };
		}
		
		for( int i = 0; i < totals.length; ++i ){
			// The share is truncated to a whole percent and then applied to the width; for example
			// 30 of 200 is 15 percent, so a 100-pixel area gets a 15-pixel bar.
			long percent = (long)(((float)count / (float)totals[i] ) * 100.0);
			int w = (int)(bounds.width * (percent / 100.0));
			
			// Bars of one pixel or less are skipped.
			if( w <= 1 ){
				continue;
			}
			// Bars grow from the right edge leftwards.
			int x = bounds.x + bounds.width - w;
			int h;
			int y;
			Color fill_color;
			// Function samples get full-height green bars inset by one pixel; other samples put
			// the first total's bar in the top half in blue and the second in the bottom half in
			// orange.
			if (fElement instanceof IProfilerFunctionSample)
			{
				fill_color = new Color( null, 0, 200, 0 );
				h = bounds.height - 2;
				y = bounds.y + 1;
			}
			else {
				h = bounds.height / 2 - 1;
				if( i == 0 ){
					y = bounds.y;
					fill_color = new Color( null, 0, 0, 200 );
				}
				else {
					y = bounds.y + h + 1;
					fill_color = new Color( null, 250, 200, 0 );		
				}
			}
			
			gc.setBackground(fill_color);
			gc.fillRectangle(x, y, w, h);
			// Each colour is created per bar, so it is disposed right after its fill.
			fill_color.dispose();
		}
	}
}
