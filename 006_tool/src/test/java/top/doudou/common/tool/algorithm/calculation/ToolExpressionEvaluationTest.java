/*
 * Checks ExpressionEvaluation.compute on operator priority, on brackets including the full-width
 * pair, and on left-to-right evaluation of subtraction. Malformed input must throw
 * IllegalArgumentException. The last case reuses one instance after a failure, which shows that
 * leftover state does not spoil the next result.
 */
package top.doudou.common.tool.algorithm.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ToolExpressionEvaluationTest {

    private static double compute(String expression) {
        return new ExpressionEvaluation().compute(expression);
    }

    @Test
    void computesWithPriorityBracketsAndLeftToRight() {
        // The product 2 * 30.3 = 60.6 is taken first, giving 80.8, and the 1e-9 tolerance absorbs
        // double rounding.
        assertEquals(80.8, compute("20.2 + 2 * 30.3"), 1e-9);
        assertEquals(14, compute("2*（3+4）"), 1e-9);
        assertEquals(0, compute("1*(2+3)-10/2"), 1e-9);
        // 8-3-2 gives 3 only as (8-3)-2; grouping from the right would give 8-(3-2) = 7.
        assertEquals(3, compute("8-3-2"), 1e-9);
    }

    @Test
    void malformedExpressionIsRejected() {
        for (String bad : new String[] {"", "1++2", "1.2.3+1"}) {
            assertThrows(IllegalArgumentException.class, () -> compute(bad), bad);
        }
        // 同一个实例在非法表达式之后仍算得对
        ExpressionEvaluation evaluation = new ExpressionEvaluation();
        assertThrows(IllegalArgumentException.class, () -> evaluation.compute("1++2"));
        assertEquals(3, evaluation.compute("1+2"), 1e-9);
    }
}
