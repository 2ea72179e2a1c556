/*
 * Exposes one builder item to the Eclipse Properties view. The constructor records the model's
 * image names and a "location/name" path for every model item. getPropertyDescriptors uses those
 * arrays to decide which property ids to offer, based on the item's class and its image's type.
 * getPropertyValue and setPropertyValue then map each id to the item's getters and setters. Flags
 * travel as display strings such as "Yes"/"No" or "Copy"/"Use In Place", and permissions as octal
 * text.
 */
package com.alrarix.tools.ide.builder.internal.ui.properties;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.items.TargetDirectoryItem;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.core.items.SpecialItem;
import com.alrarix.tools.ide.builder.internal.core.items.SymlinkItem;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ItemPropertySource implements IPropertySource
	{
	private IBuilderItem item;
	/**
	 * Holds the model image whose name equals the item's image name; it stays null when none
	 * matches, which hides the memory-segment properties.
	 */
	private IBuilderImage itemImage;
	private IBuilderModel model;
	
	
	private String[] uipOpts = {"Copy","Use In Place"};
	private String[] yesNo = {"No","Yes"};
	
	/**
	 * Has one entry per model item: target location, a slash, then name. Location "/usr/lib" and
	 * name "libA.so" give "/usr/lib/libA.so". These entries are the choices for a symlink's
	 * target.
	 */
	private String[] linkable;
	private String[] imageNames;
	
	private BuilderPropertyDescriptor linkDesc;
	private BuilderPropertyDescriptor imageDesc;

	
	public ItemPropertySource(IBuilderItem builderItem)
		{
		item = builderItem;
		try
			{
			model = item.getModel();
			IBuilderImage[] images = model.getImages();
			imageNames = new String[images.length];
			for(int i=0;i<images.length;i++)
				{
				imageNames[i] = images[i].getName();
				if(imageNames[i].equals(item.getImage()))
					itemImage = images[i];
				}
			IBuilderItem[] items = model.getItems();
			linkable = new String[items.length];
			for(int i=0;i<items.length;i++)
				{
				linkable[i] = new StringBuffer().append(items[i].getTargetLocation()).append("/").append(items[i].getName()).toString();
				}
			}
		catch(NoSuchElementException e)
			{
			// Creates a shell only to parent the error box and disposes it once the box closes.
			Shell shell = new Shell();
			MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
			mb.setMessage("Error occured while searching for item data.");
			mb.open();
			shell.dispose();
			}
		}
	/**
	 * Returns the fixed string "name" rather than the item.
	 */
	public Object getEditableValue()
		{
		return "name";
		}
	
	/**
	 * Builds an editable combo and puts value first when it is not already among options, so the
	 * current value can always be selected. Options {"a","b"} with value "c" give {"c","a","b"};
	 * value "a" leaves them unchanged.
	 */
	private BuilderPropertyDescriptor makeComboDescriptor(String id,String title,String[] options,String value)
		{
		boolean found = false;
		for(int i=0;i<options.length;i++)
			if(value.equals(options[i]))
				found=true;
		if(!found)
			{
			String[] newopts = new String[options.length+1];
			System.arraycopy(options,0,newopts,1,options.length);
			newopts[0]=value;
			options = newopts;
			}
		
		BuilderPropertyDescriptor pd = new BuilderPropertyDescriptor(id,title,options);
		pd.setType(2);
		pd.setReadOnly(false);
		return pd;
		
		}
	
	/**
	 * Passes the second argument on as the descriptor's title; the combo is read-only, so only one
	 * of options can be picked.
	 */
	private BuilderPropertyDescriptor makeBinaryCombo(String id,String value,String[] options)
		{
		BuilderPropertyDescriptor pd = new BuilderPropertyDescriptor(id,value,options);
		pd.setType(2);
		pd.setReadOnly(true);
		return pd;
		}	
		
		
	/**
	 * Every item gets enabled, optional, name, image, location and absolute location. Symlinks add
	 * "Linked To", target directories add the permission trio, and special items get nothing more.
	 * Any other item adds "Strip File", then "Inline Data" if it is a FileItem, otherwise the
	 * segment combos when its image type is "ifs", and finally the permission trio.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
		{
		BuilderPropertyDescriptor desc;
		Vector v = new Vector(16);
		
		desc = makeBinaryCombo("enabled","Include In Image?",yesNo);
		desc.setCategory("General");
		v.add(desc);
		
		desc = makeBinaryCombo("optional","Optional Item?",yesNo);
		desc.setCategory("General");
		v.add(desc);
		
		desc = new BuilderPropertyDescriptor("name","Filename",null);
		desc.setCategory("General");
		v.add(desc);		
		
		imageDesc = makeComboDescriptor("image","Image Name",imageNames,item.getImage());
		imageDesc.setCategory("General");
		v.add(imageDesc);

		desc = new BuilderPropertyDescriptor("location","Location In Image",null);
		desc.setCategory("General");
		v.add(desc);
		
		desc = new BuilderPropertyDescriptor("buildPath","Absolute Location",null);
		desc.setCategory("General");
		desc.setType(3);
		v.add(desc);
		
		if(item instanceof SymlinkItem)
			{
			// The current build path is the selected target; a path not among the model's item
			// paths is added as an extra choice.
			linkDesc = makeComboDescriptor("link","Linked To",linkable,item.getBuildPath());
			linkDesc.setCategory("General");
			v.add(linkDesc);
			}
		else if(item instanceof TargetDirectoryItem)
			{
			desc = new BuilderPropertyDescriptor("perms","File Permissions",null);
			desc.setCategory("Permissions");
			v.add(desc);
			
			desc = new BuilderPropertyDescriptor("gid","Group ID",null);
			desc.setCategory("Permissions");
			v.add(desc);

			desc = new BuilderPropertyDescriptor("uid","User ID",null);
			desc.setCategory("Permissions");
			v.add(desc);			
			}
		else if(!(item instanceof SpecialItem))
			{
			desc = makeBinaryCombo("strip","Strip File",yesNo);
			desc.setCategory("General");
			v.add(desc);
			
			
			if(item instanceof FileItem)
				{
				desc = makeBinaryCombo("inline","Inline Data",yesNo);
				desc.setCategory("General");
				v.add(desc);
				}
				
				
			else if(itemImage!=null && itemImage.getType().equals("ifs"))
				{
				desc = makeBinaryCombo("data","Data Segment",uipOpts);
				desc.setCategory("Memory");
				v.add(desc);

				desc = makeBinaryCombo("code","Code Segment",uipOpts);
				desc.setCategory("Memory");
				v.add(desc);
				}
				
			desc = new BuilderPropertyDescriptor("perms","File Permissions",null);
			desc.setCategory("Permissions");
			v.add(desc);
			
			desc = new BuilderPropertyDescriptor("gid","Group ID",null);
			desc.setCategory("Permissions");
			v.add(desc);

			desc = new BuilderPropertyDescriptor("uid","User ID",null);
			desc.setCategory("Permissions");
			v.add(desc);
			}

		
		
		return (PropertyDescriptor[])v.toArray(new PropertyDescriptor[0]);
		}

	/**
	 * Only "0", "False", "Copy" and "No" give false; every other string, including "Yes" and "Use
	 * In Place", gives true.
	 */
	private boolean toBoolean(String value)
		{
		if(value.equals("0") ||
			value.equals("False") ||
			value.equals("Copy") ||
			value.equals("No"))
			return false;
		return true;
		}
	
	
	/**
	 * Returns flags as the same strings the combos offer; an unknown id yields an empty string.
	 */
	public Object getPropertyValue(Object key)
		{
		String id = key.toString();
		
		if(id.equals("enabled"))
			return item.isEnabled()?"Yes":"No";

		if(id.equals("optional"))
			return item.isOptional()?"Yes":"No";
						
		if(id.equals("name"))
			return item.getName();

		if(id.equals("location"))
			return item.getTargetLocation();
			
		if(id.equals("buildPath"))
			return item.getBuildPath();
			
		// Strip is the inverse of raw, so a raw item shows "No".
		if(id.equals("strip"))
			return item.isRaw()?"No":"Yes";			
			
		if(id.equals("image"))
			return item.getImage();
			
		if(id.equals("link"))
			return item.getBuildPath();
			
		// Only a FileItem is given an "inline" descriptor, so this cast holds for ids offered by
		// getPropertyDescriptors.
		if(id.equals("inline"))
			return (!((FileItem)item).hasInlineData())?"No":"Yes";
			
		if(id.equals("data"))
			return item.isDataUIP()?"Use In Place":"Copy";

		if(id.equals("code"))
			return item.isCodeUIP()?"Use In Place":"Copy";			
			
		// Shows permissions in octal, so 493 appears as "755".
		if(id.equals("perms"))
			return Integer.toOctalString(item.getFilePerms());
		
		if(id.equals("gid"))
			return Integer.toString(item.getGID());			
			
		if(id.equals("uid"))
			return Integer.toString(item.getUID());			
			
		return "";
		}
	public boolean isPropertySet(Object id)
		{
		return false;
		}
	public void resetPropertyValue(Object id)
		{	
		}
	/**
	 * The id tests are separate ifs, but since ids are distinct at most one branch acts.
	 */
	public void setPropertyValue(Object key,Object newValue)
		{
		String id = key.toString();
		String value = newValue.toString();
		
		if(id.equals("enabled"))
			item.setEnabled(toBoolean(value));
			
		if(id.equals("optional"))
			item.setOptional(toBoolean(value));
			
		if(id.equals("name"))
			item.setName(value);

		if(id.equals("location"))
			item.setTargetLocation(value);
			
		if(id.equals("buildPath"))
			item.setBuildPath(value);
			
		if(id.equals("strip"))
			item.setRaw(!toBoolean(value));		
			
		if(id.equals("image"))
			item.setImage(value);

		// Picking a link target rewrites the build path, just as editing "buildPath" does.
		if(id.equals("link"))
			item.setBuildPath(value);


		
		
		if(id.equals("data"))
			item.setDataUIP(toBoolean(value));
			
		if(id.equals("code"))
			item.setCodeUIP(toBoolean(value));	
				
		if(id.equals("perms"))
			try
				{
				// Parses in base 8, so "755" stores 493; text that fails to parse is swallowed and
				// the old permissions stay.
				item.setFilePerms(Integer.parseInt(value,8));
				}
			catch(Exception e)
				{
				}
			
		if(id.equals("gid"))
			try
				{
				// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "010"
				// stores 8 and "0x10" stores 16; unparsable text leaves the id unchanged.
				item.setGID(Integer.decode(value).intValue());
				}
			catch(Exception e)
				{
				}
			
		if(id.equals("uid"))
			try
				{
				item.setUID(Integer.decode(value).intValue());
				}
			catch(Exception e)
				{
				}					
		}
	}
