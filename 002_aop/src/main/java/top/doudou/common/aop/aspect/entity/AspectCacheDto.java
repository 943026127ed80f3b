package top.doudou.common.aop.aspect.entity;

import lombok.Data;

/**
 * <p>
 * 需要缓存的接口
 * </p>
 *
 */
@Data
public class AspectCacheDto {

	/**
	 * 接口的url,ant风格,如 /user/**
	 */
	private String url;

	/**
	 * 缓存时间(秒)
	 */
	private long time;
}
