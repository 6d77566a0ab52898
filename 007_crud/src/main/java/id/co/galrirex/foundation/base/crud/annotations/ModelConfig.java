/*
 * Runtime annotation for entity classes that lists the case rules the CRUD controller applies, in
 * array order, to an id before looking it up.
 */
package id.co.galrirex.foundation.base.crud.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.TYPE)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ModelConfig {

	IdConfiguration[] id();
}
