package top.doudou.common.tool.exception;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <pre>
 * 异常工具类.
 * </pre>
 *
 */
public class ExceptionUtils {

  /**
   * <pre>
   * 详细打印异常的栈消息.
   * </pre>
   * @param e 异常
   * @return 栈消息
   */
  public static String toString(Throwable e) {
    // An empty string is returned if closing the writers throws an IOException.
    String result = "";

    try(StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw, true)) {
      // The whole trace, including any causes, is written into the in-memory buffer.
      e.printStackTrace(writer);
      result = sw.toString();
    } catch (IOException ioe) {

    }
    return result;
  }
}
