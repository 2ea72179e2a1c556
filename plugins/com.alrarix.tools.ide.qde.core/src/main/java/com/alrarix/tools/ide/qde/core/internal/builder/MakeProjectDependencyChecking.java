/*
 * Keeps the checking mode of a make-built project in its CDT project description and keeps a
 * .dep.mk makefile in step with it. Reading tries the description first and falls back to legacy
 * storage, which also queues a migration. Writing saves the mode, then deletes .dep.mk for NONE or
 * creates it for USER and ALL. getFilesToValidateEdit names .cproject only when it exists and is
 * read-only, so the migration job can ask for write access before saving.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * IProjectDependencyChecking implementation for CDT Make builder. 
 */
class MakeProjectDependencyChecking extends AbstractProjectDependencyChecking {
	private static final String E_DEPENDENCY_CHECKING = "dependencyChecking";
	private static final String A_MODE = "mode";
	private static final String DEP_FILE_NAME = ".dep.mk";
	private static final String STORAGE_FILE_NAME = ".cproject";
	
	private MakeProjectDependencyChecking(IProject project) {
		super(project);
	}

	@Override
	public Iterable<? extends IFile> getFilesToValidateEdit(Mode mode) {
		IFile dotCProject = getProject().getFile(STORAGE_FILE_NAME);
		Iterable<IFile>result;
		if(dotCProject != null
				&& dotCProject.exists() 
				&& dotCProject.isReadOnly()) {
			result = Collections.singleton(dotCProject);
		}
		else {
			result = Collections.emptySet();
		}
		
		return result;
	}
	
	@Override
	protected Mode computeDependencyCheckingMode() {
		// NONE is returned when reading throws; the error is logged.
		Mode result = Mode.NONE;
		try {
			result = readFromCProjectMetadata();
			if(result == null) {
				result = readFromLegacyStorage();
			}
		}
		catch (CoreException e) {
			QdeCorePlugin.log(e.getStatus());
		} 
		
		return result;
	}
	
	@Override
	public void setDependencyCheckingMode(final Mode mode) throws CoreException {
		checkMode(mode);
		saveToCProjectMetadata(mode);
		
		if(mode.isNull()) {						
			IFile file = getProject().getFile(DEP_FILE_NAME);
			file.delete(true, null);
		}
		else {
			// replace is false here, so an existing .dep.mk keeps its contents.
			createDotDepMakefile(getProject(), false, null);
		}
	}
	
	/**
	 * Writes a one-line makefile that includes the *.d files in the same directory. With replace
	 * false an existing file is kept; with replace true its contents are overwritten, after asking
	 * for write access when it is read-only and throwing if the answer has ERROR severity or
	 * worse.
	 */
	static void createDotDepMakefile(IProject project, boolean replace, Object validateEditContext) throws CoreException {
		IFile file = project.getFile(DEP_FILE_NAME);
		if(!file.exists() || replace) {			
			InputStream source = new ByteArrayInputStream("-include *.d".getBytes());
			if(file.exists()) {
				if(file.isReadOnly()) {
					IStatus status = file.getWorkspace().validateEdit(new IFile [] { file }, validateEditContext);
					if(status.getSeverity() >= IStatus.ERROR) {
						throw new CoreException(status);
					}
				}
				
				file.setContents(source, IFile.FORCE, null);
			}
			else {
				file.create(source, true, null);
			}
		}		
	}	
	
	private Mode readFromCProjectMetadata() throws CoreException {
		Mode result = null;
		
		ICProjectDescription desc = CCorePlugin.getDefault().getProjectDescription(getProject(), false);
		if(desc != null) {
			ICStorageElement storage = desc.getStorage("com.alrarix.tools.ide.qde.core.settings", false);
			if(storage != null) {				
				ICStorageElement [] depcheck = storage.getChildrenByName(E_DEPENDENCY_CHECKING);
				if(depcheck.length > 0) {
					// Only the first dependencyChecking child counts, and its mode attribute must
					// name a Mode constant for valueOf to succeed.
					result = Mode.valueOf(depcheck[0].getAttribute(A_MODE));
				}
			}			
		}
		
		return result;
	}
	
	private void saveToCProjectMetadata(Mode mode) throws CoreException {		
		ICProjectDescription desc = CCorePlugin.getDefault().getProjectDescription(getProject(), true);
		if(desc != null) {
			boolean changed = false;
			// NONE is stored as the absence of the element, which readFromCProjectMetadata reports
			// as null, so computeDependencyCheckingMode then resolves it through legacy storage.
			if(mode.isNull()) {
				ICStorageElement storage = desc.getStorage("com.alrarix.tools.ide.qde.core.settings", false);
				if(storage != null) {
					ICStorageElement [] depcheck = storage.getChildrenByName(E_DEPENDENCY_CHECKING);
					for(ICStorageElement next : depcheck) {
						changed = true;
						storage.removeChild(next);
					}
				}
			}
			else {
				ICStorageElement storage = desc.getStorage("com.alrarix.tools.ide.qde.core.settings", false);				
				if(storage == null) {
					changed = true;
					storage = desc.getStorage("com.alrarix.tools.ide.qde.core.settings", true);
				}
				
				ICStorageElement [] depcheck = storage.getChildrenByName(E_DEPENDENCY_CHECKING);
				if(depcheck.length == 0) {
					changed = true;
					depcheck = new ICStorageElement [] { storage.createChild(E_DEPENDENCY_CHECKING) };										
				}		
				
				// The short-circuit skips parsing when the element was just created and has no
				// attribute yet; the description is written back only when the storage or element
				// was created or the stored mode differs.
				changed = changed || Mode.valueOf(depcheck[0].getAttribute(A_MODE)) != mode;
				depcheck[0].setAttribute(A_MODE, mode.toString());
			}
			
			if(changed) {			
				CCorePlugin.getDefault().setProjectDescription(getProject(), desc);																	
			}
		}
	}

	static class FactoryImpl implements IProjectDependencyChecking.Factory {
		@Override
		public IProjectDependencyChecking create(IProject project) {
			IProjectDependencyChecking result = null;
			// Only accessible projects that the type detector reports as regular make-built
			// projects get an instance; all others return null so the registry tries the next
			// factory.
			if(project.isAccessible() && QdeProjectTypeDetector.isRegularMBSQNXProject(project)) {
				result = new MakeProjectDependencyChecking(project);
			}
	
			return result; 
		}		
	}
}
