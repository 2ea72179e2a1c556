/*
 * Stand-in for the SDK plug-in's configuration model of a bar descriptor: the root configuration
 * is the descriptor file itself, its children are the file's <configuration name="..."> elements.
 * Read-only: the release export lists the configurations and reads their names, the device launch
 * reads a configuration's entry point.
 */
package com.alrarix.tools.bbt.sdk.standin;

import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.BlackBerryEntryPoint;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DescriptorConfiguration implements IBBTConfiguration {

	private final BlackBerryTabletXML xml;
	private final DescriptorConfiguration parent;
	/** The configuration element, or null for the root (the whole descriptor). */
	private final Element element;

	DescriptorConfiguration(BlackBerryTabletXML xml, DescriptorConfiguration parent, Element element) {
		this.xml = xml;
		this.parent = parent;
		this.element = element;
	}

	/** The descriptor's <qnx xmlns="http://www.qnx.com/schemas/application/1.0"> as configurations. */
	static class XML extends BlackBerryTabletXML.DOMImpl {

		XML(org.eclipse.core.resources.IFile file, IBlackBerryTabletSDKDescriptor sdk) {
			super(file, sdk);
		}

		@Override
		protected IBBTConfiguration doGetConfiguration() {
			return getModel() == null ? null : new DescriptorConfiguration(this, null, null);
		}
	}

	public IBlackBerryTabletSDKDescriptor getSDK() {
		return xml.getSDK();
	}

	public BlackBerryTabletXML getBlackBerryTabletXML() {
		return xml;
	}

	public String getId() {
		return element == null ? "" : element.hasAttribute("id") ? element.getAttribute("id") : getName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getName() {
		return element == null ? xml.getFile().getName() : element.getAttribute("name"); //$NON-NLS-1$
	}

	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	public String getDescription() {
		return ""; //$NON-NLS-1$
	}

	public void setDescription(String description) {
		throw new UnsupportedOperationException();
	}

	public boolean isActive() {
		return false;
	}

	public void setActive(boolean active) {
		throw new UnsupportedOperationException();
	}

	public IProject getProject() {
		return xml.getProject();
	}

	public IBBTConfiguration getParent() {
		return parent;
	}

	public List<DescriptorConfiguration> getChildren() {
		List<DescriptorConfiguration> children = new ArrayList<DescriptorConfiguration>();
		if (element == null) {
			Element root = ((Document) xml.getModel()).getDocumentElement();
			for (Node n = root == null ? null : root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("configuration")) { //$NON-NLS-1$
					children.add(new DescriptorConfiguration(xml, this, (Element) n));
				}
			}
		}
		return children;
	}

	public IBBTConfiguration getChild(String id) {
		for (DescriptorConfiguration child : getChildren()) {
			if (child.getId().equals(id)) {
				return child;
			}
		}
		return null;
	}

	public IBBTConfiguration createChild(String name, String description) {
		throw new UnsupportedOperationException();
	}

	public boolean removeChild(IBBTConfiguration child) {
		throw new UnsupportedOperationException();
	}

	public Iterable<? extends BBTAsset> getAssets() {
		throw new UnsupportedOperationException();
	}

	public Iterable<? extends BBTAsset> getAssets(boolean includeInherited) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The asset marked entry="true" of this configuration, else of the whole descriptor; its local
	 * path is the file in the project's folder, as the packager reads it.
	 */
	public BBTAsset getEntryPoint() {
		Element own = element == null ? ((Document) xml.getModel()).getDocumentElement() : element;
		for (Node n = own == null ? null : own.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("asset") && "true".equals(((Element) n).getAttribute("entry"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return new BBTAsset(getProject().getLocation().append(((Element) n).getAttribute("path")).toOSString(), //$NON-NLS-1$
						n.getTextContent().trim(), BBTAsset.BBTAssetType.ENTRY_POINT);
			}
		}
		return parent == null ? null : parent.getEntryPoint();
	}

	public Set<BlackBerryEntryPoint> getEntryPoints() {
		throw new UnsupportedOperationException();
	}

	public BlackBerryEntryPoint getEntryPoint(String id) {
		throw new UnsupportedOperationException();
	}

	public BlackBerryEntryPoint getFirstEntryPoint() {
		throw new UnsupportedOperationException();
	}

	public BBTAsset addAsset(String source) {
		throw new UnsupportedOperationException();
	}

	public BBTAsset addAsset(BBTAsset entry) {
		throw new UnsupportedOperationException();
	}

	public Iterable<? extends BBTAsset> addAssets(Iterable<? extends BBTAsset> files) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAsset(BBTAsset entry) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAssets(Iterable<? extends BBTAsset> files) {
		throw new UnsupportedOperationException();
	}

	public IStatus validate() {
		return Status.OK_STATUS;
	}
}
