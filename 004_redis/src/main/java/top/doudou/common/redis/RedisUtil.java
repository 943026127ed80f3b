/*
 * A thin wrapper over a RedisTemplate that it builds itself from the injected connection factory
 * instead of using a shared template bean. Keys are plain strings, and values go through the JSON
 * serializer with type information, so get returns the type that was stored.
 */
package top.doudou.common.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * redis工具类,key以字符串存放,value以带类型的json存放,取出时仍是存入时的类型
 */
@Component
public class RedisUtil {

    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public RedisUtil(RedisConnectionFactory redisConnectionFactory) {
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.setValueSerializer(RedisSerializer.json());
        // The container normally calls afterPropertiesSet, but this template is not a bean, so it
        // must be called by hand or every operation fails as uninitialized.
        redisTemplate.afterPropertiesSet();
    }

    /**
     * 获取值,不存在时返回null
     */
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * 存入值,seconds秒后过期
     */
    public void set(String key, Object value, long seconds) {
        set(key, value, seconds, TimeUnit.SECONDS);
    }

    /**
     * 存入值,time(单位unit)后过期
     */
    public void set(String key, Object value, long time, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, time, unit);
    }

    /**
     * 不存在时存入值,seconds秒后过期;存入了返回true
     */
    public boolean setIfAbsent(String key, Object value, long seconds) {
        // Boolean.TRUE.equals turns a null reply, such as one inside a pipeline or transaction,
        // into false.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, seconds, TimeUnit.SECONDS));
    }

    /**
     * 值加一并返回加后的值,不存在时从0加起
     */
    public long incr(String key) {
        // Redis INCR treats a missing key as 0, so the first call returns 1. A value that is not
        // an integer makes Redis reject the command.
        return redisTemplate.opsForValue().increment(key);
    }

    /**
     * time(单位unit)后过期
     */
    public void expire(String key, long time, TimeUnit unit) {
        redisTemplate.expire(key, time, unit);
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public void del(String key) {
        redisTemplate.delete(key);
    }
}
