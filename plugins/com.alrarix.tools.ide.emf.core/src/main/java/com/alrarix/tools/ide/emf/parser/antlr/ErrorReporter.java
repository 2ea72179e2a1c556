/*
 * Callback through which a parser reports each recognition error, with two shared implementations:
 * DEFAULT passes a formatted message to the recognizer's emitErrorMessage, NULL discards it.
 */
package com.alrarix.tools.ide.emf.parser.antlr;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.RecognitionException;
import org.eclipse.osgi.util.NLS;

public interface ErrorReporter {
    public static final ErrorReporter DEFAULT = new ErrorReporter() {
        public void problem(BaseRecognizer recognizer, 
                            String[] tokenNames,
                            RecognitionException e) {
            // Joins the error header and message with one space, the same text
            // DiagnosticErrorReporter builds.
            recognizer.emitErrorMessage(
                    NLS.bind("{0} {1}", recognizer.getErrorHeader(e), recognizer.getErrorMessage(e, tokenNames)));  //$NON-NLS-1$    
        }
    };
    
    public static final ErrorReporter NULL = new ErrorReporter() {
        public void problem(BaseRecognizer recognizer, 
                String[] tokenNames,
                RecognitionException e) {
            // Do nothing
        }
    };
    
    public void problem(BaseRecognizer recognizer, 
                        String[] tokenNames,
                        RecognitionException e);
}
