/*
 * Adapts one SDK simulator component to the generic downloadable-item contract. Install, uninstall
 * and update requests become ISDKManager.runUpdate calls, with the component as a singleton in the
 * list for that operation and the other two lists empty. Each operation records its Job under the
 * object's monitor so getJob can read it from another thread, and jobFinished clears it. After a
 * successful install, every registered ISimulatorDownloadListener receives postInstall with the
 * component.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.utils.ui.jface.DownloadableItemControlProvider;
import com.alrarix.tools.utils.ui.jface.IDownloadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class SimulatorDownloadAdapter implements IDownloadAdapter {
	
	/**
	 * Callback for code that must act once a simulator has finished installing, such as launching
	 * it.
	 */
	public interface ISimulatorDownloadListener {
		public void postInstall(IInstallableSdkComponent simulator);
	}

	private IInstallableSdkComponent simulator;
	/**
	 * Guarded by this object's monitor. It is set at the start of each operation and reset to null
	 * in jobFinished.
	 */
	private Job job;
	/**
	 * Created on the first addListener, so it stays null while no listener is registered. Access
	 * to it is not synchronized.
	 */
	private List<ISimulatorDownloadListener> listeners;

	public SimulatorDownloadAdapter(
			IInstallableSdkComponent simulator) {
		this.simulator = simulator;
	}

	public IInstallableSdkComponent getSimulator() {
		return this.simulator;
	}
	
	public String getTaskName() {
		return "Simulator operation";
	}

	/**
	 * Both in-use strings are null and isInUse returns false, so this adapter never reports an
	 * in-use state.
	 */
	public String getInstallInUseTitle() {
		return null;
	}
	
	public String getInsallInUseMessage() {
		return null;
	}
	
	public boolean isInstalled() {
		return this.simulator.isInstalled();
	}
	
	public boolean isInUse() {
		return false;
	}

	public boolean hasUpdateAvailable() {
		return this.simulator.hasUpdateAvailable();
	}

	/**
	 * The job is stored before runUpdate is called so that getJob can see the running operation
	 * while it is still in progress.
	 */
	public IStatus install(Job job, IProgressMonitor progress) {
		synchronized (this) {
			this.job = job;
		}
		// The component goes in the first list. The update and removal lists are empty.
		return ISDKManager.INSTANCE.runUpdate(Collections.singletonList(this.simulator), Collections.<IInstallableSdkComponent>emptyList(), Collections.<IInstallableSdkComponent>emptyList(), false, null, progress);
	}
	
	public IStatus uninstall(Job job, IProgressMonitor progress) {
		synchronized (this) {
			this.job = job;
		}
		return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent>emptyList(), Collections.<IInstallableSdkComponent>emptyList(), Collections.singletonList(this.simulator), false, null, progress);
	}
	
	public IStatus update(Job job, IProgressMonitor progress) {
		synchronized (this) {
			this.job = job;
		}
		// Update updates a simulator that is installed and installs one that is not.
		if (this.simulator.isInstalled()) {
			// An installed simulator goes in the second list, the one for updates. A missing
			// simulator goes in the first list, as in install.
			return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent>emptyList(), Collections.singletonList(this.simulator), Collections.<IInstallableSdkComponent>emptyList(), false, null, progress);
		} else {
			return ISDKManager.INSTANCE.runUpdate(Collections.singletonList(this.simulator), Collections.<IInstallableSdkComponent>emptyList(), Collections.<IInstallableSdkComponent>emptyList(), false, null, progress);
		}
	}
	
	/**
	 * The job reference is cleared before listeners run, so getJob already returns null while
	 * postInstall executes.
	 */
	public void jobFinished(DownloadableItemControlProvider.State state, IStatus result) {
		synchronized (this) {
			this.job = null;
		}
		// Only a successful INSTALLING run notifies listeners. Uninstalls, updates and failed
		// installs leave them untouched. Result must be non-null here.
		if (state == DownloadableItemControlProvider.State.INSTALLING && result.isOK() && this.listeners != null) {
			for (ISimulatorDownloadListener listener : this.listeners) {
				listener.postInstall(this.simulator);
			}
		}
	}

	public Job getJob() {
		synchronized (this) {
			return this.job;
		}
	}
	
	/**
	 * Duplicates are not filtered, so a listener added twice receives postInstall twice.
	 */
	public void addListener(ISimulatorDownloadListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<ISimulatorDownloadListener>();
		}
		this.listeners.add(listener);
	}
	
	public boolean canUninstall() {
		return true;
	}
}
