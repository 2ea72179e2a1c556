/*
 * Keeps one configuration element in memory as a name, an attribute map and a child array, so that
 * a tree of these can be handed to the managed build system in place of plugin XML. Trees are
 * either built from name/value pairs and child arrays or deep-copied from an existing element
 * tree, and all lookups and printing then read that stored state.
 */
package com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.OperationNotSupportedException;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.core.runtime.IConfigurationElement;

public class QCCElement implements IManagedConfigElement {

	private final String name;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private IManagedConfigElement[] children;

	public QCCElement(String name, String[][] attrs, IManagedConfigElement[] children) {
		this.name = name;
		this.children = children;
		// Each row is a key/value pair; a repeated key keeps its last value, and a null value is
		// stored as it is.
		for (int i = 0; i < attrs.length; i++) {
			this.attributes.put(attrs[i][0], attrs[i][1]);
		}
	}
	public QCCElement(String name, String[][] attrs){
		this(name,attrs,new IManagedConfigElement[]{});
	}
	/**
	 * Deep copy: attributes are read from a DefaultManagedConfigElement or another QCCElement, any
	 * other type throws, and each child is copied the same way, so a copied tree holds only
	 * QCCElement nodes.
	 */
	public QCCElement(IManagedConfigElement element) throws OperationNotSupportedException{
		super();
		this.name= element.getName();
		if(element instanceof DefaultManagedConfigElement){
			IConfigurationElement e= ((DefaultManagedConfigElement)element).getConfigurationElement();
			for(String att : e.getAttributeNames()){
				this.attributes.put(att, element.getAttribute(att));
			}
		} else if(element instanceof QCCElement){
			this.attributes.putAll(((QCCElement)element).attributes);
		}else {
			throw new OperationNotSupportedException("Unknown class "+element.getClass().getName());
		}
		IManagedConfigElement[] kids= element.getChildren();
		this.children= new IManagedConfigElement[kids.length];
		for(int i=0; i< kids.length; i++)
			this.children[i]= new QCCElement(kids[i]);
	}
	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}
	/**
	 * Returns the live map, so a caller in this package that changes it changes the element.
	 */
	Map<String, String> getAttributes() {
		return attributes;
	}
	@Override
	public IManagedConfigElement[] getChildren() {
		return children;
	}
	void setChildren(IManagedConfigElement[] kids){
		children= kids;
	}
	@Override
	public IManagedConfigElement[] getChildren(String id) {
		List<IManagedConfigElement> elems= new ArrayList<IManagedConfigElement>();
		// Children are matched by element name, not by id attribute; when none match, an empty
		// array is returned.
		for(int i=0; i< children.length; i++){
			if(children[i].getName().equals(id))
				elems.add(children[i]);
		}
		return elems.toArray(new IManagedConfigElement[elems.size()]);
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public String toString(){
		for(String key : attributes.keySet()){
			// With an id attribute this gives, for example, "builder:com.alrarix.qcc.builder";
			// otherwise the name is joined to the default Object string.
			if("id".equals(key)) return getName()+":"+attributes.get(key);
		}
		return getName()+":"+super.toString();
	}
	public void debugPrint(PrintStream ps, String indent){
		if(ps==null) ps= new PrintStream(System.out);
		ps.printf("%s<%s",indent, getName());
		for(String key: attributes.keySet())
			ps.printf("\n%s%s=%s",indent+"\t",key,attributes.get(key));
		ps.append(">\n");
		// Every child is cast to QCCElement; the copy constructor guarantees this, but the array
		// constructors leave it to the caller.
		for(int i=0; i< children.length; i++){
			((QCCElement)children[i]).debugPrint(ps,indent+"\t");
		}
		ps.printf("%s</%s>\n",indent, getName());
	}
}
