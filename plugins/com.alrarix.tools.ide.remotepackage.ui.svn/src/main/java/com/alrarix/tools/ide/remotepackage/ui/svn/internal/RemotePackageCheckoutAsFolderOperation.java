/*
 * Checks out repository resources into folders of a local project, linking each one through the
 * svn:externals property of its target folder. The constructor builds one CompositeOperation. For
 * each resource it adds the target folder to SVN if it is unversioned, merges an externals line
 * into the folder's current value, sets the property and checks the resource out under the folder,
 * and a project refresh ends the chain. Each step is added with the step before it as its
 * dependency, so steps run in that order across all resources.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn.internal;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.connector.ISVNConnector;
import org.eclipse.team.svn.core.connector.SVNEntryRevisionReference;
import org.eclipse.team.svn.core.connector.SVNProperty;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.CompositeOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.operation.IResourcePropertyProvider;
import org.eclipse.team.svn.core.operation.SVNProgressMonitor;
import org.eclipse.team.svn.core.operation.file.CheckoutAsOperation;
import org.eclipse.team.svn.core.operation.local.AddToSVNOperation;
import org.eclipse.team.svn.core.operation.local.RefreshResourcesOperation;
import org.eclipse.team.svn.core.operation.local.property.SetPropertiesOperation;
import org.eclipse.team.svn.core.resource.ILocalResource;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.utility.FileUtility;
import org.eclipse.team.svn.core.utility.ProgressMonitorUtility;
import org.eclipse.team.svn.core.utility.SVNUtility;
import org.eclipse.team.svn.ui.SVNUIMessages;

public class RemotePackageCheckoutAsFolderOperation extends AbstractActionOperation {
	
	/**
	 * Operations run by runImpl; the constructor stores exactly one, the composite checkout.
	 */
	private IActionOperation[] operations;
	
	/**
	 * resources2Names, resources2Depth and resources2Folder must each hold an entry for every
	 * resource; a missing depth throws NullPointerException when it is unboxed.
	 */
	public RemotePackageCheckoutAsFolderOperation(IProject project, IRepositoryResource[] resources, Map<IRepositoryResource, String> resources2Names, 
			Map<IRepositoryResource, Integer> resources2Depth, Map<IRepositoryResource, IContainer> resources2Folder) {
		super(Messages.RemotePackageCheckoutAsFolderOperation_0, SVNUIMessages.class);
		List<IActionOperation> operations = new ArrayList<IActionOperation>();
		IActionOperation op = getCheckoutAsFolderOperation(project, resources, resources2Names, resources2Depth, resources2Folder); 
		operations.add(op);
		this.operations = operations.toArray(new IActionOperation[operations.size()]);		

	}	
	
	protected IActionOperation getCheckoutAsFolderOperation(IProject project, IRepositoryResource []resources, 
			Map<IRepositoryResource, String> resources2Names, Map<IRepositoryResource, Integer> resource2Depth, Map<IRepositoryResource, IContainer> resources2Folder) {
		
		CompositeOperation op = new CompositeOperation(Messages.RemotePackageCheckoutAsFolderOperation_1, SVNUIMessages.class);
		IActionOperation []dependency = null;
		
		for (int i=0; i < resources.length; i++) {
			// set svn:externals
			IContainer targetFolder = resources2Folder.get(resources[i]);
			// One externals line: the folder name, a tab, the encoded URL and a newline; the same
			// name is used below for the checkout directory.
			String externalsData = resources2Names.get(resources[i]) + "\t" + SVNUtility.encodeURL(resources[i].getUrl()) + "\n";		 //$NON-NLS-1$ //$NON-NLS-2$
			IResource []localResources = new IResource[]{targetFolder};
			ILocalResource localResource = SVNRemoteStorage.instance().asLocalResourceAccessible(targetFolder);
			IResource []newResources = null;
			// Only an unversioned target folder needs adding; in that case the add runs first and
			// becomes the dependency of the property steps.
			if (IStateFilter.SF_UNVERSIONED.accept(localResource)) {
				// add the unversioned parents of the target folder as well
				newResources = FileUtility.addOperableParents(localResources, IStateFilter.SF_UNVERSIONED);
			}
			if (newResources != null && newResources.length > 0) {
				IActionOperation addToSVN = new AddToSVNOperation(newResources);
				op.add(addToSVN);
				dependency = new IActionOperation[] {addToSVN};
			}
			// The merge reads the folder's current svn:externals only when it runs, after the
			// previous resource's steps, so two resources that share a folder end up with both
			// lines.
			IResourcePropertyProvider concatenateProps = new ConcatenateProperyDataOperation(targetFolder, "svn:externals", externalsData.getBytes());	 //$NON-NLS-1$
			op.add((IActionOperation) concatenateProps, dependency);
			dependency = new IActionOperation[] {(IActionOperation) concatenateProps};
		    // Takes its value from the provider, so it must run after the merge step it depends
		    // on.
		    SetPropertiesOperation setProps = new SetPropertiesOperation(localResources, concatenateProps, false);
			op.add(setProps, dependency);
		    dependency = new IActionOperation[] {setProps};
		    
		    IPath location = targetFolder.getLocation();
		    // With no local file system location the checkout is skipped, and the next step
		    // depends on the property set instead.
		    if (location != null) {
			    File target = location.append(resources2Names.get(resources[i])).toFile();
			    int depth = resource2Depth.get(resources[i]).intValue();
			    // checkout
			    op.add(new CheckoutAsOperation(target, resources[i], depth, false, false), dependency);
		    }
		}

		// refresh the resources
	    IResource []localResources = new IResource[]{project};
	    // The refresh depends only on the last step added; with no resources, dependency is still
	    // null and the refresh has none.
	    op.add(new RefreshResourcesOperation(localResources), dependency);
		
		return op; 
	}
	
	/**
	 * Supplies one property value to SetPropertiesOperation: the given data alone, or that data
	 * appended to the value already on the resource once runImpl has read it.
	 */
	protected class ConcatenateProperyDataOperation extends AbstractActionOperation implements IResourcePropertyProvider {
		protected IResource resource;
		protected String propertyName;
		protected byte []concatenatedData;
		protected SVNProperty property;
		
		public ConcatenateProperyDataOperation(IResource resource, String propertyName, byte []concatenatedData) {
			super(Messages.RemotePackageCheckoutAsFolderOperation_4, SVNUIMessages.class);
			this.resource = resource;
			this.propertyName = propertyName;
			this.concatenatedData = concatenatedData;
			// Until runImpl runs, or when the resource has no value yet, the property holds only
			// the new data.
			this.property = new SVNProperty(propertyName, new String(concatenatedData));
		}
		
		protected void runImpl(IProgressMonitor monitor) throws Exception {
			String wcPath = FileUtility.getWorkingCopyPath(this.resource);
			SVNProperty existingProperty = null;
			IRepositoryLocation location = SVNRemoteStorage.instance().getRepositoryLocation(this.resource);
			// The proxy is released in finally so that it goes back to the location even if the
			// read throws.
			ISVNConnector proxy = location.acquireSVNProxy();
			try {
				existingProperty = proxy.getProperty(new SVNEntryRevisionReference(wcPath), "svn:externals", new SVNProgressMonitor(this, monitor, null)); //$NON-NLS-1$
			}
			finally {
				location.releaseSVNProxy(proxy);
			}
			if (existingProperty != null && existingProperty.value != null) {
				byte []existingData = existingProperty.value.getBytes();
				// Bytes are joined with the existing ones first: 12 existing bytes and 9 new ones
				// give a 21-byte value in which the new line starts at index 12.
				byte []newData = new byte[existingData.length + this.concatenatedData.length];
				System.arraycopy(existingData, 0, newData, 0, existingData.length);
				System.arraycopy(this.concatenatedData, 0, newData, existingData.length, this.concatenatedData.length);
				this.property = new SVNProperty(this.propertyName, new String(newData));				
			}
		}
		
		public IResource getLocal() {
			return this.resource;
		}
		
		public SVNProperty []getProperties() {
			return new SVNProperty[] {this.property};
		}

		public IRepositoryResource getRemote() {
			return SVNRemoteStorage.instance().asRepositoryResource(this.resource);
		}

		public boolean isEditAllowed() {
			return false;
		}
		
		public void refresh() {
		}
		
		protected String getShortErrorMessage(Throwable t) {
			// Fills the inherited message pattern with the property name as {0} and the resource
			// name as {1}.
			return MessageFormat.format(super.getShortErrorMessage(t), new Object[] {this.propertyName, this.resource.getName()});
		}
		
	}
	
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		// The loop stops before the next operation once the monitor is cancelled; null entries are
		// skipped, and each status is merged into this operation's status.
		for (int i = 0; i < this.operations.length && !monitor.isCanceled(); i++) {
			if (this.operations[i] != null) {
				this.operations[i].setConsoleStream(this.getConsoleStream());
				ProgressMonitorUtility.doTask(this.operations[i], monitor, this.operations.length * 1, 1);
				this.reportStatus(this.operations[i].getStatus());				
			}
		}	

	}
}
