/*
 * Runs the same Bloom filter checks against two targets that share one random key. The first is a
 * standalone Redis reached through Spring's StringRedisTemplate on a Lettuce connection. The
 * second is a Redis cluster reached through JedisCluster. Each test builds its filter from helper,
 * which has a UTF-8 string funnel and the arguments 1000 and 0.01, then runs check and deletes the
 * key.
 */
package top.doudou.common.tool.algorithm.bloomfilter.redis;

import static org.junit.jupiter.api.Assertions.*;
import static top.doudou.common.tool.ToolTestServices.*;

import com.google.common.hash.Funnel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

class ToolRedisBloomFilterTest {

    /**
     * The random suffix keeps a run from reading bits that an earlier run left behind, since the
     * key is deleted only after check passes.
     */
    private static final String KEY = "tool:bloom:" + UUID.randomUUID();

    @Test
    void standAloneThroughRedisTemplate() {
        LettuceConnectionFactory factory = new LettuceConnectionFactory(HOST, REDIS_PORT);
        // afterPropertiesSet has to run before the factory hands out connections, and destroy in
        // finally releases it even when an assertion fails.
        factory.afterPropertiesSet();
        try {
            StringRedisTemplate template = new StringRedisTemplate(factory);
            check(new RedisStandAloneBloomFilter(template, helper()));
            template.delete(KEY);
        } finally {
            factory.destroy();
        }
    }

    @Test
    void clusterThroughJedisCluster() {
        try (JedisCluster cluster = new JedisCluster(new HostAndPort(HOST, REDIS_CLUSTER_PORT))) {
            check(new RedisClusterBloomFilter(cluster, helper()));
            cluster.del(KEY);
        }
    }

    private static BloomFilterHelper<String> helper() {
        Funnel<String> funnel = (from, into) -> into.putString(from, StandardCharsets.UTF_8);
        return new BloomFilterHelper<>(funnel, 1000, 0.01);
    }

    /**
     * add returns true for a new item and false for a repeat. pear is asserted absent on a key
     * that holds only apple.
     */
    private static void check(RedisBloomFilter<Object> filter) {
        assertTrue(filter.add(KEY, "apple"));
        assertTrue(filter.mightContain(KEY, "apple"));
        assertFalse(filter.add(KEY, "apple"));
        assertFalse(filter.mightContain(KEY, "pear"));
    }
}
