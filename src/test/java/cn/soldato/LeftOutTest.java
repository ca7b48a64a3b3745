/*
 * Checks that runs which leave a ranking out still mail every address. Naming another class in
 * RUNNER_BEAN drops the Weibo group entirely, while a failing site keeps the group heading but
 * loses its hot-search list.
 */
package cn.soldato;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 运行中被略去的部分：邮件照发，只是没有对应的榜单
 */
class LeftOutTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void runnerBeanNamingAnotherClassSkipsTheGroup() throws Exception {
        DailyMailTest.runApplication(200, DailyMailTest.HOT_LIST, "--RUNNER_BEAN=OtherApi");
        assertFalse(html().contains("微博"));
    }

    @Test
    void siteErrorLeavesOutTheRanking() throws Exception {
        DailyMailTest.runApplication(500, "error");
        String html = html();
        assertTrue(html.contains("微博") && !html.contains("热搜榜"), html);
    }

    /**
     * Asserts that one mail arrived per MAIL_TO address, then returns the first mail's HTML body
     * for the content checks.
     */
    private static String html() throws Exception {
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(DailyMailTest.MAIL_TO.length, mails.length);
        return (String) mails[0].getContent();
    }
}
