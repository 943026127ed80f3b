/*
 * Keeps a tenant id, an organization id and a filter flag per thread. set replaces the whole
 * context. Readers get null or an empty Optional until set is called on the same thread. clear
 * must run when the work ends, or a pooled thread keeps the previous tenant.
 */
package top.doudou.common.tool.datebase.mybatisplus.context;

import java.util.Optional;

import lombok.Data;

/**
 * 当前线程的租户信息
 */
public class TenantContextHolder {

    private static final ThreadLocal<TenantContext> CONTEXT = new ThreadLocal<>();

    /**
     * 写入当前线程的租户信息,filter为true时不拼接租户条件
     */
    public static void set(Long tenantId, Long organizationId, boolean filter) {
        TenantContext context = new TenantContext();
        context.setTenantId(tenantId);
        context.setOrganizationId(organizationId);
        context.setFilter(filter);
        CONTEXT.set(context);
    }

    public static Optional<TenantContext> getOp() {
        return Optional.ofNullable(CONTEXT.get());
    }

    public static Long getTenantId() {
        // Returns null both when no context is set and when the context holds a null tenant id.
        return getOp().map(TenantContext::getTenantId).orElse(null);
    }

    public static Long getOrganizationId() {
        return getOp().map(TenantContext::getOrganizationId).orElse(null);
    }

    public static void clear() {
        CONTEXT.remove();
    }

    @Data
    public static class TenantContext {

        private Long tenantId;

        private Long organizationId;

        private boolean filter;
    }
}
