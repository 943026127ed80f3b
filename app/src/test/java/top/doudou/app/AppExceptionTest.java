package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.SQLException;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.redis.connection.PoolException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.doudou.common.tool.exception.BusinessException;
import top.doudou.common.tool.exception.CustomException;

/**
 * GlobalExceptionHandler 把控制器抛出的异常答成 Result JSON
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(AppExceptionTest.ThrowingController.class)
class AppExceptionTest {

    @Autowired
    private TestRestTemplate rest;

    private ResponseEntity<JsonNode> get(String url) {
        // Adds the /app-test prefix and a fresh bearer token; the body is read as a JsonNode, so a
        // non-JSON answer fails the test.
        return rest.exchange("/app-test" + url, HttpMethod.GET, AppStartTest.withToken(rest), JsonNode.class);
    }

    /**
     * 答复须是一个完整的 Result JSON 文档,其后没有别的内容
     */
    private JsonNode oneDocument(HttpMethod method, String url, String json) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        // Copies only the Authorization header from a new token request, because the content type
        // still has to be added.
        headers.putAll(AppStartTest.withToken(rest).getHeaders());
        headers.setContentType(MediaType.APPLICATION_JSON);
        String body = rest.exchange("/app-test" + url, method, new HttpEntity<>(json, headers), String.class).getBody();
        // FAIL_ON_TRAILING_TOKENS makes readTree throw if anything follows the first JSON value,
        // such as a second Result written after the first.
        return new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(body);
    }

    @Test
    void customAndRuntimeAndNullPointer() {
        JsonNode custom = get("/custom").getBody();
        assertThat(custom.get("code").asInt()).isEqualTo(500);
        // CustomException fills its "{}" placeholder with the argument: "no user {}" with 7
        // becomes "no user 7".
        assertThat(custom.get("message").asText()).isEqualTo("no user 7");
        assertThat(custom.get("data").isNull()).isTrue();

        JsonNode runtime = get("/runtime").getBody();
        assertThat(runtime.get("code").asInt()).isEqualTo(500);
        assertThat(runtime.get("message").asText()).isEqualTo("broken");
        // For a plain RuntimeException both message and data carry the exception message.
        assertThat(runtime.get("data").asText()).isEqualTo("broken");

        JsonNode npe = get("/npe").getBody();
        assertThat(npe.get("message").asText()).isEqualTo("空指针异常");
        // data names the file, method and line of the top stack frame, so the NPE has to be thrown
        // inside npe itself.
        assertThat(npe.get("data").asText())
                .startsWith("AppExceptionTest.java文件中的方法名为：npe的方法，该方法中行号： ").endsWith(" 出现空指针");
        // JVM 在常跑的代码里抛出的空指针可以没有栈
        assertThat(get("/npe-no-trace").getBody().get("message").asText()).isEqualTo("空指针异常");
    }

    @Test
    void businessAndRedisPoolErrors() {
        JsonNode business = get("/business").getBody();
        assertThat(business.get("code").asInt()).isEqualTo(610);
        assertThat(business.get("message").asText()).isEqualTo("out of stock");
        // Redis PoolException maps to its own code, 611.
        assertThat(get("/pool").getBody().get("code").asInt()).isEqualTo(611);
    }

    @Test
    void missingParameterAndBindErrors() {
        ResponseEntity<JsonNode> missing = get("/param");
        // A missing required parameter gives HTTP 406 with body code 450, a message built from the
        // parameter name, and data holding the exception text.
        assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.NOT_ACCEPTABLE);
        assertThat(missing.getBody().get("code").asInt()).isEqualTo(450);
        assertThat(missing.getBody().get("message").asText()).isEqualTo("缺少name参数");
        assertThat(missing.getBody().get("data").asText()).contains("'name'");

        ResponseEntity<JsonNode> bind = get("/bind?age=x");
        assertThat(bind.getStatusCode()).isEqualTo(HttpStatus.NOT_ACCEPTABLE);
        assertThat(bind.getBody().get("code").asInt()).isEqualTo(406);
        assertThat(bind.getBody().get("message").asText()).isEqualTo("参数错误");
        // Every field error becomes "属性:field,错误的原因:message"; age=x fails conversion and the
        // absent name fails NotBlank, so both appear.
        assertThat(bind.getBody().get("data").asText())
                .contains("属性:name,错误的原因:name is blank").contains("属性:age,错误的原因:");

        JsonNode noErrors = get("/bind-empty").getBody();
        assertThat(noErrors.get("code").asInt()).isEqualTo(406);
        // A BindException with no field errors must still answer 406, with null data.
        assertThat(noErrors.get("data").isNull()).isTrue();
    }

    @Test
    void wrongTypeAndUnreadableBodyGiveOneResult() throws Exception {
        // GET with a null body; converting "x" to Integer fails, giving code 602 with the bad
        // value quoted in data.
        JsonNode type = oneDocument(HttpMethod.GET, "/age?age=x", null);
        assertThat(type.get("code").asInt()).isEqualTo(602);
        assertThat(type.get("data").asText()).contains("\"x\"");

        // A cut-off JSON body cannot be parsed, giving code 601 and the parser's message.
        JsonNode body = oneDocument(HttpMethod.POST, "/form", "{\"name\":");
        assertThat(body.get("code").asInt()).isEqualTo(601);
        assertThat(body.get("data").asText()).startsWith("JSON parse error");
    }

    @Test
    void dataTruncationAndOtherIntegrityViolation() {
        JsonNode tooLong = get("/too-long").getBody();
        assertThat(tooLong.get("code").asInt()).isEqualTo(721);
        // The message is built from the mapper name found in the ".java" path of the exception
        // text plus the column from "Data too long for column 'name'".
        assertThat(tooLong.get("message").asText()).isEqualTo("UserMapper中name字段数据过大");
        // 消息里没有 .java 路径,比如 JdbcTemplate 抛出的
        JsonNode noMapper = get("/too-long-jdbc").getBody();
        assertThat(noMapper.get("code").asInt()).isEqualTo(721);
        // Without a ".java" path, only the column part of the message is kept.
        assertThat(noMapper.get("message").asText()).isEqualTo("name字段数据过大");

        JsonNode other = get("/integrity").getBody();
        assertThat(other.get("code").asInt()).isEqualTo(704);
        // Any other integrity violation falls back to code 704.
        assertThat(other.get("message").asText()).isEqualTo("违反了完整性");
    }

    @Test
    void constraintViolationsJoinTheirMessages() {
        JsonNode answer = get("/min?n=2").getBody();
        assertThat(answer.get("code").asInt()).isEqualTo(611);
        // n=2 breaks @Min(5); the message must be interpolated, with no "{...}" template left in
        // it, and must show the bound 5.
        assertThat(answer.get("message").asText()).doesNotContain("{").contains("5");
    }

    /**
     * name must be non-blank and age non-null; /bind?age=x breaks both.
     */
    @Data
    static class Form {
        @NotBlank(message = "name is blank")
        private String name;
        @NotNull
        private Integer age;
    }

    @Validated
    @RestController
    static class ThrowingController {

        @GetMapping("/app-test/custom")
        String custom() {
            throw new CustomException("no user {}", 7);
        }

        @GetMapping("/app-test/runtime")
        String runtime() {
            throw new RuntimeException("broken");
        }

        @GetMapping("/app-test/npe")
        int npe() {
            String name = null;
            // Dereferences null here, so the NPE's top frame is in this file, which the npe test
            // expects.
            return name.length();
        }

        @GetMapping("/app-test/npe-no-trace")
        String npeNoTrace() {
            NullPointerException e = new NullPointerException();
            // An empty stack trace imitates the JVM dropping traces in hot code, so the handler
            // must cope without any frame.
            e.setStackTrace(new StackTraceElement[0]);
            throw e;
        }

        @GetMapping("/app-test/business")
        String business() {
            throw new BusinessException("out of stock");
        }

        @GetMapping("/app-test/pool")
        String pool() {
            throw new PoolException("no connection");
        }

        @GetMapping("/app-test/param")
        String param(@RequestParam String name) {
            return name;
        }

        @GetMapping("/app-test/bind")
        Form bind(@Valid Form form) {
            return form;
        }

        @GetMapping("/app-test/bind-empty")
        String bindEmpty() throws BindException {
            // Thrown with a fresh target and no recorded errors.
            throw new BindException(new Form(), "form");
        }

        @GetMapping("/app-test/too-long")
        String tooLong() {
            // The message copies the layout of a mapper error, including the "### The error may
            // exist in …UserMapper.java" line that the handler reads the mapper name from.
            throw new DataIntegrityViolationException("\n### Error updating database.  Cause: "
                    + "com.mysql.cj.jdbc.exceptions.MysqlDataTruncation: Data truncation: Data too long for column 'name' at row 1"
                    + "\n### The error may exist in top/doudou/app/UserMapper.java (best guess)",
                    new SQLException("Data truncation: Data too long for column 'name' at row 1"));
        }

        @GetMapping("/app-test/too-long-jdbc")
        String tooLongJdbc() {
            // A JdbcTemplate-style message with no .java path.
            throw new DataIntegrityViolationException("PreparedStatementCallback; Data truncation: Data too long for column 'name' at row 1",
                    new SQLException("Data truncation: Data too long for column 'name' at row 1"));
        }

        @GetMapping("/app-test/integrity")
        String integrity() {
            throw new DataIntegrityViolationException("insert failed",
                    new SQLException("Column 'name' cannot be null"));
        }

        @GetMapping("/app-test/min")
        Integer min(@RequestParam @Min(5) Integer n) {
            return n;
        }

        @GetMapping("/app-test/age")
        Integer age(@RequestParam Integer age) {
            return age;
        }

        @PostMapping("/app-test/form")
        Form form(@RequestBody Form form) {
            return form;
        }
    }
}
