/*
 * These tests post search parameters to /user/retrieve as the seeded super admin and compare the
 * usernames that come back. Before each test three fresh users are made: two with full names
 * starting "Needle" and one with a null full name. These give sort, text criteria, null filters,
 * ranges, custom fragments, paging and distinct columns a known set to work on. Most searches add
 * the "mine" username filter, so rows of other tests never enter the results.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The search rules BaseCRUDServiceImpl.retrieve builds, through /user/retrieve, over three users
 * of this test only (each search is kept to them by an IN filter on their usernames).
 */
class SearchRulesTest extends ApiTestSupport {

    private UserAccount first;
    private UserAccount second;
    private UserAccount third;
    private String admin;
    /**
     * The JSON fragment listing the three usernames, used as an IN filter.
     */
    private String mine;

    @BeforeEach
    void threeUsers() throws Exception {
        first = newUser("search");
        second = newUser("search");
        third = newUser("search");
        first.setFullname("Needle One");
        second.setFullname("Needle Two");
        // A null full name gives the third user the target for the null filter.
        third.setFullname(null);
        // The changed full names are saved again, because newUser has already stored the users.
        userAccountRepository.saveAll(List.of(first, second, third));
        admin = login("demoSuper", "test123");
        mine = "\"username\":[\"" + first.getUsername() + "\",\"" + second.getUsername() + "\",\""
                + third.getUsername() + "\"]";
    }

    private JsonNode search(String paging, String parameter) throws Exception {
        return call(HttpMethod.POST, "/user/retrieve", admin,
                "{\"paging\":" + paging + ",\"parameter\":" + parameter + "}");
    }

    private List<String> usernames(String parameter) throws Exception {
        List<String> names = new ArrayList<>();
        // Page 1 with limit 10 covers all three users, so paging never cuts these results.
        search("{\"page\":1,\"limit\":10}", parameter).path("result")
                .forEach(row -> names.add(row.path("username").asText()));
        return names;
    }

    @Test
    void sortAndCriteriaJoinedByOrOrAnd() throws Exception {
        // Sorting id descending returns the users in reverse creation order.
        assertThat(usernames("{\"sort\":{\"id\":\"desc\"},\"filter\":{" + mine + "}}"))
                .containsExactly(third.getUsername(), second.getUsername(), first.getUsername());
        // Criteria are joined by OR by default and match case-insensitively. "NEEDLE" finds the
        // first two, and the email text (username plus "@") finds the third.
        assertThat(usernames("{\"criteria\":{\"fullname\":\"NEEDLE\",\"email\":\"" + third.getUsername()
                + "@\"},\"filter\":{" + mine + "}}"))
                .containsExactlyInAnyOrder(first.getUsername(), second.getUsername(), third.getUsername());
        // With criteriaType AND, a row must meet both criteria, so only the second user remains.
        assertThat(usernames("{\"criteriaType\":\"AND\",\"criteria\":{\"fullname\":\"needle\",\"email\":\""
                + second.getUsername() + "@\"},\"filter\":{" + mine + "}}"))
                .containsExactly(second.getUsername());
    }

    @Test
    void filterByEqualsListAndNull() throws Exception {
        // A single string value is an exact match. Usernames are distinct, so no IN filter is
        // needed.
        assertThat(usernames("{\"filter\":{\"username\":\"" + second.getUsername() + "\"}}"))
                .containsExactly(second.getUsername());
        // A null filter value selects rows where the column is null.
        assertThat(usernames("{\"filter\":{\"fullname\":null," + mine + "}}")).containsExactly(third.getUsername());
    }

    @Test
    void betweenNumbersAndDates() throws Exception {
        // Both range ends are inclusive: from the first id to the second id gives exactly two
        // users.
        assertThat(usernames("{\"between\":{\"id\":{\"from\":" + first.getId() + ",\"to\":" + second.getId()
                + "}},\"filter\":{" + mine + "}}"))
                .containsExactlyInAnyOrder(first.getUsername(), second.getUsername());
        assertThat(usernames("{\"between\":{\"createDateTime\":{\"from\":\"2000-01-01 00:00:00\",\"to\":\"2999-01-01 00:00:00\"}},"
                + "\"filter\":{" + mine + "}}")).hasSize(3);
        // With only "from" given, the range is open above. A start in 2999 matches nothing.
        assertThat(usernames("{\"between\":{\"createDateTime\":{\"from\":\"2999-01-01 00:00:00\"}},"
                + "\"filter\":{" + mine + "}}")).isEmpty();
        // Empty bounds are ignored, so all three users stay.
        assertThat(usernames("{\"between\":{\"createDateTime\":{\"from\":\"\",\"to\":\"\"}},\"filter\":{" + mine + "}}"))
                .hasSize(3);
    }

    @Test
    void customQueryFragment() throws Exception {
        // Each "?" is bound in order to the fragment's values. The alias p refers to the user row.
        assertThat(usernames("{\"customQuery\":[{\"string\":\"p.email = ?\",\"value\":[\"" + third.getEmail()
                + "\"]}],\"filter\":{" + mine + "}}")).containsExactly(third.getUsername());
        // Several fragments are joined by AND. Here: first or second email, and a full name
        // starting "Needle".
        assertThat(usernames("{\"customQuery\":[{\"string\":\"(p.email = ? OR p.email = ?)\",\"value\":[\"" + first.getEmail()
                + "\",\"" + second.getEmail() + "\"]},{\"string\":\"p.fullname LIKE ?\",\"value\":[\"Needle%\"]}]}"))
                .containsExactlyInAnyOrder(first.getUsername(), second.getUsername());
    }

    @Test
    void pagingTotalsAndDistinctColumns() throws Exception {
        // With 3 rows and limit 2, page 2 holds only the third row, and totalPage is ceil(3 / 2) =
        // 2.
        JsonNode page = search("{\"page\":2,\"limit\":2}", "{\"sort\":{\"id\":\"asc\"},\"filter\":{" + mine + "}}");
        assertThat(page.path("result")).hasSize(1);
        assertThat(page.path("result").get(0).path("username").asText()).isEqualTo(third.getUsername());
        assertThat(page.path("paging").path("totalPage").asLong()).isEqualTo(2);
        assertThat(page.path("paging").path("totalRecord").asLong()).isEqualTo(3);
        // Without a limit, page 1 still returns all three rows.
        assertThat(search("{\"page\":1}", "{\"filter\":{" + mine + "}}").path("result")).hasSize(3);

        JsonNode distinct = search("{\"page\":1,\"limit\":10}",
                "{\"isDistinct\":true,\"columns\":[\"email\"],\"filter\":{" + mine + "}}");
        // A distinct email search gives one single-field object per user. The three emails differ,
        // so there are three.
        assertThat(distinct.path("result")).hasSize(3);
        assertThat(distinct.path("result").get(0).size()).isEqualTo(1);
        assertThat(distinct.path("result").toString()).contains(first.getEmail());

        JsonNode pairs = search("{\"page\":1,\"limit\":10}",
                "{\"isDistinct\":true,\"columns\":[\"username\",\"fullname\"],\"filter\":{" + mine + "}}");
        assertThat(pairs.path("result").toString()).contains("\"fullname\":\"Needle Two\"");
        // totalRecord counts distinct (username, fullname) pairs, which is 3 here.
        assertThat(pairs.path("paging").path("totalRecord").asLong()).isEqualTo(3);
    }
}
