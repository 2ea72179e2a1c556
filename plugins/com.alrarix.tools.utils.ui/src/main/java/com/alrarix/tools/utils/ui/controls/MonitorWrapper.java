/*
 * Passes each IProgressMonitor call on to a wrapped monitor and mirrors the progress on a
 * ProgressIndicator and, when one is set, on a Label that shows the task name. Widget updates are
 * queued with asyncExec on the indicator's display, so the wrapper can be driven from a worker
 * thread; the wrapped monitor is called straight away on the caller's thread. Every queued
 * runnable checks again whether its widget is disposed, because the widget may be disposed before
 * the runnable runs.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.widgets.Label;

public class MonitorWrapper implements IProgressMonitor {

	private final ProgressIndicator progress;
	private final IProgressMonitor monitor;
	/**
	 * Optional and set through setLabel; haveValidLabel sets it back to null once the label is
	 * disposed.
	 */
	private Label label;

	public MonitorWrapper(ProgressIndicator progress, IProgressMonitor monitor) {
		this.progress = progress;
		this.monitor = monitor;
	}
 
	/**
	 * Cancellation is read only from the wrapped monitor, not from the widgets.
	 */
	public boolean isCanceled() {
		return monitor.isCanceled();
	}
	
	public void worked(final int work) {
		uiOperation(new Runnable() {
			public void run() {
				if (!progress.isDisposed()) progress.worked(work);
			}
		});
		monitor.worked(work);
	}

	public void beginTask(final String name, final int totalWork) {
		uiOperation(new Runnable() {
			public void run() {
				if (!progress.isDisposed()) {
					// An UNKNOWN total switches the indicator to its animated mode instead of
					// counted steps.
					if (totalWork == IProgressMonitor.UNKNOWN) {
						progress.beginAnimatedTask();
					}
					else {
						progress.beginTask(totalWork);
					}
				}
			}
		});
		if (haveValidLabel()) {
			uiOperation(new Runnable() {
				public void run() {
					if (haveValidLabel()) {
						label.setVisible(true);
						label.setText(name);
						label.getParent().layout();
					}
				}
			});
		}
		monitor.beginTask(name, totalWork);
	}

	public void done() {
		uiOperation(new Runnable() {
			public void run() {
				if (!progress.isDisposed()) progress.done();
			}
		});
		if (haveValidLabel()) {
			uiOperation(new Runnable() {
				public void run() {
					if (haveValidLabel()) {
						label.setVisible(false);
					}
				}
			});
		}
		monitor.done();
	}

	/**
	 * Only the wrapped monitor hears about fractional work; the indicator is not moved.
	 */
	public void internalWorked(double work) {
		monitor.internalWorked(work);
	}

	/**
	 * Ends the indicator and hides the label whether value is true or false.
	 */
	public void setCanceled(boolean value) {
		uiOperation(new Runnable() {
			public void run() {
				if (!progress.isDisposed()) progress.done();
			}
		});
		if (haveValidLabel()) {
			uiOperation(new Runnable() {
				public void run() {
					if (haveValidLabel()) {
						label.setVisible(false);
					}
				}
			});
		}
		monitor.setCanceled(value);
	}

	public void setTaskName(final String name) {
		if (haveValidLabel()) {
			uiOperation(new Runnable() {
				public void run() {
					if (haveValidLabel()){
						label.setText(name);
						label.getParent().layout();
					}
				}
			});
		}
		monitor.setTaskName(name);
	}

	public void subTask(final String name) {
		if (haveValidLabel()) {
			uiOperation(new Runnable() {
				public void run() {
					if (haveValidLabel()){
						label.setText(name);
						label.getParent().layout();
					}
				}
			});
		}
		monitor.subTask(name);
	}
	
	/**
	 * Drops op without any notice when the indicator is null or disposed, or when a label is set
	 * but disposed; in that last case progress updates are blocked too.
	 */
	public void uiOperation(Runnable op) {
		if (progress != null && !progress.isDisposed() && (label == null || !label.isDisposed())) {
			progress.getDisplay().asyncExec(op);
		}			
	}
	
	public void setLabel(Label label) {
		this.label = label;
	}
	
	/**
	 * Clearing the field when the label is disposed lets later uiOperation calls pass their label
	 * check again, so indicator updates resume.
	 */
	private boolean haveValidLabel() {
		if (label != null && !label.isDisposed()) {
			return true;
		}
		else {
			label = null;
			return false;
		}
	}
}
