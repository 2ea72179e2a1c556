/*
 * Loads a code template from a ZIP archive by reading its template.xml manifest and turning it
 * into the template's identity, category, wizard page descriptions and file descriptions. The
 * archive constructor derives a fallback name from the file name, then calls open. open pulls the
 * manifest out through getElementInput and hands it to parseTemplateDescriptor. Parsing walks the
 * DOM top down: root attributes fill the scalar fields, then each <wizard_pages> and <files> child
 * appends entries to the two lists in document order. Every failure, from a missing manifest to a
 * bad category, surfaces as a CoreException with a negative status code.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.IFileDescription;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection;
import com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CodeTemplate implements ICodeTemplate {

	private String sTemplateId;					// template's ID
	private String sTemplateName;				// template name
	/**
	 * Stays empty when the root has no category attribute, since only a present attribute is
	 * checked by validateTemplateCathegory.
	 */
	private String sTemplateCategory = "";      // template's type
	private String sTemplateUserCategory = "";  // user category designated by template's type
	private String sTemplateUserCategoryDescription = ""; 
	private String sTemplateDescription = "";	// template's description
	/**
	 * Kept when the root element has no icon attribute.
	 */
	private String sIconFileName = "icon.gif";	// template's icon
	private ITemplatesCollection  templatesCollection; // template's container

	/**
	 * Appended to by parseTemplateBlock in the order the <wizard_page> elements appear.
	 */
	private List aTemplateWizardPageDescriptors = new ArrayList();	// array of templates wizard pages description
	private List aFileDescriptors = new ArrayList();			// list of template's files definitions

	/**
	 * Must be set before any manifest read, because getElementInput reopens this file on every
	 * call.
	 */
	private File templateArchive;	// template archive

	public static final String TEMPLATE_MANIFEST = "template.xml";

	protected CodeTemplate() {
		super();
	}

	protected CodeTemplate(File templateArchive) throws CoreException {
    	this();
    	sTemplateName = templateArchive.getName();
    	// Only a dot past index 0 counts as an extension, e.g. "console.zip" becomes "console"
    	// while ".zip" stays whole; a name attribute in the manifest can replace this later.
    	int nExtStart = sTemplateName.lastIndexOf('.');
    	if (nExtStart > 0)
    		sTemplateName = sTemplateName.substring(0, nExtStart);
    	// Parsing runs inside the constructor, so a CoreException here means no instance is
    	// produced.
    	open(templateArchive);
	}

	public String getTemplateId() {
		return sTemplateId;
	}

	public String getTemplateName() {
		return sTemplateName;
	}

	public ITemplatesCollection getTemplateCollection() {
		return templatesCollection;
	}

	public String getCategory() {
		return sTemplateCategory;
	}

	public String getUserCategory() {
		return sTemplateUserCategory;
	}

	public String getUserCategoryDescription() {
		return sTemplateUserCategoryDescription;
	}
		
	public String getDescription() {
		return sTemplateDescription;
	}

	public File getTemplateArchive() {
		return templateArchive;
	}

	public String getIconFile() {
		return sIconFileName;
	}

	/**
	 * Each call builds a fresh array in document order, so callers can alter it without touching
	 * the stored list.
	 */
	public IWizardPageDescription[] getWizardPageDescriptions() {
		return (IWizardPageDescription [])aTemplateWizardPageDescriptors.toArray(new IWizardPageDescription[aTemplateWizardPageDescriptors.size()]);
    }

	public IFileDescription [] getFileDescriptions() {
		return (IFileDescription [])aFileDescriptors.toArray(new IFileDescription[aFileDescriptors.size()]);
    }

	/**
	 * Status codes used here: -100 missing manifest, -101 I/O, -102 XML or parser setup, -103
	 * wrong structure, -104 bad category, -105 empty wizard page.
	 */
	protected void open(File templateArchive) throws CoreException {
		this.templateArchive = templateArchive;
		try {
			InputStream templateDescriptor  = getElementInput(TEMPLATE_MANIFEST);
			if (templateDescriptor == null)
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -100, templateArchive.getName()+Messages.getString("CodeTemplate.no_descriptor"), null));

			parseTemplateDescriptor(templateDescriptor);

		}
		catch (IOException e) {
			// Covers both an archive ZipFile cannot open (ZipException is an IOException) and read
			// errors while copying the entry.
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -101, e.getMessage(), e));
		} catch (SAXException se) {
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -102, se.getMessage(), se));
		} catch (ParserConfigurationException pe) {
			// setFeature throws ParserConfigurationException when the factory does not support a
			// feature, so that case shares -102 with malformed XML.
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -102, pe.getMessage(), pe));
		}
    }

	private void parseTemplateDescriptor(InputStream templateDescriptor) throws CoreException,
																				SAXException,
																				IOException,
																				ParserConfigurationException {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved while reading the descriptor
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc  = builder.parse(new InputSource(templateDescriptor));

			// getting root
			Node child = doc.getFirstChild();
			// The document's first child must be the <template> element itself; any other node
			// kind gives a null name and, like a root with another tag, is rejected with -103.
			String nodeName = getDocNodeName(child);
			if (!"template".equals(nodeName)) { //$NON-NLS-1$
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103, sTemplateName+": template descriptor has a wrong structure", null));//$NON-NLS-1$
			}

			// process root attributes
			processTemplateAtributes(child);

			// process root elements
			Node templateAttribute = child.getFirstChild();
			// Every child is passed on, text and comment nodes included; parseTemplateBlock skips
			// what it does not recognise.
			while (templateAttribute != null) {
				parseTemplateBlock(templateAttribute);
				templateAttribute = templateAttribute.getNextSibling();
			}

		}

	/**
	 * Reads root attributes in the order the NamedNodeMap yields them and ignores unknown names.
	 * Only category is checked, and a value outside the four accepted ones aborts with -104.
	 */
	private void processTemplateAtributes(Node templateNode) throws CoreException {
	    NamedNodeMap attributes = templateNode.getAttributes();
	    for (int i=0; i<attributes.getLength(); i++) {
	        Node attribute = attributes.item(i);
	        if (attribute.getNodeType() != Node.ATTRIBUTE_NODE)
	           continue;
	        String attributeName = attribute.getNodeName();
	        String attributeValue = attribute.getNodeValue();
	        if ("id".equals(attributeName)) { //$NON-NLS-1$
	        	sTemplateId = attributeValue;
	        }
	        else if ("category".equals(attributeName)) { //$NON-NLS-1$
	        	sTemplateCategory = attributeValue;
	        	if (!validateTemplateCathegory(sTemplateCategory))
					throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -104, sTemplateName+Messages.getString("CodeTemplate.wrong_category"), null));//$NON-NLS-1$
	        }
	        else if ("user_category".equals(attributeName)) //$NON-NLS-1$
	        	sTemplateUserCategory = attributeValue;	
	        else if ("user_category_description".equals(attributeName)) //$NON-NLS-1$
	        	sTemplateUserCategoryDescription = attributeValue;	
	        else if ("name".equals(attributeName)) { //$NON-NLS-1$
	        	sTemplateName = attributeValue;
	        }
	        else if ("description".equals(attributeName)) //$NON-NLS-1$
	        	sTemplateDescription = attributeValue;
	        else if ("icon".equals(attributeName)) //$NON-NLS-1$
	        	sIconFileName  = attributeValue;
	    }
	}

	/**
	 * Nameless nodes return at once. <wizard_pages> and <files> are walked element by element, and
	 * other elements are skipped. Results are appended, so two <files> blocks merge into one list.
	 */
	private void parseTemplateBlock(Node templateAttribute) throws IOException, CoreException {
		String attributeName = getDocNodeName(templateAttribute);
		if (attributeName == null)
			return;
		if ("wizard_pages".equals(attributeName)) {
			Node wizardPageAttribute = templateAttribute.getFirstChild();
			while (wizardPageAttribute != null) {
				// Only element children get here, which keeps the Element cast in
				// parseWizardPageBlock valid.
				if (wizardPageAttribute.getNodeType() == Node.ELEMENT_NODE) {
					IWizardPageDescription pageDescription = parseWizardPageBlock(wizardPageAttribute);
					if (pageDescription != null)
						aTemplateWizardPageDescriptors.add(pageDescription);
				}
				wizardPageAttribute = wizardPageAttribute.getNextSibling();
			}
		} else if ("files".equals(attributeName)) { //$NON-NLS-1$
			Node fileAttribute = templateAttribute.getFirstChild();
			while(fileAttribute != null) {
				if (Node.ELEMENT_NODE == fileAttribute.getNodeType()) {
					IFileDescription fileDescription = parseFileBlock(fileAttribute);
					if (fileDescription != null)
						aFileDescriptors.add(fileDescription);
				}
				fileAttribute = fileAttribute.getNextSibling();
			}
		}
	}
	
	/**
	 * The element must be <wizard_page> or the whole template fails with -103. A page is kept only
	 * if it has a non-empty wizard_page_id or at least one attribute. For example,
	 * wizard_page_id="" with an <attributes> block holding only whitespace gives an empty array
	 * and is rejected with -105.
	 */
	private IWizardPageDescription parseWizardPageBlock(Node wizardPageAttributes) throws IOException, CoreException {
		if (!((Element)wizardPageAttributes).getTagName().equals("wizard_page"))
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103,
					sTemplateName+": "+wizardPageAttributes.getNodeValue()+" - invalide attribute", null)); //$NON-NLS-1$ //$NON-NLS-2$

		WizardPageDescription pageDescription = new WizardPageDescription();

		NamedNodeMap pageAttributes = wizardPageAttributes.getAttributes();
		for (int i=0; i<pageAttributes.getLength(); i++) {
			Node wizardPageAttribute = pageAttributes.item(i);
			String attributeName = getDocNodeName(wizardPageAttribute);
			String attributeValue = getDocNodeValue(wizardPageAttribute);
		    if ("id".equals(attributeName)) //$NON-NLS-1$
		        pageDescription.setPageID(attributeValue);
		    else if ("name".equals(attributeName)) //$NON-NLS-1$
		        pageDescription.setPageName(attributeValue);
			else if ("label".equals(attributeName))//$NON-NLS-1$
				pageDescription.setPageLabel(attributeValue);
		    else if ("icon".equals(attributeName)) //$NON-NLS-1$
		        pageDescription.setImageFile(attributeValue);
		    else if ("description".equals(attributeName)) //$NON-NLS-1$
		        pageDescription.setPageDescription(attributeValue);
		    else if ("wizard_page_id".equals(attributeName)) //$NON-NLS-1$
				pageDescription.setWizardPageID(attributeValue);
		}

		for (Node wizardPageElement = wizardPageAttributes.getFirstChild(); wizardPageElement != null; wizardPageElement = wizardPageElement.getNextSibling()) {
			String elementName = getDocNodeName(wizardPageElement);
			// Each <attributes> child hands setAttributes its own array; children other than
			// <attribute> or <group> yield null and are left out.
			if ("attributes".equals(elementName)) {
		        List pageAttributesList = new ArrayList();
				for (Node pageAttribute = wizardPageElement.getFirstChild(); pageAttribute != null; pageAttribute = pageAttribute.getNextSibling()) {
					ITemplateWizardAttribute attribute = parsePageAttributeBlock(pageAttribute);
		            if (attribute != null)
		            	pageAttributesList.add(attribute);
		        }
		        pageDescription.setAttributes((ITemplateWizardAttribute[])pageAttributesList.toArray(new ITemplateWizardAttribute[pageAttributesList.size()]));
			}
		}

		if (pageDescription.getWizardPageID() != null && pageDescription.getWizardPageID().length() != 0
				|| (pageDescription.getAttributes() != null && pageDescription.getAttributes().length != 0))
			return pageDescription;
		else
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -105,
							sTemplateName+Messages.getString("CodeTemplate.wrong_wizard_age_1")+ pageDescription.getPageID()+ Messages.getString("CodeTemplate.wrong_wizard_age_2"), null)); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
	}

	/**
	 * The tag picks the class: <attribute> gives TemplateWizardAttribute, <group> gives
	 * TemplateWizardAttributeGroup (a subclass), and anything else, text nodes included, gives
	 * null. The chosen object then reads its own settings from the node.
	 */
	private ITemplateWizardAttribute parsePageAttributeBlock(Node pageAttribute) throws IOException, CoreException {
		String sNodeType = getDocNodeName(pageAttribute);
		TemplateWizardAttribute attribute;
		if ("attribute".equals(sNodeType))
			attribute = new TemplateWizardAttribute();
		else if ("group".equals(sNodeType))
			attribute = new TemplateWizardAttributeGroup();
		else return null;
 		attribute.parse(pageAttribute);
 		return attribute;
	} 

	IFileDescription parseFileBlock(Node fileBlock) throws IOException, CoreException {
		FileDescription fileDescription = null;
		String sNodeType = getDocNodeName(fileBlock);
		if ("file".equals(sNodeType)) { //$NON-NLS-1$
			fileDescription = new FileDescription();
			fileDescription.parse(fileBlock);
		}

		return fileDescription;
	}

	/**
	 * Elements give their tag name, attributes their name, and every other node kind null, so
	 * callers compare with "x".equals(...) without null checks.
	 */
	public static String getDocNodeName(Node node) {
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				return ((Element)node).getTagName();
			case Node.ATTRIBUTE_NODE:
				return node.getNodeName();
			default:
				return null;
		}
	}

	/**
	 * Only attribute nodes yield a value; elements and text give null.
	 */
	public static String getDocNodeValue(Node node) {
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			return node.getNodeValue();
		default:
			return null;
	}
	}
	
	/**
	 * Exact, case-sensitive match, so "Library" is rejected.
	 */
	private boolean validateTemplateCathegory(String category) {
		if ("fragment".equals(category) || "file".equals(category) || "application".equals(category) || "library".equals(category)) //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			return true;

		return false;
	}
	/**
	 * Returns null when the entry is missing, which open reports as -100.
	 */
	private InputStream getElementInput(String name) throws IOException, CoreException {
	    ZipFile template = new ZipFile(templateArchive, ZipFile.OPEN_READ);
	    try {
	    	ZipEntry zipEntry = template.getEntry(name);
	    	if(zipEntry == null)
	    		return null;
	    	// The entry is copied fully into memory so the returned stream stays readable after
	    	// the finally block closes the ZipFile.
	    	return new ByteArrayInputStream(template.getInputStream(zipEntry).readAllBytes());
	    } finally {
	    	template.close();
	    }
	}
	
}
