/*
 * Grants tokens for the user_account grant type using only the account name sent in the request.
 * The user is loaded from UserDetailsService by that name, and roles are fetched from
 * AppUserRoleService for the requesting client. Both are wrapped with the stored OAuth2 request in
 * an OAuth2Authentication.
 */
package top.doudou.common.oauth2.token;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AbstractTokenGranter;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;

import top.doudou.common.oauth2.service.AppUserRoleService;

public class ResourceOwnerUserIdTokenGranter extends AbstractTokenGranter {

    UserDetailsService userDetailsService;

    private final AppUserRoleService appUserRoleService;

    public ResourceOwnerUserIdTokenGranter(AuthorizationServerTokenServices tokenServices,
                                           ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory,
                                           UserDetailsService userDetailsService,
                                           AppUserRoleService appUserRoleService) {
        // AbstractTokenGranter calls this granter only for grant_type user_account.
        // SimpleOAuth2RequestFactory sets that value whenever a user_account parameter is present
        // and no later rule overrides it.
        super(tokenServices, clientDetailsService, requestFactory, "user_account");
        this.userDetailsService = userDetailsService;
        this.appUserRoleService = appUserRoleService;
    }


    @Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        Map<String, String> parameters = new LinkedHashMap<>(tokenRequest
                .getRequestParameters());
        // The copied parameters are read only for this value. A missing key fails the grant, while
        // an empty value is passed on to the lookup.
        String username = parameters.get("user_account");
        if (username == null) {
            throw new InvalidGrantException("参数user_account不存在");
        }
        // Built from the client and the token request before the user lookup, so the client id it
        // carries selects which roles are loaded.
        OAuth2Request storedOAuth2Request = getRequestFactory().createOAuth2Request(client,
                tokenRequest);
        Authentication userAuth = userRoleAuth(username, storedOAuth2Request);
        if (userAuth == null) {
            throw new InvalidGrantException("账户信息不存在");
        }

        return new OAuth2Authentication(storedOAuth2Request, userAuth);
    }


    private Authentication userRoleAuth(String username, OAuth2Request oAuth2Request) {
        // The result is used without a null check, so the UserDetailsService is expected, per its
        // contract, to throw rather than return null for an unknown name.
        UserDetails userDetails = userDetailsService.loadUserByUsername(username);

        // 通过自定义的类来做加载角色.
        Collection<? extends GrantedAuthority> roles = loadRole(oAuth2Request.getClientId(),
                userDetails.getUsername());


        // The principal is a new User with the loaded name and password but with the
        // client-specific roles. The same roles are set on the token, with the password as its
        // credentials.
        User user = new User(userDetails.getUsername(), userDetails.getPassword(), roles);
        return new UsernamePasswordAuthenticationToken(user, userDetails.getPassword(), roles);
    }

    //通过自定义的类来做加载角色.
    Collection<? extends GrantedAuthority> loadRole(String appId, String userName) {
        return appUserRoleService.loadRole(appId, userName);
    }
}
