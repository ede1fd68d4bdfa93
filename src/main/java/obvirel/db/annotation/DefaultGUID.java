package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; without arguments isShort is false.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultGUID {
	/** is Short.
	 * Use the shortened form of the scuid.
	 * 
	 */
	boolean isShort() default false;
}
