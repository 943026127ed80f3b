/*
 * Runs a scheduled task by looking up a Spring bean by name and calling its public method by
 * reflection.
 */
package top.doudou.common.quartz.util;

import cn.hutool.extra.spring.SpringUtil;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.util.ReflectionUtils;

import top.doudou.base.builder.JsonBuilder;
import top.doudou.common.quartz.entity.dto.sysschedulejob.SysScheduleJobDto;

/**
 * 按任务的bean名称与方法名执行spring bean的方法
 */
public class SpringBeanTaskUtil {

    /**
     * 有参数时把保存的json参数作为唯一的String参数传入,否则调用无参方法;方法抛出的异常原样抛出
     */
    public static void invokeMethod(SysScheduleJobDto scheduleJob) throws NoSuchMethodException {
        Object target = SpringUtil.getBean(scheduleJob.getBean());
        // Gson returns null for null or empty params and an empty map for "{}"; in all of these
        // cases the no-argument method is called.
        Map<?, ?> params = JsonBuilder.gson().fromJson(scheduleJob.getParams(), Map.class);
        if (MapUtils.isEmpty(params)) {
            Method method = target.getClass().getMethod(scheduleJob.getMethod());
            ReflectionUtils.invokeMethod(method, target);
        } else {
            Method method = target.getClass().getMethod(scheduleJob.getMethod(), String.class);
            // With params {"a":1}, the method must take one String parameter, and it receives the
            // raw JSON text rather than the parsed map.
            ReflectionUtils.invokeMethod(method, target, scheduleJob.getParams());
        }
    }
}
