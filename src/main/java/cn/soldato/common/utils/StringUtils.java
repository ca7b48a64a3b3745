package cn.soldato.common.utils;

/**
 * 字符串工具类，hasText 等继承自 Spring 的 StringUtils
 */
public abstract class StringUtils extends org.springframework.util.StringUtils {
}
