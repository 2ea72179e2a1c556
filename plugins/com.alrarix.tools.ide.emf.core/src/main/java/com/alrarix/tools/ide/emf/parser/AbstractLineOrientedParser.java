package com.alrarix.tools.ide.emf.parser;

import com.alrarix.tools.ide.emf.internal.EMFCorePlugin;
import com.alrarix.tools.ide.emf.parser.ILocationInfo.Range;
import com.alrarix.tools.utils.LineReader;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;

/**
 * A generic line-oriented parser handles the underlying lexical analysis of a text input in a
 * simple line-oriented syntax: it depends on a framework defined by token classes (the alphabet) as
 * interpreted by states in a state machine. It provides very simple look-around facilities for the
 * states of the state machine to match tokens.
 * <p>
 * The {@link #getLocationInfo()} of this parser applies to the parse result of
 * {@link #parse(String)} or {@link #parse(InputStream)}.
 * </p>
 * <p>
 * Subclasses may interpret the input using the basic facilities provided by the lexical analysis
 * interface:
 * </p>
 * <ul>
 *     <li>{@link #isA(char, int)} tests whether a char is an instance of a token class</li>
 *     <li>{@link #peek()} to look ahead at the next char in the input</li>
 *     <li>{@link #read()} to advance the scanner through the input</li>
 *     <li>{@link #readUntil(int)} to read chars until a particular token class is
 *         encountered</li>
 *     <li>{@link #skip()} to skip over white space or comments</li>
 *     <li>{@link #skipWhitespace()} to skip over white space</li>
 *     <li>{@link #skipComment()} to skip over comment to end of line</li>
 *     <li>{@link #unread()} to "push" the most recently read char back into the input</li>
 * </ul>
 * <p>
 * The basic state machine framework provides the following conventions:
 * </p>
 * <ul>
 *     <li>the initial state is assumed to be 1</li>
 *     <li>the done state is 0</li>
 *     <li>all character are interpreted according to the token classes: invalid, space, comment,
 *         and escape</li>
 *     <li>line reading joins continued lines when subclasses supply a
 *         {@link #getLineContinuation() line continuation}</li>
 *     <li>models are automatically instantiated</li>
 * </ul>
 * <p>
 * A utility function can add a typed element to an EList, ignoring null references:
 * </p>
 * <ul>
 *     <li>{@link #add(EList, Object)}</li>
 * </ul>
 * <p>
 * A basic location info sub-API contains the following facilities:
 * </p>
 * <ul>
 *     <li>{@link #push(EObject)} - pushes an element onto the element-location stack</li>
 *     <li>{@link #pop()} - pops an element from the element-location stack</li>
 *     <li>{@link #locate(EObject, int, int, int, int)} - associates a location with an element</li>
 * </ul>
 * <p>
 * Facilities for managing the current model being constructed during parsing:
 * </p>
 * <ul>
 *     <li>{@link #createModel()} - gets or creates the root model for this parse</li>
 *     <li>{@link #doCreateModel()} - creates the root model for this parse</li>
 * </ul>
 * <p>
 * Reporting facilities publish to this parser's diagnostic, which is returned to the client in
 * the {@link ParseResult}:
 * </p>
 * <ul>
 *     <li>{@link #report(int, int, int, int, String)} - reports a problem associated with a given
 *         region</li>
 * </ul>
 *
 */
public abstract class AbstractLineOrientedParser<T extends EObject> implements IParsingFacade<T>,
        ITextPositionLocator {

    protected static final int STATE_DONE = 0;

    protected static final int STATE_INITIAL = 1;

    /**
     * Subclasses number their own states from _STATE_LAST + 1.
     */
    protected static final int _STATE_LAST = STATE_INITIAL;

    /**
     * Token classes are bit flags so isA can test several at once; subclasses add classes from
     * _CLASS_LAST << 1 upward.
     */
    protected static final int CLASS_NONE = 0;

    protected static final int CLASS_INVALID = 1 << 0;

    protected static final int CLASS_SPACE = 1 << 1;

    protected static final int CLASS_COMMENT = 1 << 2;

    protected static final int CLASS_ESCAPE = 1 << 3;

    protected static final int _CLASS_LAST = CLASS_ESCAPE;

    protected static final char DONE = '\0';

    private final ILocationInfo locations;

    protected T currentModel;

    private BasicDiagnostic diagnostic;

    private LineReader input;

    protected String line;

    protected int lineNo;
    protected int lineDelta;

    protected int column;
    protected int lineLength;

    /* * * * * * * * *
     * Construction  *
     * * * * * * * * */

    /**
     * Default constructor.
     */
    protected AbstractLineOrientedParser() {
        locations = new LocationInfo(this);
    }

    /**
     * Constructor with client-supplied location info model.
     *
     * @param locations the location info model to use
     */
    protected AbstractLineOrientedParser(ILocationInfo locations) {
        this.locations = locations;
    }

    /* * * * * * * * * *
     * Input/Output    *
     * * * * * * * * * */

    @Override
    public ParseResult<T> parse(String text) {
        return parse(new StringReader(text));
    }

    @Override
    public ParseResult<T> parse(InputStream input) {
        return parse(new InputStreamReader(input));
    }

    protected ParseResult<T> parse(Reader reader) {
        input = new LineReader(reader);

        lineNo = 0;
        lineDelta = 0;
        // currentModel is not cleared here, so a model left by an earlier parse or an auto-create
        // is reused.
        currentModel = createModel();
        diagnostic = new BasicDiagnostic();

        try {
            stateLoop(STATE_INITIAL);
            // The DONE handler runs after the last line or after a handler returned DONE.
            handleState(STATE_DONE);
        } catch (WrappedException e) {
            // I/O failures from readLine arrive wrapped; the partial model and diagnostic are
            // still returned.
            EMFCorePlugin.error("Uncaught exception in parsing the file", e.getCause());
            diagnostic.add(new BasicDiagnostic(Diagnostic.ERROR, EMFCorePlugin.PLUGIN_ID,
                    1, "Failed to read the input: " + String.valueOf(e.getCause()), null));
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // Ignore it.
            }
        }

        return new ParseResult<T>(currentModel, diagnostic);
    }

    protected final int stateLoop(int initialState) {
        int result = initialState;

        try {
            line = readLine();

            // Each iteration hands one logical line to the current state's handler. Empty input
            // never enters the loop, so initialState is returned and only the DONE handler in
            // parse runs.
            loop: while (line != null) {
                lineNo++;
                column = 0;
                lineLength = line.length();

                // A loop may not start in DONE, and a handler may never go back to STATE_INITIAL;
                // both are programming errors, not input errors.
                switch (result) {
                case STATE_DONE:
                    throw new IllegalStateException("Entered state loop in the DONE state.");

                default:
                    result = handleState(result);

                    switch (result) {
                    case STATE_DONE:
                        break loop;

                    case STATE_INITIAL:
                        throw new IllegalStateException("Cannot transition to the initial state.");
                    }

                    // Consume the current line and advance the reader.
                    if (lineDelta > 0) {
                        // lineNo stays on the first physical line while the handler runs, so
                        // reports and locations use that line. The lines joined by a continuation
                        // are counted only afterwards. E.g. a logical line starting on line 4 that
                        // absorbs two continued lines leaves lineNo at 6 before the next
                        // increment.
                        lineNo += lineDelta;
                        lineDelta = 0;
                    }

                    line = readLine();

                    break;
                }
            }
        } catch (IOException e) {
            throw new WrappedException(e);
        }

        return result;
    }

    private String readLine() throws IOException {
        String result = input.readLine();
        String lineContinuation = getLineContinuation();

        if ((result != null) && (lineContinuation != null) && result.endsWith(lineContinuation)) {
            // Sized at half again the first line, e.g. 40 chars gives a capacity of 60; the
            // builder grows as needed.
            StringBuilder buf = new StringBuilder(result.length() * 3 / 2);

            // The continuation marker and the line break stay in the joined text, so columns on
            // later physical lines do not match their own physical columns. If input ends right
            // after a continued line, the joined text ends with a newline.
            buf.append(result).append(StringUtil.NEWLINE);

            for (String nextLine = input.readLine(); nextLine != null; nextLine = input.readLine()) {
                // Counts each extra physical line absorbed into this logical line; stateLoop adds
                // the count to lineNo after the handler runs.
                lineDelta++;
                buf.append(nextLine);

                if (!nextLine.endsWith(lineContinuation)) {
                    break;
                }

                buf.append(StringUtil.NEWLINE);
            }

            result = buf.toString();
        }

        return result;
    }

    protected String getLineContinuation() {
        return null;
    }

    protected abstract int handleState(int state);

    /* * * * * * * * * * *
     * Tokens & Scanner  *
     * * * * * * * * * * */

    protected int classOf(char ch) {
        switch (ch) {
        // Past the end of the line peek returns DONE, so making it invalid stops scans there. A
        // literal NUL in the input stops them too.
        case DONE:
            return CLASS_INVALID;

        case '\b':
        case '\t':
        case '\f':
        case ' ':
            return CLASS_SPACE;

        case '#':
            return CLASS_COMMENT;

        case '\\':
            return CLASS_ESCAPE;    
        }

        return CLASS_NONE;
    }

    protected boolean isA(char ch, int classes) {
        if ((classOf(ch) & classes) != 0) {
            return true;
        }

        return false;
    }

    /*
     * Scanning primitives
     */

    protected void consume() {
        column++;
    }

    protected char peek() {
        return peek(column);
    }

    protected char peek(int column) {
        return (column < lineLength) && (line != null) ? line.charAt(column) : DONE;
    }

    protected boolean lookingAt(int classes) {
        return isA(peek(), classes);
    }

    protected int lookingAt() {
        return classOf(peek());
    }

    /**
     * Consumes even at end of line, so column can pass lineLength; unread undoes that.
     */
    protected char read() {
        char result = peek();

        consume();

        return result;
    }

    protected String readUntil(int classes) {
        // End of line always ends the scan: peek yields DONE past the end, and DONE is
        // CLASS_INVALID.
        classes |= CLASS_INVALID;

        // Leading whitespace and a trailing comment are skipped first; if nothing else remains,
        // the result is empty.
        if (skip()) {
            return "";
        }

        StringBuilder result = new StringBuilder(8);

        for (char ch = read(); !isA(ch, classes); ch = read()) {
            result.append(ch);
        }

        // Pushes the terminator back so the caller sees it with peek; at end of line this restores
        // column to lineLength.
        unread();

        return result.toString();
    }

    protected void unread() {
        column--;
    }

    protected char lookBack(int offset) {
        // At column 0 lookBack(1) yields DONE, which skipComment relies on to treat a '#' in
        // column 0 as a comment.
        return (column >= offset) && (line != null) ? line.charAt(column - offset) : DONE;
    }

    protected boolean atEnd() {
        if (column >= lineLength) {
            return true;
        }

        return false;
    }

    protected boolean isSpace(char ch) {
        // Unlike isA, this needs the class to be exactly CLASS_SPACE, so a char a subclass
        // classifies with extra bits is not a space here.
        if (classOf(ch) == CLASS_SPACE) {
            return true;
        }

        return false;
    }

    /**
     * True when the rest of the line is empty, whitespace or a comment.
     */
    protected boolean skip() {
        if (!skipWhitespace()) {
            if (!skipComment()) {
                return false;
            }
        }

        return true;
    }

    protected boolean skipWhitespace() {
        for (;;) {
            switch (read()) {
            case '\b':
            case '\t':
            case '\f':
            case ' ':
                break;

            default:
                unread();
                // At end of line read returns DONE past lineLength and unread steps back, so
                // column ends at lineLength. True means only whitespace remained.
                return atEnd();
            }
        }
    }

    protected boolean skipComment() {
        switch (peek()) {
        case '#':
            // only skip if first char on line or in column > 0 preceded by space
            switch (lookBack(1)) {
            case DONE:
            case '\b':
            case '\t':
            case '\f':
            case ' ':
                // A comment jumps column to the end of the line. E.g. in "a #x" the '#' starts a
                // comment, in "a#x" it does not.
                column = line.length();
                return atEnd();

            default:
                break;
            }

            break;
        }

        // Also true when there was no comment but the line was already used up.
        return atEnd();
    }

    /* * * * * * * * * * * * *
     * Diagnostic Reporting  *
     * * * * * * * * * * * * */

    protected void report(int lineStart, int colStart, int lineEnd, int colEnd, String problem) {
        // Prefixes the region, e.g. "3,4:3,9: missing value".
        String message = String.format("%d,%d:%d,%d: %s", //$NON-NLS-1$
                Integer.valueOf(lineStart),
                Integer.valueOf(colStart),
                Integer.valueOf(lineEnd),
                Integer.valueOf(colEnd),
                problem);

        diagnostic.add(new BasicDiagnostic(Diagnostic.ERROR, EMFCorePlugin.PLUGIN_ID,
                1, message, null));
    }

    /* * * * * * * * * * * * * * * * *
     * Text Position Services        *
     * * * * * * * * * * * * * * * * */

    @Override
    public int lineOfOffset(int offset) {
        // input is set only by parse, so offset lookups need a parse to have run.
        return input.lineOfOffset(offset);
    }

    @Override
    public int offsetOfPosition(int line, int positionInLine) {
        return input.offsetOfPosition(line, positionInLine);
    }

    /* * * * * * * * * * * * * * * * *
     * Text Position Maintenance     *
     * * * * * * * * * * * * * * * * */

    @Override
    public void rangeAdded(Range range) {
        // By default, do nothing
    }

    @Override
    public void rangeRemoved(Range range) {
        // By default, do nothing
    }

    @Override
    public void rangeUpdated(Range range) {
        // By default, do nothing
    }

    /* * * * * * * * * * * * * * * *
     * Location Info Access        *
     * * * * * * * * * * * * * * * */

    public ILocationInfo getLocationInfo() {
        return locations;
    }

    /* * * * * * * * * * * * * * * * * * *
     * Utilities                         *
     * * * * * * * * * * * * * * * * * * */

    protected void push(EObject element) {
        locations.push(element);
    }

    protected void pop() {
        locations.pop();
    }

    protected void locate(EObject element, int lineStart, int columnStart,
            int lineEnd, int columnEnd) {

        // Trailing whitespace is trimmed only when the range ends on the current line, because
        // peek reads only that line. E.g. in "key = v  " an end column of 9 becomes 7.
        if (lineEnd == lineNo) {
            while ((columnEnd > 0) && isSpace(peek(columnEnd - 1))) {
                columnEnd--;
            }
        }

        locations.update(element, lineStart, columnStart, lineEnd, columnEnd);
    }

    protected void locate(EObject element, Object key, int lineStart, int columnStart,
            int lineEnd, int columnEnd) {

        // Same trimming as the other locate.
        if (lineEnd == lineNo) {
            while ((columnEnd > 0) && isSpace(peek(columnEnd - 1))) {
                columnEnd--;
            }
        }

        locations.update(element, lineStart, columnStart, lineEnd, columnEnd).setKey(key);
    }

    /**
     * Spans from the start of elementStart's range to the end of elementEnd's, so both must
     * already be located.
     */
    protected void locate(EObject element, EObject elementStart, EObject elementEnd) {
        /* Extract the start position of the first element */
        Range startRange = LocationInfo.getRange(elementStart);

        /* Extract the end position of the last element */
        Range endRange = LocationInfo.getRange(elementEnd);

        /* Associate the start and end range with a region */
        locations.update(element, startRange.getStart(), endRange.getEnd());
    }

    protected void replace(EObject object, EObject replacement) {
        locations.replace(object, replacement);
    }

    /* * * * * * * * * * * * * * * * * * *
     * Model Management                  *
     * * * * * * * * * * * * * * * * * * */

    /**
     * Obtains the model into which we parse the input, creating it if necessary.
     *
     * @return the model to construct during parsing
     */
    protected T createModel() {
        // Lazy, so a subclass may create the model early and parse keeps it.
        if (currentModel == null) {
            currentModel = doCreateModel();
        }

        return currentModel;
    }

    /**
     * Creates a tree of model objects.  When parsing, we construct this model as we go,
     * unless it was already done as a result of an auto-create.
     *
     * @return the base of the model
     */
    protected abstract T doCreateModel();

    /* * * * * * * * * * * * * * *
     * Container Utility API     *
     * * * * * * * * * * * * * * */

    /**
     * Adds an object of type E to an EList, ignoring {@code null} references.
     *
     * @param elist the EList to insert into
     * @param e the object to insert if not {@code null}
     */
    protected <E> void add(EList<? super E> elist, E e) {
        if (e != null) {
            elist.add(e);
        }
    }
}
