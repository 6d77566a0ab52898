/*
 * These tests run the user-crew and user-driver link endpoints as the seeded super admin. They
 * cover each step: create (PUT), update (PATCH), search (POST), read by id and by either side of
 * the link, listing FCM tokens, and delete. Each linked user gets a stored FCM device row first,
 * so the token endpoints have something to return. Crew and driver fields in the answers (names,
 * rank, employee number) come from the outside lookup, not from this service's tables. Recorded
 * application events let the crew test see which AccountSession entries were written to the
 * key-value store while it ran.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserFcmRepository;
import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.fms.uaa.model.redis.AccountSession;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.keyvalue.core.event.KeyValueEvent;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

/**
 * User-crew and user-driver links, with the details read from the FMS core API stand-in.
 */
@RecordApplicationEvents
class CrewDriverTest extends ApiTestSupport {

    @Autowired
    private ApplicationEvents events;

    @Autowired
    private AccountSessionService accountSessionService;

    @Autowired
    private UserFcmRepository userFcmRepository;

    /**
     * Creates a USER and saves one UserFcm row for it with the given token, device "phone" and the
     * current time. The token endpoints list these rows.
     */
    private UserAccount userWithToken(String prefix, String fcmToken) {
        UserAccount user = newUser(prefix, "USER");
        userFcmRepository.save(new UserFcm(user, fcmToken, "phone", LocalDateTime.now()));
        return user;
    }

    @Test
    void userCrewLinksCarryCrewDetailsFromTheCoreApi() throws Exception {
        String admin = login("demoSuper", "test123");
        UserAccount crewUser = userWithToken("crewman", "fcm-crew-1");
        UserAccount formerCrew = userWithToken("formercrew", "fcm-crew-2");

        // A create without userId is refused. The answer must not leak the controller's class
        // name.
        JsonNode refused = call(HttpMethod.PUT, "/user-crew", admin, data("{\"crewId\":\"CRW-002\"}"));
        assertThat(desc(refused)).isEqualTo("You need to specify userId when creating user crew.");
        assertThat(refused.toString()).doesNotContain("UserCrewController");
        // An unknown userId is refused with its id in the message, here 999999.
        assertThat(desc(call(HttpMethod.PUT, "/user-crew", admin, data("{\"userId\":999999,\"crewId\":\"CRW-002\"}"))))
                .isEqualTo("User not found for id:999999");
        // The new link's id comes back in result.id and is used by the later read and delete
        // calls.
        long link = call(HttpMethod.PUT, "/user-crew", admin,
                data("{\"userId\":" + crewUser.getId() + ",\"crewId\":\"CRW-002\"}")).path("result").path("id").asLong();
        long former = call(HttpMethod.PUT, "/user-crew", admin,
                data("{\"userId\":" + formerCrew.getId() + ",\"crewId\":\"CRW-002\"}")).path("result").path("id").asLong();
        // The second link is only deactivated, so it still exists for searches but not for the
        // token list.
        assertThat(desc(call(HttpMethod.PATCH, "/user-crew", admin,
                data("{\"id\":" + former + ",\"userId\":" + formerCrew.getId() + ",\"crewId\":\"CRW-002\",\"isActive\":false}"))))
                .isEqualTo("Success update data!");

        JsonNode rows = call(HttpMethod.POST, "/user-crew", admin,
                "{\"paging\":{\"page\":1,\"limit\":10},\"parameter\":{\"filter\":{\"crewId\":\"CRW-002\"}}}").path("result");
        // The search finds both links, the deactivated one included. The first row carries crew
        // details from the lookup.
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0).path("crew").path("nameFirst").asText()).isEqualTo("Budi");
        // A distinct search over nested columns returns objects keyed by the last path segment.
        // "user.username" becomes "username" and "user.email" becomes "email".
        JsonNode users = call(HttpMethod.POST, "/user-crew", admin, "{\"paging\":{\"page\":1,\"limit\":10},\"parameter\":"
                + "{\"isDistinct\":true,\"columns\":[\"user.username\",\"user.email\"],\"filter\":{\"crewId\":\"CRW-002\"}}}");
        assertThat(users.path("result").toString()).contains("{\"username\":\"" + crewUser.getUsername()
                + "\",\"email\":\"" + crewUser.getEmail() + "\"}");
        assertThat(call(HttpMethod.GET, "/user-crew/" + link, admin, null).path("result").path("crew").path("rankCode").asText())
                .isEqualTo("FO");
        assertThat(call(HttpMethod.GET, "/user-crew/users/" + crewUser.getId() + "/crews", admin, null)
                .path("result").get(0).path("crew").path("id").asText()).isEqualTo("CRW-002");
        assertThat(call(HttpMethod.GET, "/user-crew/crews/CRW-002/users", admin, null).path("result").toString())
                .contains(crewUser.getUsername(), formerCrew.getUsername());
        // Only fcm-crew-1 comes back. The deactivated link's user token, fcm-crew-2, is left out.
        assertThat(call(HttpMethod.GET, "/user-crew-fcm/crews/CRW-002/token-fcm", admin, null).path("result").toString())
                .isEqualTo("[\"fcm-crew-1\"]");

        assertThat(desc(call(HttpMethod.DELETE, "/user-crew/" + former, admin, null))).isEqualTo("Success delete data!");
        // This collects the tokens of every AccountSession for demoUser written to the key-value
        // store during the test. At least one must exist, and none may still be found afterwards,
        // so those sessions were only temporary.
        List<String> temporarySessions = events.stream(KeyValueEvent.AfterUpdateEvent.class)
                .map(KeyValueEvent.AfterUpdateEvent::after).filter(AccountSession.class::isInstance)
                .map(AccountSession.class::cast).filter(session -> "demoUser".equals(session.getUsername()))
                .map(AccountSession::getToken).collect(Collectors.toList());
        assertThat(temporarySessions).isNotEmpty();
        assertThat(temporarySessions).allSatisfy(token -> assertThat(accountSessionService.findByToken(token)).isNull());
    }

    @Test
    void userDriverLinksCarryDriverDetailsFromTheCoreApi() throws Exception {
        String admin = login("demoSuper", "test123");
        UserAccount driverUser = userWithToken("driver", "fcm-driver-1");
        // A second device for the same user is saved as inactive. The token list later shows only
        // the active device's token.
        UserFcm formerDevice = new UserFcm(driverUser, "fcm-driver-old", "tablet", LocalDateTime.now());
        formerDevice.setActive(false);
        userFcmRepository.save(formerDevice);

        assertThat(desc(call(HttpMethod.PUT, "/user-driver", admin, data("{\"driverId\":\"DRV-001\"}"))))
                .isEqualTo("You need to specify userId when creating user driver.");
        long link = call(HttpMethod.PUT, "/user-driver", admin,
                data("{\"userId\":" + driverUser.getId() + ",\"driverId\":\"DRV-001\"}")).path("result").path("id").asLong();

        JsonNode rows = call(HttpMethod.POST, "/user-driver", admin,
                "{\"paging\":{\"page\":1,\"limit\":10},\"parameter\":{\"filter\":{\"driverId\":\"DRV-001\"}}}").path("result");
        assertThat(rows.get(0).path("driverDetail").path("fullName").asText()).isEqualTo("Dedi Kurniawan");
        assertThat(call(HttpMethod.GET, "/user-driver/" + link, admin, null).path("result").path("driverDetail")
                .path("employeeNo").asText()).isEqualTo("EMP-2001");
        // The link is moved from DRV-001 to DRV-002. The users route for DRV-002 then answers a
        // bare array of user ids.
        assertThat(desc(call(HttpMethod.PATCH, "/user-driver", admin,
                data("{\"id\":" + link + ",\"userId\":" + driverUser.getId() + ",\"driverId\":\"DRV-002\"}"))))
                .isEqualTo("Success update data!");
        assertThat(call(HttpMethod.GET, "/user-driver/drivers/DRV-002/users", admin, null).path("result").toString())
                .isEqualTo("[" + driverUser.getId() + "]");
        assertThat(call(HttpMethod.GET, "/user-driver-fcm/drivers/DRV-002/token-fcm", admin, null).path("result").toString())
                .isEqualTo("[\"fcm-driver-1\"]");
        assertThat(desc(call(HttpMethod.DELETE, "/user-driver/" + link, admin, null))).isEqualTo("Success delete data!");
    }
}
