/*
 * Offers a Clean Files step, which a CLEAN phase accepts any number of times and any other phase
 * at most once.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicates;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.utils.collect.Iterables2;

/**
 * Adds a cleanup step to a process phase.
 * 
 */
public class AddCleanupStepAction extends AddProcessStepAction<Cleanup> {

    public AddCleanupStepAction() {
        super("Clean Files", SystemPackage.Literals.CLEANUP);
    }

    @Override
    protected boolean canCreateStep(ProcessPhase phase) {
        // Outside a CLEAN phase, an existing Cleanup step disables the action; for example, a
        // second cleanup in a build phase is refused.
        if ((phase.getKind() != ProcessPhaseKind.CLEAN)
            && Iterables2.exists(phase.getStep(), Predicates.instanceOf(Cleanup.class)))
            return false;
        return true;
    }
}
