/*
 * Provides commands for editing cross-reference features: checks for support and multiplicity,
 * plus factories for add, remove and set commands.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import org.eclipse.emf.common.command.Command;

public interface ICrossReferenceEditProvider {

    boolean isSupportedFeature(Object object, Object feature);

    boolean isMany(Object object, Object feature);

    Command getAddCommand(Object owner, Object value);
    
    Command getRemoveCommand(Object owner, Object value, Iterable<?> values);

    Command getSetCommand(Object owner, Object object, Object value);

}
