/*
 * Starts the whole app on a random port with swagger enabled and checks the startup console line,
 * the 404 page and how Long values are serialized. It also provides withToken, which other test
 * classes use to reach URLs that need a token. Each call of withToken posts client credentials to
 * /oauth/token and returns an entity that carries only the bearer header.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import top.doudou.base.util.IpHelper;

/**
 * 整个程序在随机端口上启动: 启动日志、404页面、Long按字符串输出
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "custom.swagger.enabled=true")
class AppStartTest {

    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * 除 /code/** 外都要 token: 取 client_1 的 token 放进请求头
     */
    static HttpEntity<Void> withToken(TestRestTemplate rest) {
        // Client-credentials grant for client_1 with secret 123456; access_token is read from the
        // JSON answer.
        JsonNode token = rest.postForObject("/oauth/token?grant_type=client_credentials&client_id=client_1&client_secret=123456",
                null, JsonNode.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token.get("access_token").asText());
        return new HttpEntity<>(headers);
    }

    @Test
    void startsAndLogsItsUrlAndSwaggerUrl(CapturedOutput output) {
        // The expected URL is built from the same IpHelper address and the random port, so the
        // check holds on any machine.
        String url = "http://" + IpHelper.getLocalIp() + ":" + port;
        assertThat(output.getOut())
                .contains("service started successfully --->  environment variable：default    url：" + url + "\n")
                .contains("swagger url：" + url + "/doc.html");
    }

    @Test
    void unknownUrlAnswersThe404Page() {
        ResponseEntity<String> answer = rest.exchange("/no/such/page", HttpMethod.GET, withToken(rest), String.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(answer.getBody()).contains("<title>页面不存在</title>");
    }

    @Test
    void longIsWrittenAsString() throws Exception {
        // 9007199254740993 is 2^53+1, which a JavaScript double cannot hold exactly, so Long
        // values must be written as JSON strings.
        assertThat(objectMapper.writeValueAsString(Collections.singletonMap("id", 9007199254740993L)))
                .isEqualTo("{\"id\":\"9007199254740993\"}");
    }
}
