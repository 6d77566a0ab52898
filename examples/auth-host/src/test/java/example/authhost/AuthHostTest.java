/*
 * Drives the example host end to end through MockMvc on a PostgreSQL schema that Hibernate
 * recreates each run: login with right and wrong passwords, token refresh with and without a
 * token, and the whole one-time user token lifecycle. Login posts the demo credentials nested
 * under parameter.data, and answers are read as JSON trees under status and result.
 */
package example.authhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.galrirex.foundation.auth.exception.UserTokenNotFoundException;
import id.co.galrirex.foundation.auth.services.UserTokenManager;
import id.co.galrirex.foundation.auth.util.PasswordUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The foundation auth library as the example host joins it, on the schema uaa_example_test of the
 * database postgres, made anew.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/postgres?currentSchema=uaa_example_test",
        "spring.jpa.properties.hibernate.default_schema=uaa_example_test",
        "spring.jpa.properties.hibernate.hbm2ddl.create_namespaces=true",
        "spring.jpa.hibernate.ddl-auto=create"})
@AutoConfigureMockMvc
class AuthHostTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private UserTokenManager userTokenManager;

    // The password is spliced into the JSON text unescaped, so it must not contain quotes or
    // backslashes.
    private MvcResult login(String password) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post("/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"parameter\":{\"data\":{\"username\":\"demo\",\"password\":\"" + password + "\"}}}"))
                .andReturn();
    }

    private JsonNode body(MvcResult result) throws Exception {
        return mapper.readTree(result.getResponse().getContentAsString());
    }

    @Test
    void loginAnswersATokenAndRefusesAWrongPassword() throws Exception {
        MvcResult ok = login("test123");
        JsonNode answer = body(ok);
        assertThat(answer.path("status").path("responseDesc").asText()).isEqualTo("Login success.");
        String token = answer.path("result").path("token").asText();
        // The token also comes back in the Authorization header with the Bearer prefix, and both
        // copies must agree.
        assertThat(ok.getResponse().getHeader("Authorization")).isEqualTo("Bearer " + token);

        // Same user with a wrong password: expected as HTTP 401, not a 200 body carrying a
        // failure.
        MvcResult refused = login("wrong");
        assertThat(refused.getResponse().getStatus()).isEqualTo(401);
        assertThat(body(refused).path("status").path("responseDesc").asText()).isEqualTo("Bad Credentials!");
    }

    @Test
    void refreshNeedsAValidToken() throws Exception {
        String token = body(login("test123")).path("result").path("token").asText();
        MvcResult refreshed = mvc.perform(MockMvcRequestBuilders.get("/auth/refresh")
                .header("Authorization", "Bearer " + token)).andReturn();
        JsonNode answer = body(refreshed);
        assertThat(answer.path("status").path("responseDesc").asText()).isEqualTo("Refresh token success.");
        // The refreshed token must differ even within the same second, which the fresh random id
        // JwtTokenUtil puts into every token it builds ensures.
        assertThat(answer.path("result").path("token").asText()).isNotEmpty().isNotEqualTo(token);

        // No Authorization header at all: the route answers 400, with its code in
        // status.responseCode.
        MvcResult anonymous = mvc.perform(MockMvcRequestBuilders.get("/auth/refresh")).andReturn();
        assertThat(anonymous.getResponse().getStatus()).isEqualTo(400);
        assertThat(body(anonymous).path("status").path("responseCode").asText()).isEqualTo("9900");
    }

    @Test
    void userTokenIsConsumedOnceAndHonoursItsValidity() throws Exception {
        String signature = userTokenManager.createUserToken("demo");
        assertThat(userTokenManager.validateUserToken(signature)).isTrue();
        // The stored token text differs from the token part of the signature, so the table never
        // holds the token as the signature carries it.
        assertThat(userTokenManager.getUserTokenByUsername("demo").getToken())
                .isNotEqualTo(PasswordUtil.decodeSignatureToken(signature));
        // A validity of 0 fails even a token made moments ago, while -1 passes it, as the expected
        // results show.
        assertThat(userTokenManager.validateUserToken(signature, 0)).isFalse();
        assertThat(userTokenManager.validateUserToken(signature, -1)).isTrue();
        // Consuming returns the owner's username once; a second consume gives null, and the token
        // then fails even with -1.
        assertThat(userTokenManager.consumeUserToken(signature)).isEqualTo("demo");
        assertThat(userTokenManager.consumeUserToken(signature)).isNull();
        assertThat(userTokenManager.validateUserToken(signature, -1)).isFalse();

        // A new token for the same user invalidates the earlier one, so replaced fails validation
        // and removing it throws UserTokenNotFoundException.
        String replaced = userTokenManager.createUserToken("demo");
        userTokenManager.createUserToken("demo");
        assertThat(userTokenManager.validateUserToken(replaced)).isFalse();
        assertThatThrownBy(() -> userTokenManager.removeUserToken(replaced))
                .isInstanceOf(UserTokenNotFoundException.class);
    }
}
