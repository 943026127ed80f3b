/*
 * Builds the SQL for gloomyLockFindList: the entity's columns and the wrapper's conditions,
 * followed by FOR UPDATE, which holds the row locks only until the surrounding transaction ends.
 */
package top.doudou.common.tool.datebase.mybatisplus.mapper;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

public class GloomyLockFindList extends AbstractMethod {

  @Override
  public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
    String sqlTemplate = "<script> SELECT %s FROM %s %s %s\n</script>";
    String sql = String.format(sqlTemplate,
        sqlSelectColumns(tableInfo, true), tableInfo.getTableName(),
        sqlWhereEntityWrapper(true, tableInfo), "  for UPDATE");
    SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
    // The statement id must equal the GloomyLockDao method name, or a call to that method finds no
    // statement.
    return this.addSelectMappedStatementForTable(mapperClass, "gloomyLockFindList", sqlSource, tableInfo);
  }
}
