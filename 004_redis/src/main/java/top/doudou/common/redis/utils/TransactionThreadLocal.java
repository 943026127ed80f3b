/*
 * Holds the current thread's Spring TransactionStatus from TransactionUtils' start until its
 * commit or rollback. get returns null when nothing was set or after clear.
 */
package top.doudou.common.redis.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * <p>
 * Spring事物变量
 * </p>
 *
 * @Title: TransactionThreadLocal
 * @Package: top.doudou.common.redis.utils
 */
public class TransactionThreadLocal {

    private static final Logger log = LoggerFactory.getLogger( TransactionThreadLocal.class);


    /**
     * 事务线程变量
     */
    public static ThreadLocal<TransactionStatus> transactionStatusThreadLocal = new ThreadLocal<>();


    public static TransactionStatus getTransactionStatusThreadLocal(){
        return transactionStatusThreadLocal.get();
    }

    public static void setTransactionStatusThreadLocal(TransactionStatus transactionStatus){
        transactionStatusThreadLocal.set(transactionStatus);
    }

    public static void clear(){
        log.debug("[Transaction-Clear] - 清空事务状态...");
        // remove drops the thread's entry, so a reused pooled thread starts with no status.
        transactionStatusThreadLocal.remove();
    }

}
