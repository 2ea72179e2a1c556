package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.conditions.TemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.IFileDescription;
import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FileDescription implements IFileDescription {
	private String sFileName;					// target file name
	private String sFileType;					// file type
	private String sInstallationPath;			// installation directory
	private ITemplateCondition condition;		// when to install the file

	public String getFileName() {
		return sFileName;
	}

	protected void setFileName(String name) {
		sFileName = name;
	}

	public String getInstallationPath() {
		if (sInstallationPath == null)
			return getFileName();
		return sInstallationPath;
	}

	protected void setInstallationPath(String path) {
		sInstallationPath = path;
	}

	/**
	 * "text" only appears when the type attribute is absent, because parse accepts nothing but
	 * "source" and "binary".
	 */
	public String getFileType() {
		if (sFileType == null)
			return "text"; //$NON-NLS-1$
		return sFileType;
	}

	protected void setFileType(String sType) {
		sFileType = sType;
	}

	public ITemplateCondition getCondition() {
		return condition;
	}

	protected void setCondition(ITemplateCondition condition) {
		this.condition = condition;
	}

	/**
	 * Attribute names match case-insensitively ("NAME" works) and unknown ones are ignored. Type
	 * values must be exactly "source" or "binary"; anything else aborts with -103.
	 */
	public void parse(Node fileNode) throws CoreException {
	    NamedNodeMap attributes = fileNode.getAttributes();
	    for (int i=0; i<attributes.getLength(); i++) {
	      Node attribute = attributes.item(i);
	      String attributeName = CodeTemplate.getDocNodeName(attribute);
	      String attributeValue = CodeTemplate.getDocNodeValue(attribute);
	      if ("name".equalsIgnoreCase(attributeName)) {//$NON-NLS-1$
			setFileName(attributeValue);
	      } else if ("install_path".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			setInstallationPath(attributeValue);
	      } else if ("type".equalsIgnoreCase(attributeName)) {	 //$NON-NLS-1$

			if ("source".equals(attributeValue)  //$NON-NLS-1$
				|| "binary".equals(attributeValue)) { //$NON-NLS-1$
		        setFileType(attributeValue);
			} else
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103,
						attributeValue+Messages.getString("CodeTemplate.wrong_file_type"), null)); //$NON-NLS-1$
	      }
	    }

	    // Each <condition> child must parse to exactly one condition or -103 is thrown; with
	    // several such children the last one is kept.
	    for (Node fileElement = fileNode.getFirstChild(); fileElement != null; fileElement = fileElement.getNextSibling()) {
	      String attributeName = CodeTemplate.getDocNodeName(fileElement);
	      if ("condition".equals(attributeName)) { //$NON-NLS-1$
	      	ITemplateCondition []conditions = TemplateCondition.parse(fileElement);
	      	if (conditions == null || conditions.length != 1) {
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103,
						attributeName+Messages.getString("FileDescription.wrong_condition"), null)); //$NON-NLS-1$
	      	}
	      	setCondition(conditions[0]);
	      }
	    }
	}
}
