/*
 * Exception for rejected XSS content, with message, parameterised-message and cause constructors
 * that all end in CustomException.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     XSS异常.
 * </pre>
 */
public class XssException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(XssException.class);

  public XssException(String message) {
    super(message);
  }

  public XssException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public XssException(Throwable cause) {
    super(cause);
  }

}
