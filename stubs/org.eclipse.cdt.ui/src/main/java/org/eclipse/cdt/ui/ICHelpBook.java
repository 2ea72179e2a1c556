/*
 * Stand-in for CDT's ICHelpBook (CDT is not served): a book of C/C++ function help.
 */
package org.eclipse.cdt.ui;

public interface ICHelpBook {

}
