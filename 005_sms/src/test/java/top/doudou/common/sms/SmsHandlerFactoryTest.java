/*
 * Boots SmsHandlerFactory in a minimal Spring context under different sms.* properties. Each test
 * checks which SmsHandlerService implementation the factory yields and what the shared gateway
 * records for each send. The base runner enables SMS with an access key and secret, and each test
 * layers platform-specific properties on top. Sent messages are read back from the gateway and
 * filtered by phone number, so each test uses numbers that no other test sends to.
 */
package top.doudou.common.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.NestedExceptionUtils;

import top.doudou.stubs.SmsGateway;

class SmsHandlerFactoryTest {

    private static SmsGateway gateway;

    /**
     * ApplicationContextRunner is immutable: each withPropertyValues call returns a new runner, so
     * tests add properties without affecting one another.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(SmsHandlerFactory.class)
            .withPropertyValues("sms.enabled=true", "sms.access-key=test-key", "sms.access-secret=test-secret");

    @BeforeAll
    static void gateway() throws Exception {
        gateway = SmsGatewaySupport.gateway();
    }

    /** 网关收到的该手机号的短信：平台|签名|模板|参数 */
    private static List<String> sentTo(String phone) {
        // Each message becomes platform|sign|template|params in the order the gateway recorded it,
        // so a single list equality checks both content and order.
        return gateway.messages().stream().filter(m -> m.phone().equals(phone))
                .map(m -> m.platform() + "|" + m.sign() + "|" + m.template() + "|" + m.params()).collect(Collectors.toList());
    }

    @Test
    void disabledOnlyLogs() {
        // With SMS disabled, platform 9 has no effect: the default service is still created and
        // reports success.
        runner.withPropertyValues("sms.enabled=false", "sms.platform=9").run(ctx -> {
            SmsHandlerService service = ctx.getBean(SmsHandlerService.class);
            assertTrue(service instanceof DefaultCloudHandlerService);
            assertTrue(service.sendSms("13800000201", Collections.singletonMap("code", "1")));
            // Nothing reaches the gateway for this number.
            assertTrue(sentTo("13800000201").isEmpty());
        });
    }

    @Test
    void aliyunSendsWithConfiguredOrGivenSignAndTemplate() {
        String configured = SmsGatewaySupport.signAndTemplate("默认签名", "验证码${code}");
        String given = SmsGatewaySupport.signAndTemplate("指定签名", "取件码${code}");
        // Shared base for both contexts below; only the sign-name property varies between them.
        ApplicationContextRunner aliyun = runner.withPropertyValues("sms.platform=1", "sms.region-id=cn-hangzhou",
                "sms.template-id=" + configured);
        aliyun.withPropertyValues("sms.sign-name=默认签名").run(ctx -> {
            SmsHandlerService service = ctx.getBean(SmsHandlerService.class);
            assertTrue(service instanceof SmsAliCloudHandlerService);
            assertTrue(service.sendSms("13800000202", Collections.singletonMap("code", "1234")));
            // The four-argument overload overrides the configured sign and template for this call
            // only.
            assertTrue(service.sendSms("13800000202", Collections.singletonMap("code", "5678"), "指定签名", given));
        });
        // Aliyun sends the parameters as a JSON object keyed by name.
        assertEquals(List.of("aliyun|默认签名|" + configured + "|{\"code\":\"1234\"}",
                "aliyun|指定签名|" + given + "|{\"code\":\"5678\"}"), sentTo("13800000202"));

        // A sign name made of a single space still lets the context start; the failure comes only
        // when the overload that uses the configured sign is called.
        aliyun.withPropertyValues("sms.sign-name= ").run(ctx -> {
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> ctx.getBean(SmsHandlerService.class).sendSms("13800000203", Collections.emptyMap()));
            assertEquals("调用默认的方法,配置中签名为空", e.getMessage());
        });
    }

    @Test
    void tencentSendsParamsInMapOrder() {
        String template = SmsGatewaySupport.signAndTemplate("腾讯签名", "验证码{1}，{2}分钟内有效");
        // LinkedHashMap fixes insertion order, and the Tencent path keeps that order when it turns
        // the map into a positional array, so code fills {1} and min fills {2}.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", "1234");
        params.put("min", "5");
        runner.withPropertyValues("sms.platform=2", "sms.app-id=1400000000", "sms.app-key=test-app-key",
                "sms.sign-name=腾讯签名", "sms.template-id=" + template).run(ctx -> {
            SmsHandlerService service = ctx.getBean(SmsHandlerService.class);
            assertTrue(service instanceof SmsTencentHandlerService);
            // Two numbers go in one comma-separated string; the gateway records a separate,
            // identical message for each.
            assertTrue(service.sendSms("13800000204,13800000205", params));
        });
        // Tencent sends only the values, as a JSON array.
        assertEquals(List.of("tencent|腾讯签名|" + template + "|[\"1234\",\"5\"]"), sentTo("13800000204"));
        assertEquals(sentTo("13800000204"), sentTo("13800000205"));
    }

    @Test
    void otherPlatformFailsTheStart() {
        // Platform 3 makes the context fail to start; getMostSpecificCause unwraps the bean
        // creation wrappers to reach the factory's own message.
        runner.withPropertyValues("sms.platform=3").run(ctx -> assertTrue(NestedExceptionUtils
                .getMostSpecificCause(ctx.getStartupFailure()).getMessage().startsWith("暂时不支持该种类型的平台")));
    }
}
