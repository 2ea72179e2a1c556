/*
 * Each created resource loads and saves with extended metadata that knows the descriptor package,
 * and records elements outside the model rather than failing on them. Saves are formatted UTF-8
 * and declare the descriptor namespace as the default one.
 */
package com.alrarix.tools.bbt.appdescriptor.util;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Reads and writes bar-descriptor.xml files as descriptor models. Elements the model does not
 * know are kept and written back as they were.
 */
public class AppDescriptorResourceFactoryImpl extends ResourceFactoryImpl {

	@Override
	public Resource createResource(URI uri) {
		XMLResource result = new XMLResourceImpl(uri) {
			@Override
			protected XMLSave createXMLSave() {
				return new XMLSaveImpl(createXMLHelper()) {
					@Override
					protected void addNamespaceDeclarations() {
						// the descriptor's elements are in the default namespace
						doc.addAttribute("xmlns", AppDescriptorPackage.eNS_URI); //$NON-NLS-1$
						// The default namespace is added first, then whatever prefixes the base
						// class declares.
						super.addNamespaceDeclarations();
					}
				};
			}
		};
		// A fresh metadata instance reads the annotations build left on the package; registering
		// it under the URI lets load resolve qnx and its children.
		ExtendedMetaData metaData = new BasicExtendedMetaData();
		metaData.putPackage(AppDescriptorPackage.eNS_URI, AppDescriptorPackage.eINSTANCE);
		for (java.util.Map<Object, Object> options : java.util.Arrays.asList(result.getDefaultLoadOptions(), result.getDefaultSaveOptions())) {
			options.put(XMLResource.OPTION_EXTENDED_META_DATA, metaData);
			// With this, elements outside the model are kept on their owner on load and written
			// again on save.
			options.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		}
		result.getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
		result.getDefaultSaveOptions().put(XMLResource.OPTION_FORMATTED, Boolean.TRUE);
		return result;
	}
}
