/*
 * Enumerates the arithmetic operators and the brackets by their symbol, each with a priority used
 * to compare operators. The four arithmetic constants override compute to produce their result.
 */
package top.doudou.common.tool.algorithm.calculation;

/**
 * 表达式的操作符,乘除的优先级高于加减,左括号最低
 */
public enum Operator {
    ADD("+", 1) {
        @Override
        public double compute(double a, double b) {
            return a + b;
        }
    },
    SUBTRACT("-", 1) {
        @Override
        public double compute(double a, double b) {
            return a - b;
        }
    },
    MULTIPLY("*", 2) {
        @Override
        public double compute(double a, double b) {
            return a * b;
        }
    },
    DIVIDE("/", 2) {
        @Override
        public double compute(double a, double b) {
            // Double division: dividing by zero yields Infinity or NaN instead of throwing.
            return a / b;
        }
    },
    /**
     * The brackets keep the base compute, so calling compute on them throws
     * IllegalArgumentException.
     */
    LEFT_BRACKET("(", 0),
    RIGHT_BRACKET(")", 0);

    private final String value;

    private final int priority;

    Operator(String value, int priority) {
        this.value = value;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 计算 a 操作符 b,括号不参与计算
     */
    public double compute(double a, double b) {
        throw new IllegalArgumentException("不合法的表达式");
    }

    public static boolean isOperator(String value) {
        return getOperator(value) != null;
    }

    /**
     * A linear scan comparing the exact symbol; it returns null for anything else, including input
     * with surrounding spaces or several characters.
     */
    public static Operator getOperator(String value) {
        for (Operator operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
