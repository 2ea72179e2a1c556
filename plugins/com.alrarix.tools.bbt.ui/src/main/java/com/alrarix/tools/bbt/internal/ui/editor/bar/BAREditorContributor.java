/*
 * Declares an action bar contributor that adds nothing beyond what EditorActionBarContributor
 * provides.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import org.eclipse.ui.part.EditorActionBarContributor;

public class BAREditorContributor extends EditorActionBarContributor
{
}
