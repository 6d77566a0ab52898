package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.permission.Permission;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Permission Repository of JPA
 */
@Repository
public interface PermissionRepository extends JpaRepository<Permission, Long>{
}
