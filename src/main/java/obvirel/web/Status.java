/*
 * Carries the result of an operation as a method name, a status name from the four S_ constants
 * and a message text, and can flatten them into a map keyed method, name and text. Constructors
 * default the name to success, and the set methods change name and text together and return the
 * same object, so calls can be chained.
 */
package obvirel.web;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Status object which tracks a status name and message.
 */
public class Status
	implements Serializable
{
	public static final String S_SUCCESS = "success";
	public static final String S_INFO = "info";
	public static final String S_WARNING= "warning";
	public static final String S_ERROR = "error";

	public Status(String method)
	{
		this.method = method;
		name = S_SUCCESS;
		text = S_SUCCESS;
	}

	public Status(String method,String text)
	{
		this.method = method;
		name = S_SUCCESS;
		this.text = text;
	}

	public Status(String method,String name,String text)
	{
		this.method = method;
		this.name = name;
		this.text = text;
	}

	public Status setInfo(String msg)
	{
		name = S_INFO;
		text = msg;
		return this;
	}

	public Status setWarning(String msg)
	{
		name = S_WARNING;
		text = msg;
		return this;
	}

	public Status setError(String msg)
	{
		name = S_ERROR;
		text = msg;
		return this;
	}

	public boolean isSuccess()
	{
		return name.equals(S_SUCCESS);
	}

	public boolean isError()
	{
		// Any name other than success, info or warning counts as an error, so a custom name given
		// to the three-argument constructor makes isError true.
		return !name.equals(S_SUCCESS) && !name.equals(S_INFO) && !name.equals(S_WARNING);
	}

	public String method;
	public String name;
	public String text;

	public Map toMap()
	{
		Map map = new HashMap();
		map.put("method",method);
		map.put("name",name);
		map.put("text",text);
		return map;
	}
}
