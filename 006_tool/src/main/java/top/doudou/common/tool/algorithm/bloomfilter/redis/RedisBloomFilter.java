package top.doudou.common.tool.algorithm.bloomfilter.redis;

/**
 * Each key names one Redis bit array, so add and mightContain must be called with the same key for
 * the same filter.
 */
public interface RedisBloomFilter<T> {
    /**
     * 将元素值添加进布隆过滤器中
     *
     * @param key   key值
     * @param value 元素值
     * @return true：添加成功 false：添加失败
     */
    boolean add(String key, T value);

    /**
     * 判断元素是否存在布隆过滤器中
     *
     * @param key   key
     * @param value 元素
     * @return true：可能存在过滤器中 false：一定不存在过滤器中
     */
    boolean mightContain(String key, T value);
}
