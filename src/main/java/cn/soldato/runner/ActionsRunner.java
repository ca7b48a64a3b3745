/*
 * Runs once at startup as a command-line runner: it finds each Spring bean whose class carries
 * ApiTags, invokes that bean's ApiTag methods concurrently, gathers the ApiResult each method
 * fills, and mails the rendered summary. Control passes from run to executeApiTagMethods, which
 * picks beans through getBeansWithAnnotation and calls methods through getMethodsWithAnnotation
 * and resolveMethodParameters. It joins all futures before EmailContentUtils builds the HTML.
 * getTargetClass is shared by the lookups so that proxied beans are matched by their own class.
 */
package cn.soldato.runner;

import cn.soldato.common.utils.DateUtils;
import cn.soldato.common.utils.StringUtils;
import cn.soldato.email.EmailService;
import cn.soldato.module.ranking.actions.annotation.ApiTag;
import cn.soldato.module.ranking.actions.annotation.ApiTags;
import cn.soldato.module.ranking.actions.domain.beans.ApiResult;
import cn.soldato.module.ranking.actions.domain.beans.ApiResults;
import cn.soldato.utils.EmailContentUtils;
import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.lang.reflect.MethodHandleUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.AsyncUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Service;

@Service
public class ActionsRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(ActionsRunner.class);

    @Resource
    private EmailService emailService;

    @Override
    public void run(String... args) {
        log.info("Actions Runner Start.");
        List<ApiResults> apiResultsList = executeApiTagMethods();
        String emailContent = EmailContentUtils.getEmailContent(apiResultsList);
        // MAIL_TO is split on commas into the recipient array, so a value with two comma-separated
        // entries gives two recipients; the subject starts with the current date in yyyyMMdd form
        // followed by a fixed suffix.
        emailService.sendHtmlEmail(SpringUtil.getProperty("MAIL_TO").split(","),
                MessageFormat.format("{0}-每日热点", DateUtils.format(new Date(), "yyyyMMdd")), emailContent);
        log.info("Actions Runner Finish.");
    }

    private List<ApiResults> executeApiTagMethods() {
        List<Object> beansWithApiTags = getBeansWithAnnotation(ApiTags.class);
        List<CompletableFuture<Map.Entry<ApiResults, List<CompletableFuture<ApiResult>>>>> apiResultsFutures =
                beansWithApiTags.stream().filter(apiTagsBean -> {
                    // RUNNER_BEAN narrows the run: when unset or blank every ApiTags bean passes,
                    // otherwise the bean's target simple class name must equal one of its
                    // comma-separated entries ignoring case, so a value listing two class names
                    // runs only those two beans.
                    String runnerBean = SpringUtil.getProperty("RUNNER_BEAN");
                    if (!StringUtils.hasText(runnerBean)) {
                        return true;
                    }
                    return StrUtil.equalsAnyIgnoreCase(getTargetClass(apiTagsBean).getSimpleName(), runnerBean.split(","));
                }).map(apiTagsBean -> CompletableFuture.supplyAsync(() -> {
                    ApiTags apiTags = AnnotationUtil.getAnnotation(apiTagsBean.getClass(), ApiTags.class);
                    if (!apiTags.enabled()) {
                        return null;
                    }
                    List<Method> apiTagMethods = getMethodsWithAnnotation(apiTagsBean, ApiTag.class);
                    List<CompletableFuture<ApiResult>> apiResultFutures =
                            apiTagMethods.stream().map(apiTagMethod -> CompletableFuture.supplyAsync(() -> {
                                ApiTag apiTag = AnnotationUtil.getAnnotation(apiTagMethod, ApiTag.class);
                                if (!apiTag.enabled()) {
                                    return null;
                                }
                                Object[] apiTagParameters = resolveMethodParameters(apiTagMethod);
                                TimeInterval timer = DateUtil.timer();
                                // The invoked method's return value is ignored and results are
                                // read back from the arguments, so a method reports by filling an
                                // ApiResult parameter supplied from the container.
                                MethodHandleUtil.invoke(apiTagsBean, apiTagMethod, apiTagParameters);
                                log.info("执行 << {}, 耗时: {}ms", apiTag.name(), timer.interval());
                                // Only the first ApiResult argument is taken and named after the
                                // tag; a method without one contributes null and is dropped.
                                for (Object apiTagParameter : apiTagParameters) {
                                    if (apiTagParameter instanceof ApiResult) {
                                        ApiResult apiResult = (ApiResult) apiTagParameter;
                                        return apiResult.setName(apiTag.name());
                                    }
                                }
                                return null;
                            }).exceptionally(ex -> {
                                log.error(ex.getMessage(), ex);
                                return null;
                            })).collect(Collectors.toList());
                    // The key is an ApiResults bean fetched from the container and named after the
                    // class-level tag, and the unjoined method futures travel with it as the entry
                    // value.
                    return MapUtil.entry(SpringUtil.getBean(ApiResults.class).setName(apiTags.name()), apiResultFutures);
                })).collect(Collectors.toList());
        // Collecting every outer future into a list first means all tasks are submitted before the
        // first blocking get; joining then drops disabled beans, waits on each method future,
        // discards null results and attaches the rest to that bean's ApiResults.
        return apiResultsFutures.stream().map(AsyncUtil::get).filter(Objects::nonNull).filter(apiResultsFuture -> Objects.nonNull(apiResultsFuture.getValue())).map(apiResultsFuture -> {
            List<ApiResult> apiResultList = apiResultsFuture.getValue().stream().map(AsyncUtil::get).filter(Objects::nonNull).collect(Collectors.toList());
            return apiResultsFuture.getKey().setApiResultList(apiResultList);
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 获取指定类中使用特定注解的方法
     *
     * @param apiTagsBean    要检查的类实例
     * @param annotationType 要查找的注解类型
     * @return 使用特定注解的方法列表
     */
    private List<Method> getMethodsWithAnnotation(Object apiTagsBean, Class<? extends Annotation> annotationType) {
        // 处理AOP代理类的情况
        Class<?> beanClass = getTargetClass(apiTagsBean);
        List<Method> list = new ArrayList<>();
        // getDeclaredMethods covers only methods declared on the target class itself, public or
        // not, so annotated methods inherited from a superclass are not found.
        for (Method method : beanClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotationType)) {
                list.add(method);
            }
        }
        return list;
    }

    /**
     * 解析方法参数，按Qualifier或参数名从Spring容器中获取对应的Bean
     *
     * @param method 方法对象
     * @return 参数数组
     */
    private Object[] resolveMethodParameters(Method method) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        Parameter[] parametersInfo = method.getParameters();
        Object[] parameters = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> parameterType = parameterTypes[i];
            Parameter parameter = parametersInfo[i];
            parameters[i] = resolveParameter(parameterType, parameter);
        }
        return parameters;
    }

    /**
     * A Qualifier value names the bean to fetch; without one the reflective parameter name is
     * used, which matches a bean name only when parameter names are kept at compile time, since
     * otherwise they read as arg0, arg1 and so on. Either lookup is also bound by the parameter
     * type.
     */
    private Object resolveParameter(Class<?> parameterType, Parameter parameter) {
        Qualifier qualifier = parameter.getAnnotation(Qualifier.class);
        String parameterName = parameter.getName();
        return Objects.nonNull(qualifier) ? SpringUtil.getBean(qualifier.value(), parameterType) :
                SpringUtil.getBean(parameterName, parameterType);
    }

    public List<Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        List<Object> beans = new ArrayList<>();
        ApplicationContext applicationContext = SpringUtil.getApplicationContext();
        // Every bean definition is fetched with getBean, which creates any bean that is not yet
        // instantiated.
        for (String beanName : applicationContext.getBeanDefinitionNames()) {
            Object bean = applicationContext.getBean(beanName);

            // 获取原始类（处理AOP代理类）
            Class<?> beanType = getTargetClass(bean);

            if (hasAnnotation(beanType, annotationType)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    private boolean hasAnnotation(Class<?> beanType, Class<? extends Annotation> annotationType) {
        // findMergedAnnotation also finds the annotation when it is used as a meta-annotation or
        // declared on a superclass or interface.
        return Objects.nonNull(AnnotatedElementUtils.findMergedAnnotation(beanType, annotationType));
    }

    private Class<?> getTargetClass(Object bean) {
        // A proxy's runtime class is generated, so the target class is used for annotation checks,
        // declared-method lookup and name matching.
        return AopUtils.isAopProxy(bean) ? AopUtils.getTargetClass(bean) : bean.getClass();
    }
}
