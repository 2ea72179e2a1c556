/*
 * Collects files and deletes them later in one pass: Impl keeps them in a list, and Headless runs
 * that pass as soon as delete is called.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.utils.collect.Iterators2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public interface IDeletePrompter {

	void add(IFile file);

	void addAll(Iterable<? extends IFile> files);

	void delete(IProgressMonitor monitor) throws CoreException;

	public static abstract class Impl implements IDeletePrompter {
		private List<IFile> toDelete = Lists.newArrayList();

		@Override
		public void add(IFile file) {
			toDelete.add(file);
		}

		protected final List<IFile> getFilesToDelete() {
			return Collections.unmodifiableList(toDelete);
		}

		@Override
		public void addAll(Iterable<? extends IFile> files) {
			Iterables.addAll(toDelete, files);
		}

		/**
		 * Forced deletion that keeps local history; subclasses may override it.
		 */
		protected void delete(IFile file, IProgressMonitor monitor) throws CoreException {
			file.delete(true, true, monitor);
		}

		/**
		 * Walks the queue from the last-added file to the first, removing each entry from the
		 * queue before deleting it, with one progress unit per file. If a deletion fails, the
		 * entries not yet reached stay queued.
		 */
		protected void doDelete(IProgressMonitor monitor) throws CoreException {
			SubMonitor sub = SubMonitor.convert(monitor, "Deleting obsolete files", toDelete.size());
			try {
				for (Iterator<IFile> iter = Iterators2.reverseIterator(toDelete); iter.hasNext();) {
					IFile next = iter.next();
					iter.remove();
					sub.subTask(next.getName());
					delete(next, sub.newChild(1));
				}
			} finally {
				sub.done();
			}
		}
	}

	public static class Headless extends Impl {
		@Override
		public void delete(IProgressMonitor monitor) throws CoreException {
			doDelete(monitor);
		}
	}
}
