/*
 * Turns exceptions thrown while handling web requests into a uniform Result body, with one handler
 * method per exception type. Spring's controller advice picks the handler whose declared type is
 * closest to the thrown exception. Each handler logs the failure, mostly with the full trace from
 * ExceptionUtils, then returns a Result. That Result carries a numeric code, a short Chinese
 * summary and usually the exception's own message as detail. Codes run mostly from the 450s for
 * missing request parts, through the 600s for parameter, JSON and business errors and the 700s for
 * database errors, to the 800s and 900s for arithmetic and class errors. Only handlers with
 * @ResponseStatus change the HTTP status; the rest reply with a success status and carry the error
 * only in the body.
 */
package top.doudou.common.tool.exception;

import cn.hutool.core.util.ReUtil;

import com.fasterxml.jackson.databind.exc.MismatchedInputException;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.UnexpectedTypeException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DeadlockLoserDataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.connection.PoolException;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;

import top.doudou.base.util.ServletUtils;
import top.doudou.common.tool.exception.BusinessException;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.core.respond.Result;

/**
 * 全局异常处理
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    /**
     * Shared by every handler, so all failures, even client mistakes such as a missing parameter,
     * are logged at error level through this class's logger.
     */
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Result exceptionHandler(Exception e) {
        log.error(ExceptionUtils.toString(e));
        return Result.error("内部服务出错了", e.getMessage());
    }

    /**
     * Covers throwables outside the Exception hierarchy that have no closer handler. Unlike the
     * catch-all above, it sets HTTP 500 and uses the localized message as detail.
     */
    @ExceptionHandler({Throwable.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Result throwableHandler(Throwable throwable) {
        log.error(ExceptionUtils.toString(throwable));
        return Result.error("服务器内部错误", throwable.getLocalizedMessage());
    }

    /**
     * 处理自定义异常
     */
    @ExceptionHandler(CustomException.class)
    @ResponseBody
    public Result customExceptionHandler(CustomException e) {
        // Logs only the message, not the trace. This is the one handler here that replies through
        // Result.fail, with the message alone.
        log.error(e.getMessage());
        return Result.fail(e.getMessage());
    }

    /**
     * 处理运行时异常
     */
    @ExceptionHandler(RuntimeException.class)
    @ResponseBody
    public Result exceptionHandler(RuntimeException e) {
        // Receives runtime exceptions that none of the narrower handlers match. For example, an
        // IllegalStateException comes here, while an IllegalArgumentException goes to its own 606
        // handler. The message is sent as both summary and detail.
        log.error(ExceptionUtils.toString(e));
        return Result.error(e.getMessage(), e.getLocalizedMessage());
    }

    /**
     * 404异常处理
     *
     * @param e NoHandlerFoundException异常
     * @return Result对象
     */
    @ExceptionHandler({NoHandlerFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public Result noHandlerFoundExceptionHandler(NoHandlerFoundException e) {
        // The log takes the path from the current request, while the reply uses the URL stored in
        // the exception.
        log.error("请求的url：{},错误的原因为：找不到该请求的方法", getRequestURI());
        return Result.error("找不到请求的方法：{}", e.getRequestURL());
    }

    @ExceptionHandler({HttpRequestMethodNotSupportedException.class})
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @ResponseBody
    public Result httpRequestMethodNotSupportedExceptionHandler(HttpRequestMethodNotSupportedException e) {
        log.error("RequestURI：{}     Cause of error: The current request is not supported {}", getRequestURI(), e.getMethod());
        // The body code repeats the HTTP status 405, and the summary appends the rejected method,
        // e.g. 不支持当前请求DELETE.
        return Result.error(HttpStatus.METHOD_NOT_ALLOWED.value(), "不支持当前请求" + e.getMethod(), e.getMessage());
    }

    /**
     * 处理空指针的异常
     */
    @ExceptionHandler({NullPointerException.class})
    @ResponseBody
    public Result nullPointerExceptionHandler(NullPointerException e) {
        // Only the top stack frame is reported, which is the place the null was dereferenced.
        // Deeper callers are not logged.
        // The JVM may throw it without any stack trace in often run code, and then no place is named.
        if (e.getStackTrace().length == 0) {
            log.error("出现空指针");
            return Result.error("空指针异常", "出现空指针");
        }
        StackTraceElement element = e.getStackTrace()[0];
        String errorMsg = element.getFileName() + "文件中的方法名为：" + element.getMethodName()
                + "的方法，该方法中行号： " + element.getLineNumber() + " 出现空指针";
        log.error(errorMsg);
        return Result.error("空指针异常", errorMsg);
    }

    /**
     * multipart 请求异常处理
     */
    @ExceptionHandler(MultipartException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result multipartExceptionHandler(MultipartException e) {
        // Gets multipart failures with no closer handler, with code 1000. Upload size overflows
        // are a subclass and get code 452 below instead.
        log.error("请求的url：{},错误的原因为：请求中缺少Multipart", getRequestURI());
        return Result.error(1000, "请求中缺少Multipart", e.getMessage());
    }

    @ExceptionHandler(MissingServletRequestPartException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result missingServletRequestPartExceptionHandler(MissingServletRequestPartException e) {
        log.error("请求的url：{},错误的原因为：缺少{}参数", getRequestURI(), e.getRequestPartName());
        // Code 450 is shared with the missing-parameter handler below, so only the summary tells a
        // missing part from a missing query parameter.
        return Result.error(450, "缺少" + e.getRequestPartName() + "参数", e.getMessage());
    }

    @ExceptionHandler({MissingServletRequestParameterException.class})
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result missingServletRequestParameterExceptionHandler(MissingServletRequestParameterException e) {
        log.error("请求的url：{},错误的原因为：缺少{}参数", getRequestURI(), e.getParameterName());
        return Result.error(450, "缺少" + e.getParameterName() + "参数", e.getMessage());
    }

    @ExceptionHandler({MaxUploadSizeExceededException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public Result maxUploadSizeExceededExceptionHandler(MaxUploadSizeExceededException e) {
        // getMaxUploadSize reports -1 when the limit is not known, so the logged and returned
        // limit may read -1.
        log.error("请求的url：{},错误的原因为：文件上传大小超过服务器设置的文件大小限制,上传文件的最大值为：{}", getRequestURI(), e.getMaxUploadSize());
        log.error(e.getMessage());
        return Result.error(452, "文件上传大小超过服务器设置的文件大小限制,上传文件的最大值为：" + e.getMaxUploadSize(), e.getMessage());
    }

    @ExceptionHandler({MissingPathVariableException.class})
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result missingPathVariableExceptionHandler(MissingPathVariableException e) {
        log.error("请求的url：{},错误的原因为：缺少路径参数:{}", getRequestURI(), e.getVariableName());
        // Code 451 sits between the 450 for missing parameters and the 452 for oversized uploads.
        return Result.error(451, "缺少路径参数" + e.getVariableName(), e.getMessage());
    }

    @ExceptionHandler({HttpMediaTypeNotSupportedException.class})
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result httpMediaTypeNotSupportedExceptionHandler(HttpMediaTypeNotSupportedException e) {
        // The rejected Content-Type appears only in the log and in the exception message, not in
        // the reply's summary.
        log.error("RequestURI：{}     Cause of error: Content-type is not supported {}", getRequestURI(), e.getContentType());
        return Result.error(HttpStatus.INTERNAL_SERVER_ERROR.value(), "不支持content-type类型", e.getMessage());
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result methodArgumentNotValidExceptionHandle(MethodArgumentNotValidException e) {
        // Logs the full trace first; handlerBindingResult then logs the collected field errors, as
        // it also does for the BindException handler below.
        log.error(ExceptionUtils.toString(e));
        return handlerBindingResult(e.getBindingResult());
    }

    @ExceptionHandler(BindException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result bindExceptionHandler(BindException e) {
        return handlerBindingResult(e.getBindingResult());
    }

    /**
     * Builds one string from the field errors only, so object-level errors are not listed. Entries
     * are joined with no separator: name 不能为空 and age 必须大于0 give
     * 属性:name,错误的原因:不能为空属性:age,错误的原因:必须大于0. A null result or one without errors gets code 406 with
     * the summary alone. If only object-level errors exist, the detail is an empty string.
     */
    private Result handlerBindingResult(BindingResult bindingResult) {
        if (null != bindingResult && bindingResult.hasErrors()) {
            StringBuilder sb = new StringBuilder();
            bindingResult.getFieldErrors()
                    .stream()
                    .forEach(fieldError -> sb.append(
                            "属性:" + fieldError.getField()
                                    + ",错误的原因:" + fieldError.getDefaultMessage()
                    ));
            log.error(sb.toString());
            return Result.error(HttpStatus.NOT_ACCEPTABLE.value(), "参数错误", sb.toString());
        }
        log.error("参数错误");
        return Result.error(HttpStatus.NOT_ACCEPTABLE.value(), "参数错误");
    }

    /**
     * 非法的参数异常
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseBody
    public Result illegalArgumentExceptionHandler(IllegalArgumentException e) {
        // NumberFormatException is a subclass, so malformed numeric text parsed in code also ends
        // here with code 606.
        log.error("请求的url：{},错误的原因为：参数非法,请检查参数格式", getRequestURI());
        log.error(e.getMessage());
        return Result.error(606, "参数非法,请检查参数格式", e.getMessage());
    }

    /**
     * 校验注解与数据类型不匹配异常
     */
    @ExceptionHandler(UnexpectedTypeException.class)
    @ResponseBody
    public Result unexpectedTypeExceptionHandler(UnexpectedTypeException e) {
        // Bean validation raises this when a constraint annotation has no validator for the
        // field's type, e.g. a size constraint on an Integer.
        log.error("请求的url：{},错误的原因为：注解与需要校验的数据类型不匹配", getRequestURI());
        log.error(ExceptionUtils.toString(e));
        return Result.error(607, "注解与需要校验的数据类型不匹配", e.getMessage());
    }

    /**
     * HttpMessage 转换错误
     */
    @ExceptionHandler(HttpMessageConversionException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result httpMessageConversionExceptionHandler(HttpMessageConversionException e) {
        log.error("请求的url：{},错误的原因为：类型转换错误", getRequestURI());
        log.error(ExceptionUtils.toString(e));
        // HttpMessageNotReadableException and HttpMessageNotWritableException are subclasses. The
        // unreadable case has its own 601 handler below; other conversion failures, such as
        // writing a response, reach this one.
        return Result.error(602, ("参数类型错误"), e.getMessage());
    }

    /**
     * 方法参数类型不匹配错误
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
    @ResponseBody
    public Result methodArgumentTypeMismatchExceptionHandler(MethodArgumentTypeMismatchException e) {
        log.error("请求的url：{},错误的原因为：参数的类型不匹配", getRequestURI());
        log.error(ExceptionUtils.toString(e));
        // This type extends TypeMismatchException, so request parameter conversion failures, e.g.
        // id=abc for a Long, get 602 and HTTP 406 here rather than 603 from the generic type
        // handler.
        return Result.error(602, ("参数类型错误"), e.getMessage());
    }

    /**
     * 获取当前请求的URI，获取失败时返回null
     */
    private String getRequestURI() {
        // Any exception thrown by the lookup is swallowed, so a handler's log line cannot raise a
        // second failure; the log then shows null.
        try {
            return ServletUtils.getRequest().getRequestURI();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * sql 语法错误的异常
     */
    @ExceptionHandler({SQLSyntaxErrorException.class})
    @ResponseBody
    public Result sqlSyntaxErrorExceptionHandler(SQLSyntaxErrorException e) {
        log.error(ExceptionUtils.toString(e));
        // SQLSyntaxErrorException extends SQLException, so it gets 700 here instead of 702 from
        // the handler below.
        return Result.error(700, "数据库语句执行错误", e.getMessage());
    }

    /**
     * 数据库访问异常
     */
    @ExceptionHandler({DataAccessException.class})
    @ResponseBody
    public Result dataAccessExceptionHandler(DataAccessException e) {
        log.error(ExceptionUtils.toString(e));
        // Base type for Spring's data access exceptions. The duplicate key, integrity, resource
        // failure and deadlock subclasses below take codes 703 to 706, so only other subclasses
        // get 701.
        return Result.error(701, "数据库访问异常", e.getMessage());
    }

    /**
     * sql 异常
     */
    @ExceptionHandler({SQLException.class})
    @ResponseBody
    public Result sqlExceptionHandler(SQLException e) {
        log.error(ExceptionUtils.toString(e));
        return Result.error(702, "sql异常", e.getMessage());
    }

    /**
     * 数据库主键重复错误
     */
    @ExceptionHandler({DuplicateKeyException.class})
    @ResponseBody
    public Result duplicateKeyExceptionHandler(DuplicateKeyException e) {
        log.error(ExceptionUtils.toString(e));
        // DuplicateKeyException is a DataIntegrityViolationException, so primary key clashes get
        // 703 and never reach the truncation check in the 704 handler.
        return Result.error(703, "数据库主键重复", e.getMessage());
    }

    /**
     * 完整性错误
     */
    @ExceptionHandler({DataIntegrityViolationException.class})
    @ResponseBody
    public Result dataIntegrityViolationExceptionHandler(DataIntegrityViolationException e) {
        // The driver's text is read from the cause. With no cause, errorMsg is null, isNotEmpty
        // fails, and the flow falls to the generic 704 reply.
        String errorMsg = e.getCause() == null ? null : e.getCause().getMessage();
        if (StringUtils.isNotEmpty(errorMsg) && errorMsg.startsWith("Data truncation: Data too long for column")) {
            // The first single-quoted word of the cause message is taken as the column, e.g. Data
            // too long for column 'nick_name' at row 1 gives nick_name.
            String row = ReUtil.get("'\\w+'", errorMsg, 0).replaceAll("'", "");
            // This takes the first "/Xxx.java" path in the outer message and drops the slash and
            // the extension. For example, ".../UserMapper.java" gives "UserMapper"; without such a
            // path the reply names only the column.
            String mapper = StringUtils.defaultString(ReUtil.get("/\\w+.java", e.getMessage(), 0)).replaceFirst("/", "").replaceAll(".java", "");
            // Produces code 721, e.g. UserMapper中nick_name字段数据过大. This branch returns without
            // logging anything.
            return Result.error(721, (mapper.isEmpty() ? "" : mapper + "中") + row + "字段数据过大", e.getMessage());
        }
        log.error(ExceptionUtils.toString(e));
        return Result.error(704, "违反了完整性", e.getMessage());
    }

    /**
     * 数据访问资源失败
     */
    @ExceptionHandler({DataAccessResourceFailureException.class})
    @ResponseBody
    public Result dataAccessResourceFailureExceptionHandler(DataAccessResourceFailureException e) {
        log.error(ExceptionUtils.toString(e));
        return Result.error(705, "数据访问资源彻底失败", e.getMessage());
    }

    /**
     * 死锁导致的操作失败
     */
    @ExceptionHandler({DeadlockLoserDataAccessException.class})
    @ResponseBody
    public Result dataAccessResourceFailureExceptionHandler(DeadlockLoserDataAccessException e) {
        // Reuses the resource failure handler's method name; Spring chooses by the annotated
        // exception type, not by method name, so both stay reachable.
        log.error(ExceptionUtils.toString(e));
        return Result.error(706, "操作因死锁而失败", e.getMessage());
    }

    /**
     * 类型转换异常
     */
    @ExceptionHandler({ClassCastException.class})
    @ResponseBody
    public Result classCastExceptionHandler(Exception e) {
        // The parameter is declared as Exception, which works because the annotation fixes the
        // handled type to ClassCastException.
        log.error(ExceptionUtils.toString(e));
        return Result.error(902, "类型转换异常", e.getMessage());
    }

    @ExceptionHandler({HttpMessageNotReadableException.class})
    @ResponseBody
    public Result httpMessageNotReadableExceptionHandler(HttpMessageNotReadableException e) {
        // Logs a fixed line and then the trace. Code 601 is shared with the
        // MismatchedInputException handler below.
        log.error("json序列化错误");
        log.error(ExceptionUtils.toString(e));
        return Result.error(601, "json序列化错误", e.getMessage());
    }

    @ExceptionHandler({SerializationException.class})
    @ResponseBody
    public Result serializationExceptionHandler(SerializationException e) {
        log.error("redis  json序列化错误");
        // Logs only a fixed line, without the trace. Code 602 is also used by the two parameter
        // type handlers, so clients cannot tell Redis serialization failures apart by code.
        return Result.error(602, "redis json序列化错误", e.getMessage());
    }

    @ExceptionHandler({MismatchedInputException.class})
    @ResponseBody
    public Result mismatchedInputExceptionHandler(MismatchedInputException e) {
        log.error(ExceptionUtils.toString(e));
        // Reached when a Jackson MismatchedInputException is itself the thrown exception, for
        // example from direct ObjectMapper use in service code.
        return Result.error(601, "json转换为实体类出错", e.getMessage());
    }

    @ExceptionHandler({TypeMismatchException.class})
    @ResponseBody
    public Result typeMismatchExceptionHandler(TypeMismatchException e) {
        log.error(ExceptionUtils.toString(e));
        // Gets TypeMismatchException subclasses other than MethodArgumentTypeMismatchException,
        // which has its own 602 handler.
        return Result.error(603, "类型不匹配", e.getMessage());
    }

    @ExceptionHandler({ArithmeticException.class})
    @ResponseBody
    public Result arithmeticExceptionHandler(ArithmeticException e) {
        log.error(ExceptionUtils.toString(e));
        // Integer division by zero is a typical source, giving code 800 with the message / by
        // zero.
        return Result.error(800, "算术异常", e.getMessage());
    }

    @ExceptionHandler({ClassNotFoundException.class})
    @ResponseBody
    public Result classNotFoundExceptionHandler(ClassNotFoundException e) {
        log.error(ExceptionUtils.toString(e));
        // This checked exception only arrives here if a handler method lets it propagate, e.g.
        // from Class.forName.
        return Result.error(900, "找不到类异常", e.getMessage());
    }

    @ExceptionHandler({NoClassDefFoundError.class})
    @ResponseBody
    public Result noClassDefFoundErrorHandler(NoClassDefFoundError e) {
        log.error(ExceptionUtils.toString(e));
        return Result.error(901, "引用的类不存在", e.getMessage());
    }

    @ExceptionHandler({IndexOutOfBoundsException.class})
    @ResponseBody
    public Result indexOutOfBoundsExceptionHandler(IndexOutOfBoundsException e) {
        log.error(ExceptionUtils.toString(e));
        // Also covers the ArrayIndexOutOfBoundsException and StringIndexOutOfBoundsException
        // subclasses, all with code 604.
        return Result.error(604, "下标越界", e.getMessage());
    }

    @ExceptionHandler({ConcurrentModificationException.class})
    @ResponseBody
    public Result concurrentModificationExceptionHandler(ConcurrentModificationException e) {
        log.error(ExceptionUtils.toString(e));
        // Also raised in a single thread when a collection is changed while being iterated, not
        // only under concurrent access.
        return Result.error(605, "并发不允许修改对象", e.getMessage());
    }

    @ExceptionHandler(BusinessException.class)
    @ResponseBody
    public Result businessException(BusinessException e) {
        log.error(ExceptionUtils.toString(e));
        // Passes the message as the only text after code 610, with no separate detail argument.
        return Result.error(610, e.getMessage());
    }

    @ExceptionHandler(PoolException.class)
    @ResponseBody
    public Result PoolExceptionHandler(PoolException e) {
        // Logs nothing and drops the exception's own message. Code 611 is shared with the
        // constraint violation handler below.
        return Result.error(611, "Redis Connection exception");
    }

    /**
     * 处理校验失败抛出的 ConstraintViolationException，拼接各项校验信息
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseBody
    public Result constraintViolationExceptionHandler(ConstraintViolationException ex) {
        // Collects each violation's message and joins them with commas, e.g. 不能为空 and 长度超出 give
        // 不能为空,长度超出. The set's iteration order decides the order of the messages, and an empty set
        // gives an empty string.
        Set<ConstraintViolation<?>> constraintViolations = ex.getConstraintViolations();
        Iterator<ConstraintViolation<?>> iterator = constraintViolations.iterator();
        List<String> msgList = new ArrayList<>();
        while (iterator.hasNext()) {
            ConstraintViolation<?> cvl = iterator.next();
            msgList.add(cvl.getMessage());
        }
        return Result.error(611, String.join(",", msgList));
    }

}
