/*
 * Spring Boot tests that call three test endpoints over HTTP and check what the request-log aspect
 * prints to the console and writes asynchronously to log files in a temp directory. The AopApp
 * annotation starts the app with a 300 ms time-out and a cache rule, and imports controllers that
 * other test classes also use. Each test tags its call with a random 10-character id, so it can
 * find its own lines in log files that every run appends to. await polls a file until that id
 * appears. The last test switches logging off on the injected properties bean and restores it in
 * finally.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.doudou.core.properties.CustomLogProperties;
import top.doudou.core.random.RandomUtils;

/**
 * 请求日志切面: 同一日志id下的控制台日志, 请求/超时/错误日志文件, logRequest 关闭时不写文件
 */
@AopRequestLogTest.AopApp
class AopRequestLogTest {

    /** 三个测试类共用的程序: 日志写到临时目录, 超时300毫秒, 缓存 /aop-test/cache/** 60秒 */
    @Retention(RetentionPolicy.RUNTIME)
    @ExtendWith(OutputCaptureExtension.class)
    @SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
            "custom.log.base-path=${java.io.tmpdir}/aop-test-log", "custom.log.time-out=300",
            "custom.aspect.cache[0].url=/aop-test/cache/**", "custom.aspect.cache[0].time=60"})
    @Import({OpenAopTestUrls.class, EchoController.class, AopCacheTest.CountController.class,
            AopLogTest.LogController.class, AopLogTest.RecordingCollector.class})
    @interface AopApp {
    }

    /** 测试的 /aop-test/** 不要 token */
    @Order(1)
    static class OpenAopTestUrls extends WebSecurityConfigurerAdapter {
        @Override
        protected void configure(HttpSecurity http) throws Exception {
            http.requestMatchers().antMatchers("/aop-test/**").and().authorizeRequests().anyRequest().permitAll()
                    .and().csrf().disable();
        }
    }

    /**
     * Must resolve to the same folder as custom.log.base-path in AopApp, because both read
     * java.io.tmpdir.
     */
    static final Path DIR = Paths.get(System.getProperty("java.io.tmpdir"), "aop-test-log");

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private CustomLogProperties customLogProperties;

    /** 等异步写入的文件出现 text, 返回文件内容 */
    static String await(String file, String text) throws InterruptedException {
        String content = "";
        // Polls at most 50 times at 100 ms, about 5 seconds, and stops as soon as the text shows
        // up; the assertion after the loop fails the test if it never does.
        for (int i = 0; i < 50 && !content.contains(text); i++) {
            Thread.sleep(100);
            content = read(file);
        }
        assertThat(content).contains(text);
        return content;
    }

    static String read(String file) {
        try {
            return new String(Files.readAllBytes(DIR.resolve(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that has not been written yet reads as empty, so await keeps polling and the
            // doesNotContain checks pass.
            return "";
        }
    }

    @Test
    void callIsLoggedUnderOneTraceIdAndWrittenToTheRequestFile(CapturedOutput output) throws Exception {
        String id = RandomUtils.randomUUID(10);
        assertThat(rest.getForObject("/aop-test/echo?name=" + id, String.class)).isEqualTo("hi " + id);

        // Finds this call's trace id as the \w+ in brackets before its parameter line, e.g.
        // "[ab12]  -Parameter：{name="<id>"}".
        Matcher m = Pattern.compile("\\[(\\w+)]  -Parameter：\\{name=\"" + id + "\"}").matcher(output.getOut());
        assertThat(m.find()).isTrue();
        // Each expected console line is checked with this exact prefix, bracketed id plus two
        // spaces, which proves that start, url, response and end were logged under one id.
        String uuid = "[" + m.group(1) + "]  ";
        assertThat(output.getOut()).contains(uuid + "--------------< start >--------------",
                uuid + "-Url: GET  http://localhost:", "/aop-test/echo  top.doudou.app.AopRequestLogTest$EchoController.echo",
                uuid + "-Respond：hi " + id, uuid + "--------------<  end  >--------------", uuid + "-End：[request time：");

        // The request file line has method, path, handler, parameters and elapsed ms; \R accepts
        // any line break at its end.
        assertThat(await("request.log", id)).containsPattern(
                "GET  /aop-test/echo  top.doudou.app.AopRequestLogTest\\$EchoController.echo  parameter:\\{name=\"" + id
                        + "\"}  request time:\\d+ ms\\R");
        // echo returns at once, well under the 300 ms time-out, so its id must not reach the
        // overtime file.
        assertThat(read("overtime.log")).doesNotContain(id);
    }

    @Test
    void slowCallAlsoGoesToTheOvertimeFileAndFailureToTheErrorFile(CapturedOutput output) throws Exception {
        String slow = RandomUtils.randomUUID(10);
        // slow sleeps 400 ms, above the 300 ms time-out, so the call should land in both the
        // overtime and the request file.
        rest.getForObject("/aop-test/slow?name=" + slow, String.class);
        await("overtime.log", slow);
        await("request.log", slow);

        String fail = RandomUtils.randomUUID(10);
        rest.getForObject("/aop-test/fail?name=" + fail, String.class);
        assertThat(output.getOut()).contains("-Error：boom " + fail);
        // The error file should hold an "error:" line with the message and the exception class
        // with its message.
        assertThat(await("error.log", "error:boom " + fail)).contains("java.lang.IllegalStateException: boom " + fail);
        // The failing call returns quickly, so it must not be counted as overtime.
        assertThat(read("overtime.log")).doesNotContain(fail);
    }

    @Test
    void nothingIsWrittenWhenLogRequestIsOff() throws Exception {
        String id = RandomUtils.randomUUID(10);
        // The properties bean belongs to a context that other tests can reuse, so the finally
        // block must restore the flag even if the call fails.
        customLogProperties.setLogRequest(false);
        try {
            rest.getForObject("/aop-test/slow?name=" + id, String.class);
            // Nothing appears that could be awaited, so a fixed 1.5 s wait gives any asynchronous
            // write time to show up before the check.
            Thread.sleep(1500);
        } finally {
            customLogProperties.setLogRequest(true);
        }
        assertThat(read("request.log") + read("overtime.log")).doesNotContain(id);
    }

    @RestController
    static class EchoController {

        @GetMapping("/aop-test/echo")
        String echo(@RequestParam String name) {
            return "hi " + name;
        }

        @GetMapping("/aop-test/slow")
        String slow(@RequestParam String name) throws InterruptedException {
            // 400 ms is above the 300 ms time-out set in AopApp.
            Thread.sleep(400);
            return name;
        }

        @GetMapping("/aop-test/fail")
        String fail(@RequestParam String name) {
            throw new IllegalStateException("boom " + name);
        }
    }
}
