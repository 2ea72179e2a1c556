/*
 * Shows the installed simulators as a scrolling list above a footer with an install button. The
 * list is fed by the target provider from the registry, through SimulatorContentProvider and a
 * control provider that borrows the tab's fonts. When that provider supports change listeners, the
 * page registers itself and re-reads the list on every added, removed or changed target. It
 * unregisters when disposed.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetChangeListener;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.jface.CListViewer;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SimulatorManagementPage extends Composite implements ITargetChangeListener {
	
	/**
	 * Kept as a field so the refresh path can reach the same viewer from the listener callbacks.
	 */
	private final CListViewer<Simulator, ?, LargeListItem, ?, ?> simulatorList;


	
	public SimulatorManagementPage(final SimulatorTab container, Composite parent, int style) {
		super(parent, style);
		
		FormData layoutData;
		
		this.setLayout(new FormLayout());
		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// The provider is fetched once; the same instance serves as the list input and as the
		// source of change events.
		ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();

		simulatorList = new CListViewer<Simulator, LinkedList<Simulator>, LargeListItem, LinkedList<LargeListItem>, CList>(this, SWT.V_SCROLL | SWT.H_SCROLL, 0);
		simulatorList.getControl().setHandleSelection(false);
		// The list spans the full width and the top 80% of the height; the footer takes the
		// attachments from 80 to 100, the bottom fifth.
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0);
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		layoutData.bottom = new FormAttachment(80);
		simulatorList.getControl().setLayoutData(layoutData);
		simulatorList.getControl().setBackground(this.getBackground());

		simulatorList.setContentProvider(new SimulatorContentProvider());
		// The control provider receives the tab's title and italic fonts, which exist only after
		// SimulatorTab.createContent has run.
		simulatorList.setItemControlProvider(new SimulatorControlProvider(container, simulatorList, container.getTitleFont(), container.getItalicFont()));
		simulatorList.setInput(targetProvider);

		Composite footer = new Composite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(80);
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		layoutData.bottom = new FormAttachment(100);
		footer.setLayoutData(layoutData);
		footer.setLayout(new CenteredLayout());
		footer.setBackground(this.getBackground());

		Button button = new Button(footer, SWT.NONE);
		button.setText(Messages.SimulatorManagementPage_Install_New_Simulator);
		button.setImage(BBTTargetUI.getDefault().getImageRegistry().get("simdevice")); //$NON-NLS-1$

		button.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				container.openDownloadPage();

			}
		});

		// A plain ITargetProvider offers no notifications; in that case the list only updates when
		// SimulatorTab.openManagementPage calls refresh.
		if(targetProvider instanceof ITargetProvider2){	
			final ITargetProvider2 targetProvider2 = (ITargetProvider2)targetProvider;
			targetProvider2.addTargetChangeListener(this);
			
			// Without this, the provider would keep a reference to the page and call refresh on a
			// disposed widget after the dialog closes.
			this.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					targetProvider2.removeTargetChangeListener(SimulatorManagementPage.this);
				}
			});
		}
		
	}

	/**
	 * Active-target changes leave the list as it is; only add, remove and change events refresh
	 * it.
	 */
	@Override
	public void activeTargetChanged(ITarget activeTarget) {
	}

	/**
	 * Every refresh goes through DisplayUtil.run keyed to this widget. All three target callbacks
	 * and SimulatorTab.openManagementPage use this path.
	 */
	public void refresh() {
		DisplayUtil.run(this, new Runnable() {	
			@Override
			public void run() {
				simulatorList.refresh();
			}
		});
		
	}


	@Override
	public void targetRemoved(ITarget target) {
		refresh();
	}

	@Override
	public void targetChanged(ITarget target) {
		refresh();
	}

	@Override
	public void targetAdded(ITarget target) {
		refresh();		
	}
}
