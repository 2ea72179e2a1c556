package com.alrarix.tools.ide.qde.managedbuilder.core;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Static helpers over managed-build metadata; not instantiable.
 */
public class MBSMetadataUtil {

    /**
     * Holds the pattern only; each use takes a fresh matcher from it. matches() requires the whole suffix to be digits.
     */
    private static Matcher INTEGER_MATCHER = Pattern.compile("\\d+").matcher("");

    private MBSMetadataUtil() {
    }

    /** An empty array of tools, for re-use. */
    private static final ITool[] NO_TOOLS = new ITool[0];

    /**
     * Obtains the tools filtered in configuration for a resource.
     *
     * @param resInfo
     *            the resource info. If it does not denote a folder, file, or
     *            project (root folder), then no tools will be returned.
     * @return the filtered tools
     */
    public static ITool[] getFilteredTools(IResourceInfo resInfo) {
        // Other kinds of resource info get an empty array.
        ITool[] result;

        if (resInfo instanceof IFolderInfo) {
            IFolderInfo folder = (IFolderInfo) resInfo;
            result = folder.getFilteredTools();
        } else if (resInfo instanceof IFileInfo) {
            IFileInfo file = (IFileInfo) resInfo;
            result = file.getToolsToInvoke();
        } else {
            // there is no filtering
            result = NO_TOOLS;
        }

        return result;
    }

    /**
     * Queries whether a build-object's "base ID" is the specified one.
     *
     * @param buildObject
     *            a build-object to query
     * @param id
     *            an expected base ID
     * @return <code>true</code> if the {@code buildObject} is of type {@code id},
     *         regardless of its specific numeric "instance counter". It is
     *         considered to be the same type if it either has the specified ID,
     *         or an ID of the form <i>{@code id}.<i>i</i></i> for arbitrary
     *         numeric <i>i</i> (i.e., to detect an instance of the type that
     *         was created in more than one project, which results in an
     *         instance ID ending in ".1").
     */
    public static boolean isBuildObjectID(IBuildObject buildObject, String id) {
        // Strips at most one numeric suffix: base ID "a.b.3" matches "a.b", but "a.b.3.4" does
        // not. A trailing empty segment, as in "a.b.", is not numeric, so it does not match.
        String baseID = buildObject.getBaseId();

        boolean result = id.equals(baseID);

        if (!result) {
            int dot = baseID.lastIndexOf('.');
            if (dot >= 0) {
                if (INTEGER_MATCHER.pattern().matcher(baseID.substring(dot + 1)).matches()) {
                    result = id.equals(baseID.substring(0, dot));
                }
            }
        }

        return result;
    }

    public static String getTypeID(IBuildObject buildObject) {
        return getBuildObjectTypeID(buildObject.getId());
    }

    /**
     * Strips every trailing numeric segment: "x.exe.1.2" gives "x.exe". An ID made only of digits
     * and dots, such as "1.2", reduces to its first segment "1".
     */
    public static String getBuildObjectTypeID(String instanceID) {
        String result = instanceID;

        // iterate to remove all numeric qualifiers because the object
        // could have been instantiated more than once, e.g., in multiple
        // projects: org.eclipse.cdt.build.gcc.exe ==>
        // org.eclipse.cdt.build.gcc.exe.1
        for (int dot = result.lastIndexOf('.'); dot >= 0; dot = result.lastIndexOf('.')) {
            if (INTEGER_MATCHER.pattern().matcher(result.substring(dot + 1)).matches()) {
                result = result.substring(0, dot);
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first match in array order, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IBuildObject> T findByID(T[] buildObjects, String id) {
        T result = null;

        for (IBuildObject next : buildObjects) {
            if (isBuildObjectID(next, id)) {
                result = (T) next;
                break;
            }
        }

        return result;
    }

    /**
     * Determine the type of a value specified for an {@code IResourceInfo}.
     * This is 1 for a file, 2 for a folder, 4 for the project (or its root
     * folder), or the default zero.
     *
     * @param resInfo
     *            a resource-info
     *
     * @return the resource type of the {@code resInfo}, or zero if the type is
     *         not recognized
     */
    public static int getResourceType(IResourceInfo resInfo) {
        // The kind values follow the comments beside each case. A folder whose path has no
        // segments is the root folder, so it is reported as the project (4), just like a project
        // kind.
        int result;
        switch (resInfo.getKind()) {
        case 8: // file
            result = 1;
            break;
        case 4: // folder
            if (resInfo.getPath().segmentCount() == 0) {
                result = 4;
            } else {
                result = 2;
            }
            break;
        case 1: // project
            result = 4;
            break;
        default:
            result = 0;
            break;
        }

        return result;
    }

    /**
     * Obtain the resource denoted by {@code resInfo}. This may be a file,
     * folder, or even the entire project.
     *
     * @param resInfo
     *            a resource info
     * @return the denoted resource, or {@code null} if its type is not
     *         recognized
     */
    public static IResource getResource(IResourceInfo resInfo) {
        // The parent configuration and its owner's project must be present. Folder and file paths
        // are resolved relative to the project.
        IConfiguration config = resInfo.getParent();
        IProject project = config.getOwner().getProject();

        IResource result;
        switch (getResourceType(resInfo)) {
        case 4:
            result = project;
            break;
        case 2:
            result = project.getFolder(resInfo.getPath());
            break;
        case 1:
            result = project.getFile(resInfo.getPath());
            break;
        default:
            result = null;
            break;
        }
        return result;
    }

    /**
     * Null when there is no project description or no active configuration, or when no managed
     * configuration exists for it.
     */
    public static IConfiguration getActiveConfiguration(IProject project) {
        ICProjectDescription pdesc = CoreModel.getDefault().getProjectDescription(project);
        ICConfigurationDescription cdesc = (pdesc == null) ? null : pdesc.getActiveConfiguration();
        return (cdesc == null) ? null : ManagedBuildManager.getConfigurationForDescription(cdesc);
    }

    /**
     * Descriptions without a managed configuration are dropped. The result is a new mutable list
     * and is empty when the project has no description.
     */
    @SuppressWarnings("unchecked")
    public static List<IConfiguration> getConfigurations(IProject project) {
        ICProjectDescription pdesc = CoreModel.getDefault().getProjectDescription(project);
        List<ICConfigurationDescription> cdescs = (pdesc == null) ? Collections.EMPTY_LIST
                                                : Arrays.asList(pdesc.getConfigurations());

        return Lists
                .newArrayList(Iterables.filter(Iterables.transform(cdescs, new Function<ICConfigurationDescription, IConfiguration>() {

                    @Override
                    public IConfiguration apply(ICConfigurationDescription from) {
                        return ManagedBuildManager.getConfigurationForDescription(from);
                    }
                }), Predicates.notNull()));
    }

    /**
     * First configuration with exactly this name, or null. A null name throws.
     */
    public static IConfiguration getConfigurationByName(IProject project, String configName) {
        IConfiguration result = null;

        for (IConfiguration next : getConfigurations(project)) {
            if (configName.equals(next.getName())) {
                result = next;
                break;
            }
        }

        return result;
    }

    /**
     * A whole configuration maps to its root folder info; any other build object gives null.
     */
    public static IResourceInfo getResourceInfo(IBuildObject config) {
        IResourceInfo result = null;

        if (config instanceof IResourceInfo) {
            result = (IResourceInfo) config;
        } else if (config instanceof IConfiguration) {
            result = ((IConfiguration) config).getRootFolderInfo();
        }

        return result;
    }

    /**
     * A resource info pairs its parent configuration with the tools filtered for that resource.
     * Other build objects give null, which callers must check.
     */
    public static Pair<IConfiguration, ITool[]> getConfigAndTools(IBuildObject configuration) {
        Pair<IConfiguration, ITool[]> result;
        if (configuration instanceof IConfiguration) {
            IConfiguration cfg = (IConfiguration) configuration;
            result = Pair.of(cfg, cfg.getFilteredTools());
        } else if (configuration instanceof IResourceInfo) {
            IResourceInfo rcInfo = (IResourceInfo) configuration;
            result = Pair.of(rcInfo.getParent(), getFilteredTools(rcInfo));
        } else {
            result = null;
        }

        return result;
    }

    public static IConfiguration getConfiguration(IBuildObject configuration) {
        IConfiguration result;
        if (configuration instanceof IConfiguration) {
            result = (IConfiguration) configuration;
        } else if (configuration instanceof IResourceInfo) {
            IResourceInfo rcInfo = (IResourceInfo) configuration;
            result = rcInfo.getParent();
        } else {
            result = null;
        }

        return result;
    }

    public static IOption getOptionByName(IHoldsOptions holder, String optionName) {
        IOption result = null;

        for (IOption next : holder.getOptions()) {
            if (optionName.equals(next.getName())) {
                result = next;
                break;
            }
        }

        return result;
    }

    public static IOption getOptionByID(IHoldsOptions holder, String optionID) {
        IOption result = null;

        for (IOption next : holder.getOptions()) {
            if (isA(next, optionID)) {
                result = next;
                break;
            }
        }

        return result;
    }

    /**
     * Walks the superclass chain starting with the option itself and compares full IDs, not base
     * IDs.
     */
    public static boolean isA(IOption option, String id) {
        boolean result = false;

        for (IOption test = option; !result && (test != null); test = test.getSuperClass()) {
            result = id.equals(test.getId());
        }

        return result;
    }

    public static boolean isA(IToolChain toolchain, String id) {
        boolean result = false;

        for (IToolChain test = toolchain; !result && (test != null); test = test.getSuperClass()) {
            result = id.equals(test.getId());
        }

        return result;
    }

    /**
     * The configuration or resource info must resolve to a configuration, or this throws. Returns
     * the ID of the property's value, or null when the property or its value is missing.
     */
    public static String getBuildVariable(IBuildObject configuration, String id) {
        String result = null;

        IConfiguration cfg = getConfiguration(configuration);
        IBuildProperty property = cfg.getBuildProperties().getProperty(id);

        if (property != null) {
            IBuildPropertyValue value = property.getValue();
            if (value != null) {
                result = value.getId();
            }
        }

        return result;
    }

    /**
     * Sets an option on a configuration or resource-info, handling boolean,
     * string-array, iterable-of-string and string values.
     */
    public static void setOption(IBuildObject configuration, IHoldsOptions holder, IOption option, Object value) {
        if (configuration instanceof IResourceInfo) {
            setOption((IResourceInfo) configuration, holder, option, value);
        } else if (configuration instanceof IConfiguration) {
            setOption((IConfiguration) configuration, holder, option, value);
        } else {
            throw new IllegalArgumentException("Not a configuration nor a resource-info: " + configuration);
        }
    }

    /**
     * Sets an option on a resource-info, handling boolean, string-array,
     * iterable-of-string and string values.
     */
    public static void setOption(IResourceInfo rcInfo, IHoldsOptions holder, IOption option, Object value) {
        // Value types are tested in this order. Anything else is cast to String, so other types
        // throw ClassCastException and null is passed on as a null string. Iterable elements must
        // be strings.
        if (value instanceof Boolean) {
            ManagedBuildManager.setOption(rcInfo, holder, option, ((Boolean) value).booleanValue());
        } else if (value instanceof String[]) {
            ManagedBuildManager.setOption(rcInfo, holder, option, (String[]) value);
        } else if (value instanceof Iterable<?>) {
            @SuppressWarnings("unchecked")
            Iterable<String> iterable = (Iterable<String>) value;
            String[] values = Iterables.toArray(iterable, String.class);
            ManagedBuildManager.setOption(rcInfo, holder, option, values);
        } else {
            ManagedBuildManager.setOption(rcInfo, holder, option, (String) value);
        }
    }

    /**
     * Sets an option on a configuration, handling boolean, string-array,
     * iterable-of-string and string values.
     */
    public static void setOption(IConfiguration config, IHoldsOptions holder, IOption option, Object value) {
        // Same value dispatch as for a resource info.
        if (value instanceof Boolean) {
            ManagedBuildManager.setOption(config, holder, option, ((Boolean) value).booleanValue());
        } else if (value instanceof String[]) {
            ManagedBuildManager.setOption(config, holder, option, (String[]) value);
        } else if (value instanceof Iterable<?>) {
            @SuppressWarnings("unchecked")
            Iterable<String> iterable = (Iterable<String>) value;
            String[] values = Iterables.toArray(iterable, String.class);
            ManagedBuildManager.setOption(config, holder, option, values);
        } else {
            ManagedBuildManager.setOption(config, holder, option, (String) value);
        }
    }

}
