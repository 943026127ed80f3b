/*
 * Sends a verification SMS through the configured Aliyun handler while every HTTPS call goes to a
 * local stub gateway, then reads the message back through the query client. A static @BeforeAll
 * starts the gateway and sets the proxy and trust-store properties before any test method runs.
 * The test first registers a sign and a template at the gateway so the handler's send can use the
 * configured names.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.aliyuncs.utils.EnvironmentUtils;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import top.doudou.common.sms.SmsAliCloudHandlerService;
import top.doudou.common.sms.SmsHandlerService;
import top.doudou.common.sms.details.client.SmsSendClient;
import top.doudou.common.sms.details.client.SmsSignClient;
import top.doudou.common.sms.details.client.SmsTemplateClient;
import top.doudou.common.sms.details.entity.QuerySendDetailDto;
import top.doudou.common.sms.details.entity.SmsSignEditDto;
import top.doudou.common.sms.details.entity.SmsTemplateAddDto;
import top.doudou.common.sms.details.properties.SmsProperties;
import top.doudou.stubs.SmsGateway;

/**
 * 005_sms: application.yml 的 sms 与 aliyun.sms 设置下, 短信经替身网关(代理设置同 start.sh)收发
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmsAppTest {

    @Autowired
    private SmsHandlerService handler;
    @Autowired
    private SmsProperties sms;
    @Autowired
    private SmsSignClient signClient;
    @Autowired
    private SmsTemplateClient templateClient;
    @Autowired
    private SmsSendClient sendClient;

    @BeforeAll
    static void gateway() throws Exception {
        Path dir = Paths.get("target", "sms-gateway");
        // Port 0 lets the gateway take a free port; dir holds its files, including the trust store
        // set below.
        SmsGateway gateway = SmsGateway.start(0, dir);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        // The Aliyun SDK reads its proxy through EnvironmentUtils, while the https.proxy
        // properties cover connections that use the JDK's own proxy settings.
        EnvironmentUtils.setHttpProxy("http://" + host + ":" + gateway.port());
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(gateway.port()));
        // JSSE trusts the gateway's certificate only through this trust store, so TLS through the
        // proxy would fail without it.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", SmsGateway.PASSWORD);
    }

    @Test
    void configuredHandlerSendsThroughTheGateway() throws Exception {
        assertThat(handler).isInstanceOf(SmsAliCloudHandlerService.class);
        SmsSignEditDto sign = new SmsSignEditDto();
        sign.setSignName(sms.getSignName());
        sign.setSignSource(0);
        sign.setRemark("app");
        signClient.addSmsSign(sign);
        SmsTemplateAddDto template = new SmsTemplateAddDto();
        template.setTemplateType(0);
        template.setTemplateName("验证码");
        template.setTemplateContent("验证码${code}");
        template.setRemark("app");
        // The template code the gateway returns must equal the configured templateId, or the
        // handler's send would name a template the gateway doesn't know.
        assertThat(templateClient.addSmsTemplate(template).getTemplateCode()).isEqualTo(sms.getTemplateId());

        assertThat(handler.sendSms("13800000401", Collections.singletonMap("code", "2468"))).isTrue();
        QuerySendDetailDto query = new QuerySendDetailDto();
        query.setPhone("13800000401");
        // The query date is today in yyyyMMdd form.
        query.setSendDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        query.setPageSize(10L);
        query.setCurrentPage(1L);
        // The expected text is the sign name in brackets followed by the template with ${code}
        // replaced, e.g. 验证码2468.
        assertThat(sendClient.querySendDetails(query).getSmsSendDetailDTOs().getSmsSendDetailDTO().get(0).getContent())
                .isEqualTo("【" + sms.getSignName() + "】验证码2468");
    }
}
