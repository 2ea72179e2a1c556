/*
 * Supplies the text and images for a table of partition summaries. For each PartitionSummaryData
 * row it fills four columns in header order: name, id, and desired and observed CPU shares as
 * percentages. Column 0 also gets a 12-pixel square in the partition's color, drawn once per color
 * and cached until dispose.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.ui;

import com.alrarix.tools.ide.SystemProfiler.aps.PartitionSummaryData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PartitionSummaryLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/**
	 * The percent pattern multiplies by 100, so 0.253 shows as "25.3%".
	 */
	final static DecimalFormat percentFormat = new DecimalFormat("##0.0%");

	final static String[] columnHeaders = { "Partition Name", "Partition ID",
			"Desired CPU", "Observed CPU", };

	public String[] getColumnHeaders() {
		return columnHeaders;
	}

	public String getText(Object element) {
		if (element instanceof PartitionSummaryData) {
			return ((PartitionSummaryData) element).getName();
		}
		return super.getText(element);
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof PartitionSummaryData))
			return super.getText(element);
		PartitionSummaryData data = (PartitionSummaryData) element;

		switch (columnIndex) {
		case 0:
			return data.getName();
		case 1:
			return Integer.toString(data.getId());
		case 2: {
			/*
			 * A desired usage of -1.0 means it is unknown.
			 */
			if (data.getDesiredCPUUsage() == -1.0)
				return "Unknown";
			return percentFormat.format(data.getDesiredCPUUsage());
		}

		case 3:
			return percentFormat.format(data.getObservedCPUUsage());
		}
		// Column indices outside 0 to 3 fall back to the default label text.
		return super.getText(element);
	}

	/**
	 * Maps each Color to its swatch Image; this provider owns these images.
	 */
	HashMap colorMaps = new HashMap();

	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof PartitionSummaryData && columnIndex == 0) {
			PartitionSummaryData o = (PartitionSummaryData) element;
			Color c = o.getColor();
			if (c == null)
				return null;
			// Reusing a cached swatch means rows that share a color share one image instead of
			// each call creating a new one.
			Image image = (Image) colorMaps.get(c);
			if(image != null)
				return image;
			int size = 12;
			image = new Image(Display.getDefault(), size, size);
			GC gc = new GC(image);
			gc.setBackground(c);
			gc.setForeground(c);
			gc.fillRectangle(0, 0, size, size);
			gc.dispose();
			colorMaps.put(c,image);
			return image;
		}
		return null;
	}

	/**
	 * Disposes every cached swatch, so images handed out earlier become invalid after this call.
	 */
	public void dispose() {		
		Iterator it = colorMaps.values().iterator();
		while(it.hasNext()) { 
			Image image = (Image)it.next();
			image.dispose();
		}
		colorMaps.clear();

		super.dispose();
	}
}
