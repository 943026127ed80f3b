/*
 * Caches the results of GET endpoint calls in Redis. The around advice lets non-GET requests, and
 * every request when no cache entries are configured, run unchanged. Otherwise it walks the
 * configured entries and, at the first whose URL pattern matches the request URI, builds a key
 * from the URI and the call's parameters. It returns the stored value if there is one, or runs the
 * call and stores its result for that entry's time.
 */
package top.doudou.common.aop.aspect;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.annotation.Order;

import top.doudou.base.util.ServletUtils;
import top.doudou.common.aop.aspect.entity.AspectCacheDto;
import top.doudou.common.redis.RedisUtil;
import top.doudou.core.util.UrlUtil;

/**
 * <p>
 * 接口数据缓存切面
 * </p>
 *
 */
@Order
@EnableConfigurationProperties(AspectProperties.class)
public class CacheBaseAspect {

	private static final Logger log = LoggerFactory.getLogger(CacheBaseAspect.class);

	@Autowired
	private RedisUtil redisUtil;

	@Autowired
	private AspectProperties aspectProperties;

	//-------------------------- 常量 ----------------------------------

	/**
	 * 接口数据缓存redis key 前缀
	 */
	private static final String CACHE_PREFIX = "interface_date_cache_";

	//-------------------------- 切面方法 ----------------------------------


	/**
	 * get请求的接口数据缓存
	 *
	 * @param point 切面对象
	 * @return 处理结果
	 * @throws Throwable 异常
	 */
	@Around(value = "pointCut()")
	public Object interfaceDateCache(ProceedingJoinPoint point) throws Throwable {
		HttpServletRequest request = ServletUtils.getRequest();

		String requestMethod = request.getMethod();
		if (!"GET".equalsIgnoreCase(requestMethod))
			return point.proceed();

		List<AspectCacheDto> cache = aspectProperties.getCache();
		if (CollectionUtils.isEmpty(cache))
			return point.proceed();

		// 当前请求的uri
		String requestUri = request.getRequestURI();
		// Entries are checked in list order and the first match decides, so a later entry with an
		// overlapping pattern is never used for that URI.
		for (AspectCacheDto item : cache) {
			if (UrlUtil.urlMatcher(item.getUrl(), requestUri)) {
				String cacheKey = createCacheKey(point, requestUri);
				Object result = redisUtil.get(cacheKey);
				// A stored null cannot be told apart from a missing key, so this case always runs
				// the real call.
				if (null == result) {
					result = point.proceed();
					redisUtil.set(cacheKey, result, item.getTime());
				} else {
					log.info("接口从缓存中获取的结果，缓存的key为：{}", cacheKey);
				}
				return result;
			}
		}
		return point.proceed();
	}

	/**
	 * 创建缓存key
	 *
	 * @param point      切面对象
	 * @param requestUri requestUri
	 * @return cacheKey
	 */
	private String createCacheKey(ProceedingJoinPoint point, String requestUri) {
		// 获取请求的对应的参数值
		Map<String, String> map = AspectUtils.getParameterStr(point);

		// Pairs are joined in the map's iteration order. For example, {id=5, name="tom"} gives
		// interface_date_cache_/user/list_?id=5&name=tom. With no parameters the joiner still
		// yields "?", so the key ends in "_?".
		StringJoiner sb = new StringJoiner("&", "?", "");
		if (null != map && map.size() > 0) {
			map.forEach((key, value) -> {
				// Quotes are stripped only when the value starts with one, and then every quote in
				// it is removed, inner ones included.
				if (value.startsWith("\"")) {
					value = value.replaceAll("\"", "");
				}
				sb.add(key + "=" + value);
			});
		}
		return CACHE_PREFIX + requestUri + "_" + sb.toString();
	}
}
