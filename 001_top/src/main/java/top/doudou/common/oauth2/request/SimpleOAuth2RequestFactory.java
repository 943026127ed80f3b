/*
 * Fills in or overrides grant_type in the token request parameters before
 * DefaultOAuth2RequestFactory builds the TokenRequest. The rules run in a fixed order, and later
 * ones overwrite earlier ones. So the custom parameters permanent_code, user_account, app_code and
 * organization_id decide the grant type even when the client sent one. This is how requests reach
 * granters such as AppCodeTokenGranter and ResourceOwnerUserIdTokenGranter.
 */
package top.doudou.common.oauth2.request;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.util.OAuth2Utils;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.request.DefaultOAuth2RequestFactory;

/**
 * 在{@link DefaultOAuth2RequestFactory}基础上，增加:
 * <ul>
 *  <li>处理默认参数</li>
 *  <li>默认客户端模式授权</li>
 *  <li>默认授权码模式</li>
 * </ul>
 */
public class SimpleOAuth2RequestFactory extends DefaultOAuth2RequestFactory {

    public SimpleOAuth2RequestFactory(ClientDetailsService clientDetailsService) {
        super(clientDetailsService);
    }

    @Override
    public TokenRequest createTokenRequest(Map<String, String> requestParameters,
                                           ClientDetails authenticatedClient) {
        // 在super的基础上，增加默认授权方式
        Map<String, String> processedParameters = processDefaultParameters(requestParameters);
        return super.createTokenRequest(processedParameters, authenticatedClient);
    }

    /**
     * 处理缺省参数
     */
    protected Map<String, String> processDefaultParameters(Map<String, String> requestParameters) {

        // A null map is replaced by an empty one so the checks below can run; a non-null map is
        // written to in place and returned.
        if (requestParameters == null) {
            requestParameters = new HashMap<String, String>();
        }
        // 如果包含client_id 和client_secret,默认获取授权  grant_type=client_credentials
        if (!requestParameters.containsKey(OAuth2Utils.GRANT_TYPE)) {
            // 默认客户端模式授权
            if (requestParameters.size() == 2
                    && requestParameters.containsKey(OAuth2Utils.CLIENT_ID)
                    && requestParameters.containsKey("client_secret")) {
                // Reached only when exactly two parameters were sent and no grant_type.
                // {client_id, client_secret} becomes client_credentials, but adding scope as a
                // third parameter leaves grant_type unset here.
                requestParameters.put(OAuth2Utils.GRANT_TYPE, "client_credentials");
            }
            // 默认授权码接收,默认授权码模式
            else if (requestParameters.containsKey(OAuth2Utils.REDIRECT_URI)
                    && requestParameters.containsKey("code")) {
                requestParameters.put(OAuth2Utils.GRANT_TYPE, "authorization_code");
            }
        }
        //如果包permanent_code
        if (requestParameters.containsKey("permanent_code")) {
            // Unlike the defaults above, this check and the ones after it run even when grant_type
            // was sent, and they overwrite it. With both user_account and app_code present,
            // app_code wins.
            requestParameters.put(OAuth2Utils.GRANT_TYPE, "permanent_code");
        }
        //如果包user_account
        if (requestParameters.containsKey("user_account")) {
            requestParameters.put(OAuth2Utils.GRANT_TYPE, "user_account");
        }
        //如果包app_code
        if (requestParameters.containsKey("app_code")) {
            requestParameters.put(OAuth2Utils.GRANT_TYPE, "app_code");
        }
        //如果包含tenant_id和organization_id
        if (requestParameters.containsKey("tenant_id")
                && requestParameters.containsKey("organization_id")) {
            requestParameters.put(OAuth2Utils.GRANT_TYPE, "operations-service");
            // Returning here stops the organization_id rule below from overwriting
            // operations-service. organization_id alone, for example sent with user_account, ends
            // as organization_id.
            return requestParameters;
        }
        //如果包含organization_id
        if (requestParameters.containsKey("organization_id")) {
            requestParameters.put(OAuth2Utils.GRANT_TYPE, "organization_id");
        }
        return requestParameters;
    }
}
