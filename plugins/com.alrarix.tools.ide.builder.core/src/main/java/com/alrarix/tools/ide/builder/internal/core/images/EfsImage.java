/*
 * Specializes the base image for the efs type, adding a filter, block size, spare block count,
 * size limits and a mount point, all kept as strings with no format check. Each new setter fires a
 * change event the same way the base setters do. parseXML and toXML extend the base forms with
 * these attributes. duplicate builds a new instance, lets the base copy its settings and items,
 * copies the extra fields, then registers the copy with the model.
 */
package com.alrarix.tools.ide.builder.internal.core.images;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EfsImage extends BaseImage implements IBuilderImage {

    private String filter = "";

    /**
     * Sizes are stored as text with unit suffixes such as "64k" and "4G"; nothing in this class
     * parses them.
     */
    private String blocksize = "64k";

    private String spareblocks = "1";

    private String maxsize = "4G";

    private String minsize = "0";
    
    /**
     * Overrides the base behaviour, where the mount point is fixed at "/"; here it starts empty
     * and can be set.
     */
    private String mountpoint = "";

    public void setFilter(String filter) {
        this.filter = filter;
        this.fireChangeEvent();
    }

    public String getFilter() {
        return this.filter;
    }

    public void setBlockSize(String blocksize) {
        this.blocksize = blocksize;
        this.fireChangeEvent();
    }

    public String getBlockSize() {
        return this.blocksize;
    }

    public void setSpareBlocks(String spareblocks) {
        this.spareblocks = spareblocks;
        this.fireChangeEvent();
    }

    public String getSpareBlocks() {
        return this.spareblocks;
    }

    public void setMaxSize(String maxsize) {
        this.maxsize = maxsize;
        this.fireChangeEvent();
    }

    public String getMaxSize() {
        return this.maxsize;
    }

    public void setMinSize(String minsize) {
        this.minsize = minsize;
        this.fireChangeEvent();
    }

    public String getMinSize() {
        return this.minsize;
    }

    public void setMountPoint(String mountpoint) {
        this.mountpoint = mountpoint;
        this.fireChangeEvent();
    }

    public String getMountPoint() {
        return this.mountpoint;
    }

    /**
     * Returns "efs" whatever type attribute was parsed, and getXMLAttributes writes this value
     * rather than the stored type field.
     */
    public String getType() {
        return "efs";
    }

    /**
     * Base attributes are read first, then the efs ones. As in the base, absent attributes keep
     * their defaults and no events fire.
     */
    public void parseXML(Node image) {
        super.parseXML(image);

        NamedNodeMap map = image.getAttributes();
        Node node;

        if((node = map.getNamedItem("filter")) != null) {
            this.filter = node.getNodeValue();
        }

        if((node = map.getNamedItem("blocksize")) != null) {
            this.blocksize = node.getNodeValue();
        }

        if((node = map.getNamedItem("spareblocks")) != null) {
            this.spareblocks = node.getNodeValue();
        }

        if((node = map.getNamedItem("maxsize")) != null) {
            this.maxsize = node.getNodeValue();
        }

        if((node = map.getNamedItem("minsize")) != null) {
            this.minsize = node.getNodeValue();
        }

        if((node = map.getNamedItem("mountpoint")) != null) {
            this.mountpoint = node.getNodeValue();
        }
    }

    /**
     * Writes an open element instead of the base self-closing form. The efs attributes each go on
     * their own line, then the shared base attributes follow, then add_on as element content when
     * it is not null, then a closing tag.
     */
    public String toXML(String add_on) {
        StringBuffer buf = new StringBuffer(256);

        buf.append("    <image  \n");
        buf.append(new StringBuffer("           filter=\"").append(this.filter).append("\"\n").toString());
        buf.append(new StringBuffer("           blocksize=\"").append(this.blocksize).append("\"\n").toString());
        buf.append(new StringBuffer("           spareblocks=\"").append(this.spareblocks).append("\"\n").toString());
        buf.append(new StringBuffer("           maxsize=\"").append(this.maxsize).append("\"\n").toString());
        buf.append(new StringBuffer("           minsize=\"").append(this.minsize).append("\"\n").toString());
        buf.append(new StringBuffer("           mountpoint=\"").append(this.mountpoint).append("\"\n").toString());
        buf.append(new StringBuffer("           ").append(this.getXMLAttributes()).append(">\n").toString());
        if(add_on != null) {
            buf.append(add_on);
        }
        buf.append("    </image>\n");
        return buf.toString();
    }

    /**
     * setSubtype fires a change event, but the listener list is still empty at this point, so no
     * listener is notified.
     */
    public EfsImage(IBuilderModel model) {
        super(model);
        this.setSubtype("ffs3");
    }

    /**
     * Duplicate an EFS image
     */
    public IBuilderImage duplicate() {

        // The base duplicate adds the cloned items to the model before this image is added at the
        // end.
        IBuilderModel model = this.getModel();
        EfsImage efs = new EfsImage(model);
        super.duplicate(efs);

        // Copied after the base call, because the base copy only handles the fields that BaseImage
        // declares.
        efs.filter = this.filter;
        efs.blocksize = this.blocksize;
        efs.spareblocks = this.spareblocks;
        efs.maxsize = this.maxsize;
        efs.minsize = this.minsize;
        efs.mountpoint = this.mountpoint;

        model.addImage(efs);
        return efs;
    }
}
