/*
 * Binds the custom.log.* settings for request logging and resolves log file paths against the
 * configured base path.
 */
package top.doudou.core.properties;

import java.io.File;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 请求日志配置:日志根路径、请求/超时/错误日志的文件名、超时时长(毫秒)、是否写入文件
 */
@ConfigurationProperties(prefix = "custom.log")
@Data
public class CustomLogProperties {

    /**
     * 日志根路径,可以指定,也可以使用相对路径
     */
    private String basePath;

    /**
     * 请求耗时达到该毫秒数时记入超时日志
     */
    private long timeOut = 3000;

    private String requestLogName = "request.log";

    private String overtimeLogName = "overtime.log";

    private String errorLogName = "error.log";

    /**
     * 是否把请求写入日志文件
     */
    private boolean logRequest = true;

    /**
     * 获取完整路径,basePath 为空时就是文件名
     */
    public String getFilePath(String fileName) {
        // Example: basePath logs with request.log gives logs/request.log on Unix-style systems; a
        // blank basePath, even one made only of spaces, leaves the bare file name.
        return StringUtils.isNotBlank(basePath) ? basePath + File.separator + fileName : fileName;
    }
}
