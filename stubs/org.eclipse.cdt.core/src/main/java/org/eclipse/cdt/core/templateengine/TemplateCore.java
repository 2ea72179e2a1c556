/*
 * Stand-in for CDT's TemplateCore (CDT is not served): a project template being run. This stand-in
 * does not run templates; the type is handed to template processes.
 */
package org.eclipse.cdt.core.templateengine;

public class TemplateCore {
}
