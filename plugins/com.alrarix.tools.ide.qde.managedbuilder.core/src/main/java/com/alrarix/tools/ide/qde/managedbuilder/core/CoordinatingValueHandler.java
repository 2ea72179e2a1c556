/*
 * Copies one option's value onto other options whose base IDs are listed in the extra argument.
 * handleValue resolves the configuration and its filtered tools, then sets every matching target
 * option whose value differs, for any event kind. The other two methods give fixed answers.
 */
package com.alrarix.tools.ide.qde.managedbuilder.core;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class CoordinatingValueHandler implements IManagedOptionValueHandler {

    @Override
    public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
            int event) {
        // A build object that is neither a configuration nor a resource info yields null, and
        // false reports the value as not handled.
        Pair<IConfiguration, ITool[]> cfg = MBSMetadataUtil.getConfigAndTools(configuration);
        if (cfg == null)
            return false;

        // IDs may be separated by semicolon, comma or space, so "a.x;b.y c.z" gives three IDs;
        // duplicates collapse in the set.
        Set<String> targetOptionIDs = ImmutableSet.copyOf(extraArgument.split("[;, ]"));

        for (ITool t : cfg.getSecond()) {
            for (IOption target : t.getOptions()) {
                // This needs an exact base-ID match; a base ID with an extra numeric suffix is not
                // matched.
                if (targetOptionIDs.contains(target.getBaseId()))
                    try {
                        switch (target.getValueType()) {
                        case IOption.BOOLEAN:
                            if (target.getBooleanValue() != option.getBooleanValue()) {
                                cfg.getFirst().setOption(t, target, option.getBooleanValue());
                            }
                            break;
                        case IOption.STRING:
                            // normalize the target and the current option
                            String targetEnum = target.getStringValue();
                            // For an enumerated source, the target's string is turned into its
                            // enum command form before the comparison, so equal settings are not
                            // rewritten.
                            if (option.getValueType() == IOption.ENUMERATED) {
                                targetEnum = target.getEnumCommand(targetEnum);
                            }
                            // Objects.equal treats two nulls as equal, so a null-to-null case does
                            // not trigger setOption.
                            if (!Objects.equal(targetEnum, option.getStringValue())) {
                                cfg.getFirst().setOption(t, target, option.getStringValue());
                            }
                            break;
                        case IOption.ENUMERATED:
                            if (!Objects.equal(target.getStringValue(), option.getStringValue())) {
                                cfg.getFirst().setOption(t, target, option.getStringValue());
                            }
                            break;
                        }
                    } catch (BuildException e) { /* ignore */
                    }
            }
        }

        // This is true whenever the configuration resolved, even if no target matched or a
        // BuildException was swallowed.
        return true;
    }

    @Override
    public boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder, IOption option,
            String extraArgument) {
        return false;
    }

    @Override
    public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option,
            String extraArgument, String enumValue) {
        // Every enumerated value is accepted.
        return true;
    }

}
