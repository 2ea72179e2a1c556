/*
 * Holds the wizard's choices for adding either new components or a single file to a system model,
 * then applies them as one command. Components are staged in an in-memory resource inside a
 * separate editing domain that shares the document's adapter factory but has its own command
 * stack, so staging edits do not reach the document. setElementType and setFile notify the
 * registered listeners. run builds the command, executes it on the document's command stack and
 * keeps any diagnostic. dispose releases the staging resource set.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.emf.edit.Tagged;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticCommand;
import com.alrarix.tools.ide.emf.util.Diagnostics;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.ComponentUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.SystemModelEditingDomain;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.UITags;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.utils.collect.Iterables2;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AddComponentsOperation implements IRunnableWithProgress,
		IDisposable {
	/**
	 * Called after setElementType or setFile changes the operation.
	 */
	public static interface IListener extends EventListener {
		void operationChanged(ChangedEvent event);
	}
	
	/**
	 * getType returns ELEMENT_TYPE or FILE to tell listeners which property changed.
	 */
	public static class ChangedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		
		public static final int ELEMENT_TYPE = 1;
		public static final int FILE = 2;
		
		private final int type;
		
		ChangedEvent(AddComponentsOperation source, int type) {
			super(source);
			this.type = type;
		}
		
		@Override
		public AddComponentsOperation getSource() {
			return (AddComponentsOperation) super.getSource();
		}
		
		public int getType() {
			return type;
		}
	}
	
	/**
	 * Private domain over the staging resource; its BasicCommandStack keeps staging edits off the
	 * document's undo history.
	 */
	private final EditingDomain domain;
	private final IComponentModelDocument document;
	/**
	 * Staging resource; getComponents returns its live contents list, so adds and removes there
	 * change what run generates.
	 */
	private final Resource components;
	/**
	 * Gathers diagnostics across every run call; getDiagnostics returns the combined result.
	 */
	private final Diagnostics diagnostics = new Diagnostics();
	private final ListenerList listeners = new ListenerList();
	
	private ElementType elementType = ElementType.COMPONENT;
	private File file = null;
	
	/**
	 * The document's editing domain must be an AdapterFactoryEditingDomain, or the cast below
	 * throws ClassCastException.
	 */
	public AddComponentsOperation(IComponentModelDocument document) {
		this.document = document;
		
		this.domain = new SystemModelEditingDomain(
				((AdapterFactoryEditingDomain) document.getEditingDomain())
						.getAdapterFactory(), new BasicCommandStack());
		
		components = new ResourceImpl(URI.createURI("memory:/bogus.xmi")); //$NON-NLS-1$
		domain.getResourceSet().getResources().add(components);
	}
	
	public final EditingDomain getEditingDomain() {
		return domain;
	}
	
	public final IComponentModelDocument getDocument() {
		return document;
	}
	
	public final Collection<EObject> getComponents() {
		return components.getContents();
	}
	
	private void sortComponents() {
		// Put image components first in list
		EObject imageComponent = Iterables2.any(components.getContents(),
				isImageComponent());
		
		if (imageComponent != null) {
			components.getContents().move(0, imageComponent);
		}
	}
	
	/**
	 * An object counts as an image component when the registry has a descriptor for it and its
	 * model's namespace URI equals the core library namespace; an object with no descriptor is not
	 * one.
	 */
	private Predicate<EObject> isImageComponent() {
		return new Predicate<EObject>() {
			@Override
			public boolean apply(EObject input) {
				boolean result = false;
				ComponentModelRegistry.ComponentDescriptor desc = ComponentModelRegistry.INSTANCE.getComponentDescriptor(input);
				if (desc != null) {
					ComponentModelRegistry.Descriptor model = desc.getModelDescriptor();
					result = "http://www.alrarix.com/schema/SystemBuilder/2009/core.library.qcmdl".equals(model.getNsURI()); //$NON-NLS-1$
				}
				
				return result;
			}
		};
	}
	
	public final Resource getResource() {
		return components;
	}
	
	public ElementType getElementType() {
		return elementType;
	}
	
	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
		fireChange(ChangedEvent.ELEMENT_TYPE);
	}
	
	/**
	 * Adds the new object to the staging resource, so hasComponents becomes true; the wizard
	 * relies on this to skip its selection page.
	 */
	public EObject instantiateComponent(EClass componentType) {
		EObject result = ComponentUtil.create(componentType);
		getComponents().add(result);
		
		return result;
	}
	
	public void destroyComponent(EObject component) {
		EcoreUtil2.destroy(component);
	}
	
	public boolean hasComponents() {
		return !getComponents().isEmpty();
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
		fireChange(ChangedEvent.FILE);
	}
	
	public Diagnostic getDiagnostics() {
		return diagnostics.get();
	}
	
	/**
	 * Reports two units of work, one for building the command and one for executing it. Component
	 * mode sorts the staged components and generates one command for all of them; file mode wraps
	 * the chosen file in an AddFileCommand. The command runs on the document's own command stack,
	 * wrapped by UITags.highlightAffected. A command that cannot execute is skipped.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor = SubMonitor.convert(monitor, "Creating new components", 2);
		
		monitor.subTask("generating changes");
		SystemModel model = document.getComponentModel();
		DiagnosticCommand command;
		if (getElementType().isComponent()) {
			sortComponents();
			command = ComponentUtil.generate(model, getComponents());
		} else {
			command = new AddFileCommand(model, getFile());
		}
		monitor.worked(1);
		
		monitor.subTask("executing changes");
		if (command.canExecute()) {
			document.getEditingDomain().getCommandStack().execute(UITags.highlightAffected(command));
		}
		monitor.worked(1);
		monitor.done();
		
		// The diagnostic is kept whether or not the command executed.
		if (command.getDiagnostic() != null) {
			diagnostics.add(command.getDiagnostic());
		}
	}
	
	@Override
	public void dispose() {
		EcoreUtil2.dispose(domain.getResourceSet());
	}
	
	public void addListener(IListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Each listener is called inside its own try block, so an exception from one listener does not
	 * stop the later listeners from being called.
	 */
	protected void fireChange(int type) {
		ChangedEvent event = new ChangedEvent(this, type);
		for (Object next : listeners.getListeners()) {
			try {
				((IListener) next).operationChanged(event);
			} catch (Exception e) {
				UIPlugin.error("Uncaught exception in add components operation listener.", e);
			}
		}
	}
	
	/**
	 * On execute, appends the chosen file to the system model's element list; the model is also
	 * passed to the superclass.
	 */
	private static class AddFileCommand extends DiagnosticChangeCommand {
		
		private SystemModel model;
		private File file;
		
		AddFileCommand(SystemModel model, File file) {
			super(model);
			this.model = model;
			this.file = file;
		}
		
		@Override
		public String getLabel() {
			return "Add File"; //$NON-NLS-1$
		}
		
		@Override
		protected void doExecute() {
			model.getElement().add(file);
		}
		
	}
}
