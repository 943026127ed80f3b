/*
 * Exception for permission failures. The varargs constructor builds its text with the inherited
 * message helper, while a call with only a string picks the plain constructor.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *      权限异常
 * </pre>
 */
public class AuthException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(AuthException.class);

  public AuthException(String message) {
    super(message);
  }

  public AuthException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public AuthException(Throwable cause) {
    super(cause);
  }
}
