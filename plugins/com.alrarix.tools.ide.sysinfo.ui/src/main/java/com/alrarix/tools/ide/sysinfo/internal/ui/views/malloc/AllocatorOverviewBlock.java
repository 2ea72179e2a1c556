/*
 * Summarises a process's heap: a "Total Heap" group with used, overhead and free sizes plus a
 * colour strip, a "Calls Made" group with malloc, free and realloc counts, and a "Core Requests"
 * group with core allocs and frees. createControl builds these label fields once. update then
 * fills them from ProcessHelper.getLong lookups, or blanks them when the process is null. Each
 * size and count is the sum of its small-block and big-block statistics. The colour swatches in
 * the total group share their colour keys with the strip segments, so the legend matches the
 * strip.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.swt.MapLabel;
import com.alrarix.tools.utils.SizeFmt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AllocatorOverviewBlock extends AbstractSysViewBlock {
	/**
	 * Its title is rewritten with the heap total on each update.
	 */
	private Group	grptotal;
	private Label	lblallocs;
	private Label	lblfrees;
	private Label	lbloverhead;
	private Label	lblnumallocs;
	private Label	lblnumfrees;
	private Label	lblnumreallocs;
	private Label	lblcoreallocs;
	private Label	lblcorefrees;
	/**
	 * Draws the heap as consecutive coloured ranges covering the total; it is cleared and redrawn
	 * on every update.
	 */
	private MapLabel maplabel;

	public AllocatorOverviewBlock() {
		super();
	}

	/**
	 * @see AbstractSysViewBlock#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Font font = parent.getFont();
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
		composite.setFont(font);
		grptotal = new Group(composite, SWT.NONE);
		grptotal.setText("Total Heap ");
		GridLayout layout = new GridLayout();
		// Nine columns hold three entries of three cells each (swatch, caption, value), which
		// leaves the map label spanning all nine on its own row below.
		layout.numColumns = 9;
		grptotal.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		grptotal.setLayoutData(gd);
		
		// A two-space label with a background colour acts as a colour swatch for the strip
		// segments of the same colour.
		Label label = new Label(grptotal,SWT.NONE);
		label.setBackground(SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"));
		label.setText("  ");
		label = new Label(grptotal,SWT.NONE);
		label.setText("used:");
		lblallocs = new Label(grptotal, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblallocs.setLayoutData(gd);
		label = new Label(grptotal,SWT.NONE);
		label.setBackground(SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"));
		label.setText("  ");
		label = new Label(grptotal,SWT.NONE);
		label.setText("overhead:");
		lbloverhead = new Label(grptotal, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;		
		lbloverhead.setLayoutData(gd);
		label = new Label(grptotal,SWT.NONE);
		label.setBackground(SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"));
		label.setText("  ");
		label = new Label(grptotal,SWT.NONE);
		label.setText("free:");
		lblfrees = new Label(grptotal, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;		
		lblfrees.setLayoutData(gd);

		maplabel = new MapLabel(grptotal,SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 9;
		maplabel.setLayoutData(gd);
		
		Group group = new Group(composite, SWT.NONE);
		group.setText("Calls Made");
		layout = new GridLayout();
		// Six columns give three caption and value pairs on one row.
		layout.numColumns = 6;
		group.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		label = new Label(group,SWT.NONE);
		label.setText("malloc:");
		lblnumallocs = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumallocs.setLayoutData(gd);
		label = new Label(group,SWT.NONE);
		label.setText("free:");
		lblnumfrees = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumfrees.setLayoutData(gd);
		label = new Label(group,SWT.NONE);
		label.setText("realloc:");
		lblnumreallocs = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumreallocs.setLayoutData(gd);
		
		
		group = new Group(composite, SWT.NONE);
		group.setText("Core Requests");
		layout = new GridLayout();
		// Four columns give two caption and value pairs on one row.
		layout.numColumns = 4;
		group.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		label = new Label(group,SWT.NONE);
		label.setText("allocs:");
		lblcoreallocs = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblcoreallocs.setLayoutData(gd);
		label = new Label(group,SWT.NONE);
		label.setText("frees:");
		lblcorefrees= new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblcorefrees.setLayoutData(gd);
		
		setControl(composite);
	}

	/**
	 * @see AbstractSysViewBlock#update(ITargetDataElement)
	 */
	public void update(ITargetDataElement process) {
		// Clearing first and redrawing at the end keeps old segments off the strip in every
		// branch, including a null process or a zero allocation.
		maplabel.clear();
		if (process != null) {
			long total_free = ProcessHelper.getLong(IDataKeyList.procMallocBlockFree,process) +
				ProcessHelper.getLong(IDataKeyList.procMallocSmallFree,process);
			long total_overhead = ProcessHelper.getLong(IDataKeyList.procMallocBlockOverhead,process)+
				ProcessHelper.getLong(IDataKeyList.procMallocSmallOverhead,process);
			long total_alloc = ProcessHelper.getLong(IDataKeyList.procMallocBlockAlloc,process) +
				ProcessHelper.getLong(IDataKeyList.procMallocSmallAlloc,process);
			lblallocs.setText(SizeFmt.toString(total_alloc));
			lblfrees.setText(SizeFmt.toString(total_free));
			lbloverhead.setText(SizeFmt.toString(total_overhead));
			// The total is used plus free plus overhead: for example 500 used, 250 free and 50
			// overhead gives "Total Heap " followed by SizeFmt of 800.
			String totalText = new StringBuffer().append("Total Heap ").append(SizeFmt.toString(total_free + total_alloc + total_overhead)).toString(); 
			// The title is only set when its text has actually changed.
			if (!grptotal.getText().equals(totalText)) {
				grptotal.setText(totalText);
			}
			// With nothing allocated the strip is left empty after the clear.
			if (total_alloc != 0) {
				// The strip's range runs from 0 to the same total shown in the title.
				maplabel.setRange(0,total_alloc+total_free+total_overhead);
				long stat = ProcessHelper.getLong(IDataKeyList.procMallocSmallAlloc,process);
				maplabel.addItem(0L,stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"),
						new StringBuffer().append(stat).append(" bytes allocated in small blocks").toString());
				// Segments are laid end to end in this order: small alloc, big alloc, small
				// overhead, big overhead, small free, big free. Each one starts one past the
				// running sum. With 100, 400, 20, 30, 50 and 200 the ranges are 0-100, 101-500,
				// 501-520, 521-550, 551-600 and 601-800.
				long sum = stat;
				stat = ProcessHelper.getLong(IDataKeyList.procMallocBlockAlloc,process);
				maplabel.addItem(sum+1,sum+stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"),
						new StringBuffer().append(stat).append(" bytes allocated in big blocks").toString());
				sum += stat;
				stat = ProcessHelper.getLong(IDataKeyList.procMallocSmallOverhead,process);
				maplabel.addItem(sum+1,sum+stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"),
						new StringBuffer().append(stat).append(" bytes overhead in small blocks").toString());
				sum += stat;
				stat = ProcessHelper.getLong(IDataKeyList.procMallocBlockOverhead,process);
				maplabel.addItem(sum+1,sum+stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"),
						new StringBuffer().append(stat).append(" bytes overhead in big blocks").toString());
				sum += stat;
				stat = ProcessHelper.getLong(IDataKeyList.procMallocSmallFree,process);
				maplabel.addItem(sum+1,sum+stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"),
						new StringBuffer().append(stat).append(" bytes free in small blocks").toString());
				sum += stat;
				stat = ProcessHelper.getLong(IDataKeyList.procMallocBlockFree,process);
				maplabel.addItem(sum+1,sum+stat,SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"),
						new StringBuffer().append(stat).append(" bytes free in big blocks").toString());
			}
			// The call counts are shown as plain numbers, not run through SizeFmt.
			lblnumallocs.setText(Long.toString(ProcessHelper.getLong(IDataKeyList.procMallocMallocs,process)));
			lblnumfrees.setText(Long.toString(ProcessHelper.getLong(IDataKeyList.procMallocFrees,process)));
			lblnumreallocs.setText(Long.toString(ProcessHelper.getLong(IDataKeyList.procMallocReallocs,process)));
			lblcorefrees.setText(Long.toString(ProcessHelper.getLong(IDataKeyList.procMallocCoreFree,process)));
			lblcoreallocs.setText(Long.toString(ProcessHelper.getLong(IDataKeyList.procMallocCoreAlloc,process)));
		} else {
			lblallocs.setText("");
			lblfrees.setText("");
			lbloverhead.setText("");
			// Unlike the "Total Heap " text set in createControl, this title has no trailing
			// space.
			grptotal.setText("Total Heap");
			lblnumallocs.setText("");
			lblnumfrees.setText("");
			lblnumreallocs.setText("");
			lblcorefrees.setText("");
			lblcoreallocs.setText("");
		}
		maplabel.redraw();
	}

}
