/*
 * End-to-end tests that serve a fixed hot-search JSON from a local HTTP server, run the
 * application's main once against a GreenMail SMTP server, and then inspect the mails that arrive.
 * runApplication passes both servers in as command-line properties and appends any extra arguments
 * the caller gives.
 */
package cn.soldato;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 每日邮件：程序启动一次，把热搜榜发给 MAIL_TO 的每个地址
 */
class DailyMailTest {

    static final String[] MAIL_TO = {"one@a.test", "two@b.test"};

    /**
     * Two entries in rank order; the assertions expect each word, followed by its num, to appear
     * in the mail in this order.
     */
    static final String HOT_LIST = "{\"data\":{\"realtime\":[{\"word\":\"第一条\",\"num\":200},{\"word\":\"第二条\",\"num\":100}]}}";

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    /**
     * 以 JDK HttpServer 充当排行榜网站，按程序的入口启动一次
     */
    static void runApplication(int status, String body, String... args) throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        site.createContext("/ajax/side/hotSearch", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The caller chooses the status, so a test can make the site fail while it still
            // returns a body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        site.start();
        try {
            // The mails are checked only after main returns, and the finally block stops the site
            // even if main throws.
            RankingActionsApplication.main(ArrayUtil.addAll(new String[]{"--spring.mail.host=localhost",
                    "--spring.mail.port=" + ServerSetupTest.SMTP.getPort(), "--spring.mail.username=actions@localhost",
                    "--MAIL_TO=" + String.join(",", MAIL_TO), "--WEIBO_URL=http://localhost:" + site.getAddress().getPort()}, args));
        } finally {
            site.stop(0);
        }
    }

    @Test
    void mailsTheHotListToEveryAddress() throws Exception {
        runApplication(200, HOT_LIST);
        for (String to : MAIL_TO) {
            List<StoredMessage> mails = greenMail.getManagers().getImapHostManager()
                    .getInbox(greenMail.getManagers().getUserManager().getUserByEmail(to)).getMessages();
            assertEquals(1, mails.size());
            MimeMessage mail = mails.get(0).getMimeMessage();
            // The expected subject is today's date as yyyyMMdd plus a fixed suffix.
            assertEquals(DateUtil.format(new Date(), "yyyyMMdd") + "-每日热点", mail.getSubject());
            String html = (String) mail.getContent();
            // The link query must be the percent-encoded word, and the first word with its count
            // must come before the second.
            assertTrue(html.matches("(?s).*微博.*热搜榜.*q=%E7%AC%AC%E4%B8%80%E6%9D%A1\">第一条</a> 200.*>第二条</a> 100.*"), html);
        }
    }

    /**
     * 给 weiboApi 套上 AOP 代理
     */
    static class ProxyWeiboApi extends BeanNameAutoProxyCreator {
        ProxyWeiboApi() {
            setBeanNames("weiboApi");
        }
    }

    @Test
    void runnerBeanNamingAProxiedGroupRunsIt() throws Exception {
        // Adding ProxyWeiboApi as a source wraps the weiboApi bean in a proxy, so this checks that
        // naming WeiboApi in RUNNER_BEAN still runs the group.
        runApplication(200, HOT_LIST, "--RUNNER_BEAN=WeiboApi", "--spring.main.sources=" + ProxyWeiboApi.class.getName());
        String html = (String) greenMail.getReceivedMessages()[0].getContent();
        assertTrue(html.contains("热搜榜"), html);
    }
}
