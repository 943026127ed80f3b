/*
 * Exception for connection failures, built from a plain message, from a message formatted with
 * parameters by the inherited message helper, or from a wrapped cause.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     连接异常
 * </pre>
 */
public class ConnectionException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(ConnectionException.class);

  public ConnectionException(String message) {
    super(message);
  }

  public ConnectionException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public ConnectionException(Throwable cause) {
    super(cause);
  }
}
