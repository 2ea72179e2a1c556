/*
 * Represents one binary arithmetic node whose operands are any ITraceEventEvaluation, so nodes can
 * nest into an expression tree. evaluate works out the left operand, then the right, against the
 * same variable map, and combines the two as long arithmetic. The static helpers map the symbols
 * "+", "-", "*" and "/" to operator codes.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import java.util.HashMap;

/**
 * OperatorEvaluation - Evaluation of numerical expressions
 *
 */
public class OperatorEvaluation implements ITraceEventEvaluation {

    public static final int OP_ADD = 0;
    public static final int OP_SUBTRACT = 1;
    public static final int OP_MULTIPLY = 2;
    public static final int OP_DIVIDE = 3;

    /**
     * Parallel to evaluation_tags: the label at index i maps to the tag at index i, so the two
     * arrays must keep the same order.
     */
    static final String[] evaluation_labels = new String[] { "+", "-", "*", "/" };
    static final int[] evaluation_tags = new int[] { OP_ADD, OP_SUBTRACT, OP_MULTIPLY, OP_DIVIDE };

    int fOperator;
    ITraceEventEvaluation fLHS;
    ITraceEventEvaluation fRHS;

    public OperatorEvaluation(ITraceEventEvaluation lhs, int op, ITraceEventEvaluation rhs) {
        fOperator = op;
        fLHS = lhs;
        fRHS = rhs;
    }

    // Operator utilities
    static String[] getEvaluationOperatorStrings() {
        return evaluation_labels;
    }

    /**
     * Trims, then does a linear scan of the labels, so " * " gives OP_MULTIPLY (2); an unknown
     * symbol returns -1.
     */
    static int getEvaluationOperatorCode(String operator) {
        operator = operator.trim();

        // decode
        for (int loop = 0; loop < evaluation_labels.length; ++loop)
            if (evaluation_labels[loop].equals(operator))
                return evaluation_tags[loop];

        return -1;
    }

    /**
     * Division is long integer division and truncates toward zero (7 / 2 gives 3). A zero right
     * operand throws ArithmeticException. An operator code outside 0 to 3 returns 0 without
     * evaluating either operand.
     */
    public final long evaluate(HashMap variables) throws Exception {
        switch (fOperator) {
        case OP_ADD:
            return fLHS.evaluate(variables) + fRHS.evaluate(variables);

        case OP_SUBTRACT:
            return fLHS.evaluate(variables) - fRHS.evaluate(variables);

        case OP_DIVIDE:
            return fLHS.evaluate(variables) / fRHS.evaluate(variables);

        case OP_MULTIPLY:
            return fLHS.evaluate(variables) * fRHS.evaluate(variables);

        default:
            return 0;
        }
    }

}
