/*
 * Injects a MyBatis-Plus mapper method that selects one row by primary key with FOR UPDATE,
 * building the SQL from the entity's table metadata.
 */
package top.doudou.common.tool.datebase.mybatisplus.mapper;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

public class GloomyLockFindById extends AbstractMethod {

  @Override
  public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
    // 按主键查询并加行锁,锁在事务结束时释放
    String sql = String.format("SELECT %s FROM %s WHERE %s=#{%s} for UPDATE",
        sqlSelectColumns(tableInfo, false), tableInfo.getTableName(),
        tableInfo.getKeyColumn(), tableInfo.getKeyProperty());
    // #{keyProperty} becomes a bound parameter, so the id passed to the mapper method is sent as a
    // prepared-statement value.
    SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
    // The statement id must match a method named gloomyLockFindById on the mapper interface for
    // calls to resolve to this SQL.
    return this.addSelectMappedStatementForTable(mapperClass, "gloomyLockFindById", sqlSource, tableInfo);
  }
}
