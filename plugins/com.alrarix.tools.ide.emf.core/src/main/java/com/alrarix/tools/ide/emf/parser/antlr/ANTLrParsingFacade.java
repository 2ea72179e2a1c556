/*
 * Lexes and parses text or a byte stream with an ANTLR lexer and DiagnosticParser built by factory
 * functions, returning a ParseResult of the goal and a Diagnostic. A fresh lexer, token stream,
 * parser and DiagnosticErrorReporter are made on each call, so no state is shared between parses.
 * An unreadable stream or a RecognitionException escaping parseGoal gives a null goal with an
 * ERROR diagnostic.
 */
package com.alrarix.tools.ide.emf.parser.antlr;

import com.google.common.base.Function;
import com.alrarix.tools.ide.emf.parser.IParsingFacade;
import com.alrarix.tools.ide.emf.parser.ParseResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

public class ANTLrParsingFacade<T extends EObject, L extends Lexer, P extends DiagnosticParser<? extends T>> implements IParsingFacade<T> {

    /** The function to create lexer instance. */
    private Function<? super CharStream, ? extends Lexer> lexer;

    /** The function to create parser instance. */
    private Function<? super TokenStream, ? extends DiagnosticParser<? extends T>> parser;

    /**
     * Instantiates a new ANT lr parsing facade.
     *
     * @param lexer the lexer factory
     * @param parser the parser factory
     */
    public ANTLrParsingFacade(
            Function<? super CharStream, ? extends Lexer> lexer,
            Function<? super TokenStream, ? extends DiagnosticParser<? extends T>> parser) {
        this.lexer = lexer;
        this.parser = parser;
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.emf.parser.IParsingFacade#parse(java.lang.String)
     */
    public ParseResult<T> parse(String text) {
        // getBytes uses the platform default charset, which ANTLRInputStream also reads with when
        // no encoding is given.
        InputStream input = new ByteArrayInputStream(text.getBytes());
        return parse(input);
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.emf.parser.IParsingFacade#parse(java.io.InputStream)
     */
    public ParseResult<T> parse(InputStream input) {
        DiagnosticErrorReporter reporter = new DiagnosticErrorReporter();
        
        try {
            // The ANTLRInputStream constructor reads the whole stream up front, which is where an
            // IOException can arise.
            ANTLRInputStream antlrInput = new ANTLRInputStream(input);
            Lexer lexer = this.lexer.apply(antlrInput);
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            DiagnosticParser<? extends T> parser = this.parser.apply(tokens);
            // Set before parseGoal so errors the parser recovers from are collected here rather
            // than emitted by the DEFAULT reporter.
            parser.setErrorReporter(reporter);
            
            T goal = parser.parseGoal();
            
            // A goal may come back together with recovered errors; the diagnostic is OK_INSTANCE
            // when none were reported.
            return new ParseResult<T>(goal, reporter.getDiagnostic());
            
        } catch (IOException e) {
            return new ParseResult<T>(null, new BasicDiagnostic(Diagnostic.ERROR, DiagnosticErrorReporter.SOURCE,
                    DiagnosticErrorReporter.IO_ERROR, e.getLocalizedMessage(), new Object[] { e }));
        } catch (RecognitionException e) {
            // The reporter holds OK_INSTANCE when nothing was reported, so the severity check
            // below keeps it off the failure.
            BasicDiagnostic diag = new BasicDiagnostic(Diagnostic.ERROR, DiagnosticErrorReporter.SOURCE,
                               DiagnosticErrorReporter.PARSE_FAILED, e.getLocalizedMessage(),
                               new Object[] { e });
            // Problems reported before the aborting exception are attached to the failure
            // diagnostic: the first as its child, the later ones as children of the first.
            if (reporter.getDiagnostic().getSeverity() > Diagnostic.OK) {
                diag.add(reporter.getDiagnostic());
            }
            return new ParseResult<T>(null, diag);
        }
        
    }
}
