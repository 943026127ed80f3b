/*
 * Keeps a per-thread trace id, created lazily on request and removed by clear.
 */
package top.doudou.core.global;

import java.util.UUID;

/**
 * 当前线程的全局数据,保存本次请求的日志id(traceId)
 */
public class GlobalTheadLocalUtil {

    private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<>();

    /**
     * 当前线程的日志id,没有时 create 为 true 则生成一个无横线的uuid并保存,否则返回null
     */
    public static String getTraceId(boolean create) {
        String traceId = TRACE_ID.get();
        if (null == traceId && create) {
            // A 32-character hex string, stored so that later calls on this thread return the same
            // id.
            traceId = UUID.randomUUID().toString().replace("-", "");
            TRACE_ID.set(traceId);
        }
        return traceId;
    }

    /**
     * 清除当前线程的数据
     */
    public static void clear() {
        // Without this, a pooled thread keeps the value and hands one request's id to the next.
        TRACE_ID.remove();
    }
}
