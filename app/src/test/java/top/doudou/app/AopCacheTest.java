/*
 * Runs the app with a test controller whose counter rises on every real call, so an unchanged
 * answer shows the cache answered. A GET to the cached URL is repeated and must match, and its
 * Redis key must exist with a TTL of at most 60 seconds. A POST to the same URL, and GETs to
 * another URL, must reach the controller each time.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.doudou.core.random.RandomUtils;

/**
 * 接口数据缓存切面: 配置的url的GET请求第二次从redis取, POST和其他url总是进入控制器
 */
@AopRequestLogTest.AopApp
class AopCacheTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void getOfAConfiguredUrlIsAnsweredFromRedis() {
        // A random id keeps the key apart from other runs, and the finally block deletes it so a
        // rerun starts uncached.
        String id = RandomUtils.randomUUID(10);
        String key = "interface_date_cache_/aop-test/cache/count_?id=" + id;
        try {
            String first = rest.getForObject("/aop-test/cache/count?id=" + id, String.class);
            assertThat(first).contains("\"id\":\"" + id + "\"");
            assertThat(rest.getForObject("/aop-test/cache/count?id=" + id, String.class)).isEqualTo(first);
            assertThat(redis.hasKey(key)).isTrue();
            assertThat(redis.getExpire(key)).isBetween(1L, 60L);

            // A POST bypasses the cache, so n rises and the body differs from the cached one.
            assertThat(rest.postForObject("/aop-test/cache/count?id=" + id, null, String.class)).isNotEqualTo(first);
            String other = rest.getForObject("/aop-test/other?id=" + id, String.class);
            // This URL is not cached, so the second GET gets a higher count.
            assertThat(rest.getForObject("/aop-test/other?id=" + id, String.class)).isNotEqualTo(other);
        } finally {
            redis.delete(key);
        }
    }

    @RestController
    static class CountController {

        /**
         * Both endpoints share the counter, and each real call increments it, so two controller
         * hits never return the same n.
         */
        private final AtomicInteger calls = new AtomicInteger();

        /** 答案不可java序列化 */
        static class Count {
            public String id;
            public int n;
        }

        @RequestMapping("/aop-test/cache/count")
        Count count(@RequestParam String id) {
            Count count = new Count();
            count.id = id;
            count.n = calls.incrementAndGet();
            return count;
        }

        @GetMapping("/aop-test/other")
        String other(@RequestParam String id) {
            return id + ":" + calls.incrementAndGet();
        }
    }
}
