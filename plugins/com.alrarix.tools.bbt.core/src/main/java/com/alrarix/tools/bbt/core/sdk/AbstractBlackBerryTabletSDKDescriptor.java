package com.alrarix.tools.bbt.core.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry;
import com.alrarix.tools.bbt.internal.core.sdk.BlackBerryTabletSDKValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Abstract implementation of an SDK descriptor.
 * 
 */
public abstract class AbstractBlackBerryTabletSDKDescriptor extends AbstractBlackBerryTabletSDKWithDescriptorXML implements
		IBlackBerryTabletSDKDescriptor {

	/**
	 * Host configuration.
	 */
	protected final BlackBerryTabletHostConfiguration hostConfig;
	
	protected final ISigningCredentialsProviderRegistry signingCredentialsRegistry;

	/**
	 * List of permissions. Complete list as supported by the SDK.
	 */
	protected IPermissionSet permissions;

	/**
	 * Constructor.
	 * 
	 * @param hostConfig
	 * @param signingCredentialsRegistry
	 */
	public AbstractBlackBerryTabletSDKDescriptor(BlackBerryTabletHostConfiguration hostConfig, ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		this(hostConfig, null, signingCredentialsRegistry);
	}

	/**
	 * Constructor.
	 * 
	 * @param hostConfig
	 * @param sdkConfigPath
	 * @param signingCredentialsRegistry
	 */
	public AbstractBlackBerryTabletSDKDescriptor(BlackBerryTabletHostConfiguration hostConfig, IPath sdkConfigPath, ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		super(sdkConfigPath);
		this.hostConfig = hostConfig;
		this.signingCredentialsRegistry = signingCredentialsRegistry;
	}
	
	
	@Override
	public BarSignerTool getBarSigner() {
		// A new signer is created on every call; callers should not expect the same instance
		// twice.
		return new BarSignerTool(this, hostConfig, signingCredentialsRegistry);
	}
	
	
	@Override
	public BarDeployerTool getBarDeployer() {
		return new BarDeployerTool(this, hostConfig);
	}

	@Override
	public BlackBerryTabletXML getBlackBerryTabletXML(IResource context) {
		BlackBerryTabletXML result = null;
		IFile xml = getBBTXMLFile(context);
		if (xml != null)
			result = createBlackBerryTabletXML(xml);
		return result;
	}

	/**
	 * Create a blackberry-tablet.xml object
	 * 
	 * @param xmlFile
	 * @return
	 */
	protected abstract BlackBerryTabletXML createBlackBerryTabletXML(IFile xmlFile);

	/**
	 * Look up the descriptor file in the given container.
	 * 
	 * @param container
	 * @return the bar-descriptor.xml or blackberry-tablet.xml file, or null if neither exists
	 */
	protected IFile findBBTXMLFile(IContainer container) {
		// The file name bar-descriptor.xml is checked first and wins when both files exist;
		// blackberry-tablet.xml is used only when bar-descriptor.xml is absent.
		IFile result = container.getFile(new Path("bar-descriptor.xml"));
		if (result == null || !result.exists()) {
			// fall back to the older blackberry-tablet.xml
			IFile oldStyle = container.getFile(new Path("blackberry-tablet.xml"));
			if (oldStyle != null && oldStyle.exists())
				result = oldStyle;
			else if (!result.exists())
				result = null;
		}
		return result;
	}

	/**
	 * Resolve the descriptor file for a file, folder or project.
	 * 
	 * @param context
	 * @return the descriptor file, or null for other resource types
	 */
	protected IFile getBBTXMLFile(IResource context) {
		IFile result = null;
		switch (context.getType()) {
		case IResource.FILE:
			// A file context is used as given, whatever its name, and is not checked for
			// existence.
			result = (IFile) context; // what if we have generated a package xml
										// from the project xml?
			break;
		case IResource.PROJECT:
		case IResource.FOLDER:
			result = findBBTXMLFile((IContainer) context);
			// If neither descriptor file exists, a project or folder still gets a handle to a
			// not-yet-existing bar-descriptor.xml, so containers never resolve to null here.
			if (result == null)
				result = ((IContainer) context).getFile(new Path("bar-descriptor.xml"));
			break;
		// Other resource types, such as the workspace root, give null, and getBlackBerryTabletXML
		// then returns null.
		default:
			break;
		}
		return result;
	}

	
	@Override
	public IBlackBerryTabletSDKValidator getValidator() {
		//aggregate tools required by the three tools
		List<IPath> tools = new ArrayList<>();
		// Each getter call builds a fresh tool instance, so the validator checks the required
		// tools of new signer, packager and deployer objects.
		tools.addAll(getBarSigner().getRequiredTools());
		tools.addAll(getBarPackager().getRequiredTools());
		tools.addAll(getBarDeployer().getRequiredTools());
		
		return new BlackBerryTabletSDKValidator(this, tools);
	}
	
	private String packagerVersion;
	
	@Override
	public String getBarPackagerVersion() {
		// A null version is not remembered, so the packager is asked again on the next call until
		// it reports one.
		if (packagerVersion == null) {
			AbstractBarPackagerTool packager = getBarPackager();
			packagerVersion = (packager == null) ? null : packager.getVersion();
		}
		return packagerVersion;
	}
	

}
