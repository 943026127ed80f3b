/*
 * Evaluates arithmetic text with two stacks, one of doubles and one of Operator values:
 * compute(String) scans one character at a time, gathers runs of non-operator characters into
 * numbers and reduces the stacks with compute() when an incoming operator does not outrank the top
 * one or a right bracket closes a group. The stacks are instance fields that each call clears
 * first, so one instance must not evaluate two expressions at the same time. A malformed
 * expression ends in IllegalArgumentException, and main compares the result with a script
 * engine's.
 */
package top.doudou.common.tool.algorithm.calculation;

import java.util.Stack;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.exception.ExceptionUtils;

/**
 * 表达式计算器
 */
public class ExpressionEvaluation {

    private static final Logger log = LoggerFactory.getLogger(ExpressionEvaluation.class);

    /**
     * 数字栈
     */
    private Stack<Double> numberStack = new Stack<>();
    /**
     * 操作符栈
     */
    private Stack<Operator> operatorStack = new Stack<>();

    /**
     * 计算表达结果
     *
     * @param expression 表达式
     * @return 计算结果
     */
    public Double compute(String expression) {
        // 清空上次计算(如非法表达式中断时)留在栈中的数字和操作符
        numberStack.clear();
        operatorStack.clear();

        // 预处理表达式，去掉表达式中空白字符，转为英文半角，实现全半角转换
        expression = preProcessing(expression);

        // 临时变量，用于保存数字
        String temp = "";

        // 遍历表达式字符串
        for (int i = 0; i < expression.length(); i++) {
            // 获取表达式中的当前字符（单字符）
            String val = expression.substring(i, i + 1);

            // 先判断是否是操作符（如果字符中存在"."时，首先是小数点，而不是"."运算符）
            if (Operator.isOperator(val) && !".".equals(val)) {
                // 如果数输出临时变量字符串不为空，则进行数字压栈操作
                if (StringUtils.isNotBlank(temp)) {
                    // A number is pushed only when an operator follows it, and a number at the
                    // very end is pushed by the else branch below. Text that is not a number makes
                    // Double.valueOf throw NumberFormatException, a subclass of
                    // IllegalArgumentException.
                    numberStack.push(Double.valueOf(temp));
                    // 重置临时变量
                    temp = "";
                }

                /*
                  判断是否直接进行压栈操作
                   1、如果操作符栈为空
                   2、操作符为左括号
                */
                Operator operator = Operator.getOperator(val);
                if (operatorStack.empty() || operator == Operator.LEFT_BRACKET) {
                    operatorStack.push(operator);
                } else if (!operatorStack.empty() && operator == Operator.RIGHT_BRACKET) {
                    // 循环计算数字栈和符号栈，直接找到匹配的左括号
                    // 可以这样循环的原因：分步计算已按优先级进行，可以将括号内看成一个完整的表达式
                    while (operatorStack.peek() != Operator.LEFT_BRACKET && numberStack.size() >= 2) {
                        // The size guard stops the reduction when fewer than two numbers remain,
                        // and the pop below then confirms that a left bracket was really reached.
                        compute();
                    }

                    // 弹出左括号，同时判断是否是左括号，如果不是，则说明表达式非法
                    if (operatorStack.pop() != Operator.LEFT_BRACKET) {
                        throw new IllegalArgumentException("不合法的表达式");
                    }
                } else if (operator.getPriority() <= operatorStack.peek().getPriority()) {
                    // 当前操作符优先级小于等于栈顶符号优先级，则直接进行运算
                    // 如果计算前数字栈长度小于2（>=2计算），则说明表达式非法
                    if (numberStack.size() < 2) {
                        throw new IllegalArgumentException("不合法的表达式");
                    }

                    // 循环计算数字栈和符号栈，查找低优先级的符号，直至栈为空时或当前操作符优先级大于栈顶符号才会结束
                    while (operatorStack.size() > 0 && numberStack.size() >= 2
                            && operator.getPriority() <= operatorStack.peek().getPriority()) {
                        compute();
                    }
                    // 循环结束后，直接压入当前操作符，等待下次分类
                    operatorStack.push(operator);
                } else {
                    // 如果当前运输符号优先级大于栈顶符号优先级，则直接压入栈
                    operatorStack.push(operator);
                }
            } else {
                // 如果当前字符不是运算符，则直接添加到输出临时变量
                temp += val;
                // 如果已处于最后一个字符，则直接压入数字栈
                if (i == expression.length() - 1) {
                    // Without this step the last number would stay in temp, because no operator
                    // follows it to trigger the push.
                    numberStack.push(Double.valueOf(temp));
                }
            }
        }

        /*
         * 遍历结束时，只需要对应堆栈中操作符数量对应的运算次数就可以对表达式进行完整计算
         * 这里说明一下：
         * 在这之前的步骤是对表达式进行分步计算
         * 在循环中在计算时，已经对循环的元素按优先级进行了排序
         * 比如：3-4+1*5\6: 上边的步骤把表达式分割成
         *      3
         *      ↘ -
         *       ↘ 4+
         *        ↘ 1*
         *         ↘5\
         *          ↘6
         * 每个阶级表达式的优先级要高于上一级表达式中的优先级，直到最后一级表达式。
         * 所以，在表达式尾部的运算时，堆栈内容一直是数字栈中的元素比操作符堆栈中的元素多一个。
         * 这也是为什么数字栈的大小只要大于1就能循环执行计算，而符号栈尾部的表达式一般是高优先级表达式。
         * 总结：换句话说，只要堆栈中还有运算符存在，那么表达式也就没有结束，就可以继续进行运算。
         */
        while (operatorStack.size() > 0 && numberStack.size() >= 2) {
            // Example "2+3": '2' collects in temp, '+' meets an empty operator stack so 2 and '+'
            // are pushed, and '3' is the last character so it is pushed too. This loop then
            // computes 2+3 and leaves 5.0 alone on the number stack.
            compute();
        }
        // 如果表达式符号栈存在操作符或者数字栈存在多个数字，则说明表达式非法
        if (operatorStack.isEmpty() && numberStack.size() == 1) {
            // The expression reduced fully only when exactly one number and no operators remain,
            // so a leftover bracket or a surplus number falls through to the exception.
            return numberStack.pop();
        }
        throw new IllegalArgumentException("不合法的表达式");
    }


    /**
     * 预处理表达式
     *
     * @param expression 表达式
     * @return 处理后的表达式
     */
    private String preProcessing(String expression) {
        // 去除表达式中的所有空格
        expression = expression.replaceAll(" ", "");
        // 将全角左括号转为半角
        expression = expression.replaceAll("（", "(");
        // 将全角右括号转为半角
        expression = expression.replaceAll("）", ")");
        // Only the ASCII space and the two full-width brackets are handled, so tabs or other
        // full-width characters reach the number parser unchanged.
        return expression;
    }

    /**
     * 计算数字栈中的两个元素（n2 operator n1）后续压入数字栈中
     * 运算的长度完全决于操作符的长度
     */
    public void compute() {
        // 弹出第一个数，该数为计算操作符右边的数
        double n1 = numberStack.pop();
        // 弹出第2个数，该数为计算操作符左边的数
        double n2 = numberStack.pop();
        // 弹出操作符
        Operator operator = operatorStack.pop();
        // 计算结果
        double resTmp = operator.compute(n2, n1);
        // 计算结果重新压入数字栈中
        numberStack.push(resTmp);
    }

    /**
     * Evaluates the same string with this class and with a script engine and logs both results and
     * their times in milliseconds; without the nashorn engine only the first is logged.
     */
    public static void main(String[] args) {
        String expression = "20.2 + 2 * 30.3";
        Long time = System.currentTimeMillis();
        ExpressionEvaluation expressionEvaluation = new ExpressionEvaluation();
        double result1 = expressionEvaluation.compute(expression);
        Long time1 = System.currentTimeMillis();
        log.info("方法一计算的结果为：{},耗时：{}", result1, time1 - time);

        // 创建脚本管理者
        ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
        // 创建js引擎
        ScriptEngine scriptEngine = scriptEngineManager.getEngineByName("nashorn");
        if (scriptEngine == null) {
            log.error("没有找到nashorn脚本引擎");
            return;
        }

        try {
            String result = String.valueOf(scriptEngine.eval(expression));
            // time1 was taken before the engine manager was built, so this difference counts the
            // engine lookup and startup as well as eval.
            Long time2 = System.currentTimeMillis();
            log.info("方法二计算的结果为：{},耗时：{}", result, time2 - time1);
        } catch (ScriptException e) {
            log.error(ExceptionUtils.toString(e));
        }
    }
}
