/*
 * Declares a single no-argument, void operation that each implementing class must provide.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor;

public interface INewItemWizardPage {
    public void addItemToModel();
}
