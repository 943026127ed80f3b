/*
 * Enriches each access token before it is issued. The full OAuth2Authentication is stored in Redis
 * under the token value, and the token is stamped with the current UTC time in milliseconds.
 * Client details (resource ids, client id, scope) are added to the token's additional information,
 * along with the user name, roles and authentication name for user-bound tokens.
 */
package top.doudou.common.oauth2.token;

import java.time.Clock;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

/**
 * 创建token之前的添加其他信息
 */
public class CustomTokenEnhancer implements TokenEnhancer {

    /**
     * 把认证信息放入 redis 中
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Source of timeUTC; millis() gives milliseconds since the epoch.
     */
    Clock clock = Clock.systemUTC();

    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        return preEnhance(accessToken, authentication);
    }

    protected OAuth2AccessToken preEnhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        OAuth2AccessToken oAuth2AccessToken = accessToken;
        // 将认证的用户信息放到 redis 中
        redisTemplate.opsForValue().set(accessToken.getValue(), authentication);

        // For a DefaultOAuth2AccessToken, the existing additional information is replaced by a map
        // holding only timeUTC, which the copy below then starts from.
        if (accessToken instanceof DefaultOAuth2AccessToken) {
            // 记录当前 UTC 时间
            ((DefaultOAuth2AccessToken) oAuth2AccessToken).setAdditionalInformation(new LinkedHashMap<String, Object>() {
                {
                    put("timeUTC", clock.millis());
                }
            });
        }

        // Builds the final map from a copy of the current entries, so timeUTC is kept alongside
        // the fields added below.
        Map<String, Object> additionalInformation = new HashMap<>(accessToken.getAdditionalInformation());
        OAuth2Request oAuth2Request = authentication.getOAuth2Request();
        if (oAuth2Request != null) {
            additionalInformation.put("resourceIds", oAuth2Request.getResourceIds());
            additionalInformation.put("clientId", oAuth2Request.getClientId());
            additionalInformation.put("scope", oAuth2Request.getScope());
        }

        Authentication userAuthentication = authentication.getUserAuthentication();
        if (userAuthentication != null) {
            String userName = userAuthentication.getName();
            // The principal must be a Spring Security User, as the granters in this package
            // create; any other principal type fails this cast.
            User user = (User) userAuthentication.getPrincipal();
            additionalInformation.put("userName", userName);
            additionalInformation.put("roles", user.getAuthorities());
            // OAuth2Authentication.getName() returns the user authentication's name when one
            // exists, so here it matches userName.
            additionalInformation.put("organization", authentication.getName());
        }
        ((DefaultOAuth2AccessToken) accessToken).setAdditionalInformation(additionalInformation);
        return oAuth2AccessToken;
    }


}
