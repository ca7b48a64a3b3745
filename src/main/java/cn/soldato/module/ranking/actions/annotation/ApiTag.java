package cn.soldato.module.ranking.actions.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个排行榜接口方法，通过 ApiResult 参数返回榜单
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiTag {

    /**
     * 榜单名称
     */
    String name();

    /**
     * 是否启用
     */
    boolean enabled() default true;
}
