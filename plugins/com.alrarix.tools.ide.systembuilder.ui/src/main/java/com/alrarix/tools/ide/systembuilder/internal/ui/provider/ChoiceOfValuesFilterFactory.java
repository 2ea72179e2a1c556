/*
 * Adapter factory that hands out one shared choice-of-values filter whose CPU kind predicate keeps
 * only the CPU variants reported as supported target platforms. The filter and its accepted set
 * are built lazily on the first createAdapter call and then reused for every target.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.model.provider.BasicChoiceOfValuesFilter;
import com.alrarix.tools.ide.systembuilder.model.provider.IChoiceOfValuesFilter;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EPackage;

/**
 * Provides a set of filters for choice of values. At the moment this is a
 * CPU filter that ensures only supported CPUs are visible.
 */
public class ChoiceOfValuesFilterFactory extends SystemAdapterFactory {

    /**
     * Cached filter shared by all targets. It stays null until createAdapter is first called.
     */
    private BasicChoiceOfValuesFilter adapter;

    @Override
    public boolean isFactoryForType(Object type) {
        // Claims IChoiceOfValuesFilter and any EPackage, so package-keyed adaptation requests also
        // reach this factory.
        if (type == IChoiceOfValuesFilter.class || type instanceof EPackage) {
            return true;
        }
        return false;
    }

    @Override
    public Adapter createAdapter(Notifier target) {
        // The target is ignored, and every notifier receives the same filter instance.
        if (adapter == null) {
            adapter = new BasicChoiceOfValuesFilter();
            adapter.addFilter(SystemBuilderPrimitiveTypesPackage.Literals.CPU_KIND, new Predicate<TargetCPU.Variant>() {
                // The supported platforms are read once, when the predicate is created. Later
                // changes to that list are not seen by this filter.
                private final Set<TargetCPU.Variant> accepted = Sets.newHashSet(QNXIdePlugin
                    .getSupportedTargetPlatforms(null));

                public boolean apply(TargetCPU.Variant input) {
                    return accepted.contains(input);
                }
            });
        }
        return adapter;
    }

}
