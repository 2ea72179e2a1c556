package com.alrarix.tools.ide.qde.managedbuilder.internal.core.expressions;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public class QCCPropertyTester extends PropertyTester {

	private static final String IS_QCC_PROJECT = "isQCCProject"; //$NON-NLS-1$
	private static final String IS_QCC_MANAGED_PROJECT = "isQCCManagedProject"; //$NON-NLS-1$
	private static final String IS_QCC_MAKE_PROJECT = "isQCCMakeProject"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		boolean result = false;

		// An unknown property evaluates to false.
		if (IS_QCC_MAKE_PROJECT.equals(property))
		{
			result = isQCCProject(asResource(receiver), Boolean.FALSE);
		}
		else if (IS_QCC_MANAGED_PROJECT.equals(property))
		{
			result = isQCCProject(asResource(receiver), Boolean.TRUE);
		}
		else if (IS_QCC_PROJECT.equals(property))
		{
			result = isQCCProject(asResource(receiver), null);
		}

		return result;
	}

	/**
	 * @param object
	 * @return if the object is a resource return it, otherwise if the object is adaptable to a
	 *         resource return that, otherwise return <code>null</code>
	 */
	private IResource asResource(Object object) {
		IResource result = null;
		if (object instanceof IResource)
		{
			result = (IResource) object;
		}
		else if (object instanceof IAdaptable)
		{
			// The adapter may return null, and isQCCProject then yields false.
			result = ((IAdaptable) object).getAdapter(IResource.class);
		}
		return result;
	}

	/**
	 * Determine if the specified resource is a QCC project.
	 *
	 * @param resource
	 * @param isManaged if <code>null</code> then both managed and make projects match, if
	 *            <code>true</code> only managed projects will match and if
	 *            <code>false</code> only make projects will match
	 */
	boolean isQCCProject(IResource resource, Boolean isManaged) {

		boolean result = false;
		// Only accessible projects with a project description and a managed-build configuration
		// can match; anything else is false.
		if (resource != null && resource.getType() == IResource.PROJECT)
		{
			IProject project = (IProject) resource;
			if (project.isAccessible())
			{
				ICProjectDescription projDesc = CoreModel.getDefault().getProjectDescription(project, false);
				if (projDesc != null)
				{
					ICConfigurationDescription active = projDesc.getActiveConfiguration();
					IConfiguration config = active == null ? null : ManagedBuildManager.getConfigurationForDescription(active);

					result =
							config != null
									&& (isManaged == null || isManaged.booleanValue() == config.isManagedBuildOn())
									&& isQCCToolchain(config);
				}
			}
		}
		return result;
	}

    // True if the configuration's base extension toolchain is a QCC toolchain
    private boolean isQCCToolchain(IConfiguration config) {
        IToolChain qcc = ManagedBuildManager.getExtensionToolChain(config.getToolChain());
        if (qcc == null)
            return false;

        // Prefix match, so any extension toolchain ID starting with this string counts as QCC.
        if (qcc.getId().startsWith("com.alrarix.qcc.toolChain"))
            return true;
        else
            return false;

    }
}
