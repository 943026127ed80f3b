/*
 * A tenant parser that is also its own handler. The constructor fixes the column, and subclasses
 * supply the current id through value(), which is read each time a statement is parsed.
 */
package top.doudou.common.tool.datebase.mybatisplus.tenant;

import com.baomidou.mybatisplus.extension.plugins.tenant.TenantHandler;
import com.baomidou.mybatisplus.extension.plugins.tenant.TenantSqlParser;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;

/**
 * <pre>
 *     查询时的租户定义.
 * </pre>
 */
public abstract class AbstractTenantSqlParser<T> extends TenantSqlParser implements TenantHandler {

  private String columnName;

  public abstract Long value();

  public AbstractTenantSqlParser(String columnName) {
    this.columnName = columnName;
    // Registering itself means the parser asks this object, not a separate handler, for the column
    // and the value.
    this.setTenantHandler(this);
  }

  @Override
  public Expression getTenantId(boolean b) {
    Long v = value();
    // A null id aborts the statement instead of producing a condition.
    if (null == v) {
      throw new IllegalArgumentException("租户ID 不能为null");
    }
    if (v instanceof Long) {
      return new LongValue(v);
    }
    throw new IllegalArgumentException("租户未实现的类型:" + v.getClass());
  }

  @Override
  public String getTenantIdColumn() {
    return columnName;
  }

  @Override
  public boolean doTableFilter(String tableName) {
    return false;
  }

}
