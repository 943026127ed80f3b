/*
 * Adapts the users of an InMemoryUtil user store to what the OAuth2 code needs. Spring Security
 * lookups return an AuthUserDto copy of the stored user, and role lookups return that user's
 * authorities. Lookup by numeric id is not supported, and lookup by app code treats the code as a
 * username.
 */
package top.doudou.app.security;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.stereotype.Service;

import com.teltenex.oauth.util.InMemoryUtil;

import top.doudou.common.oauth2.entity.AuthUserDto;
import top.doudou.common.oauth2.service.AppUserRoleService;

/**
 * 程序的用户(InMemoryUtil 的用户),认证时以 AuthUserDto 给出,并按用户加载角色
 */
@Service
public class AppUserService implements UserDetailsService, AppUserRoleService {

    /**
     * The cast gives access to userExists; if the store is not a UserDetailsManager, building this
     * service fails with ClassCastException.
     */
    private final UserDetailsManager users = (UserDetailsManager) new InMemoryUtil().userDetailsService();

    @Override
    public UserDetails loadUserByUsername(String username) {
        UserDetails user = users.loadUserByUsername(username);
        // Whatever the store throws for an unknown name passes through unchanged.
        return new AuthUserDto(user.getUsername(), user.getPassword(), user.getAuthorities());
    }

    @Override
    public Collection<? extends GrantedAuthority> loadRole(String appId, String userName) {
        // The result depends only on the user name; the appId is not consulted.
        return users.loadUserByUsername(userName).getAuthorities();
    }

    /**
     * 程序的用户没有id
     */
    @Override
    public Collection<? extends GrantedAuthority> loadRole(String appId, Long userId) {
        throw new UnsupportedOperationException("用户没有id");
    }

    /**
     * appCode 即用户名,用户不存在时不放 user
     */
    @Override
    public Map<String, Object> loadUserByAppCode(String appCode) {
        Map<String, Object> map = new HashMap<>();
        if (users.userExists(appCode)) {
            map.put("user", loadUserByUsername(appCode));
        }
        return map;
    }
}
