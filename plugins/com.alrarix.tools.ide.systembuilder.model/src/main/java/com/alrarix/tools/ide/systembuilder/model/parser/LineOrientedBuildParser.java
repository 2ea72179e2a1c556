package com.alrarix.tools.ide.systembuilder.model.parser;

import com.google.common.collect.ImmutableMap;
import com.alrarix.tools.ide.emf.parser.AbstractLineOrientedParser;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.impl.FileOperations;
import com.alrarix.tools.ide.systembuilder.model.build.util.AttributeValueFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;

import java.util.Map;

/**
 * The LineOrientedBuildParser class is used to parse build descriptor files and produce a build model.
 */
public class LineOrientedBuildParser extends AbstractLineOrientedParser<BuildModel> {

    /**
     * States and character classes are single bits, so classes can be OR-ed into readUntil stop
     * masks. classOf also returns the unnamed bits 1, 2, 4 and 8 (end of input, blank, comment,
     * escape), so new classes must use higher bits. State 1 is the start state, and 0 ends the
     * in-line or script loop.
     */
    private static final int STATE_ENTRY = 2;
    private static final int STATE_INLINE = 4;
    private static final int STATE_SCRIPT = 8;
    private static final int CLASS_BRACKET = 16;
    private static final int CLASS_BRACE = 32;
    private static final int CLASS_EQUALS = 64;
    private static final int CLASS_AMPERSAND = 128;
    private static final int CLASS_QUOTE = 256;

    private final BuildFactory factory;
    private final AttributeValueFactory valueFactory;

    public LineOrientedBuildParser() {
        this.factory = BuildFactory.eINSTANCE;
        this.valueFactory = new AttributeValueFactory(factory);
        this.abbreviations = createAbbreviations();
    }

    public LineOrientedBuildParser(ILocationInfo locations) {
        this(BuildFactory.eINSTANCE, locations);
    }

    public LineOrientedBuildParser(BuildFactory factory, ILocationInfo locations) {
        super(locations);
        this.factory = factory;
        this.valueFactory = new AttributeValueFactory(factory);
        this.abbreviations = createAbbreviations();
    }

   
    /**
     * Both the start state 1 and STATE_ENTRY parse an entry; any other state is returned
     * unchanged.
     */
    protected int handleState(int state) {
        int result = state;
        
        switch (state) {
            case 1: // start state
            case STATE_ENTRY:
                result = parseEntry();
                break;
            case STATE_INLINE:
                result = parseInlineContent();
                break;
            case STATE_SCRIPT:
                result = parseCommand();
                break;
        }
        
        return result;
    }

    /**
     * Parse an entry in the buildmodel into the current section. Return the next state which in this
     * implementation is always {@link #STATE_ENTRY}
     * 
     * @return next state
     */
    private int parseEntry() {
        if (!skip()) {
            AttributeSet attributes = null;
            
            // The attribute set is added as its own entry before the file is parsed, so a line
            // holding only "[...]" still keeps it.
            if (peek() == '[') {
                attributes = parseAttributes();
                currentModel.getEntry().add(attributes);
            }
            if (!skip()) {
                // The attributes are passed so FileOperations.isScript can tell a script from
                // plain in-line contents.
                File file = parseFile(attributes);
                if (file != null) {
                	file.setOwnedAttributeSet(attributes);
                    currentModel.getEntry().add(file);
                }
            }
        }
        
        return STATE_ENTRY;
    }

    /** The attribute set currently being parsed */
    private AttributeSet currentAttributes;

    /**
     * Parse a sequence of attributes in a buildmodel. Returns the sequence as an attribute set.
     * 
     * @return attribute set.
     */
    private AttributeSet parseAttributes() {
        // The mark is taken before "[" is consumed, so the set's location covers both brackets.
        int mark = column;
        consume();
        
        AttributeSet result = getFactory().createAttributeSet();
        // parseAttribute adds to this field. It is reset to null on both exits.
        currentAttributes = result;
        
        while (!atEnd()) {
            skip();
            switch (peek()) {
                default:
                    parseAttribute();
                    break;
                case ']':
                    consume();
                    // At the end of the attributes
                    currentAttributes = null;
                    locate(result, lineNo, mark, lineNo, column);
                    return result;
            }
        }
        
        // If the line ends without "]", the set is returned with the attributes read so far, and
        // no diagnostic is reported.
        currentAttributes = null;
        locate(result, lineNo, mark, lineNo, column);
        return result;
    }

    /**
     * Parse a single attribute in an attribute sequence and add it to the parse attribute list.
     */
    private void parseAttribute() {
        boolean conditional = false;
        Boolean set = null;
        String name = null;
        String value = null;
        
        int start = column;
        char ch = read();
        
        switch (ch) {
            default:
                // No condition
                break;
            case '?':
                conditional = true;
                ch = read();
                break;
        }
        
        switch (ch) {
            default:
                // No +/-, so leave attribute type
                unread();
                break;
            case '+':
                set = true;
                break;
            case '-':
                set = false;
                break;
            // read() yields 0 at end of input. In that case set stays null and nothing is unread.
            case 0:
                break;
        }
        
        // Stop at '=', brackets or blanks (class 2)
        name = readUntil(CLASS_EQUALS | CLASS_BRACKET | 2);
        skip();
        
        if (lookingAt(CLASS_EQUALS)) {
            consume();
            skip();
            value = readAttributeValue();
        }
        
        Attribute attr = null;
        // "+name=v" gives a boolean attribute with a value, "name=v" a value attribute and "+name"
        // a boolean attribute. A bare name is reported.
        if (value != null && set != null) {
            attr = createBooleanWithValueAttribute(name, set, value);
        }
        else if (value != null) {
            attr = createValueAttribute(name, value);
        }
        else if (set != null) {
            attr = createBooleanAttribute(name, set);
        }
        else {
            report(lineNo, start, lineNo, column, "Ill-formed attribute specification");
            // Consumes one more character, when nothing was read, so parseAttributes moves on
            // after an ill-formed attribute.
            if (column == start) {
                read();
            }
        }
        
        if (attr != null) {
            attr.setConditional(conditional);
            currentAttributes.getAttribute().add(attr);
        }
    }

    /**
     * Parses an attribute's value. Usually, this is the text up to the next attribute or the ']'. The exception is when
     * the value is a quoted string. In that case, the quoted string is returned including its quotation marks.
     *  
     * @return the attribute value's as a string
     */
    private String readAttributeValue() {
        // A quoted value keeps its quotation marks in the returned text.
        skip();
        // Unquoted values stop at brackets or blanks (class 2)
        return lookingAt(CLASS_QUOTE) ? readQuotedString() : readUntil(CLASS_BRACKET | 2);
    }

    /**
     * Parse a file specification
     * 
     * @param attributes   the list of parsed attributes attached to the file
     * @return the parsed file, or null if there is none or it is ill-formed
     */
    private File parseFile(AttributeSet attributes) {
        File result = null;
        
        if (!skip()) {
            int markLine = lineNo;
            int markCol = column;
            
            // Stop at '=', braces or blanks (class 2)
            String path = readUntil(CLASS_EQUALS | CLASS_BRACE | 2);
            int stopLine = lineNo;
            int stopCol = column;
            skip();
            
            if (lookingAt(CLASS_EQUALS)) {
                consume();
                skip();
                
                if (peek() == '{') {
                    consume();
                    InlineFile file = createInlineFile(path);
                    
                    if (FileOperations.isScript(file, attributes)) {
                        // The start of the target path is passed so the "pre" location spans from
                        // the path to the opening brace.
                        parseScriptFile(file, markLine, markCol);
                    }
                    else {
                        parseInlineFile(file);
                    }
                    
                    result = file;
                    stopLine = lineNo;
                    stopCol = column;
                }
                else {
                    // Host path runs up to the next blank (class 2)
                    String path2 = readUntil(2);
                    stopCol = column;
                    
                    // The host path stops only at blanks, so "=" or braces there become part of
                    // the host path.
                    result = createHostFile(path, path2);
                }
            }
            else if (lookingAt(CLASS_BRACE)) {
                // "name {" without "=" is reported, and no file is created.
                report(markLine, markCol, lineNo, column, "Ill-formed file specification: missing '=' for in-line file");
            }
            else if (path != null) {
                result = createHostFile(path);
            }
            else {
                report(markLine, markCol, lineNo, column, "Incomplete file specification");
            }
            
            if (result != null) {
                locate(result, markLine, markCol, stopLine, stopCol);
            }
        }
        
        return result;
    }

    /**
     * Builder used to collect in-line file contents.
     */
    private StringBuilder currentInlineContents;
    
    /**
     * Parse an inline file that only has text contents. The text is preserved verbatim.
     * 
     * @param file   the in-line file receiving the contents
     */
    private void parseInlineFile(InlineFile file) {
        // Contents are set only when the state loop returns normally. The buffer is cleared in
        // finally either way.
        currentInlineContents = new StringBuilder(128);
        
        try {
            stateLoop(STATE_INLINE);
            file.setContents(currentInlineContents.toString());
        }
        finally {
            currentInlineContents = null;
        }
    }
    
    /**
     * Parse a line of an in-line file's contents and record it, until the closing '}' is found.
     *  
     * @return next state
     */
    private int parseInlineContent() {
        skip();
        
        // The closing brace counts only as the first non-blank character of a line, and returning
        // 0 ends the state loop. A "}" after other text is kept as content.
        if (peek() == '}') {
            consume();
            return 0;
        }

        // The whole current line is appended, leading blanks included, so the contents stay
        // verbatim.
        currentInlineContents.append(line);
        currentInlineContents.append(StringUtil.NEWLINE);
        return STATE_INLINE;
    }

    /**
     * A builder for a boot script
     */
    private BootScript currentBootScript;
    
    /**
     * Parse the file as representing a script defined by an in-line file. The script is attached to the
     * given file.
     */
    private void parseScriptFile(InlineFile file, int startLine, int startCol) {
        currentBootScript = createBootScript();
        
        try {
            // pop() runs in finally, so push and pop stay paired even if the loop throws. "pre" is
            // located before the loop; "post" is located after it, from column 0 of the closing
            // line.
            push(file);
            locate(file, "pre", startLine, startCol, lineNo, column); //$NON-NLS-1$
            
            try {
                stateLoop(STATE_SCRIPT);
                locate(file, "post", lineNo, 0, lineNo, column); //$NON-NLS-1$
            }
            finally {
                pop();
            }
            
            // The boot script is attached only after a completed loop.
            file.setBootScript(currentBootScript);
        }
        finally {
            currentBootScript = null;
        }
    }

    /**
     * Parse a script command and add it to the current boot script.
     *  
     * @return next state
     */
    private int parseCommand() {
        if (skip()) {
            // Skip blank lines along the way
            return STATE_SCRIPT;
        }
        if (peek() == '}') {
            consume();
            return 0;
        }
        
        int mark = column;
        AttributeSet modifiers = null;
        
        if (peek() == '[') {
            // Command modifiers are owned by the command and are not added to the model entries.
            modifiers = parseAttributes();
        }
                
        // A line with modifiers but no path is reported and skipped.
        if (skip()) {
            report(lineNo, mark, lineNo, column, "Incomplete script command: missing path");
            return STATE_SCRIPT;
        }
        
        mark = column;
        Command command = createCommand();
        command.setOwnedAttributeSet(modifiers);
        
        // Leading NAME=value words become environment variables, and the first word not followed
        // by "=" is the path. "A=1 B=2 prog x &" gives variables A and B, path prog, argument x
        // and the background flag.
        while (!atEnd()) {
            // This may be the program name, but it may be an environment variable name. We have to
            // treat it as an environment variable if it is followed by '='
            // Stop at '&', '=' or blanks (class 2)
            String pathOrEnv = readUntil(CLASS_AMPERSAND | CLASS_EQUALS | 2);
            skip();
            
            switch (lookingAt()) {
				default:
                    if (pathOrEnv != null) {
                        command.setPath(Path.newTargetPath(pathOrEnv));
                    }
					break;
				case CLASS_AMPERSAND:
                    consume();
                    if (pathOrEnv != null) {
                        command.setPath(Path.newTargetPath(pathOrEnv));
                    }
                    command.setBackground(true);
					break;
				case CLASS_EQUALS:
                    consume();
                    skip();
                    String value = readAttributeValue();
                    command.getEnvironment().add(createEnvironmentVariable(pathOrEnv, value));
                    skip();
                    continue;
            }
            
            break;
        }
        
        // After "&" nothing may follow. When something does, it is reported and the command is
        // still added, without arguments.
        if (command.isBackground() && !skip()) {
            report(lineNo, mark, lineNo, column, "Ill-formed script command: arguments appear after the '&'");
        }
        else {
            // Arguments are split on blanks only; quotation marks have no special meaning here.
            while (!skip()) {
                if (lookingAt(CLASS_AMPERSAND)) {
                    // May also be at the end of the line after an argument. Weird, but we must handle it
                    command.setBackground(true);
                    consume();
                    
                    if (!skip()) {
                        report(lineNo, mark, lineNo, column, "Ill-formed script command: arguments appear after the '&'");
                    }
                    break;
                }
                else {
                    // Stop at '&' or blanks (class 2)
                    String arg = readUntil(CLASS_AMPERSAND | 2);
                    command.getArgument().add(arg);
                }
            }
            
        }
        // A command ends on its own line, so start and end share lineNo. mark is where the text
        // after the modifiers begins.
        locate(command, lineNo, mark, lineNo, column);
        currentBootScript.getCommand().add(command);

        return STATE_SCRIPT;
    }

    /**
     * Ordinary characters return 0, which matches no stop mask, so they never stop readUntil.
     */
    protected int classOf(char ch) {
        switch (ch) {
            case 0:
                // end of input
                return 1;
            case '\t':
            case '\f':
            case '\b':
            case ' ':
                // blank
                return 2;
            case '[':
            case ']':
                return CLASS_BRACKET;
            case '{':
            case '}':
                return CLASS_BRACE;
            case '=':
                return CLASS_EQUALS;
            case '&':
                return CLASS_AMPERSAND;
            case '"':
                return CLASS_QUOTE;
            case '#':
                // comment
                return 4;
            case '\\':
                // escape
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Parse a quoted string, interpreting escaped quotes and escaped bracketing characters.
     * 
     * @return the quoted string parsed, including its quotation marks
     */
    private String readQuotedString() {
        // Escapes work as follows. A backslash before a quote, bracket or brace is dropped, "\\"
        // gives one backslash, and before anything else the backslash is kept. So "a\[b" gives
        // "a[b" and "x\ty" keeps "\t". If input ends before the closing quote, the text read so
        // far is returned without one.
        StringBuilder result = new StringBuilder();
        
        if (peek() == '"') {
            // Keep the opening quote
            result.append(read());
            boolean escape = false;
            
            for (char ch = read(); ch != 0; ch = read()) {
                switch (ch) {
                    case '\\':
                        if (escape) {
                            result.append('\\');
                        }
                        escape = !escape;
                        break;
                    case '"':
                        result.append(ch);
                        if (escape) {
                            escape = false;
                        }
                        else {
                            return result.toString();
                        }
                        break;
                    default:
                        if (escape) {
                            switch (ch) {
                                case '[':
                                case ']':
                                case '{':
                                case '}':
                                    // Do not quote these
                                    break;
                                default:
                                    result.append('\\');
                                    break;
                            }
                            escape = false;
                        }
                        result.append(ch);
                        break;
                }
            }
        }

        return result.toString();
    }


    protected BuildFactory getFactory() {
        return factory;
    }

    protected AttributeValueFactory getValueFactory() {
        return valueFactory;
    }
    
    @Override
    protected BuildModel doCreateModel() {
        return getFactory().createBuildModel();
    }

    protected AttributeSet createAttributeSet() {
        return getFactory().createAttributeSet();
    }
    
    protected BooleanAttribute createBooleanAttribute(String name, boolean isSet) {
        BooleanAttribute result = getFactory().createBooleanAttribute();
        result.setName(name);
        result.setIsSet(isSet);
        return result;
    }

    protected ValueAttribute createValueAttribute(String name, String value) {
        // Only plain value attributes expand abbreviations: "code=u" becomes "uip" and "data=c"
        // becomes "copy". Anything else passes through.
        return createValueAttribute(name, createValue(expandAbbreviation(name, value)));
    }

    protected BooleanWithValueAttribute createBooleanWithValueAttribute(String name, boolean isSet, String value) {
        BooleanWithValueAttribute result = getFactory().createBooleanWithValueAttribute();
        result.setName(name);
        result.setIsSet(isSet);
        // Boolean-with-value attributes are not expanded.
        result.setValue(createValue(value));
        return result;
    }

    protected ValueAttribute createValueAttribute(String name, ValueSpecification value) {
        ValueAttribute result = getFactory().createValueAttribute();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    protected ValueSpecification createValue(String value) {
        return getValueFactory().createValue(value);
    }

    protected HostFile createHostFile(String sourcePath) {
        HostFile result = getFactory().createHostFile();
        result.setSourcePath(Path.newHostPath(sourcePath));
        return result;
    }
    
    protected HostFile createHostFile(String targetPath, String sourcePath) {
        HostFile result = getFactory().createHostFile();
        result.setTargetPath(Path.newTargetPath(targetPath));
        result.setSourcePath(Path.newHostPath(sourcePath));
        return result;
    }
    
    protected InlineFile createInlineFile(String targetPath, String contents) {
        InlineFile result = getFactory().createInlineFile();
        result.setTargetPath(Path.newTargetPath(targetPath));
        result.setContents(contents);
        return result;
    }
    
    protected InlineFile createInlineFile(String targetPath) {
        InlineFile result = getFactory().createInlineFile();
        result.setTargetPath(Path.newTargetPath(targetPath));
        return result;
    }
    
    protected BootScript createBootScript() {
        return getFactory().createBootScript();
    }
    
    protected Command createCommand() {
        return getFactory().createCommand();
    }
    
    protected EnvironmentVariable createEnvironmentVariable(String name, String value) {
        EnvironmentVariable result = getFactory().createEnvironmentVariable();
        result.setName(name);
        result.setValue(value);
        return result;
    }

    /**
     * A map of attribute names to their abbreviations of attribute values
     */
    private final Map<String, Abbreviations> abbreviations;

    private static class Abbreviations {
        private final String attribute;
        private final Map<String, String> abbreviations;
        
        Abbreviations(String attribute, Map<String, String> abbreviations) {
            this.attribute = attribute;
            // ImmutableMap.copyOf rejects null keys and values.
            this.abbreviations = ImmutableMap.copyOf(abbreviations);
        }
        
        String expand(String value) {
            final String expanded = abbreviations.get(value);
            return (expanded == null) ? value : expanded;
        }
        
        String attribute() {
            return attribute;
        }
    }
    
    protected String expandAbbreviation(String attribute, String value) {
        final Abbreviations abbrev = abbreviations.get(attribute);
        return (abbrev == null) ? value : abbrev.expand(value);
    }

    /** Initialize the abbreviation map */
    private static Map<String, Abbreviations> createAbbreviations() {
        // code and data share the same value abbreviations.
        final Map<String, String> uip = ImmutableMap.of(
                "u", "uip",
                "c", "copy");
        return ImmutableMap.of(
                "code", new Abbreviations("code", uip),
                "data", new Abbreviations("data", uip));
    }

}
