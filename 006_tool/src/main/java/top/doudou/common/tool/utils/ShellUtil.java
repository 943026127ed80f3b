/*
 * Runs shell commands as child processes. execShell lets Runtime.exec split the string on
 * whitespace, while execShellBin and runShell pass it whole to /bin/sh -c, so pipes and quoting
 * work. runShell gathers standard output as lines, wraps any failure in CustomException, and can
 * echo the lines through print.
 */
package top.doudou.common.tool.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import top.doudou.common.tool.exception.CustomException;

public class ShellUtil {

	public static Process execShell(String shell) throws IOException {
		return Runtime.getRuntime().exec(shell);
	}

	public static Process execShellBin(String shell) throws IOException {
		return Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", shell }, null, null);
	}

	/**
	 * Reads the process's standard output one line per element, then waits for it to exit.
	 * Standard error is discarded and standard input is closed.
	 */
	public static List<String> runShell(String command, boolean hasPrint) {
		List<String> strList = new ArrayList<>();
		try {
			// 与 execShellBin 同样经 /bin/sh -c 执行;标准错误丢弃,写满也不会卡住子进程
			Process process = new ProcessBuilder("/bin/sh", "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// A command that reads input gets end of file here instead of waiting forever.
			process.getOutputStream().close();
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line;
			while ((line = input.readLine()) != null) {
				strList.add(line);
			}
			input.close();
			// Output is read to the end before waiting, so a full pipe cannot stall the child.
			process.waitFor();
		} catch (Exception e) {
			throw new CustomException(e);
		}
		if (hasPrint) {
			print(strList, command);
		}
		return strList;
	}

	public static List<String> runShell(String command) {
		return runShell(command, false);
	}

	private static void print(List<String> list, String command) {
		// For an empty result this prints a notice naming the command rather than nothing.
		if(CollectionUtils.isEmpty(list)) {
			System.out.println("执行命名结果为空:" + command);
			return ;
		}
		list.forEach(System.out::println);
	}

}
