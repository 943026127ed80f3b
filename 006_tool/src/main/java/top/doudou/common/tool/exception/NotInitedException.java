/*
 * Exception for use before initialisation. Its constructors take a message, a message with
 * parameters formatted by the inherited helper, or a cause to wrap.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotInitedException extends CustomException {

  private static final Logger log = LoggerFactory.getLogger(NotInitedException.class);

  public NotInitedException(String message) {
    super(message);
  }

  public NotInitedException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public NotInitedException(Throwable cause) {
    super(cause);
  }
}
