/*
 * Runs the client-package SmsSendClient and SmsSignClient against the SmsGatewaySupport gateway
 * through one full cycle: send, read the message back, delete the sign, then send again.
 */
package top.doudou.common.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import top.doudou.common.sms.client.SmsSendClient;
import top.doudou.common.sms.client.SmsSignClient;
import top.doudou.common.sms.details.entity.QuerySendDetailDto;
import top.doudou.common.sms.details.entity.SendSmsDto;
import top.doudou.common.tool.exception.ConnectionException;

/** client/ 包里的同名客户端同样经网关收发 */
class SmsClientPackageTest {

    @Test
    void twinsReachTheGateway() throws Exception {
        SmsGatewaySupport.gateway();
        // Returns the template code that the send below uses for this sign and template text.
        String code = SmsGatewaySupport.signAndTemplate("旧包签名", "旧包验证码${code}");
        SmsSendClient client = new SmsSendClient(SmsGatewaySupport.aliyun());
        SendSmsDto dto = new SendSmsDto();
        dto.setPhone("13800000301");
        dto.setSignName("旧包签名");
        dto.setTemplateCode(code);
        dto.setTemplateParam(Collections.singletonMap("code", "4321"));
        assertEquals("OK", client.sendSms(dto).getCode());
        QuerySendDetailDto query = new QuerySendDetailDto();
        query.setPhone("13800000301");
        query.setSendDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        query.setPageSize(10L);
        query.setCurrentPage(1L);
        // The stored content is the sign inside 【】 followed by the template text, with ${code}
        // replaced by 4321.
        assertEquals("【旧包签名】旧包验证码4321",
                client.querySendDetails(query).getSmsSendDetailDTOs().getSmsSendDetailDTO().get(0).getContent());
        assertEquals("OK", new SmsSignClient(SmsGatewaySupport.aliyun()).deleteSmsSign("旧包签名").getCode());
        dto.setPhone("13800000302");
        // Once the sign is deleted, a second send must throw ConnectionException instead of
        // returning a reply.
        assertThrows(ConnectionException.class, () -> client.sendSms(dto));
    }
}
