package com.alrarix.tools.ide.qde.managedbuilder.converters;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.ICProjectConverter;
import org.eclipse.cdt.core.settings.model.util.XmlStorageElement;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.BuildSettingsUtil;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Conversion happens in canConvertProject, and its result is cached in fConverted; convertProject
 * only hands back that cached description.
 */
public class QCCProjectConverter implements ICProjectConverter {
	static class ExtraToolChainAttributes {
		public String configId;
		public String projectType;
		public String configType;
		public String compilerType;
		public String compilerVersion;
		public String cpu;
		public String endian;
	}

	private static final String OLD_MNG_BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$
	private static final String OLD_MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$
	private static final String ROOT_NODE_NAME = "ManagedProjectBuildInfo";//$NON-NLS-1$

	private List<ExtraToolChainAttributes> extraAttributes;
	// whether the project being read has the C++ nature
	private boolean ccProject;
	private ConcurrentHashMap<IProject, List<ExtraToolChainAttributes>> fExtraAttributes = new ConcurrentHashMap<IProject, List<ExtraToolChainAttributes>>();
	private ConcurrentHashMap<IProject, ICProjectDescription> fConverted = new ConcurrentHashMap<IProject, ICProjectDescription>();

	/**
	 * Returns the description built by canConvertProject for this project, or the given one
	 * unchanged if none was cached.
	 */
	public synchronized ICProjectDescription convertProject(IProject project, IProjectDescription eclipseProjDes, String oldOwnerId, ICProjectDescription projectDescription) throws CoreException {
		ICProjectDescription wasDone = fConverted.get(project);
		if (wasDone != null) {
			return wasDone;
		}
		return projectDescription;
	}

	/**
	 * A project already in fConverted answers true without being converted again. Any failure is
	 * logged and reported as false.
	 */
	public synchronized boolean canConvertProject(IProject project, String oldOwnerId, ICProjectDescription des) {
		ICProjectDescription wasDone = fConverted.get(project);
		if (wasDone != null) {
			return true;
		}
		try {
			if (!project.hasNature(OLD_MNG_NATURE_ID)) {
				return false;
			}
			prepareProjectInfo(project);
			doRealConversion(project, des);
			return true;
		} catch (Exception e) {
			IStatus status;
			if (e instanceof CoreException) {
				status = ((CoreException) e).getStatus();
			} else {
				status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "Cannot save updated configuration for project " + project.getName(), e);
			}
			Activator.getDefault().getLog().log(status);
			return false;
		}
	}

	/**
	 * Actually does the conversion of the project.
	 * 
	 * @param project
	 * @param projectDescription
	 * @throws CoreException
	 */
	private void doRealConversion(IProject project, ICProjectDescription projectDescription) throws CoreException {
		// extraAttributes is shared instance state that getExtraAttributes reads while the
		// converter runs, so it must point at this project's list first.
		extraAttributes = fExtraAttributes.get(project);

		try {
			IManagedBuildInfo info = ManagedBuildManager.getOldStyleBuildInfo(project);

			QCCIDE4Converter converter = new QCCIDE4Converter(this);

			IConfiguration[] cfgs = info.getManagedProject().getConfigurations();
			IManagedProject newProject = converter.createNewMBSProject(project, getProjectTypeId());

			// remove all configs
			for (ICConfigurationDescription confDescription : projectDescription.getConfigurations()) {
				projectDescription.removeConfiguration(confDescription);
			}

			for (IConfiguration cfg : cfgs) {
				// Old configurations with no recorded toolchain entry are dropped, not carried
				// over.
				for (ExtraToolChainAttributes tExtra : extraAttributes) {
					if (cfg.getId().equals(tExtra.configId)) {
						IConfiguration newConfig = converter.convertConfig(cfg, newProject, tExtra);
						newProject.removeConfiguration(newConfig.getId());
						BuildSettingsUtil.applyConfiguration(newConfig, projectDescription, true);

						break;
					}
				}
			}
			newProject.setDirty(true);

			final IStatus status = Status.OK_STATUS;
		} catch (BuildException e) {
			IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "Project " + project.getName() + ": automatic conversion failed", e);
			throw new CoreException(status);
		}
		// A failure above reaches canConvertProject, so a stripped description is neither cached
		// nor saved.
		fConverted.put(project, projectDescription);
		CCorePlugin.getDefault().getProjectDescriptionManager().setProjectDescription(project, projectDescription);

	}

	/**
	 * Walks up from tool to toolchain to configuration. Returns null for any other object, or for
	 * a configuration with no recorded entry.
	 */
	ExtraToolChainAttributes getExtraAttributes(IBuildObject bObj) {
		if (bObj instanceof ITool) {
			bObj = ((ITool) bObj).getParent();
		}
		if (bObj instanceof IToolChain) {
			bObj = ((IToolChain) bObj).getParent();
		}
		if (bObj instanceof IConfiguration) {
			for (ExtraToolChainAttributes tExtra : extraAttributes) {
				if (bObj.getId().equals(tExtra.configId)) {
					return tExtra;
				}
			}
		}
		return null;
	}

	/**
	 * Declaration order is the index into selectors and the tokens array. OTHER must stay last,
	 * because tokens is sized by its ordinal.
	 */
	private enum idTokenType {
		// positions of tokens, which appear in sugested order for id
		ARTEFACT_TYPE, // exe / staticLib / sharedLib
		CONFIG_TYPE, // release / debug
		TOOL_ID, // prefixid of tool (compiler, linker)
		OS, // expected is "nto"
		COMPILER_TYPE, // gcc
		COMPILER_VERSION, // 3.3.5
		CPU, // x86 ...
		ENDIAN, // be / le
		NATURE_FILTER,
		OTHER; // in fact means don't care / unknown / not needed position/n/a

		private static final String[][] selectors = {
				/* ARTEFACT_TYPE */{ "exe", "a", "so" }, //$NON-NLS-1$
				/* CONFIG_TYPE */{ "debug", "release" }, //$NON-NLS-1$ //$NON-NLS-2$
				/* TOOL_ID */{ "compiler", "linker", "assembler", "archiver" }, //$NON-NLS-1$ //$NON-NLS-2$
				/* OS */{ "nto" }, //$NON-NLS-1$
				/* COMPILER_TYPE */{},
				/* COMPILER_VERSION */{},
				/* CPU */{}, // predefined
				/* ENDIAN */{}, // predefined
				/* NATURE_FILTER */{ "c", "cpp", "c++" }, //$NON-NLS-1$
				/* OTHER */{}, };

		private static String[][] exceptionalTokens = {
	            { "a", "staticLib" }, //$NON-NLS-1$
	            { "so", "sharedLib" }, //$NON-NLS-1$
			};
				
				
		
		/**
		 * The first type in declaration order whose selector row contains the token wins. Empty
		 * rows never match, so compiler and platform tokens are set only by checkCompatibility.
		 */
		public static idTokenType getType(String token) {
			for (idTokenType type : values()) {
				for (String option : selectors[type.ordinal()]) {
					if (option.equals(token)) {
						return type;
					}
				}
			}
			return OTHER;
		}

		/**
		 * Maps "a" to "staticLib" and "so" to "sharedLib"; other tokens such as "exe" or "debug"
		 * pass through unchanged.
		 */
		public static String convert(String oldStuff) {
			for (String[] exception : idTokenType.exceptionalTokens) {
				if (exception[0].equals(oldStuff)) {
					return exception[1];
				}
			}
			return oldStuff;
		}

	}

	/**
	 * Checks whether the files have correct old format, create internal mapping
	 * list and converts the .cdtbuild to friendly new format
	 * 
	 * @param project
	 * @return always true
	 * @throws BuildException
	 *             if the file is corrupted
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws CoreException
	 */
	private boolean prepareProjectInfo(IProject project) throws BuildException, ParserConfigurationException, SAXException, IOException, CoreException {

		// Get the info element from the .cdtbuild file
		IFile cdtBuildFile = project.getFile(".cdtbuild");//$NON-NLS-1$
		File file = cdtBuildFile.getLocation().toFile();

		if (!file.exists()) {
			// Throw an exception
			throw new BuildException("Project " + project.getName() + " is corrupted");
		}

		// Convert the file
		InputStream input = new FileInputStream(file);
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder parser = factory.newDocumentBuilder();
			doc = parser.parse(input);
		} finally {
			input.close();
		}
		String fileVersion = null;
		extraAttributes = new ArrayList<ExtraToolChainAttributes>();
		ccProject = CoreModel.hasCCNature(project);
		// The version is the node value of the document's first child; for an element node this is
		// null.
		Node rootEl = doc.getFirstChild();
		fileVersion = rootEl.getNodeValue();
		NodeList list = doc.getElementsByTagName(ROOT_NODE_NAME);

		if (list.getLength() > 0) {
			Node root = list.item(0);
			// Wrap the DOM root node in a storage element
			ICStorageElement rootElement = new XmlStorageElement((Element) root);
			ICStorageElement[] projNodes = rootElement.getChildren();
			// A single scratch buffer is reused for every id; checkCompatibility clears it on each
			// call.
			String[] tokens = new String[idTokenType.OTHER.ordinal()];
			for (int projIndex = projNodes.length - 1; projIndex >= 0; projIndex--) {
				boolean doUpdate = false;

				if ("project".equals(projNodes[projIndex].getName())) {
					// Update the ids of the configurations
					ICStorageElement[] configNodes = projNodes[projIndex].getChildren();
					for (ICStorageElement cfgNode : configNodes) {
						doUpdate |= updateNode(cfgNode, doUpdate, tokens);
						// update the parent reference
						String id = cfgNode.getAttribute(IConfiguration.PARENT);
						if (id != null) {
							String newId = checkCompatibility(id, cfgNode.getName(), tokens);
							if (newId != null && !newId.equals(id)) {
								cfgNode.setAttribute(IConfiguration.PARENT, newId);
								doUpdate = true;
							}
						}
					}
				}
				// Build info is rebuilt from the edited element only when some id actually
				// changed.
				if (doUpdate) {
					IManagedBuildInfo info = new ManagedBuildInfo(project, rootElement, true, fileVersion);
					ManagedBuildManager.setLoaddedBuildInfo(project, info);
				}
			}
		}
		// Kept per project so doRealConversion can pick up this list later.
		fExtraAttributes.put(project, extraAttributes);
		return true;
	}

	/**
	 * Converts the ids of the element and its children.
	 * 
	 * @param child
	 * @param update
	 * @param tokens
	 * @return whether anything was changed
	 */
	private boolean updateNode(ICStorageElement child, boolean update, String[] tokens) {
		String id = child.getAttribute("id");
		final String elementName = child.getName();
		if (id != null) {
			// storeExtraToolchainInfo below relies on the tokens this call fills in, so it must
			// run before the superclass lookup overwrites them.
			String newId = checkCompatibility(id, elementName, tokens);
			if (newId == null) {
				// unknown component, the reference to it has to be removed
				child.getParent().removeChild(child);
				return true;
			} else if (!newId.equals(id)) {
				child.setAttribute("id", newId);
				update = true;
				// The configuration's id is rewritten before its children are visited. The
				// toolchain entry therefore records the new configuration id, which
				// doRealConversion later matches.
				if (elementName.equals(IToolChain.TOOLCHAIN_ELEMENT_NAME)) {
					storeExtraToolchainInfo(child, tokens);
				}
				processExtraInfo(child, tokens);
			}
		}
		id = child.getAttribute(IBuildObject.SUPERCLASS);
		if (id != null) {
			String newId = checkCompatibility(id, elementName, tokens);
			if (newId != null && !newId.equals(id)) {
				child.setAttribute(IBuildObject.SUPERCLASS, newId);
				update = true;
			}
		}
		for (ICStorageElement nodeEl : child.getChildren()) {
			boolean tmp = update;
			update |= updateNode(nodeEl, tmp, tokens);
		}
		return update;
	}

	/**
	 * Returns null only for a rejected platform, and returns the id unchanged when a token the
	 * element needs is missing. For example, the option id "x.compiler.option.debug.level" becomes
	 * "com.alrarix.qcc.option.compiler.debug.level".
	 */
	private String checkCompatibility(String id, String elementName, String[] tokens) {
		// Cleared so that tokens from the previous id cannot leak into this one.
		Arrays.fill(tokens, null);
		String version = null;
		String rest = null;
		StringBuffer newId = new StringBuffer(getNewIdPrefix(elementName));
		String[] idElements = id.split("\\.");//$NON-NLS-1$
		String platform = null;
		for (int i = 0; i < idElements.length; i++) {
			String element = idElements[i];
			// once the rest has started, all remaining tokens are appended to it
			if (rest != null) {
				if (rest.length() > 0) {
					rest += "."; //$NON-NLS-1$
				}
				rest += element;
				continue;
			}
			if (platform == null) {
				// currently only endian occurs in platform name
				if (BuildConfig.isPlatformDefined(element, "*", null)) {//$NON-NLS-1$
					platform = element;
					// The next element is folded into the platform only if it is an endian marker
					// and at least one more element follows it.
					if (i < idElements.length - 2 && BuildConfig.isItEndian(idElements[i + 1])) {
						platform += idElements[i + 1];
						i++;
					}
				} else if (BuildConfig.isPlatformDefined(element)) {
					platform = element;
				}
				if (platform != null) {
					tokens[idTokenType.CPU.ordinal()] = BuildConfig.getCPU(platform);
					tokens[idTokenType.ENDIAN.ordinal()] = BuildConfig.getEndian(platform);
					if (!BuildConfig.isItPlatform(platform)) {
						return null;
					}
					continue;
				}
			}
			if ("option".equals(element)) {
				// everything after "option" is kept as it is
				rest = ""; //$NON-NLS-1$
				continue;
			}

			idTokenType tokenType = idTokenType.getType(element);

			if (idTokenType.OTHER != tokenType) {
				tokens[tokenType.ordinal()] = idTokenType.convert(element);
			} else {
				try {
					// compiler version detected
					Integer.parseInt(element);
					// A numeric element in the last position becomes the rest, not part of the
					// version. For example, a trailing "3.3.5" gives version "3.3" and rest "5".
					if (i < idElements.length - 1) {
						if (version == null) {
							version = element;
						} else {
							version += "." + element; //$NON-NLS-1$
						}
					} else {
						rest = element;
					}
				} catch (NumberFormatException e) {
					// unknown token, ignored
				}
			}
		}
		if (platform != null) {
			// try to recognize compiler version
			String[][] types = QCCCompilerInfo.getAvailableCompilerTypes(platform);
			String type;
			if (version != null) {
				type = "gcc" + "/" + version; //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < types.length; i++) {
					if (types[i][0].equals(type)) {
						tokens[idTokenType.COMPILER_VERSION.ordinal()] = version;
						tokens[idTokenType.COMPILER_TYPE.ordinal()] = "gcc";
						type = null;
						break;
					}
				}
				// A version with no available compiler is discarded, so the first-compiler
				// fallback below applies.
				if (type != null) {
					// we mark it as unused
					version = null;
				}
			}
			if (version == null) {
				// compiler version unknown, use the first available compiler
				if (types.length > 0) {
					// For example, "gcc/3.3.5" yields type "gcc" and version "3.3.5".
					String[] compId = types[0][0].split("/");//$NON-NLS-1$
					tokens[idTokenType.COMPILER_VERSION.ordinal()] = compId[1];
					tokens[idTokenType.COMPILER_TYPE.ordinal()] = compId[0];
				}
			}
			if (version != null) {
				type = "gcc" + "/" + version; //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < types.length; i++) {
					if (types[i][0].equals(type)) {
						tokens[idTokenType.COMPILER_VERSION.ordinal()] = version;
						tokens[idTokenType.COMPILER_TYPE.ordinal()] = "gcc";
					}
				}
			}
		}
		String suffix = getNewIdsuffix(elementName, tokens);
		if (suffix == null) {
			if (Activator.DEBUG_3_4_CONVERTER) {
				System.err.printf("Couldn't convert id %s for element %s\n", id, elementName);
			}
			// something is missing, we leave there the unchanged id.
			return id;
		}
		// an older C++ project names the linker of C projects: its tool becomes the QCC C++ Linker
		if (ccProject && "tool".equals(elementName) && "linker".equals(suffix)) { //$NON-NLS-1$ //$NON-NLS-2$
			suffix = "cpp.linker"; //$NON-NLS-1$
		}
		if (suffix.length() > 0) {
			newId.append('.');
			newId.append(suffix);
		}
		if (rest != null && rest.length() > 0) {
			newId.append('.');
			newId.append(rest);
		}
		if (Activator.DEBUG_3_4_CONVERTER) {
			System.out.printf("Coversion of id %s for element %s : %s\n", id, elementName, newId.toString());
		}
		return newId.toString();
	}

	private String getNewIdPrefix(String elementName) {
		return "com.alrarix.qcc." + elementName;
	}

	/**
	 * Elements not listed here get an empty suffix, so only the prefix and any rest remain. A null
	 * result means a required token was not found.
	 */
	private String getNewIdsuffix(String elementName, String tokens[]) {
		idTokenType[] tokenTypes;
		if ("configuration".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.configuration." + ARTEFACT_TYPE + "." + CONFIG_TYPE
					idTokenType.ARTEFACT_TYPE, idTokenType.CONFIG_TYPE, };
		} else if ("toolChain".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.toolChain." + ARTEFACT_TYPE + "." + CONFIG_TYPE
					idTokenType.ARTEFACT_TYPE, idTokenType.CONFIG_TYPE, };
		} else if ("tool".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.tool." + TOOL_ID
					idTokenType.TOOL_ID, };
		} else if ("option".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.option." + TOOL_ID
					idTokenType.TOOL_ID, };
		} else if ("inputType".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.inputType." + TOOL_ID
					idTokenType.TOOL_ID, };
		} else if ("outputType".equals(elementName)) {
			tokenTypes = new idTokenType[] {
					// => "com.alrarix.qcc.outputType." + TOOL_ID
					idTokenType.TOOL_ID, };
		} else {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (idTokenType type : tokenTypes) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			String tokenValue = tokens[type.ordinal()];
			if (tokenValue == null) {
				// we need to return null, because bad combination of
				// prerequisities
				return null;
			} else {
				sb.append(tokenValue);
			}
		}
		return sb.toString();
	}

	/**
	 * @param child
	 * @param tokens
	 */
	private void storeExtraToolchainInfo(ICStorageElement child, String[] tokens) {
		ExtraToolChainAttributes extra = new ExtraToolChainAttributes();
		extra.compilerType = tokens[idTokenType.COMPILER_TYPE.ordinal()];
		extra.projectType = tokens[idTokenType.ARTEFACT_TYPE.ordinal()];
		extra.compilerVersion = tokens[idTokenType.COMPILER_VERSION.ordinal()];
		// The parent is the configuration element, whose id has already been converted at this
		// point.
		extra.configId = child.getParent().getAttribute("id");
		extra.configType = tokens[idTokenType.CONFIG_TYPE.ordinal()];
		extra.cpu = tokens[idTokenType.CPU.ordinal()];
		extra.endian = tokens[idTokenType.ENDIAN.ordinal()];
		extraAttributes.add(extra);
	}

	private void processExtraInfo(ICStorageElement child, String[] tokens) {
		String nf = tokens[idTokenType.NATURE_FILTER.ordinal()];
		if (nf != null) {
			String filterValue = null;
			// Any other filter token, "cpp" or "c++", maps to ccnature.
			if ("c".equals(nf)) {//$NON-NLS-1$
				filterValue = "cnature";//$NON-NLS-1$
			} else {
				filterValue = "ccnature"; //$NON-NLS-1$
			}
			child.setAttribute("natureFilter", filterValue); //$NON-NLS-1$
		}
	}

	/**
	 * Needs at least one recorded toolchain entry. On an empty list, get(0) throws, and
	 * canConvertProject logs the exception and returns false.
	 */
	private String getProjectTypeId() {
		ExtraToolChainAttributes attribs = extraAttributes.get(0);
		return "com.alrarix.projectType." + attribs.projectType;
	}
}
