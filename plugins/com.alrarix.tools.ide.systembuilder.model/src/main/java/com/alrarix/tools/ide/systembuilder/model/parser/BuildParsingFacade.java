package com.alrarix.tools.ide.systembuilder.model.parser;

import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.IParsingFacade;
import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;

import java.io.InputStream;

/**
 * The BuildParsingFacade class provides an entry point for clients to parse build description files without having to
 * have knowledge of the internals of the build model parser.
 */
public class BuildParsingFacade {

    /**
     * The private constructor to prevent instantiation of this BuildParsingFacade.
     */
    private BuildParsingFacade() {
    }
    
    /**
     * Parses the given string including the build descriptor syntax and returns the results of parsing including
     * any diagnostics found along the way. 
     * 
     * @param text     the string of lines to be parsed
     * @return results of parsing
     */
    public static ParseResult<BuildModel> parse(String text) {
        // A fresh parser is made per call. The parser keeps the state of one parse in fields, so
        // an instance must not be shared between calls.
        IParsingFacade<BuildModel> facade = new LineOrientedBuildParser();
        return facade.parse(text);
    }
    /**
     * Parses the given input stream having build descriptor source encoding. The contents of the stream is turned
     * into a build model including any contained diagnostics. Return this parsing result to the caller.
     * 
     * @param input    an input stream of lines to be parsed
     * @return results of parsing
     */
    public static ParseResult<BuildModel> parse(InputStream input) {
        IParsingFacade<BuildModel> facade = new LineOrientedBuildParser();
        return facade.parse(input);
    }

    /**
     * Parses the given string including the build descriptor syntax and returns the results of parsing including
     * any diagnostics found along the way. If location info is given, it is committed after parsing.
     * 
     * @param text     the string of lines to be parsed
     * @return results of parsing
     */
    public static ParseResult<BuildModel> parse(String text, ILocationInfo locations) {
        IParsingFacade<BuildModel> facade = new LineOrientedBuildParser(locations);
        ParseResult<BuildModel> result = facade.parse(text);
        // Locations may be null. They are committed only after parsing returns, so a parse that
        // throws commits nothing.
        if (locations != null) {
            locations.commit();
        }
        return result;
    }
    /**
     * Parses the given input stream having build descriptor source encoding. The contents of the stream is turned
     * into a build model including any contained diagnostics. Return this parsing result to the caller. If
     * location info is given, it is committed after parsing.
     * 
     * @param input    an input stream of lines to be parsed
     * @return results of parsing
     */
    public static ParseResult<BuildModel> parse(InputStream input, ILocationInfo locations) {
        IParsingFacade<BuildModel> facade = new LineOrientedBuildParser(locations);
        ParseResult<BuildModel> result = facade.parse(input);
        // Same rule as the string variant: commit only after a completed parse, and only when
        // locations were given.
        if (locations != null) {
            locations.commit();
        }
        return result;
    }
}
