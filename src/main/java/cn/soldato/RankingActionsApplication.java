package cn.soldato;

import cn.soldato.common.core.base.BaseApplication;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts at cn.soldato, so the runner and utils packages are picked up.
 */
@SpringBootApplication
public class RankingActionsApplication extends BaseApplication {

    public static void main(String[] args) {
        run(RankingActionsApplication.class, args);
    }
}
