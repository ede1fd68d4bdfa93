package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; desc has no default, so every use must supply it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AFieldDesc {
	/** description of the field which will be shown to the users.
	 * 
	 */
	String desc();
}
