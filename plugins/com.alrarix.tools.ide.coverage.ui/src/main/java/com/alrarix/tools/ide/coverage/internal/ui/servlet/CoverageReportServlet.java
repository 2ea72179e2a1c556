package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

/**
 * A JavaServlet that applies an xslt transform to an xml document and returns the
 * result. The result of the transformation is returned with a content type that
 * is either specified by the stylesheet or based on the method attribute.
 * 
 * Request parameters are passed to the stylesheet as stylesheet parameters.
 */
public class CoverageReportServlet extends HttpServlet
{

    /**
     * Kept for Serializable; instances are not expected to be serialized.
     */
    private static final long		serialVersionUID	= 1L;
	DOMBuilder coverageDOMBuilder;
	
    protected XSLTProperties ourDefaultParameters = null;

    public static final String EOL = System.getProperty("line.separator");
    public static final String FS = System.getProperty("file.separator");

    protected static final String HEADER_NAME = "user-Agent";

    /**
     * Reads the default XSLT parameters from the servlet configuration.
     */
    @Override
	public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        // Defaults are read once per servlet instance. Each request then asks them for debug,
        // stylesheet path and conflict-warning settings.
        ourDefaultParameters = new XSLTProperties(config);
    }

    /**
     * Handles a GET request by transforming the coverage document.
     * 
     * @see HttpServlet
     */
    @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        try {
            // A new factory is made per request because getStylesheet installs a URIResolver on
            // it. A shared factory would carry that resolver into other requests.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            process(tFactory,request,response);
        } catch (Exception ex) {
            log("Exception while processing the coverage report request", ex);
        }
    }

    /**
     * Perform the servlet work given an initialized transformerfactory
     */
    public void process(TransformerFactory tFactory,
            HttpServletRequest request, HttpServletResponse response)
    {

        boolean debug = ourDefaultParameters.isDebug(request);

        long time = 0;
        if (debug) {
            time = System.currentTimeMillis();
        }

        ApplyXSLTListener listener = new ApplyXSLTListener();
        listener.out.println("debug is " + debug);

        // The xml document to transform
        Source xmlSource = null;

        // The xsl stylesheet to apply
        Source xslSource = null;

        /*
         * try to get the xml document; if that fails log what we got and
         * report the error
         */
        try {
            // A null document is turned into a 404 so it takes the same reporting path as a thrown
            // exception.
            if ((xmlSource = getDocument(request, response, listener)) == null) {
                throw new CoverageXSLTException("getDocument() returned null",
                        new NullPointerException(),
                        HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (CoverageXSLTException axe) {
            // The listener trace is appended so the error page shows what was logged before the
            // failure.
            axe.appendMessage(EOL
                    + "getDocument() resulted in CoverageXSLTException" + EOL
                    + listener.getMessage());
            if (debug) {
                writeLog(axe);
            }
            displayException(response, axe, debug);
        }

        /*
         * From this point forward we have a valid xml document
         */
        if (xmlSource != null) {
            try {
                // A stylesheet named by an xml-stylesheet processing instruction in the document
                // wins over the configured one. A configuration failure here is only logged, and
                // the configured path is tried next.
                xslSource = tFactory.getAssociatedStylesheet(xmlSource,
                        null, null, null);
            } catch (TransformerConfigurationException e) {
                if (debug) {
                    writeLog("getAssociatedStylesheet:", -1, e);
                }

            }
            // Falls back to the stylesheet path from the servlet configuration.
            if (xslSource == null) {
                try {
                    xslSource = getStylesheet(tFactory, request, xmlSource,
                            listener);
                } catch (CoverageXSLTException axe) {
                    axe.appendMessage(EOL
                            + "getStylesheet() resulted in CoverageXSLTException"
                            + EOL + listener.getMessage());
                    if (debug) {
                        writeLog(axe);
                    }
                    displayException(response, axe, debug);
                }
            }

            /*
             * transform only if a stylesheet was found; any failure is
             * reported as an internal server error
             */
            try {
                listener.out.println("Performing transformation...");
                // If neither the document nor the configuration names a stylesheet, nothing is
                // written and no error is sent.
                if (xslSource != null) {
                    Templates styleSheet;
                    try {
                        styleSheet = tFactory.newTemplates(xslSource);
                    } finally {
                        closeSource(xslSource);
                    }
                    // find out if we had a method match and if so what it was
                    String contentType = getContentType(styleSheet);
                    // The content type has to be set before getOutputStream is called and the
                    // transform writes, or the container may already have committed the headers.
                    if (contentType != null)
                        response.setContentType(contentType);

                    Transformer transformer = styleSheet.newTransformer();
                    // Every request parameter, including the ones used to select the coverage
                    // element, is offered to the stylesheet.
                    setStylesheetParams(transformer, request);

                    transformer.transform(xmlSource, new StreamResult(response
                            .getOutputStream()));

                    if (debug) {
                        writeLog(listener.getMessage(),
                                HttpServletResponse.SC_OK);
                    }
                }
            } catch (Exception transExc) {
                // Any failure while compiling or running the stylesheet becomes a 500 carrying the
                // listener trace and the cause message.
                CoverageXSLTException axe = new CoverageXSLTException(
                        "Exception occurred during ctor/Transformation:"
                                + EOL + listener.getMessage() + EOL
                                            + transExc.getMessage(),
                        transExc, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                if (debug)
                    writeLog(axe);
                displayException(response, axe, debug);
            }
            if (debug) {
                // Elapsed time is only meaningful in debug mode, because the start time is taken
                // only then.
                time = System.currentTimeMillis() - time;
                writeLog("  No Conflict Warnings = " + ourDefaultParameters.isNoCW(request)
                        + "  " + "Transformation time: " + time + " ms",
                        HttpServletResponse.SC_OK);
            }
        }

    }

    /**
     * Returns the coverage document once it is built, otherwise a progress
     * document that refers back to the current URL.
     */
    protected Source getDocument(HttpServletRequest request,
            HttpServletResponse response, ApplyXSLTListener listener)
            throws CoverageXSLTException
    {
        try {
			// The first request in a session starts the build. Later requests in that session only
			// poll the same monitor.
			DOMBuilderProgressMonitor dpm = DOMBuilderProgressMonitor.getProgressMonitor(request, response);
			// Blocks until the builder has at least begun, so the progress page never shows an
			// unstarted task.
			if (dpm.isDone())
			    return new DOMSource(dpm.getDocument());
			else {			
				// The progress page points back to this same URL and query, so reloading it polls
				// the build again.
				String url = request.getRequestURL().toString()
						+ (request.getQueryString() != null ? "?" + request.getQueryString() : "");
				return new DOMSource(dpm.getProgressDocument(url));
			}
		} catch (Exception e) {
			// Every failure, including CoreException from decoding the parameters, is wrapped for
			// the caller's error path.
			throw new CoverageXSLTException(e);
		}
		
    }

    /**
     * get the stylesheet configured in the default parameters. This method
     * returns null if no stylesheet is configured.
     */

    protected StreamSource getStylesheet(TransformerFactory tFactory,
            HttpServletRequest request, Source xmlSource,
            ApplyXSLTListener listener) throws CoverageXSLTException
    {
        StreamSource xsl;

        try {
            String xslPath;
            // A null path means no stylesheet is configured; process then skips the transform.
            if ((xslPath = ourDefaultParameters.getXSLPath(request)) == null) {
                // no stylesheet configured
                return null;
            } else {
                listener.out
                        .println("Parsing XSL Stylesheet Document from configuration: "
                                + xslPath);

                // The path is a servlet context resource, not a file system path.
                InputStream stream = getServletContext()
                        .getResourceAsStream(xslPath);
                xsl = new StreamSource(stream);
                // Installed so that xsl:include and xsl:import in the stylesheet are also looked
                // up as servlet context resources.
                tFactory.setURIResolver(new SimpleFileResolver(getServletContext()));
            }
        } catch (Exception e) {
            throw new CoverageXSLTException(e);
        }

        return (xsl);
    }

    private static void closeSource(Source source)
    {
        if (source instanceof StreamSource) {
            InputStream in = ((StreamSource) source).getInputStream();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Look for an output method and media type in the stylesheet and return the
     * content type if one is found. The encoding specified in the stylesheet is
     * added as the charset.
     */
    public String getContentType(Templates templates)
    {
        // An explicit media-type wins. For example, media-type "text/html" with encoding "UTF-8"
        // gives "text/html; charset=UTF-8".
        Properties oprops = templates.getOutputProperties();
        String encoding = oprops.getProperty("encoding");
        String media = oprops.getProperty("media-type");
        if (media != null) {
            if (encoding != null)
                return (media + "; charset=" + encoding);
            else
                return (media);
        }

        // Without a media-type, html maps to text/html and text to text/plain; any other method
        // gives text/xml.
        String method = oprops.getProperty("method");
        if (method.equals("html"))
            return ("text/html");
        if (method.equals("text"))
            return ("text/plain");
        return ("text/xml");
    }

    /**
     * Pass the request parameters to the stylesheet.
     * 
     * Only the first value of each parameter is used; parameters that cannot
     * be set are ignored.
     */
    public void setStylesheetParams(Transformer transformer, HttpServletRequest request)
    {
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String paramName = (String) e.nextElement();
            try {

                // Only the first value is passed, so for "a=1&a=2" the parameter a is "1". A
                // failure on one name is swallowed so the rest are still set.
                String[] paramVals = request.getParameterValues(paramName);
                if (paramVals != null) {
                    transformer.setParameter(paramName, paramVals[0]);
                }
            } catch (Exception ex) {
            }
        }

    }

    protected void writeLog(CoverageXSLTException axe)
    {
        writeLog(axe.getMessage(), axe.getStatusCode(), axe.getException());
    }

    protected void writeLog(String msg, int statusCode, Throwable t)
    {
        // With no throwable there is no stack trace to append.
        if (t == null)
            writeLog(msg, statusCode);
        else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Autoflush makes printStackTrace's println calls reach the byte buffer before it is
            // read.
            PrintWriter writer = new PrintWriter(bytes, true);
            System.out.println("Exception is " + t.getClass().getName());
            t.printStackTrace(writer);
            log("HTTP Status Code: " + statusCode + " - " + msg + EOL
                    + bytes.toString());
        }
    }

    protected void writeLog(String msg, int statusCode)
    {
        log("HTTP Status Code: " + statusCode + " - " + msg);
    }

    /**
     * sends the exception as an HTTP error response
     */
    protected void displayException(HttpServletResponse response,
            CoverageXSLTException xse, boolean debug)
    {

        if (debug) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bytes, true);
            xse.getException().printStackTrace(writer);
        }

        // display message for errors here
        response.setContentType("text/html");
        try {
            // The status code chosen by whoever built the exception becomes the HTTP status, and
            // its message becomes the error text.
            response.sendError(xse.getStatusCode(), xse.getMessage());
        } catch (IOException ioe) {
            // catch a possible IOException that we cannot handle in this
            // context.
            System.err
                    .println("IOException is occurring when sendError is called");
        }
    }

    /**
     * get the xsl URL document for that is specified as an associated
     * stylesheet
     */
    public String getXSLURLfromDoc(Source xmlSource, TransformerFactory tFactory)
            throws ParserConfigurationException, SAXException,
            IOException
    {

        String returnURL = null;

        Node sourceTree = null;
        // A DOM source is inspected directly, while a stream source is parsed first. Any other
        // Source type yields null.
        if (xmlSource instanceof DOMSource) {
            sourceTree = (((DOMSource) xmlSource).getNode());
        }else if(xmlSource instanceof StreamSource){
        	// External entities are not resolved and entity references are not expanded while
        	// looking for the processing instruction.
        	DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        	// do not resolve external entities
        	dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	dfactory.setExpandEntityReferences(false);
        	DocumentBuilder docBuilder=dfactory.newDocumentBuilder();
        	sourceTree=docBuilder.parse(((StreamSource)xmlSource).getInputStream());
        }
        if (sourceTree == null)
            return null;

        // Only top-level nodes are scanned. If several text/xsl stylesheet instructions exist, the
        // last one wins.
        for (Node child = sourceTree.getFirstChild(); child != null; child = child
                .getNextSibling()) {
            if (ProcessingInstruction.PROCESSING_INSTRUCTION_NODE == child
                    .getNodeType()) {
                ProcessingInstruction pi = (ProcessingInstruction) child;
                if (pi.getNodeName().equals("xml-stylesheet")) {
                    PIA pia = new PIA(pi);
                    if ("text/xsl".equals(pia.getAttribute("type"))) {
                        returnURL = pia.getAttribute("href");
                    }
                }
            }
        }

        return returnURL;
    }

}
