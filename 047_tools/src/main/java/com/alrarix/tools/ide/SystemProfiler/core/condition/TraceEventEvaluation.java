/*
 * Parses one expression term, either a numeric literal or "name.field", and evaluates it to a
 * long. For a variable, evaluate looks up the TraceEvent stored under the name in the variable map
 * and reads the chosen field: class, code, index, cycle, time or cpu.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;

/**
 * TraceEventEvaluation - Provide evaluation context for trace events for profiling analysis
 *
 */
public class TraceEventEvaluation implements ITraceEventEvaluation {

    String fVariableName;
    int fCode;

    public static final int EVAL_CLASS = 0;
    public static final int EVAL_CODE = 1;
    public static final int EVAL_INDEX = 2;
    public static final int EVAL_CYCLE = 3;
    public static final int EVAL_TIME = 4;
    public static final int EVAL_CPU = 5;
    /**
     * Marks a literal; for this code fVariableName holds the literal's text rather than a variable
     * name.
     */
    public static final int EVAL_NUMBER = 16;

    /**
     * var_strings, var_definition and var_codes are parallel arrays; index i describes the same
     * field in all three.
     */
    private static final String[] var_strings = new String[] { "class", "code", "index", "cycle", "time", "cpu" };
    private static final String[] var_definition = new String[] {
        "Class of the trace event",
        "Code of the trace event",
        "Index of the trace event",
        "Cycle of the trace event",
        "Time of the trace event",
        "CPU of the trace event" };
    private static final int[] var_codes = new int[] { EVAL_CLASS, EVAL_CODE, EVAL_INDEX, EVAL_CYCLE, EVAL_TIME, EVAL_CPU };

    public TraceEventEvaluation(String eval) throws Exception {
        eval = eval.trim();

        try {
            // Long.decode also accepts hex ("0x10") and a leading zero as octal, so any such text
            // becomes a literal; all other text falls through to variable parsing.
            Long.decode(eval);
            fVariableName = eval;
            fCode = EVAL_NUMBER;
            return;
        }
        catch (Exception e) {
            int ret = eval.indexOf(".");

            if (ret == -1)
                throw new Exception("Invalid variable");

            // Splits at the first dot, so "ev.time" gives the name "ev" and the field text "time".
            fVariableName = eval.substring(0, ret);

            String codeString = eval.substring(ret + 1);
            fCode = -1;

            for (int loop = 0; loop < var_strings.length; ++loop) {
                // This is a prefix match, and the first match in array order wins, so
                // "ev.timestamp" also maps to EVAL_TIME.
                if (codeString.startsWith(var_strings[loop])) {
                    fCode = var_codes[loop];
                    break;
                }
            }

            if (fCode == -1)
                throw new Exception("Invalid variable data");
        }
    }

    public static String[] getVarExtensions() {
        return var_strings;
    }

    public static String[] getVarDefinition() {
        return var_definition;
    }

    /**
     * evaluate - Evaluate this trace event value with the given pool of variables, using the variable name as a key
     *            lookup
     *
     */
    @Override
    public long evaluate(HashMap variables) {
        // A null map, or a name missing from it, leaves ev null; every field code except
        // EVAL_NUMBER then throws NullPointerException.
        TraceEvent ev = null;

        if (variables != null) {
            ev = (TraceEvent) variables.get(fVariableName);
        }

        return evaluate(ev, fCode);
    }

    /**
     * evaluate - Evaluate this expression with the given event, evaluating on the given property
     *
     */
    private long evaluate(TraceEvent ev, int eval_code) {
        switch (eval_code) {
        case EVAL_CLASS:
            return ev.getEventClass();
        case EVAL_CODE:
            return ev.getEventCode();
        case EVAL_INDEX:
            return ev.event_index;
        case EVAL_CYCLE:
            return ev.cycle;
        case EVAL_TIME:
            return ev.getTime();
        case EVAL_CPU:
            return ev.getCPU();
        case EVAL_NUMBER:
            // The literal is decoded again on each call; the constructor already checked that it
            // decodes.
            return Long.decode(fVariableName).longValue();
        default:
            return 0;
        }
    }
}
