/*
 * Runs commands over SSH against the test host from ToolTestServices. It checks the returned
 * stdout, a stderr flood, a wrong password, and that no SSH connection is left open afterwards.
 * sshConnections counts this process's sockets whose remote port is the SSH port. It does so by
 * joining the /proc/self/fd symlink targets to the inode column of /proc/self/net/tcp and tcp6.
 */
package top.doudou.common.tool.utils;

import static org.junit.jupiter.api.Assertions.*;
import static top.doudou.common.tool.ToolTestServices.*;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import top.doudou.common.tool.exception.CustomException;

class ToolShellUtilsTest {

    /** 本进程连到 sshd 的 TCP 连接数(按套接字 inode 对 /proc/self/net/tcp* 的远端端口) */
    private static long sshConnections() throws IOException {
        Set<String> sockets = new HashSet<>();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    sockets.add(Files.readSymbolicLink(fd).toString());
                } catch (NoSuchFileException closedMeanwhile) {
                    // 列出之后已被别的线程关闭
                }
            }
        }
        // Remote addresses in /proc/net/tcp end in the port as four upper-case hex digits, so port
        // 22 becomes :0016.
        String port = String.format(":%04X", SSH_PORT);
        try (Stream<String> lines = Stream.concat(Files.lines(Path.of("/proc/self/net/tcp")), Files.lines(Path.of("/proc/self/net/tcp6")))) {
            return lines.map(line -> line.trim().split("\\s+"))
                    .filter(f -> f[2].endsWith(port) && sockets.contains("socket:[" + f[9] + "]")).count();
        }
    }

    @Test
    void executeCmdOverSshAndWrongPasswordThrows() throws IOException {
        assertEquals("hello\n" + SSH_USER + "\n",
                ShellUtils.executeCmd(HOST, SSH_USER, SSH_PASSWORD, SSH_PORT, "echo hello; whoami"));
        // 标准错误写得多也不卡住
        assertEquals("done\n", assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> ShellUtils.executeCmd(HOST, SSH_USER, SSH_PASSWORD, SSH_PORT, "seq 1 100000 >&2; echo done")));
        assertThrows(CustomException.class,
                () -> ShellUtils.executeCmd(HOST, SSH_USER, SSH_PASSWORD + "x", SSH_PORT, "echo hello"));
        // This is checked last, after the failed login, so a connection left open on the error
        // path is counted too.
        assertEquals(0, sshConnections());
    }
}
