package com.alrarix.tools.ide.packages.core.sourcepackage;

import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.utils.DOMUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The description of a source package (source.xml):
 * <pre>
 * &lt;package id="..." type="source|bsp"&gt;
 *   &lt;title/&gt; &lt;release/&gt; &lt;description/&gt; &lt;vendor/&gt;
 *   &lt;target version="..." cpu="..." variant="..."/&gt;
 *   &lt;bsp .../&gt;   (see BSP)
 * &lt;/package&gt;
 * </pre>
 */
public class SourcePackage {

	/** Package type of a board support package; other packages hold sources only. */
	public static final int BSP_PACKAGE = 1;
	public static final int SOURCE_PACKAGE = 0;

	Element root;
	Element target;
	BSP bsp;

	/**
	 * The caller keeps ownership of the stream; it is not closed here.
	 */
	public SourcePackage(InputStream stream) throws PackagesException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			root = factory.newDocumentBuilder().parse(stream).getDocumentElement();
		} catch (ParserConfigurationException pce) {
			throw new PackagesException("Parser Configuration Error: " + pce.getMessage());
		} catch (SAXException se) {
			throw new PackagesException("Badly formed XML document: " + se.getMessage());
		} catch (IOException ioe) {
			throw new PackagesException("IOException: " + ioe.getMessage());
		}
		if (!root.getNodeName().equals("package")) //$NON-NLS-1$
			throw new PackagesException("Given file is not a source package description.");
		target = DOMUtil.getFirstChildElement(root, "target"); //$NON-NLS-1$
		bsp = new BSP(DOMUtil.getFirstChildElement(root, "bsp")); //$NON-NLS-1$
	}

	public String getPackageID() {
		return root.getAttribute("id"); //$NON-NLS-1$
	}

	public int getPackageType() {
		return "bsp".equals(root.getAttribute("type")) ? BSP_PACKAGE : SOURCE_PACKAGE; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTitle() {
		return DOMUtil.getChildText(root, "title"); //$NON-NLS-1$
	}

	public String getRelease() {
		return DOMUtil.getChildText(root, "release"); //$NON-NLS-1$
	}

	public String getDescription() {
		return DOMUtil.getChildText(root, "description"); //$NON-NLS-1$
	}

	public String getVendor() {
		return DOMUtil.getChildText(root, "vendor"); //$NON-NLS-1$
	}

	public String getTargetVersion() {
		return target == null ? "" : target.getAttribute("version"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTargetCPU() {
		return target == null ? "" : target.getAttribute("cpu"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getTargetCPUVariant() {
		return target == null ? "" : target.getAttribute("variant"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the BSP part; of type 0 with no imports when the package has none
	 */
	public BSP getBSP() {
		return bsp;
	}

	/**
	 * @return the name of the startup program of the BSP, or an empty string
	 */
	public String getStartup() {
		return bsp.getAttribute("startup"); //$NON-NLS-1$
	}

	/**
	 * @return the name of the initial program loader of the BSP, or an empty string
	 */
	public String getIpl() {
		return bsp.getAttribute("ipl"); //$NON-NLS-1$
	}
}
