/*
 * Pins down UserUtil's role rules on small role sets: case-sensitive exact name matching, which
 * role sets count as limited or read-only administration, and how available roles are picked and
 * ordered from a label list. Roles and labels are built by Jackson conversion from maps, so only
 * their name or label field is set.
 */
package id.co.galrirex.foundation.auth.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.galrirex.foundation.auth.model.Role;
import id.co.galrirex.foundation.base.model.LabelValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserUtilTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Jackson sets the private name field from a one-entry map, since Role has no setter; every
     * other field keeps its default.
     */
    private static Role role(String name) {
        return MAPPER.convertValue(Map.of("name", name), Role.class);
    }

    private static Set<Role> roles(String... names) {
        Set<Role> roles = new HashSet<>();
        Arrays.stream(names).forEach(n -> roles.add(role(n)));
        return roles;
    }

    @Test
    void containsRoleMatchesExactNamesOnly() {
        assertThat(UserUtil.containsRole(roles("ROLE_ADMINISTRATOR"), "ROLE_ADMINISTRATOR")).isTrue();
        assertThat(UserUtil.containsRole(roles("ROLE_ADMINISTRATOR"), "role_administrator")).isFalse();
        // A null role set or a null wanted name is expected to give false rather than an
        // exception.
        assertThat(UserUtil.containsRole(null, "ROLE_ADMINISTRATOR")).isFalse();
        assertThat(UserUtil.containsRole(roles("ROLE_X"), null)).isFalse();
    }

    @Test
    void administrationLimitsAndReadOnlyPairs() {
        assertThat(UserUtil.limitedUserAdministration(roles("ROLE_SUPERUSER"))).isFalse();
        assertThat(UserUtil.limitedUserAdministration(roles("ROLE_USER_ADMINISTRATOR"))).isFalse();
        assertThat(UserUtil.limitedUserAdministration(roles("ROLE_DISTRICT_USER_ADMINISTRATOR"))).isTrue();
        // A null role set is expected to count as limited.
        assertThat(UserUtil.limitedUserAdministration(null)).isTrue();

        // Argument order matters: (district user administrator, administrator) is read-only, the
        // swapped pair is not, and two unrelated roles are not.
        assertThat(UserUtil.readOnlyAdministration(roles("ROLE_DISTRICT_USER_ADMINISTRATOR"), roles("ROLE_ADMINISTRATOR")))
                .isTrue();
        assertThat(UserUtil.readOnlyAdministration(roles("ROLE_ADMINISTRATOR"), roles("ROLE_DISTRICT_USER_ADMINISTRATOR")))
                .isFalse();
        assertThat(UserUtil.readOnlyAdministration(roles("ROLE_A"), roles("ROLE_B"))).isFalse();
    }

    @Test
    void availableRolesKeepListOrderAndAppearOnce() {
        List<LabelValue> labels = Arrays.asList(
                MAPPER.convertValue(Map.of("label", "ROLE_B"), LabelValue.class),
                MAPPER.convertValue(Map.of("label", "ROLE_A"), LabelValue.class),
                MAPPER.convertValue(Map.of("label", "ROLE_A"), LabelValue.class));
        // The result follows the role list, not the label list: roles A, C, B with labels B, A, A
        // give A then B; C has no label and is dropped, and the repeated A label adds no second
        // entry.
        List<Role> available = UserUtil.populateAvailableRoles(
                Arrays.asList(role("ROLE_A"), role("ROLE_C"), role("ROLE_B")), labels);
        assertThat(available).extracting(Role::getName).containsExactly("ROLE_A", "ROLE_B");
    }
}
