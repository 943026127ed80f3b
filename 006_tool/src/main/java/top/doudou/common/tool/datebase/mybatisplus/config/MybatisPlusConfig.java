/*
 * Registers MyBatis-Plus plugins when MyBatis's MapperProxyFactory is on the classpath. The
 * plugins are a MySQL pagination interceptor that also runs a parser blocking full-table updates
 * and deletes, an injector that adds two row-locking queries to every mapper, and an
 * optimistic-lock interceptor. An explain interceptor is added under the dev and test profiles
 * only. Two private helpers build tenant parsers that append tenant_id or organization_id
 * conditions, reading the values from TenantContextHolder each time a statement is parsed.
 */
package top.doudou.common.tool.datebase.mybatisplus.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.parser.ISqlParser;
import com.baomidou.mybatisplus.extension.parsers.BlockAttackSqlParser;
import com.baomidou.mybatisplus.extension.plugins.OptimisticLockerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.SqlExplainInterceptor;
import com.baomidou.mybatisplus.extension.plugins.pagination.optimize.JsqlParserCountOptimize;
import com.baomidou.mybatisplus.extension.plugins.tenant.TenantHandler;
import com.baomidou.mybatisplus.extension.plugins.tenant.TenantSqlParser;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;

import org.apache.ibatis.binding.MapperProxyFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

import top.doudou.common.tool.datebase.mybatisplus.context.TenantContextHolder;
import top.doudou.common.tool.datebase.mybatisplus.mapper.GloomyLockFindById;
import top.doudou.common.tool.datebase.mybatisplus.mapper.GloomyLockFindList;

/**
 * <pre>
 *     MybatisPlus 配置文件.
 * </pre>
 */
@Configuration
@ConditionalOnClass(MapperProxyFactory.class)
public class MybatisPlusConfig {
  private static final Logger log = LoggerFactory.getLogger(MybatisPlusConfig.class);

  /**
   * <pre>
   *     分页拦截器
   * </pre>
   */
  @Bean
  public PaginationInterceptor paginationInterceptor() {
    // With the cap set below, a page that asks for 500 rows is run with a size of 200.
    PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
    // Page clauses are written in MySQL syntax for every statement this interceptor pages.
    paginationInterceptor.setDialectType("mysql");
    // 开启 true 的话，超出总页数，会进入第一页
    paginationInterceptor.setOverflow(false);
    // 设置最大的单页限制数量
    paginationInterceptor.setLimit(200);
    // 开启 count 的 join 优化，只针对部分 left join
    paginationInterceptor.setCountSqlParser(new JsqlParserCountOptimize(true));
    // Parsers in this list check or rewrite each statement the interceptor handles;
    // BlockAttackSqlParser throws on an UPDATE or DELETE that has no WHERE clause.
    List<ISqlParser> sqlParserList = new ArrayList<>();
    // 阻止全表更新与删除
    sqlParserList.add(new BlockAttackSqlParser());
    paginationInterceptor.setSqlParserList(sqlParserList);
    paginationInterceptor.setSqlParserList(sqlParserList);
    return paginationInterceptor;
  }

  /**
   * <pre>
   *     给每个 mapper 注入 gloomyLockFindById 与 gloomyLockFindList
   * </pre>
   */
  @Bean
  public DefaultSqlInjector gloomyLockSqlInjector() {
    // Subclassing keeps the default CRUD methods and appends the two locking statements, so every
    // mapper gets them. Callers reach them only through mappers that declare matching methods,
    // such as those extending GloomyLockDao.
    return new DefaultSqlInjector() {
      @Override
      public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
        List<AbstractMethod> methodList = super.getMethodList(mapperClass);
        methodList.add(new GloomyLockFindById());
        methodList.add(new GloomyLockFindList());
        return methodList;
      }
    };
  }

  /**
   * <pre>
   * SQL 执行分析插件
   * 仅在 dev 与 test 环境启用.
   * </pre>
   */
  @Bean
  @Profile({"dev", "test"})
  public SqlExplainInterceptor sqlExplainInterceptor() {
    return new SqlExplainInterceptor();
  }

  /**
   * <pre>
   * 配置乐观锁插件
   * 会根据 @Version 注解使用
   * </pre>
   */
  @Bean
  public OptimisticLockerInterceptor optimisticLockerInterceptor() {
    // For an entity with a @Version field, updating a row read at version 3 sets version 4 and
    // adds version = 3 to the WHERE, so the update changes zero rows if another write came first.
    return new OptimisticLockerInterceptor();
  }

  /**
   * <pre>
   *     多租户配置类
   * </pre>
   */
  private TenantSqlParser tenantSqlParser() {
    // Builds a parser whose handler adds tenant_id = current tenant to statements. doTableFilter
    // returns false, so no table is skipped and every table involved needs that column.
    TenantSqlParser tenantSqlParser = new TenantSqlParser();
    tenantSqlParser.setTenantHandler(new TenantHandler() {
      @Override
      public Expression getTenantId(boolean select) {
        Long tenantId = TenantContextHolder.getTenantId();
        log.info("tenantId:" + tenantId);
        // LongValue takes a primitive long, so a null tenant id in the context throws
        // NullPointerException here and the statement fails.
        return new LongValue(tenantId);
      }

      @Override
      public String getTenantIdColumn() {
        return "tenant_id";
      }

      @Override
      public boolean doTableFilter(String s) {
        return false;
      }
    });
    return tenantSqlParser;
  }

  private TenantSqlParser organizationSqlParser() {
    TenantSqlParser tenantSqlParser = new TenantSqlParser();
    tenantSqlParser.setTenantHandler(new TenantHandler() {
      @Override
      public Expression getTenantId(boolean select) {
        log.info("-------------select-----------:" + select);
        // Same unboxing as the tenant parser: the organization id must be set before any statement
        // reaches this handler.
        return new LongValue(TenantContextHolder.getOrganizationId());
      }

      @Override
      public String getTenantIdColumn() {
        return "organization_id";
      }

      @Override
      public boolean doTableFilter(String s) {
        return false;
      }
    });
    return tenantSqlParser;
  }

}
