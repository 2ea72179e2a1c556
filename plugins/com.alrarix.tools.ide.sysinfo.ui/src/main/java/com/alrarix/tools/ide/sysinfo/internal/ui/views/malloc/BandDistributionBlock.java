/*
 * Shows a table of malloc bin statistics for the selected element, with one row per bin returned
 * by ProcessHelper.getMallocBinStats. A single inner provider serves as both the viewer's content
 * provider and its label provider. update refreshes the rows when the same element comes back and
 * replaces the input otherwise.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import org.eclipse.jface.layout.TableColumnLayout;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.target.MallocBinData;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BandDistributionBlock extends AbstractMallocViewBlock {

	/**
	 * Supplies rows from the viewer input and text for each of the six columns.
	 */
	class MallocBinProvider extends LabelProvider implements
			ITableLabelProvider, IStructuredContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Input that is not a target data element, or an element with no bin statistics, gives an
		 * empty table.
		 */
		public Object[] getElements(Object input) {
			if (input instanceof ITargetDataElement) {
				ITargetDataElement process = (ITargetDataElement) input;
				MallocBinData[] binData = ProcessHelper.getMallocBinStats(process);
				if (binData != null)
					return binData;
			}
			return new Object[0];
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			MallocBinData bin = (MallocBinData) element;
			switch (columnIndex) {
				case 0:
					// Bin bounds as given, for example "16 - 32".
					return bin.getStart() + " - " + bin.getEnd();
				case 1:
					return Long.toString(bin.getAllocs());
				case 2:
					return Long.toString(bin.getFrees());
				case 3:
					// Allocations not yet freed: 10 allocs and 7 frees show 3.
					return Long.toString(bin.getAllocs() - bin.getFrees());
				case 4: {
					// The ratio is truncated rather than rounded: 7 frees of 9 allocs give 77.7…,
					// which is shown as "77%".
					double pct = (double) bin.getFrees() / (double) bin
							.getAllocs();
					return Long.toString((long) (pct * 100)) + "%";
				}
				case 5: {
					long outstanding = (bin.getAllocs() - bin.getFrees());
					long max = bin.getEnd() * outstanding > (Math.pow(2, 32)) ? bin.getEnd()
							: bin.getEnd() * outstanding;
					long min = bin.getStart() * outstanding;
					return min + "/" + max;
				}
			}
			return "";
		}

	}

	private TableViewer tviewer;
	/**
	 * Column order here must match the cases in getColumnText.
	 */
	private String[] table_headers = new String[] { "Byte Range", "Allocations",
			"Deallocations", "Outstanding", "% Returned",
			"Usage (min/max) bytes" };

	public BandDistributionBlock() {
		super("Byte range distribution");
	}

	public void createControl(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setFont(parent.getFont());
		group.setText("Distribution");
		TableColumnLayout layout = new TableColumnLayout();
		group.setLayout(layout);
		tviewer = new TableViewer(group, SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tviewer.getTable();
		for (int i = 0; i < table_headers.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(table_headers[i]);
			// Each column's width weight is the length of its header text, so "Byte Range" weighs
			// 10 and "Outstanding" weighs 11.
			layout.setColumnData(tc, new ColumnWeightData(table_headers[i]
					.length()));
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		MallocBinProvider provider = new MallocBinProvider();
		tviewer.setLabelProvider(provider);
		tviewer.setContentProvider(provider);
		setControl(group);
	}

	public String getToolTipText() {
		return "";
	}

	/**
	 * The same non-null element only refreshes the rows; any other value, null included, becomes
	 * the new input.
	 */
	public void update(ITargetDataElement element) {
		if (element != null && element.equals(tviewer.getInput())) {
			tviewer.refresh();
		} else {
			tviewer.setInput(element);
		}
	}

}
