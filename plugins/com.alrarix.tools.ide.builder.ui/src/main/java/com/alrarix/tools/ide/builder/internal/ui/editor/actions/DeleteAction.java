/*
 * Deletes the builder items and images selected in a tree viewer from their build model after a
 * yes/no confirmation, then refreshes the viewer. Selected nodes are split into items and images,
 * and other node data is ignored. After deleting any image it may show a notice, which the user
 * can suppress through a boolean kept in the core plug-in's preferences.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;

public class DeleteAction extends Action
{
	/**
	 * Preference key; when it is true, the post-delete notice is not shown.
	 */
	private static final String DONT_ASK_ME_AGAIN = "dont_ask_me_again";
    /**
     * Must be set through setViewer before run, which reads the selection of its Tree and
     * refreshes it.
     */
    private TreeViewer viewer;

	public DeleteAction()
	{
	}

	public DeleteAction(String text)
	{
		super(text);
	}

	public DeleteAction(String text, ImageDescriptor image)
	{
		super(text, image);
	}

	public DeleteAction(String text, int style)
	{
		super(text, style);
	}
	
	public void setViewer(TreeViewer v)
	{
		viewer = v;
	}
	public void run()
	{
		Item[] selected = ((Tree)viewer.getControl()).getSelection();
		Vector items = new Vector();
		Vector images = new Vector();

		try 
		{
			for(int i = 0; i < selected.length; i++)
			{
				Object data = selected[i].getData();
				if(data instanceof IBuilderItem)
				{
					items.add(data);
				}
				else if(data instanceof IBuilderImage)
				{
					IBuilderImage image = (IBuilderImage) data;
					IBuilderModel imageModel = image.getModel();
					IBuilderImage[] imagesLeft = imageModel.getImages();
					images.add(data);
				}
			}
			
			// A selection with no items or images returns before asking and also skips the
			// refresh.
			if(items.size() == 0 && images.size() == 0)
				return;
			MessageBox b = ControlFactory.createYesNoDialog("Really Delete?", "Delete the selected items?");
			if(b.open() != SWT.YES)
				return;

			IBuilderItem[] item_array = (IBuilderItem[])items.toArray(new IBuilderItem[0]);
			IBuilderImage[] image_array = (IBuilderImage[])images.toArray(new IBuilderImage[0]);
			
			// All selected items go to a single deleteItems call on the model of the first item,
			// while each image is deleted through its own model.
			if(item_array.length > 0)
				item_array[0].getModel().deleteItems(item_array);
			for(int i = 0; i < image_array.length; i++)
				image_array[i].getModel().deleteImage(image_array[i], true);
			
			if( image_array.length > 0 )
			{
				// A one-element array, so the anonymous dialog below can write the check box state
				// back into this final local.
				final boolean[] notDisplayInfo = new boolean[]{BuilderCorePlugin.getDefault().getPluginPreferences().getBoolean(DONT_ASK_ME_AGAIN)}; //$NON-NLS-1$
				if(!notDisplayInfo[0])
				{
					MessageDialog dlg = new MessageDialog(viewer.getControl().getShell(), "Deleting of System Builder project components", null, "If you don't need supplementary files and directories any more\nplease remove them manually", MessageDialog.INFORMATION, new String[]{IDialogConstants.OK_LABEL}, 0){

							Button chkDontAskMeAgain;
							
							/* (non-Javadoc)
							 * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
							 */
							protected Control createCustomArea(Composite parent)
							{
								chkDontAskMeAgain=ControlFactory.createCheckBox(parent, "Don't display this message again");
								return parent;
							}
	
							// MessageDialog closes through buttonPressed, so the check box is read here
							protected void buttonPressed(int buttonId)
							{
								notDisplayInfo[0] = chkDontAskMeAgain.getSelection();
								super.buttonPressed(buttonId);
							}
						};
					dlg.open();
					// Only a ticked box is stored; the preference is never set back to false here.
					if( notDisplayInfo[0] )
					{
						BuilderCorePlugin.getDefault().getPluginPreferences().setValue( DONT_ASK_ME_AGAIN, true );
					}
				}
			}
		} 
		catch (ClassCastException e) 
		{
		}
		viewer.refresh();
	}
}
