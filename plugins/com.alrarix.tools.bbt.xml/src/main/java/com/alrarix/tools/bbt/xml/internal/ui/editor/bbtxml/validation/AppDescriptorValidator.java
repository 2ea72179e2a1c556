package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.appdescriptor.Variable;
import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;
import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.internal.core.packaging.BBTXMLContentType;
import com.alrarix.tools.bbt.xml.internal.BBTXMLPlugin;
import com.alrarix.tools.bbt.xml.internal.ui.quickfix.AppDescriptorQuickFixGenerator;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.osgi.util.NLS;

/**
 * Checks the application descriptors (bar-descriptor.xml) of device projects when one is saved
 * and when a device project is built, and puts the problems it finds on the descriptor as markers
 * of the descriptor problem type, with the attributes the quick fixes read: the problem's
 * {@link AppDescriptorQuickFixGenerator#ATTR_CODE code} and the
 * {@link AppDescriptorQuickFixGenerator#ATTR_ELEMENT element} it is on.
 */
public class AppDescriptorValidator implements IResourceChangeListener {

	/**
	 * A shared library packaged into the application's lib folder, while the application's
	 * environment sets no LD_LIBRARY_PATH by which it is found
	 */
	public static final int MISSING_LD_LIBRARY_PATH = 1;

	private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH"; //$NON-NLS-1$

	public void resourceChanged(IResourceChangeEvent event) {
		final Set<IFile> descriptors = new LinkedHashSet<IFile>();
		try {
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				// a descriptor saved or added
				event.getDelta().accept(new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) throws CoreException {
						if (delta.getResource().getType() == IResource.FILE
								&& (delta.getKind() == IResourceDelta.ADDED || (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0))
								&& isDescriptor((IFile) delta.getResource())) {
							descriptors.add((IFile) delta.getResource());
						}
						return true;
					}
				});
			} else if (event.getType() == IResourceChangeEvent.POST_BUILD
					&& (event.getBuildKind() != IncrementalProjectBuilder.AUTO_BUILD || changesMoreThanMarkers(event.getDelta()))) {
				// the descriptors of the device projects built; an auto-build follows every workspace
				// operation, this check's own too: one that follows marker changes alone is left out, or
				// the check would replace its markers again and again
				IProject[] projects = (event.getSource() instanceof IProject) ? new IProject[] { (IProject) event.getSource() }
						: ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject project : projects) {
					if (BBTProjectNature.hasNature(project)) {
						for (IFile file : BBTXMLContentType.findBBTXMLFiles(project, true)) {
							descriptors.add(file);
						}
					}
				}
			}
		} catch (CoreException e) {
			BBTXMLPlugin.getDefault().getLog().log(e.getStatus());
		}
		if (!descriptors.isEmpty()) {
			// markers cannot be changed while the resource tree is locked for the notification
			WorkspaceJob job = new WorkspaceJob(Messages.AppDescriptorValidator_job) {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					for (IFile next : descriptors) {
						if (next.exists()) {
							check(next);
						}
					}
					return Status.OK_STATUS;
				}
			};
			// a job runs without the workspace lock: one check at a time, and none while the
			// descriptors change or build, or a check's markers go under it
			job.setRule(MultiRule.combine(descriptors.toArray(new ISchedulingRule[0])));
			job.setSystem(true);
			job.schedule();
		}
	}

	/**
	 * @return whether the delta holds a change other than to markers
	 */
	private static boolean changesMoreThanMarkers(IResourceDelta delta) {
		if (delta == null) {
			return false;
		}
		if (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & ~IResourceDelta.MARKERS) != 0) {
			return true;
		}
		for (IResourceDelta next : delta.getAffectedChildren()) {
			if (changesMoreThanMarkers(next)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isDescriptor(IFile file) throws CoreException {
		return BBTProjectNature.hasNature(file.getProject()) && BBTXMLContentType.isBBTXMLFile(file);
	}

	/**
	 * Replaces the problem markers of the descriptor by the problems it has now. A file that is no
	 * application descriptor, or cannot be read, gets none.
	 */
	public static void check(IFile descriptor) throws CoreException {
		descriptor.deleteMarkers(AppDescriptorQuickFixGenerator.MARKER_TYPE, false, IResource.DEPTH_ZERO);
		Resource resource = new AppDescriptorResourceFactoryImpl().createResource(URI.createPlatformResourceURI(descriptor.getFullPath().toString(), true));
		try {
			resource.load(null);
		} catch (Exception e) {
			resource.unload();
			return;
		}
		try {
			if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof AppDescriptor)) {
				return;
			}
			AppDescriptor app = (AppDescriptor) resource.getContents().get(0);
			checkAssets(descriptor, resource, app, app);
			for (Configuration next : app.getConfigurations()) {
				checkAssets(descriptor, resource, app, next);
			}
		} finally {
			resource.unload();
		}
	}

	private static void checkAssets(IFile descriptor, Resource resource, AppDescriptor app, Container container) throws CoreException {
		for (Asset asset : container.getAssets()) {
			if (isSharedLibraryInLib(asset) && !setsLibraryPath(app) && !setsLibraryPath(container)) {
				IMarker marker = descriptor.createMarker(AppDescriptorQuickFixGenerator.MARKER_TYPE);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(IMarker.MESSAGE, NLS.bind(Messages.AppDescriptorValidator_missingLibraryPath, asset.getTargetPath()));
				marker.setAttribute(IMarker.LOCATION, asset.getTargetPath());
				marker.setAttribute(AppDescriptorQuickFixGenerator.ATTR_CODE, MISSING_LD_LIBRARY_PATH);
				marker.setAttribute(AppDescriptorQuickFixGenerator.ATTR_ELEMENT, resource.getURIFragment(asset));
			}
		}
	}

	/**
	 * @return whether the asset is a shared library (lib*.so, with or without version numbers)
	 *         that goes into the package's lib folder
	 */
	private static boolean isSharedLibraryInLib(Asset asset) {
		String target = asset.getTargetPath();
		return target != null && target.startsWith(BBTAsset.SHARED_LIBRARY_TARGET_PATH + "/") //$NON-NLS-1$
				&& target.substring(target.lastIndexOf('/') + 1).matches("lib.+\\.so(\\.[0-9]+)*"); //$NON-NLS-1$
	}

	private static boolean setsLibraryPath(Container container) {
		for (Variable next : container.getEnvironment()) {
			if (LD_LIBRARY_PATH.equals(next.getName())) {
				return true;
			}
		}
		return false;
	}
}
