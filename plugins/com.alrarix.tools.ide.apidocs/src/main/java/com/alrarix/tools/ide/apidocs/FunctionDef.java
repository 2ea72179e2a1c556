package com.alrarix.tools.ide.apidocs;

import java.util.List;

/**
 * One C library function as read from the library documentation: the values LibHoverXML writes
 * for it.
 */
public class FunctionDef
{
    private final String functionName;
    private final String returnType;
    private final List<String> parameters;
    private final List<String> includeList;
    private final String synopsis;

    public FunctionDef( String functionName, String returnType, List<String> parameters, List<String> includeList, String synopsis )
    {
        this.functionName = functionName;
        this.returnType = returnType;
        this.parameters = parameters;
        this.includeList = includeList;
        this.synopsis = synopsis;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public String getReturnType()
    {
        return returnType;
    }

    /**
     * Each entry is one parameter as written in the prototype, e.g. "const char *format".
     */
    public List<String> getParameters()
    {
        return parameters;
    }

    /**
     * The headers to include, e.g. "stdio.h".
     */
    public List<String> getIncludeList()
    {
        return includeList;
    }

    public String getSynopsis()
    {
        return synopsis;
    }
}
