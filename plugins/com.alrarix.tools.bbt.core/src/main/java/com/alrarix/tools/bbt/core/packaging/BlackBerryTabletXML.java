/*
 * Reads, updates and writes the XML descriptor that lists the files of a tablet package. The
 * constructor either loads an existing file, which must hold exactly one qnx element, or starts an
 * empty document when there is no file. setAssets then supplies the assets, and persist rebuilds
 * the qnx element from them and writes the document out through a pretty-printing stylesheet.
 * setAssets must run before persist, because buildDocument loops over the stored list.
 */
package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BlackBerryTabletXML {

    private static final String XML_ELEMENT_QNX = "qnx"; //$NON-NLS-1$
    private static final String XML_ELEMENT_PERMISSION = "permission"; //$NON-NLS-1$
	private static final String XML_ELEMENT_FILENAME = "filename"; //$NON-NLS-1$
	private static final String XML_ELEMENT_ASSET = "asset"; //$NON-NLS-1$
	private static final String XML_ATTR_ASSET_TYPE = "type"; //$NON-NLS-1$
	private static final String XML_ATTR_VALUE_ASSET_TYPE_QNX_ELF = "Qnx/Elf"; //$NON-NLS-1$

	private Document doc;

	/**
	 * Holds a copy of the collection given to setAssets and is null until that call.
	 */
	private List<BBTAsset> assets;

  	public BlackBerryTabletXML(IFile xml) throws CoreException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document result;
	  	try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A null or missing file is not an error: the document starts empty, and buildDocument
			// adds the qnx root later.
			if(xml != null && xml.exists()) {
			  	result = builder.parse(new File(xml.getLocation().toOSString()));
				NodeList elements = result.getElementsByTagName(XML_ELEMENT_QNX);
			  	if(elements.getLength() != 1) {
					// This exception is raised inside the try, so the catch below rewraps it with
					// the second invalid-XML message followed by its own text.
					throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",Messages.BlackBerryTabletXML_invalidXML)); //$NON-NLS-1$
				}
				doc = result;
	  		} else {
				doc = builder.newDocument();
			}
		} catch (Exception e) {
		  	throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",Messages.BlackBerryTabletXML_invalidXML2 + e.getLocalizedMessage())); //$NON-NLS-1$
		}
	}

	public void setAssets(Collection<BBTAsset> assets) {
		this.assets = new ArrayList<BBTAsset>(assets);
	}

	public void persist(IPath path) throws CoreException {
		buildDocument(doc);

		Source source = new DOMSource(doc);
		File f = new File(path.toOSString());
		Result result = new StreamResult(f.toURI().getPath());

        // The stylesheet is loaded as a resource next to this class, and the finally block closes
        // the reader whatever the transform does.
        InputStreamReader xsltReader = new InputStreamReader(BlackBerryTabletXML.class.getResourceAsStream("prettyprint.xslt")); //$NON-NLS-1$
        try {
            Transformer xformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsltReader));

            xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            xformer.transform(source, result);
        } catch (TransformerException e) {
            // The failure is written to the plugin log as well as thrown, so it is recorded even
            // if the caller ignores the exception.
            Status status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",Messages.BlackBerryTabletXML_unableToSerialize, e); //$NON-NLS-1$
            BlackBerryTabletCorePlugin.getDefault().getLog().log(status);
            throw new CoreException(status);
        } finally {
            try {
                xsltReader.close();
            } catch (IOException e) {
                // nothing more to do if the stylesheet stream cannot be closed
            }
        }
	}

	private void buildDocument(Document doc) throws CoreException {
		Element qnxElement;
		NodeList qnxList = doc.getElementsByTagName(XML_ELEMENT_QNX);

        // A single existing qnx element is reused. If there is none, a new one is appended as the
        // document root, and more than one is rejected.
        if(qnxList.getLength() == 1) {
            qnxElement = (Element) qnxList.item(0);
        } else {
            if(qnxList.getLength() != 0) {
                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BlackBerryTabletXML_invalidXML)); //$NON-NLS-1$
            }
	        qnxElement = doc.createElement(XML_ELEMENT_QNX);
	        doc.appendChild(qnxElement);
	    }

		NodeList filenameElements = qnxElement.getElementsByTagName(XML_ELEMENT_FILENAME);
		// getElementsByTagName returns a live list, so removing item 0 shrinks it and the loop
		// ends once no filename element is left. Clearing the old entries first stops repeated
		// persist calls from duplicating them.
		while(filenameElements.getLength() > 0) {
			qnxElement.removeChild(filenameElements.item(0));
		}

		NodeList assetElements = qnxElement.getElementsByTagName(XML_ELEMENT_ASSET);
		while(assetElements.getLength() > 0) {
			qnxElement.removeChild(assetElements.item(0));
		}

	    // Executables and shared libraries both become asset elements of type Qnx/Elf whose text
	    // is the target path followed by the name, so target path lib/ and name libfoo.so give
	    // lib/libfoo.so. The entry point becomes a filename element holding only its name, and
	    // other types are skipped.
	    for(BBTAsset asset : assets) {
			switch(asset.getType()) {
				case EXECUTABLE:
					Element assetElement = doc.createElement(XML_ELEMENT_ASSET);
					assetElement.setTextContent(asset.getTargetPath() + asset.getName());
					assetElement.setAttribute(XML_ATTR_ASSET_TYPE, XML_ATTR_VALUE_ASSET_TYPE_QNX_ELF);
					qnxElement.appendChild(assetElement);
					break;
				case SHARED_LIBRARY:
					assetElement = doc.createElement(XML_ELEMENT_ASSET);
					assetElement.setTextContent(asset.getTargetPath() + asset.getName());
					assetElement.setAttribute(XML_ATTR_ASSET_TYPE, XML_ATTR_VALUE_ASSET_TYPE_QNX_ELF);
					qnxElement.appendChild(assetElement);
					break;
				case ENTRY_POINT:
					Element fileNameElement = doc.createElement(XML_ELEMENT_FILENAME);
					fileNameElement.setTextContent(asset.getName());
					qnxElement.appendChild(fileNameElement);
					break;
				default:
					break;
			}
		}
	}
}
