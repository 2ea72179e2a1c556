/*
 * Finish step that each image-creation page runs when NewImageWizard completes.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

public interface INewImagePage {
	public boolean performFinish();
}
