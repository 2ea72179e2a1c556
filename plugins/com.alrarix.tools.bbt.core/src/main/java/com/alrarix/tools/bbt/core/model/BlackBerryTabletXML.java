/*
 * Keeps a project's descriptor XML file in memory and writes it back, with the SDK's permission
 * set as the editable view of the permission entries it lists. The abstract base loads lazily:
 * public getters call load(), which runs the subclass's doLoad once a model has been set, and
 * save() loads before delegating to doSave. DOMImpl parses the file, or a template stream when the
 * file does not exist, into a DOM Document. It then resets the permission set to match the
 * permission elements under the single qnx element. On save it reconciles those elements with the
 * set, then serializes the document back to the file.
 */
package com.alrarix.tools.bbt.core.model;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.permissions.IPermission;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the target file, its SDK and that SDK's permission set; subclasses supply parsing,
 * configuration and saving, and call setModel from doLoad.
 */
public abstract class BlackBerryTabletXML {

	public static final String FILE_NAME = "bar-descriptor.xml"; //$NON-NLS-1$
	public static final String ALTERNATE_FILE_NAME = "blackberry-tablet.xml"; //$NON-NLS-1$

	private static final String XML_ELEMENT_QNX = "qnx"; //$NON-NLS-1$
	private static final String XML_ELEMENT_PERMISSION = "permission"; //$NON-NLS-1$
	private static final String XML_ELEMENT_FILENAME = "filename"; //$NON-NLS-1$

	private final IFile xml;
	private final IBlackBerryTabletSDKDescriptor sdk;
	private final IPermissionSet permissions;

	/**
	 * Null until a subclass calls setModel; isLoaded and load() decide whether parsing still has
	 * to happen by testing it.
	 */
	private Object model;

	public BlackBerryTabletXML(final IFile xml, final IBlackBerryTabletSDKDescriptor sdk) {
		this(xml, sdk, null);
	}

	/**
	 * A non-null template is parsed at once. A CoreException from doLoad is logged rather than
	 * thrown, so the object is still built, just without a model.
	 */
	public BlackBerryTabletXML(final IFile xml, final IBlackBerryTabletSDKDescriptor sdk,
			final InputStream template) {
		if (xml == null) {
			throw new IllegalArgumentException("no xml file");
		}
		this.xml = xml;
		this.sdk = sdk;
		// Fetched once here and kept for the object's life; loading and saving change this same
		// set in place.
		this.permissions = sdk.getPermissions();
		if (template != null) {
			try {
				doLoad(template);
			} catch (final CoreException e) {
				BlackBerryTabletCorePlugin.log(e.getStatus());
			}
		}
	}

	protected final boolean isLoaded() {
		return model != null;
	}

	/**
	 * If doLoad leaves the model unset, the next call to any loading getter tries to parse again.
	 */
	protected final void load() {
		if (!isLoaded()) {
			try {
				doLoad(getTemplate());
			} catch (final CoreException e) {
				BlackBerryTabletCorePlugin.log(e.getStatus());
			}
		}
	}

	/**
	 * Default is no template, so a lazy load of a missing file gets a null stream.
	 */
	protected InputStream getTemplate() {
		return null;
	}

	protected abstract void doLoad(final InputStream template) throws CoreException;

	public final IBlackBerryTabletSDKDescriptor getSDK() {
		return sdk;
	}

	protected final void setModel(final Object model) {
		this.model = model;
	}

	/**
	 * May still return null when parsing failed, because load() only logs the error.
	 */
	public final Object getModel() {
		load();
		return model;
	}

	public final IProject getProject() {
		return xml.getProject();
	}

	public final IFile getFile() {
		return xml;
	}

	public IPermissionSet getPermissions() {
		load();
		return getPermissionSet();
	}

	protected final IPermissionSet getPermissionSet() {
		return permissions;
	}

	public IBBTConfiguration getConfiguration() {
		load();
		return doGetConfiguration();
	}

	protected abstract IBBTConfiguration doGetConfiguration();

	/**
	 * load() runs first so doSave always works on a parsed model and permission state, not an
	 * empty one.
	 */
	public void save() throws CoreException {
		load();
		doSave();
	}

	protected abstract void doSave() throws CoreException;

	/**
	 * DOM-backed implementation whose model is an org.w3c.dom.Document.
	 */
	public static class DOMImpl extends BlackBerryTabletXML {

		public DOMImpl(final IFile xml, final IBlackBerryTabletSDKDescriptor sdk) {
			super(xml, sdk);
		}

		public DOMImpl(final IFile xml, final IBlackBerryTabletSDKDescriptor sdk, final InputStream template) {
			super(xml, sdk, template);
		}

		/**
		 * The file on disk takes precedence over the template. With neither available, an empty
		 * Document becomes the model. Any exception, including the CoreException thrown below for
		 * a wrong qnx count, is caught and logged, so the model stays unset.
		 */
		@Override
		protected void doLoad(final InputStream template) {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final IFile xml = getFile();
			final IPermissionSet permissions = getPermissionSet();
			try {
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$

				final InputStream instream;
				if (xml.exists()) {
					instream = new FileInputStream(new File(xml.getLocation().toOSString()));
				} else {
					instream = template;
				}

				final DocumentBuilder builder = factory.newDocumentBuilder();
				final Document document;
				if (instream != null) {
					try {
						document = builder.parse(instream);
					} finally {
						// Only the file stream opened here is closed; the template stream is left
						// to whoever passed it in.
						if (instream != template) {
							closeQuietly(instream);
						}
					}
					final NodeList nodes = document.getElementsByTagName(XML_ELEMENT_QNX);
					// Exactly one qnx element is accepted. Zero or two or more abort the load.
					if (nodes.getLength() != 1) {
						throw new CoreException(
								BlackBerryTabletCorePlugin.createError(Messages.BlackBerryTabletXML_invalidXML,
										getFile().getName()));
					}
					// Every permission is first marked excluded, so only IDs listed in the file
					// end up included.
					for (final IPermission next : permissions.getAllPermissions()) {
						permissions.exclude(next);
					}
					final NodeList permNodes =
							((Element) nodes.item(0)).getElementsByTagName(XML_ELEMENT_PERMISSION);
					// Each permission element's text is matched against the set's IDs. With
					// elements "a" and "x" and a set holding "a" and "b", only "a" is included,
					// and "x" is ignored.
					for (int i = 0; i < permNodes.getLength(); i++) {
						for (final IPermission next : permissions.getAllPermissions()) {
							if (next.getID().equals(((Element) permNodes.item(i)).getTextContent())) {
								permissions.include(next);
								break;
							}
						}
					}
				} else {
					document = builder.newDocument();
				}
				setModel(document);
			} catch (final Exception e) {
				BlackBerryTabletCorePlugin.error(NLS.bind(Messages.BlackBerryTabletXML_invalidXML2,
						getFile().getName(), e.getLocalizedMessage()), e);
			}
		}

		/**
		 * Brings the qnx element in line with the permission set: it creates qnx if absent, drops
		 * all filename children, and adds or removes permission elements.
		 */
		private void buildDocument() throws CoreException {
			final Document document = getDocument();
			if (document == null) {
				throw new CoreException(BlackBerryTabletCorePlugin.createError(
						Messages.BlackBerryTabletXML_invalidXML, getFile().getName()));
			}
			final Element qnxElement;
			final NodeList qnxElements = document.getElementsByTagName(XML_ELEMENT_QNX);
			if (qnxElements.getLength() == 1) {
				qnxElement = (Element) qnxElements.item(0);
			} else if (qnxElements.getLength() == 0) {
				// An empty document gets a new qnx element as its root.
				qnxElement = document.createElement(XML_ELEMENT_QNX);
				document.appendChild(qnxElement);

			} else {
				throw new CoreException(BlackBerryTabletCorePlugin.createError(
						Messages.BlackBerryTabletXML_invalidXML, getFile().getName()));
			}

			// Remove all filename nodes.
			final NodeList filenameElements = qnxElement.getElementsByTagName(XML_ELEMENT_FILENAME);
			// The NodeList from getElementsByTagName is live, so removing item(0) shrinks it and
			// the loop ends once none remain.
			while (filenameElements.getLength() > 0) {
				qnxElement.removeChild(filenameElements.item(0));
			}

			// Keyed by element text. If an ID appears twice, the later node replaces the earlier
			// one in the map, so only that later node can be removed below.
			final Map<String, Node> currentPermissionNodes = new HashMap<String, Node>();
			final NodeList permissionElements = qnxElement.getElementsByTagName(XML_ELEMENT_PERMISSION);
			for (int i = 0; i < permissionElements.getLength(); i++) {
				currentPermissionNodes.put(permissionElements.item(i).getTextContent(),
						permissionElements.item(i));
			}

			final IPermissionSet permissions = getPermissions();
			for (final IPermission permission : permissions.getAllPermissions()) {
				final Node currentNode = currentPermissionNodes.get(permission.getID());
				// Only elements that are missing get added and only those present get removed, so
				// entries already in the file are kept in their place.
				if (permissions.isIncluded(permission) && currentNode == null) {
					final Element permissionElement = document.createElement(XML_ELEMENT_PERMISSION);
					permissionElement.setTextContent(permission.getID());
					qnxElement.appendChild(permissionElement);
				} else if (permissions.isExcluded(permission) && currentNode != null) {
					qnxElement.removeChild(currentNode);
				}
			}
		}

		private Document getDocument() {
			return (Document) getModel();
		}

		private static void closeQuietly(final Closeable closeable) {
			try {
				closeable.close();
			} catch (final IOException e) {
				// nothing more can be done here
			}
		}

		/**
		 * Writes through an XSLT stylesheet loaded from the class's package resources. If that
		 * transform fails, it retries with an identity transformer, and only a second failure is
		 * thrown as CoreException.
		 */
		@Override
		protected void doSave() throws CoreException {
			buildDocument();

			final Source source = new DOMSource(getDocument());
			final Result result = new StreamResult(getFile().getLocation().toFile());

			try {
				final InputStreamReader stylesheet = new InputStreamReader(BlackBerryTabletXML.class
						.getResourceAsStream("prettyprint.xslt")); //$NON-NLS-1$
				final Transformer transformer;
				try {
					transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet));
				} finally {
					closeQuietly(stylesheet);
				}

				// The indent amount is an Apache-specific output property that sets two spaces per
				// level.
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

				transformer.transform(source, result);
			} catch (final TransformerException e) {
				try {
					final Transformer transformer = TransformerFactory.newInstance().newTransformer();

					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

					transformer.transform(source, result);
				} catch (final TransformerException ex) {
					BlackBerryTabletCorePlugin.error(NLS.bind(
							Messages.BlackBerryTabletXML_unableToSerialize, getFile().getName()), ex);
					throw new CoreException(BlackBerryTabletCorePlugin.createError(
							Messages.BlackBerryTabletXML_unableToSerialize, getFile().getName()));
				}
			} finally {
				// Runs on success and failure alike, so the workspace picks up whatever was
				// written to the file's location.
				getFile().refreshLocal(IResource.DEPTH_ZERO, null);
			}
		}

		/**
		 * Provides no configuration, so getConfiguration returns null for this implementation.
		 */
		@Override
		protected IBBTConfiguration doGetConfiguration() {
			return null;
		}

	}

}
