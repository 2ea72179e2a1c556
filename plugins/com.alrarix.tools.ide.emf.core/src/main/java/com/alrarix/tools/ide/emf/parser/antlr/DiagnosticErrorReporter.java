package com.alrarix.tools.ide.emf.parser.antlr;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.RecognitionException;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of error reporter which creates diagnostics based on
 * the reported problems.
 * 
 */
public class DiagnosticErrorReporter implements ErrorReporter {

    /**
     * These codes tell the causes apart: PARSE_FAILED for an aborted parse, PARSE_ERROR for each
     * reported problem, IO_ERROR for unreadable input.
     */
    public static final String SOURCE = "com.alrarix.tools.ide.systembuilder"; //$NON-NLS-1$
    
    public static final int PARSE_FAILED = 1;
    
    public static final int PARSE_ERROR = 10;
    
    public static final int IO_ERROR = 11;
    
    /**
     * Stays null until the first problem. The first problem becomes the root, and later ones are
     * added as its children.
     */
    private DiagnosticChain diagnostics;
    
    
    /**
     * Gets diagnostic instance
     * 
     * @return the diagnostic instance, either with a list of problems
     * or the OK instance
     */
    public Diagnostic getDiagnostic() {
        // Returns OK_INSTANCE when nothing was reported. Otherwise the root's severity is the
        // highest of itself and its children.
        return diagnostics == null ? Diagnostic.OK_INSTANCE : (Diagnostic) diagnostics;
    }

    /**
     * Clears the reporter
     */
    public void clear() {
        diagnostics = null;
    }
    
    /**
     * Creates a Diagnostic representing the problem.
     */
    public void problem(BaseRecognizer recognizer, 
                               String[] tokenNames,
                               RecognitionException e) {
        // Same text that ErrorReporter.DEFAULT would emit: the error header with its position,
        // then the message.
        String message = NLS.bind("{0} {1}", recognizer.getErrorHeader(e), recognizer.getErrorMessage(e, tokenNames)); //$NON-NLS-1$
        
        Diagnostic diagnostic = new BasicDiagnostic(
                Diagnostic.ERROR, 
                SOURCE,
                PARSE_ERROR,
                message,
                new Object[] {e.line, e.charPositionInLine, e.getUnexpectedType(), e.token, e.index });
        
        if (diagnostics == null) {
            // BasicDiagnostic implements DiagnosticChain, so this cast holds.
            diagnostics = (DiagnosticChain) diagnostic;
        } else {
            diagnostics.add(diagnostic);
        }
    }
}
