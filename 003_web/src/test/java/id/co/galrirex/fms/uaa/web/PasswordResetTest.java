/*
 * These tests check password recovery by mail. A forgot-password request sends a mail holding a
 * reset link. The signature taken from that link is posted back with the new password. Mails are
 * read from the MAIL server of ApiTestSupport by index, counted before each request, so earlier
 * mails in the shared inbox don't matter. The expiry case rewrites the stored token's creation
 * date through the repository instead of waiting.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMailUtil;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserTokenRepository;
import id.co.galrirex.fms.uaa.model.db.email.UserToken;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.web.util.UriUtils;

class PasswordResetTest extends ApiTestSupport {

    /**
     * Group 1 is the base URL before "/reset-password". Group 2 is the signature, read up to the
     * next whitespace.
     */
    private static final Pattern LINK = Pattern.compile("(\\S+)/reset-password\\?signature=(\\S+)");

    @Autowired
    private UserTokenRepository userTokenRepository;

    /** Asks for a reset of user by its email and returns the signature from the mail it got. */
    private String requestSignature(UserAccount user) throws Exception {
        // The count before the request is the index of the mail this request adds.
        int before = MAIL.getReceivedMessages().length;
        JsonNode answer = call(HttpMethod.POST, "/user/forgotpassword", null,
                data("{\"email\":\"" + user.getEmail() + "\"}"));
        assertThat(code(answer)).isEqualTo("200");
        MimeMessage mail = MAIL.getReceivedMessages()[before];
        assertThat(mail.getAllRecipients()[0].toString()).isEqualTo(user.getEmail());
        Matcher link = LINK.matcher(GreenMailUtil.getBody(mail));
        assertThat(link.find()).isTrue();
        assertThat(link.group(1)).isEqualTo("http://localhost:4200");
        // The link carries the signature URL-encoded, so it is decoded here. reset() then encodes
        // it again for its query string.
        return URLDecoder.decode(link.group(2), StandardCharsets.UTF_8);
    }

    private JsonNode reset(String signature, String password, String confirm) throws Exception {
        return call(HttpMethod.POST, "/user/resetpassword?signature="
                        + UriUtils.encode(signature, StandardCharsets.UTF_8), null,
                data("{\"password\":\"" + password + "\",\"confirmPassword\":\"" + confirm + "\"}"));
    }

    @Test
    void resetLinkFromTheMailSetsANewPasswordOnce() throws Exception {
        UserAccount user = newUser("forgetful", "USER");
        String signature = requestSignature(user);

        // A signature works once. The second reset with the same link is refused as invalid or
        // expired.
        assertThat(desc(reset(signature, "brand-new", "brand-new"))).isEqualTo("Reset password success.");
        assertThat(login(user.getUsername(), "brand-new")).isNotEmpty();
        assertThat(desc(reset(signature, "again-new", "again-new")))
                .isEqualTo("Reset password link is invalid or expired.");
    }

    @Test
    void forgotPasswordFindsTheAccountByUsernameAndRefusesBadRequests() throws Exception {
        UserAccount user = newUser("byname", "USER");
        // A username alone is enough to find the account. Exactly one more mail arrives.
        int before = MAIL.getReceivedMessages().length;
        assertThat(code(call(HttpMethod.POST, "/user/forgotpassword", null,
                data("{\"username\":\"" + user.getUsername() + "\"}")))).isEqualTo("200");
        assertThat(MAIL.getReceivedMessages()).hasSize(before + 1);

        // A malformed email is refused with code "400" before any account lookup.
        JsonNode invalid = call(HttpMethod.POST, "/user/forgotpassword", null, data("{\"email\":\"not-an-email\"}"));
        assertThat(code(invalid)).isEqualTo("400");
        assertThat(desc(invalid)).contains("Your email is not valid");
        JsonNode unknown = call(HttpMethod.POST, "/user/forgotpassword", null,
                data("{\"email\":\"nobody@demo.example\",\"username\":\"nobody\"}"));
        assertThat(code(unknown)).isEqualTo("400");
        assertThat(desc(unknown)).contains("Account doesn't exist");
    }

    @Test
    void resetRefusesTheOldPasswordAMismatchAndAnExpiredLink() throws Exception {
        UserAccount user = newUser("resetter", "USER");
        String signature = requestSignature(user);

        // Even through a reset, the current password may not be chosen again.
        assertThat(desc(reset(signature, "test123", "test123")))
                .isEqualTo("For security reasons you are not allowed to use an old password.");
        assertThat(desc(reset(signature, "brand-new", "other"))).isEqualTo("Password confirmation didn't match.");

        UserToken token = userTokenRepository.findByUsername(user.getUsername());
        // The token's creation time is moved back 2881 minutes, one minute past 48 hours. The
        // still-unused signature is then refused as expired.
        token.setCreateDate(new Date(System.currentTimeMillis() - 2881L * 60 * 1000));
        userTokenRepository.save(token);
        assertThat(desc(reset(signature, "brand-new", "brand-new")))
                .isEqualTo("Reset password link is invalid or expired.");
    }
}
