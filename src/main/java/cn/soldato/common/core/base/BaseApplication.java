package cn.soldato.common.core.base;

import org.springframework.boot.SpringApplication;

/**
 * 应用启动基类
 */
public class BaseApplication {

    /**
     * 以指定的主类启动 Spring Boot
     *
     * @param primarySource 主类
     * @param args          命令行参数
     */
    public static void run(Class<?> primarySource, String... args) {
        SpringApplication.run(primarySource, args);
    }
}
