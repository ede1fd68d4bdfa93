/*
 * Runtime-retained annotation carrying one flag, isEditable, which defaults to true.
 */
package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AEditable {
	boolean isEditable() default true;
}
