/*
 * Implements a Bloom filter on a Redis cluster, with one bit string per key: the helper turns a
 * value into bit offsets, mightContain reads those bits and add sets them. add calls mightContain
 * first, so a value whose bits are all already set is refused and nothing is written.
 */
package top.doudou.common.tool.algorithm.bloomfilter.redis;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisCluster;

public class RedisClusterBloomFilter implements RedisBloomFilter<Object> {
    private static final Logger log = LoggerFactory.getLogger(RedisClusterBloomFilter.class);
    /**
     * redis集群实例
     */
    private JedisCluster cluster;
    /**
     * 本地布隆过滤器助手
     */
    private BloomFilterHelper bloomFilterHelper;

    public RedisClusterBloomFilter(JedisCluster jedisCluster, BloomFilterHelper bloomFilterHelper) {
        this.cluster = jedisCluster;
        this.bloomFilterHelper = bloomFilterHelper;
    }

    @Override
    public boolean add(String key, Object value) {
        if (mightContain(key, value)) {
            log.info("key：{}可能包含value：{}", key, value);
            return false;
        }
        int[] offset = bloomFilterHelper.murmurHashOffset(value);
        for (int i : offset) {
            cluster.setbit(key, i, true);
        }
        return true;
    }

    @Override
    public boolean mightContain(String key, Object value) {
        // add reaches the helper only after calling this method, so this check also guards add.
        Preconditions.checkArgument(bloomFilterHelper != null, "bloomFilterHelper不能为空");
        int[] offset = bloomFilterHelper.murmurHashOffset(value);
        for (int i : offset) {
            // The first clear bit ends the loop, because one clear bit proves the value was never
            // added under this key.
            if (!cluster.getbit(key, i)) {
                return false;
            }
        }
        return true;
    }
}
