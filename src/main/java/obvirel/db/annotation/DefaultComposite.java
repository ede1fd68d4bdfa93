package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; fromFields, separator and substrLen all have defaults, so it may be used
 * bare.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultComposite {
	/** From Fields.
	 * The fields from which the default guid will be constructed
	 * If none listed, then result will be guid-...
	 * If only one listed, then result will be r.get(field)
	 * If more than one, then results will be seperated with the separator (default '-')
	 * 
	 */
	String[] fromFields() default {};
	String separator() default "-";
	int[] substrLen() default {};
}
