/*
 * Turns the compiler descriptions from getCompilerInfo into one abstract tool chain element tree
 * for the managed build system. The constructor fills four sorted maps, for target OS, CPU,
 * compiler and runtime, from display text to id suffix. getConfigElements then turns each map into
 * an enumerated option under a shared Target category, with value ids formed as option id, ".",
 * suffix and defaults taken from getDefaultCompilerInfo. getOptionStrippedValue undoes that naming
 * by cutting the option id prefix off a selected value.
 */
package com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen;

import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElementProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

@SuppressWarnings("restriction")
public class QCCElementProvider extends QCCCompilerInfo implements IManagedConfigElementProvider {

	/**
	 * Keys are display text, so TreeMap order lists each option's values alphabetically by name;
	 * the values are the id suffixes.
	 */
	private final SortedMap<String, String> osMap= new TreeMap<String, String>();
	private final SortedMap<String, String> cpuMap= new TreeMap<String, String>();
	private final SortedMap<String, String> compilerMap= new TreeMap<String, String>();
	private final SortedMap<String, String> runtimeMap= new TreeMap<String, String>();


	private static final String TOOL_CHAIN_ID = "com.alrarix.qcc.toolChain.gen";
	private static final String BUILDER_ID="com.alrarix.qcc.builder";
	public static final String TARGET_CATEGORY_ID= "com.alrarix.qcc.category.gen.target";
	public static final String OS_OPTION_ID= "com.alrarix.qcc.option.gen.os";
	public static final String CPU_OPTION_ID= "com.alrarix.qcc.option.gen.cpu";
	public static final String COMPILER_OPTION_ID= "com.alrarix.qcc.option.gen.compiler";
	public static final String RUNTIME_OPTION_ID= "com.alrarix.qcc.option.gen.runtime";

    public static final String BASE_ID="com.alrarix.qcc";
	public static final String BASE_TOOL_COMPILER="com.alrarix.qcc.compiler";
	public static final String BASE_TOOLCHAIN_ID="com.alrarix.qcc.toolChain";
	/**
	 * The maps are filled only here, once, so every option built later reflects the compiler infos
	 * seen at construction.
	 */
	public QCCElementProvider(){
		for(ICompilerInfo info : getCompilerInfo()){
			String os= info.getOSText();
			if(osMap.get(os)==null)
				osMap.put(os, info.getOS());
			String cpu= info.getConfigurationText();
			if(cpuMap.get(cpu)==null)
				cpuMap.put(cpu, info.getPlatform());
			// For example, id text "T", version "2" and id "t" give the entry "T 2" mapped to
			// "t.2".
			String compiler= info.getIdText()+" "+info.getVersion();
			if(compilerMap.get(compiler)==null)
				compilerMap.put(compiler, info.getId()+"."+info.getVersion());
			String runtime= info.getLanguageText()+" "+info.getLibraryText();
			if(runtimeMap.get(runtime)==null){
				String id= info.getLanguage()+"."+info.getLibrary();
				// An id of "c." is listed under the name Default instead of its language and
				// library text.
				if(id.equals("c.")){
					runtime= "Default";
				}
				runtimeMap.put(runtime, id);
			}
		}
	}


	/**
	 * Returns a single root, the generated tool chain, whose options are built from the maps
	 * filled in the constructor.
	 */
	public IManagedConfigElement[] getConfigElements() {
		return new IManagedConfigElement[] {getQCCToolChain()};
	}

	/**
	 * Builds the abstract generated tool chain with its builder, the target
	 * option category and the target OS, CPU, compiler and runtime options.
	 */
	private IManagedConfigElement getQCCToolChain() {
		// Child order is builder, category, then the four options, each of which refers to the
		// category through TARGET_CATEGORY_ID.
		return new QCCElement("toolChain", new String[][]{
				{"id",TOOL_CHAIN_ID},
				{"isAbstract","true"},
		},new IManagedConfigElement[]{
				new QCCElement("builder",new String[][]{
						{"id",BUILDER_ID},
				        {"superClass","org.eclipse.cdt.build.core.internal.builder"},
				}),
				new QCCElement("optionCategory", new String[][]{
					{"id",TARGET_CATEGORY_ID},
					{"name","Target"},
				}),
				getOSOption(),
				getCPUOption(),
				getCompilerOption(),
				getRuntimeOption()
		});
	}

	/**
	 * Enumerated option listing the known target operating systems.
	 */
	private IManagedConfigElement getOSOption() {

		IManagedConfigElement[] enums= new IManagedConfigElement[osMap.size()];

		Iterator<String> iter= osMap.keySet().iterator();
		// Both bounds agree because the array is sized from the map; values follow the map's
		// sorted key order.
		for(int i=0; i<enums.length && iter.hasNext(); i++){
			String key= iter.next();
			String value= osMap.get(key);
			enums[i]= new QCCElement("enumeratedOptionValue",new String[][]{
					{"id",OS_OPTION_ID+"."+value},
					{"name",key}
			});
		}

		// The default is built the same way as a value id, using getOS() as the suffix; with no
		// default compiler info the attribute is stored as null.
		String def= getDefaultCompilerInfo()==null?
				null:OS_OPTION_ID+"."+getDefaultCompilerInfo().getOS();
		return new QCCElement("option", new String[][]{
				{"id", OS_OPTION_ID},
				{"name","Target OS:"},
				{"category", TARGET_CATEGORY_ID},
				{"valueType","enumerated"},
				{"defaultValue", def},
				},enums);
	}
	/**
	 * Enumerated option listing the known target CPUs.
	 */
	private IManagedConfigElement getCPUOption() {
		IManagedConfigElement[] enums= new IManagedConfigElement[cpuMap.size()];

		Iterator<String> iter= cpuMap.keySet().iterator();
		for(int i=0; i<enums.length && iter.hasNext(); i++){
			String key= iter.next();
			String value= cpuMap.get(key);
			enums[i]= new QCCElement("enumeratedOptionValue",new String[][]{
					{"id",CPU_OPTION_ID+"."+value},
					{"name",key},
			});
		}

		ICompilerInfo info= getDefaultCompilerInfo();
		String def= info==null?null:
				CPU_OPTION_ID+"."+info.getPlatform();
		return new QCCElement("option", new String[][]{
				{"id", CPU_OPTION_ID},
				{"name","Target CPU:"},
				{"category", TARGET_CATEGORY_ID},
				{"valueType","enumerated"},
				{"defaultValue", def},
				},enums);
	}
	/**
	 * Enumerated option listing compiler id and version pairs, whose value ids end in id.version
	 * as built in the constructor.
	 */
	private IManagedConfigElement getCompilerOption() {
		 IManagedConfigElement[] enums= new IManagedConfigElement[compilerMap.size()];

			Iterator<String> iter= compilerMap.keySet().iterator();
			for(int i=0; i<enums.length && iter.hasNext(); i++){
				String key= iter.next();
				String value= compilerMap.get(key);
				enums[i]= new QCCElement("enumeratedOptionValue",new String[][]{
						{"id",COMPILER_OPTION_ID+"."+value},
						{"name",key},
				});
			}

			String def= getDefaultCompilerInfo()==null?
					null:COMPILER_OPTION_ID+"."+getDefaultCompilerInfo().getId()+"."+getDefaultCompilerInfo().getVersion();
			return new QCCElement("option", new String[][]{
					{"id", COMPILER_OPTION_ID},
					{"name","Compiler:"},
					{"category", TARGET_CATEGORY_ID},
					{"valueType","enumerated"},
					{"defaultValue", def},
					},enums);
	}
	/**
	 * Enumerated option listing language and library runtimes; its default id uses
	 * language.library, the same suffix the constructor stores.
	 */
	private IManagedConfigElement getRuntimeOption() {
		IManagedConfigElement[] enums= new IManagedConfigElement[runtimeMap.size()];

		Iterator<String> iter= runtimeMap.keySet().iterator();
		for(int i=0; i<enums.length && iter.hasNext(); i++){
			String key= iter.next();
			String value= runtimeMap.get(key);
			enums[i]= new QCCElement("enumeratedOptionValue",new String[][]{
					{"id",RUNTIME_OPTION_ID+"."+value},
					{"name",key},
			});
		}

		String def= getDefaultCompilerInfo()==null?
				null:RUNTIME_OPTION_ID+"."+getDefaultCompilerInfo().getLanguage()+"."+getDefaultCompilerInfo().getLibrary();
		return new QCCElement("option", new String[][]{
				{"id", RUNTIME_OPTION_ID},
				{"name","Runtime:"},
				{"category", TARGET_CATEGORY_ID},
				{"valueType","enumerated"},
				{"defaultValue", def},
				},enums);
}
	/**
	 * retrieve the option's value with the id corresponding to the prefix removed
	 * eg.  for id="com.alrarix.qcc.option.gen.os.qnx6" and prefix is "com.alrarix.qcc.option.gen.os" returns qnx6
	 */
	public static final String getOptionStrippedValue(IConfiguration config, String idPrefix) {
		// A configuration without a tool chain, like one with no option derived from idPrefix,
		// gives null.
		IToolChain tch= config.getToolChain();
		if(tch!=null){
			IOption opt= tch.getOptionBySuperClassId(idPrefix);
			if(opt!=null){
				String s=(String)opt.getValue();
				// For the example above the prefix has 29 characters, so substring(30) skips the
				// dot and yields "qnx6"; a value no longer than the prefix is returned unchanged.
				return s.length()>idPrefix.length()? s.substring(idPrefix.length()+1): s;
			}
		}
		return null;
	}
}
