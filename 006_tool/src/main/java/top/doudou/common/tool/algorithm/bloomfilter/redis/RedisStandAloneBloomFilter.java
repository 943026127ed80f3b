/*
 * Implements the same Bloom filter scheme through a Spring RedisTemplate: the helper maps a value
 * to bit offsets, mightContain reads each bit of the key's string and add sets them once
 * mightContain reports the value absent. The helper is required at construction, so neither method
 * checks it again.
 */
package top.doudou.common.tool.algorithm.bloomfilter.redis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

import top.doudou.core.util.FastAssert;

public class RedisStandAloneBloomFilter implements RedisBloomFilter<Object> {
    private static final Logger log = LoggerFactory.getLogger(RedisStandAloneBloomFilter.class);
    /**
     * redis实例
     */
    private RedisTemplate redisTemplate;
    /**
     * 本地布隆过滤器助手
     */
    private BloomFilterHelper bloomFilterHelper;

    public RedisStandAloneBloomFilter(RedisTemplate redisTemplate, BloomFilterHelper bloomFilterHelper) {
        FastAssert.notNull(bloomFilterHelper, "bloomFilterHelper is not null");
        this.redisTemplate = redisTemplate;
        this.bloomFilterHelper = bloomFilterHelper;
    }

    @Override
    public boolean add(String key, Object obj) {
        if (mightContain(key, obj)) {
            log.info("key：{}可能包含value：{}", key, obj);
            return false;
        }
        int[] offset = bloomFilterHelper.murmurHashOffset(obj);
        for (int i : offset) {
            redisTemplate.opsForValue().setBit(key, i, true);
        }
        return true;
    }

    @Override
    public boolean mightContain(String key, Object value) {
        int[] offset = bloomFilterHelper.murmurHashOffset(value);
        for (int i : offset) {
            // The boxed reply is cast to a primitive before the test, and the first clear bit
            // returns false without reading the remaining offsets.
            if (!((boolean) redisTemplate.opsForValue().getBit(key, i))) {
                return false;
            }
        }
        return true;
    }
}
