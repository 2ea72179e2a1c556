/*
 * Builds an XML description of library functions for hover help and writes it to a file. A caller
 * passes FunctionDef objects to setFunctionDefinitions and then calls persist, which fills the DOM
 * document made in the constructor through buildDocument and serializes it through an XSLT
 * stylesheet loaded from the class's resources. Each function becomes a construct element wrapping
 * a function element with optional prototype and headers children and a synopsis. Functions must
 * be set before persist, because the list is read only while the document is built.
 */
package com.alrarix.tools.ide.apidocs;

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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LibHoverXML
{
    //XML constants for the libhover
    private static final String XML_ELEMENT_DESCRIPTIONS = "descriptions";
    private static final String XML_ELEMENT_CONSTRUCT = "construct";
    private static final String XML_ATTR_CONSTRUCT_ID = "id";
    private static final String XML_ATTR_CONSTRUCT_TYPE = "type";
    private static final String XML_ATTR_CONSTRUCT_TYPE_VAL_FUNCTION = "function";
    private static final String XML_ELEMENT_FUNCTION = "function";
    private static final String XML_ATTR_FUNCTION_RETURNTYPE = "returntype";
    private static final String XML_ELEMENT_PROTOTYPE = "prototype";
    private static final String XML_ELEMENT_PARAMETER = "parameter";
    private static final String XML_ATTR_PARAMETER_CONTENT = "content";
    private static final String XML_ELEMENT_HEADERS = "headers";
    private static final String XML_ELEMENT_HEADER = "header";
    private static final String XML_ATTR_HEADER_FILENAME = "filename";
    private static final String XML_ELEMENT_SYNOPSIS = "synopsis";
    
    private static final String CONSTRUCT_FUNCTION_PREFIX = "function-";
    
    private Document document;
    /**
     * Starts empty, so persist without a prior setFunctionDefinitions call writes a root element
     * with no constructs.
     */
    private List<FunctionDef> functions;
    
    /**
     * Creates the empty DOM document that buildDocument later fills; builder setup errors are
     * caught and printed here, not thrown.
     */
    public LibHoverXML() throws CoreException
    {
        functions = new ArrayList<FunctionDef>();
        try
        {
            //Setup the document to build the XML
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
        }
        catch (Exception e)
        {
            System.out.println("uh oh");
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces any earlier list with a new ArrayList holding the same elements, so later changes
     * to the caller's collection do not alter the output; a null collection throws
     * NullPointerException from the ArrayList constructor.
     */
    public void setFunctionDefinitions(Collection<FunctionDef> functions)
    {
        this.functions = new ArrayList<FunctionDef>(functions);
    }
    
    /**
     * Builds the document tree, then runs it through the prettyprint stylesheet into the file at
     * path, overwriting or creating it.
     */
    public void persist(String path) throws CoreException
    {
        buildDocument(document);
        
        //Set up the XSL to transform the document for readability
        final Source source = new DOMSource(document);
        final File outXMLFile = new File(path);
        // The file's URI makes a relative path absolute against the working directory, so
        // "out/lib.xml" becomes the working directory path followed by "/out/lib.xml".
        final Result result = new StreamResult(outXMLFile.toURI().getPath());
        InputStreamReader xslReader = null;
        try
        {
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The stylesheet name is resolved relative to this class's package in the classpath.
            xslReader = new InputStreamReader(LibHoverXML.class
                    .getResourceAsStream("prettyprint.xslt"));
            final Transformer transformer = transformerFactory.newTransformer(new StreamSource(xslReader));
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Asks for two spaces per nesting level from processors that honor this extension
            // output property; others ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
        }
        catch (TransformerException e)
        {
            // Transformation failures reach callers as an error CoreException whose plugin id is
            // this package's name, with the original exception kept as cause.
            throw new CoreException(new Status(IStatus.ERROR, LibHoverXML.class.getPackage().getName(), e.getMessage(), e));
        }
        finally
        {
            // The reader is closed whether or not the transform failed; a close failure is only
            // printed so it does not replace the transform's outcome.
            if (xslReader != null)
            {
                try
                {
                    xslReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Appends one root element to doc, then one construct subtree per function in list order.
     */
    private void buildDocument(Document doc) throws CoreException
    {
        //Root element "descriptions"
        Element descriptionElement = doc.createElement(XML_ELEMENT_DESCRIPTIONS);
        doc.appendChild(descriptionElement);
        
        for (FunctionDef function : functions)
        {
            //HoverXML::"construct" with attributes 'id' and 'type'
            //   id is "function-" followed by the name of the function
            //   type is "function"
            Element construct = doc.createElement(XML_ELEMENT_CONSTRUCT);
            // A function named "printf" gets the id "function-printf".
            construct.setAttribute(XML_ATTR_CONSTRUCT_ID, CONSTRUCT_FUNCTION_PREFIX + function.getFunctionName());
            construct.setAttribute(XML_ATTR_CONSTRUCT_TYPE, XML_ATTR_CONSTRUCT_TYPE_VAL_FUNCTION);
            descriptionElement.appendChild(construct);
            
            //HoverXML::"construct"::"function" with attribute 'returntype' equal to function's returntype
            Element functionElement = doc.createElement(XML_ELEMENT_FUNCTION);
            functionElement.setAttribute(XML_ATTR_FUNCTION_RETURNTYPE, function.getReturnType());
            construct.appendChild(functionElement);
            
            //HoverXML::"construct"::"function"::"prototype"
            //   The prototype element and the parameters do not appear at all for functions that have no parameters
            if (!function.getParameters().isEmpty())
            {
                Element prototypeElement = doc.createElement(XML_ELEMENT_PROTOTYPE);
                functionElement.appendChild(prototypeElement);
                
                for (String param : function.getParameters())
                {
                    //HoverXML::"construct"::"function"::"prototype"::"parameter" with attribute 'content' equal to the parameter string 
                    Element paramElement = doc.createElement(XML_ELEMENT_PARAMETER);
                    paramElement.setAttribute(XML_ATTR_PARAMETER_CONTENT, param);
                    prototypeElement.appendChild(paramElement);
                }
            }
            
            //HoverXML::"construct"::"function"::"headers"
            if (!function.getIncludeList().isEmpty())
            {
                Element headersElement = doc.createElement(XML_ELEMENT_HEADERS);
                functionElement.appendChild(headersElement);
                
                for (String header : function.getIncludeList())
                {
                    //HoverXML::"construct"::"function"::"headers"::"header" with attribute 'filename' equal to the header path
                    Element headerElement = doc.createElement(XML_ELEMENT_HEADER);
                    headerElement.setAttribute(XML_ATTR_HEADER_FILENAME, header);
                    headersElement.appendChild(headerElement);
                }
            }

            //HoverXML::"construct"::"function"::"synopsis"
            Element synopsisElement = doc.createElement(XML_ELEMENT_SYNOPSIS);
            synopsisElement.setTextContent(function.getSynopsis());
            functionElement.appendChild(synopsisElement);
        }
    }
}
