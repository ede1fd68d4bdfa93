package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Annotation indicating that an object in a given class should be cached.
 * 
 *  Must have also set: @Entity(version=x)
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheByField {

}
