package cn.soldato.module.ranking.actions.domain.beans;

import cn.hutool.core.lang.Dict;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 一个排行榜的结果，每个 @ApiTag 方法按参数名 apiResult 得到一个新实例
 */
@Data
@Accessors(chain = true)
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ApiResult {

    /**
     * 榜单名称
     */
    private String name;

    /**
     * 榜单条目，按排名顺序，每条含 title、url、hot
     */
    private List<Dict> dataList;
}
