/*
 * Checks red-packet splitting and local shell execution. The split test runs each total and count
 * case 300 times because the shares are random. For each run it asserts the share count, an exact
 * sum and a one-cent floor. The error test pins the exact messages, and the shell test checks that
 * output comes back as lines and that large output on either stream does not hang.
 */
package top.doudou.common.tool.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import top.doudou.common.tool.exception.CustomException;

class ToolRedPackageAndShellTest {

    @Test
    void sharesAddUpToTotalAndNoneUnderOneCent() {
        // 0.10 over 10 forces every share to exactly 0.01, 0.11 to 0.14 leave only a few spare
        // cents to spread, and 5 over 1 must return the whole 5.
        String[][] cases = {{"0.10", "10"}, {"0.11", "10"}, {"0.14", "10"}, {"0.12", "10"}, {"100.00", "7"}, {"5", "1"}};
        for (int round = 0; round < 300; round++) {
            for (String[] c : cases) {
                BigDecimal total = new BigDecimal(c[0]);
                int num = Integer.parseInt(c[1]);
                List<BigDecimal> shares = RedPackageUtil.getRandomMoney(total, num);
                assertEquals(num, shares.size());
                // compareTo is used rather than equals, so a sum of 100.0 still matches 100.00
                // whatever the scale.
                assertEquals(0, total.compareTo(shares.stream().reduce(BigDecimal.ZERO, BigDecimal::add)), shares.toString());
                shares.forEach(s -> assertTrue(s.compareTo(new BigDecimal("0.01")) >= 0, shares.toString()));
            }
        }
    }

    @Test
    void tooFewSharesOrTooLittleMoneyThrows() {
        assertEquals("红包的最小个数为1",
                assertThrows(CustomException.class, () -> RedPackageUtil.getRandomMoney(BigDecimal.ONE, 0)).getMessage());
        // 0.09 split ten ways is less than one cent each, so it must be refused.
        assertEquals("红包的金额不足以发给10个人,金额为：0.09",
                assertThrows(CustomException.class, () -> RedPackageUtil.getRandomMoney(new BigDecimal("0.09"), 10)).getMessage());
    }

    @Test
    void runShellReturnsOutputLines() {
        assertEquals(Arrays.asList("a", "b c"), ShellUtil.runShell("printf 'a\\nb c\\n' | cat"));
        // 超过管道容量(64 KiB)的输出
        assertEquals(13000, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ShellUtil.runShell("seq 1 13000")).size());
        // The same volume goes to stderr here: only the stdout line is expected back, and the call
        // must still finish within the timeout.
        assertEquals(Arrays.asList("done"), assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ShellUtil.runShell("seq 1 13000 >&2; echo done")));
    }
}
