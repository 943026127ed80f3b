/*
 * Tests the authorization server and resource server through MockMvc, with the full app and Redis
 * holding the tokens. OauthTestConfig adds the client oauth_test, allowed the app_code,
 * user_account and authorization_code grants, and a first-ordered resource rule requiring ADMIN on
 * /oauth-test/admin. token posts name/value pairs to /oauth/token. userToken does a password grant
 * for zhangsan through client_2 and supplies bearer tokens for the other tests. The tests cover
 * token response fields, what Redis stores, error translation, resource-server answers, form
 * login, logout revocation and the authorization code flow.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.notNullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.oauth2.config.annotation.builders.InMemoryClientDetailsServiceBuilder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import top.doudou.common.redis.RedisUtil;
import top.doudou.common.redis.adapter.SmsStrategyAdapter;

/**
 * 001_top 的认证服务器和资源服务器,经由程序: token 端点、错误转换、自定义授权、资源保护、登录退出、授权码
 */
@SpringBootTest
@AutoConfigureMockMvc
class OauthTest {

    /** 测试的客户端 oauth_test (app_code/user_account/authorization_code) 和需要 ADMIN 的 /oauth-test/admin */
    @TestConfiguration
    static class OauthTestConfig {

        @Bean
        AuthorizationServerConfigurer oauthTestClient() {
            return new AuthorizationServerConfigurerAdapter() {
                @Override
                public void configure(ClientDetailsServiceConfigurer clients) {
                    ((InMemoryClientDetailsServiceBuilder) clients.and()).withClient("oauth_test")
                            .secret(new BCryptPasswordEncoder().encode("123456")).scopes("select")
                            .authorizedGrantTypes("app_code", "user_account", "authorization_code")
                            .redirectUris("http://localhost/cb");
                }
            };
        }

        @Bean
        @Order(Ordered.HIGHEST_PRECEDENCE)
        ResourceServerConfigurer oauthTestAdminUrl() {
            // Ordered first among the resource configurers, so its /oauth-test/admin rule is
            // registered before the app's own rules.
            return new ResourceServerConfigurerAdapter() {
                @Override
                public void configure(HttpSecurity http) throws Exception {
                    http.authorizeRequests().antMatchers("/oauth-test/admin").hasAuthority("ADMIN");
                }
            };
        }
    }

    @Autowired
    private MockMvc mvc;
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    private RedisUtil redisUtil;

    private ResultActions token(String... params) throws Exception {
        var request = post("/oauth/token");
        // params are read as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }

    private String userToken() throws Exception {
        return JsonPath.read(token("grant_type", "password", "client_id", "client_2", "client_secret", "123456",
                "username", "zhangsan", "password", "123456").andReturn().getResponse().getContentAsString(), "$.access_token");
    }

    @Test
    void clientCredentialsAlsoWithOnlyIdAndSecret() throws Exception {
        String body = token("grant_type", "client_credentials", "client_id", "client_1", "client_secret", "123456")
                .andExpect(status().isOk()).andExpect(jsonPath("$.timeUTC").value(notNullValue()))
                .andExpect(jsonPath("$.clientId").value("client_1")).andExpect(jsonPath("$.scope").value("select"))
                .andExpect(jsonPath("$.resourceIds[0]").value("test")).andReturn().getResponse().getContentAsString();
        String accessToken = JsonPath.read(body, "$.access_token");
        // The test expects Redis to hold the OAuth2Authentication under the raw access-token value
        // as key.
        assertThat(((OAuth2Authentication) redisTemplate.opsForValue().get(accessToken)).getOAuth2Request().getClientId())
                .isEqualTo("client_1");
        // With no grant_type, id and secret alone still get a client-credentials answer, and it
        // reuses the token issued just before while that token is valid.
        token("client_id", "client_1", "client_secret", "123456").andExpect(status().isOk())
                .andExpect(jsonPath("$.access_token").value(accessToken));
    }

    @Test
    void passwordGrantCarriesUserAndRolesAndRefreshes() throws Exception {
        String body = token("grant_type", "password", "client_id", "client_2", "client_secret", "123456",
                "username", "zhangsan", "password", "123456")
                .andExpect(status().isOk()).andExpect(jsonPath("$.timeUTC").value(notNullValue()))
                .andExpect(jsonPath("$.userName").value("zhangsan")).andExpect(jsonPath("$.clientId").value("client_2"))
                .andExpect(jsonPath("$.roles[*].authority").value(hasItem("USER"))).andReturn().getResponse().getContentAsString();
        OAuth2Authentication stored = (OAuth2Authentication) redisTemplate.opsForValue().get(userToken());
        assertThat(stored.getName()).isEqualTo("zhangsan");

        String refreshed = token("grant_type", "refresh_token", "client_id", "client_2", "client_secret", "123456",
                "refresh_token", JsonPath.read(body, "$.refresh_token"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.userName").value("zhangsan"))
                .andReturn().getResponse().getContentAsString();
        // A refresh must issue a different access token for the same user.
        assertThat((String) JsonPath.read(refreshed, "$.access_token")).isNotEqualTo(JsonPath.read(body, "$.access_token"));
    }

    @Test
    void tokenRequestsKeepTheSessionThatKeysTheSmsCode() throws Exception {
        String mobile = "13800000031";
        redisUtil.del(SmsStrategyAdapter.CODE_COOLING + mobile);
        redisUtil.del(SmsStrategyAdapter.CODE_DAY_COUNT + mobile);
        // The token request comes before the session is used, so the session check is about the
        // resource requests.
        String bearer = "Bearer " + userToken();
        MockHttpSession session = new MockHttpSession();
        String id = session.getId();
        mvc.perform(get("/code/sms").param("mobile", mobile).header("Authorization", bearer).session(session))
                .andExpect(status().isOk());
        mvc.perform(get("/oauth-test/any").header("Authorization", bearer).session(session));
        // The session id must survive a token-authenticated request, or the SMS code stored under
        // it could no longer be found.
        assertThat(session.getId()).isEqualTo(id);
        assertThat(redisUtil.hasKey("VALIDATE_CODE_SMS_" + mobile + "_" + id)).isTrue();
    }

    @Test
    void errorsAreTranslated() throws Exception {
        // A wrong password gives 400 invalid_grant with a translated description and code "17" as
        // a string; client_1, which lacks the password grant, gets the unsupported-grant text.
        token("grant_type", "password", "client_id", "client_2", "client_secret", "123456",
                "username", "zhangsan", "password", "wrong")
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.error").value("invalid_grant"))
                .andExpect(jsonPath("$.error_description").value("非法授权参数")).andExpect(jsonPath("$.code").value("17"));
        token("grant_type", "password", "client_id", "client_1", "client_secret", "123456",
                "username", "zhangsan", "password", "123456")
                .andExpect(jsonPath("$.error_description").value("授权类型不支持")).andExpect(jsonPath("$.code").value("17"));
    }

    @Test
    void appCodeAndUserAccountGrants() throws Exception {
        // A library RedisTokenStore on the same connection factory reads and deletes tokens
        // directly.
        RedisTokenStore store = new RedisTokenStore(redisConnectionFactory);
        String[][] grants = {{"app_code", "zhangsan"}, {"user_account", "lisi"}};
        for (String[] grant : grants) {
            // Removes this user's tokens from earlier runs so that a new token is issued and
            // checked.
            store.findTokensByClientIdAndUserName("oauth_test", grant[1]).forEach(store::removeAccessToken);
            // No grant_type is sent; the request carries app_code=zhangsan or user_account=lisi as
            // the grant's parameter, and the test expects the user name from it.
            String body = token("client_id", "oauth_test", "client_secret", "123456", grant[0], grant[1])
                    .andExpect(status().isOk()).andExpect(jsonPath("$.userName").value(grant[1]))
                    .andReturn().getResponse().getContentAsString();
            OAuth2Authentication auth = store.readAuthentication((String) JsonPath.read(body, "$.access_token"));
            assertThat(auth.getName()).isEqualTo(grant[1]);
            assertThat(auth.getAuthorities()).extracting("authority").containsExactly("USER");
            // Naming the grant type without its parameter must fail with invalid_grant.
            token("grant_type", grant[0], "client_id", "oauth_test", "client_secret", "123456")
                    .andExpect(status().isBadRequest()).andExpect(jsonPath("$.error").value("invalid_grant"));
        }
    }

    @Test
    void resourceServerAnswersWithResults() throws Exception {
        // Without a token, or with an unknown one, the answer is a 401 Result with the same
        // message.
        mvc.perform(get("/oauth-test/any")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value(401)).andExpect(jsonPath("$.message").value("token无效或者token为空"));
        mvc.perform(get("/oauth-test/any").header("Authorization", "Bearer no-such-token"))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.message").value("token无效或者token为空"));
        // A browser User-Agent without a token is redirected to the login page instead of getting
        // JSON.
        mvc.perform(get("/oauth-test/any").header("User-Agent", "Mozilla/5.0 Chrome/120.0 Safari/537.36"))
                .andExpect(redirectedUrl("http://127.0.0.1:8080/index.html"));
        String bearer = "Bearer " + userToken();
        // A valid token gets past security; the 404 only shows there is no handler for
        // /oauth-test/any.
        mvc.perform(get("/oauth-test/any").header("Authorization", bearer)).andExpect(status().isNotFound());
        mvc.perform(get("/oauth-test/admin").header("Authorization", bearer)).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value(403)).andExpect(jsonPath("$.message").value("没有权限"));
        assertThat(mvc.perform(get("/code/oauth-test")).andReturn().getResponse().getStatus()).isNotEqualTo(401);
    }

    @Test
    void formLoginAndLogoutRevokingTheToken() throws Exception {
        mvc.perform(get("/index.html")).andExpect(content().string(containsString("authentication/form")));
        // Correct credentials redirect to "/", and a wrong password redirects to the login page
        // with ?error.
        mvc.perform(post("/authentication/form").param("username", "zhangsan").param("password", "123456"))
                .andExpect(redirectedUrl("/"));
        mvc.perform(post("/authentication/form").param("username", "zhangsan").param("password", "wrong"))
                .andExpect(redirectedUrl("/index.html?error"));
        String token = userToken();
        // Logout with a token revokes it and redirects to the given URL with remote_logout=true
        // added; other hosts, including protocol-relative ones, fall back to "/".
        mvc.perform(get("/logout").param("token", token).param("redirect_url", "http://localhost/bye"))
                .andExpect(redirectedUrl("http://localhost/bye?remote_logout=true"));
        mvc.perform(get("/logout").param("redirect_url", "http://other.example/bye")).andExpect(redirectedUrl("/?remote_logout=true"));
        mvc.perform(get("/logout").param("redirect_url", "//other.example/bye")).andExpect(redirectedUrl("/?remote_logout=true"));
        // The revoked token must now be rejected.
        mvc.perform(get("/oauth-test/any").header("Authorization", "Bearer " + token)).andExpect(status().isUnauthorized());
    }

    @Test
    void authorizeIsApprovedWithoutAsking() throws Exception {
        String authorize = "/oauth/authorize?response_type=code&client_id=oauth_test&redirect_uri=http://localhost/cb";
        // An unauthenticated authorize request is sent to the login page first.
        mvc.perform(get(authorize)).andExpect(redirectedUrl("http://localhost/index.html"));
        // The session from the form login carries the authentication that is reused for authorize.
        MockHttpSession session = (MockHttpSession) mvc.perform(post("/authentication/form")
                .param("username", "zhangsan").param("password", "123456")).andReturn().getRequest().getSession();
        // The approval is given without a consent page: authorize redirects straight to
        // redirect_uri with a code.
        String location = mvc.perform(get(authorize).session(session)).andExpect(status().is3xxRedirection())
                .andReturn().getResponse().getRedirectedUrl();
        assertThat(location).startsWith("http://localhost/cb?code=");
        // Exchanges the code with no grant_type; the +5 skips "code=", so the rest of the Location
        // is the code.
        token("client_id", "oauth_test", "client_secret", "123456", "redirect_uri", "http://localhost/cb",
                "code", location.substring(location.indexOf("code=") + 5))
                .andExpect(status().isOk()).andExpect(jsonPath("$.access_token").value(notNullValue()));
    }
}
