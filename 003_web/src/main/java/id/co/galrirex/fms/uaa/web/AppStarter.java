/*
 * Boots the Spring application: it scans the service and web packages, wires JPA and Redis
 * repositories and Feign clients, and turns on transactions and JPA auditing. Once the context is
 * up, the nested runner seeds three role records if they are missing. Unless the configured
 * environment is prod, the runner also creates two demo users linked to those roles. Each record
 * is looked up before it is inserted, so a restart against a database that is already seeded adds
 * nothing.
 */
package id.co.galrirex.fms.uaa.web;

import id.co.galrirex.fms.uaa.core.service.jpa.RoleAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.redis.repository.configuration.EnableRedisRepositories;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@EnableAutoConfiguration
@EnableFeignClients(basePackages = "id.co.galrirex.fms.uaa.core.service.feign")
@EntityScan("id.co.galrirex.fms.uaa.model.db")
@ComponentScan({
        "id.co.galrirex.fms.uaa.core.service",
        "id.co.galrirex.fms.uaa.web"
})
@EnableRedisRepositories(basePackages = "id.co.galrirex.fms.uaa.core.repository.redis")
@EnableJpaRepositories(basePackages = "id.co.galrirex.fms.uaa.core.repository.jpa")
@EnableTransactionManagement
@EnableJpaAuditing
public class AppStarter {

    // The annotations on this class decide which packages are scanned, so a new service, entity or
    // repository package must be listed there to be picked up.
    public static void main(String[] args) {
        SpringApplication.run(AppStarter.class, args);
    }

    // This runner is a bean found by the web package scan. Spring Boot calls its run method once,
    // after the application context has been refreshed.
    @Component
    public static class InitializeRunner implements CommandLineRunner {
        private static final Logger log = LogManager.getLogger(InitializeRunner.class);
        public static final String ENV_PROD = "prod";

        /**
         * Falls back to prod when apps.environment is not set, so demo users are seeded only when
         * the property names some other environment.
         */
        @Value("${apps.environment:prod}")
        private String env;

        private RoleAccountService roleAccountService;
        private UserAccountService userAccountService;

        public InitializeRunner(RoleAccountService roleAccountService, UserAccountService userAccountService){
            this.roleAccountService = roleAccountService;
            this.userAccountService = userAccountService;
        }

        /**
         * The arguments are ignored. Seeding runs on every start and relies on its lookups to
         * avoid creating duplicate records.
         */
        public void run(String ...args) throws Exception {
            init();
        }

        // Seeds the default roles and, outside production, the demo users.
        final void init(){
            // Each role is read by its code and inserted only when the lookup returns null. The
            // entity returned by doInsert replaces the local object, so the demo users below are
            // linked to the persisted role.
            RoleAccount roleUser = roleAccountService.selectByRole(RoleAccount.USER_ROLE);
            if(roleUser == null){
                log.info("INITIALIZE USER ROLE ON FIRST DEPLOYMENT");
                roleUser = new RoleAccount();
                roleUser.setCode(RoleAccount.USER_ROLE);
                roleUser.setDescription("Common User");
                roleUser.setType("");
                roleUser.setStatus(true);
                roleUser = roleAccountService.doInsert(roleUser);
            }

            RoleAccount roleAdmin = roleAccountService.selectByRole(RoleAccount.ADMIN_ROLE);
            if (roleAdmin == null){
                log.info("INITIALIZE SUPER ROLE ON FIRST DEPLOYMENT");
                roleAdmin = new RoleAccount();
                roleAdmin.setCode(RoleAccount.ADMIN_ROLE);
                roleAdmin.setDescription("Platform Admin");
                roleAdmin.setType("");
                roleAdmin.setStatus(true);
                roleAdmin = roleAccountService.doInsert(roleAdmin);
            }

            RoleAccount roleSuper = roleAccountService.selectByRole(RoleAccount.SUPER_ROLE);
            if(roleSuper == null){
                log.info("INITIALIZE SUPER ROLE ON FIRST DEPLOYMENT");
                roleSuper = new RoleAccount();
                roleSuper.setCode(RoleAccount.SUPER_ROLE);
                roleSuper.setDescription("Super User");
                roleSuper.setType("");
                roleSuper.setStatus(true);
                roleSuper = roleAccountService.doInsert(roleSuper);
            }

            // Any value other than exactly prod turns on demo seeding, including a different
            // spelling or case such as PROD.
            if(!env.equals(ENV_PROD)){
                log.info("INITIALIZE USER DEMO");
                // Both demo users are given this one set, and it is only ever added to. When both
                // users are created in the same run, demoSuper gets the user role and the super
                // role. When demoUser already exists, demoSuper gets only the super role.
                Set<RoleAccount> roles = new HashSet<>();

                // Existence is checked by username, so an already seeded demo user keeps its
                // stored password and roles.
                if(userAccountService.loadUserByUsername("demoUser") == null) {
                    // The password is hashed with BCrypt before the account is built.
                    UserAccount user = new UserAccount("demoUser", "user-test@demo.example", PasswordUtils.encodeBCryptPassword("test123"));
                    user.setFullname("User Demo");
                    roles.add(roleUser);
                    user.setRoles(roles);
                    userAccountService.doInsert(user);
                }

                if(userAccountService.loadUserByUsername("demoSuper") == null){
                    UserAccount user = new UserAccount("demoSuper", "super-test@demo.example", PasswordUtils.encodeBCryptPassword("test123"));
                    user.setFullname("Super Demo");
                    roles.add(roleSuper);
                    user.setRoles(roles);
                    userAccountService.doInsert(user);
                }
            }
        }
    }
}
