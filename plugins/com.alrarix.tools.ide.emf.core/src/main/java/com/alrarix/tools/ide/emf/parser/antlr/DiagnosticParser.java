/*
 * Base for generated ANTLR parsers that routes each recognition error to a swappable ErrorReporter
 * and exposes one entry rule, parseGoal, returning the parsed EObject.
 */
package com.alrarix.tools.ide.emf.parser.antlr;

import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.eclipse.emf.ecore.EObject;

public abstract class DiagnosticParser<T extends EObject> extends Parser {

    private ErrorReporter reporter = ErrorReporter.DEFAULT;
    
    public DiagnosticParser(TokenStream tokens) {
        super(tokens);
    }
    
    public void setErrorReporter(ErrorReporter reporter) {
        // Null selects NULL, which drops problems, so the field never holds null.
        this.reporter = reporter == null ? ErrorReporter.NULL : reporter;
    }
    
    public ErrorReporter getErrorReporter() {
        return reporter;
    }
    
    public void displayRecognitionError(String[] tokenNames,
                                        RecognitionException e) {
        getErrorReporter().problem(this, tokenNames, e);
    }
    
    public abstract T parseGoal() throws RecognitionException;
}
