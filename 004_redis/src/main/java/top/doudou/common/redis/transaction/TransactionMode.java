package top.doudou.common.redis.transaction;

/**
 * <p>
 * 事务模式
 * </p>
 *
 * @Title: TransactionMode
 * @Package: top.doudou.common.redis.transaction
 */
public enum  TransactionMode {
    /**
     * 开启新的事务
     */
    NEW,
    /**
     * 不支持事务
     */
    NOT


}
