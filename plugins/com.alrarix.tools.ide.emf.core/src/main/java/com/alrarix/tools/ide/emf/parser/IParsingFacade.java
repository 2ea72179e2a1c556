package com.alrarix.tools.ide.emf.parser;

import java.io.InputStream;

import org.eclipse.emf.ecore.EObject;

/**
 * Parsing protocol definition.
 *
 * @param <T> the type of element produced by parsing the file
 *
 */
public interface IParsingFacade<T extends EObject> {

    /**
     * Parses a string.
     *
     * @param text the text contents to parse
     * @return parsing results
     */
    ParseResult<T> parse(String text);


    /**
     * Parses an input stream.
     *
     * @param input the file contents to parse
     * @return parsing results
     */
    ParseResult<T> parse(InputStream input);
}
