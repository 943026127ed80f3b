package top.doudou.common.oauth2.service;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;

/**
 * 定义加载角色方法
 */
public interface AppUserRoleService {

    /**
     * 根据userName加载角色
     */
    Collection<? extends GrantedAuthority> loadRole(String appId, String userName);


    /**
     * 根据userId加载角色
     */
    Collection<? extends GrantedAuthority> loadRole(String appId, Long userId);

    /**
     * 通过appCode 获取一个用户
     */
    Map<String, Object> loadUserByAppCode(String appCode);
}
