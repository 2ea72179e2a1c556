/*
 * Defines an operand that yields a value from a variables map, with type codes that tell numbers,
 * strings and objects apart.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import java.util.HashMap;

public interface ITraceEventEvaluation {
    static final int TYPE_UNKNOWN = 0;
    static final int TYPE_NUMBER = 1;
    static final int TYPE_STRING = 2;
    static final int TYPE_OBJECT = 3;
    
    Object evaluate(HashMap variables) throws Exception;
    int getEvaluationType();
}
