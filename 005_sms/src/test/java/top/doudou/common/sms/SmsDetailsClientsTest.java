/*
 * Exercises the three SMS detail clients against the shared gateway: one test sends a message and
 * reads it back, and two tests run signs and templates through add, query, modify and delete. Each
 * test builds its client from the same Aliyun properties. The class-level setup has to run first
 * so that the gateway is up before any client call. Gateway state persists across tests, so each
 * test uses its own phone number, sign name or template to stay independent of the others and of
 * their order.
 */
package top.doudou.common.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.doudou.common.sms.details.client.SmsSendClient;
import top.doudou.common.sms.details.client.SmsSignClient;
import top.doudou.common.sms.details.client.SmsTemplateClient;
import top.doudou.common.sms.details.entity.QuerySendDetailDto;
import top.doudou.common.sms.details.entity.SendSmsDto;
import top.doudou.common.sms.details.entity.SignFileDto;
import top.doudou.common.sms.details.entity.SmsSignEditDto;
import top.doudou.common.sms.details.entity.SmsTemplateAddDto;
import top.doudou.common.sms.details.entity.SmsTemplateUpdateDto;
import top.doudou.common.sms.details.entity.back.send.QuerySendDetailReturnDto;
import top.doudou.common.sms.details.entity.back.send.SendSmsReturnDto;
import top.doudou.common.sms.details.entity.back.send.SmsSendDetailDTO;
import top.doudou.common.sms.details.entity.back.sign.QuerySignReturnDto;
import top.doudou.common.sms.details.entity.back.template.QueryTemplateReturnDto;
import top.doudou.common.tool.exception.ConnectionException;

class SmsDetailsClientsTest {

    /**
     * Runs once before any test, so the proxy and trust store settings are in place before the
     * first client is created.
     */
    @BeforeAll
    static void gateway() throws Exception {
        SmsGatewaySupport.gateway();
    }

    @Test
    void sentMessageIsQueriedBack() {
        // The sign and template must exist on the gateway before sending; the returned code is
        // what the send and the later detail check refer to.
        String code = SmsGatewaySupport.signAndTemplate("发送签名", "您的验证码为${code}");
        SmsSendClient client = new SmsSendClient(SmsGatewaySupport.aliyun());
        SendSmsDto dto = new SendSmsDto();
        dto.setPhone("13800000101");
        dto.setSignName("发送签名");
        dto.setTemplateCode(code);
        dto.setTemplateParam(Collections.singletonMap("code", "1234"));
        SendSmsReturnDto sent = client.sendSms(dto);
        assertEquals("OK", sent.getCode());
        assertNotNull(sent.getBizId());

        QuerySendDetailDto query = new QuerySendDetailDto();
        query.setPhone("13800000101");
        // The query date uses the eight-digit yyyyMMdd form, matching the day the message was just
        // sent.
        query.setSendDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        query.setPageSize(10L);
        query.setCurrentPage(1L);
        QuerySendDetailReturnDto back = client.querySendDetails(query);
        // Exactly one message is expected because no other test sends to this phone number; the
        // count arrives as a string.
        assertEquals("1", back.getTotalCount());
        SmsSendDetailDTO detail = back.getSmsSendDetailDTOs().getSmsSendDetailDTO().get(0);
        // The expected content is the sign wrapped in 【】, followed by the template with ${code}
        // replaced by the parameter 1234.
        assertEquals("【发送签名】您的验证码为1234", detail.getContent());
        assertEquals(code, detail.getTemplateCode());
        assertEquals(3L, detail.getSendStatus());
    }

    @Test
    void signIsAddedQueriedModifiedAndDeleted() {
        SmsSignClient client = new SmsSignClient(SmsGatewaySupport.aliyun());
        SmsSignEditDto sign = new SmsSignEditDto();
        sign.setSignName("签名增删");
        sign.setSignSource(1);
        sign.setRemark("申请");
        // Attaches one file with a png suffix and base64 content; the sign source here differs
        // from the one the shared helper uses.
        sign.setSignFileList(Collections.singletonList(new SignFileDto("png", "aGVsbG8=")));
        assertEquals("签名增删", client.addSmsSign(sign).getSignName());
        QuerySignReturnDto found = client.querySmsSign("签名增删");
        assertEquals("签名增删", found.getSignName());
        assertNotNull(found.getCreateDate());
        // The same DTO is reused for the modify call with only the remark changed, so the sign
        // name still identifies the sign.
        sign.setRemark("修改");
        assertEquals("OK", client.modifySmsSign(sign).getCode());
        assertEquals("OK", client.deleteSmsSign("签名增删").getCode());
        // After deletion a query fails with ConnectionException, and its message must name the
        // missing sign.
        ConnectionException e = assertThrows(ConnectionException.class, () -> client.querySmsSign("签名增删"));
        assertTrue(e.getMessage().contains("签名增删"), e.getMessage());
    }

    @Test
    void templateIsAddedQueriedModifiedAndDeleted() {
        SmsTemplateClient client = new SmsTemplateClient(SmsGatewaySupport.aliyun());
        SmsTemplateUpdateDto template = new SmsTemplateUpdateDto();
        template.setTemplateType(1);
        template.setTemplateName("通知");
        template.setTemplateContent("您的订单${no}已发货");
        template.setRemark("申请");
        String code = client.addSmsTemplate(template).getTemplateCode();
        QueryTemplateReturnDto found = client.querySmsTemplate(code);
        assertEquals("您的订单${no}已发货", found.getTemplateContent());
        assertEquals(1, found.getTemplateType());

        // Modifying needs the code returned by the add call; the assertion checks that the gateway
        // keeps that code unchanged.
        template.setTemplateCode(code);
        template.setTemplateContent("订单${no}已签收");
        assertEquals(code, client.modifySmsTemplate(template).getTemplateCode());
        assertEquals("订单${no}已签收", client.querySmsTemplate(code).getTemplateContent());
        assertEquals("OK", client.deleteSmsTemplate(code).getCode());
        assertThrows(ConnectionException.class, () -> client.querySmsTemplate(code));
        // Deleting a code that was never added also surfaces as ConnectionException rather than as
        // a normal result.
        assertThrows(ConnectionException.class, () -> client.deleteSmsTemplate("SMS_0"));
    }
}
