package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime for reflection; each entry describes one dropdown, and the list is empty by
 * default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AEnums {
	/** array of fieldname|Label:value,value,value,...
	 * 
	 * format for the dropdowns
	 * "gender|Gender:M,F,T" - this is a dropdown "Gender" with 3 possible values: M,F,T.
	 * "selected1|Selected1:1,2,3,4" - this is a dropdown "Selected1" with possible values 1,2,3,4
	 * 
	 */
	String[] enums() default {};
}
