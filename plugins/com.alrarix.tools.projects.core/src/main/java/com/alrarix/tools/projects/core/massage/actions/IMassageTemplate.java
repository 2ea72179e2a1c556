/*
 * Declares a template with an id, a name and a list of action descriptors.
 */
package com.alrarix.tools.projects.core.massage.actions;

import com.alrarix.tools.projects.core.internal.massage.actions.IMassageActionDescriptor;

import java.util.List;

public interface IMassageTemplate {
    List<IMassageActionDescriptor> getMassageActions();
    String getName();
    String getId();
}
