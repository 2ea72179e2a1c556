/*
 * Part of the stand-in for CDT's core plug-in (CDT is not served): the small services behind
 * CCorePlugin: contributed extensions by id, the ICDescriptor view of .cproject, the console on
 * standard output, scanner info from path entries, the contributed build environment (stored per
 * configuration) and the index manager of this index-less stand-in.
 */
package org.eclipse.cdt.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IMacroEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

public class CoreSupport {
	private static final String OWNER = "org.eclipse.cdt.core.owner"; //$NON-NLS-1$
	private static final String ENVIRONMENT = "org.eclipse.cdt.core.environment"; //$NON-NLS-1$

	/** The first element of the extension with this unique id on a CDT core extension point. */
	public static IConfigurationElement findExtension(String point, String id) {
		IExtension ext = Platform.getExtensionRegistry().getExtension(CCorePlugin.PLUGIN_ID, point, id);
		if (ext == null)
			return null;
		for (IConfigurationElement e : ext.getConfigurationElements()) {
			if (e.getAttribute("class") != null) //$NON-NLS-1$
				return e;
			for (IConfigurationElement c : e.getChildren())
				if (c.getAttribute("class") != null) //$NON-NLS-1$
					return c;
		}
		return null;
	}

	public static ICExtensionReference reference(final String id, final IConfigurationElement run) {
		return new ICExtensionReference() {
			@Override
			public String getID() {
				return id;
			}

			@Override
			public String getExtension() {
				return run.getDeclaringExtension().getExtensionPointUniqueIdentifier();
			}

			@Override
			public Object createExtension() throws CoreException {
				return run.createExecutableExtension("class"); //$NON-NLS-1$
			}
		};
	}

	public static ICConfigExtensionReference configReference(final String point, final String id) {
		return new ICConfigExtensionReference() {
			@Override
			public String getExtensionPoint() {
				return point;
			}

			@Override
			public String getID() {
				return id;
			}

			@Override
			public ICConfigurationDescription getConfiguration() {
				// getConfiguration always gives null in this stub, whereas CDT's config extension
				// reference returns the configuration description it belongs to.
				return null;
			}
		};
	}

	/** The DOM view of the project-level storage of .cproject. */
	public static ICDescriptor getDescriptor(final IProject project, boolean create) throws CoreException {
		final CProjectDescriptionManager mgr = CProjectDescriptionManager.getInstance();
		if (mgr.getCurrent(project) == null) {
			if (!create)
				return null;
			mgr.setProjectDescription(project, mgr.createProjectDescription(project, false));
		}
		return new ICDescriptor() {
			@Override
			public IProject getProject() {
				return project;
			}

			@Override
			public Element getProjectData(String id) {
				CProjectDescription des = mgr.getCurrent(project);
				return des.getModuleElement(id, true);
			}

			@Override
			public void saveProjectData() throws CoreException {
				mgr.save(project);
			}
		};
	}

	public static void setOwner(IProject project, String ownerId) throws CoreException {
		ICDescriptor d = getDescriptor(project, true);
		d.getProjectData(OWNER).setAttribute("id", ownerId); //$NON-NLS-1$
		d.saveProjectData();
	}

	/**
	 * Output always goes to standard output and start does nothing, whereas CDT hands out the
	 * console contributed through its build console extension point.
	 */
	public static IConsole systemConsole() {
		return new IConsole() {
			@Override
			public void start(IProject project) {
			}

			@Override
			public ConsoleOutputStream getOutputStream() {
				return new ConsoleOutputStream(System.out);
			}
		};
	}

	/** Include paths and macros from the project's path entries. */
	public static IScannerInfoProvider scannerInfoProvider() {
		return (IResource resource) -> {
			List<String> includes = new ArrayList<>();
			Map<String, String> macros = new HashMap<>();
			ICProject cproject = CoreModel.getDefault().create(resource.getProject());
			try {
				for (IPathEntry e : cproject.getResolvedPathEntries()) {
					if (e instanceof IIncludeEntry && e.getEntryKind() == IPathEntry.CDT_INCLUDE)
						includes.add(((IIncludeEntry) e).getFullIncludePath().toOSString());
					else if (e instanceof IMacroEntry && e.getEntryKind() == IPathEntry.CDT_MACRO)
						macros.put(((IMacroEntry) e).getMacroName(), ((IMacroEntry) e).getMacroValue());
				}
			} catch (CModelException ex) {
				CCorePlugin.log(ex);
			}
			return new IScannerInfo() {
				@Override
				public String[] getIncludePaths() {
					return includes.toArray(new String[0]);
				}

				@Override
				public Map<String, String> getDefinedSymbols() {
					return macros;
				}
			};
		};
	}

	private static final List<IndexerSetupParticipant> PARTICIPANTS = new CopyOnWriteArrayList<>();

	/**
	 * Participants are only collected here and never asked anything, whereas CDT's index manager
	 * consults each participant's postponeIndexerSetup before setting up the indexer for a
	 * project.
	 */
	public static IIndexManager indexManager() {
		return new IIndexManager() {
			@Override
			public void addIndexerSetupParticipant(IndexerSetupParticipant participant) {
				PARTICIPANTS.add(participant);
			}

			@Override
			public void removeIndexerSetupParticipant(IndexerSetupParticipant participant) {
				PARTICIPANTS.remove(participant);
			}
		};
	}

	/**
	 * Variables kept as <variable name value operation delimiter> in the configuration's storage; a
	 * configuration of the read-only description refuses new ones.
	 */
	public static IEnvironmentVariableManager environmentManager() {
		final IContributedEnvironment env = new IContributedEnvironment() {
			@Override
			public IEnvironmentVariable addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription des) {
				if (des.isReadOnly())
					throw new WriteAccessException();
				try {
					ICStorageElement storage = des.getStorage(ENVIRONMENT, true);
					ICStorageElement var = null;
					for (ICStorageElement e : storage.getChildrenByName("variable")) //$NON-NLS-1$
						if (name.equals(e.getAttribute("name"))) //$NON-NLS-1$
							var = e;
					String old = var == null ? null : var.getAttribute("value"); //$NON-NLS-1$
					boolean sameOp = var != null && Integer.toString(op).equals(var.getAttribute("operation")); //$NON-NLS-1$
					if (var == null)
						var = storage.createChild("variable"); //$NON-NLS-1$
					if (sameOp && old != null && !old.isEmpty() && op == IEnvironmentVariable.ENVVAR_APPEND)
						value = old + delimiter + value;
					else if (sameOp && old != null && !old.isEmpty() && op == IEnvironmentVariable.ENVVAR_PREPEND)
						value = value + delimiter + old;
					var.setAttribute("name", name); //$NON-NLS-1$
					var.setAttribute("value", value); //$NON-NLS-1$
					var.setAttribute("operation", Integer.toString(op)); //$NON-NLS-1$
					var.setAttribute("delimiter", delimiter); //$NON-NLS-1$
					return variable(var);
				} catch (CoreException e) {
					CCorePlugin.log(e);
					return null;
				}
			}

			@Override
			public IEnvironmentVariable[] getVariables(ICConfigurationDescription des) {
				List<IEnvironmentVariable> out = new ArrayList<>();
				try {
					ICStorageElement storage = des.getStorage(ENVIRONMENT, false);
					if (storage != null)
						for (ICStorageElement e : storage.getChildrenByName("variable")) //$NON-NLS-1$
							out.add(variable(e));
				} catch (CoreException e) {
					CCorePlugin.log(e);
				}
				return out.toArray(new IEnvironmentVariable[0]);
			}
		};
		return () -> env;
	}

	private static IEnvironmentVariable variable(ICStorageElement e) {
		final String name = e.getAttribute("name"); //$NON-NLS-1$
		final String value = e.getAttribute("value"); //$NON-NLS-1$
		final int op = Integer.parseInt(e.getAttribute("operation")); //$NON-NLS-1$
		final String delimiter = e.getAttribute("delimiter"); //$NON-NLS-1$
		return new IEnvironmentVariable() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getValue() {
				return value;
			}

			@Override
			public int getOperation() {
				return op;
			}

			@Override
			public String getDelimiter() {
				return delimiter;
			}
		};
	}

}
