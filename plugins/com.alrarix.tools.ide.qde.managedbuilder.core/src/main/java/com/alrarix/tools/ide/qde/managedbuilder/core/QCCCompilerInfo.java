package com.alrarix.tools.ide.qde.managedbuilder.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen.QCCElementProvider;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Access to the compilers of the SDK (qconfig) for the QCC managed build definitions: all of them,
 * the default one, and those a configuration's generated target options select.
 */
public class QCCCompilerInfo {

	private static final ICompilerInfo[] NONE = new ICompilerInfo[0];

	private static ICompilerInfoProvider getProvider() {
		try {
			return CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null), QCCCompilerInfo.class);
		} catch (CompInfoException e) {
			Activator.error("Cannot read the compiler information of the SDK.", e); //$NON-NLS-1$
			return null;
		}
	}

	public static ICompilerInfo[] getCompilerInfo() {
		ICompilerInfoProvider provider = getProvider();
		return provider == null ? NONE : provider.getCompilers();
	}

	public static ICompilerInfo getDefaultCompilerInfo() {
		ICompilerInfoProvider provider = getProvider();
		return provider == null ? null : provider.getDefaultCompilerInfo();
	}

	/**
	 * The compilers ordered by id, version and platform, each once (the SDK describes a compiler
	 * once per language).
	 */
	public static ICompilerInfo[] getSortedCompilers() {
		TreeSet<ICompilerInfo> result = new TreeSet<ICompilerInfo>(new Comparator<ICompilerInfo>() {
			public int compare(ICompilerInfo a, ICompilerInfo b) {
				int c = a.getId().compareTo(b.getId());
				if (c == 0)
					c = a.getVersion().compareTo(b.getVersion());
				return c != 0 ? c : a.getPlatform().compareTo(b.getPlatform());
			}
		});
		result.addAll(Arrays.asList(getCompilerInfo()));
		return result.toArray(new ICompilerInfo[result.size()]);
	}

	/**
	 * The compiler types available for a platform, each as {"id/version", ...}.
	 */
	public static String[][] getAvailableCompilerTypes(String platform) {
		ICompilerInfoProvider provider = getProvider();
		return provider == null ? new String[0][] : provider.getAvailableCompilerTypes(new String[] { platform });
	}

	/**
	 * The compilers that the target options (OS, CPU, compiler, runtime) of the configuration's
	 * tool-chain select.
	 */
	public static ICompilerInfo[] getCompilerInfo(IConfiguration configuration) {
		return getCompilerInfo(configuration, getSelection(configuration, QCCElementProvider.RUNTIME_OPTION_ID));
	}

	/**
	 * As {@link #getCompilerInfo(IConfiguration)}, with the runtime ("language.library") given;
	 * null matches any runtime.
	 */
	public static ICompilerInfo[] getCompilerInfo(IConfiguration configuration, String runtime) {
		String os = getSelection(configuration, QCCElementProvider.OS_OPTION_ID);
		String cpu = getSelection(configuration, QCCElementProvider.CPU_OPTION_ID);
		String compiler = getSelection(configuration, QCCElementProvider.COMPILER_OPTION_ID);
		String id = null, version = null, library = null;
		if (compiler != null) {
			int dot = compiler.indexOf('.');
			id = dot < 0 ? compiler : compiler.substring(0, dot);
			version = dot < 0 ? null : compiler.substring(dot + 1);
		}
		if (runtime != null) {
			int dot = runtime.indexOf('.');
			library = dot < 0 ? null : runtime.substring(dot + 1);
		}
		List<ICompilerInfo> result = new ArrayList<ICompilerInfo>();
		for (ICompilerInfo info : getCompilerInfo()) {
			if (matches(os, info.getOS()) && matches(cpu, info.getPlatform()) && matches(id, info.getId())
					&& matches(version, info.getVersion()) && matches(library, info.getLibrary()))
				result.add(info);
		}
		return result.toArray(new ICompilerInfo[result.size()]);
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.equals(value);
	}

	/**
	 * The selected value of the generated option {@code optionID} of the configuration's
	 * tool-chain or tools, without the option ID prefix; null when not set.
	 */
	private static String getSelection(IConfiguration configuration, String optionID) {
		if (configuration == null)
			return null;
		IToolChain toolChain = configuration.getToolChain();
		List<IOption> options = new ArrayList<IOption>();
		if (toolChain != null)
			options.addAll(Arrays.asList(toolChain.getOptions()));
		for (ITool tool : configuration.getTools())
			options.addAll(Arrays.asList(tool.getOptions()));
		for (IOption option : options) {
			if (MBSMetadataUtil.isA(option, optionID)) {
				Object value = option.getValue();
				if (value instanceof String && ((String) value).startsWith(optionID + '.'))
					return ((String) value).substring(optionID.length() + 1);
				return null;
			}
		}
		return null;
	}
}
