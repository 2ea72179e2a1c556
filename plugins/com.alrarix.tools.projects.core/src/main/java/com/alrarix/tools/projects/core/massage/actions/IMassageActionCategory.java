/*
 * Exposes an id and a name for a category.
 */
package com.alrarix.tools.projects.core.massage.actions;

public interface IMassageActionCategory {
    String getId();
    String getName();
}
