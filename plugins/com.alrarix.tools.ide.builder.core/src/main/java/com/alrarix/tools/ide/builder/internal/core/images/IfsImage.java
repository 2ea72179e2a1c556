/*
 * Holds the settings of one image of type "ifs" in a builder model: the boot, startup and proc
 * programs with their arguments and paths, image and RAM address specs, the boot script text and
 * the combine options. Setters store the value and fire a change event, except setBootScriptInline
 * and a null boot script. toXML writes the state as an image element with boot, startup, proc,
 * bootscript and combine children, and parseXML reads the same layout back, changing only fields
 * whose attribute or child is present. The combine options also map to and from
 * ImageCombineProperties, and duplicate copies everything into a new image registered with the
 * same model.
 */
package com.alrarix.tools.ide.builder.internal.core.images;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.XmlHelper;
import com.alrarix.tools.ide.builder.internal.core.IfsAddrSpaceSpec;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IfsImage extends BaseImage implements IBuilderImage,Cloneable {
	private String proc,procArgs,startup,startupArgs;
	private String boot,bootType;
	private String ipl,iplPad,efsAlign,imageFormat;
	/**
	 * Both stay null until set or parsed, and toXML then leaves out the addr and ram attributes.
	 */
	private IfsAddrSpaceSpec addr,ram;
	private String bootScript;
	private String procPath, procLdPath;
	private boolean keepLinked, autoLink;
	private boolean bootScriptInline;
	/**
	 * Kept as an int but exchanged as hex text, both in XML and in ImageCombineProperties.
	 */
	private int offset;
	/**
	 * BOOT_VIRTUAL equals the bootType the constructor sets.
	 */
	public static final String BOOT_VIRTUAL="virtual";
	public static final String BOOT_PHYSICAL="physical";
	public static final String BOOT_SREC="srec";
	public static final String BOOT_ELF="elf";
	public static final String BOOT_OPENBIOS="openbios";

    /**
     * Builds the copy on the same model, lets the inherited duplicate(IfsImage) overload handle
     * base state, copies this class's fields through the setters, then adds the copy to the model
     * before returning it.
     */
    public IBuilderImage duplicate(){
        IBuilderModel model=getModel();
        IBuilderImage img=new IfsImage(model);
        duplicate((IfsImage)img);
        ((IfsImage)img).setImageAddr(getImageAddr());
        ((IfsImage)img).setRamAddr(getRamAddr());
        ((IfsImage)img).setBootScript(getBootScript());
        ((IfsImage)img).setBootScriptInline(isBootScriptInline());
        ((IfsImage)img).setBoot(getBoot());
        ((IfsImage)img).setBootType(getBootType());
        ((IfsImage)img).setStartup(getStartup());
        ((IfsImage)img).setStartupArgs(getStartupArgs());
        ((IfsImage)img).setProc(getProc());
        ((IfsImage)img).setProcArgs(getProcArgs());
        ((IfsImage)img).setProcPath(getProcPath());
        ((IfsImage)img).setProcLdPath(getProcLdPath());
        ((IfsImage)img).setAutoLink(getAutoLink());
        ((IfsImage)img).setKeepLinked(getKeepLinked());
        ((IfsImage)img).setIpl(getIpl());
        ((IfsImage)img).setIplPad(getIplPad());
        ((IfsImage)img).setEfsAlign(getEfsAlign());
        ((IfsImage)img).setOffset(getOffset());
        ((IfsImage)img).setImageFormat(getImageFormat());
        // Registration happens last, so the copy is fully populated when the model receives it.
        model.addImage(img);
        return img;
    }

	public IfsAddrSpaceSpec getImageAddr() {
		return addr;
	}
	public void setImageAddr(IfsAddrSpaceSpec i) {
		this.addr = i;
		this.fireChangeEvent();
	}	
	public IfsAddrSpaceSpec getRamAddr() {
		return ram;
	}
	public void setRamAddr(IfsAddrSpaceSpec i) {
		this.ram = i;
		this.fireChangeEvent();
	}	
	public String getBootScript() {
	    // A null script becomes "" here, so callers never get null; the stored text stays
	    // untrimmed and only the returned value is trimmed.
	    if (bootScript == null)
	        bootScript = ""; //$NON-NLS-1$
		return bootScript.trim();
	}
	public void setBootScript(String s) {
	    // A null argument is ignored, which leaves the previous script in place and fires no
	    // event.
	    if (s!=null) {
		    this.bootScript = s;
			this.fireChangeEvent();
	    }
	}
	public boolean isBootScriptInline() {
		return bootScriptInline;
	}

	public void setBootScriptInline(boolean inline){
		bootScriptInline = inline;
	}

	public String getBoot() {
		return boot;
	}
	public void setBoot(String b) {
		this.boot = b;
		this.fireChangeEvent();
	}
	public String getBootType() {
		return bootType;
	}
	public void setBootType(String b) {
		this.bootType = b;
		this.fireChangeEvent();
	}
	public String getStartup() {
		return startup;
	}
	public void setStartup(String n) {
		this.startup = n;
		this.fireChangeEvent();
	}
	/**
	 * Leaves the image without a startup program, for an image that is not bootable.
	 */
	public void setStartupOff() {
		setStartup(""); //$NON-NLS-1$
		setStartupArgs(""); //$NON-NLS-1$
	}
	public String getStartupArgs() {
		return startupArgs;
	}
	public void setStartupArgs(String n) {
		this.startupArgs = n;
		this.fireChangeEvent();
	}
	public String getProc() {
		return proc;
	}
	public void setProc(String n) {
		this.proc = n;
		this.fireChangeEvent();
	}
	public String getProcArgs() {
		return procArgs;
	}
	public void setProcArgs(String n) {
		this.procArgs = n;
		this.fireChangeEvent();
	}
	public String getProcPath() {
		return procPath;
	}
	public void setProcPath(String n) {
		procPath = n;
		fireChangeEvent();
	}
	public String getProcLdPath() {
		return procLdPath;
	}
	public void setProcLdPath(String n) {
		procLdPath = n;
		fireChangeEvent();
	}
	private static String escapeAttr(String s) {
		// Null passes through, and concatenating null yields the text null in the output.
		return s == null ? null : XmlHelper.cleanRawText(s);
	}
	public String toXML(String add_on) {
		// Attributes are written one per line, and the image start tag is closed by the text from
		// getXMLAttributes.
		StringBuffer buf = new StringBuffer(256);
		buf.append("\t\t<image \n"); //$NON-NLS-1$
		if (addr != null)
			buf.append("\t\t\taddr=\"" + addr.format() + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (ram != null)
			buf.append("\t\t\tram=\"" + ram.format() + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\tkeepLinked=\"" + getKeepLinked() + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\tautoLink=\"" + getAutoLink() + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t" + getXMLAttributes() + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Boot, startup and proc values go through escapeAttr because they end up inside quoted
		// attributes.
		buf.append("\t\t\t<boot name=\"" + escapeAttr(getBoot()) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\ttype=\"" + escapeAttr(getBootType()) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\t</boot>\n"); //$NON-NLS-1$
		
		
		buf.append("\t\t\t\t<startup name=\"" + escapeAttr(getStartup()) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\t\targs=\"" + escapeAttr(getStartupArgs()) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t</startup>\n"); //$NON-NLS-1$
		
		buf.append("\t\t\t<proc name=\"" + escapeAttr(getProc()) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\targs=\"" + escapeAttr(getProcArgs()) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\tpath=\"" + escapeAttr(getProcPath()) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\t\t\t\tldpath=\"" + escapeAttr(getProcLdPath()) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		buf.append("\t\t\t</proc>\n"); //$NON-NLS-1$
		
		// The script body is cleaned with XmlHelper.cleanRawText and written as element text;
		// parseXML reads it back from the element's first child.
		buf.append("\t\t\t<bootscript type=\"mkifs\" inline=\"" + bootScriptInline + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if(bootScript != null)
			buf.append(XmlHelper.cleanRawText(bootScript));
		buf.append("\t\t\t</bootscript>\n"); //$NON-NLS-1$
		
		// Each combine attribute is written only when non-empty. With the constructor's empty
		// defaults and zero offset, a fresh image gives a combine element with no attributes.
		buf.append("\t\t\t<combine "); //$NON-NLS-1$
		if(ipl.length() > 0)
			buf.append("\t\t\t\tipl=\"" + ipl + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if(iplPad.length() > 0)
			buf.append("\t\t\t\tiplPad=\"" + iplPad + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if(efsAlign.length() > 0)
			buf.append("\t\t\t\t\tefsAlign=\"" + efsAlign + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// parseXML reads the offset back as hex
		if(offset > 0)
			buf.append("\t\t\t\toffset=\"" + Integer.toHexString(offset) + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if(imageFormat.length() > 0)
			buf.append("\t\t\t\timageFormat=\"" + imageFormat + "\"");	 //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(">\n"); //$NON-NLS-1$
		
		buf.append("\t\t\t</combine>\n"); //$NON-NLS-1$
		
		buf.append("\t\t</image>\n"); //$NON-NLS-1$
		return buf.toString();		
	}

	public void parseXML(Node n2) {
		// The base class reads its part first; the fields below are overwritten only where the XML
		// carries them, otherwise constructor or earlier values remain.
		super.parseXML(n2);
		NamedNodeMap map = n2.getAttributes();
		Node n = map.getNamedItem("addr"); //$NON-NLS-1$
		if(n != null){
			addr = new IfsAddrSpaceSpec(n.getNodeValue());
		}
		n = map.getNamedItem("ram"); //$NON-NLS-1$
		if(n != null){
			ram = new IfsAddrSpaceSpec(n.getNodeValue());
		}
		n = map.getNamedItem("keepLinked"); //$NON-NLS-1$
		if(n != null)
			keepLinked = XmlHelper.nodeValueAsBool(n);
		n = map.getNamedItem("autoLink"); //$NON-NLS-1$
		if(n != null)
			autoLink = XmlHelper.nodeValueAsBool(n);
						
		// Child nodes are matched by name, and unknown names are skipped. Non-element children
		// give a null attribute map here, but the map is only used inside a matching branch. If a
		// name appears twice, the later element wins.
		for(Node n1 = n2.getFirstChild();n1 != null;n1 = n1.getNextSibling()){
			String nodename = n1.getNodeName();
			map = n1.getAttributes();
		
			if(nodename.compareTo("boot") == 0){ //$NON-NLS-1$
				n = map.getNamedItem("name"); //$NON-NLS-1$
				if(n != null)
					boot = n.getNodeValue();
				n = map.getNamedItem("type"); //$NON-NLS-1$
				if(n != null)
					bootType = n.getNodeValue();			
				continue;
			}
			
			if(nodename.compareTo("startup") == 0){ //$NON-NLS-1$
				n = map.getNamedItem("name"); //$NON-NLS-1$
				if(n != null)
					startup = n.getNodeValue();
				n = map.getNamedItem("args"); //$NON-NLS-1$
				if(n != null)
					startupArgs = n.getNodeValue();
				continue;
			}
			
			if(nodename.compareTo("proc") == 0){ //$NON-NLS-1$
				n = map.getNamedItem("name"); //$NON-NLS-1$
				if(n != null)
					proc = n.getNodeValue();
				n = map.getNamedItem("args"); //$NON-NLS-1$
				if(n != null)
					procArgs = n.getNodeValue();
				n = map.getNamedItem("path"); //$NON-NLS-1$
				if(n != null)
					procPath = n.getNodeValue();
				n = map.getNamedItem("ldpath"); //$NON-NLS-1$
				if(n != null)
					procLdPath = n.getNodeValue();
				continue;
			}
		
			// The inline flag is read only when present, but the script text is always replaced by
			// the first child's text.
			if(nodename.compareTo("bootscript") == 0){ //$NON-NLS-1$
				n = map.getNamedItem("inline"); //$NON-NLS-1$
				if(n != null)
					bootScriptInline = XmlHelper.nodeValueAsBool(n);
				bootScript = XmlHelper.textNodeToString(n1.getFirstChild());
				continue;	
			}
			
			if(nodename.equals("combine")) { //$NON-NLS-1$
				n = map.getNamedItem("ipl"); //$NON-NLS-1$
				if(n != null)
					ipl = n.getNodeValue();
				n = map.getNamedItem("iplPad"); //$NON-NLS-1$
				if(n != null)
					iplPad = n.getNodeValue();
				n = map.getNamedItem("efsAlign"); //$NON-NLS-1$
				if(n != null)
					efsAlign = n.getNodeValue();				
				n = map.getNamedItem("offset"); //$NON-NLS-1$
				if(n != null)
					try {
						// A value that is not valid hex, such as "0x10" or "zz", sets the offset
						// to 0.
						offset = Integer.parseInt(n.getNodeValue(), 16);
					} catch (NumberFormatException e) {
						offset = 0;
					}
				n = map.getNamedItem("imageFormat"); //$NON-NLS-1$
				if(n != null)
					imageFormat = n.getNodeValue();					
				continue;
			}
		}
	}

	/**
	 * Empty combine strings mean "not set" to toXML and to getImageCombineProperties. A null boot
	 * script is never the starting state, since bootScript begins as "".
	 */
	public IfsImage(IBuilderModel model) {
		super(model);
		proc = "procnto"; //$NON-NLS-1$
		procArgs = ""; //$NON-NLS-1$
		procPath = "/proc/boot"; //$NON-NLS-1$
		procLdPath = "/proc/boot"; //$NON-NLS-1$
		startup = ""; //$NON-NLS-1$
		startupArgs = ""; //$NON-NLS-1$
		boot = "binary"; //$NON-NLS-1$
		bootType = "virtual"; //$NON-NLS-1$
		addr = null;
		ram = null;
		autoLink = true;
		keepLinked = false;
		ipl = ""; //$NON-NLS-1$
		iplPad = ""; //$NON-NLS-1$
		efsAlign = ""; //$NON-NLS-1$
		offset = 0;
		imageFormat = ""; //$NON-NLS-1$
		bootScript = ""; //$NON-NLS-1$
		bootScriptInline = true;
	}

	public String getType() {
		return "ifs"; //$NON-NLS-1$
	}

	public String getSubtype() {
		return ""; //$NON-NLS-1$
	}

	public String getDefaultFileLocation() {
		return "/proc/boot"; //$NON-NLS-1$
	}

	public boolean getKeepLinked() {
		return keepLinked;
	}

	public void setKeepLinked(boolean b) {
		keepLinked = b;
		fireChangeEvent();
	}

	public boolean getAutoLink() {
		return autoLink;
	}

	public void setAutoLink(boolean b) {
		autoLink = b;
		fireChangeEvent();
	}

    public String getEfsAlign() {
    	return efsAlign;
    }

    public void setEfsAlign(String efsAlign) {
    	this.efsAlign = efsAlign;
    	fireChangeEvent();
    }

    public String getImageFormat() {
    	return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
    	this.imageFormat = imageFormat;
    	fireChangeEvent();
    }

    public String getIpl() {
    	return ipl;
    }

    public void setIpl(String ipl) {
    	this.ipl = ipl;
    	fireChangeEvent();
    }

    public String getIplPad() {
    	return iplPad;
    }

    public void setIplPad(String iplPad) {
    	this.iplPad = iplPad;
    	fireChangeEvent();
    }

	public int getOffset() {
    	return offset;
    }

	public void setOffset(int offset) {
    	this.offset = offset;
    	fireChangeEvent();
    }

	public void setImageCombineProperties(ImageCombineProperties combineProperties) {
	    // A null argument is replaced by a freshly built ImageCombineProperties, whose own
	    // defaults then apply.
	    if (combineProperties == null)
	        combineProperties = new ImageCombineProperties();
		// Properties naming a different image are ignored; an empty or null name applies to this
		// image.
		if (combineProperties.ifsName != null
			&& combineProperties.ifsName.length() > 0
			&& !combineProperties.ifsName.equals(getName())) {
				return;
		}
		// These fields are assigned directly rather than through the setters, so no change events
		// fire from this method.
		ipl = combineProperties.iplFileName;
		iplPad = combineProperties.iplPadSize;
		efsAlign = combineProperties.efsAlignment;
		try {
			// "0x1000" parses as hex to 4096, and "4096" parses as decimal to 4096. "0x" alone,
			// "abc", or "0xffffffff" (written for offset -1) all throw, and the offset becomes 0.
			if (combineProperties.finalOffset.startsWith("0x") || combineProperties.finalOffset.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
				offset = Integer.parseInt(combineProperties.finalOffset.substring(2), 16);
			else
				offset = Integer.parseInt(combineProperties.finalOffset);
		} catch (NumberFormatException e) {
			offset = 0;
		}
		imageFormat = combineProperties.finalFormat;
	}

	public ImageCombineProperties getImageCombineProperties() {
	    ImageCombineProperties combineProperties=new ImageCombineProperties();
		combineProperties.ifsName = getName();
		// IPL is enabled exactly when a non-empty IPL file name is set.
		combineProperties.iplEnable = ipl != null && ipl.length() > 0;
		combineProperties.iplFileName = ipl;
		combineProperties.iplPadSize = iplPad;
        IBuilderImage efsimages[] = getModel().getImages("efs"); //$NON-NLS-1$
        // EFS is enabled only when the model holds exactly one image of type "efs". With zero or
        // several, it is disabled and the name list is empty.
        if (efsimages.length == 1) {
            combineProperties.efsEnable = true;
            combineProperties.efsNames = new String[] { efsimages[0].getName() };
        } else {
            combineProperties.efsEnable = false;
            combineProperties.efsNames = new String[] {};
        }
		combineProperties.efsAlignment = efsAlign;
		// Written as hex with a "0x" prefix, so 4096 becomes "0x1000".
		combineProperties.finalOffset = "0x" + Integer.toHexString(offset); //$NON-NLS-1$
		combineProperties.finalFormat = imageFormat;
		// The final step is enabled only when a non-empty image format is set.
		combineProperties.finalEnable = combineProperties.finalFormat != null
			&& combineProperties.finalFormat.length() > 0;
		
		return combineProperties;
	}

}
