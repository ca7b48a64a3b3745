package cn.soldato.common.utils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 日期工具类，format(Date, String) 等继承自 hutool 的 DateUtil
 */
public class DateUtils extends DateUtil {

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     *
     * @param date 日期
     * @return 格式化后的字符串
     */
    public static String format(Date date) {
        return formatDateTime(date);
    }
}
