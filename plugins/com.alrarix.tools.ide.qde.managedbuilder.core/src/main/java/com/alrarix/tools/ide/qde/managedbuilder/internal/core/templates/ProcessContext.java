/*
 * Adapts the CDT template engine's process arguments into a project context. The project comes
 * from the "projectName" argument, looked up in the workspace root before the superclass is built.
 * The arguments are then indexed by name for getValue. Two names, "variant" and "output", are
 * answered with fixed values whatever the arguments hold.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Maps2;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

final class ProcessContext extends AbstractQNXProjectContext {

    private final Map<String, ProcessArgument> arguments;

    private ProcessContext(ProcessArgument[] arguments,
            IProgressMonitor monitor) {
        // getProject is static because it has to run before the super constructor call.
        super(getProject(arguments), monitor);
        this.arguments = Maps2.map(Arrays.asList(arguments), argumentNameFunction());
    }

    static ProcessContext createInstance(ProcessArgument[] arguments,
            IProgressMonitor monitor) {
        return new ProcessContext(arguments, monitor);
    }

    private ProcessArgument getArgument(String name) {
        return arguments.get(name);
    }

    @Override
	public String getValue(String argument) {
        // These two keys never reach the argument map, even when an argument of that name is
        // supplied.
        if ("variant".equals(argument)) { //$NON-NLS-1$
            //XXX: this should do a proper selection of the variant.
            return "|g"; //$NON-NLS-1$
        } else if ("output".equals(argument)) { //$NON-NLS-1$
            return OutputKind.EXECUTABLE.variantKey();
        }
        ProcessArgument arg = getArgument(argument);
        // A name with no matching argument yields null.
        return arg == null ? null : arg.getSimpleValue();
    }

    private static IProject getProject(ProcessArgument[] arguments) {
        String projectName = getArgumentValue(arguments, "projectName"); //$NON-NLS-1$
        // With no projectName argument the context has a null project.
        return projectName == null ? null
                : ResourcesPlugin.getWorkspace().getRoot().getProject(
                        projectName);
    }

    private static String getArgumentValue(ProcessArgument[] arguments,
            String name) {
        // Looks for an argument whose name equals the given name. The null check below covers the
        // case where none matches.
        ProcessArgument arg = Iterables2.any(
                Arrays.asList(arguments),
                Predicates.compose(
                        Predicates.equalTo(name),
                        argumentNameFunction()));
        return arg == null ? null : arg.getSimpleValue();
    }

    private static Function<ProcessArgument, String> argumentNameFunction() {
        return new Function<ProcessArgument, String>() {
            @Override
            public String apply(ProcessArgument input) {
                return input.getName();
            }
        };
    }
}
