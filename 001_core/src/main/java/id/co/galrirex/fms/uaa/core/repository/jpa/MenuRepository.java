package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.permission.Menu;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Menu Repository of JPA
 */
@Repository
public interface MenuRepository extends JpaRepository<Menu, String>{

}
