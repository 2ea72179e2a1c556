/*
 * Maps each project to its dependency-checking object by asking factories in a fixed order and
 * caching the first non-null answer as a project session property. When no factory accepts the
 * project, a private sentinel object is cached instead, so later lookups skip the factories and
 * still return null. An inaccessible project or a CoreException also yields null.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

class DependencyCheckingRegistry implements IProjectDependencyChecking.Registry {
	private final QualifiedName instanceKey = new QualifiedName("com.alrarix.tools.ide.qde.core", "projectDepCheck");
	private final Object nullToken = new Object();
	private final List<IProjectDependencyChecking.Factory>factories = new ArrayList<IProjectDependencyChecking.Factory>(3); 			
	
	public DependencyCheckingRegistry() {
		// Order matters: a project accepted by an earlier factory is never offered to a later one.
		factories.add(new QNXProjectDependencyChecking.FactoryImpl());
		factories.add(new MakeProjectDependencyChecking.FactoryImpl());
		factories.add(new ContainerProjectDependencyChecking.FactoryImpl());
	}	
	
	@Override
	public IProjectDependencyChecking getDependencyChecking(IProject project) {
		IProjectDependencyChecking result = null;
		try {
			if(project.isAccessible()) {
				Object cached = project.getSessionProperty(instanceKey);
				if(cached == null) {
					cached = compute(project);
				} 
				// The sentinel fails this test, so a cached negative result comes back as null.
				if(cached instanceof IProjectDependencyChecking) {
					result = (IProjectDependencyChecking) cached;
				}
			}
		}
		catch(CoreException e) {
			QdeCorePlugin.log(e.getStatus());
		}
				
		return result;
	}

	@Override
	public boolean isDependencyCheckingCapable(IProject project) {
		if (getDependencyChecking(project) != null) {
			return true;
		}
		return false;
	}
	
    /**
     * Finds the first factory that supports the project and caches the result
     * (or a null token) as a session property.
     */
    private Object compute(IProject project) throws CoreException {
    	Object result = nullToken;
    	for(IProjectDependencyChecking.Factory next : factories) {
    		IProjectDependencyChecking instance = next.create(project);
    		if(instance != null) {
    			result = instance;
    			break;
    		}
    	}
    	
    	project.setSessionProperty(instanceKey, result); 
    	return result;
    }   
}
