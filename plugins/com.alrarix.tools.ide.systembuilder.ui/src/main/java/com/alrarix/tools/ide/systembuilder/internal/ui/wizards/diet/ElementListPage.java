/*
 * Base for wizard pages that show Files grouped by Image in a checkbox tree, where unchecking a
 * file marks it excluded. When the page is first shown, or after setNeedsUpdate(true), setVisible
 * runs the subclass's collectObjects and getExclusions inside the wizard container. It then sets
 * the tree input and derives every check box from the exclusions. The check listener keeps the
 * exclusions, each image's checked or grayed state and the cached checked list in step, then asks
 * the wizard to update its other pages. getCheckedElements reports the checked files grouped by
 * image.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet.ElementTreeContentProvider.FileNode;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.collect.Multimaps2;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Superclass for wizard pages that display a tree of elements from a system to the user with options to exclude some elements
 * 
 */
public abstract class ElementListPage extends WizardPage implements SelectionListener
{

	/**
	 * Shared wizard settings, passed to getExclusions on each refresh.
	 */
	protected final OptimizationSpec spec;

	protected CheckboxTreeViewer tree;

	/**
	 * Set when the user cancels collection; the page then reports itself incomplete and closes the
	 * dialog.
	 */
	protected boolean runnerCanceled = false;
	/**
	 * Tree input: the files of each image, filled by collectObjects and cleared before every
	 * collection.
	 */
	protected Multimap<Image, File> elements = ArrayListMultimap.create();
	/**
	 * Image name to the source path strings of unchecked files; replaced by getExclusions on each
	 * refresh and edited as boxes change.
	 */
	protected SetMultimap<String, String> exclusions = HashMultimap.create();

	protected Label label;
	protected Composite panel;
	/**
	 * Starts true so the first showing collects data; cleared after a successful refresh.
	 */
	boolean needsUpdate = true;
	/**
	 * Snapshot of the tree's checked elements; null means it must be read again from the tree.
	 */
	Object[] checkedTreeElements;

	public ElementListPage(String pageName, OptimizationSpec spec)
	{
		super(pageName);
		this.spec = spec;
	}

	protected abstract String getDialogMessage();
	
	protected abstract String getSubtext();

	public void setNeedsUpdate(boolean update)
	{
		needsUpdate = update;
	}

	/**
	 * Collect all files that the user has checked in the tree
	 * 
	 * @return the checked {@link File}s, keyed by their {@link Image}s
	 */
	public Multimap<Image, File> getCheckedElements()
	{
		// Re-read lazily after any check change or refresh has set the cache to null.
		if (checkedTreeElements == null)
		{
			checkedTreeElements = tree.getCheckedElements();
		}
		// Image rows are dropped; for example, checked {imgA, nodeA1, nodeA2} becomes {imgA:
		// [fileA1, fileA2]}.
		return Multimaps2.mapLists(Iterables.filter(Arrays.asList(checkedTreeElements), FileNode.class),
				FileNode.imageFunction(),
				FileNode.fileFunction());
	}
	
	boolean hasChanges() {
		// True while at least one file box is checked.
		return !getCheckedElements().isEmpty();
	}
	
	protected abstract void collectObjects(IProgressMonitor monitor) throws InterruptedException;
	
	protected abstract SetMultimap<String, String> getExclusions(OptimizationSpec spec);

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
	}

	@SuppressWarnings("unchecked")
	private void setInitialCheckState() {
		ITreeContentProvider contents = (ITreeContentProvider) tree.getContentProvider();
		
        // getElements returns the images; each child is checked unless excluded. Example: three
        // children with one excluded leaves the image checked and grayed, and all excluded leaves
        // it unchecked and not grayed.
        for (Object next : contents.getElements(elements)) {
        	
            boolean hasChecked = false;
            boolean hasUnchecked = false;
            
            for (Object nextFile : contents.getChildren(next)) {
                FileNode node = (FileNode) nextFile;
                boolean checked = !isExcluded(node.getImage(), node.getFile());
                
                tree.setChecked(node, checked);
                hasChecked = hasChecked || checked;
                hasUnchecked = hasUnchecked || !checked;
            }
            
            tree.setChecked(next, hasChecked);
            tree.setGrayed(next, hasChecked && hasUnchecked);
        }
    }
	
	/**
	 * Check if an element is present in the exclusion list
	 * @param image the image to check for exclusion
	 * @param file the file in the image to check for exclusion
	 * @return true if the element is in the exclusion list, false otherwise
	 */
	private boolean isExcluded(Image image, File file)
	{
		// A file with no source path is never treated as excluded, and include and exclude ignore
		// it.
		Path path = file.getSourcePath();
		// Keyed by image name, so images that share a name share one exclusion set.
		if (path != null && exclusions.get(image.getName()).contains(path.toString()))
		{
			return true;				
		}
		return false;
	}
	
	private void include(Image image, File file) {
        Path path = file.getSourcePath();
        
        if (path != null) {
            exclusions.remove(image.getName(), path.toString());
        }
    }
	
	private void exclude(Image image, File file) {
        Path path = file.getSourcePath();
        
        if (path != null) {
            exclusions.put(image.getName(), path.toString());
        }
    }
	
	/** 
	 * Creates the necessary UI objects for the page
	 */
	@Override
	public void createControl(Composite parent)
	{
		// One-column grid that stacks the subtext label above the tree, both filling the page.
		panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		setTitle("System Optimizer");
		setMessage(getDialogMessage());
		setControl(panel);

		label = ControlFactory.createLabel(panel, getSubtext());

		tree = new CheckboxTreeViewer(panel);
		tree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The content provider reads the elements multimap given as input; the label provider
		// draws both images and file nodes.
		tree.setContentProvider(new ElementTreeContentProvider());
		tree.setLabelProvider(new ElementTreeLabelProvider());
		tree.addCheckStateListener(new ICheckStateListener()
		{

			@SuppressWarnings("unchecked") 
			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
                Object o = event.getElement();
                boolean check = event.getChecked();
                
                // Any check change invalidates the cached snapshot.
                checkedTreeElements = null;
                
				if (o instanceof FileNode)
				{
                    FileNode node = (FileNode) o;
                    Image image = node.getImage();
                    File file = node.getFile();
                    
                    // Reads the current state from the tree, then records it in exclusions.
                    if (tree.getChecked(node)) {
                        include(image, file);
                    } else {
                        exclude(image, file);
                    }
					
                    boolean hasChecked = false;
                    boolean hasUnchecked = false;
                    
                    // The scan stops at the first mix of checked and unchecked siblings and makes
                    // the image gray-checked; otherwise the image is checked only if every sibling
                    // is checked.
                    for (Object next : ((ITreeContentProvider) tree.getContentProvider()).getChildren(image)) {
                        if (tree.getChecked(next)) {
                            hasChecked = true;
                        } else {
                            hasUnchecked = true;
                        }
                        
                        if (hasChecked && hasUnchecked) {
                            tree.setGrayChecked(image, true);
                            return;
                        }
                    }
                    
                    tree.setGrayed(image, false);
                    tree.setChecked(image, hasChecked);
				} else if (o instanceof Image) {
                    tree.setSubtreeChecked(o, check);
                    tree.setGrayed(o, false);
                    for (Object next : ((ITreeContentProvider) tree.getContentProvider()).getChildren(o)) {
                        FileNode child = (FileNode) next;
                        if (check) {
                            include(child.getImage(), child.getFile());
                        } else {
                            exclude(child.getImage(), child.getFile());
                        }
                    }
                }
				
				((SystemOptimizationWizard) getWizard()).forcePagesUpdate(ElementListPage.this);
			}
		});
	}
	
	 /**
	 * When this page becomes visible, load the information for the wizard and refresh the UI appropriately.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			if (needsUpdate)
			{
				try
				{
					// Runs in the UI thread and can be cancelled; a cancel is seen as
					// InterruptedException from collectObjects.
					getWizard().getContainer().run(false, true, new IRunnableWithProgress()
					{
						@Override
						public void run(IProgressMonitor monitor) throws InterruptedException
						{
							// Cleared first so repeated refreshes do not pile up duplicates in the
							// list multimap.
							elements.clear();
							try
							{
								collectObjects(monitor);
								// Exclusions are fetched only after collection finishes without an
								// exception.
								exclusions = getExclusions(spec);
							}
							finally
							{
								monitor.done();
							}
						}
					});
					// Expanding the whole tree creates every item before setInitialCheckState sets
					// their boxes.
					tree.setInput(elements);
					tree.expandAll();
					setInitialCheckState();
					// The snapshot taken before the refresh no longer matches the tree.
					checkedTreeElements = null;

					setPageComplete(true);
					// Later showings reuse this data unless setNeedsUpdate(true) is called.
					needsUpdate = false;
				}
				catch (InvocationTargetException ie)
				{
					// needsUpdate stays true here, so the next showing runs the collection again.
					ie.printStackTrace();
				}
				catch (InterruptedException e)
				{
					// Operation explicitly canceled - Close the dialog (if open)
					runnerCanceled = true;
				}
				finally
				{
					// Buttons are refreshed whatever the outcome, so a cancel shows the page as
					// incomplete.
					getWizard().getContainer().updateButtons();
				}
			}
		}
		else
		{
			// A snapshot is taken on hiding, so getCheckedElements can answer from the cache
			// without reading the tree.
			checkedTreeElements = tree.getCheckedElements();
		}

		// To close the dialog once it has been shown, if the runner was canceled
		if (runnerCanceled)
		{
			((WizardDialog) getContainer()).close();
		}
	}

	@Override
	public boolean isPageComplete()
	{
		// After a cancel the page stays incomplete whatever was set before.
		if (runnerCanceled)
		{
			return false;
		}
		else
		{
			return super.isPageComplete();
		}
	}
	
	/**
	 * Reports any problems with the diet operation to the user
	 * @param unresolvedExporters a list of files that were unable to resolved in the exporter stage
	 * @param unresolvedImporters a list of files that were unable to resolved in the importer stage
	 * @return true if the user allowed the diet operation to proceed after the warning, false otherwise
	 */
	protected boolean reportProblems(Collection<? extends File> unresolvedExporters,
			                         Collection<? extends File> unresolvedImporters) {
        // When both lists are empty no dialog is shown and the result is true.
        boolean result = unresolvedExporters.isEmpty() && unresolvedImporters.isEmpty();
        
        if (!result) {
            StringBuilder message = new StringBuilder();
            
            if (unresolvedExporters.size() > 0) {
                message.append("The following candidates for dieting were not found on the host system:");
                
                for (File next : unresolvedExporters) {
                    message.append("\n\t");
                    message.append(next.getSourcePath());
                }
                
                message.append('\n');
            }
                
            if (unresolvedImporters.size() > 0) {
                message.append("The following executables and/or libraries were not found on the host system:");

                for (File next : unresolvedImporters) {
                    message.append("\n\t");
                    message.append(next.getSourcePath());
                }
                
                message.append('\n');
            }
                
            message.append("Would you like to continue?");

            // The user's yes or no becomes the result.
            result = MessageDialog.openQuestion(getControl().getShell(), "Unresolved files", message.toString());
        }

        return result;
    }
}
