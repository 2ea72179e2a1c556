/*
 * Converts a Reporter into a label of the name followed by the email in angle brackets, or the
 * empty string for null input.
 */
package com.alrarix.tools.ide.bugreport.converters;

import com.alrarix.tools.ide.bugreport.Reporter;

import org.eclipse.core.databinding.conversion.Converter;

public class ReporterConverter extends Converter {
    public ReporterConverter() {
        super(Reporter.class, String.class);
    }
    
    public Object convert(Object input) {
        if (input == null) return "";
        Reporter reporter = (Reporter) input;
        StringBuilder sb = new StringBuilder();
        if (reporter.getName() != null && reporter.getName().length() > 0) {
            sb.append(reporter.getName());
        }
        if (reporter.getEmail() != null && reporter.getEmail().length() > 0) {
            // The space is added only after a name, so an email alone gives "<e@x>" rather than "
            // <e@x>".
            if (sb.length() > 0) sb.append(" ");
            sb.append("<");
            sb.append(reporter.getEmail());
            sb.append(">");
        }
        return sb.toString();
    }
}
