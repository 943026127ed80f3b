/*
 * Starts, commits and rolls back a Spring JDBC transaction by hand. Between calls the
 * TransactionStatus is kept in TransactionThreadLocal, so commit and rollback act on the status
 * started on the same thread. Each method returns false and does nothing while the manager field
 * is null. startTransaction must come first. Commit and rollback each clear the stored status, so
 * a second commit or rollback returns false.
 */
package top.doudou.common.redis.transaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import top.doudou.common.redis.utils.TransactionThreadLocal;
import top.doudou.core.spring.SpringContextHolder;

/**
 * <p>
 * Spring事务帮助类
 * </p>
 *
 * @Title: TransactionUtils
 * @Package: top.doudou.common.redis.transaction
 */
public class TransactionUtils {

    private static final Logger log = LoggerFactory.getLogger(TransactionUtils.class);

    /**
     * Resolved once, when the class initializes.
     */
    private static DataSourceTransactionManager transactionManager = SpringContextHolder.getBean(DataSourceTransactionManager.class);


    public static boolean startTransaction(TransactionMode mode) {
        if (transactionManager != null) {
            log.debug("[Cluster-Lock] - 手动开启Spring事务....");
            // 定义一个事物定义类
            DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
            // With a null mode neither branch runs, and the definition keeps Spring's default,
            // PROPAGATION_REQUIRED.
            if (mode == TransactionMode.NEW) {
                transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            } else if (mode == TransactionMode.NOT) {
                transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
            }
            // 开启事务
            TransactionStatus transaction = transactionManager.getTransaction(transactionDefinition);

            // A second start on the same thread overwrites the stored status, so only the newest
            // one is committed or rolled back.
            TransactionThreadLocal.setTransactionStatusThreadLocal(transaction);
            return true;
        }
        return false;
    }


    /**
     * Returns false when this thread has no stored status. The status is cleared after commit, even
     * a failed one, so a later rollback on this thread finds nothing.
     */
    public static boolean commit() {
        if (transactionManager != null) {
            TransactionStatus transaction = TransactionThreadLocal.getTransactionStatusThreadLocal();
            if (transaction == null) return false;
            log.debug("[Cluster-Lock] - 提交Spring事务....");
            try {
                transactionManager.commit(transaction);
            } finally {
                // 提交失败时事务也已结束, 同样清空, 之后的回滚不再作用于它
                TransactionThreadLocal.clear();
            }
            return true;
        }

        return false;
    }

    public static boolean rollback() {
        if (transactionManager != null) {
            TransactionStatus transaction = TransactionThreadLocal.getTransactionStatusThreadLocal();
            if (transaction == null) return false;
            log.debug("[Cluster-Lock] - 回滚Spring事务....");

            // Unlike commit, the clear below runs only when rollback returns normally; if rollback
            // throws, the status stays stored.
            transactionManager.rollback(transaction);
            TransactionThreadLocal.clear();
            return true;
        }
        return false;
    }



}
