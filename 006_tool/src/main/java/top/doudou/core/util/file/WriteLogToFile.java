/*
 * Appends log messages to files off the caller's thread. Both public entry points build one
 * message and pass it to asyncWrite. asyncWrite queues a task on one shared single-thread
 * executor, so writes run one at a time in the order they were submitted. Each task creates the
 * file and its parents if needed and appends the message plus a line separator as UTF-8. An
 * IOException is logged and not rethrown, so callers never learn of a failed write.
 */
package top.doudou.core.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.exception.ExceptionUtils;

/**
 * 异步把日志追加到文件,所有写入在同一个后台线程里按提交顺序执行
 */
public class WriteLogToFile {

    private static final Logger log = LoggerFactory.getLogger(WriteLogToFile.class);

    /**
     * The thread is a daemon, so queued writes do not keep the JVM running, and tasks still
     * pending at exit can be lost.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "write-log-to-file");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * 追加日志,有异常时在日志下面追加异常的栈消息
     */
    public static void asyncLogToFile(String fileName, String msg, Throwable e) {
        // A null throwable leaves the message as given; otherwise the ExceptionUtils text follows
        // on a new line.
        asyncWrite(fileName, null == e ? msg : msg + System.lineSeparator() + ExceptionUtils.toString(e));
    }

    /**
     * 追加日志,printLog 为 true 时同时打印到日志
     */
    public static void asyncLogToFile(String fileName, String msg, boolean printLog) {
        // Console logging runs on the caller's thread, before the file write is queued.
        if (printLog) {
            log.info(msg);
        }
        asyncWrite(fileName, msg);
    }

    private static void asyncWrite(String fileName, String msg) {
        WRITER.execute(() -> {
            try {
                File file = FileUtil.createNewFile(new File(fileName));
                Files.write(file.toPath(), (msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } catch (IOException e) {
                log.error("写入日志文件{}失败：{}", fileName, e.getMessage());
            }
        });
    }
}
