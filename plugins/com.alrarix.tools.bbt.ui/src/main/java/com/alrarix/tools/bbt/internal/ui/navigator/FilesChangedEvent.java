package com.alrarix.tools.bbt.internal.ui.navigator;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Provides summary of the contents of the files that are of interest to a given
 * notifier that have changed. The list of added files is the set of files that
 * have been added or changed. The list of
 * removed files is the set of files that existed before, the changes, but no
 * longer exist, either because they were removed from the file system or were
 * changed to a status that makes them uninteresting for this particular
 * notifier.
 */
public class FilesChangedEvent extends EventObject {
 private static final long serialVersionUID = 1L;

 private final Set<IFile> added;
 private final Set<IFile> removed;

 /**
  * The sets are wrapped, not copied. Listeners cannot modify them, but they see any later change
  * the notifier makes to the originals.
  */
 FilesChangedEvent(FileChangeNotifier notifier, Set<IFile> added, Set<IFile> removed) {
  super(notifier);
  this.added = Collections.unmodifiableSet(added);
  this.removed = Collections.unmodifiableSet(removed);
 }

 public FileChangeNotifier getNotifier() {
  // The cast holds because the only constructor takes a FileChangeNotifier as the source.
  return (FileChangeNotifier) getSource();
 }

 public IProject getProject() {
  return getNotifier().getProject();
 }

 public Set<IFile> getAddedFiles() {
  return added;
 }

 public Set<IFile> getRemovedFiles() {
  return removed;
 }
}
