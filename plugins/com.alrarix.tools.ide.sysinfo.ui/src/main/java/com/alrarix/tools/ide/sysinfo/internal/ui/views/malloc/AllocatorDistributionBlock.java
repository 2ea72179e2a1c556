/*
 * Shows a process's malloc bin statistics as a table, one row per bin. createControl builds a
 * titled group holding a TableViewer and hooks up one provider that fills both the rows and the
 * cell text. update then either refreshes the same process or swaps in a new input. Rows come from
 * ProcessHelper.getMallocBinStats on each refresh, so createControl must run before the first
 * update, because tviewer stays null until then.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.target.MallocBinData;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AllocatorDistributionBlock extends AbstractSysViewBlock {

	AllocatorDistributionBlock() {	
	}
	
	private TableViewer tviewer;
	
	/**
	 * The order of these headers fixes the column indexes that getColumnText switches on, and each
	 * header's length also sets its column weight.
	 */
	private String[] table_headers = {
		"Byte Range","Total mallocs","Total frees","Allocated",
			"% Returned","Usage (min/max)"};
	
	
	/**
	 * One instance serves as both label and content provider: getElements turns the viewer input
	 * into MallocBinData rows and getColumnText formats each one.
	 */
	class MallocBinProvider extends LabelProvider implements ITableLabelProvider, IStructuredContentProvider {
		/**
	 	* Constructor for MallocBinProvider.
	 	*/
		public MallocBinProvider() {
			super();
	 	}

		/**
	 	* @see ITableLabelProvider#getColumnImage(Object, int)
	 	*/
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			MallocBinData bin = (MallocBinData)element;
			switch (columnIndex) {
				// A bin running from 16 to 32 shows as "16 - 32".
				case 0:	return new StringBuffer().append(bin.getStart()).append(" - ").append(bin.getEnd()).toString();
				case 1: return Long.toString(bin.getAllocs());
				case 2: return Long.toString(bin.getFrees());
				// Outstanding blocks are total allocs minus total frees, e.g. 40 allocs and 30
				// frees shows 10.
				case 3: return Long.toString(bin.getAllocs() - bin.getFrees());
				case 4: {
					// With 30 frees and 40 allocs this gives 0.75, which is truncated to "75%".
					// With 0 allocs and 0 frees the ratio is NaN, and the long cast turns it into
					// "0%".
					double pct = (double)bin.getFrees()/bin.getAllocs();
					return new StringBuffer().append(Long.toString((long)(pct*100))).append("%").toString();
				}
				case 5: {
					long outstanding = bin.getAllocs() - bin.getFrees();
					// The bin's bounds bracket the bytes held by outstanding blocks: a bin from 16
					// to 32 with 5 outstanding gives "80/160 bytes".
					long max = bin.getEnd()*outstanding;
					long min = bin.getStart()*outstanding;
					return new StringBuffer().append(min).append("/").append(max).append(" bytes").toString();
				}
				
			}
			// Any column index outside 0 to 5 gets an empty cell.
			return "";
		}
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			
		}
		
		/**
		 * Any input that is not an ITargetDataElement, including null, and a process with no bin
		 * stats both give an empty table.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ITargetDataElement) {
				ITargetDataElement process = (ITargetDataElement)inputElement;
				MallocBinData[] binData = ProcessHelper.getMallocBinStats(process);
				if (binData != null) {
					return binData;
				}
			}
			return new Object[0];
		}

	}
	
	
	
	/**
	 * @see AbstractSysViewBlock#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		
		Group group = new Group(parent, SWT.NONE);
	
		group.setFont(parent.getFont());
		group.setText("Distribution");
		group.setLayout(new FillLayout());
		// The group's FillLayout stretches the table over the whole group.
		tviewer = new TableViewer(group,SWT.BORDER);
		Table table = tviewer.getTable();
		
		TableLayout tlayout = new TableLayout();
		for(int i = 0; i < table_headers.length; i++) {
			TableColumn tc = new TableColumn(table,SWT.NONE);
			tc.setText(table_headers[i]);
			// A weight equal to the header length spreads the width by header size, e.g. "Byte
			// Range" weighs 10 and "% Returned" also weighs 10.
			tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
		}
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		MallocBinProvider provider = new MallocBinProvider();
		
		tviewer.setLabelProvider(provider);
		tviewer.setContentProvider(provider);
		setControl(group);
	}

	/**
	 * @see AbstractSysViewBlock#update(ITargetDataElement)
	 */
	public void update(ITargetDataElement process) {
		// If the same process is shown again, refresh re-runs getElements to pull fresh bin stats.
		// A different process, or null, becomes the new input, and null yields an empty table.
		if (process != null && process.equals(tviewer.getInput())) {
			tviewer.refresh();
		} else {
			tviewer.setInput(process);
		}
	}
}
