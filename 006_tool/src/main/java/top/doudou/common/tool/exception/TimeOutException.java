/*
 * Exception for operations that run past their time limit. Its constructors accept a message, a
 * message with parameters for the inherited helper, or a cause.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     执行超时异常
 * </pre>
 */
public class TimeOutException extends CustomException {

  private static final Logger log = LoggerFactory.getLogger(TimeOutException.class);

  public TimeOutException(String message) {
    super(message);
  }

  public TimeOutException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public TimeOutException(Throwable cause) {
    super(cause);
  }

}
