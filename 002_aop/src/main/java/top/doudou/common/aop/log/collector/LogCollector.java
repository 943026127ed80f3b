/*
 * Single-method callback that receives a log record; implementations decide where it goes.
 */
package top.doudou.common.aop.log.collector;

import top.doudou.common.aop.log.LogData;

@FunctionalInterface
public interface LogCollector {

    /**
     * 收集日志信息
     *
     * @param data 日志数据
     */
    void collect(LogData data);
}
