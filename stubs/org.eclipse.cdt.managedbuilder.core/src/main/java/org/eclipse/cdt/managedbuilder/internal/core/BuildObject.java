/*
 * Part of the stand-in for CDT's managed build model (CDT is not served): the base of every model
 * object. An object is either an extension object (made from a build definition element; its
 * attributes are read from the element) or a project object (derived from an extension object, its
 * superclass; it keeps only the attributes set on it). Attributes not set on an object come from its
 * superclass. Objects write themselves to, and read themselves from, the project's settings storage.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

public abstract class BuildObject implements IBuildObject, IRealBuildObjectAssociation {
	protected IManagedConfigElement element;
	protected final Map<String, String> attrs = new LinkedHashMap<>();
	protected BuildObject superClass;
	protected boolean isExtension;
	protected boolean resolved;

	/** An extension object made from a build definition element. */
	protected BuildObject(IManagedConfigElement element) {
		this.element = element;
		this.isExtension = true;
	}

	/** A project object derived from superClass. */
	protected BuildObject(BuildObject superClass, String id, String name) {
		this.superClass = superClass;
		this.resolved = true;
		attrs.put(ID, id);
		if (name != null)
			attrs.put(NAME, name);
		if (superClass != null)
			attrs.put(SUPERCLASS, superClass.getId());
	}

	/** A project object read back from storage; the superclass is found by resolveReferences(). */
	protected BuildObject(ICStorageElement stored) {
		for (String key : stored.getAttributeNames())
			attrs.put(key, stored.getAttribute(key));
	}

	/** The object's own value of a key (set on it or in its element). */
	public String ownAttr(String key) {
		String v = attrs.get(key);
		if (v == null && element != null)
			v = element.getAttribute(key);
		return v;
	}

	/** The value of a key, looked up along the superclass chain. */
	public String attr(String key) {
		for (BuildObject o = this; o != null; o = o.superClass) {
			String v = o.ownAttr(key);
			if (v != null)
				return v;
		}
		return null;
	}

	public void setAttr(String key, String value) {
		if (value == null)
			attrs.remove(key);
		else
			attrs.put(key, value);
	}

	protected boolean flag(String key, boolean def) {
		String v = attr(key);
		return v == null ? def : Boolean.parseBoolean(v);
	}

	/** Makes the class named by an attribute of the element that defines it; null if none. */
	protected Object createExtension(String key) {
		for (BuildObject o = this; o != null; o = o.superClass) {
			if (o.element != null && o.element.getAttribute(key) != null) {
				if (o.element instanceof DefaultManagedConfigElement) {
					try {
						return ((DefaultManagedConfigElement) o.element).getConfigurationElement().createExecutableExtension(key);
					} catch (org.eclipse.core.runtime.CoreException e) {
						org.eclipse.core.runtime.Platform.getLog(BuildObject.class).log(e.getStatus());
					}
				}
				return null;
			}
		}
		return null;
	}

	public IManagedConfigElement getElement() {
		return element;
	}

	@Override
	public String getId() {
		return ownAttr(ID);
	}

	@Override
	public String getName() {
		return attr(NAME);
	}

	public void setName(String name) {
		setAttr(NAME, name);
	}

	@Override
	public String getBaseId() {
		for (BuildObject o = this; o != null; o = o.superClass)
			if (o.isExtension)
				return o.getId();
		return getId();
	}

	@Override
	public IRealBuildObjectAssociation getSuperClassObject() {
		return superClass;
	}

	public boolean isExtensionElement() {
		return isExtension;
	}

	/** The extension object of this kind that superClass names, or null. */
	protected abstract BuildObject findSuperClass(String id);

	public void resolveReferences() {
		if (resolved)
			return;
		resolved = true;
		String id = ownAttr(SUPERCLASS);
		if (id != null && superClass == null) {
			superClass = findSuperClass(id);
			if (superClass != null)
				superClass.resolveReferences();
		}
	}

	/** Writes the object's own attributes (and, in subclasses, its children). */
	public void serialize(ICStorageElement e) {
		for (Map.Entry<String, String> a : attrs.entrySet())
			e.setAttribute(a.getKey(), a.getValue());
	}

	@Override
	public String toString() {
		return getName() != null ? getName() : getId();
	}
}
