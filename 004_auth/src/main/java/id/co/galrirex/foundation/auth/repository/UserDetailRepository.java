/*
 * Spring Data repository of User entities keyed by Long, with a username query derived from the
 * method name.
 */
package id.co.galrirex.foundation.auth.repository;

import id.co.galrirex.foundation.auth.model.User;

import org.springframework.data.jpa.repository.JpaRepository;

@Deprecated
public interface UserDetailRepository extends JpaRepository<User, Long>
{
    User findByUsername(String username);
}
