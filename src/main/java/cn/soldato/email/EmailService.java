/*
 * Sends one HTML email through the injected Spring mail sender, using the spring.mail.username
 * account as From and putting every given address in a single To header. A MessagingException
 * raised while building the message leaves the method unchecked through SneakyThrows.
 */
package cn.soldato.email;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    @Resource
    private JavaMailSender javaMailSender;

    @Value("${spring.mail.username}")
    private String from;

    /**
     * 发送 HTML 邮件
     *
     * @param to      收件人列表
     * @param subject 主题
     * @param content HTML 内容
     */
    @SneakyThrows(MessagingException.class)
    public void sendHtmlEmail(String[] to, String subject, String content) {
        MimeMessage message = javaMailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
        helper.setFrom(from);
        helper.setTo(to);
        helper.setSubject(subject);
        // The true flag marks the body as HTML rather than plain text.
        helper.setText(content, true);
        javaMailSender.send(message);
    }
}
