/*
 * Holds the settings of one build image (name, type, subtype, CPU, compression, directory owner
 * and permissions, flags) and keeps them in step with a model and with registered listeners. Every
 * setter except setModel stores its value and then notifies listeners in the order they were
 * added. setName sends an event carrying the old name and the other setters send a change event,
 * and no setter compares against the old value first. parseXML and getXMLAttributes read and write
 * the same attribute set. duplicate(BaseImage) copies the settings into a subclass instance and
 * clones this image's items into the model.
 */
package com.alrarix.tools.ide.builder.internal.core.images;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderModelEventListener;
import com.alrarix.tools.ide.builder.core.events.BuilderModelAddEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelChangeEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelImageNameEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelRemoveEvent;
import com.alrarix.tools.ide.builder.core.utils.XmlHelper;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BaseImage implements IBuilderImage, IAdaptable {

    private String name;

    private String type;

    private String subType;

    private int dirUID = 0;

    private int dirGID = 0;

    /**
     * Directory permission bits, written to XML in octal; the default 0777 (511 decimal) is
     * written as dirPerms="0777".
     */
    private int dirPerms = 0777;

    private int compressionType;

    private boolean enabled;

    /**
     * Raw list of IBuilderModelEventListener. The same listener added twice is notified twice, and
     * removeListener drops only its first occurrence.
     */
    private LinkedList listeners;

    private String cpu;

    /**
     * Used by getExclusive, getInclusive and duplicate to look up items; setModel replaces it
     * without firing any event.
     */
    private IBuilderModel model;

    private boolean stripTimeStamps;

    private boolean pageAligned = false;

    public IBuilderModel getModel() {
        return this.model;
    }

    public void setModel(IBuilderModel model) {
        this.model = model;
    }

    public String getCpuArch() {
        return this.cpu;
    }

    public void setCpuArch(String cpuArch) {
        this.cpu = cpuArch;
        this.fireChangeEvent();
    }

    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Fires a name event rather than a change event, handing listeners the previous name alongside
     * the image.
     */
    public void setName(String newName) {
        String old = this.name;
        this.name = newName;
        this.fireEvent(new BuilderModelImageNameEvent(this, old));
    }

    public String getType() {
        return this.type;
    }

    public String getSubtype() {
        return this.subType;
    }

    public void setSubtype(String subtype) {
        this.subType = subtype;
        this.fireChangeEvent();
    }

    public int getCompressionType() {
        return this.compressionType;
    }

    public void setCompressionType(int nType) {
        this.compressionType = nType;
        this.fireChangeEvent();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
        this.fireChangeEvent();
    }

    /**
     * Builds the attribute text used by both toXML variants, beginning with a space. Each value is
     * taken through its getter, so a subclass that overrides getType writes its own type. A null
     * field is appended as the text null. dirPerms is written in octal behind a literal 0, so 511
     * becomes "0777".
     */
    public String getXMLAttributes() {
        StringBuffer buf = new StringBuffer(256);
        buf.append(" name=\"").append(this.getName());
        buf.append("\" type=\"").append(this.getType());
        buf.append("\" subType=\"").append(this.getSubtype());
        buf.append("\" pageAligned=\"").append(this.isPageAligned());
        buf.append("\" compressed=\"").append(this.getCompressionType());
        buf.append("\" enabled=\"").append(this.isEnabled());
        buf.append("\" stripTimeStamps=\"").append(this.getStripTimeStamps());
        buf.append("\" cpu=\"").append(this.getCpuArch()).append("\"");
        buf.append(" dirPerms=\"0").append(Integer.toOctalString(this.getDirPerms()));
        buf.append("\" dirGID=\"").append(this.getDirGID()).append("\"");
        buf.append(" dirUID=\"").append(this.getDirUID()).append("\"");
        return buf.toString();
    }

    public String toXML(String add_on) {
        StringBuffer buf = new StringBuffer(256);
        buf.append("    <image ").append(getXMLAttributes()).append(add_on).append("\"/>\n");
        return buf.toString();
    }

    /**
     * Reads attributes off an image element. An absent attribute leaves its field as it was, so
     * constructor defaults survive. Fields are assigned directly, so no events fire while loading.
     * A null node is ignored.
     */
    public void parseXML(Node node) {

        if(node == null)
            return;

        NamedNodeMap map = node.getAttributes();
        Node attr;

        if((attr = map.getNamedItem("name")) != null) {
            this.name = attr.getNodeValue();
        }
        if((attr = map.getNamedItem("type")) != null) {
            this.type = attr.getNodeValue();
        }
        if((attr = map.getNamedItem("subType")) != null) {
            this.subType = attr.getNodeValue();
        }
        if((attr = map.getNamedItem("pageAligned")) != null) {
            this.pageAligned = XmlHelper.nodeValueAsBool(attr);
        }
        // A numeric value such as "2" is parsed in base 10 and kept as is.
        if((attr = map.getNamedItem("compressed")) != null) {
            try {
                this.compressionType = Integer.parseInt(attr.getNodeValue(), 10);
            } catch(NumberFormatException e) {
                // non-numeric values are read as a boolean flag
                this.compressionType = XmlHelper.nodeValueAsBool(attr) ? 3 : 0;
            }
        }
        if((attr = map.getNamedItem("enabled")) != null) {
            this.enabled = XmlHelper.nodeValueAsBool(attr);
        }
        if((attr = map.getNamedItem("stripTimeStamps")) != null) {
            this.stripTimeStamps = XmlHelper.nodeValueAsBool(attr);
        }
        if((attr = map.getNamedItem("cpu")) != null) {
            this.cpu = attr.getNodeValue();
        }
        if((attr = map.getNamedItem("dirUID")) != null) {
            this.dirUID = XmlHelper.nodeValueAsInt(attr);
        }
        if((attr = map.getNamedItem("dirGID")) != null) {
            this.dirGID = XmlHelper.nodeValueAsInt(attr);
        }
        // The 8 passed to the helper matches the octal form that getXMLAttributes writes.
        if((attr = map.getNamedItem("dirPerms")) != null) {
            this.dirPerms = XmlHelper.nodeValueAsInt(attr, 8);
        }
    }

    /**
     * Starts enabled, uncompressed and named "image"; type, subtype and cpu stay null until they
     * are set or parsed.
     */
    public BaseImage(IBuilderModel model) {
        this.model = model;
        this.name = "image";
        this.compressionType = 0;
        this.enabled = true;
        this.listeners = new LinkedList();
    }

    public void addListener(IBuilderModelEventListener listener) {
        this.listeners.add(listener);
    }

    public boolean removeListener(IBuilderModelEventListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Passes the same event object to each listener in the order they were added.
     */
    protected void fireEvent(BuilderModelEvent event) {
        ListIterator iter = this.listeners.listIterator();
        IBuilderModelEventListener l;
        try {
            while(iter.hasNext()) {
                l = (IBuilderModelEventListener)iter.next();
                l.handleEvent(event);
            }
        } catch(NoSuchElementException e) {
            // ok, no more
        }
    }

    protected void fireAddEvent() {
        this.fireEvent(new BuilderModelAddEvent(this));
    }

    protected void fireRemoveEvent() {
        this.fireEvent(new BuilderModelRemoveEvent(this));
    }

    protected void fireChangeEvent() {
        this.fireEvent(new BuilderModelChangeEvent(this));
    }

    /**
     * The base image cannot be duplicated; subclasses provide the copy.
     */
    public IBuilderImage duplicate() {
        return null;
    }
    
    /**
     * The base image has no mount point of its own: the value is discarded, no event fires, and
     * getMountPoint reports "/".
     */
    public void setMountPoint(String mountPoint) {
    }
    
    public String getMountPoint() {
        return "/";
    }

	public int getDirUID() {
		return dirUID;
	}

	public void setDirUID(int uid) {
		this.dirUID = uid;
		this.fireChangeEvent();
	}

	public int getDirGID() {
		return dirGID;
	}

	public void setDirGID(int gid) {
		this.dirGID = gid;
		this.fireChangeEvent();
	}

	public int getDirPerms() {
		return dirPerms;
	}

	public void setDirPerms(int perms) {
		this.dirPerms = perms;
		this.fireChangeEvent();
	}
	
	public String getDefaultFileLocation(){
		return "";
	}

	public boolean getStripTimeStamps() {
		return this.stripTimeStamps;
	}

	public void setStripTimeStamps(boolean value) {
		this.stripTimeStamps = value;
        this.fireChangeEvent();
	}

	public boolean isPageAligned() {
		return pageAligned;
	}
	
	public void setPageAligned(boolean value){
		pageAligned=value;
		this.fireChangeEvent();
	}
	
	/**
	 * Delegates to the model, identifying this image by its current name rather than by reference.
	 */
	public IBuilderItem[] getExclusive(String itemTypeToExclude) {
		return model.getExclusive(this.name, itemTypeToExclude);
	}
	
	public IBuilderItem[] getInclusive(String itemTypeToInclude) {
		return model.getInclusive(this.name, itemTypeToInclude);
	}	
	
	/**
	 * Copies every setting field into newImage without firing events and names it after this one
	 * with " Clone" appended, so "image" becomes "image Clone". Listeners are not copied. Each
	 * item the model holds for this image is then cloned, pointed at newImage and added to the
	 * model, so the copy owns separate items. newImage itself is not added to the model here;
	 * EfsImage.duplicate does that after this call returns.
	 */
	protected IBuilderImage duplicate(BaseImage newImage) {
		newImage.name = name + " Clone";
		newImage.type = type;
		newImage.subType = subType;
		newImage.dirUID = dirUID;
		newImage.dirGID = dirGID;
		newImage.dirPerms = dirPerms;
		newImage.compressionType = compressionType;
		newImage.enabled = enabled;
		newImage.cpu = cpu;
		newImage.model = model;
		newImage.stripTimeStamps = stripTimeStamps;
		newImage.pageAligned = pageAligned;
		
        IBuilderItem[] items = this.getModel().getItems(this);
        for (int i = 0; i < items.length; i++) {
                IBuilderItem newItem = (IBuilderItem)items[i].clone();
                newItem.setImage(newImage);
                model.addItem(newItem);
        }
		return newImage;
	}
	
	/**
	 * Lets the Eclipse platform adapter manager supply adapters for this image.
	 */
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
