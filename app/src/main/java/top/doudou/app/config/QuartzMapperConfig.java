package top.doudou.app.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Configuration;

/**
 * 把 003_quartz 的 Dao 注册为 mybatis mapper
 */
@Configuration
@MapperScan("top.doudou.common.quartz.dao")
public class QuartzMapperConfig {
}
