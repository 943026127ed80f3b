/*
 * Exercises @AopLog through real HTTP calls to a test controller. The default collector must print
 * three lines per call, all sharing one request code, both to standard output and to the day's aop
 * log file. With logOnErr, only failed calls are collected. With asyncMode=false, collection runs
 * on the request thread, while the default runs it on another thread. RecordingCollector captures
 * each LogData together with the name of the thread that collected it.
 */
package top.doudou.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.doudou.common.aop.log.AopLog;
import top.doudou.common.aop.log.LogData;
import top.doudou.common.aop.log.collector.LogCollector;
import top.doudou.core.random.RandomUtils;
import top.doudou.core.util.time.DateTimeUtil;

/**
 * {@code @AopLog}: PrintCollector 打印并追加到当天的 aop 日志, logOnErr, asyncMode, 注解指定的收集器
 */
@AopRequestLogTest.AopApp
class AopLogTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void printCollectorPrintsAndAppendsToTheDailyFile(CapturedOutput output) throws Exception {
        String id = RandomUtils.randomUUID(10);
        rest.getForObject("/aop-test/log?name=" + id, String.class);
        // \1 reuses the request code captured in the first line's brackets, so all three lines
        // must come from the same call; \R matches any line break, and .* skips any fields after
        // hasSuccess.
        String entry = "--->   【(\\w+)】 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d   GET   query   aopEcho   url:http://localhost:\\d+/aop-test/log"
                + "   cost:\\d+ms   hasSuccess:true.*\\R--->   【\\1】 parameter:\\{name=\"" + id + "\"}\\R--->   【\\1】 respond:log " + id;
        // The file name is DateTimeUtil's current date string followed by _aop.log.
        assertThat(AopRequestLogTest.await(DateTimeUtil.getThisDateTime() + "_aop.log", id)).containsPattern(entry);
        assertThat(output.getOut()).containsPattern(entry);
    }

    @Test
    void logOnErrCollectsOnlyFailuresWithTheNamedCollectorOnTheCallersThread(CapturedOutput output) throws Exception {
        String id = RandomUtils.randomUUID(10);
        rest.getForObject("/aop-test/log-err?fail=false&name=" + id, String.class);
        assertThat(RecordingCollector.DATA).isEmpty();

        // TestRestTemplate returns the body instead of throwing on a server error, so the failing
        // call still returns here.
        rest.getForObject("/aop-test/log-err?fail=true&name=" + id, String.class);
        // poll() does not wait, because collection on the caller's thread is expected to be done
        // by the time the response arrives.
        Map.Entry<LogData, String> collected = RecordingCollector.DATA.poll();
        assertThat(collected.getKey().isSuccess()).isFalse();
        assertThat(collected.getKey().getContent()).isEqualTo("bad " + id);
        assertThat(collected.getKey().getReqCode()).isNotEmpty();
        // Equal names show the collector ran on the thread that handled the request.
        assertThat(collected.getValue()).isEqualTo(collected.getKey().getThreadName());
        // With RecordingCollector named, nothing for this call is printed, so the parameter line
        // never reaches standard output.
        assertThat(output.getOut()).doesNotContain("parameter:{name=\"" + id);
    }

    @Test
    void asyncModeCollectsOnAnotherThread() throws Exception {
        String id = RandomUtils.randomUUID(10);
        rest.getForObject("/aop-test/log-async?name=" + id, String.class);
        // The poll waits up to five seconds because async collection may finish after the
        // response; a null here fails on the next line.
        Map.Entry<LogData, String> collected = RecordingCollector.DATA.poll(5, TimeUnit.SECONDS);
        assertThat(collected.getKey().isSuccess()).isTrue();
        assertThat(collected.getKey().getRespond()).isEqualTo(id);
        assertThat(collected.getValue()).isNotEqualTo(collected.getKey().getThreadName());
    }

    @Component
    static class RecordingCollector implements LogCollector {

        /**
         * The queue is static so the test can read what the bean collected, and every test in the
         * class shares it.
         */
        static final BlockingQueue<Map.Entry<LogData, String>> DATA = new LinkedBlockingQueue<>();

        @Override
        public void collect(LogData data) {
            DATA.add(new SimpleEntry<>(data, Thread.currentThread().getName()));
        }
    }

    @RestController
    static class LogController {

        @AopLog(type = "query", interfaceName = "aopEcho")
        @GetMapping("/aop-test/log")
        String log(@RequestParam String name) {
            return "log " + name;
        }

        @AopLog(logOnErr = true, asyncMode = false, collector = RecordingCollector.class)
        @GetMapping("/aop-test/log-err")
        String logErr(@RequestParam String name, @RequestParam boolean fail) {
            if (fail) {
                throw new IllegalStateException("bad " + name);
            }
            return name;
        }

        @AopLog(collector = RecordingCollector.class)
        @GetMapping("/aop-test/log-async")
        String logAsync(@RequestParam String name) {
            return name;
        }
    }
}
