package top.doudou.common.aop.aspect;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.doudou.common.aop.aspect.entity.AspectCacheDto;

/**
 * <p>
 * 切面配置:需要缓存数据的接口
 * </p>
 *
 */
@ConfigurationProperties(prefix = "custom.aspect")
@Data
public class AspectProperties {

	/**
	 * 需要缓存的接口及缓存时间
	 */
	private List<AspectCacheDto> cache;
}
