package cn.soldato.module.ranking.actions.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一组排行榜接口，由 ActionsRunner 执行其中的 @ApiTag 方法
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiTags {

    /**
     * 分组名称
     */
    String name();

    /**
     * 是否启用
     */
    boolean enabled() default true;
}
