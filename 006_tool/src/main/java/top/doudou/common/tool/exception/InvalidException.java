/*
 * Exception for invalid values or state, with three constructors: a plain message, a parameterised
 * message via the inherited helper, or a wrapped cause.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *      无效的.
 * </pre>
 */
public class InvalidException extends CustomException {

  private static final Logger log = LoggerFactory.getLogger(InvalidException.class);

  public InvalidException(String message) {
    super(message);
  }

  public InvalidException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public InvalidException(Throwable cause) {
    super(cause);
  }
}
