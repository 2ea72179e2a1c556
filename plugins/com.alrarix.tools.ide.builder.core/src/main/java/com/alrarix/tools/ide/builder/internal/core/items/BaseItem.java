/*
 * Models one entry of a builder image: its name, target location, image name, owner ids,
 * permission bits and flags. Subclasses fix the type through getType. Each setter stores a value
 * and calls fireChangeEvent, which reaches the item's registered listeners only after a model has
 * been attached with setModel. parseXML fills fields from an element's attributes without firing
 * events, and toXML writes most of them back as an item element. Equality and hashing use name,
 * target location and image together, while compareTo orders by name alone. getAbsolutePath and
 * getAdapter both need a model that can resolve the item's image.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderModelEventListener;
import com.alrarix.tools.ide.builder.core.events.BuilderModelAddEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelChangeEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelRemoveEvent;
import com.alrarix.tools.ide.builder.core.utils.XmlHelper;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class BaseItem implements IBuilderItem, IAdaptable, Comparable, Cloneable {
	/**
	 * Owning model. While it is null, fireEvent notifies nobody and getAbsolutePath cannot look up
	 * the mount point.
	 */
	private IBuilderModel model;
	private int uid;
	private int gid;
	/**
	 * Permission bits. The constructor sets 0777 from getDefaultFilePerms, and toXML writes them
	 * in octal.
	 */
	private int perms;
	private String targetLocation = "";
	private String name = "";
	private String type = "";
	private String image = "";
	private String buildPath = "";
	
	private boolean raw = false;
	private boolean dataUIP = true;
	private boolean codeUIP = true;
	/**
	 * Only parseXML and setOptional change this; the constructor leaves it at true.
	 */
	private boolean optional = true;
	
	private String provides;
	private String needs;
	private String wants;
	private boolean enabled;
	
	/**
	 * Listeners are called in registration order by fireEvent. LinkedList allows duplicates, so a
	 * listener added twice is called twice.
	 */
	private LinkedList listeners;
	
	public void setModel(IBuilderModel m) {
		this.model = m;
	}
	public IBuilderModel getModel() {
		return model;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getUID()
	 */
	public int getUID() {
		return uid;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setUID(int)
	 */
	public void setUID(int newuid) {
		uid = newuid;
		// Each setter follows this order: store the value, then fire, so listeners that read the
		// item see the new value.
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getDefaultUID()
	 */
	public int getDefaultUID() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getGID()
	 */
	public int getGID() {
		return gid;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setGID(int)
	 */
	public void setGID(int newgid) {
		gid = newgid;
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getDefaultGID()
	 */
	public int getDefaultGID() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getFilePerms()
	 */
	public int getFilePerms() {
		return perms;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setFilePerms(int)
	 */
	public void setFilePerms(int newperms) {
		perms = newperms;
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getDefaultFilePerms()
	 */
	public int getDefaultFilePerms() {
		return 0777;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getTargetLocation()
	 */
	public String getTargetLocation() {
		return targetLocation;	
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setTargetLocation(java.lang.String)
	 */
	public void setTargetLocation(String loc) {
		targetLocation = loc;
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getDefaultLocation()
	 */
	public static String getDefaultLocation() {
		// Static, so the constructor's explicit call always gets "/proc/boot"; a subclass cannot
		// change this default by overriding.
		return "/proc/boot";
	}
	
	/**
	 * Returns the name, which compareTo relies on for ordering.
	 */
	public String toString() { return name; }
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getName()
	 */
	public String getName() {
		return name;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setName(java.lang.String)
	 */
	public void setName(String newname) {
		name = newname;
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getFullPath()
	 */
	public String getFullPath() {
		// Joins location and name, adding a slash only when the location lacks a trailing one.
		// "/proc/boot" or "/proc/boot/" with "ls" gives "/proc/boot/ls", and an empty location
		// gives "/ls". The result is never empty, which the charAt calls in getAbsolutePath depend
		// on.
		String loc = getTargetLocation();
		String name = getName();
		if(loc.length() == 0 || loc.charAt(loc.length() - 1) != '/')
			loc += '/';
		return loc + name;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getAbsolutePath()
	 */
	public String getAbsolutePath() {
		String fullpath = getFullPath();
		// Requires a model and an image of this name in it; with a null model this line fails.
		String mountPoint = model.getImage(getImage()).getMountPoint();
		// Normalizes the mount point so it is non-empty and starts with '/': "" becomes "/", and
		// "mnt" becomes "/mnt".
		if(mountPoint.length() == 0) {
			mountPoint = "/";
		} else if(mountPoint.charAt(0) != '/') {
			mountPoint = '/' + mountPoint;
		}
		
		// Removes a doubled slash at the join. Mount "/" with "/proc/boot/ls" yields
		// "/proc/boot/ls".
		if ((mountPoint.charAt(mountPoint.length() - 1) == '/')
				&& (fullpath.charAt(0) == '/'))
			fullpath = fullpath.substring(1);

		// Adds a missing slash at the join. Mount "/mnt" with "a/ls" yields "/mnt/a/ls", while
		// "/mnt" with "/proc/boot/ls" joins unchanged as "/mnt/proc/boot/ls".
		if ((mountPoint.charAt(mountPoint.length() - 1) != '/')
				&& (fullpath.charAt(0) != '/'))
			mountPoint += '/';

		return mountPoint + fullpath;
	}

	public String getBuildPath() {
		return buildPath;
	}
	public void setBuildPath(String p) {
		buildPath = p;
		fireChangeEvent();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getType()
	 */
	public String getType() {
		return type;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getImage()
	 */
	public String getImage() {
		return image;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setImage(java.lang.String)
	 */
	public void setImage(String i) {
		image = i;
		fireChangeEvent();
	}
	/**
	 * Stores only the image's name, so img must not be null.
	 */
	public void setImage(IBuilderImage img) {
		image = img.getName();
		fireChangeEvent();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#isRaw()
	 */
	public boolean isRaw() {
		return raw;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setRaw(boolean)
	 */
	public void setRaw(boolean b) {
		raw = b;
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#isDataUIP()
	 */
	public boolean isDataUIP() {
		return dataUIP;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setDataUIP(boolean)
	 */
	public void setDataUIP(boolean uip) {
		dataUIP = uip;
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#isCodeUIP()
	 */
	public boolean isCodeUIP() {
		return codeUIP;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setCodeUIP(boolean)
	 */
	public void setCodeUIP(boolean uip) {
		codeUIP = uip;
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#isEnabled()
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setEnabled(boolean)
	 */
	public void setEnabled(boolean b) {
		enabled = b;
		fireChangeEvent();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getProvides()
	 */
	public String[] getProvides() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setProvides(java.lang.String)
	 */
	public void setProvides(String p) {
		provides = p;
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setProvides(java.lang.String[])
	 */
	public void setProvides(String[] p) {
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getNeeds()
	 */
	public String[] getNeeds() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setNeeds(java.lang.String)
	 */
	public void setNeeds(String n) {
		needs = n;
		fireChangeEvent();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setNeeds(java.lang.String[])
	 */
	public void setNeeds(String[] n) {
		fireChangeEvent();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getWants()
	 */
	public String[] getWants() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setWants(java.lang.String)
	 */
	public void setWants(String w) {
		fireChangeEvent();
		wants = w;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setWants(java.lang.String[])
	 */
	public void setWants(String[] w) {
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#toXML(java.lang.String, java.lang.String)
	 */
	public String toXML(String add_on, String in) {
		StringBuffer buf = new StringBuffer(256);
		// The type comes from getType, so subclasses that return a constant write that constant
		// here.
		buf.append("    <item type=\"" + getType() + "\"\n");
		
		buf.append("          name=\"" + XmlHelper.cleanRawText(String.valueOf(getName())) + "\"\n");
		
		buf.append("          enabled=\"" + isEnabled() + "\"\n");
		
		buf.append("          image=\"" + XmlHelper.cleanRawText(String.valueOf(getImage())) + "\"\n");
		
		buf.append("          location=\"" + XmlHelper.cleanRawText(String.valueOf(getTargetLocation())) + "\"\n");
		
		if (buildPath != null)
			buf.append("          buildpath=\"" + XmlHelper.cleanRawText(String.valueOf(getBuildPath())) + "\"\n");		
		
		buf.append("          data_uip=\"" + isDataUIP() + "\"\n");
		buf.append("          code_uip=\"" + isCodeUIP() + "\"\n");
		buf.append("          uid=\"" + getUID() + "\"\n");
		buf.append("          gid=\"" + getGID() + "\"\n");
		buf.append("          optional=\"" + isOptional() + "\"\n");
		
		// Written as "0" plus the octal digits, so 0777 becomes "0777" and 0644 becomes "0644".
		// parseXML reads perms back with 8 as the base argument.
		buf.append("          perms=\"0" + Integer.toOctalString(getFilePerms()) + "\"\n");
		
		// This attribute leaves the tag open so an add_on string and then the closing can follow.
		buf.append("          raw=\"" + isRaw() + "\"");
		
		// add_on is raw attribute text, appended unescaped on its own line. It must not be null,
		// because compareTo is called on it.
		if (add_on.compareTo("") != 0)
			buf.append("\n          " + add_on);
		// A null body gives a self-closing element. Otherwise the body is escaped with
		// cleanRawText and the element is closed explicitly.
		if(in == null) {
			buf.append("/>\n");
		} else {
			buf.append(">\n");
			buf.append(XmlHelper.cleanRawText(in));
			buf.append("    </item>\n");
		}
		return buf.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#parseXML(org.w3c.dom.Node)
	 */
	public void parseXML(Node node) {
		// Only attributes present in the element overwrite fields; missing ones keep their current
		// values, such as the constructor defaults. Fields are assigned directly, so no change
		// events fire while parsing.
		if (node == null)
			return;
		
		NamedNodeMap map = node.getAttributes();
		Node attr;
		
		// Stored in type, but subclasses whose getType returns a constant never expose this value.
		attr = map.getNamedItem("type");
		if(attr != null)
			type = attr.getNodeValue();
		
		attr = map.getNamedItem("uid");
		if(attr != null)
			uid = XmlHelper.nodeValueAsInt(attr);

		attr = map.getNamedItem("gid");
		if(attr != null)
			gid = XmlHelper.nodeValueAsInt(attr);

		attr = map.getNamedItem("perms");
		if(attr != null)
			perms = XmlHelper.nodeValueAsInt(attr, 8);

		attr = map.getNamedItem("location");
		if(attr != null)
			targetLocation = attr.getNodeValue();

		attr = map.getNamedItem("buildpath");
		if(attr != null)
			buildPath = attr.getNodeValue();

		attr = map.getNamedItem("name");
		if(attr != null)
			name = attr.getNodeValue();

		attr = map.getNamedItem("raw");
		if(attr != null)
			raw = XmlHelper.nodeValueAsBool(attr);

		attr = map.getNamedItem("data_uip");
		if(attr != null)
			dataUIP = XmlHelper.nodeValueAsBool(attr);

		attr = map.getNamedItem("code_uip");
		if(attr != null)
			codeUIP = XmlHelper.nodeValueAsBool(attr);

		attr = map.getNamedItem("provides");
		if(attr != null)
			provides = attr.getNodeValue();

		attr = map.getNamedItem("needs");
		if(attr != null)
			needs = attr.getNodeValue();

		attr = map.getNamedItem("wants");
		if(attr != null)
			wants = attr.getNodeValue();

		attr = map.getNamedItem("enabled");
		if(attr != null)
			enabled = XmlHelper.nodeValueAsBool(attr);

		attr = map.getNamedItem("optional");
		if(attr != null)
			optional = XmlHelper.nodeValueAsBool(attr);

		attr = map.getNamedItem("image");
		if(attr != null)
			image = attr.getNodeValue();
	}
	
	/**
	 * Calls the overridable default getters, so a subclass override of getDefaultUID,
	 * getDefaultGID or getDefaultFilePerms sets that subclass's starting values.
	 */
	public BaseItem() {
		uid = getDefaultUID();
		gid = getDefaultGID();
		perms = getDefaultFilePerms();
		targetLocation = BaseItem.getDefaultLocation();
		listeners = new LinkedList();
		
		name = "";
		// Default type. An overridden getType takes precedence wherever the type is read.
		type = "file";
		image = "boot";
		
		raw = false;
		dataUIP = true;
		codeUIP = true;
		
		provides = "";
		needs = "";
		wants = "";
		enabled = true;
	}
	
	public void addListener(IBuilderModelEventListener l) {
		listeners.add(l);
	}
	/**
	 * Removes the first matching entry and reports whether one was found.
	 */
	public boolean removeListener(IBuilderModelEventListener l) {
		return listeners.remove(l);
	}
	/**
	 * Does nothing until a model is attached, so changes made earlier, including those in subclass
	 * constructors, reach no listener. Delivery is synchronous, in list order, on the caller's
	 * thread. A NoSuchElementException thrown by any listener ends delivery to the remaining
	 * listeners and is not passed on.
	 */
	protected void fireEvent(BuilderModelEvent event) {
		if(model != null) {
			ListIterator iter = listeners.listIterator();
			try {
				while(iter.hasNext()) {
					IBuilderModelEventListener l = (IBuilderModelEventListener)iter.next();
					l.handleEvent(event);
				}
			}
			catch(NoSuchElementException e) {}
		}
	}
	protected void fireAddEvent() {
		fireEvent(new BuilderModelAddEvent(this));
	}
	protected void fireRemoveEvent() {
		fireEvent(new BuilderModelRemoveEvent(this));
	}
	protected void fireChangeEvent() {
		fireEvent(new BuilderModelChangeEvent(this));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	static Class itemResourceClass;
	/**
	 * Resolves the ItemResource class once by name and caches it in the static field. For that
	 * adapter type, it builds a resource by searching the item's image. Any failure there, such as
	 * a missing project or file, is swallowed and the request falls through to the platform
	 * adapter manager, as all other adapter types do.
	 */
	public Object getAdapter(Class adapter) {
		Class cls = itemResourceClass;
		if(cls == null) {
			try {
				cls = itemResourceClass = Class.forName("com.alrarix.tools.ide.builder.internal.core.items.ItemResource");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		
		if(adapter.equals(cls)) {
			try {
				return ItemResource.createItemResource(this);
			}
			catch(Exception e) { }
		}
		
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Compares this name with the other object's toString. Items with equal names compare as 0
		// even when their location or image differ.
		return toString().compareTo(o.toString());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Matches any IBuilderItem with equal name, target location and image; type, ids and flags
		// are ignored.
		if(!(obj instanceof IBuilderItem)) {
			return false;
		} else {
			IBuilderItem item = (IBuilderItem)obj;
			if(item.getName().compareTo(getName()) == 0 &&
			   item.getTargetLocation().compareTo(getTargetLocation()) == 0 &&
			   item.getImage().compareTo(getImage()) == 0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Sums the hashes of the same three strings that equals compares, so equal items hash
		// alike.
		return getName().hashCode() + getTargetLocation().hashCode() + getImage().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#isOptional()
	 */
	public boolean isOptional() {
		return optional;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#setOptional(boolean)
	 */
	public void setOptional(boolean b) {
		optional = b;
		fireChangeEvent();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// Object.clone makes a field-by-field copy, so the model and listeners fields refer to the
		// same objects as the original. This class implements Cloneable, so the exception is not
		// raised and the copy is returned.
		Object o = null;
		try { 
			o = super.clone(); 
		} catch(CloneNotSupportedException nse) { }
		return o;
	}
	
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getSubOptions()
     */
    public String[] getSubOptions()
    {
    	// Returns an empty array by default; FileItem returns "inline" when it holds inline data.
    	return new String[]{};
    }
}
