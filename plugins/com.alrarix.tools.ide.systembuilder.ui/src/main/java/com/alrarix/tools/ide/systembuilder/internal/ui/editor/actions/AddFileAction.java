package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.UITags;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Adds one file element to the system model. Subclasses shape the new file through createFile,
 * configure and postProcess.
 */
public class AddFileAction extends ComponentTreeEditAction {

	private Element selectedElement;
	
	protected AddFileAction(String label) {
		super(label);
	}
	
	protected AddFileAction(String label, ImageDescriptor icon) {
		super(label, icon);
	}

	public Command createCommand(Collection<?> selection) {
		final SystemModel model = getSystemModel(selection);
		 // Filled while the command executes and handed to UITags.highlight. It holds the new file
		 // plus anything postProcess adds.
		 final Collection<File> added = Lists.newArrayListWithCapacity(1);
		 return UITags.highlight(new DiagnosticChangeCommand(model) {
			 
			 @Override
			 public String getLabel() {
				return "Add " + getText();
			 }
			 
			 @Override
			protected void doExecute() {
				doExecute(model);
			}
			 
			protected void doExecute(final SystemModel model) {
				// get new file object
				File newFile = createFile(model);
				// A null file, such as a cancelled dialog in a subclass, aborts the command so
				// nothing is inserted.
				if (newFile == null) {
					throw new AbortExecutionException();
				}
				// insert the new file according to the insertion index
				// index of -1 means the new file will be appended
				int insertionIndex = getInsertionIndex(model);
				if(insertionIndex < 0) {
					model.getElement().add(newFile);
				} else {
					model.getElement().add(insertionIndex, newFile);
				}
				added.add(newFile);
				postProcess(newFile, added);
			};

		},added);
	}
	
	protected int getInsertionIndex(SystemModel model) {
		int result = -1;
		
		switch (getDisplayMode()) {
		case BUILDFILE:
			// the insertion index determination logic is different 
			// when all elements are shown in buildfile mode
			if (selectedElement != null && !(selectedElement instanceof Image)) {
				// if the selected element is a file or a defaults,
				// insert the new file at its position
				List<Element> elements = model.getElement();
				// If the selection is not in the list, indexOf gives -1 and the file is appended.
				result = elements.indexOf(selectedElement);
				if (selectedElement instanceof Defaults) {
					// if the selected element is a defaults,
					// insert the new file after the last file after that defaults
					result++;
					// Example: elements [Defaults A, File, File, Defaults B] with A selected at 0.
					// The scan stops at 3, so the file lands just before Defaults B. With no later
					// Defaults it reaches size, which is the end.
					int limit = elements.size();
					while(result < limit && !(elements.get(result) instanceof Defaults)) result++;
				}
			}
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public boolean updateSelection(IStructuredSelection selection) {
		// The selection is kept because getInsertionIndex runs later, when the command executes.
		selectedElement = getElement((Iterable<?>) selection, Element.class);
		return super.updateSelection(selection);
	}
	
	
	protected File createFile(SystemModel model) {
		return createFile();
	}
	
	protected File createFile() {
		File result = SystemFactory.eINSTANCE.createFile();
		configure(result);
		return result;
	}
	
	/**
	 * A subclass that overrides this without calling super does not get this host source path.
	 */
	protected void configure(File file) {
		file.setSourcePath(Path.newHostPath("new_file"));
	}
	
	protected void postProcess(File newFile, Collection<File> filesToHighlight) {
		/* by default, do nothing */
	}
	

}
