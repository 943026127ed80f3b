/*
 * Binds the custom.log properties: the AOP log path, which defaults to ./customLog/aop.log, and an
 * optional base directory that getFilePath puts in front of file names.
 */
package top.doudou.common.aop.log;

import java.io.File;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * aop 配置文件
 * </p>
 *
 */
@Configuration
@ConfigurationProperties(prefix = "custom.log")
@Data
public class AopLogProperties {


	/**
	 * aop日志 存放路径
	 */
	private String aopLog = "." + File.separator + "customLog" + File.separator + "aop.log";

	/**
	 * 日志根路径，可以指定，也可以使用相对路径
	 */
	private String basePath;


	/**
	 * 获取完整路径
	 *
	 * @param fileName 文件名
	 * @return 完整的文件路径
	 */
	public String getFilePath(String fileName) {
		// For example, basePath /data/logs and aop.log give /data/logs/aop.log on Unix. A blank or
		// null basePath returns the name unchanged.
		return StringUtils.isNotBlank(basePath) ? basePath + File.separator + fileName : fileName;
	}


}
