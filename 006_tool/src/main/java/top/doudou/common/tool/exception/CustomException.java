/*
 * Base runtime exception with constructors for a plain message, a cause, or a message filled from
 * {} placeholders; the formatter is public for use elsewhere.
 */
package top.doudou.common.tool.exception;

/**
 * <pre>
 *     自定义异常,其它异常的父类.
 * </pre>
 */
public class CustomException extends RuntimeException {

  public CustomException(String message) {
    super(message);
  }

  /**
   * 消息中的"{}"依次由参数填充
   */
  public CustomException(String message, Object... parameters) {
    // When the only extra argument is a Throwable, Java picks the (String, Throwable) constructor
    // instead, so the Throwable becomes the cause and is not formatted into the message.
    super(message(message, parameters));
  }

  public CustomException(Throwable cause) {
    super(cause);
  }

  /**
   * 消息之后的异常作为原因
   */
  public CustomException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * 依次用参数替换消息中的"{}"占位符
   */
  public static String message(String message, Object... parameters) {
    if (message == null || parameters == null) {
      return message;
    }
    StringBuilder sb = new StringBuilder();
    int from = 0;
    // Example: message("{} of {}", "a") gives "a of {}"; extra parameters beyond the placeholders
    // are ignored, and null ones print as null.
    for (Object parameter : parameters) {
      int index = message.indexOf("{}", from);
      if (index < 0) {
        break;
      }
      sb.append(message, from, index).append(parameter);
      from = index + 2;
    }
    // Appends the text that follows the last filled placeholder.
    return sb.append(message.substring(from)).toString();
  }
}
