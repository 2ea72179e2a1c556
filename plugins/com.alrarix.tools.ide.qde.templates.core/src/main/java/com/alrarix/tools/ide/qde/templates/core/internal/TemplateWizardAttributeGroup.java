/*
 * Models a wizard attribute that holds an ordered list of child attributes plus a visibility flag
 * and a column count, and fills itself from an XML element. parse lets the inherited parsing
 * handle the element first. It then reads the element's visible and columns attributes and walks
 * its child nodes, turning each "attribute" child into a plain attribute and each "group" child
 * into a nested group, so groups can nest to any depth. Children are collected through
 * addAtribute, which creates the list on first use and skips entries equal to one already held.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttributeGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TemplateWizardAttributeGroup extends TemplateWizardAttribute implements ITemplateWizardAttributeGroup{
	
	/**
	 * Holds the child attributes in insertion order; stays null until a setter, getAttributes or
	 * addAtribute creates it.
	 */
	private List /* ITemplateWizardAttribute */ attributes;
	private boolean bVisible = true;
	/**
	 * Column count kept when no columns value is parsed or when it cannot be read as an integer.
	 */
	private int numColumns = 1;
	
	public TemplateWizardAttributeGroup(){
		super();
	}
	
	public TemplateWizardAttributeGroup(String name, String label, ITemplateCondition condition, ITemplateWizardAttribute[] attributes) throws CoreException{
		super(name,label,condition,null,null);
		setAttributeName(name);
		setAttributeLabel(label);
		setEnableCondition(condition);
		setAttributes(attributes);
	}
	
	public ITemplateWizardAttribute[] getAttributes() {
		if( attributes == null ) {
			attributes = new ArrayList();
		}
		// Copies into a new array sized to the list, so writes to the returned array do not reach
		// the list.
		return ( (ITemplateWizardAttribute[]) attributes.toArray( new ITemplateWizardAttribute[ attributes.size() ] ) );
	}
	
	public void setAttributes(ITemplateWizardAttribute[] iTemplateWizardAttributes) {
		// Wraps the fixed-size Arrays.asList view in an ArrayList so addAtribute can still append
		// to it later.
		attributes = new ArrayList( Arrays.asList( iTemplateWizardAttributes ) );
	}
	
	public void setAttributes(List /* <ITemplateWizardAttribute> */ attributes) {
		// Keeps the caller's list by reference, so later additions through addAtribute show up in
		// that list too.
		this.attributes = attributes;
	}
	
	public void addAtribute(ITemplateWizardAttribute attr){
		if( attributes == null ) {
			attributes = new ArrayList();
		}
		// The check uses equals, so adding the same attribute twice keeps one entry.
		if( !attributes.contains( attr ) ) {
			attributes.add(attr);
		}
	}
	
	public void setVisible(boolean visible) {
		this.bVisible = visible;
		
	}
	
	public boolean isVisible() {
		return bVisible;
	}
	
	public int getNumColumns() {
		return numColumns;
	}
	
	public void setNumColumns(int iNumColumns) {
		this.numColumns = iNumColumns;
	}

	protected void parse(Node pageAttribute) throws CoreException{
		
		super.parse(pageAttribute);
		
		// This local map shadows the field; the child list is only reached through addAtribute
		// below.
		NamedNodeMap attributes = pageAttribute.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++){
			Node attribute = attributes.item(i);
			String attributeName  = CodeTemplate.getDocNodeName(attribute);
			String attributeValue = CodeTemplate.getDocNodeValue(attribute);
			if("visible".equals(attributeName)){
				// Any value other than exactly "true", such as "TRUE" or "yes", makes the group
				// hidden.
				setVisible("true".equals(attributeValue));
			}
			else if("columns".equals(attributeName)){
				try{
					// A value like "3" sets three columns; "abc" throws NumberFormatException,
					// which is swallowed, leaving the earlier value (1 by default). Zero and
					// negative numbers are stored as given.
					setNumColumns(Integer.parseInt(attributeValue));
				}
				catch(NumberFormatException ignore){}
			}
		}
		
		for(Node pageElement = pageAttribute.getFirstChild(); pageElement != null; pageElement = pageElement.getNextSibling()){
			String attributeName  = CodeTemplate.getDocNodeName(pageElement);
			if("attribute".equals(attributeName)){
				TemplateWizardAttribute subAttribute = new TemplateWizardAttribute();
				subAttribute.parse(pageElement);
				addAtribute(subAttribute);
			}
			else if("group".equals(attributeName)){
				// Recurses, so a group element inside a group becomes a nested group with its own
				// children.
				TemplateWizardAttribute subAttribute = new TemplateWizardAttributeGroup();
				subAttribute.parse(pageElement);
				addAtribute(subAttribute);
			}
		}
	}
}
