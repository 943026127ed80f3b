/*
 * Starts one SmsGateway for the whole JVM and points the SMS SDKs at it through proxy and trust
 * store settings. It also offers ready-made Aliyun properties and a helper that registers a sign
 * and a template through the clients. gateway() must run before any client call, because the other
 * methods do not start it. The gateway and the settings persist for the rest of the run and are
 * never stopped or reset.
 */
package top.doudou.common.sms;

import com.aliyuncs.utils.EnvironmentUtils;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

import top.doudou.common.sms.details.client.SmsSignClient;
import top.doudou.common.sms.details.client.SmsTemplateClient;
import top.doudou.common.sms.details.entity.SmsSignEditDto;
import top.doudou.common.sms.details.entity.SmsTemplateAddDto;
import top.doudou.common.sms.details.properties.ALiYunProperties;
import top.doudou.stubs.SmsGateway;

/**
 * 测试用：在本进程启动替身短信网关(任意空闲端口)，两个SDK只经代理设置找到它：
 * 阿里云读 HTTP_PROXY(这里用SDK的同名设置)，腾讯云读 https.proxyHost/https.proxyPort 与 javax.net.ssl.trustStore
 */
public final class SmsGatewaySupport {

    private static SmsGateway gateway;

    /**
     * Synchronized together with the null check, so test classes that call it concurrently still
     * share a single gateway; later calls return that gateway without touching the system
     * properties again.
     */
    public static synchronized SmsGateway gateway() throws Exception {
        if (gateway == null) {
            Path dir = Paths.get("target", "sms-gateway");
            // Port 0 leaves the choice to the gateway; every setting below reads the real number
            // back through port().
            gateway = SmsGateway.start(0, dir);
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            EnvironmentUtils.setHttpProxy("http://" + host + ":" + gateway.port());
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", String.valueOf(gateway.port()));
            // The trust store file lives in the same directory passed to start, and its password
            // comes from SmsGateway.PASSWORD.
            System.setProperty("javax.net.ssl.trustStore", dir.resolve("truststore.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", SmsGateway.PASSWORD);
        }
        return gateway;
    }

    public static ALiYunProperties aliyun() {
        ALiYunProperties properties = new ALiYunProperties();
        properties.setRegionId("cn-hangzhou");
        properties.setAccessKeyId("test-key");
        properties.setAccessSecret("test-secret");
        return properties;
    }

    /** 在网关登记签名和模板，返回模板code */
    public static String signAndTemplate(String signName, String content) {
        SmsSignEditDto sign = new SmsSignEditDto();
        sign.setSignName(signName);
        sign.setSignSource(0);
        sign.setRemark("测试");
        new SmsSignClient(aliyun()).addSmsSign(sign);
        SmsTemplateAddDto template = new SmsTemplateAddDto();
        template.setTemplateType(0);
        template.setTemplateName(signName + "模板");
        template.setTemplateContent(content);
        template.setRemark("测试");
        // The template is added after the sign; the code returned is whatever the gateway
        // assigned.
        return new SmsTemplateClient(aliyun()).addSmsTemplate(template).getTemplateCode();
    }
}
