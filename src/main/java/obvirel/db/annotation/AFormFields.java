package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime; an empty fields array means no fields were specified.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AFormFields {
	/** names of fields which should be displayed in the form.
	 * If not specified, then all fields which are editable will be
	 * shown in the form.
	 * 
	 */
	String[] fields() default {};

}
