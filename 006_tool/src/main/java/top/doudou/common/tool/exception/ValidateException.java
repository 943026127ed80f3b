/*
 * Exception for format validation failures. The parameter constructor passes its arguments through
 * the inherited message helper before reaching CustomException; the other constructors pass their
 * argument through unchanged.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *      格式校验异常.
 * </pre>
 */
public class ValidateException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(ValidateException.class);

  public ValidateException(String message) {
    super(message);
  }

  public ValidateException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public ValidateException(Throwable cause) {
    super(cause);
  }
}
