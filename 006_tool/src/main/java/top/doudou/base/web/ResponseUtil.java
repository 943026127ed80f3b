/*
 * Writes a Result as a JSON body with a chosen HTTP status, using one shared Jackson ObjectMapper.
 */
package top.doudou.base.web;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

import com.fasterxml.jackson.databind.ObjectMapper;

import top.doudou.core.respond.Result;

/**
 * 响应工具类
 */
public class ResponseUtil {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * 以指定的http状态把结果写成json
     */
    public static void write(HttpServletResponse response, HttpStatus status, Result result) {
        response.setStatus(status.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // The encoding must be set before getWriter is called, otherwise the writer would use the
        // container default.
        response.setCharacterEncoding("UTF-8");
        try {
            OBJECT_MAPPER.writeValue(response.getWriter(), result);
        } catch (IOException e) {
            // Wraps the checked IOException so that callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }
}
