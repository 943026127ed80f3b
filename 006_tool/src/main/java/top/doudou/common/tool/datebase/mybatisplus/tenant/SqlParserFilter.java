/*
 * Tells MyBatis-Plus whether to skip its SQL parsers for a statement; true means skip. The
 * context's filter flag is checked first. Otherwise @CancelTenant on the mapper method decides,
 * or, failing that, @CancelTenant on the mapper interface, and the reflective lookup is cached per
 * statement id.
 */
package top.doudou.common.tool.datebase.mybatisplus.tenant;

import com.baomidou.mybatisplus.core.parser.ISqlParserFilter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.datebase.mybatisplus.context.TenantContextHolder;
import top.doudou.common.tool.datebase.mybatisplus.tenant.annotation.CancelTenant;

/**
 * <pre>
 *     解析器过滤.
 * </pre>
 */
public class SqlParserFilter implements ISqlParserFilter {

  private static final Logger log = LoggerFactory.getLogger(SqlParserFilter.class);

  /**
   * Missing annotations are stored as empty Optionals, so a miss is remembered as well as a hit.
   */
  Map<String, Optional<CancelTenant>> cacheCancelTenant = new ConcurrentHashMap<>();

  @Override
  public boolean doFilter(MetaObject metaObject) {
    // The mapped statement is read from the delegate statement handler; its id names the mapper
    // class and method.
    MappedStatement ms = (MappedStatement) metaObject.getValue("delegate.mappedStatement");

    boolean result = TenantContextHolder.getOp().map(v -> v.isFilter()).orElse(false);

    if (result) {
      return true;
    }

    Optional<CancelTenant> cancelTenant = getCancelTenant(ms.getId());
    // With no annotation the result is false, so the parsers run; @CancelTenant(false) also gives
    // false.
    Boolean flag = cancelTenant.map(v -> v.value()).orElse(false);

    log.info("租户解析的信息为:" + flag);
    return flag;
  }

  protected Optional<CancelTenant> getCancelTenant(String msId) {
    if (cacheCancelTenant.containsKey(msId)) {
      return cacheCancelTenant.get(msId);
    }
    Optional<CancelTenant> cached = msIdToCancelTenant(msId);
    cacheCancelTenant.put(msId, cached);
    return cached;
  }

  protected Optional<CancelTenant> msIdToCancelTenant(String msId) {
    // For an id like a.b.UserDao.selectById, the class part is a.b.UserDao and the method part is
    // selectById.
    int lastSplit = msId.lastIndexOf(".");
    String className = msId.substring(0, lastSplit);
    String methodName = msId.substring(lastSplit + 1);

    Class cls = null;
    Optional<CancelTenant> tenant = Optional.empty();

    try {
      cls = Class.forName(className);
      // The first public method with that name is taken, so overloads share whichever one comes
      // first. If no method matches, the result stays empty and the interface is checked next.
      CancelTenant methodTenant = Arrays.stream(cls.getMethods())
          .filter(method -> {
            return method.getName().equals(methodName);
          })
          .findFirst()
          .get()
          .getAnnotation(CancelTenant.class);
      tenant = Optional.ofNullable(methodTenant);
    } catch (Exception e) {
    }
    if (!tenant.isPresent()) {
      try {
        CancelTenant classTenant = (CancelTenant) cls
            .getAnnotation(CancelTenant.class);
        tenant = Optional.ofNullable(classTenant);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return tenant;
  }
}
