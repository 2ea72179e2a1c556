package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.util.HashMap;

/**
 * Arithmetic node over two number evaluations. It always reports TYPE_NUMBER, whatever its
 * operands are.
 */
public class OperatorEvaluation implements ITraceEventEvaluation {

    public static final int OP_ADD = 0;
    public static final int OP_SUBTRACT = 1;
    public static final int OP_MULTIPLY = 2;
    public static final int OP_DIVIDE = 3;
    
    /**
     * Parallel arrays: label i maps to tag i, so keep them the same length and order.
     */
    static final String [] evaluation_labels = {"+", "-", "*", "/"}; //NON-NLS-1
    static final int [] evaluation_tags =      {OP_ADD, OP_SUBTRACT, OP_MULTIPLY, OP_DIVIDE};
    
    int fOperator;
    ITraceEventEvaluation fLHS, fRHS;
    /**
     * @param lhs left-hand operand
     * @param op operator code
     * @param rhs right-hand operand
     */
    public OperatorEvaluation(ITraceEventEvaluation lhs, int op, ITraceEventEvaluation rhs) {
        fOperator = op;
        fLHS = lhs;
        fRHS = rhs;
    }
    
    /**
     * Return the array of operation strings.  Tags match the array above giving
     * the corresponding operation code for each string.
     * 
     * @return array of operator strings.
     */
    static String[] getEvaluationOperatorStrings() {
        return evaluation_labels;
    }
    
    /**
     * The operator code for the supplied operator string.
     * 
     * @param operator string to lookup
     * @return the operator code; -1 if the string doesn't match any of the operators
     */
    static int getEvaluationOperatorCode(String operator) {
        // Trimmed, so surrounding spaces such as " + " still match.
        String trimmed = operator.trim();
        for (int i = 0 ; i < evaluation_labels.length; i++) {
            if (evaluation_labels[i].equals(trimmed)) {
                return evaluation_tags[i];
            }
        }
        return -1;
    }
    
    
    @Override
    public final Object evaluate(HashMap variables) throws Exception {
        // Get the objects from the left and right side evaluations.
        Object olhs = fLHS.evaluate(variables);
        int lhtype = fLHS.getEvaluationType();
        Object orhs = fRHS.evaluate(variables);
        int rhtype = fRHS.getEvaluationType();
        
        // Evaluations must be of the same type.
        if (rhtype != lhtype) {
            SystemProfilerCorePlugin.log ("Can't operate on different types " + rhtype + " vs " + lhtype); //NON-NLS-1
            return null;
        }

        // If the evaluations are numbers, we can add, subtract, multiply or divide the two.
        if (lhtype == ITraceEventEvaluation.TYPE_NUMBER) {
            // Any Number is converted to long, so 2.9 becomes 2.
            long llhs = ((Number) olhs).longValue();
            long lrhs = ((Number) orhs).longValue();
            
            switch (fOperator) {
                case OP_ADD:
                    return new Long(llhs + lrhs);
                case OP_SUBTRACT:
                    return new Long(llhs - lrhs);
                case OP_MULTIPLY:
                    return new Long(llhs * lrhs);
                case OP_DIVIDE:
                    // Long division truncates toward zero, e.g. -7 / 2 gives -3. A zero right side
                    // throws ArithmeticException out of evaluate.
                    return new Long(llhs / lrhs);
                default:
                    return new Long(0);
            }
        }
        // Operands that match in type but are not numbers yield 0.
        return new Long(0);
    }
    
    @Override
    public int getEvaluationType() {
        return TYPE_NUMBER;
    }

}
