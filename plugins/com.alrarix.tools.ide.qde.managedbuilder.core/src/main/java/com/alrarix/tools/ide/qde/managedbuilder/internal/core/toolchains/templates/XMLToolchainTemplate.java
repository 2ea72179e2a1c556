/*
 * Parses an XML template once, in the constructor, into a tree of template elements held by a
 * TemplateContext. Each generate call then resolves that tree against one toolchain. During
 * parsing, a SAX handler keeps a stack of open elements. Elements in the template namespace become
 * control elements built by createControlElement. Every other element becomes a plain
 * TemplateElement that carries all of its attributes. The handler sends each new element to the
 * context as a top-level element or a fragment, or attaches it as a child of the element still
 * open.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLToolchainTemplate implements IToolchainTemplate {

    /**
     * The namespace that marks control elements; it is compared with the URI that the
     * namespace-aware parser reports for each element.
     */
    private static final String TEMPLATE_NSURI = "http://www.qnx.org/schema/mbsTemplate/2009"; //$NON-NLS-1$

    private final TemplateKind kind;

    /**
     * This context is filled by the constructor and reused by every generate call, which
     * re-initializes it before resolving, so all calls share one context.
     */
    private TemplateContext context;

    private static class ContextHandler extends DefaultHandler {

        private final TemplateContext context;

        /**
         * The elements currently open, innermost last; element always mirrors the last entry, and
         * is null when nothing is open.
         */
        private final List<ITemplateElement> stack;

        private ITemplateElement element;

        ContextHandler(TemplateContext context) {
            this.context = context;
            this.stack = new ArrayList<ITemplateElement>();
        }

        /**
         * With nothing open, the element becomes top-level in the context. A nested fragment is
         * handed to the context instead of to its parent. Any other element is added as a child of
         * the innermost open element. In every case it is then pushed as the new innermost
         * element.
         */
        private ITemplateElement push(ITemplateElement element) {
            if (this.element == null) {
                context.addElement(element);
            } else if (element.isFragment()) {
                context.addFragment(element);
            } else {
                this.element.addChild(element);
            }
            this.element = element;
            stack.add(element);
            return element;
        }

        /**
         * Relies on SAX pairing each endElement with a startElement, so the stack is never empty
         * here. With a size of 2, element becomes stack.get(0); with a size of 1 it becomes null.
         */
        private ITemplateElement pop() {
            ITemplateElement result = element;
            int size = stack.size();
            stack.remove(size - 1);
            element = size > 1 ? stack.get(size - 2) : null;
            return result;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Namespace awareness is switched on in the constructor, so uri and localName are
            // filled in and the prefix never affects the choice.
            if (TEMPLATE_NSURI.equals(uri)) {
                push(createControlElement(localName, attributes));
            } else {
                push(createTemplateElement(localName, attributes));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            pop();
        }
    }

    public XMLToolchainTemplate(TemplateKind kind, URL url) throws CoreException {
        this.kind = kind;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser;
        InputStream input = null;
        try {
            // external entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            parser = factory.newSAXParser();
        } catch (Exception e) {
            throw new CoreException(Activator.status(IStatus.ERROR, "Failed to create XML parser.", e)); //$NON-NLS-1$
        }
        try {
            input = url.openStream();
            // The context is created just before parsing. Because any parse failure makes the
            // constructor throw, no template exists with a partly built context.
            context = new TemplateContext();
            // The IllegalArgumentException thrown for an unknown control element is not caught
            // here, so it propagates out of the constructor unwrapped.
            parser.parse(input, new ContextHandler(context));
        } catch (SAXException e) {
            throw new CoreException(Activator.status(IStatus.ERROR, "Error parsing XML template.", e)); //$NON-NLS-1$
        } catch (IOException e) {
            throw new CoreException(Activator.status(IStatus.ERROR, "Error reading XML template file.", e)); //$NON-NLS-1$
        } finally {
            // A failure while closing the stream is ignored, so it never hides the result or the
            // exception from parsing.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public Collection<IManagedConfigElement> generate(IForeignToolchain toolchain) {
        // initialize must run before any element resolves, so that the context reflects this kind
        // and toolchain.
        context.initialize(kind, toolchain);
        Collection<IManagedConfigElement> result = new ArrayList<IManagedConfigElement>(context.getElements().size());
        for (ITemplateElement next : context.getElements()) {
            // A many-valued element adds all of its results, possibly none. A single element adds
            // its result only when that result is not null, so the output can be smaller than the
            // number of top-level elements used as the initial capacity.
            if (next.isMany()) {
                result.addAll(next.resolveMany(context));
            } else {
                IManagedConfigElement resolved = next.resolve(context);
                if (resolved != null) {
                    result.add(resolved);
                }
            }
        }
        return result;
    }

    /**
     * Attributes are keyed by qualified name, so a prefixed attribute such as xsi:type keeps its
     * prefix. Values are copied as text, unresolved.
     */
    static ITemplateElement createTemplateElement(String name, Attributes attributes) {
        TemplateElement result = new TemplateElement(name);
        int attCount = attributes.getLength();
        for (int i = 0; i < attCount; i++) {
            result.setAttribute(attributes.getQName(i), attributes.getValue(i));
        }
        return result;
    }

    /**
     * Maps a control element's local name to its element class. Some names share a class: variable
     * and param both declare a variable, then and else are both plain containers, and case and
     * default both become a CaseElement. A missing attribute gives null from Attributes.getValue,
     * so default normally receives a null value.
     */
    static ITemplateElement createControlElement(String name, Attributes attributes) {
        ITemplateElement result;
        if ("toolchainTemplate".equals(name)) { //$NON-NLS-1$
            result = new ContainerElement(name);
        } else if ("variable".equals(name)) { //$NON-NLS-1$
            result = new VariableDeclarationElement(name, attributes.getValue("name"), //$NON-NLS-1$
                    attributes.getValue("value"), attributes.getValue("literal")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("if".equals(name)) { //$NON-NLS-1$
            result = new IfThenElseElement(name);
        } else if ("then".equals(name) //$NON-NLS-1$
                || "else".equals(name)) { //$NON-NLS-1$
            result = new ContainerElement(name);
        } else if ("switch".equals(name)) { //$NON-NLS-1$
            result = new SwitchElement(name, attributes.getValue("on")); //$NON-NLS-1$
        } else if ("case".equals(name) //$NON-NLS-1$
                || "default".equals(name)) { //$NON-NLS-1$
            result = new CaseElement(name, attributes.getValue("value")); //$NON-NLS-1$
        } else if ("for".equals(name)) { //$NON-NLS-1$
            result = new ForLoopElement(name, attributes.getValue("iterator"), attributes.getValue("in")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("iterate".equals(name)) { //$NON-NLS-1$
            result = new IterateElement(name);
        } else if ("in".equals(name)) { //$NON-NLS-1$
            result = new IteratorValueElement(name, attributes.getValue("value"), //$NON-NLS-1$
                    attributes.getValue("literal")); //$NON-NLS-1$
        } else if ("and".equals(name)) { //$NON-NLS-1$
            result = new BooleanAndElement(name);
        } else if ("or".equals(name)) { //$NON-NLS-1$
            result = new BooleanOrElement(name);
        } else if ("not".equals(name)) { //$NON-NLS-1$
            result = new BooleanNotElement(name);
        } else if ("equals".equals(name)) { //$NON-NLS-1$
            result = new EqualsElement(name, attributes.getValue("value1"), attributes.getValue("value2")); //$NON-NLS-2$ //$NON-NLS-1$
        } else if ("contains".equals(name)) { //$NON-NLS-1$
            result = new ContainsElement(name, attributes.getValue("value1"), attributes.getValue("value2")); //$NON-NLS-2$ //$NON-NLS-1$
        } else if ("startsWith".equals(name)) { //$NON-NLS-1$
            result = new StartsWithElement(name, attributes.getValue("value1"), attributes.getValue("value2")); //$NON-NLS-2$ //$NON-NLS-1$
        } else if ("endsWith".equals(name)) { //$NON-NLS-1$
            result = new EndsWithElement(name, attributes.getValue("value1"), attributes.getValue("value2")); //$NON-NLS-2$ //$NON-NLS-1$
        } else if ("isTrue".equals(name)) { //$NON-NLS-1$
            result = new IsTrueElement(name, attributes.getValue("value")); //$NON-NLS-1$
        } else if ("isFalse".equals(name)) { //$NON-NLS-1$
            result = new IsFalseElement(name, attributes.getValue("value")); //$NON-NLS-1$
        } else if ("isDefined".equals(name)) { //$NON-NLS-1$
            result = new IsDefinedElement(name, attributes.getValue("variable")); //$NON-NLS-1$
        } else if ("gcccapability".equals(name)) { //$NON-NLS-1$
            // Passes every attribute through as a map rather than naming specific ones.
            result = new GCCCapabilityElement(name, toMap(attributes));
        } else if ("template".equals(name)) { //$NON-NLS-1$
            result = new FragmentElement(name, attributes.getValue("id")); //$NON-NLS-1$
        } else if ("include".equals(name)) { //$NON-NLS-1$
            result = new IncludeElement(name, attributes.getValue("id")); //$NON-NLS-1$
        } else if ("param".equals(name)) { //$NON-NLS-1$
            result = new VariableDeclarationElement(name, attributes.getValue("name"), //$NON-NLS-1$
                    attributes.getValue("value"), attributes.getValue("literal")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("value".equals(name)) { //$NON-NLS-1$
            result = new VariableValueElement(name, attributes.getValue("value"), attributes.getValue("literal")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            throw new IllegalArgumentException("no such control element: " + name); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Keys are qualified names. Duplicates cannot occur because well-formed XML forbids repeating
     * an attribute.
     */
    static Map<String, String> toMap(Attributes attributes) {
        Map<String, String> result = new HashMap<String, String>();
        int attCount = attributes.getLength();
        for (int i = 0; i < attCount; i++) {
            result.put(attributes.getQName(i), attributes.getValue(i));
        }
        return result;
    }
}
