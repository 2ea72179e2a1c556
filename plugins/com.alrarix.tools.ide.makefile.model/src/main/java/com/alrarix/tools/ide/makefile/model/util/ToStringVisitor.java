/*
 * Renders a makefile model as makefile-like text, either returned as a string or written to a
 * stream. The static toString uses a shared visitor with no stream, so every handler builds and
 * returns text. print creates a visitor bound to a stream; then only the makefile-model handler
 * writes directly, and it returns null. String parts of every kind are rendered from their
 * resolved text instead of being traversed. Rules, macros, variable definitions and scripts join
 * their children's strings into one block.
 */
package com.alrarix.tools.ide.makefile.model.util;

import com.google.common.base.Joiner;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import java.io.PrintStream;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class ToStringVisitor extends MakefileVisitor<String> {
    
    /**
     * Has no stream, so whatever it visits comes back as a string rather than being printed.
     */
    public static ToStringVisitor INSTANCE = new ToStringVisitor();
    
    /**
     * Joins blocks and lines, while the format strings use %n for the line ends they produce.
     */
    final String newline = System.getProperty("line.separator");

    private final PrintStream print;
    
    protected ToStringVisitor() {
        this(null);
    }
    
    protected ToStringVisitor(PrintStream print) {
        this.print = print;
    }
    
    /**
     * A null object yields null through apply.
     */
    public static String toString(EObject object) {
        return INSTANCE.apply(object);
    }
    
    public static void print(EObject object, PrintStream print) {
        // A fresh visitor binds the given stream for this call only, so the shared instance stays
        // without a stream.
        String line = new ToStringVisitor(print).apply(object);
        // a makefile model is printed directly and yields null
        if (line != null) {
            print.println(line);
        }
    }
    
    @Override
    protected String handleMakefileModel(MakefileModel model, List<? extends String> definitionResults, List<? extends String> scriptResults) {
        String result = null;
        // Each child result is printed as the loop reads it, and Lists.transform computes those
        // results lazily, so the header appears before any child is rendered.
        if (print != null) {
            print.printf("Makefile: %s%n", model.getUri());
            print.println("===============");
            for (String next : definitionResults) {
                print.println();
                print.println(next);
            }
            for (String next : scriptResults) {
                print.println();
                print.println(next);
            }
        } else {
            StringBuilder buf = new StringBuilder();
            buf.append(String.format("Makefile: %s%n", model.getUri()));
            buf.append("===============");
            for (String next : definitionResults) {
                // Two separators put a blank line before each child, matching the println pair
                // used in stream mode.
                buf.append(newline).append(newline);
                buf.append(next);
            }
            for (String next : scriptResults) {
                buf.append(newline).append(newline);
                buf.append(next);
            }
            result = buf.toString();
        }
        return result;
    }
    
    @Override
    protected String handleVariableDef(VariableDef variable, String valueResult) {
        StringBuilder result = new StringBuilder();
        result.append(variable.getName());
        result.append(' ').append(variable.getAssignment().getSymbol());
        // A definition with no value ends right after its assignment symbol, with no trailing
        // space.
        if (valueResult != null) {
            result.append(' ').append(valueResult);
        }
        return result.toString();
    }
    
    @Override
    protected String handleMacroDef(MacroDef macro, List<? extends String> lineResults) {
        StringBuilder result = new StringBuilder();
        // For example, macro "M" with lines "a" and "b" gives "define M", "a", "b" and "endef" on
        // four lines.
        result.append("define ").append(macro.getName()).append(newline);
        for (String next : lineResults) {
            result.append(next).append(newline);
        }
        result.append("endef");
        return result.toString();
    }

    @Override
    protected String handleRule(Rule rule, List<? extends String> commandResults) {
        StringBuilder result = new StringBuilder();
        Joiner spaced = Joiner.on(' ');
        // For example, targets [all], depends [a.o, b.o] and one command "cc" give "all: a.o b.o",
        // then a newline, a tab and "cc".
        spaced.appendTo(result, rule.getTarget());
        result.append(": ");
        spaced.appendTo(result, rule.getDepend());
        for (String next : commandResults) {
            result.append(newline).append('\t').append(next);
        }
        return result.toString();
    }

    @Override
    public String caseStringPart(StringPart object) {
        return object.resolveText();
    }
    
    @Override
    public String caseCompositeString(CompositeString object) {
        // Overrides the inherited traversal, so the text comes from resolveText and
        // handleCompositeString is never called.
        return caseStringPart(object);
    }
    
    @Override
    public String caseVariableCall(VariableCall object) {
        return caseStringPart(object);
    }
    
    @Override
    public String caseFunctionCall(FunctionCall object) {
        return caseStringPart(object);
    }
    
    @Override
    public String caseLiteralPart(LiteralPart object) {
        return caseStringPart(object);
    }
    
    @Override
    public String caseCommandLine(CommandLine object) {
        StringBuilder result = new StringBuilder();
        // The ignore-error prefix comes before the echo-suppression prefix, so a line with both
        // flags starts with "-@".
        if (object.isIgnoreError()) {
            result.append('-');
        }
        if (object.isSuppressEcho()) {
            result.append('@');
        }
        result.append(caseStringPart(object));
        return result.toString();
    }
    
    @Override
    protected String handleShellScript(ShellScript script, List<? extends String> commandResults) {
        StringBuilder result = new StringBuilder();
        result.append(String.format("Script: %s%n", script.getUri()));
        result.append("===============").append(newline);
        for (String next : commandResults) {
            // Each command is preceded by a blank separator line and ended by a newline.
            result.append(newline);
            result.append(next).append(newline);
        }
        return result.toString();
    }
}
