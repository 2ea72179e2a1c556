/*
 * Stand-in for the SDK plug-in's descriptor of an installed tablet SDK: the tree at the base path,
 * its tools in bin/, its version in the file "version" and the permissions it supports in the file
 * "permissions" (one id a line, ",system" after a system permission). Signing, deploying and
 * packaging are bbt.core's own tools; the packager runs the SDK's native packager.
 */
package com.alrarix.tools.bbt.sdk.standin;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.permissions.IPermission;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.sdk.AbstractBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TabletSDKDescriptor extends AbstractBlackBerryTabletSDKDescriptor {

	private final IPath base;

	public TabletSDKDescriptor(IPath base, BlackBerryTabletHostConfiguration hostConfig, ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		super(hostConfig, signingCredentialsRegistry);
		this.base = base;
		this.permissions = new PermissionSet(read("permissions")); //$NON-NLS-1$
	}

	@Override
	public ISDKKind getPlatformKind() {
		return TabletSDKProvider.KIND;
	}

	@Override
	public String getName() {
		return "Tablet SDK " + getVersion(); //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		String version = read("version"); //$NON-NLS-1$
		return version.isEmpty() ? "0.0.0" : version.trim(); //$NON-NLS-1$
	}

	@Override
	public IPath getBasePath() {
		return base;
	}

	@Override
	public IPath getToolsPath() {
		return base.append("bin"); //$NON-NLS-1$
	}

	@Override
	public AbstractBarPackagerTool getBarPackager() {
		return new NativePackagerTool(this, hostConfig);
	}

	@Override
	public IPermissionSet getPermissions() {
		return permissions;
	}

	@Override
	protected BlackBerryTabletXML createBlackBerryTabletXML(IFile xmlFile) {
		return new DescriptorConfiguration.XML(xmlFile, this);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	/** The file's text, empty when the SDK has no such file. */
	private String read(String name) {
		try {
			return new String(Files.readAllBytes(base.append(name).toFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The native packager of the SDK, blackberry-nativepackager. */
	static class NativePackagerTool extends AbstractBarPackagerTool {

		NativePackagerTool(TabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig) {
			super(sdk, hostConfig, Collections.singletonList(hostConfig.getPlatformSpecificExecutablePath("blackberry-nativepackager"))); //$NON-NLS-1$
		}

		@Override
		protected String getToolName() {
			return "blackberry-nativepackager"; //$NON-NLS-1$
		}

		@Override
		protected Collection<String> getPackagerSpecificOptions() {
			return Collections.emptyList();
		}

		@Override
		protected IStatus validateOptions() {
			return Status.OK_STATUS;
		}
	}

	/** The SDK's permissions, all included until a descriptor says otherwise. */
	static class PermissionSet implements IPermissionSet {
		private final Map<IPermission, Boolean> included = new LinkedHashMap<IPermission, Boolean>();

		PermissionSet(String list) {
			for (String line : list.split("\n")) { //$NON-NLS-1$
				final String[] f = line.trim().split(","); //$NON-NLS-1$
				if (f[0].isEmpty() || f[0].startsWith("#")) //$NON-NLS-1$
					continue;
				included.put(new IPermission() {
					public String getID() {
						return f[0];
					}

					public Kind kind() {
						return f.length > 1 && f[1].equals("system") ? Kind.SYSTEM : Kind.USER; //$NON-NLS-1$
					}
				}, Boolean.TRUE);
			}
		}

		public Set<IPermission> getAllPermissions() {
			return new HashSet<IPermission>(included.keySet());
		}

		public void include(IPermission permission) {
			included.put(permission, Boolean.TRUE);
		}

		public void exclude(IPermission permission) {
			included.put(permission, Boolean.FALSE);
		}

		public boolean isIncluded(IPermission permission) {
			return Boolean.TRUE.equals(included.get(permission));
		}

		public boolean isExcluded(IPermission permission) {
			return Boolean.FALSE.equals(included.get(permission));
		}
	}
}
