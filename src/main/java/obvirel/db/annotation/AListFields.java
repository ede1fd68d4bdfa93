package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; an empty fields array means no fields were specified.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AListFields {
	/** names of fields which should be displayed in the output.
	 * If not specified, then all fields which are editable will be
	 * displayed.
	 * 
	 */
	String[] fields() default {};

}
