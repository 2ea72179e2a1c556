/*
 * Expands the build definitions loaded from the extension registry so that each installed compiler
 * gets its own target choice, tool chains and project configurations. When loading finishes, the
 * startup callback adds an enumerated target option to the base tool. It then clones the template
 * tool chains, and every configuration of the listed project types, once per compiler, and removes
 * the templates from the model. Cloning walks a template's element tree, drops elements whose "if"
 * attribute is false for the compiler and build kind, and replaces @name variables in all other
 * attributes.
 */
package com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.naming.OperationNotSupportedException;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.runtime.Status;

/**
 * The sorted compiler list and the default compiler come from inherited methods; apart from
 * constants this class keeps no state, so each pass fetches the list again.
 */
public class QCCManagedBuildDefinitionsStartup extends QCCCompilerInfo implements IManagedBuildDefinitionsStartup {

	public static final String BASE_ID = "com.alrarix.qcc";
	public static final String TARGET_CATEGORY_ID = BASE_ID+".category.gen.target";
	public static final String OS_OPTION_ID = BASE_ID+".option.gen.os";
	public static final String CPU_OPTION_ID = BASE_ID+".option.gen.cpu";
	public static final String COMPILER_OPTION_ID = BASE_ID+".option.gen.compiler";
	public static final String RUNTIME_OPTION_ID = BASE_ID+".option.gen.runtime";
	
	/**
	 * Ids of extension project types; each of their configurations is used as a template and
	 * replaced by debug and release configurations per compiler.
	 */
	public static final String[] qnxPojectTypes = {
		"com.alrarix.nto.exe",
		"com.alrarix.nto.so",
		"com.alrarix.nto.a"
	};

	@Override
	public void buildDefsLoaded() {
		// The three passes run in this order, each on the definitions as the previous pass left
		// them.
		processTargetOptions();
		processGenericToolChains();
		processProjectTypes();
	}

	@Override
	public void buildDefsResolved() {
	}
	
	private String getOptionId(ICompilerInfo info) {
		// With version "5.4.0", id "cc" and platform "arm" this gives
		// "com.alrarix.qcc.options.target.5.4.0.cc_ntoarm".
		return "com.alrarix.qcc.options.target."+getTargetName(info);
	}
	
	private String getTargetName(ICompilerInfo info) {
		return info.getVersion()+'.'+info.getId()+"_nto"+info.getPlatform();
	}
	
	private void processTargetOptions() {

		ICompilerInfo[] compilerList = getSortedCompilers();

		// One extra slot: index 0 holds the <default> entry and compiler i-1 goes to index i, so n
		// compilers give n+1 values.
		IManagedConfigElement[] enums = new IManagedConfigElement[compilerList.length+1];
		// 0 - add <default>
		enums[0] = new QCCElement("enumeratedOptionValue", new String[][] {{"id", "com.alrarix.qcc.options.target.default"}, {"name", "<default>"}, {"isDefault", "true"}});
		// 1 ...
		for (int i = 1; i <= compilerList.length; i++) {
			ICompilerInfo info = compilerList[i-1];
			// For the example compiler the command is "-V5.4.0,cc_ntoarm", the same parts as the
			// target name but with a comma after the version.
			enums[i] = new QCCElement("enumeratedOptionValue", new String[][] {{"id", getOptionId(info)}, {"name", info.getId()+' '+info.getVersion()+", "+info.getIdFineString()}, {"command", "-V"+info.getVersion()+","+info.getId()+"_nto"+info.getPlatform()}});
		}
		// Stays null when there is no default compiler, and null is then passed as the
		// defaultValue attribute.
		String defValue = null;
		if( getDefaultCompilerInfo() != null )
			defValue = getOptionId(getDefaultCompilerInfo());
		IManagedConfigElement optionElement = new QCCElement("option", new String[][] {{"id", "com.alrarix.qcc.option.target"}, {"name", "Target Compiler"}, {"valueType", "enumerated"}, {"defaultValue", defValue}, {"resourceFilter", "all"}, {"isAbstract", "false"}}, enums);
		
		ITool tool = ManagedBuildManager.getExtensionTool("com.alrarix.qcc");
		// Without the base tool no option is added, but the later passes still run.
		if( tool == null ) {
			System.out.println("Cannot find tool com.alrarix.qcc");
			return;
		}
		new Option(tool, optionElement);
	}
	
	private void processGenericToolChains() {
		
		ICompilerInfo[] compilerList = getSortedCompilers();
		// The first template yields the generic tool chain with an empty config name; the second
		// yields the debug and release chains.
		IConfiguration template1 = ManagedBuildManager.getExtensionConfiguration("template."+BASE_ID+".config");
		IManagedConfigElement templateConfigElm1 = ManagedBuildManager.getConfigElement(template1);
		IConfiguration template2 = ManagedBuildManager.getExtensionConfiguration("template."+BASE_ID+".config.config");
		IManagedConfigElement templateConfigElm2 = ManagedBuildManager.getConfigElement(template2);
		
		for (ICompilerInfo info : compilerList) {
			// generate three tool chains
			try {
				// An exception from a malformed "if" skips the remaining chains of this compiler
				// only; the next compiler is still processed.
				creatToolCain(createConfigurationElement("", templateConfigElm1, info));
				creatToolCain(createConfigurationElement("debug", templateConfigElm2, info));
				creatToolCain(createConfigurationElement("release", templateConfigElm2, info));
			} catch (OperationNotSupportedException e) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "See details", e));
			}
		}
		
		// Templates are removed only after the loop, because every iteration reads their config
		// elements.
		removeTemplateFromModel(template1);
		removeTemplateFromModel(template2);
	}
	
	private void creatToolCain(IManagedConfigElement toolChainElm) {
		String version = "0.0.0";
		// Null means the top-level "if" of the template was false for this compiler and build
		// kind, so no tool chain is made.
		if( toolChainElm != null ) {
			IManagedConfigElement[] children = toolChainElm.getChildren();
			// The tool chain element is taken as the first child of the generated configuration
			// element, so the template must have at least one child.
			new ToolChain(null, children[0], version);
			if( Activator.DEBUG_XML_GENERATOR ) {
				((QCCElement)children[0]).debugPrint(null, "");
			}
		}
	}
	
	private void processProjectTypes() {
		
		ICompilerInfo[] compilerList = getSortedCompilers();
		
		for (String qnxPojectType : qnxPojectTypes) {
			
			// Each listed id must name a loaded project type; otherwise the next line throws
			// NullPointerException.
			IProjectType processedProjectType = ManagedBuildManager.getExtensionProjectType(qnxPojectType);
			for (IConfiguration configuration : processedProjectType.getConfigurations()) {
				// create debug and release configs per compiler based on the existing one
				try {
					// An exception for one configuration is logged and the next configuration is
					// still processed.
					processConfiguration(processedProjectType, configuration, compilerList);
				} catch (OperationNotSupportedException e) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "See details", e));
				}
			}
		}
	}
	
	private void processConfiguration(IProjectType processedProjectType, IConfiguration configuration, ICompilerInfo[] compilerList) throws OperationNotSupportedException {
		for (ICompilerInfo info : compilerList) {
			IManagedConfigElement configElement = ManagedBuildManager.getConfigElement(configuration);
			String version = "0.0.0";
			
			String[] configTypes = new String[] {"debug", "release"};
			for (String type : configTypes) {
				// A null result means the template's "if" excludes this compiler and build kind,
				// and nothing is added.
				IManagedConfigElement configChild = createConfigurationElement(type, configElement, info);
				
				if( configChild != null ) {
					if( Activator.DEBUG_XML_GENERATOR )
						((QCCElement)configChild).debugPrint(null, "");
					new Configuration((ProjectType) processedProjectType, configChild, version);
				}
			}
		}
		
		// The template configuration leaves the model only after clones for all compilers exist,
		// since each clone is built from its element.
		removeTemplateFromModel(configuration);
	}
	
	private QCCElement createConfigurationElement(String config, IManagedConfigElement configElement, ICompilerInfo info) throws OperationNotSupportedException {
		// The wrapper's attribute map and children array are edited in place below.
		QCCElement element = new QCCElement(configElement);
		
		Map<String, String> attributes = element.getAttributes();

		for (String attrName : attributes.keySet()) {

			String attrValue = attributes.get(attrName);

			// The "if" attribute is evaluated, not substituted; a false condition returns null,
			// which drops this element with its whole subtree from the parent.
			if( "if".equals(attrName) ) {
				if( !checkCondition(config, info, attrValue) )
					return null;
			} else {
				attrValue = substituteVariables(attrValue, config, info);
				attributes.put(attrName, attrValue);
			}
		}
		IManagedConfigElement[] configChildren = configElement.getChildren();
		IManagedConfigElement[] elementChildren = element.getChildren();
		int length = configChildren.length;
		for (int i = 0; i < configChildren.length; i++) {
			// Recursion fills the slot of each template child, so the wrapper's children array
			// must be at least as long as the template's.
			elementChildren[i] = createConfigurationElement(config, configChildren[i], info);
			if( elementChildren[i] == null ) {
				length--;
				continue;
			}
		}
		// Example: three children with the middle one excluded give length 2 and a compacted array
		// of the first and third.
		if( length < configChildren.length ) {
			QCCElement[] children = new QCCElement[length];
			for (int i = 0, index = 0; i < configChildren.length; i++) {
				if( elementChildren[i] != null )
					children[index++] = (QCCElement) elementChildren[i];
			}
			element.setChildren(children);
		}
		return element;
	}
	
	private String substituteVariables(String origString, String config, ICompilerInfo info) {
		StringBuffer str = new StringBuffer(origString);
		// Each pass finds the next '@' at or after nStart; a missing '@' ends the loop.
		for (int nStart = 0; (nStart=str.indexOf("@", nStart)) >= 0;) {
			int i = nStart+1;
			for (; i < str.length(); i++) {
				char c = str.charAt(i);
				// The name is the run of letters after '@'; a digit, '_', '.' or end of string
				// ends it.
				if( !Character.isLowerCase(c) && !Character.isUpperCase(c) )
					break;
			}
			String var = str.substring(nStart+1, i);
			// get variable's value
			String val = "";
			if( "cpu".equals(var) ) {
				val = info.getCPU();
			} else if( "endian".equals(var) ) {
				// Endianness stays empty for x86.
				if( !"x86".equals(info.getCPU()) )
					val = info.getEndian();
			} else if( "config".equals(var) ) {
				val = config;
			} else if( "version".equals(var) ) {
				val = info.getVersion();
			} else if( "fullPlatform".equals(var) ) {
				// For cpu "arm" with endian "le" this gives "ntoarmle"; for x86 just "ntox86".
				val = "nto"+info.getCPU();
				if( !"x86".equals(info.getCPU()) )
					val += info.getEndian();
			} else if( "compType".equals(var) ) {
				val = info.getId();
			} else if( "platform".equals(var) ) {
				val = info.getPlatform();
			}
			// adjust replaced string
			if( val.length() == 0 && nStart > 0 && !Character.isLetterOrDigit(str.charAt(nStart-1)) )
				nStart--;
			// replace 
			str.replace(nStart, i, val);
			// Scanning resumes after the inserted value, so an '@' inside a value is never
			// expanded.
			nStart += val.length();
		}
		return str.toString();
	}
	
	private boolean checkCondition(String config, ICompilerInfo info, String strCond) throws OperationNotSupportedException {
		// Syntax is operands joined by OR or AND, split on single spaces, so a valid condition has
		// an odd term count; a doubled space makes an empty term that is rejected.
		String[] terms = strCond.split(" ");
		if( terms.length % 2 == 0 )
			throw new OperationNotSupportedException("Wrong condition syntax: "+strCond);
		
		boolean res = false;
		// Null until the first connector, then true for an OR chain and false for an AND chain;
		// mixing both throws.
		Boolean OR = null;
		for (int i = 0; i < terms.length; i++) {
			if( i%2 == 0 ) {
				// term should always have format <var>=val
				String val2 = null;
				String[] t = terms[i].split("=");
				// "cpu=" splits into one piece and compares with the empty string; any other piece
				// count is an error.
				if( t.length != 2 ) {
					if( terms[i].endsWith("=") )
						val2 = "";
					else
						throw new OperationNotSupportedException("Wrong condition syntax: "+strCond);
				}
				String var = t[0].trim();
				boolean equal = true;
				// "cpu!=x86" splits into "cpu!" and "x86", so a trailing '!' on the name negates
				// the comparison.
				if( var.endsWith("!") ){
					equal = false;
					var = var.substring(0, var.length()-1);
				}
				// The variable's value is computed by the same substitution, so an unknown name
				// compares as "".
				String val1 = substituteVariables("@"+var, config, info);
				
				if( val2 == null )
					val2 = t[1].trim();
				res = !(equal ^ (val2.equals(val1)));
				
				// An OR chain stops at the first true operand and an AND chain at the first false
				// one.
				if( OR != null && !(OR ^ res) ) {
					// stop processing, result is known
					return res;
				}
			} else {
				if( terms[i].equalsIgnoreCase("OR")) {
					if( OR == null ) {
						// The first term already passed, so an OR chain cannot become false.
						if( res ) {
							// stop processing, result is known
							return res;
						}
						OR = true;
					} else if( !OR )
						throw new OperationNotSupportedException("Wrong condition syntax: "+strCond);
				} else if( terms[i].equalsIgnoreCase("AND")) {
					if( OR == null ) {
						if( !res ) {
							// stop processing, result is known
							return res;
						}
						OR = false;
					} else {
						if( OR )
							throw new OperationNotSupportedException("Wrong condition syntax: "+strCond);
					}
				} else {
					throw new OperationNotSupportedException("Wrong connector in condition: "+strCond);
				}
			}
		}
		// Example: "config=debug OR config=release" with config "" evaluates both operands false
		// and returns false here.
		return res;
	}
	
	private void removeTemplateFromModel (IConfiguration configuration) {
		Map<String, IOption> optionMap = null;
		Map<String, IConfiguration> extensionConfigurationMap = null;
		Throwable ex = null;
		// Use Reflection API to get private methods
		try {
			// The two extension maps have no public getters, so they are looked up by name and
			// invoked statically with a null receiver.
			Class clazz = Class.forName("org.eclipse.cdt.managedbuilder.core.ManagedBuildManager");
			Method[] methods = clazz.getDeclaredMethods();
			for (Method m : methods) {
				if( m.getName().contains("getExtensionOptionMap") ) {
					m.setAccessible(true);
					optionMap = (Map<String, IOption>) m.invoke(null);
					m.setAccessible(false);
					if( extensionConfigurationMap != null )
						break;
				} else if( m.getName().contains("getExtensionConfigurationMap") ) {
					m.setAccessible(true);
					extensionConfigurationMap = (Map<String, IConfiguration>) m.invoke(null);
					m.setAccessible(false);
					if( optionMap != null )
						break;
				}
			}
		} catch (ClassNotFoundException e) {
			ex = e;
		} catch (SecurityException e) {
			ex = e;
		} catch (IllegalArgumentException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		} catch (InvocationTargetException e) {
			ex = e;
		}
		
		// A reflection failure is logged, and removal continues without the map entries it could
		// not reach.
		if( ex != null ) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "Exception. See details.", ex));
		}

		// The template is detached from its project type and all registries, and its tool chain's
		// tools and options are removed, so it no longer appears next to the generated entries.
		if( configuration.getProjectType() != null )
			configuration.getProjectType().removeConfiguration(configuration.getId());
		for (IResourceInfo rcInfo  : configuration.getResourceInfos())
			configuration.removeResourceConfiguration(rcInfo);
		if( extensionConfigurationMap != null ) {
			extensionConfigurationMap.remove(configuration.getId());
		}
		IToolChain toolChain = configuration.getToolChain();
		ManagedBuildManager.getExtensionToolChainMap().remove(toolChain.getId());
		for (ITool tool : toolChain.getTools()) {
			for (IOption option : tool.getOptions()) {
				tool.removeOption(option);
				if( optionMap != null ) {
					optionMap.remove(option.getId());
				}
			}
			ManagedBuildManager.getExtensionToolMap().remove(tool.getId());
		}
	}
	
}
