/*
 * Sends mail through Spring's JavaMailSender. The three shorter overloads fill in a fixed sender
 * address, plain-text mode, or both, and then delegate to the five-argument method, which is the
 * only one that builds and sends a message.
 */
package id.co.galrirex.fms.uaa.core.service.mail.impl;

import id.co.galrirex.fms.uaa.core.service.mail.EmailService;

import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailServiceImpl implements EmailService {

    @Autowired
    JavaMailSender emailSender;


    public void sendSimpleMail(String from, String to, String subject, String content) throws Exception{
        this.sendSimpleMail(from, to, subject, content, false);
    }

    /**
     * Both default-sender overloads hard-code the same address, so changing the default sender
     * means editing both of them.
     */
    public void sendSimpleMail(String to, String subject, String content) throws Exception{
        this.sendSimpleMail("noreply@mailer.example", to, subject, content, false);
    }

    public void sendSimpleMail(String to, String subject, String content, boolean isHtml) throws Exception{
        this.sendSimpleMail("noreply@mailer.example", to, subject, content, isHtml);
    }

    /**
     * MimeMessageHelper is created with UTF-8 so the subject and body are encoded in that charset.
     * isHtml decides whether the body is sent as HTML or as plain text. Errors from address
     * parsing or from sending reach the caller as exceptions.
     */
    public void sendSimpleMail(String from, String to, String subject, String content, boolean isHtml) throws Exception{
        MimeMessage message = emailSender.createMimeMessage();
        MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(message, "utf-8");

        mimeMessageHelper.setFrom(from);
        mimeMessageHelper.setTo(to);
        mimeMessageHelper.setSubject(subject);

        mimeMessageHelper.setText(content, isHtml);
        emailSender.send(message);
    }

}
