/*
 * Shows a process's heap statistics in three groups: total heap sizes with colour swatches and a
 * segmented map bar, counts of malloc, free and realloc calls, and counts of core allocs and
 * frees. createControl must run before update, because update writes into the labels and map it
 * creates. update reads each statistic from the element with ProcessHelper.getLong, sums the
 * small- and big-block parts for the size labels, and lays the six parts end to end on the map. A
 * null element blanks every value label and resets the group title.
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

public class OverviewBlock extends AbstractMallocViewBlock {
	/**
	 * Kept as a field so update can put the computed total size into the group title.
	 */
	private Group grptotal;
	private Label lblallocs, lblfrees;
	private Label lbloverhead;
	private Label lblnumallocs;
	private Label lblnumfrees;
	private Label lblnumreallocs;
	private Label lblcoreallocs;
	private Label lblcorefrees;
	/**
	 * Spans the full width of the total group and shows the six heap parts as coloured ranges
	 * filled in by update.
	 */
	private MapLabel	maplabel;
	
	public OverviewBlock() {
		// Supplies this block's title to the base class.
		super("Heap overview");
	}
	
	@Override
	public void createControl( Composite parent ) {
		Font font = parent.getFont();
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout( new GridLayout() );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		composite.setLayoutData( data );
		composite.setFont(font);
		
		Group group = grptotal = new Group( composite, SWT.NONE );
		group.setText( "Total Heap " );
		GridLayout grid = new GridLayout();
		// Nine columns hold three triples of swatch, caption and value label, so the used,
		// overhead and free entries sit on one row.
		grid.numColumns = 9;
		group.setLayout( grid );
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData( gd );
		
		// Allocs
		Label label = new Label( group, SWT.NONE );
		// A label with this background and two spaces of text serves as the colour key; the same
		// colour key paints the matching map segments in update.
		label.setBackground( SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor") );
		label.setText( "  " );
		label = new Label( group, SWT.NONE );
		label.setText( "used:" );
		lblallocs = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblallocs.setLayoutData( gd );

		// Overhead
		label = new Label( group, SWT.NONE );
		label.setBackground( SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor") );
		label.setText( "  " );
		label = new Label( group, SWT.NONE );
		label.setText( "overhead:" );
		lbloverhead = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lbloverhead.setLayoutData( gd );
		
		// Frees
		label = new Label( group, SWT.NONE );
		label.setBackground( SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor") );
		label.setText( "  " );
		label = new Label( group, SWT.NONE );
		label.setText( "free:" );
		lblfrees = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblfrees.setLayoutData( gd );
		
		maplabel = new MapLabel( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Spanning all nine columns puts the map on its own row under the three entries.
		gd.horizontalSpan = 9;
		maplabel.setLayoutData( gd );
		
		//CALLS MADE
		group = new Group( composite, SWT.NONE );
		group.setText( "Calls Made" );
		grid = new GridLayout();
		// Six columns give one caption and value pair for each of the three call counters.
		grid.numColumns = 6;
		group.setLayout( grid );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData( gd );
		
		label = new Label( group, SWT.NONE );
		label.setText( "malloc:" );
		lblnumallocs = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumallocs.setLayoutData( gd );
		
		label = new Label( group, SWT.NONE );
		label.setText( "free:" );
		lblnumfrees = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumfrees.setLayoutData( gd );
		
		label = new Label( group, SWT.NONE );
		label.setText( "realloc:" );
		lblnumreallocs = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblnumreallocs.setLayoutData( gd );
		
		//CORE REQUESTS
		group = new Group( composite, SWT.NONE );
		group.setText( "Core Requests" );
		grid = new GridLayout();
		// Four columns give a caption and value pair for core allocs and core frees.
		grid.numColumns = 4;
		group.setLayout( grid );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData( gd );
		
		label = new Label( group, SWT.NONE );
		label.setText( "allocs:" );
		lblcoreallocs = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblcoreallocs.setLayoutData( gd );
		
		label = new Label( group, SWT.NONE );
		label.setText( "frees:" );
		lblcorefrees = new Label( group, SWT.NONE );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblcorefrees.setLayoutData( gd );

		// Registers the outer composite as this block's control with the base class.
		setControl(composite);
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public void update( ITargetDataElement element ) {
		// Clearing first means no segments from the previous element remain, including when the
		// element is null or has no allocated bytes.
		maplabel.clear();
		if( element != null ){
			long alloc = 0;
			long value = 0;
			// Each total adds the big-block and small-block figures; for example 4096 bytes free
			// in big blocks and 512 in small blocks display as one free size of 4608 bytes.
			long total_free = ProcessHelper.getLong( IDataKeyList.procMallocBlockFree, element ) +
									ProcessHelper.getLong( IDataKeyList.procMallocSmallFree, element );
			long total_overhead = ProcessHelper.getLong( IDataKeyList.procMallocBlockOverhead, element ) +
									ProcessHelper.getLong( IDataKeyList.procMallocSmallOverhead, element );
			long total_alloc = ProcessHelper.getLong( IDataKeyList.procMallocBlockAlloc, element ) +
									ProcessHelper.getLong( IDataKeyList.procMallocSmallAlloc, element );

			lblallocs.setText( SizeFmt.toString( total_alloc ));
			lblfrees.setText( SizeFmt.toString( total_free ));
			lbloverhead.setText( SizeFmt.toString( total_overhead ));
			// The title shows used, overhead and free added together, which is also the upper
			// bound of the map range.
			String totalText = "Total Heap " + SizeFmt.toString(total_free + total_alloc + total_overhead);
			// The title is only set when the new text differs from the current one.
			if( !grptotal.getText().equals( totalText )){
				grptotal.setText(totalText);
			}
			// With nothing allocated, no range or segments are added, so the map stays empty after
			// the clear while the labels are still filled in.
			if(total_alloc != 0){
				alloc = 0;
				maplabel.setRange( 0, total_alloc + total_free + total_overhead );
				value = ProcessHelper.getLong( IDataKeyList.procMallocSmallAlloc, element );
				// The first segment starts at zero; alloc then holds the running end of everything
				// placed so far.
				maplabel.addItem( alloc, alloc + value, 
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"), value + " bytes allocated in small blocks" );
				alloc += value;
				value = ProcessHelper.getLong( IDataKeyList.procMallocBlockAlloc, element );
				// Each later segment starts one past the previous end so neighbours do not share a
				// boundary; with 100 small-alloc bytes and 50 big-alloc bytes the segments run 0
				// to 100 and 101 to 150.
				maplabel.addItem( alloc+1, alloc + value, 
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"), value + " bytes allocated in big blocks" );
				alloc += value;
				value = ProcessHelper.getLong( IDataKeyList.procMallocSmallOverhead, element );
				// The order is small then big for allocated, overhead and free bytes, so the three
				// colours appear as three contiguous bands.
				maplabel.addItem( alloc+1, alloc + value,
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"), value + " bytes overhead in small blocks" );
				alloc += value;
				value = ProcessHelper.getLong( IDataKeyList.procMallocBlockOverhead, element );
				maplabel.addItem( alloc+1, alloc + value,
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"), value + " bytes overhead in big blocks" );
				alloc += value;
				value = ProcessHelper.getLong( IDataKeyList.procMallocSmallFree, element );
				maplabel.addItem( alloc+1, alloc + value,
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"), value + " bytes free in small blocks" );
				alloc += value;
				value = ProcessHelper.getLong( IDataKeyList.procMallocBlockFree, element );
				maplabel.addItem( alloc+1, alloc + value,
						SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"), value + " bytes free in big blocks" );
			}


			// The call and core counters are shown as plain numbers, not through SizeFmt, because
			// they count calls rather than bytes.
			lblnumallocs.setText( Long.toString(
					ProcessHelper.getLong( IDataKeyList.procMallocMallocs, element ) ));
			lblnumfrees.setText( Long.toString( 
					ProcessHelper.getLong( IDataKeyList.procMallocFrees, element ) ));
			lblnumreallocs.setText( Long.toString( 
					ProcessHelper.getLong( IDataKeyList.procMallocReallocs, element ) ));
			lblcorefrees.setText( Long.toString( 
					ProcessHelper.getLong( IDataKeyList.procMallocCoreFree, element ) ));
			lblcoreallocs.setText( Long.toString(
					ProcessHelper.getLong( IDataKeyList.procMallocCoreAlloc, element ) ));
		}else{
			// With no element every value label is emptied and the title loses its size, so no
			// figures from an earlier element stay on screen.
			lblallocs.setText( "" );
			lblfrees.setText( "" );
			lbloverhead.setText( "" );
			grptotal.setText( "Total Heap" );
			lblnumallocs.setText( "" );
			lblnumfrees.setText( "" );
			lblnumreallocs.setText( "" );
			lblcorefrees.setText( "" );
			lblcoreallocs.setText( "" );
		}
		// Redrawing after both branches makes the map show the cleared or newly filled segments.
		maplabel.redraw();
	}	
}
