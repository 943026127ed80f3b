/*
 * Checks that AliCloudEnableAutoConfiguration refuses to start when any one of its three
 * aliyun.sms settings is blank, and that the error names the blank setting by its camel-case name.
 */
package top.doudou.common.sms;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.NestedExceptionUtils;

import top.doudou.common.sms.details.config.AliCloudEnableAutoConfiguration;
import top.doudou.common.tool.exception.InvalidException;

class AliCloudEnableAutoConfigurationTest {

    /**
     * The runner starts with all three settings filled. It is immutable, so each
     * withPropertyValues call below makes a fresh copy with just one setting blanked.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(AliCloudEnableAutoConfiguration.class)
            .withPropertyValues("aliyun.sms.region-id=cn-hangzhou", "aliyun.sms.access-key-id=test-key",
                    "aliyun.sms.access-secret=test-secret");

    @Test
    void blankSettingFailsTheStartNamingIt() {
        String[][] settings = {{"region-id", "regionId"}, {"access-key-id", "accessKeyId"}, {"access-secret", "accessSecret"}};
        for (String[] setting : settings) {
            runner.withPropertyValues("aliyun.sms." + setting[0] + "= ").run(ctx -> {
                Throwable cause = NestedExceptionUtils.getMostSpecificCause(ctx.getStartupFailure());
                assertTrue(cause instanceof InvalidException);
                // For example, a blank region-id must fail with "not find properties
                // aliyun.sms.regionId ", including the trailing space.
                assertEquals("not find properties aliyun.sms." + setting[1] + " ", cause.getMessage());
            });
        }
    }
}
