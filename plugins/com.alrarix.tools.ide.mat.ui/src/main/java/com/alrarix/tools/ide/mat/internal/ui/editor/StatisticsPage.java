/*
 * Shows memory statistics in a tab folder, one tab per statistics block, and reloads only the
 * block whose tab is selected. createSubDetails_2 builds the folder; initialize then fills it,
 * adding allocation and error tabs for any element, and backtrace and potential-leak tabs only for
 * sessions and processes. Each tab stores its block as item data, which the selection listener
 * reads into activeBlock before reloading. dispose releases each block that was created, then the
 * superclass.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class StatisticsPage extends AMATPage {

	/**
	 * Platform line separator, falling back to "\n" when the property is absent.
	 */
	static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	TracesStatisticsBlock fTraceStatBlock;
	BacktraceStatisticsBlock fBTStatBlock;
	OutstandingBacktraceStatBlock fOutstandingBTStatBlock;
	ErrorsStatisticsBlock fErrorStatBlock;

	/**
	 * The only block doReload refreshes; null until fillTraceStatistics runs, then whatever tab
	 * was last selected.
	 */
	APageBlock activeBlock;

	public StatisticsPage(MATEditor editor) {
		super(editor, "com.alrarix.tools.ide.mat.ui.StatsPage", "Statistics");
		noChart();
		noChartOverview();
		// Disables both charts and the first sub-details area, leaving only the tab folder.
		noSubDetails_1();
	}

	/**
	 * Tabs that are not selected are not refreshed until the user selects them.
	 */
	public void doReload() {
		super.doReload();
		if (activeBlock != null)
			activeBlock.reload();
	}

	protected void initOverviewChart(ChartPlotter chartOverview) {
	}

	protected void initChartPlotter(ChartPlotter chart) {
	}

	protected void initialize() {
		initializeContent();
	}

	@Override
	protected Composite createSubDetails_2(Composite composite) {
		CTabFolder folder = new CTabFolder(composite, SWT.BORDER);
		folder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the selected CTabItem, and its data is the block stored by the
				// matching fill method.
				activeBlock = (APageBlock)e.item.getData();
				doReload();
			}

		});

		// Takes the full width and height it is given but grabs no extra vertical space.
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		folder.setSimple(false);
		folder.setUnselectedImageVisible(false);
		folder.setUnselectedCloseVisible(false);
		return folder;
	}

	protected StyledText newStyledText(Composite composite) {
		// Read-only multi-line text with both scroll bars.
		StyledText text = new StyledText(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setEditable(false);

		return text;
	}

	protected void initializeContent() {
		IMElement melement = getMElement();
		// With no element the folder stays empty and activeBlock stays null.
		if (melement == null)
			return;

		// Tab order follows the call order: allocation, backtraces, potential leaks, errors.
		fillTraceStatistics(melement);
		if (melement instanceof IMSession || melement instanceof IMProcess) {
			fillBacktraceStatistics(melement);
		}
		if (melement instanceof IMSession || melement instanceof IMProcess) {
			fillOutstandingBacktraceStatistics(melement);
		}
		
		fillErrorStatistics(melement);
	}

	void fillTraceStatistics(IMElement melement) {
		// Relies on createSubDetails_2 returning a CTabFolder; this method and its siblings share
		// that cast.
		CTabFolder folder = (CTabFolder)getSubDetails_2();
		CTabItem item = new CTabItem(folder, SWT.NONE);

		fTraceStatBlock = new TracesStatisticsBlock(this);
		Composite c = fTraceStatBlock.createContents(folder);
		item.setText("Allocation Statistics");
		item.setControl(c);
		item.setData(fTraceStatBlock);
		// Making this block active lets the first doReload refresh it before any tab is selected.
		activeBlock = fTraceStatBlock;
	}

	void fillBacktraceStatistics(IMElement melement) {
		CTabFolder folder = (CTabFolder)getSubDetails_2();
		CTabItem item = new CTabItem(folder, SWT.NONE);

		fBTStatBlock = new BacktraceStatisticsBlock(this);
		Composite c = fBTStatBlock.createContents(folder);
		item.setText("Allocation Backtraces");
		item.setControl(c);
		item.setData(fBTStatBlock);
	}

	void fillOutstandingBacktraceStatistics(IMElement melement) {
		CTabFolder folder = (CTabFolder)getSubDetails_2();
		CTabItem item = new CTabItem(folder, SWT.NONE);

		fOutstandingBTStatBlock = new OutstandingBacktraceStatBlock(this);
		Composite c = fOutstandingBTStatBlock.createContents(folder);
		item.setText("Potential Memory Leaks");
		item.setToolTipText("These backtraces are coming from allocations which were remaining in the memory when application terminated, some of them could be memory leaks");
		item.setControl(c);
		item.setData(fOutstandingBTStatBlock);
	}

	void fillErrorStatistics(IMElement melement) {
		CTabFolder folder = (CTabFolder)getSubDetails_2();
		CTabItem item = new CTabItem(folder, SWT.NONE);

		fErrorStatBlock = new ErrorsStatisticsBlock(this);
		Composite c = fErrorStatBlock.createContents(folder);
		item.setText("Error Statistics");
		item.setControl(c);
		item.setData(fErrorStatBlock);
	}

	public void dispose() {
		// The null checks cover blocks never created, such as the backtrace blocks for an element
		// that is neither a session nor a process.
		if (fTraceStatBlock != null)
			fTraceStatBlock.dispose();
		if (fBTStatBlock != null)
			fBTStatBlock.dispose();
		if (fOutstandingBTStatBlock != null)
			fOutstandingBTStatBlock.dispose();
		if (fErrorStatBlock != null) {
			fErrorStatBlock.dispose();
		}
		super.dispose();
	}

}
