/*
 * Base class for the route tests. It starts GreenMail and the core API stub once per JVM and
 * points the mail and Feign settings at their ports before the Spring context starts. It gives
 * subclasses helpers that wrap a body in the foundation Request envelope and send it through
 * MockMvc with an optional bearer token. Other helpers read the status and result from the JSON
 * answer. newUser writes accounts directly through the repositories, without going through any
 * route.
 */
package id.co.galrirex.fms.uaa.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import fmscore.stub.FmsCoreApiStub;

import id.co.galrirex.fms.uaa.core.repository.jpa.RoleAccountRepository;
import id.co.galrirex.fms.uaa.core.repository.jpa.UserAccountRepository;
import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The whole service against the real PostgreSQL (schema uaa_test of the database postgres, made
 * anew) and Redis, with GreenMail as SMTP server and the FMS core API stand-in, driven through its
 * routes. The settings the tests read are pinned here, whatever the environment exports.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/postgres?currentSchema=uaa_test",
        "spring.jpa.properties.hibernate.default_schema=uaa_test",
        "spring.jpa.properties.hibernate.hbm2ddl.create_namespaces=true",
        "spring.jpa.hibernate.ddl-auto=create",
        "spring.redis.host=127.0.0.1",
        "spring.mail.host=127.0.0.1",
        "apps.environment=dev",
        "app.server.address=http://localhost:4200"})
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    // dynamicPort picks a free port, which the property source reads later.
    protected static final GreenMail MAIL = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    protected static final HttpServer CORE_API;

    static {
        // Started in the static initializer, before Spring evaluates @DynamicPropertySource, so
        // both ports exist when the properties are read.
        MAIL.start();
        try {
            // Port 0 lets the operating system choose. The checked IOException is rethrown
            // unchecked because a static initializer cannot throw checked exceptions.
            CORE_API = FmsCoreApiStub.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // These suppliers override any other source for the two keys, so the service talks only to the
    // local servers.
    @DynamicPropertySource
    static void services(DynamicPropertyRegistry registry) {
        registry.add("spring.mail.port", () -> MAIL.getSmtp().getPort());
        registry.add("feign.url.agent-api", () -> "http://127.0.0.1:" + CORE_API.getAddress().getPort());
    }

    protected final ObjectMapper mapper = new ObjectMapper();

    // One counter shared by every subclass and test in the JVM keeps the names distinct. The first
    // call with prefix dispatcher gives dispatcher1, and the next call with any prefix takes 2.
    private static final AtomicInteger USERS = new AtomicInteger();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected UserAccountRepository userAccountRepository;

    @Autowired
    protected RoleAccountRepository roleAccountRepository;

    /** A new account with password test123 and the given roles; its username starts with prefix. */
    protected UserAccount newUser(String prefix, String... roleCodes) {
        String username = prefix + USERS.incrementAndGet();
        UserAccount user = new UserAccount(username, username + "@demo.example",
                PasswordUtils.encodeBCryptPassword("test123"));
        user.setFullname("Test " + username);
        HashSet<RoleAccount> roles = new HashSet<>();
        for (String roleCode : roleCodes) {
            // Each code is looked up in the role table, so the roles must already exist there.
            roles.add(roleAccountRepository.findByCode(roleCode));
        }
        user.setRoles(roles);
        return userAccountRepository.save(user);
    }

    /** The JSON body of a call; url is sent as written, token may be null, body a JSON text or null. */
    protected JsonNode call(HttpMethod method, String url, String token, String body) throws Exception {
        // Reads the body whatever the HTTP status, so refusals are checked through code and desc,
        // not the status.
        return mapper.readTree(send(method, url, token, body).getResponse().getContentAsString());
    }

    protected MvcResult send(HttpMethod method, String url, String token, String body) throws Exception {
        // URI.create keeps the url as written, so query strings such as ?userId= go out unchanged.
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.request(method, URI.create(url));
        if (token != null) {
            // This is the Bearer form that JwtTokenUtils.convertRawToken strips.
            request.header("Authorization", "Bearer " + token);
        }
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        return mvc.perform(request).andReturn();
    }

    /** Wraps a JSON object as the parameter data of a foundation Request. */
    protected static String data(String json) {
        // For example, data("{}") gives {"paging":{"page":1,"limit":50},"parameter":{"data":{}}},
        // with paging fixed at page 1 of 50.
        return "{\"paging\":{\"page\":1,\"limit\":50},\"parameter\":{\"data\":" + json + "}}";
    }

    protected String login(String username, String password) throws Exception {
        JsonNode answer = call(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}"));
        // A refused login has no result.token; path and asText then give empty text rather than
        // throwing.
        return answer.path("result").path("token").asText();
    }

    // The answer holds responseCode as text, for example "992" for a refused update.
    protected static String code(JsonNode answer) {
        return answer.path("status").path("responseCode").asText();
    }

    protected static String desc(JsonNode answer) {
        return answer.path("status").path("responseDesc").asText();
    }
}
