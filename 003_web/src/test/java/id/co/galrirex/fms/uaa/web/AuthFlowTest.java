/*
 * These tests drive the account flows over HTTP (web and mobile login, session details, profile
 * update, logout, password change, and token refusal on a protected route). They use the request
 * and user helpers of ApiTestSupport. Each answer is then checked against the Redis session store,
 * the FCM device table or the user table, so a flow must reach storage and not only return the
 * right JSON. Tokens are obtained by logging in first and passed on later calls. The expiry check
 * instead builds its own token with the server's signing secret.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserFcmRepository;
import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;

class AuthFlowTest extends ApiTestSupport {

    @Autowired
    private AccountSessionService accountSessionService;

    @Autowired
    private UserFcmRepository userFcmRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The server's JWT signing secret, read so the expiry test can sign a token the server accepts
     * as genuine. That leaves expiry as its only fault.
     */
    @Value("${jwt.secret}")
    private String secret;

    @Test
    void webLoginAnswersTokenAndStoresTheSession() throws Exception {
        // The login route is called without a token. The full MvcResult is kept so the
        // Authorization response header can be read as well as the JSON body.
        MvcResult result = send(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"demoUser\",\"password\":\"test123\"}"));
        JsonNode answer = mapper.readTree(result.getResponse().getContentAsString());

        assertThat(desc(answer)).isEqualTo("Login Success.");
        String token = answer.path("result").path("token").asText();
        // The same token must come back twice, in the body and in the header with the "Bearer "
        // prefix.
        assertThat(result.getResponse().getHeader("Authorization")).isEqualTo("Bearer " + token);
        JsonNode session = answer.path("result").path("sessionDetail");
        // Roles are compared as serialized JSON text, so both the order and the exact set matter:
        // demoUser must hold only USER.
        assertThat(session.path("roles").toString()).isEqualTo("[\"USER\"]");
        assertThat(session.path("userAccount").path("username").asText()).isEqualTo("demoUser");
        assertThat(session.path("userAccount").path("fullName").asText()).isEqualTo("User Demo");
        assertThat(session.path("userAccount").path("email").asText()).isEqualTo("user-test@demo.example");
        assertThat(session.path("menuPermissionWrapper").isArray()).isTrue();
        // The session must have been stored under the returned token, not merely described in the
        // answer.
        assertThat(accountSessionService.findByToken(token).getUsername()).isEqualTo("demoUser");
    }

    @Test
    void loginRefusesWrongPasswordUnknownUserAndDisabledAccount() throws Exception {
        // A wrong password and an unknown username give different descriptions. Each one is
        // asserted on its own.
        assertThat(desc(call(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"demoUser\",\"password\":\"wrong\"}"))))
                .isEqualTo("Your username or password is invalid.");
        assertThat(desc(call(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"nobody\",\"password\":\"test123\"}"))))
                .isEqualTo("Account not found.");

        UserAccount user = newUser("disabled", "USER");
        // The account is disabled straight in SQL, with no service involved. Login must read the
        // enabled flag from the row and refuse with code "400".
        jdbcTemplate.update("update user_account set enabled = false where id = ?", user.getId());
        JsonNode answer = call(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"" + user.getUsername() + "\",\"password\":\"test123\"}"));
        assertThat(code(answer)).isEqualTo("400");
        assertThat(desc(answer)).isEqualTo("Account is already deleted or disabled.");
    }

    @Test
    void mobileLoginRegistersTheDeviceThenRefreshesItsToken() throws Exception {
        UserAccount user = newUser("mobile", "USER");
        String credentials = "\"username\":\"" + user.getUsername() + "\",\"password\":\"test123\"";

        // Each mobile field is mandatory on its own. A body missing deviceInfo and a body missing
        // tokenFcm each get their own message.
        assertThat(desc(call(HttpMethod.POST, "/user/auth/mobile/login", null,
                data("{" + credentials + ",\"tokenFcm\":\"fcm-a\"}")))).isEqualTo("Device info is mandatory field.");
        assertThat(desc(call(HttpMethod.POST, "/user/auth/mobile/login", null,
                data("{" + credentials + ",\"deviceInfo\":\"phone\"}")))).isEqualTo("Token FCM is mandatory field.");

        // The first full login registers fcm-a. The second, from the same device name, sends
        // fcm-b.
        call(HttpMethod.POST, "/user/auth/mobile/login", null,
                data("{" + credentials + ",\"deviceInfo\":\"phone\",\"tokenFcm\":\"fcm-a\"}"));
        JsonNode answer = call(HttpMethod.POST, "/user/auth/mobile/login", null,
                data("{" + credentials + ",\"deviceInfo\":\"phone\",\"tokenFcm\":\"fcm-b\"}"));

        List<UserFcm> rows = userFcmRepository.findByUserId(user.getId());
        // A single row remains after both logins. The second login updated the device row with
        // fcm-b and a last-login time rather than adding a row.
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).getToken()).isEqualTo("fcm-b");
        assertThat(rows.get(0).getLastLogin()).isNotNull();
        JsonNode session = answer.path("result").path("sessionDetail");
        // Only containment is checked for the token list. The device list must be exactly the one
        // device, "phone".
        assertThat(session.path("tokenFcmList").toString()).contains("fcm-b");
        assertThat(session.path("deviceInfoList").toString()).isEqualTo("[\"phone\"]");
        assertThat(session.path("lastLogin").asText()).isNotEmpty();
    }

    @Test
    void sessionDetailsProfileUpdateAndLogout() throws Exception {
        UserAccount user = newUser("profile", "USER");
        // The login helper returns the bearer token of a successful login.
        String token = login(user.getUsername(), "test123");

        // POST /user/details with no body must echo back the token it was called with.
        JsonNode details = call(HttpMethod.POST, "/user/details", token, null);
        assertThat(details.path("result").path("token").asText()).isEqualTo(token);

        JsonNode answer = call(HttpMethod.PATCH, "/user/profile", token,
                data("{\"email\":\"renamed@demo.example\",\"fullname\":\"Renamed User\"}"));
        assertThat(desc(answer)).isEqualTo("Update profile success.");
        UserAccount saved = userAccountRepository.findByUsername(user.getUsername());
        assertThat(saved.getEmail()).isEqualTo("renamed@demo.example");
        assertThat(saved.getFullname()).isEqualTo("Renamed User");
        // updateBy is set from the caller's own session username.
        assertThat(saved.getUpdateBy()).isEqualTo(user.getUsername());
        // The details are read again to show the stored session now carries the new full name, not
        // the one from login.
        details = call(HttpMethod.POST, "/user/details", token, null);
        assertThat(details.path("result").path("userAccount").path("fullName").asText()).isEqualTo("Renamed User");

        assertThat(desc(call(HttpMethod.POST, "/user/auth/logout", token, null))).isEqualTo("Logout Success.");
        // Logout removes the Redis session. The same token then gets an answer without a "result"
        // field.
        assertThat(accountSessionService.findByToken(token)).isNull();
        assertThat(call(HttpMethod.POST, "/user/details", token, null).has("result")).isFalse();
    }

    @Test
    void changePasswordAndItsRefusals() throws Exception {
        UserAccount user = newUser("changer", "USER");
        String token = login(user.getUsername(), "test123");

        // Reusing the old password as the new one is refused with HTTP 400. Only the status is
        // checked here.
        MvcResult reused = send(HttpMethod.POST, "/user/changepassword", token,
                "{\"oldPassword\":\"test123\",\"password\":\"test123\",\"confirmPassword\":\"test123\"}");
        assertThat(reused.getResponse().getStatus()).isEqualTo(400);
        assertThat(desc(call(HttpMethod.POST, "/user/changepassword", token,
                "{\"oldPassword\":\"test123\",\"password\":\"new-pass\",\"confirmPassword\":\"other\"}")))
                .isEqualTo("Password confirmation didn't match.");
        assertThat(desc(call(HttpMethod.POST, "/user/changepassword", token,
                "{\"oldPassword\":\"wrong\",\"password\":\"new-pass\",\"confirmPassword\":\"new-pass\"}")))
                .isEqualTo("Old password authentication failed.");

        assertThat(desc(call(HttpMethod.POST, "/user/changepassword", token,
                "{\"oldPassword\":\"test123\",\"password\":\"new-pass\",\"confirmPassword\":\"new-pass\"}")))
                .isEqualTo("Change password success.");
        // The login helper gives an empty token when login fails. So after the change only the new
        // password works.
        assertThat(login(user.getUsername(), "new-pass")).isNotEmpty();
        assertThat(login(user.getUsername(), "test123")).isEmpty();
    }

    @Test
    void protectedRoutesAnswerTheEntryPointStatus() throws Exception {
        // Three refusals map to separate codes: no token gives HTTP 400 with "9900", a malformed
        // token gives HTTP 401 with "9912", and an expired token gives "9911".
        MvcResult noToken = send(HttpMethod.POST, "/user/details", null, null);
        assertThat(noToken.getResponse().getStatus()).isEqualTo(400);
        assertThat(code(mapper.readTree(noToken.getResponse().getContentAsString()))).isEqualTo("9900");

        MvcResult malformed = send(HttpMethod.POST, "/user/details", "not.a.token", null);
        assertThat(malformed.getResponse().getStatus()).isEqualTo(401);
        assertThat(code(mapper.readTree(malformed.getResponse().getContentAsString()))).isEqualTo("9912");

        // The token is signed HS512 with the server's own secret. It was issued 7 200 000 ms (two
        // hours) ago and expired 3 600 000 ms (one hour) ago, so only the expiry can make it fail.
        String expired = Jwts.builder().setSubject("demoUser")
                .setIssuedAt(new Date(System.currentTimeMillis() - 7200_000))
                .setExpiration(new Date(System.currentTimeMillis() - 3600_000))
                .signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)), SignatureAlgorithm.HS512)
                .compact();
        assertThat(code(call(HttpMethod.POST, "/user/details", expired, null))).isEqualTo("9911");

        // A fresh login gives the contrast case: the same route answers "200".
        String valid = login("demoUser", "test123");
        assertThat(code(call(HttpMethod.POST, "/user/details", valid, null))).isEqualTo("200");
    }
}
