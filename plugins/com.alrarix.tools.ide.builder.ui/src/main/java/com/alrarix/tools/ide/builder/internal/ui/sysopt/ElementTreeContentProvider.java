/*
 * Serves the page's map from image to name arrays to a tree: the map's keys are the roots, and
 * each image's names become "imageName|name" leaf strings. inputChanged stores the map and takes
 * the model from the first image key. getParent uses that model to turn a leaf's text before the
 * first '|' back into its image.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ElementTreeContentProvider implements ITreeContentProvider
	{
	private IBuilderModel model;
	private Map mElements;
	
	public ElementTreeContentProvider()
		{
		}
	public Object[] getChildren(Object parentElement)
		{
		if(parentElement instanceof IBuilderImage)
			{
			String imageName = ((IBuilderImage)parentElement).getName();
			String[] libs = (String[])mElements.get(parentElement);
			Object[] childObjects = new Object[libs.length];
			for(int i=0;i<libs.length;i++)
				childObjects[i] = new StringBuffer().append(imageName).append('|').append(libs[i]).toString();
			return childObjects;
			}
		else return new Object[0];
		}
		
	public Object getParent(Object element)
		{
		if(element instanceof IBuilderImage)
			return null;
		
		String name = (String)element;
		int nPos = name.indexOf('|');
		return model.getImage(name.substring(0,nPos));
		}
		
	public boolean hasChildren(Object element)
		{
		if(element instanceof IBuilderImage)
			{
				if(((String[])mElements.get(element)).length>0)
					return true;
				else return false;
			}
		return false;
		}

	public Object[] getElements(Object inputElement)
		{
		if(mElements==null)
			return new Object[0];
		return mElements.keySet().toArray();	
		}

	public void dispose() {}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		if(newInput==null)
			{
			// A null input empties the tree, since getElements then returns no roots.
			mElements=null;
			return;
			}

		Assert.isTrue(newInput instanceof Map);
		mElements=(Map)newInput;
		if(mElements.size()>0)
			{
			IBuilderImage image = (IBuilderImage)mElements.keySet().iterator().next();
			model=image.getModel();
			}
		}
	}
