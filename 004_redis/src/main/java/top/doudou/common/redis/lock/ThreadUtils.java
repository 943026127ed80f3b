/*
 * Finds a live thread by its id, given as a decimal string the way UpdateLockTimeoutTask stores
 * it, by scanning every thread the JVM reports.
 */
package top.doudou.common.redis.lock;

/**
 * @Title: ThreadUtils
 */
public class ThreadUtils {

    /**
     * 根据线程id获取存活的线程,没有时返回null
     */
    public static Thread getThreadByThreadId(String threadId) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (String.valueOf(thread.getId()).equals(threadId)) {
                return thread;
            }
        }
        return null;
    }

}
