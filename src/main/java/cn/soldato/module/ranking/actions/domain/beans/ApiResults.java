package cn.soldato.module.ranking.actions.domain.beans;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 一个 @ApiTags 分组的全部榜单
 */
@Data
@Accessors(chain = true)
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ApiResults {

    /**
     * 分组名称
     */
    private String name;

    /**
     * 分组内各榜单
     */
    private List<ApiResult> apiResultList;
}
