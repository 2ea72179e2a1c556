/*
 * Unchecked exception with only inherited members, so methods can throw it without a throws
 * clause.
 */
package com.alrarix.tools.ide.apidocs;

public class NotFunctionException extends RuntimeException
{

}
