/*
 * Grants tokens for the app_code grant type. AppUserRoleService.loadUserByAppCode resolves the
 * requested app code to a user, that user's roles are loaded for the requesting client, and the
 * result is wrapped in an OAuth2Authentication. The tenant and organization ids returned with the
 * user are added to the stored OAuth2 request's extensions. They then travel with the
 * authentication that AbstractTokenGranter hands to the token services.
 */
package top.doudou.common.oauth2.token;

import java.io.Serializable;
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

/**
 * APP_CODE授权
 */
public class AppCodeTokenGranter extends AbstractTokenGranter {

    UserDetailsService userDetailsService;

    private final AppUserRoleService appUserRoleService;

    public AppCodeTokenGranter(AuthorizationServerTokenServices tokenServices,
                               ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory,
                               UserDetailsService userDetailsService,
                               AppUserRoleService appUserRoleService) {
        // AbstractTokenGranter handles only requests whose grant_type equals this value, which
        // SimpleOAuth2RequestFactory sets when an app_code parameter is present.
        super(tokenServices, clientDetailsService, requestFactory, "app_code");
        this.userDetailsService = userDetailsService;
        this.appUserRoleService = appUserRoleService;
    }


    @Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        Map<String, String> parameters = new LinkedHashMap<>(tokenRequest
                .getRequestParameters());
        String appCode = parameters.get("app_code");
        if (appCode == null) {
            // A missing app_code fails the grant before any lookup; an empty string is not
            // rejected here and is passed on.
            throw new InvalidGrantException("参数APP_CODE不存在");
        }
        OAuth2Request storedOAuth2Request = getRequestFactory().createOAuth2Request(client,
                tokenRequest);
        // The map is read by key: user as a UserDetails, and tenantId and organizationId as
        // Strings. Values of other types there fail the casts with a ClassCastException.
        Map<String, Object> map = appUserRoleService.loadUserByAppCode(appCode);
        Authentication userAuth = userRoleAuth(storedOAuth2Request, (UserDetails) map.get("user"));
        if (userAuth == null) {
            throw new InvalidGrantException("账户信息不存在");
        }
        Map<String, Serializable> extensions = storedOAuth2Request.getExtensions();
        // Written into the extensions map of the stored request, so the values become part of the
        // OAuth2Request held by the returned authentication.
        extensions.put("tenantId", (String) map.get("tenantId"));
        extensions.put("organizationId", (String) map.get("organizationId"));
        return new OAuth2Authentication(storedOAuth2Request, userAuth);
    }


    /**
     * A missing user fails the grant. Otherwise a new User is built with the same name and
     * password but with roles from AppUserRoleService keyed by client id, replacing any
     * authorities the UserDetails carried.
     */
    private Authentication userRoleAuth(OAuth2Request oAuth2Request, UserDetails userDetails) {
        if (userDetails == null) {
            throw new InvalidGrantException("账户信息不存在");
        }
        // 通过自定义的类来做加载角色.
        Collection<? extends GrantedAuthority> roles = loadRole(oAuth2Request.getClientId(),
                userDetails.getUsername());
        User user = new User(userDetails.getUsername(), userDetails.getPassword(), roles);
        return new UsernamePasswordAuthenticationToken(user, userDetails.getPassword(), roles);
    }

    //通过自定义的类来做加载角色.
    Collection<? extends GrantedAuthority> loadRole(String appId, String userName) {
        return appUserRoleService.loadRole(appId, userName);
    }
}
