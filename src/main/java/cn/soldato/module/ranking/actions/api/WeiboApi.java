/*
 * Fetches the Weibo hot-search JSON from the configured base URL and turns each entry into a
 * title, a search link and a hot count on the ApiResult it is given. A failed request or an
 * unparsable body throws before setDataList, so the result keeps no entries.
 */
package cn.soldato.module.ranking.actions.api;

import cn.soldato.module.ranking.actions.annotation.ApiTag;
import cn.soldato.module.ranking.actions.annotation.ApiTags;
import cn.soldato.module.ranking.actions.domain.beans.ApiResult;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@ApiTags(name = "微博")
public class WeiboApi {

    /**
     * Defaults to the public site; the tests point it at a local server.
     */
    @Value("${WEIBO_URL:https://weibo.com}")
    private String weiboUrl;

    /**
     * 微博热搜榜
     *
     * @param apiResult 榜单结果
     */
    @ApiTag(name = "热搜榜")
    public void hotSearch(ApiResult apiResult) {
        JSONArray realtime = JSONUtil.parseObj(HttpUtil.get(weiboUrl + "/ajax/side/hotSearch"))
                .getByPath("data.realtime", JSONArray.class);
        // The link always targets s.weibo.com, whatever weiboUrl is, with the word fully
        // percent-encoded; num, a JSON number, is read back as a string.
        apiResult.setDataList(realtime.toList(JSONObject.class).stream().map(item -> Dict.create()
                .set("title", item.getStr("word"))
                .set("url", "https://s.weibo.com/weibo?q=" + URLUtil.encodeAll(item.getStr("word")))
                .set("hot", item.getStr("num"))).collect(Collectors.toList()));
    }
}
