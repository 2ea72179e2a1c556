/*
 * Shows a composite page listing downloadable simulator bundles, one item per API baseline, with
 * footer links to pair a VM downloaded elsewhere or to go back. Construction places a progress
 * indicator and schedules FetchAvailableSimulatorsJob. That job refreshes the SDK manager, then
 * swaps the indicator for a CListViewer sorted newest baseline first. The page also acts as an
 * install listener: postInstall launches the new simulator, refetches the list, and opens the
 * tab's connection page unless the launch errored. Picking a .vmx file also launches the simulator
 * and opens the connection page.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.ApiBaselineSimulatorCollection;
import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionDialog;
import com.alrarix.tools.utils.ui.jface.CListViewer;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

public class SimulatorDownloadPage extends Composite implements SimulatorDownloadAdapter.ISimulatorDownloadListener {

	private final SimulatorTab container;
	
	/**
	 * Created by the first fetch job's UI step and reused by later fetches. It is null until that
	 * step runs.
	 */
	private CListViewer<AvailableSimulatorDownloadAdapter, String, LargeListItem, DefaultListHeader, Control> viewer;
	private final Composite content;
	
	public SimulatorDownloadPage(SimulatorTab simulatorTab, Composite parent, int style) {
		super(parent, style);
		this.container = simulatorTab;
		Display display = getDisplay();
		setLayout(new FormLayout());
		setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		
		// FormLayout splits the page: content fills from the top down to 30 pixels above the
		// bottom, and the footer takes those last 30 pixels.
		this.content = new Composite(this, SWT.NONE);
		this.content.setLayout(new GridLayout());
		this.content.setBackground(getBackground());
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100, -30);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		this.content.setLayoutData(formData);
		
		Composite footer = new Composite(this, SWT.NONE);
		formData = new FormData();
		// The footer's top attachment matches the content's bottom offset, so the two areas meet
		// without overlapping.
		formData.top = new FormAttachment(100, -30);
		formData.bottom = new FormAttachment(100);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		footer.setLayoutData(formData);
		footer.setLayout(new FormLayout());
		
		Link unmanagedSimLink = new Link(footer, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(0, 5);
		unmanagedSimLink.setLayoutData(formData);
		unmanagedSimLink.setText("<a>Pair a simulator downloaded from another source</a>");
		unmanagedSimLink.addSelectionListener(new UnmanagedSimLinkHandler());
		
		Link backLink = new Link(footer, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		// The Back link is placed relative to the footer's right edge, 45 pixels in, with only its
		// right side attached.
		formData.right = new FormAttachment(100, -45);
		backLink.setLayoutData(formData);
		backLink.setText("<a>Back</a>");
		backLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				container.openManagementPage();
			}
		});
		
		// This centered indicator is a placeholder inside the GridLayout. The fetch job disposes
		// of it and switches content to FillLayout.
		ProgressIndicator progress = new ProgressIndicator(this.content, SWT.NONE);
		progress.setLayoutData(new GridData(SWT.CENTER , SWT.CENTER, true, true));
		new FetchAvailableSimulatorsJob(progress, this.content).schedule();
	}

	/**
	 * Called when a simulator install succeeds. It launches the simulator, refreshes the list, and
	 * opens the connection page only if the launch didn't error.
	 */
	@Override
	public void postInstall(final IInstallableSdkComponent simulator) {
		// Launch the simulator
		final Simulator newSim = new Simulator(simulator);
		// The launch runs directly on the calling thread. The widget work below is posted with
		// asyncExec instead of being done inline.
		IStatus status = newSim.launch();
		
		// Refresh the list of available simulators
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					ProgressIndicator progress = new ProgressIndicator(content, SWT.NONE);
					progress.setLayoutData(new GridData(SWT.CENTER , SWT.CENTER, true, true));
					new FetchAvailableSimulatorsJob(progress, content).schedule();
				}
			});
		}
		
		if (status.getSeverity() == Status.ERROR) {
			// Simulator launch failed, don't open next page
			return;
		}
		
		// Disposal is checked again because the page may have been disposed after the first post.
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					container.openConnectionPage(newSim);
				}
			});
		}
	}

	private final class FetchAvailableSimulatorsJob extends Job {
		
		private final ProgressIndicator progress;
		private final Composite content;

		private FetchAvailableSimulatorsJob(ProgressIndicator progress, Composite content) {
			super("Fetching Available Simulators");
			this.progress = progress;
			this.content = content;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus status = null;
			try {
				// The wrapper drives this page's ProgressIndicator as well as the job's own
				// monitor during the refresh.
				MonitorWrapper monitorWrapper = new MonitorWrapper(this.progress, monitor);
				ISDKManager.INSTANCE.refresh(false, monitorWrapper);
				
				// The widget changes run through DisplayUtil against content, because this job
				// runs off the UI thread.
				DisplayUtil.run(this.content, false, new Runnable() {
					public void run() {
						progress.dispose();
						content.setLayout(new FillLayout());
						// On a later fetch the existing viewer is kept, but its providers,
						// comparator and input are set again so the elements are rebuilt.
						if (viewer == null) {
							viewer = new CListViewer<AvailableSimulatorDownloadAdapter, String, LargeListItem, DefaultListHeader, Control>(content, SWT.H_SCROLL | SWT.V_SCROLL, SWT.NONE);
						}
						viewer.getControl().setHandleSelection(false);
						viewer.setItemControlProvider(new AvailableSimulatorControlProvider(SimulatorDownloadPage.this, container.getTitleFont(), container.getItalicFont()));
						viewer.setContentProvider(new AvailableSimulatorContentProvider());
						viewer.setComparator(new AvailableSimulatorViewerComparator());
						// The input object is only a trigger: the content provider ignores it and
						// reads the baselines from APIBaselineHelper.
						viewer.setInput(new Object());
						viewer.getControl().setBackground(content.getBackground());
						
						content.layout(true);
					}
				});
				
				status = Status.OK_STATUS;
			} catch (ProvisionException e) {
				status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", e.getMessage(), e);
			}
			return status;
		}
	}

	private final class AvailableSimulatorViewerComparator extends ViewerComparator {
		
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			AvailableSimulatorDownloadAdapter api1 = (AvailableSimulatorDownloadAdapter) e1;
			AvailableSimulatorDownloadAdapter api2 = (AvailableSimulatorDownloadAdapter) e2;
			// Negating the comparison sorts by descending baseline version. For versions 10.3 and
			// 10.2, compareTo is positive, the negation makes it negative, so 10.3 is listed
			// first.
			return -api1.getSimulatorCollection().getApiBaseline().getVersion().compareTo(api2.getSimulatorCollection().getApiBaseline().getVersion());
		};
	}
	
	private final class AvailableSimulatorContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
		
		public Object[] getElements(Object inputElement) {
			// Each call builds fresh adapters from the current baselines. Every refresh of the
			// viewer therefore gets new element objects, not cached ones.
			Collection<ApiBaselineSimulatorCollection> simsForBaselines = APIBaselineHelper.buildBaseLineSimulators();
			AvailableSimulatorDownloadAdapter downloads[] = new AvailableSimulatorDownloadAdapter[simsForBaselines.size()];
			int i = 0;
			for (ApiBaselineSimulatorCollection curr : simsForBaselines) {
				downloads[i++] = new AvailableSimulatorDownloadAdapter(curr);
			}
			return downloads;
		}
		
		public void dispose() {
		}
	}
	
	private final class UnmanagedSimLinkHandler extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			FileSelectionDialog filePicker;
			// On macOS the dialog also accepts .vmwarevm bundles, while other platforms offer only
			// .vmx files.
			if ("macosx".equals(Platform.getOS())) {
				filePicker = new FileSelectionDialog(getShell(),
								"Pair a simulator downloaded from another source",
								"Please enter or select a .vmx or .vmwarevm file.",
								null, "Select .vmx or .vmwarevm file from simulator install folder",
								new String[] {"vmx", "vmwarevm"});
			} else {
				filePicker = new FileSelectionDialog(getShell(),
								"Pair a simulator downloaded from another source",
								"Please enter or select a .vmx file.",
								null, "Select .vmx file from simulator install folder",
								new String[] {"vmx"});
			}
			
			// 1 is the dialog's cancel return code
			if (filePicker.open() == 1) {
				return;
			}
			
			String fileName = filePicker.getFileName();
			// A null or whitespace-only name does nothing. For a real file the launch status is
			// not checked, and the connection page opens regardless.
			if (fileName != null && fileName.trim().length() > 0) {
				File vmxFile = new File(fileName);
				Simulator simulator = new Simulator(vmxFile);
				simulator.launch();

				container.openConnectionPage(simulator);
			}
		}
	}
}
