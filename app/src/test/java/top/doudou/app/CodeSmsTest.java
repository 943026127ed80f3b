/*
 * Tests the SMS code flow against a real Redis. GET /code/sms, sent through MockMvc, stores a code
 * under a key built from the mobile and the session id. It also sets a cooling key and a daily
 * counter, and refuses further sends while either limit holds. The sms processor's validate then
 * checks the code and consumes it. Each test gets a MockHttpSession with a random id so its keys
 * stay apart, and create clears the limit keys first so fixed mobile numbers can be reused across
 * runs.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import top.doudou.common.redis.RedisUtil;
import top.doudou.common.redis.adapter.SmsStrategyAdapter;
import top.doudou.common.tool.exception.ValidateCodeException;
import top.doudou.common.verification.code.ValidateCodeProcessor;
import top.doudou.common.verification.code.adapter.ValidateCodeProcessorAdapter;
import top.doudou.common.verification.code.entity.ValidateCodeDo;
import top.doudou.common.verification.code.properties.SmsCodeProperties;
import top.doudou.common.verification.code.properties.ValidateCodeProperties;

/**
 * 007_code: GET /code/{type} 生成、存储短信验证码并按限制发送,以及校验
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CodeSmsTest {

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private ValidateCodeProperties properties;
    @Autowired
    private ValidateCodeProcessorAdapter adapter;

    private MockMvc mvc;
    private MockHttpSession session;

    @BeforeEach
    void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // A random session id keeps this test's code keys separate from leftovers of earlier runs.
        session = new MockHttpSession(context.getServletContext(), "code-test-" + UUID.randomUUID());
    }

    private String create(String mobile) throws Exception {
        // Clears the cooling and daily-count keys, or an earlier run could make the send below
        // refuse the request.
        redisUtil.del(SmsStrategyAdapter.CODE_COOLING + mobile);
        redisUtil.del(SmsStrategyAdapter.CODE_DAY_COUNT + mobile);
        mvc.perform(get("/code/sms").param("mobile", mobile).session(session)).andExpect(status().isOk());
        // Reads the stored code straight from Redis under VALIDATE_CODE_SMS_<mobile>_<sessionId>.
        return ((ValidateCodeDo) redisUtil.get("VALIDATE_CODE_SMS_" + mobile + "_" + session.getId())).getCode();
    }

    @Test
    void createStoresCodeAndAppliesLimits() throws Exception {
        String mobile = "13700000000";
        SmsCodeProperties sms = properties.getSms();
        String code = create(mobile);
        // The code must be all digits, exactly the configured length.
        assertThat(code).matches("\\d{" + sms.getLength() + "}");
        // The TTL may be up to 2 s below expireIn to allow for time that passes between storing
        // and reading.
        assertThat(redis.getExpire("VALIDATE_CODE_SMS_" + mobile + "_" + session.getId()))
                .isBetween(sms.getExpireIn() - 2L, (long) sms.getExpireIn());
        assertThat(redisUtil.get(SmsStrategyAdapter.CODE_DAY_COUNT + mobile)).isEqualTo(1);
        assertThat(redis.getExpire(SmsStrategyAdapter.CODE_COOLING + mobile)).isPositive();

        mvc.perform(get("/code/sms").param("mobile", mobile).session(session))
                .andExpect(jsonPath("$.message").value("短时间内，请勿重复发送验证码！"));
        // The refused second send must leave the first code in place.
        assertThat(((ValidateCodeDo) redisUtil.get("VALIDATE_CODE_SMS_" + mobile + "_" + session.getId())).getCode()).isEqualTo(code);
        redisUtil.del(SmsStrategyAdapter.CODE_COOLING + mobile);
        // Setting the counter to dayMax with a 60 s TTL reaches the daily limit without sending
        // that many codes.
        redisUtil.set(SmsStrategyAdapter.CODE_DAY_COUNT + mobile, sms.getDayMax(), 60);
        mvc.perform(get("/code/sms").param("mobile", mobile).session(session))
                .andExpect(jsonPath("$.message").value("24小时内发送次数过多！"));

        // Without mobile the request fails with 500 and a message naming the parameter, and the
        // checks below show that no key was built from the text "null".
        mvc.perform(get("/code/sms").session(session))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.containsString("'mobile'")));
        assertThat(redisUtil.hasKey(SmsStrategyAdapter.CODE_COOLING + "null")).isFalse();
        assertThat(redisUtil.hasKey(SmsStrategyAdapter.CODE_DAY_COUNT + "null")).isFalse();
        assertThat(redisUtil.hasKey("VALIDATE_CODE_SMS_null_" + session.getId())).isFalse();

        // The processor is looked up by type plus "ValidateCodeProcessor", so an unknown type
        // names the bean that is missing.
        mvc.perform(get("/code/unknown").session(session))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("验证码处理器unknownValidateCodeProcessor不存在"));
    }

    @Test
    void validatePassesOnceWithTheSameSessionMobileAndCode() throws Exception {
        String mobile = "13800000001";
        String code = create(mobile);
        ValidateCodeProcessor processor = adapter.findValidateCodeProcessor("sms");

        // A wrong code and a blank code are rejected first with different messages and must not
        // consume the stored code, since the correct one is validated next.
        assertThatThrownBy(() -> processor.validate(request(mobile, code + "0")))
                .isInstanceOf(ValidateCodeException.class).hasMessage("验证码错误或者已过期");
        assertThatThrownBy(() -> processor.validate(request(mobile, " ")))
                .isInstanceOf(ValidateCodeException.class).hasMessage("验证码值不能为空");
        // A successful validate deletes the key, so a second try with the same code fails as
        // expired.
        processor.validate(request(mobile, code));
        assertThat(redisUtil.hasKey("VALIDATE_CODE_SMS_" + mobile + "_" + session.getId())).isFalse();
        assertThatThrownBy(() -> processor.validate(request(mobile, code)))
                .isInstanceOf(ValidateCodeException.class).hasMessage("验证码错误或者已过期");
    }

    private MockHttpServletRequest request(String mobile, String smsCode) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The same session is used, so the session id in the key matches the one used by create.
        request.setSession(session);
        request.setParameter("mobile", mobile);
        request.setParameter("smsCode", smsCode);
        return request;
    }
}
