/*
 * Converts an OS model object into a one-line label for data binding, and turns null input into
 * the empty string.
 */
package com.alrarix.tools.ide.bugreport.converters;

import com.alrarix.tools.ide.bugreport.OS;

import org.eclipse.core.databinding.conversion.Converter;

public class OSConverter extends Converter {
    public OSConverter() {
        super(OS.class, String.class);
    }
    
    public Object convert(Object input) {
        if (input == null) return "";
        OS os = (OS) input;
        StringBuilder sb = new StringBuilder();
        // Each part is appended only when it is non-null and non-empty; name "N", architecture "A"
        // and version "V" give "N, A - V", and with no version "N, A".
        if (os.getName() != null && os.getName().length() > 0) {
            sb.append(os.getName());
        }
        if (os.getArchitecture() != null && os.getArchitecture().length() > 0) {
            sb.append(", ");
            sb.append(os.getArchitecture());
        }
        if (os.getVersion() != null && os.getVersion().length() > 0) {
            sb.append(" - ");
            sb.append(os.getVersion());
        }
        return sb.toString();
    }
}
