/*
 * Groups nested tag types that each pair a fixed header label with a map of function definitions
 * keyed by string. Every tag constructor passes its label and the caller's map up to
 * NeutrinoDocTag, which keeps both in protected fields for subclasses. DTypeTag and VarTag reach
 * that base through NonFunctionTag. The static entry points and accessors, as shown, return
 * constants (false or null) or do nothing.
 */
package com.alrarix.tools.ide.apidocs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import unnamed.Tag;

public class NeutrinoDocGenerator
{
    static final boolean  DEBUG   = true;
    
    static Set<String>  IGNORES;

    public static void BuildXMLFromTexinfo( String xml, String place )
    {

    }
    /**
     * Gives false for any name and text, including null, because neither argument is read.
     */
    public static boolean isPrototypeOfFunction( final String name, final String text )
    {
        return false;
    }

    private static void multiFunctionFixUp( FunctionDef functionDef, Collection<FunctionDef> _defs )
    {

    }

    private static void trace( String text )
    {
    }

    static private class DTypeTag extends NonFunctionTag
    {
        public DTypeTag( Map<String, FunctionDef> functionDefs ) {
            super("Datatypes", functionDefs);
        }


    }

    static private class FuncTag extends NeutrinoDocTag
    {
        public FuncTag( Map<String, FunctionDef> functionDefs ) {
            super("Name", functionDefs);
        }

        public String getFunctionName()
        {
            return null;
        }
    }

    static private class NeutrinoDocTag
    {
        protected Map<String,FunctionDef> functions;
        protected String tag;

        /**
         * Keeps the map reference rather than a copy, so tags built from the same map all see
         * later changes to it.
         */
        protected NeutrinoDocTag( String t, Map<String, FunctionDef> functionDefs ) {
            this.tag = t;
            this.functions = functionDefs;
        }

        public String[] getEnders()
        {
            return null;
        }

        public String[] getEndTagEnders()
        {
            return null;
        }

        public String[] getIds()
        {
            return null;
        }
    }

    static private class NeutrinoDocTagFindingVisitor 
    {
        private Map<String, FunctionDef> functions;

        public NeutrinoDocTagFindingVisitor( Map<String, FunctionDef> functionDefs ) {
            functions = functionDefs;
        }

        public void visitTag( Tag t )
        {
        }
    }

    static private class NonFunctionTag extends NeutrinoDocTag
    {
        public NonFunctionTag( String t, Map<String, FunctionDef> functionDefs ) {
            super( t, functionDefs );
        }

        /**
         * Gives false for every NonFunctionTag, and DTypeTag and VarTag inherit this without
         * overriding it.
         */
        public boolean isInTitle()
        {
            return false;
        }
    }

    static private class OnlySGML implements FilenameFilter
    {
        /**
         * The private constructor means only code inside NeutrinoDocGenerator can create this
         * filter.
         */
        private OnlySGML(  ) { }

        /**
         * Rejects every name, so passing this filter to File.listFiles yields an empty array for a
         * readable directory.
         */
        public boolean accept( File dir, String name )
        {
            return false;
        }
    }

    private static class SummaryTag extends NeutrinoDocTag
    {
        public SummaryTag( Map<String, FunctionDef> functionDefs ) {
            super("Description:", functionDefs);
        }

        public String getSummary()
        {
            return null;
        }
    }

    static private class SynopsisTag extends NeutrinoDocTag
    {
        public SynopsisTag( Map<String, FunctionDef> functionDefs ) {
            super("Synopsis:", functionDefs);
        }

        public void parse () throws Exception
        {
        }

    }

    static private class VarTag extends NonFunctionTag
    {
        public VarTag( Map<String, FunctionDef> functionDefs ) {
            super("Data", functionDefs);
        }


    }
    /**
     * Reads no arguments and returns at once.
     */
    public static void main( String[] args )
    {
    }
}
