/*
 * A Spring Security user built from a name, a password and authorities. The three-argument User
 * constructor marks the account enabled, unexpired and unlocked.
 */
package top.doudou.common.oauth2.entity;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * 认证的用户,token 的用户信息来自这里
 */
public class AuthUserDto extends User {

    public AuthUserDto(String username, String password, Collection<? extends GrantedAuthority> authorities) {
        super(username, password, authorities);
    }
}
