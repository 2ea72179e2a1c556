/*
 * Rolls diagnostics up into a single Diagnostic: only warnings or worse are kept, the first is
 * held as is, and later ones are added to it when it is a DiagnosticChain or wrapped with it in a
 * new BasicDiagnostic.
 */
package com.alrarix.tools.ide.emf.util;

import com.google.common.base.Supplier;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

/**
 * Utility to track diagnostics and roll up into a chain of diagnostics
 * 
 *
 */
public class Diagnostics implements Supplier<Diagnostic> {
    
    private Diagnostic diagnostic = BasicDiagnostic.OK_INSTANCE;
    
    public Diagnostic get() {
        return this.diagnostic;
    }
    
    public void add(Diagnostic diagnostic) {
        if (diagnostic != null && diagnostic.getSeverity() > Diagnostic.OK) {
            if (this.diagnostic == BasicDiagnostic.OK_INSTANCE) {
                this.diagnostic = diagnostic;
            } else {
                // Adding here changes the first caller's diagnostic object itself.
                if (this.diagnostic instanceof DiagnosticChain) {
                    ((DiagnosticChain)this.diagnostic).add(diagnostic);
                    
                } else {
                    // A fresh BasicDiagnostic takes the highest severity among its children.
                    BasicDiagnostic chain = new BasicDiagnostic();
                    chain.add(this.diagnostic);
                    chain.add(diagnostic);
                    this.diagnostic = chain;
                }
            }
        }
    }
}
