/*
 * Runs a full build of a makefile's project through a CDT make builder, steering it with an
 * argument map instead of invoking make directly. The constructor fixes the makefile and target;
 * build turns them into the builder's arguments and starts the project build; getProblems returns
 * whatever the diagnostics collector holds.
 */
package com.alrarix.tools.ide.systembuilder.core.build;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.Diagnostics;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * <code>Make</code> is an incremental build delegate to the native make utility
 * 
 */
public class Make {
    private static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$

    // required to support passing CDT build args
    private static final String ARG_NS = "org.eclipse.cdt.make.core"; //$NON-NLS-1$

    /**
     * Each key is the shared namespace plus a suffix, so the builder reads them as its build
     * command, location, arguments and full-build target.
     */
    private static final String ARG_NAME_BUILD_COMMAND = ARG_NS + ".buildCommand"; //$NON-NLS-1$

    private static final String ARG_NAME_BUILD_LOCATION = ARG_NS + ".buildLocation"; //$NON-NLS-1$

    private static final String ARG_NAME_BUILD_ARGUMENTS = ARG_NS + ".buildArguments"; //$NON-NLS-1$

    private static final String ARG_NAME_FULL_BUILD_TARGET = ARG_NS + ".fullBuildTarget"; //$NON-NLS-1$

    private final IFile makefile;

    private final String target;

    private final Diagnostics problems = new Diagnostics();

    /**
     * Initializes me
     * 
     * @param makefile
     * @param target
     */
    public Make(IFile makefile, String target) {
        super();

        this.makefile = makefile;
        this.target = target;
    }

    public void build(IProgressMonitor monitor) throws CoreException {
        Map<String, String> info = Maps.newHashMap();

        info.put(ARG_NAME_BUILD_COMMAND, "make");
        // Make runs in the makefile's parent folder, given as a file-system path rather than a
        // workspace path.
        info.put(ARG_NAME_BUILD_LOCATION, makefile.getParent().getLocation()
                .toOSString());
        // The name check is exact and case-sensitive; a file such as "build.mk" yields the
        // argument "-fbuild.mk" with no space, while a file named "Makefile" sets no arguments key
        // and make finds it by default.
        if (!"Makefile".equals(makefile.getName())) { //$NON-NLS-1$
                                                                                      // unlikely,
                                                                                      // but
                                                                                      // match the
                                                                                      // build arg
                                                                                      // style
            info.put(ARG_NAME_BUILD_ARGUMENTS, new StringBuilder("-f").append(makefile.getName()).toString()); //$NON-NLS-1$
        }
        info.put(ARG_NAME_FULL_BUILD_TARGET, target);

        // FULL_BUILD is used because the target travels in the full-build target key, which a full
        // build reads.
        makefile.getProject().build(IncrementalProjectBuilder.FULL_BUILD, BUILDER_ID, info, monitor);
    }

    
    public Diagnostic getProblems() {
        return problems.get();
    }
}
