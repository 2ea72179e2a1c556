/*
 * Converts a Product into a one-line label for data binding; null input yields the empty string.
 */
package com.alrarix.tools.ide.bugreport.converters;

import com.alrarix.tools.ide.bugreport.Product;

import org.eclipse.core.databinding.conversion.Converter;

public class ProductConverter extends Converter {
    public ProductConverter() {
        super(Product.class, String.class);
    }
    
    public Object convert(Object input) {
        if (input == null) return "";
        Product prd = (Product) input;
        StringBuilder sb = new StringBuilder();
        if (prd.getName() != null && prd.getName().length() > 0) {
            sb.append(prd.getName());
        }
        // Records whether the version was written so the build id gets the right separator: name
        // "P", version "1.0" and build "b7" give "P - 1.0, b7", while with no version the result
        // is "P - b7".
        boolean versionPrinted = false;
        if (prd.getVersion() != null && prd.getVersion().length() > 0) {
            versionPrinted = true;
            sb.append(" - ");
            sb.append(prd.getVersion());
        }
        if (prd.getBuildId() != null && prd.getBuildId().length() > 0) {
            if (!versionPrinted) sb.append(" - ");
            else sb.append(", ");
            sb.append(prd.getBuildId());
        }
        return sb.toString();
    }
}
