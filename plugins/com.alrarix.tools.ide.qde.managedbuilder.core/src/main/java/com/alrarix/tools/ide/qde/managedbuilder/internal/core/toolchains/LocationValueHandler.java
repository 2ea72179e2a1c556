/*
 * Rewrites absolute paths in option values as paths that start with a build macro, but only when
 * an option value is applied; every other event goes to the base handler. The option value is
 * turned into a string array. Each entry is macro-resolved and unquoted, then rewritten using the
 * first base path that matches it. The result is stored back with its quotes restored, and as a
 * list or a single string to match the original value. Base paths are tried in this order: the
 * project location, the QNX target, the Linux target, then the QNX host.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.utils.StringUtil;

import java.util.Collection;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.macros.OptionContextData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An extension of the managed build system {@linkplain ManagedOptionValueHandler value handler}
 * that translates absolute project, QNX_TARGET, QNX_HOST, and LINUX_TARGET paths to
 * macro expansions, using appropriate base paths mapped to the appropriate
 * translation macros.
 */
public class LocationValueHandler extends ManagedOptionValueHandler {
	/**
	 * substitute compares against PROJECT_ROOT by identity (==), so the sibling-directory rule
	 * works only while this single instance is the value stored for the project location.
	 */
	private static final IPath PROJECT_ROOT = new Path("$(PROJECT_ROOT)"); //$NON-NLS-1$
	private static final IPath QNX_TARGET = new Path("$(QNX_TARGET)"); //$NON-NLS-1$
	private static final IPath LINUX_TARGET = new Path("$(LINUX_TARGET)"); //$NON-NLS-1$
	private static final IPath QNX_HOST = new Path("$(QNX_HOST)"); //$NON-NLS-1$

	public LocationValueHandler() {
		super();
	}

	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event) {
		boolean result;
		
		// The result is true only when the apply event changed at least one entry and stored the
		// new value.
		switch (event) {
		case IManagedOptionValueHandler.EVENT_APPLY:
			result = translateLocations(configuration, holder, option);
			break;
		default:
			result = super.handleValue(configuration, holder, option, extraArgument, event);
			break;
		}
		
		return result;
	}

	/**
	 * Returns false and leaves the option unchanged if the build object has no resource info or no
	 * entry matched. Exceptions from macro resolution or from setOption are logged, not
	 * propagated, and also give false.
	 */
	@SuppressWarnings("null")
	protected boolean translateLocations(IBuildObject config, IHoldsOptions holder, IOption option) {
		boolean result = false;
		IResourceInfo rcInfo = MBSMetadataUtil.getResourceInfo(config);
		
		if (rcInfo != null) {
			IProject project = rcInfo.getParent().getOwner().getProject();
			Object value = option.getValue();
			// The original shape is captured before coercion, because coerce flattens both strings
			// and collections into the same array type.
			boolean isArray = (value instanceof Collection<?>);
			String[] arrayValue = coerce(value);
			
			IOptionContextData context = new OptionContextData(option, config);
			
			try {
				if (translateLocations(arrayValue, project, context)) {
					if (isArray) {
						rcInfo.setOption(holder, option, arrayValue);
					} else {
						// A String value coerces to exactly one element. Any other non-collection
						// value gives an empty array, which never reports a change, so index 0 is
						// reached only for strings.
						rcInfo.setOption(holder, option, arrayValue[0]);
					}
					result = true;
				}
			} catch (Exception e) {
				Activator.error("Failed to translate location option value.", e); //$NON-NLS-1$
			}
		}
		
		return result;
	}

	/**
	 * Collections are copied in iteration order. Any other value, including null (instanceof is
	 * false), gives an empty array, so nothing is translated.
	 */
	static String[] coerce(Object value) {
		String[] result;
		
		if (value instanceof String) {
			result = new String[] { (String) value };
		} else if (value instanceof Collection<?>) {
			@SuppressWarnings("unchecked")
			Collection<String> collection = (Collection<String>) value;
			result = Iterables.toArray(collection, String.class);
		} else { // some other scalar -- just ignore it
			result = new String[0];
		}
		
		return result;
	}
	
	/**
	 * Mutates locations in place. An entry that resolves to blank, is relative, or matches no base
	 * path keeps its original, unresolved text.
	 */
	static boolean translateLocations(String[] locations, IProject project, IOptionContextData context) throws BuildMacroException {
		boolean result = false;
		Map<IPath, IPath> substitutions = getBasePaths(project);
		
		for (int i = 0; i < locations.length; i++) {
			// Macros are resolved first, with list parts joined by a space, so that a value
			// written with a macro can still be recognized as an absolute path.
			String raw = ManagedBuildManager.getBuildMacroProvider()
					.resolveValue(locations[i],
							"", //$NON-NLS-1$
							" ", //$NON-NLS-1$
							IBuildMacroProvider.CONTEXT_OPTION,
							context);
			
			if (!StringUtil.isBlank(raw)) {
				// remove quotes, if any
				String location = StringUtil.unquote(raw);
				
				if (!StringUtil.isBlank(location)) {
					// if the raw value differs from this one, then it had quotes
					// that we removed -- don't forget to put them back
					boolean quoted = (location.charAt(0) != raw.charAt(0));
					
					IPath next = new Path(location);
					if (next.isAbsolute()) {
						String subst = substitute(next, substitutions);
						if (subst != null) {
							result = true;
							
							// Example: with the project at /ws/proj, the raw value "/ws/proj/inc"
							// including its quotes becomes "$(PROJECT_ROOT)/inc" with the quotes
							// put back.
							locations[i] = quoted
								? '"' + subst + '"'
								: subst;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The first entry that matches wins. For example, with the project at /ws/proj, the path
	 * /ws/proj/src/a.h becomes $(PROJECT_ROOT)/src/a.h, and /ws/other/inc becomes
	 * $(PROJECT_ROOT)/../other/inc. The sibling rule is tried when the project entry comes up,
	 * before any later base path, so it can take paths that a later entry would also match.
	 */
	private static String substitute(IPath path, Map<IPath, IPath> substitutions) {
		String result = null;
		
		for (Map.Entry<IPath, IPath> next : substitutions.entrySet()) {
			IPath key = next.getKey();
			IPath subst = next.getValue();
			
			if (key.isPrefixOf(path)) {
				IPath suffix = path.makeRelativeTo(key);
				
				result = subst.addTrailingSeparator().toString() + suffix.toString();
				break;
			} else if (subst == PROJECT_ROOT) {
				IPath parent = key.removeLastSegments(1);
				
				// A project directly under the root, such as /proj, has / as its parent. That
				// parent is skipped so it cannot claim every absolute path.
				if (!parent.isEmpty() && !parent.isRoot() && parent.isPrefixOf(path)) {
					IPath suffix = path.makeRelativeTo(parent);
					
					result = subst.addTrailingSeparator().toString()
							+ "../" //$NON-NLS-1$ // special treatment for the project root (assume sibling)
							+ suffix.toString();
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only non-null locations are added. If two locations are equal, the entry keeps its first
	 * position but takes the later macro.
	 */
	private static Map<IPath, IPath> getBasePaths(IProject project) {
		Map<IPath, IPath> result = Maps.newLinkedHashMap();
		IPath path;

		path = project.getLocation();
		if (path != null) {
			result.put(path, PROJECT_ROOT);
		}
		
		path = QNXIdePlugin.getQnxTargetPath(project);
		if (path != null) {
			result.put(path, QNX_TARGET);
		}
		
		path = QNXIdePlugin.getLinuxTargetPath(project);
		if (path != null) {
			result.put(path, LINUX_TARGET);
		}
		
		path = QNXIdePlugin.getQnxHostPath(project);
		if (path != null) {
			result.put(path, QNX_HOST);
		}
		
		return result;
	}
}
