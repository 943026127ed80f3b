/*
 * Exception for service-side failures, created from a message, from a message and parameters
 * merged by the inherited helper, or from an underlying cause.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     服务异常.
 * </pre>
 */
public class ServeException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(ServeException.class);

  public ServeException(String message) {
    super(message);
  }

  public ServeException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public ServeException(Throwable cause) {
    super(cause);
  }

}
