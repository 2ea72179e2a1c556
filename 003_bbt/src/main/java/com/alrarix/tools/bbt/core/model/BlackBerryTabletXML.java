/*
 * Loads an Eclipse project's XML descriptor file into a model object and writes it back, keeping
 * the SDK's permission set in step with the file. The abstract base stores the file, the SDK
 * descriptor and that descriptor's permission set, then calls doLoad from its constructor, so a
 * subclass's instance fields are not yet initialized when doLoad runs. DOMImpl parses the existing
 * file, or the template stream when the file is absent, or starts an empty document when neither
 * is available. It then marks as included only the permissions whose IDs appear as permission
 * elements under the single qnx element. On save, buildDocument reconciles the DOM with the
 * permission set, and the result is serialized through a pretty-print stylesheet, falling back to
 * a plain identity transform.
 */
package com.alrarix.tools.bbt.core.model;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.permissions.IPermission;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class BlackBerryTabletXML {

	public static final String FILE_NAME = "bar-descriptor.xml";
	public static final String ALTERNATE_FILE_NAME = "blackberry-tablet.xml";
	
	private final IFile xml;
	private final IBlackBerryTabletSDKDescriptor sdk;
	private final IPermissionSet permissions;

	/**
	 * Set by the subclass during doLoad; DOMImpl stores a DOM Document here, and it stays null if
	 * loading failed.
	 */
	private Object model;
	
	public BlackBerryTabletXML(IFile file, IBlackBerryTabletSDKDescriptor sdk) {
		this(file, sdk, null);
	}
	
	public BlackBerryTabletXML(IFile file, IBlackBerryTabletSDKDescriptor sdk, InputStream template) {
		if(file == null) throw new IllegalArgumentException("no xml file");
		this.xml = file;
		this.sdk = sdk;
		// Must be assigned before doLoad runs, because DOMImpl reads the permission set while
		// parsing.
		this.permissions = sdk.getPermissions();
		try {
			doLoad(template);
		} catch (CoreException e) {
			BlackBerryTabletCorePlugin.log(e.getStatus());
		}		
	}
	
	protected abstract void doLoad(InputStream template) throws CoreException;

	public final IBlackBerryTabletSDKDescriptor getSDK() {
		return sdk;
	}
	
	protected final void setModel(Object model) {
		this.model = model;
	}
	
	public final Object getModel() {
		return model;
	}
	
	public final IProject getProject() {
		return xml.getProject();
	}

	public final IFile getFile() {
		return xml;
	}

	public IPermissionSet getPermissions() {
		return permissions;
	}
	
	public abstract IBBTConfiguration getConfiguration();
	
	public void save() throws CoreException {
		doSave();
	}
	
	protected abstract void doSave() throws CoreException;
	
	public static class DOMImpl extends BlackBerryTabletXML {
		
		private static final String XML_ELEMENT_QNX = "qnx";
		private static final String XML_ELEMENT_PERMISSION = "permission";
		private static final String XML_ELEMENT_FILENAME = "filename";
		
		public DOMImpl(IFile file, IBlackBerryTabletSDKDescriptor sdk) {
			super(file,sdk);
		}
		public DOMImpl(IFile file, IBlackBerryTabletSDKDescriptor sdk, InputStream template) {
			super(file,sdk,template);
		}
		
		@Override
		protected void doLoad(InputStream template) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			IFile xml = getFile();
			IPermissionSet permissions = getPermissions();
			try {
				InputStream instream;
				// An existing file takes precedence over the template; the template may itself be
				// null.
				if(xml.exists()) {
					instream = new FileInputStream(new File(xml.getLocation().toOSString()));
				}
				else {
					instream = template;
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				// external entities and DTDs are never fetched
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document;
				if(instream != null) {
					try {
						document = builder.parse(instream);
					} finally {
						// Only the stream opened here is closed; the template stream belongs to
						// the caller.
						if(instream != template) instream.close();
					}
					NodeList nodes = document.getElementsByTagName("qnx");
					// Exactly one qnx element is required; otherwise the exception is reported by
					// the catch below and no model is set.
					if(nodes.getLength() != 1) {
						throw new CoreException(BlackBerryTabletCorePlugin.createError(Messages.BlackBerryTabletXML_invalidXML,getFile().getName()));
					}
					// Every inclusion is cleared first so that only IDs listed in the file end up
					// included. For example, with permissions A, B and C and a file listing B and
					// X, only B is included, and X is ignored because no permission has that ID.
					for(IPermission next : permissions.getAllPermissions()) {
						permissions.exclude(next);
					}
					NodeList permNodes = ((Element)nodes.item(0)).getElementsByTagName(XML_ELEMENT_PERMISSION);
					for(int i = 0; i < permNodes.getLength(); i++) {
						for(IPermission next : permissions.getAllPermissions()) {
							if(next.getID().equals(((Element)permNodes.item(i)).getTextContent())) {
								permissions.include(next);
								break;
							}
						}
					}
				}
				else document = builder.newDocument();
				setModel(document);
			} catch(Exception e) {
				// Every failure is reported here instead of propagated, so this doLoad never
				// throws.
				BlackBerryTabletCorePlugin.error(NLS.bind(Messages.BlackBerryTabletXML_invalidXML2, getFile().getName(), e.getLocalizedMessage()), e);
			}
		}

		/**
		 * Fails when there is no document or more than one qnx element. Permissions that are
		 * neither included nor excluded leave their nodes untouched.
		 */
		private void buildDocument() throws CoreException {
			Document document = getDocument();
			if(document == null) {
				throw new CoreException(BlackBerryTabletCorePlugin.createError(Messages.BlackBerryTabletXML_invalidXML,getFile().getName()));
			}
			Element qnxElement;
			NodeList qnxElements = document.getElementsByTagName(XML_ELEMENT_QNX);
			if(qnxElements.getLength() == 1) {
				qnxElement = (Element) qnxElements.item(0);
			}
			else if(qnxElements.getLength() == 0) {
				qnxElement = document.createElement(XML_ELEMENT_QNX);
				// In an empty document, the new element becomes the document element.
				document.appendChild(qnxElement);
			}
			else {
				throw new CoreException(BlackBerryTabletCorePlugin.createError(Messages.BlackBerryTabletXML_invalidXML,getFile().getName()));
			}
			NodeList filenameElements = qnxElement.getElementsByTagName(XML_ELEMENT_FILENAME);
			// getElementsByTagName returns a live list, so removing item(0) shrinks it until it is
			// empty; a counting index would skip nodes.
			while(filenameElements.getLength() > 0) {
				qnxElement.removeChild(filenameElements.item(0));
			}
			Map<String,Node> currentPermissionNodes = new HashMap<String,Node>();
			NodeList permissionElements = qnxElement.getElementsByTagName(XML_ELEMENT_PERMISSION);
			for(int i = 0; i < permissionElements.getLength(); i++) {
				// Keyed by text content, so with duplicate IDs only the last node is kept and
				// later removed.
				currentPermissionNodes.put(permissionElements.item(i).getTextContent(), permissionElements.item(i));
			}
			IPermissionSet permissions = getPermissions();
			for(IPermission permission : permissions.getAllPermissions()) {
				Node currentNode = currentPermissionNodes.get(permission.getID());
				if(permissions.isIncluded(permission) && currentNode == null) {
					Element permissionElement = document.createElement(XML_ELEMENT_PERMISSION);
					permissionElement.setTextContent(permission.getID());
					qnxElement.appendChild(permissionElement);
				}
				else if(permissions.isExcluded(permission) && currentNode != null) {
					qnxElement.removeChild(currentNode);
				}
			}
		}
		
		private Document getDocument() {
			return (Document)getModel();
		}
		
		@Override
		protected void doSave() throws CoreException {
			// The DOM must be reconciled with the permission set before it is serialized.
			buildDocument();
			Source source = new DOMSource(getDocument());
			Result result = new StreamResult(getFile().getLocation().toFile());
			try {
				InputStreamReader xslt = new InputStreamReader(BlackBerryTabletXML.class.getResourceAsStream("prettyprint.xslt"));
				Transformer t;
				try {
					t = TransformerFactory.newInstance().newTransformer(new StreamSource(xslt));
				} finally {
					try {
						// The reader is closed once newTransformer has read the stylesheet.
						xslt.close();
					} catch (IOException e) {
						// nothing more can be done here
					}
				}
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				// Requests a two-space indent from processors that honour this Apache extension
				// property.
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				t.transform(source, result);
			} catch (TransformerException te) {
				try {
					Transformer t = TransformerFactory.newInstance().newTransformer();
					t.setOutputProperty(OutputKeys.INDENT, "yes");
					t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
					t.transform(source, result);
				} catch (TransformerException e) {
					BlackBerryTabletCorePlugin.error(NLS.bind(Messages.BlackBerryTabletXML_unableToSerialize,getFile().getName()), e);
					// Logged with the cause, then rethrown so the caller knows the file was not
					// written.
					throw new CoreException(BlackBerryTabletCorePlugin.createError(Messages.BlackBerryTabletXML_unableToSerialize,getFile().getName()));
				}
			} finally {
				// Runs whether or not writing succeeded, so the workspace picks up a file written
				// outside the resources API.
				getFile().refreshLocal(0, null);
			}
		}
		@Override
		public IBBTConfiguration getConfiguration() {
			// DOMImpl provides no configuration.
			return null;
		}
	}

}
