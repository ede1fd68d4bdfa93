package obvirel.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime. No element has a default, so every use must give listTitle, listDesc,
 * itemDesc, itemTitle and baseUrl. The first four are templates with $[field] placeholders.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AInfo {
	/** listTitle.
	 * The title for the list ui
	 * 
	 * Format of listTitle templating:
	 *    $[variable_field_name]
	 *    
	 *    The variable_field_name's: 
	 *    gender, gender_html, 
	 *    first_nm, fist_nm_html, last_nm, last_nm_html
	 *    
	 */
	String listTitle();
	
	/** listDesc.
	 * The description for the list ui
	 * 
	 * Format of listDesc templating:
	 *    $[variable_field_name]
	 *    
	 *    The variable_field_name's: 
	 *    gender, gender_html, 
	 *    first_nm, fist_nm_html, last_nm, last_nm_html
	 *    
	 */
	String listDesc();
	
	/** itemDesc.
	 * The description for the item ui
	 * 
	 * Format of itemDesc templating:
	 *    $[variable_field_name]
	 *    
	 *    The variable_field_name's: 
	 *    gender, gender_html, 
	 *    first_nm, fist_nm_html, last_nm, last_nm_html
	 *    
	 */
	String itemDesc();
	
	/** itemTitle.
	 * The title for the item ui
	 * 
	 * Format of itemTitle templating:
	 *    $[variable_field_name]
	 *    
	 *    The variable_field_name's: 
	 *    gender, gender_html, 
	 *    first_nm, fist_nm_html, last_nm, last_nm_html
	 *    
	 */
	String itemTitle();

	/** sets the base url for this app.
	 * See ${wwurl} in layout files
	 *    
	 */
	String baseUrl() ;
}
