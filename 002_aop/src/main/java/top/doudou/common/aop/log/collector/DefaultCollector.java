/*
 * Ignores the given log data, printing just an empty line instead.
 */
package top.doudou.common.aop.log.collector;

import top.doudou.common.aop.log.LogData;

public class DefaultCollector implements LogCollector {
    @Override
    public void collect(LogData data) {
        System.out.println("");
    }
}
