/*
 * Base Spring MVC interceptor that sets the tenant context before a handler runs and clears it
 * afterwards. Subclasses read the tenant from the request in fillTenantInfo, and preHandle passes
 * its return value straight back.
 */
package top.doudou.common.tool.datebase.mybatisplus.tenant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import top.doudou.common.tool.datebase.mybatisplus.context.TenantContextHolder;

/**
 * <pre>
 *     移除 threadLocal 中的租户信息.
 *     线程一直存活时,需要后续通过 filter 在请求到来是写入.
 * </pre>
 */
public abstract class AbsTenantHandlerInterceptor extends HandlerInterceptorAdapter {

  private static final Logger log = LoggerFactory.getLogger(AbsTenantHandlerInterceptor.class);

  /**
   * Returning false stops the request before the handler runs, so the subclass must write any
   * response itself.
   */
  public abstract boolean fillTenantInfo(HttpServletRequest request
      , HttpServletResponse response, Object handler);

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response
      , Object handler) throws Exception {
    return fillTenantInfo(request, response, handler);
  }

  @Override
  public void afterConcurrentHandlingStarted(HttpServletRequest request
      , HttpServletResponse response, Object handler) throws Exception {
    // When async handling starts, afterCompletion does not run on this thread yet, so the context
    // is cleared here instead.
    TenantContextHolder.clear();
  }

  @Override
  public void afterCompletion(HttpServletRequest request, HttpServletResponse response
      , Object handler, Exception ex) throws Exception {
    // The request is done, so its tenant does not stay on this pooled thread for later work.
    TenantContextHolder.clear();
  }

}
