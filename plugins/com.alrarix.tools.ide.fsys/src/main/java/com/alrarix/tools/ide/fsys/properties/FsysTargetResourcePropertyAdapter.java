/*
 * Builds a two-column property page that shows a target's icon and name, then caption and value
 * rows for CPU type, CPU speed, CPU count and memory. createContents lays out the controls and
 * leaves every value label empty. initContents must run after it, with the resource field set,
 * because it writes into imageArea and the value labels. It gets a 16-pixel icon through the
 * resource's view adapter, ties the image's disposal to its label, and fills the values from the
 * target manager's system data when the target is alive.
 */
package com.alrarix.tools.ide.fsys.properties;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.text.NumberFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Read-only view of a target's CPU and memory: apply does nothing and the page is always valid.
 */
public class FsysTargetResourcePropertyAdapter
	extends FsysResourcePropertyAdapter {
	protected static final String TEXT_PROP_CPU_TYPE =
		"FsysTargetResourcePropertyAdapter.prop_cpu_type";
	protected static final String TEXT_PROP_CPU_SPEED =
		"FsysTargetResourcePropertyAdapter.prop_cpu_speed";
	protected static final String TEXT_PROP_CPU_NUM =
		"FsysTargetResourcePropertyAdapter.prop_cpu_num";
	protected static final String TEXT_PROP_MEMORY =
		"FsysTargetResourcePropertyAdapter.prop_mem_avail";

	// SWT Controls
	private Label lblTargetName,
		lblCPUType,
		lblCPUSpeed,
		lblCPUNum,
		lblMemoryAmount;

	/**
	 * Must be set before initContents, which casts it to IAdaptable and reads its target.
	 */
	protected FsysTargetResource resource;

	public Control createContents(Composite parent, FsysResourceProperties page) {
		// The parent's contents are built first, and its return value is ignored. A separate
		// two-column composite is then made on the same parent.
		super.createContents(parent, page);
		Composite cmpPropertyArea =
			ControlFactory.createComposite(parent, 2);
		((GridLayout) cmpPropertyArea.getLayout()).makeColumnsEqualWidth = false;

		// The icon fills the first column and the target name the second, so the first row pairs
		// the icon with the name.
		imageArea = new CLabel(cmpPropertyArea, SWT.NONE);
		imageArea.setLayoutData(new GridData());

		lblTargetName = ControlFactory.createLabel(cmpPropertyArea, "");

		// Each later row is a localized caption from Messages followed by an empty value label
		// that initContents fills.
		Label lblType =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_CPU_TYPE));
		((GridData) lblType.getLayoutData()).grabExcessHorizontalSpace = false;

		lblCPUType = ControlFactory.createLabel(cmpPropertyArea, "");

		Label lblSpeed =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_CPU_SPEED));
		((GridData) lblSpeed.getLayoutData()).grabExcessHorizontalSpace = false;

		lblCPUSpeed = ControlFactory.createLabel(cmpPropertyArea, "");

		Label lblNumber =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_CPU_NUM));
		((GridData) lblNumber.getLayoutData()).grabExcessHorizontalSpace = false;

		lblCPUNum = ControlFactory.createLabel(cmpPropertyArea, "");

		Label lblMemory =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_MEMORY));
		((GridData) lblMemory.getLayoutData()).grabExcessHorizontalSpace = false;

		lblMemoryAmount = ControlFactory.createLabel(cmpPropertyArea, "");
		return cmpPropertyArea;
	}

	public void performApply() {

	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Filled on first use and shared by all instances.
	 */
	static Class viewAdapterClass;
	
	public void initContents() {
		// The local shadows the field only to give it the IAdaptable type that getAdapter needs.
		IAdaptable resource = (IAdaptable) this.resource;
		IFsysViewAdapter resAdapter = (IFsysViewAdapter)resource.getAdapter(
		viewAdapterClass != null
			? viewAdapterClass
			: (viewAdapterClass = IFsysViewAdapter.class));
		// Each call creates a new image and registers its own dispose listener, so the image is
		// freed together with the label.
		final Image image = resAdapter.getImageDescriptorEx(this.resource, 16).createImage();
		imageArea.setImage(image);
		imageArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});

		// If the target is not alive, all info labels keep their empty text.
		if (this.resource.isAlive()) {
			// System data is looked up by the resource's target through the shared target manager.
			ISystemData sysInfo =
				TargetCorePlugin.getTargetManager().getTarget(
					this.resource.getTarget());

			lblTargetName.setText(sysInfo.getName());
			// Only the first CPU info entry is shown.
			lblCPUType.setText(sysInfo.getCPUInfo()[0]);
			// Divides by 1,000,000 and truncates, e.g. 1,799,999,999 gives 1799, shown as
			// "1,799MHz" with locale grouping.
			lblCPUSpeed.setText(
				new StringBuffer(
					String.valueOf(
						NumberFormat.getInstance().format(
							(int) (sysInfo.getCPUSpeed() / 1000000))))
					.append("MHz")
					.toString());

			// The CPU count is shown as a plain integer, without the locale grouping used for
			// speed and memory.
			lblCPUNum.setText(Integer.toString(sysInfo.getCPUCount()));

			// Decimal megabytes, truncated: 536,870,912 gives "536Mb".
			lblMemoryAmount.setText(
				new StringBuffer(
					String.valueOf(
						NumberFormat.getInstance().format(
							(int) (sysInfo.getMemory() / 1000000))))
					.append("Mb")
					.toString());
		}
	}

}
