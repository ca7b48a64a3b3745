/*
 * Renders the classpath template templates/emailContent.ftl into the email body, passing the
 * result groups sorted by name and the current time as updateTime.
 */
package cn.soldato.utils;

import cn.soldato.common.utils.DateUtils;
import cn.soldato.module.ranking.actions.domain.beans.ApiResults;
import cn.hutool.core.lang.Dict;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EmailContentUtils {

    /**
     * 获取邮件内容
     *
     * @param apiResultsList 排名列表
     */
    public static String getEmailContent(List<ApiResults> apiResultsList) {
        // The caller's list is sorted in place, so it must be mutable, and a null name makes the
        // comparator throw NullPointerException.
        apiResultsList.sort(Comparator.comparing(ApiResults::getName));
        TemplateEngine engine = TemplateUtil.createEngine(new TemplateConfig("templates", TemplateConfig.ResourceMode.CLASSPATH));
        Template template = engine.getTemplate("emailContent.ftl");
        Dict dict = Dict.create().set("updateTime", DateUtils.format(new Date()))
                .set("apiResultsList", apiResultsList);
        return template.render(dict);
    }
}
