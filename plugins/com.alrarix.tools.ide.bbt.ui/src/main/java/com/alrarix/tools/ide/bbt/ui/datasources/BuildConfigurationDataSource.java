/*
 * Supplies the names of a project's managed-build configurations, optionally narrowed to one CPU
 * variant and preceded by a blank entry. getElements turns the input into IConfiguration objects,
 * and filter then applies the CPU check, maps each configuration to its name and prepends the
 * blank. The input can be a project, a project description, a configuration description or a
 * configuration. The filter and includeBlank setters return this so they can be chained, and they
 * affect every later getElements call.
 */
package com.alrarix.tools.ide.bbt.ui.datasources;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.ui.jface.IDataSource;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.CDTSharedImages;
import org.eclipse.core.resources.IProject;

public class BuildConfigurationDataSource extends IDataSource.Abstract<String> {
    
    /**
     * Default CPU variant; while it reports isNull, filter lets every configuration through.
     */
    private TargetCPU.Variant cpuFilter = TargetCPU.NULL.le();
    private boolean includeBlank;

    public BuildConfigurationDataSource() {
        super(String.class);
    }

    /**
     * A null argument resets the filter to the same default as the field initializer, which turns
     * CPU matching off.
     */
    public BuildConfigurationDataSource filter(TargetCPU.Variant cpuFilter) {
        this.cpuFilter = cpuFilter == null
            ? TargetCPU.NULL.le()
            : cpuFilter;
        return this;
    }
    
    public BuildConfigurationDataSource includeBlank(boolean includeBlank) {
        this.includeBlank = includeBlank;
        return this;
    }
    
    @Override
    public Iterable<String> getElements(Object input) {
        // A project is swapped for its CDT project description so it takes the same path as a
        // description input.
        if (input instanceof IProject)
            input = CCorePlugin.getDefault().getProjectDescription((IProject) input, true);
        Iterable<IConfiguration> result;
        // Any other kind of input yields no configurations, so the result is empty or holds only
        // the blank entry.
        if (input instanceof ICProjectDescription)
            result = getConfigs((ICProjectDescription) input);
        else if (input instanceof ICConfigurationDescription)
            result = Collections.singleton(
                ManagedBuildManager.getConfigurationForDescription((ICConfigurationDescription) input));
        else if (input instanceof IConfiguration)
            result = Collections.singleton((IConfiguration) input);
        else result = Collections.emptySet();
        return filter(result);
    }

    /**
     * Runs ManagedBuildManager.getConfigurationForDescription, invoked by name through Functions2,
     * on every configuration description in the project's order. The lazy transform is copied into
     * an ImmutableList so each lookup runs once.
     */
    private Iterable<IConfiguration> getConfigs(ICProjectDescription projDesc) {
        // Transformation sequence: cfgDesc -> cfg = List<IConfiguration>
        return ImmutableList.copyOf(
            Iterables.transform(
                Arrays.asList(projDesc.getConfigurations()),
                Functions2.forMethod(
                    ManagedBuildManager.class,
                    "getConfigurationForDescription",
                    new Class<?>[] { ICConfigurationDescription.class },
                    ICConfigurationDescription.class,
                    IConfiguration.class,
                    null,
                    Functions2.VARIABLE
                )
            )
        );
    }
    
    private Iterable<String> filter(Iterable<IConfiguration> configs) {
        Iterable<IConfiguration> filtered = configs;
        // The predicate compares the variant MBSUtil reports for each configuration with cpuFilter
        // using equals.
        if (!cpuFilter.isNull())
            filtered = Iterables.filter(configs, new Predicate<IConfiguration>() {
                @Override
                public boolean apply(IConfiguration input) {
                    return cpuFilter.equals(MBSUtil.getCPU(input));
                }
            });
        // Iterables.filter and transform are lazy views, so the CPU check and getName run each
        // time the caller iterates the result.
        Iterable<String> result = Iterables.transform(
            filtered,
            Functions2.forMethod(
                IConfiguration.class,
                "getName",
                null,
                IConfiguration.class,
                String.class,
                Functions2.VARIABLE
            )
        );
        // The blank entry goes first: for configurations Debug and Release with includeBlank set,
        // the result is "", "Debug", "Release".
        if (includeBlank)
            result = Iterables.concat(Collections.singleton(""), result);
        return result;
    }
    
    @Override
    public String getLabel(String element) {
        return element;
    }
    
    @Override
    public Object getImage(String element) {
        // The blank entry gets no image; every named configuration gets CDT's shared configuration
        // icon.
        return StringUtil.isBlank(element)
            ? null
            : CDTSharedImages.getImageDescriptor("icons/obj16/config.gif");
    }
}
