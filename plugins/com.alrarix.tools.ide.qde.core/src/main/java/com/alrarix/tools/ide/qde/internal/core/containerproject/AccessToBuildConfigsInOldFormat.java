/*
 * Reads container project build configurations from the XML element kept in the project's C
 * descriptor under the container configurations key. Each "configuration" child element becomes
 * one configuration named by its "name" attribute. Each "referenced_project" element inside it
 * becomes a ReferencedProject whose target, variant, stop-on-error and enabled settings come from
 * that element's attributes. Configurations without a name are dropped silently, and so are
 * references to a project that is missing or closed; neither stops the rest of the load.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  Loads container project build configurations stored in the old format,
 *  the container project configurations data of the project's C descriptor.
 */
public class AccessToBuildConfigsInOldFormat {

    /**
     * Returns the configurations in document order, or an empty array when no child element is
     * named "configuration".
     */
    public static ContainerProjectBuildConfiguration[] loadProjectConfigurationsOld(IProject project)
		throws Exception 
	{
		List buildConfigs = new ArrayList();
	    ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, false);
	    Element element = descriptor.getProjectData(ContainerProjectManager.CONTAINER_PROJECT_CONFIGURATIONS);
	    // Walks only direct children, so text nodes and elements with other names are ignored, as
	    // is any deeper nesting.
	    for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
	        if(child instanceof Element && "configuration".equals(child.getNodeName())) //$NON-NLS-1$
	        {
	            ContainerProjectBuildConfiguration config = loadProjectConfigurationOld(project, (Element)child);
	            // A null here means the element had no "name" attribute.
	            if(config != null)
	                buildConfigs.add(config);
	        }

	    // The typed, presized array is what lets the cast to ContainerProjectBuildConfiguration[]
	    // succeed.
	    return (ContainerProjectBuildConfiguration[])buildConfigs.toArray(new ContainerProjectBuildConfiguration[buildConfigs.size()]);
	}

	private static ContainerProjectBuildConfiguration loadProjectConfigurationOld(IProject project, Element configElement) 
	{
	    ContainerProjectBuildConfiguration config = loadConfigAtributesOld(project, configElement);
	    // a configuration without a name is skipped
	    if(config == null)
	        return null;
	    Vector vRefProjects = new Vector();
	    // References keep their document order, which is the order buildProjects later builds them
	    // in.
	    for(Node child = configElement.getFirstChild(); child != null; child = child.getNextSibling())
	        if(child instanceof Element && "referenced_project".equals(child.getNodeName())) //$NON-NLS-1$
	        {
	            ReferencedProject refProject = loadReferencedProjectOld((Element)child, project);
	            // Null means the reference had no name or its project is not available, so the
	            // reference is left out.
	            if(refProject != null)
	                vRefProjects.add(refProject);
	        }
	
	    // setReferencedProjects clears the configuration's list before adding these, so it ends up
	    // holding only what was read here.
	    config.setReferencedProjects((ReferencedProject[])vRefProjects.toArray(new ReferencedProject[vRefProjects.size()]));
	    return config;
	}

	private static ContainerProjectBuildConfiguration loadConfigAtributesOld(IProject project, Element configElement)
	{
	    String sName = null;
	    NamedNodeMap attributes = configElement.getAttributes();
	    for(int i = 0; i < attributes.getLength(); i++)
	    {
	        Node attribute = attributes.item(i);
	        if(attribute.getNodeType() == 2)
	        {
	            String attributeName = attribute.getNodeName();
	            String attributeValue = attribute.getNodeValue();
	            if("name".equals(attributeName)) //$NON-NLS-1$
					sName = attributeValue;
	        }
	    }
	
	    if(sName != null)
			return new ContainerProjectBuildConfiguration(project, sName);
		else
			return null;
	}

	private static ReferencedProject loadReferencedProjectOld(Element projectElement, IProject container)
	{
	    String sRefProjName           = null;
	    // These defaults apply when an attribute is absent: empty target and variant, stop on
	    // error, and enabled.
	    String sProjBuildTarget       = ""; //$NON-NLS-1$
	    String sProjBuildVariant      = ""; //$NON-NLS-1$
	    boolean bStopOnError          = true;
	    boolean bIsEnabled            = true;
	    ReferencedProject refProjectObject = null;
	
	    NamedNodeMap attributes = projectElement.getAttributes();
	    for(int i = 0; i < attributes.getLength(); i++)
	    {
	        Node attribute = attributes.item(i);
	        if(attribute.getNodeType() == 2)
	        {
	            String attributeName = attribute.getNodeName();
	            String attributeValue = attribute.getNodeValue();
	            // Only the exact value "true" sets a flag: status="TRUE" or status="1" disables
	            // the reference, while an absent status attribute leaves it enabled.
	            if("name".equals(attributeName)) //$NON-NLS-1$
	                sRefProjName = attributeValue;
	            else
	            if("target".equals(attributeName)) //$NON-NLS-1$
	                sProjBuildTarget = attributeValue;
	            else
	            if("variant".equals(attributeName)) //$NON-NLS-1$
	                sProjBuildVariant = attributeValue;
	            else
	            if("stop_on_error".equals(attributeName)) //$NON-NLS-1$
	                bStopOnError = "true".equals(attributeValue); //$NON-NLS-1$
	            else
	            if("status".equals(attributeName)) //$NON-NLS-1$
	                bIsEnabled = "true".equals(attributeValue); //$NON-NLS-1$
	        }
	    }
	
	    if(sRefProjName != null)
	    {
	        IProject refProject = QdeCorePlugin.getWorkspace().getRoot().getProject(sRefProjName);
	        // A project name that does not resolve to an existing, open workspace project leaves
	        // the result null.
	        if(refProject != null && refProject.exists() && refProject.isOpen())
	        {
				refProjectObject = ReferencedProject.createReferencedProject(refProject, container, sProjBuildTarget, false);
	            // Variant, stop-on-error and enabled are applied after creation, overriding
	            // whatever createReferencedProject chose.
	            refProjectObject.setSelectedVariant(sProjBuildVariant);
	            refProjectObject.setStopOnError(bStopOnError);
	            refProjectObject.setEnabled(bIsEnabled);
	        }
	    }
	
	    return refProjectObject;
	}

}
