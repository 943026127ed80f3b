package top.doudou.common.tool.utils;

import static org.junit.jupiter.api.Assertions.*;
import static top.doudou.common.tool.ToolTestServices.*;

import org.junit.jupiter.api.Test;

import top.doudou.common.tool.exception.CustomException;

class ToolShellUtilsTest {

    @Test
    void executeCmdOverSshAndWrongPasswordThrows() {
        assertEquals("hello\n" + SSH_USER + "\n",
                ShellUtils.executeCmd(HOST, SSH_USER, SSH_PASSWORD, SSH_PORT, "echo hello; whoami"));
        assertThrows(CustomException.class,
                () -> ShellUtils.executeCmd(HOST, SSH_USER, SSH_PASSWORD + "x", SSH_PORT, "echo hello"));
    }
}
