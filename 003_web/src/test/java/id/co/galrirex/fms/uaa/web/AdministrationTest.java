/*
 * End-to-end tests of the administration routes, run against the full service set up by
 * ApiTestSupport. They log in as demoSuper and demoUser, both with password test123. They call the
 * user, menu, permission, role and FCM-token routes, then check the response code and message, the
 * rows left in the database and the Redis sessions. Usernames made here carry a timestamp or a
 * counter, so they do not clash. The fixed menu and role codes depend on the schema being created
 * anew at startup.
 */
package id.co.galrirex.fms.uaa.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import id.co.galrirex.fms.uaa.core.repository.jpa.PermissionRepository;
import id.co.galrirex.fms.uaa.core.repository.jpa.UserFcmRepository;
import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class AdministrationTest extends ApiTestSupport {

    /**
     * Reads the stored session for a token, used to check which roles a live session holds after
     * an assignment.
     */
    @Autowired
    private AccountSessionService accountSessionService;

    @Autowired
    private PermissionRepository permissionRepository;

    @Autowired
    private UserFcmRepository userFcmRepository;

    /**
     * Takes one account through create, duplicate-name and bad-role refusals, detail, updates by
     * another user, by its owner and by an admin, listing, and delete both while logged in and
     * after logout.
     */
    @Test
    void userAdministration() throws Exception {
        String admin = login("demoSuper", "test123");
        // The millisecond suffix keeps the name unique against the unique username column, even
        // across runs on a database that is kept.
        String name = "carol" + System.currentTimeMillis();
        JsonNode created = call(HttpMethod.POST, "/user/create", admin, data(
                "{\"username\":\"" + name + "\",\"password\":\"secret-1\",\"email\":\"carol@demo.example\","
                        + "\"fullname\":\"Carol\",\"roles\":[{\"code\":\"USER\"}]}"));
        assertThat(desc(created)).isEqualTo("Success create data!");
        // The response must not show the password, and the stored value must match the plain text
        // as a BCrypt hash, so the create route encodes it.
        assertThat(created.path("result").has("password")).isFalse();
        UserAccount carol = userAccountRepository.findByUsername(name);
        assertThat(PasswordUtils.matchesBCryptPassword("secret-1", carol.getPassword())).isTrue();
        // createdBy is taken from the caller's token, here the admin's.
        assertThat(carol.getCreatedBy()).isEqualTo("demoSuper");

        assertThat(desc(call(HttpMethod.POST, "/user/create", admin, data("{\"username\":\"" + name + "\",\"password\":\"x\"}"))))
                .isEqualTo("Username " + name + " already exist.");
        // Any role code missing from the role table is refused with this message.
        assertThat(desc(call(HttpMethod.POST, "/user/create", admin,
                data("{\"username\":\"dave\",\"password\":\"x\",\"roles\":[{\"code\":\"NO_SUCH_ROLE\"}]}"))))
                .isEqualTo("Please assign valid role when creating user.");

        JsonNode detail = call(HttpMethod.GET, "/user/retrievedetail/" + carol.getId(), admin, null);
        assertThat(detail.path("result").path("username").asText()).isEqualTo(name);
        assertThat(detail.path("result").has("password")).isFalse();
        assertThat(detail.path("result").path("roles").get(0).path("code").asText()).isEqualTo("USER");

        // The update body leaves out the password. The stored hash still matches secret-1
        // afterwards, so a missing password does not clear it.
        String carolJson = "{\"id\":" + carol.getId() + ",\"username\":\"" + name + "\",\"email\":\"carol@demo.example\","
                + "\"fullname\":\"Carol Updated\",\"roles\":[{\"code\":\"USER\"}]}";
        String userToken = login("demoUser", "test123");
        // A USER-role caller who edits another account gets code 992. The same happens when the
        // body carries the caller's own username but carol's id.
        JsonNode refused = call(HttpMethod.POST, "/user/update", userToken, data(carolJson));
        assertThat(code(refused)).isEqualTo("992");
        assertThat(desc(refused)).isEqualTo("Only role Administrator can change other account data.");
        String carolByOwnName = carolJson.replace("\"username\":\"" + name + "\"", "\"username\":\"demoUser\"");
        assertThat(code(call(HttpMethod.POST, "/user/update", userToken, data(carolByOwnName)))).isEqualTo("992");
        assertThat(desc(call(HttpMethod.POST, "/user/update", admin, data(carolJson)))).isEqualTo("Success update data!");
        carol = userAccountRepository.findByUsername(name);
        assertThat(carol.getFullname()).isEqualTo("Carol Updated");
        assertThat(PasswordUtils.matchesBCryptPassword("secret-1", carol.getPassword())).isTrue();

        assertThat(call(HttpMethod.GET, "/user", admin, null).path("result").toString()).contains("\"" + name + "\"");

        // Carol can log in with her own password but may not raise her roles. Her stored roles
        // stay exactly USER afterwards.
        String carolToken = login(name, "secret-1");
        assertThat(desc(call(HttpMethod.POST, "/user/update", carolToken, data(carolJson.replace("USER", "SUPER_ADMIN")))))
                .isEqualTo("Only role Administrator can change account roles.");
        assertThat(userAccountRepository.findByUsername(name).getRoleCodes()).containsExactly("USER");
        // The target must be logged out before deletion. While carol's session exists the delete
        // is refused; after logout it succeeds and the row is gone.
        assertThat(desc(call(HttpMethod.DELETE, "/user/delete/" + carol.getId(), admin, null)))
                .isEqualTo("Current user still logged in, please logout first before delete.");
        call(HttpMethod.POST, "/user/auth/logout", carolToken, null);
        assertThat(desc(call(HttpMethod.DELETE, "/user/delete/" + carol.getId(), admin, null)))
                .isEqualTo("Success delete data!");
        assertThat(userAccountRepository.findByUsername(name)).isNull();
    }

    /**
     * Builds the FLEET group with the TRUCKS menu under it, a permission on TRUCKS and a DISPATCH
     * role holding that permission. It then assigns the role, reads the menu tree that login
     * returns, and finally creates and deletes spare role, permission and menu records.
     */
    @Test
    void menuPermissionAndRoleAdministrationReachTheLoginMenuTree() throws Exception {
        String admin = login("demoSuper", "test123");
        // The parent is created first, since a child that names an unknown parent code is refused.
        assertThat(desc(call(HttpMethod.POST, "/menu/create", admin, data(
                "{\"menuCode\":\"FLEET\",\"menuLabel\":\"Fleet\",\"menuType\":\"GROUP\",\"menuPath\":\"/fleet\",\"menuSort\":1}"))))
                .isEqualTo("Success create data!");
        assertThat(desc(call(HttpMethod.POST, "/menu/create", admin, data(
                "{\"menuCode\":\"TRUCKS\",\"menuLabel\":\"Trucks\",\"menuType\":\"GET\",\"menuPath\":\"/fleet/trucks\","
                        + "\"menuSort\":2,\"menuParent\":\"FLEET\"}")))).isEqualTo("Success create data!");
        assertThat(desc(call(HttpMethod.POST, "/menu/create", admin, data(
                "{\"menuCode\":\"ORPHAN\",\"menuLabel\":\"Orphan\",\"menuType\":\"GET\",\"menuPath\":\"/o\","
                        + "\"menuSort\":3,\"menuParent\":\"NO_SUCH_MENU\"}"))))
                .isEqualTo("Chosen parent menu already disabled or deleted by system.");

        // A permission needs a menuCode, and that code must name an existing menu.
        assertThat(desc(call(HttpMethod.POST, "/permission/create", admin, data("{\"action\":\"VIEW\",\"label\":\"View\"}"))))
                .isEqualTo("Menu Code is mandatory.");
        assertThat(desc(call(HttpMethod.POST, "/permission/create", admin,
                data("{\"menuCode\":\"NO_SUCH_MENU\",\"action\":\"VIEW\",\"label\":\"View\"}"))))
                .isEqualTo("Chosen menu already disabled or deleted by system.");
        // The new permission's id is read from result.permissionId and reused in the update, in
        // both role bodies and in the assignment checks.
        long permissionId = call(HttpMethod.POST, "/permission/create", admin,
                data("{\"menuCode\":\"TRUCKS\",\"action\":\"VIEW\",\"label\":\"View trucks\"}"))
                .path("result").path("permissionId").asLong();
        assertThat(desc(call(HttpMethod.PATCH, "/permission/update", admin, data("{\"permissionId\":" + permissionId
                + ",\"menuCode\":\"TRUCKS\",\"action\":\"LIST\",\"label\":\"List trucks\"}")))).isEqualTo("Success update data!");
        // Retrieve with an empty filter returns the permission under its updated action.
        assertThat(call(HttpMethod.POST, "/permission/retrieve", admin, data("{}")).path("result").toString())
                .contains("\"action\":\"LIST\"");

        JsonNode menu = call(HttpMethod.GET, "/menu/retrievedetail/TRUCKS", admin, null).path("result");
        assertThat(menu.path("menuParent").asText()).isEqualTo("FLEET");
        assertThat(menu.path("permissions").get(0).path("action").asText()).isEqualTo("LIST");
        // The new label Lorries is what the login menu tree shows later.
        assertThat(desc(call(HttpMethod.PATCH, "/menu/update", admin, data("{\"menuCode\":\"TRUCKS\",\"menuLabel\":\"Lorries\","
                + "\"menuType\":\"GET\",\"menuPath\":\"/fleet/trucks\",\"menuSort\":2,\"menuParent\":\"FLEET\"}"))))
                .isEqualTo("Success update data!");

        // type is sent as an empty string, and permissions are referred to only by id.
        assertThat(desc(call(HttpMethod.POST, "/role/create", admin, data("{\"code\":\"DISPATCH\",\"description\":\"Dispatch\","
                + "\"type\":\"\",\"permissions\":[{\"permissionId\":" + permissionId + "}]}")))).isEqualTo("Success create data!");
        JsonNode role = call(HttpMethod.GET, "/role/retrievedetail/DISPATCH", admin, null).path("result");
        assertThat(role.path("permissions").get(0).path("menuCode").asText()).isEqualTo("TRUCKS");
        assertThat(desc(call(HttpMethod.POST, "/role/update", admin, data("{\"code\":\"DISPATCH\",\"description\":\"Dispatchers\","
                + "\"type\":\"\",\"permissions\":[{\"permissionId\":" + permissionId + "}]}")))).isEqualTo("Success update data!");
        assertThat(call(HttpMethod.POST, "/role/retrieve", admin, data("{}")).path("result").toString())
                .contains("Dispatchers");

        // driver starts with no roles, so its later menu tree comes only from DISPATCH.
        UserAccount driver = newUser("dispatcher");
        String assign = data("{\"userId\":" + driver.getId() + ",\"roles\":[{\"code\":\"DISPATCH\"}]}");
        // A non-admin is refused. The first admin assignment succeeds, and repeating it is refused
        // because the user already holds the role.
        assertThat(desc(call(HttpMethod.POST, "/role/assign", login("demoUser", "test123"), assign)))
                .isEqualTo("Only administrator eligible to assign role into users.");
        assertThat(desc(call(HttpMethod.POST, "/role/assign", admin, assign))).isEqualTo("Assign role Success.");
        assertThat(desc(call(HttpMethod.POST, "/role/assign", admin, assign)))
                .isEqualTo("Current user account already had assigned role.");
        // The admin's own session still holds SUPER_ADMIN after it assigns roles to others.
        assertThat(accountSessionService.findByToken(admin).getRoles()).contains("SUPER_ADMIN");
        // holder logs in before the assignment, and its existing session gains DISPATCH as well.
        // Assignment therefore updates live sessions as well as the database.
        UserAccount holder = newUser("holder", "USER");
        String holderToken = login(holder.getUsername(), "test123");
        call(HttpMethod.POST, "/role/assign", admin, data("{\"userId\":" + holder.getId() + ",\"roles\":[{\"code\":\"DISPATCH\"}]}"));
        assertThat(userAccountRepository.findByUsername(holder.getUsername()).getRoleCodes())
                .containsExactlyInAnyOrder("USER", "DISPATCH");
        assertThat(accountSessionService.findByToken(holderToken).getRoles()).containsExactlyInAnyOrder("USER", "DISPATCH");

        // Logging in as driver returns the tree in sessionDetail.menuPermissionWrapper. Index 0 is
        // the FLEET group, and index 1 is the Lorries menu with LIST as its function code.
        JsonNode tree = call(HttpMethod.POST, "/user/auth/login", null,
                data("{\"username\":\"" + driver.getUsername() + "\",\"password\":\"test123\"}"))
                .path("result").path("sessionDetail").path("menuPermissionWrapper");
        assertThat(tree.get(0).path("menuCode").asText()).isEqualTo("FLEET");
        assertThat(tree.get(1).path("menuName").asText()).isEqualTo("Lorries");
        assertThat(tree.get(1).path("details").get(0).path("functionCode").asText()).isEqualTo("LIST");

        // TEMP has no permissions and no users, so it can be deleted. The SPARE permission and the
        // SPARE menu are removed the same way, and the permission row is gone afterwards.
        call(HttpMethod.POST, "/role/create", admin, data("{\"code\":\"TEMP\",\"description\":\"Temp\",\"type\":\"\"}"));
        assertThat(desc(call(HttpMethod.DELETE, "/role/delete/TEMP", admin, null))).isEqualTo("Success delete data!");
        long spare = call(HttpMethod.POST, "/permission/create", admin,
                data("{\"menuCode\":\"FLEET\",\"action\":\"SPARE\",\"label\":\"Spare\"}")).path("result").path("permissionId").asLong();
        assertThat(desc(call(HttpMethod.DELETE, "/permission/delete/" + spare, admin, null))).isEqualTo("Success delete data!");
        assertThat(permissionRepository.findById(spare)).isEmpty();
        call(HttpMethod.POST, "/menu/create", admin, data(
                "{\"menuCode\":\"SPARE\",\"menuLabel\":\"Spare\",\"menuType\":\"GET\",\"menuPath\":\"/s\",\"menuSort\":9}"));
        assertThat(desc(call(HttpMethod.DELETE, "/menu/delete/SPARE", admin, null))).isEqualTo("Success delete data!");
    }

    @Test
    void fcmTokenAdministration() throws Exception {
        String admin = login("demoSuper", "test123");
        UserAccount owner = newUser("fcmowner", "USER");
        // Shared fields, wrapped in braces for each call, so the PUT and PATCH bodies name the
        // same user, token and device.
        String registration = "\"userId\":" + owner.getId() + ",\"token\":\"fcm-x\",\"deviceInfo\":\"tablet\"";

        // A registration without userId is refused.
        assertThat(desc(call(HttpMethod.PUT, "/user-fcm", admin, data("{\"token\":\"fcm-x\",\"deviceInfo\":\"tablet\"}"))))
                .isEqualTo("User id is mandatory field.");
        // Registering the same user, token and device a second time is refused, and the message
        // names the owner's username.
        long id = call(HttpMethod.PUT, "/user-fcm", admin, data("{" + registration + "}")).path("result").path("id").asLong();
        assertThat(desc(call(HttpMethod.PUT, "/user-fcm", admin, data("{" + registration + "}"))))
                .isEqualTo("FCM token already exist for account " + owner.getUsername());

        // The year sent in lastLogin is read back from the row, so the route parses the
        // space-separated date-time text.
        assertThat(desc(call(HttpMethod.PATCH, "/user-fcm", admin, data("{\"id\":" + id + "," + registration
                + ",\"lastLogin\":\"2026-01-02 03:04:05\"}")))).isEqualTo("Success update data!");
        assertThat(userFcmRepository.findById(id).get().getLastLogin().getYear()).isEqualTo(2026);

        // Deleting only deactivates. The row stays with active false, and both lookups below still
        // return its token and device.
        assertThat(desc(call(HttpMethod.DELETE, "/user-fcm/" + id, admin, null))).isEqualTo("Inactivate token success.");
        assertThat(userFcmRepository.findById(id).get().isActive()).isFalse();

        assertThat(call(HttpMethod.GET, "/user-fcm/token-fcm?userId=" + owner.getId(), admin, null).path("result").toString())
                .isEqualTo("[\"fcm-x\"]");
        assertThat(call(HttpMethod.GET, "/user-fcm/device-info?userId=" + owner.getId(), admin, null).path("result").toString())
                .isEqualTo("[\"tablet\"]");
        String deviceToken = "d" + "x".repeat(160); // FCM registration tokens run to about 160 characters
        // A second token for another device is accepted for the same user, so one user can hold
        // several registrations.
        assertThat(desc(call(HttpMethod.PUT, "/user-fcm", admin, data("{\"userId\":" + owner.getId() + ",\"token\":\""
                + deviceToken + "\",\"deviceInfo\":\"phone\"}")))).isEqualTo("Success create data!");
    }
}
