/*
 * These tests check the data seeded at startup: three roles, demoUser holding only USER, and
 * demoSuper holding SUPER_ADMIN with a BCrypt hash of test123. Running the initializer again must
 * leave the role and user counts unchanged, so seeding is repeatable. Last, the open "/" and
 * "/test" routes must answer without a token.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.web.AppStarter.InitializeRunner;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class StartupTest extends ApiTestSupport {

    @Autowired
    private InitializeRunner initializeRunner;

    @Test
    void startSeedsRolesAndDemoUsersOnceAndHealthAnswers() throws Exception {
        assertThat(roleAccountRepository.findByCode("USER")).isNotNull();
        assertThat(roleAccountRepository.findByCode("ADMIN_GALRIREX")).isNotNull();
        assertThat(roleAccountRepository.findByCode("SUPER_ADMIN")).isNotNull();
        assertThat(userAccountRepository.findByUsername("demoUser").getRoleCodes()).containsExactly("USER");
        assertThat(userAccountRepository.findByUsername("demoSuper").getRoleCodes()).contains("SUPER_ADMIN");
        assertThat(PasswordUtils.matchesBCryptPassword("test123",
                userAccountRepository.findByUsername("demoSuper").getPassword())).isTrue();

        long roles = roleAccountRepository.count();
        long users = userAccountRepository.count();
        // Runs the seeding a second time by hand. Equal counts afterwards show it skips roles and
        // users that already exist.
        initializeRunner.run();
        assertThat(roleAccountRepository.count()).isEqualTo(roles);
        assertThat(userAccountRepository.count()).isEqualTo(users);

        assertThat(desc(call(HttpMethod.GET, "/", null, null))).isEqualTo("Hello");
        assertThat(desc(call(HttpMethod.GET, "/test", null, null))).isEqualTo("Hello2");
    }
}
