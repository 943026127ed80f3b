/*
 * List helpers that copy beans into another type and parse comma-separated ids.
 */
package top.doudou.common.tool.utils;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import top.doudou.base.convert.ConvertBeanUtils;

/**
 * 列表工具
 */
public class ListUtils {

    /**
     * 逐条复制为target类型
     */
    public static <T> List<T> copyList(List<?> list, Class<T> target) {
        // A null list throws NullPointerException; null elements stay null in the result.
        return list.stream().map(item -> ConvertBeanUtils.copyProperties(item, target)).collect(Collectors.toList());
    }

    /**
     * "1,2,3" 转为 [1, 2, 3]
     */
    public static List<Long> stringToList(String ids) {
        // Nothing is trimmed, so "1, 2" or an empty string throws NumberFormatException.
        return Stream.of(ids.split(",")).map(Long::valueOf).collect(Collectors.toList());
    }
}
