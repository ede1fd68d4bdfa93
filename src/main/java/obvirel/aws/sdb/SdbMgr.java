/*
 * Maps plain Java objects to SimpleDB items through reflection. registerModel must run first for
 * each class, because it builds the Model that every later call looks up. Calls for an
 * unregistered class throw ValidationException. Writes go through itemName and toAttributes and
 * reads through toObject, with each value passed through the paired encode and decode, so stored
 * strings come back as the same values and compare in value order. Query collects selects and
 * filters into one select expression and pages through the results with the next token.
 */
package obvirel.aws.sdb;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.CreateDomainRequest;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ListDomainsRequest;
import com.amazonaws.services.simpledb.model.ListDomainsResult;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Object mapper for Amazon SimpleDB.
 * <p>
 * Each registered model class has a domain (its @Table name, else its simple name). An object is an item:
 * the @Id field gives the item name, the other public fields give the attributes (named by @Column when
 * given). Values are stored as strings that SimpleDB's string comparisons order as the values themselves:
 * int and long offset to non-negative and zero-padded, float and double as order-keeping bit patterns in hex,
 * dates as UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". Queries name fields by their Java names.
 * <p>
 * Setup/Config: the system property aws.sdb.endpoint (or the environment variable AWS_SDB_ENDPOINT) points
 * the client at another endpoint, e.g. http://127.0.0.1:8080; unset, the SDK's default endpoint is used.
 */
public class SdbMgr
{
	public final static String ENDPOINT_PROPERTY = "aws.sdb.endpoint";

	// SimpleDB takes at most 25 items in one BatchPutAttributes
	private final static int BATCH_PUT_MAX = 25;

	private AmazonSimpleDB sdb;
	/**
	 * Keyed by the exact class, so a subclass of a registered model is looked up on its own. It is
	 * a HashMap without locking.
	 */
	private Map<Class<?>, Model> models = new HashMap<>();

	private static class Model
	{
		String domain;
		Field idField;
		// Java field name -> attribute name, and attribute name -> field, in field order
		Map<String, String> attrNames = new LinkedHashMap<>();
		/**
		 * Keyed by attribute name, so toObject can find the field for each attribute SimpleDB
		 * returns.
		 */
		Map<String, Field> fields = new LinkedHashMap<>();
	}


	public SdbMgr(String accessKey, String secretKey)
	{
		sdb = new AmazonSimpleDBClient(new BasicAWSCredentials(accessKey, secretKey));
		// A set system property wins; the environment variable is only the fallback value handed
		// to getProperty.
		String endpoint = System.getProperty(ENDPOINT_PROPERTY, System.getenv("AWS_SDB_ENDPOINT"));
		if (endpoint != null)
			sdb.setEndpoint(endpoint);
	}


	public void registerModel(Class<?> modelClass) throws ValidationException
	{
		Model model = new Model();
		Table table = modelClass.getAnnotation(Table.class);
		// An empty @Table name counts as absent, so the domain falls back to the simple class
		// name.
		model.domain = table != null && !table.name().isEmpty() ? table.name() : modelClass.getSimpleName();

		// getFields yields public fields only, inherited ones included; static and transient
		// fields are skipped and so are never stored.
		for (Field field : modelClass.getFields())
		{
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
				continue;
			if (field.isAnnotationPresent(Id.class))
				model.idField = field;
			else
			{
				Column column = field.getAnnotation(Column.class);
				String attrName = column != null && !column.name().isEmpty() ? column.name() : field.getName();
				model.attrNames.put(field.getName(), attrName);
				model.fields.put(attrName, field);
			}
		}
		if (model.idField == null)
			throw new ValidationException("No public @Id field in " + modelClass.getName());
		// Registering the same class again replaces its earlier Model.
		models.put(modelClass, model);
	}


	public String getModelDomain(Class<?> modelClass) throws ValidationException
	{
		return getModel(modelClass).domain;
	}


	public void createDomain(Class<?> modelClass) throws Exception
	{
		sdb.createDomain(new CreateDomainRequest(getModelDomain(modelClass)));
	}


	public List<String> listDomains() throws Exception
	{
		List<String> domains = new ArrayList<>();
		String nextToken = null;
		// The first request carries a null token, and each reply's token fetches the next page
		// until no token is returned.
		do
		{
			ListDomainsResult result = sdb.listDomains(new ListDomainsRequest().withNextToken(nextToken));
			domains.addAll(result.getDomainNames());
			nextToken = result.getNextToken();
		}
		while (nextToken != null);
		return domains;
	}


	public void put(Object obj) throws Exception
	{
		Model model = getModel(obj.getClass());
		sdb.putAttributes(new PutAttributesRequest(model.domain, itemName(model, obj), toAttributes(model, obj)));
	}


	/**
	 * Objects of several models may be mixed; each domain's items go in batches of at most 25.
	 */
	public void batchPut(Object[] objs) throws Exception
	{
		Map<String, List<ReplaceableItem>> byDomain = new LinkedHashMap<>();
		for (Object obj : objs)
		{
			Model model = getModel(obj.getClass());
			// Items are grouped by domain because one batch request names a single domain; the
			// LinkedHashMap keeps domains in the order they first appear.
			byDomain.computeIfAbsent(model.domain, d -> new ArrayList<>()).add(new ReplaceableItem(itemName(model, obj), toAttributes(model, obj)));
		}
		for (Map.Entry<String, List<ReplaceableItem>> e : byDomain.entrySet())
		{
			List<ReplaceableItem> items = e.getValue();
			// For 60 items in one domain, this sends three requests, with items 0-24, 25-49 and
			// 50-59; an empty array sends nothing.
			for (int i = 0; i < items.size(); i += BATCH_PUT_MAX)
				sdb.batchPutAttributes(new BatchPutAttributesRequest(e.getKey(), items.subList(i, Math.min(items.size(), i + BATCH_PUT_MAX))));
		}
	}


	/**
	 * The id is the item name: the @Id value itself for a String id. Returns null when no such item exists.
	 */
	public <T> T get(Class<T> modelClass, String id) throws Exception
	{
		Model model = getModel(modelClass);
		// A consistent read sees a write that has just finished. A missing item comes back with no
		// attributes, and that empty list is taken as not found.
		List<Attribute> attrs = sdb.getAttributes(new GetAttributesRequest(model.domain, id).withConsistentRead(true)).getAttributes();
		return attrs.isEmpty() ? null : toObject(modelClass, model, id, attrs);
	}


	public void delete(Class<?> modelClass, String id) throws Exception
	{
		// No attribute names are given, so every attribute of the item is deleted.
		sdb.deleteAttributes(new DeleteAttributesRequest(getModelDomain(modelClass), id));
	}


	public <T> Query<T> query(Class<T> modelClass)
	{
		return new Query<>(modelClass);
	}


	/**
	 * A select on one model's domain: select() narrows the fields read (the id is always read), filters are
	 * joined by "and", limit() caps the count (0: every match).
	 */
	public class Query<T>
	{
		private Class<T> modelClass;
		private List<String> selects = new ArrayList<>();
		private List<Object[]> filters = new ArrayList<>();
		private int limit;

		private Query(Class<T> modelClass)
		{
			this.modelClass = modelClass;
		}

		public Query<T> select(String field)
		{
			selects.add(field);
			return this;
		}

		/** op is one of SimpleDB's comparisons: =, !=, <, <=, >, >= */
		public Query<T> filter(String field, String op, Object value)
		{
			filters.add(new Object[] {field, op, value});
			return this;
		}

		/** Both bounds are included. */
		public Query<T> filterBetween(String field, Object low, Object high)
		{
			filters.add(new Object[] {field, "between", low, high});
			return this;
		}

		public Query<T> limit(int limit)
		{
			this.limit = limit;
			return this;
		}

		public List<T> run() throws Exception
		{
			Model model = getModel(modelClass);
			List<String> output = new ArrayList<>();
			for (String field : selects)
				if (!field.equals(model.idField.getName()))
					output.add(quoteName(attrName(model, field)));
			StringBuilder expr = new StringBuilder("select ");
			// Without select() every attribute is read. When only the id was selected, itemName()
			// is used, because the id lives in the item name and not in an attribute.
			expr.append(selects.isEmpty() ? "*" : output.isEmpty() ? "itemName()" : String.join(", ", output));
			expr.append(" from ").append(quoteName(model.domain));
			for (int i = 0; i < filters.size(); i++)
			{
				Object[] filter = filters.get(i);
				String field = (String) filter[0];
				// The field's Java type picks how the filter value is encoded, so it compares
				// against the stored strings in the same form: filter("age", ">", 30) on an int
				// field becomes `age` > '2147483678'. An unknown field name throws from attrName
				// before anything is sent.
				Class<?> type = field.equals(model.idField.getName()) ? model.idField.getType() : model.fields.get(attrName(model, field)).getType();
				expr.append(i == 0 ? " where " : " and ");
				// The id is matched through itemName(), since it has no attribute.
				expr.append(field.equals(model.idField.getName()) ? "itemName()" : quoteName(attrName(model, field)));
				expr.append(' ').append(filter[1]).append(' ').append(quoteValue(encode(type, filter[2])));
				if (filter.length > 3)
					expr.append(" and ").append(quoteValue(encode(type, filter[3])));
			}
			if (limit > 0)
				expr.append(" limit ").append(limit);

			List<T> list = new ArrayList<>();
			String nextToken = null;
			do
			{
				SelectResult result = sdb.select(new SelectRequest(expr.toString(), true).withNextToken(nextToken));
				for (Item item : result.getItems())
					list.add(toObject(modelClass, model, item.getName(), item.getAttributes()));
				nextToken = result.getNextToken();
			}
			while (nextToken != null && (limit == 0 || list.size() < limit));
			return list;
		}
	}


	private Model getModel(Class<?> modelClass) throws ValidationException
	{
		Model model = models.get(modelClass);
		if (model == null)
			throw new ValidationException("Model not registered: " + modelClass.getName());
		return model;
	}


	private static String attrName(Model model, String field) throws ValidationException
	{
		String attrName = model.attrNames.get(field);
		if (attrName == null)
			throw new ValidationException("No field " + field + " in the model of domain " + model.domain);
		return attrName;
	}


	private static String itemName(Model model, Object obj) throws Exception
	{
		// The id goes through encode like any other value, so an int id of 7 becomes the item name
		// "2147483655", and get must be given that string.
		Object id = model.idField.get(obj);
		if (id == null)
			throw new ValidationException("No id in " + obj);
		return encode(model.idField.getType(), id);
	}


	// Null fields are left out; every attribute written replaces the stored values.
	private static List<ReplaceableAttribute> toAttributes(Model model, Object obj) throws Exception
	{
		List<ReplaceableAttribute> attrs = new ArrayList<>();
		for (Map.Entry<String, Field> e : model.fields.entrySet())
		{
			// A null field writes nothing, so an attribute value stored earlier is left in place.
			Object value = e.getValue().get(obj);
			if (value != null)
				attrs.add(new ReplaceableAttribute(e.getKey(), encode(e.getValue().getType(), value), true));
		}
		return attrs;
	}


	private static <T> T toObject(Class<T> modelClass, Model model, String itemName, List<Attribute> attrs) throws Exception
	{
		// Needs a no-argument constructor. The id is set from the item name, then each attribute
		// the model knows is set, and any other attributes are ignored.
		T obj = modelClass.getDeclaredConstructor().newInstance();
		model.idField.set(obj, decode(model.idField.getType(), itemName));
		for (Attribute attr : attrs)
		{
			Field field = model.fields.get(attr.getName());
			if (field != null)
				field.set(obj, decode(field.getType(), attr.getValue()));
		}
		return obj;
	}


	private static String encode(Class<?> type, Object value)
	{
		if (type == int.class || type == Integer.class)
			return String.format("%010d", ((Number) value).intValue() - (long) Integer.MIN_VALUE);
		if (type == long.class || type == Long.class)
			return String.format("%20s", Long.toUnsignedString(((Number) value).longValue() ^ Long.MIN_VALUE)).replace(' ', '0');
		if (type == double.class || type == Double.class)
		{
			long bits = Double.doubleToLongBits(((Number) value).doubleValue());
			// A negative double has every bit inverted, so a larger magnitude sorts lower. A
			// non-negative double only gets its sign bit set, so it sorts above every negative
			// one: 1.0 gives bff0000000000000 and -1.0 gives 400fffffffffffff.
			return String.format("%016x", bits < 0 ? ~bits : bits ^ Long.MIN_VALUE);
		}
		if (type == float.class || type == Float.class)
		{
			int bits = Float.floatToIntBits(((Number) value).floatValue());
			return String.format("%08x", bits < 0 ? ~bits : bits ^ Integer.MIN_VALUE);
		}
		if (Date.class.isAssignableFrom(type))
			return dateFormat().format((Date) value);
		// Strings, booleans and other types are stored through toString without padding, so only
		// plain string order applies to them.
		return value.toString();
	}


	private static Object decode(Class<?> type, String str) throws Exception
	{
		if (type == int.class || type == Integer.class)
			return (int) (Long.parseLong(str) + Integer.MIN_VALUE);
		if (type == long.class || type == Long.class)
			return Long.parseUnsignedLong(str) ^ Long.MIN_VALUE;
		if (type == double.class || type == Double.class)
		{
			long bits = Long.parseUnsignedLong(str, 16);
			// A set top bit means the value was non-negative and only had its sign bit flipped;
			// otherwise every bit was inverted. Each branch undoes its own step.
			return Double.longBitsToDouble(bits < 0 ? bits ^ Long.MIN_VALUE : ~bits);
		}
		if (type == float.class || type == Float.class)
		{
			int bits = Integer.parseUnsignedInt(str, 16);
			// Same scheme as for double, on 32 bits; parseUnsignedInt accepts 8-digit values whose
			// top bit is set.
			return Float.intBitsToFloat(bits < 0 ? bits ^ Integer.MIN_VALUE : ~bits);
		}
		if (Date.class.isAssignableFrom(type))
			return dateFormat().parse(str);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(str);
		return str;
	}


	private static SimpleDateFormat dateFormat()
	{
		// A new formatter on each call, because SimpleDateFormat keeps state while formatting and
		// parsing. The fixed UTC zone makes the text of stored dates sort in time order.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}


	private static String quoteName(String name)
	{
		// A backtick inside a name is doubled, which is how a SimpleDB select expression escapes
		// it inside a quoted name.
		return "`" + name.replace("`", "``") + "`";
	}


	private static String quoteValue(String value)
	{
		// A single quote inside a value is doubled, so the value cannot end its literal early.
		return "'" + value.replace("'", "''") + "'";
	}
}
