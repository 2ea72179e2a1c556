/*
 * Decides, from a status message alone, whether an error is accepted.
 */
package com.alrarix.tools.ide.bugreport.adapters;

public interface IErrorFilter {
    boolean accept(String statusMessage);
}
