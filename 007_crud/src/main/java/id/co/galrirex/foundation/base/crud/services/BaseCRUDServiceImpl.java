/*
 * Implements the generic entity service over a JPA EntityManager for the entity class passed to
 * the constructor. Simple reads and writes delegate to find, merge, remove and flush. retrieve
 * turns a request's sort, criteria, filter, between and custom-query maps into one JPQL string
 * plus a matching COUNT query. It binds the same named parameters on both, applies paging and
 * fills a ResponseList with rows and totals. jsonPropsResolver translates JSON property names from
 * the request into entity field paths, and propClassTypeResolver supplies a field's type so that
 * date strings can be parsed into the right class.
 */
package id.co.galrirex.foundation.base.crud.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.galrirex.foundation.base.model.IdBasedModel;
import id.co.galrirex.foundation.base.wrapper.model.CustomQuery;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.transaction.Transactional;
import javax.validation.ValidationException;

import org.springframework.beans.PropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * With javax.transaction.Transactional on the class, each public method runs in a transaction, so
 * a runtime exception thrown after merge or remove rolls those changes back.
 */
@Transactional
public class BaseCRUDServiceImpl<T,PK> implements BaseCRUDService<T,PK>{
	/**
	 * Entity class used for every query, find and reflective instantiation; its simple name is
	 * also the entity name written into JPQL strings.
	 */
	private Class<T> persistentClass;
	
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own parser; SDF reads
	 * yyyy-MM-dd strings into java.util.Date values for filter, custom-query and between
	 * parameters.
	 */
	protected static final ThreadLocal<SimpleDateFormat> SDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	/**
	 * Per-thread parser for full timestamps, used by the between binding when the column is not a
	 * LocalDateTime.
	 */
	protected static final ThreadLocal<SimpleDateFormat> CDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	/**
	 * The java.time formatters are immutable and can be shared; DF and DTF parse the same two
	 * patterns for LocalDate and LocalDateTime columns.
	 */
	protected static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	protected static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Custom-query values equal to this text, ignoring case, are bound as an empty string rather
	 * than passed through.
	 */
	protected static final String NOW = "now";
	/**
	 * Accepts one- or two-digit month, day, hour, minute and second after a four-digit year; the
	 * between binding tests it before REGEX_DATE.
	 */
	protected static final String REGEX_TIMESTAMP = "^\\d\\d\\d\\d-(0?[1-9]|1[0-2])-(0?[1-9]|[12][0-9]|3[01]) (00|[0-9]|1[0-9]|2[0-3]):([0-9]|[0-5][0-9]):([0-9]|[0-5][0-9])$"; 
	/**
	 * Date only, with exactly two-digit month and day; the end anchor means a timestamp string
	 * never matches it.
	 */
	protected static final String REGEX_DATE ="^\\d{4}\\-(0[1-9]|1[012])\\-(0[1-9]|[12][0-9]|3[01])$";

	/**
	 * Injected by the JPA container, not by the constructor.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * The entity class must be passed in explicitly because T is erased at runtime, and JPQL, find
	 * and newInstance all need the concrete class.
	 */
	public BaseCRUDServiceImpl(Class<T> clasz) {
		this.persistentClass = clasz;
	}

	/**
	 * Loads every row with no paging or ordering; the query relies on the entity name being the
	 * class's simple name, which is the JPA default.
	 */
	@Override
	public List<T> getList() {
		return entityManager.createQuery("FROM " + persistentClass.getSimpleName(), persistentClass).getResultList();
	}

	/**
	 * Resolves a JSON property path from the root entity, starting with an empty accumulated field
	 * path.
	 */
	@SuppressWarnings("rawtypes")
	private String jsonPropsResolver(String propsName, Class clazz) {
		return jsonPropsResolver(propsName, clazz, "");
	}

	/**
	 * Maps one JSON path to the matching Java field path, one segment per recursion. The
	 * dictionary covers fields annotated with JsonProperty on clazz and each superclass up to, but
	 * not including, IdBasedModel; a blank annotation value falls back to the field name. Example:
	 * with field department annotated dept and, in its type, field deptName annotated name,
	 * dept.name resolves to department.deptName. An unknown first segment throws
	 * ValidationException, which limits request keys to annotated fields. clazz is expected to
	 * have IdBasedModel as an ancestor, since the walk stops only on reaching it.
	 */
	@SuppressWarnings("rawtypes")
	private String jsonPropsResolver(String propsName, Class clazz, String resolvedPath) {
		Map<String, Field> propertyDict = new HashMap<>();
		while (!clazz.equals(IdBasedModel.class)) {
			Arrays.stream(clazz.getDeclaredFields())
			.filter(pc -> pc.isAnnotationPresent(JsonProperty.class))
			.forEach(pc -> {
				String jsonPropValue = pc.getAnnotation(JsonProperty.class).value();
				// Superclass fields are put after subclass ones, so when two levels share a JSON
				// name, the entry nearer IdBasedModel wins.
				propertyDict.put(jsonPropValue.equals("") ? pc.getName() : jsonPropValue, pc);
			});
			clazz = clazz.getSuperclass();
		}
		int indexOfDot = propsName.indexOf(".");
		if(!propertyDict.containsKey(indexOfDot != -1 ? propsName.substring(0, indexOfDot) : propsName)) {
			throw new ValidationException("Unknown property: " + propsName);
		}
		if(indexOfDot != -1) {
			// Recursion continues into the declared type of the matched field, carrying along the
			// Java names resolved so far.
			resolvedPath += propertyDict.get(propsName.substring(0, indexOfDot)).getName() + ".";
			return jsonPropsResolver(propsName.substring(indexOfDot+1),
					propertyDict.get(propsName.substring(0, indexOfDot)).getType() ,
					resolvedPath);
		}
		resolvedPath += propertyDict.get(propsName).getName();
		return resolvedPath;
	}

	/**
	 * Returns the declared type of the field that a dotted JSON path ends on; retrieve uses it to
	 * decide whether between bounds become LocalDate, LocalDateTime or java.util.Date. Each
	 * segment rescans the fields from the current class up to IdBasedModel. If a segment matches
	 * nothing, clazz is left at IdBasedModel.class, the later segments find no fields, and that
	 * class is returned.
	 */
	@SuppressWarnings("rawtypes")
	private Class propClassTypeResolver(String propsName, Class clazz){
		String[] propNames = propsName.split("\\.");
		for (String propName : propNames) {
			List<Field> fields = new ArrayList<>();
			while (!clazz.equals(IdBasedModel.class)){
				fields.addAll(Arrays.stream(clazz.getDeclaredFields()).filter(pc -> pc.isAnnotationPresent(JsonProperty.class)).collect(Collectors.toList()));
				clazz = clazz.getSuperclass();
			}
			for (Field f : fields) {
				String jsonProp = "".equals(f.getAnnotation(JsonProperty.class).value()) ? f.getName() :
						f.getAnnotation(JsonProperty.class).value();
				if(propName.equals(jsonProp)){
					clazz = f.getType();
				}
			}
		}

		return clazz;
	}
	
	/**
	 * Builds the where clause in a fixed order: criteria, then filter, then between, then custom
	 * fragments. The row and count queries share the same where text, so both see the same
	 * parameter names. Parameters are bound afterwards using the same naming scheme: c_ for
	 * criteria, f_ for filter, f_1 and f_2 for between bounds and cq_n_i for custom placeholders,
	 * with dots in keys turned into underscores.
	 */
	@Override
	public ResponseList<T> retrieve(Request<T> retrieveQuery) {
		ResponseList<T> response = new ResponseList<>();

		/* Check Sort */
		String orderByString = "";
		String whereString = "";
		if(null != retrieveQuery.getParameter().getSort()) {
			List<String> sortList = new ArrayList<String>();
			retrieveQuery.getParameter().getSort().forEach((key, value) -> {
				// only ASC / DESC may reach the query text
				sortList.add("p." + jsonPropsResolver(key, persistentClass) + " " + ("DESC".equals(value.toUpperCase()) ? "DESC" : "ASC"));
			});
			// An empty sort map adds no ORDER BY even though the map is present.
			if(!retrieveQuery.getParameter().getSort().isEmpty()){
				orderByString = " ORDER BY " + String.join(", ", sortList) + " ";
			}
		}

		/* Check Criteria */
		if(null != retrieveQuery.getParameter().getCriteria()) {
			List<String> criteriaList = new ArrayList<String>();
			retrieveQuery.getParameter().getCriteria().forEach((key, value) -> {
				if (value == null) {
					// A null criterion becomes IS NULL and gets no parameter; the binding step
					// filters out null values to match.
					criteriaList.add(" p."+jsonPropsResolver(key, persistentClass)+
							" IS NULL");
				}else {
					// A non-null criterion compares the column, cast to text and lowercased, with
					// a LIKE pattern; the key dept.name binds the parameter c_dept_name.
					criteriaList.add("LOWER( CAST( p." +
							jsonPropsResolver(key, persistentClass) +
							" as java.lang.String) ) LIKE :c_" + key.replace(".", "_"));
				}
			});
			if(!retrieveQuery.getParameter().getCriteria().isEmpty()){
				// Criteria are joined by AND only when criteriaType says AND, ignoring case; any
				// other value, null included, gives OR. The parentheses keep those ORs apart from
				// the AND-joined filters added next.
				if("AND".equalsIgnoreCase(retrieveQuery.getParameter().getCriteriaType())){
					whereString = "("+ String.join(" AND ", criteriaList) + " ) ";
				} else {
					whereString = "("+ String.join(" OR ", criteriaList) + " ) ";
				}
			}
		}

		/* Check Filter */
		if(null != retrieveQuery.getParameter().getFilter()) {
			List<String> filterList = new ArrayList<String>();
			retrieveQuery.getParameter().getFilter().forEach((key, value) -> {
				if (value == null) {
					filterList.add(" p."+jsonPropsResolver(key, persistentClass)+
							" IS NULL");
				}else if(value instanceof Collection){
					filterList.add(" p."+jsonPropsResolver(key, persistentClass)+
							" in (:f_" + key.replace(".", "_") + ")");
				} else {
					filterList.add(" p."+jsonPropsResolver(key, persistentClass)+
							" = :f_" + key.replace(".", "_"));
				}
			});
			if(!retrieveQuery.getParameter().getFilter().isEmpty()){
				// Filters are always ANDed with each other and with any criteria group already
				// present.
				whereString = !whereString.trim().equals("") ? 
						whereString + " AND " + String.join(" AND ", filterList) + " " :
							String.join(" AND ", filterList) + " ";
			}
		}

		/* Check Between */
		if(null != retrieveQuery.getParameter().getBetween()) {
			List<String> betweenList = new ArrayList<String>();
			retrieveQuery.getParameter().getBetween().forEach((key, value) -> {
				String resolvedColumn = jsonPropsResolver(key, persistentClass);
				String qString = "";
				// A bound counts only if it is non-null and its text is not empty; with both
				// bounds set, key qty gives p.qty >= :f_1qty AND p.qty <= :f_2qty.
				if(value.getFrom() != null && !"".equals(value.getFrom()+"")){
					qString = " p."+resolvedColumn+" >= :f_1" + key.replace(".", "_") ;
				}
				if(value.getTo() != null && !"".equals(value.getTo()+"")){
					if(!qString.isEmpty()){
						qString += " AND p."+resolvedColumn+" <= :f_2" + key.replace(".", "_") ;
					} else {
						qString += " p."+resolvedColumn+" <= :f_2" + key.replace(".", "_") ;
					}
				}
				// A between entry with neither bound adds nothing.
				if(!qString.isEmpty()){
					betweenList.add(qString);
				}
			});
			if(!betweenList.isEmpty()){
				whereString = !whereString.trim().equals("") ? 
						whereString + " AND " + String.join(" AND ", betweenList) + " " :
							String.join(" AND ", betweenList) + " ";
			}
		}

		/* Check Custom Query */
		boolean isWhereStringNotEmpty = !whereString.trim().equals("");
		// iCq numbers the fragments from 1 and must advance in step with x in the binding loop
		// below, since both walk getCustomQuery in the same order.
		int iCq = 0;
		for (CustomQuery cq : retrieveQuery.getParameter().getCustomQuery()) {
			// each "?" gets a name of its own: cq_<fragment>_<placeholder>
			String cqString = cq.getString();
			++iCq;
			// Each ? is replaced one at a time, left to right, so a second fragment p.a > ? AND
			// p.b < ? becomes p.a > :cq_2_0 AND p.b < :cq_2_1, and index i matches the position in
			// the value list.
			for (int i = 0; cqString.contains("?"); i++) {
				cqString = cqString.replaceFirst("\\?", ":cq_" + iCq + "_" + i);
			}
			// A fragment's connector is written only when some condition precedes it; the first
			// fragment on an empty where clause gets none.
			whereString += (isWhereStringNotEmpty ? " " + cq.getConnector() : "") +
					" " + cqString;
			isWhereStringNotEmpty = true;
		}

		// WHERE is added only here, after all pieces are joined, so any earlier stage can supply
		// the first condition.
		whereString = !whereString.trim().equals("") ? " WHERE " + whereString : "";
		String queryString = "FROM " + persistentClass.getSimpleName() + " p "  + whereString + orderByString;
		// The count query leaves out ORDER BY and reuses the same where text, so every bound
		// parameter exists in both queries.
		String countQueryString = "SELECT COUNT(p) as count FROM " + persistentClass.getSimpleName() + " p " + whereString ;

		// A distinct request with columns selects only those resolved paths; the count query then
		// becomes the same select, and its row count later serves as the total.
		if(retrieveQuery.getParameter().getIsDistinct()) {
			List<String> columns = retrieveQuery.getParameter().getColumns();
			if(columns != null && !columns.isEmpty()) {
				String selectCol = "p."+jsonPropsResolver(columns.get(0), persistentClass);
				for(int idx = 1; columns.size() > idx; idx++) {
					selectCol +=", p."+jsonPropsResolver(columns.get(idx), persistentClass);
				}
				queryString = "SELECT DISTINCT " + selectCol +" FROM " + persistentClass.getSimpleName() + " p " + whereString + orderByString;
		        countQueryString = queryString;
			}
		}
		
		TypedQuery<?> query;
		// Distinct queries are typed as Object[] because they return column values, not entities.
		if(retrieveQuery.getParameter().getIsDistinct()) {
			query = entityManager.createQuery(queryString, Object[].class);
		}else {
			query = entityManager.createQuery(queryString, persistentClass);
		}
		TypedQuery<?> typedQuery = query;
		Query countQuery = entityManager.createQuery(countQueryString);

		/* Set Criteria Parameter */
		if(null != retrieveQuery.getParameter().getCriteria()) {
			retrieveQuery.getParameter().getCriteria().entrySet()
			.stream().filter(k -> k.getValue() != null)
			.forEach(c -> {
				// Values are lowercased and wrapped in %, so the match is a case-insensitive
				// substring test against the lowercased column.
				typedQuery.setParameter("c_"+c.getKey().replace(".", "_"), "%" + c.getValue().toLowerCase() + "%");
				countQuery.setParameter("c_"+c.getKey().replace(".", "_"), "%" + c.getValue().toLowerCase() + "%");
			});
		}

		/* Set Custom Query Parameter */
		int x = 0;
		for (CustomQuery cq : retrieveQuery.getParameter().getCustomQuery()) {
			x++;
			for (int i = 0; i < cq.getValue().size(); i++) {
				try{
					// Date-only text is bound as a java.util.Date; other values are bound as
					// given.
					if (cq.getValue().get(i).toString().matches(REGEX_DATE)){
						typedQuery.setParameter("cq_" + x + "_" + i, SDF.get().parse(cq.getValue().get(i).toString()));
						countQuery.setParameter("cq_" + x + "_" + i, SDF.get().parse(cq.getValue().get(i).toString()));
					} else if (cq.getValue().get(i).toString().equalsIgnoreCase(NOW)) {
						String now = "";
						typedQuery.setParameter("cq_" + x + "_" + i, now);
						countQuery.setParameter("cq_" + x + "_" + i, now);
					} else {
						typedQuery.setParameter("cq_" + x + "_" + i, cq.getValue().get(i));
						countQuery.setParameter("cq_" + x + "_" + i, cq.getValue().get(i));
					}
				} catch(IllegalArgumentException | ParseException iae){
					// When the provider rejects a value because the parameter expects BigDecimal,
					// the message text is the signal used, and the value is rebound as a
					// BigDecimal parsed from its string form; any other rejection becomes a
					// ValidationException.
					if(iae.getMessage() != null && iae.getMessage().contains("java.math.BigDecimal")){
						typedQuery.setParameter("cq_" + x + "_" + i, new BigDecimal(String.valueOf(cq.getValue().get(i))));
						countQuery.setParameter("cq_" + x + "_" + i, new BigDecimal(String.valueOf(cq.getValue().get(i))));
					} else {
						throw new ValidationException("Invalid custom query value: " + cq.getValue().get(i));
					}
				}

			}
		}

		/* Set Filter Parameter */
		if(null != retrieveQuery.getParameter().getFilter()) {
			retrieveQuery.getParameter().getFilter().entrySet()
					.stream().filter(k -> k.getValue() != null)
					.forEach(c -> {
						try{
							// Date-only filter text is parsed and set back on the entry, so the
							// same Date is bound here and in the count query.
							if(c.getValue().toString().matches(REGEX_DATE)){
								c.setValue(SDF.get().parse(c.getValue().toString()));
							}
							typedQuery.setParameter("f_"+c.getKey().replace(".", "_"), c.getValue());
							countQuery.setParameter("f_"+c.getKey().replace(".", "_"), c.getValue());
						} catch(IllegalArgumentException | ParseException iae){
							// A rejection naming java.lang.Long, such as a numeric id sent as
							// text, triggers conversion of the value, or of each list element, to
							// Long; other rejections rebind the value in its string form.
							if(iae.getMessage().contains("java.lang.Long")){
								if(c.getValue() instanceof Collection){
									List<Long> parsedLong = new ArrayList<>();
									List<Object> list = (List)c.getValue();
									list.forEach(e -> {
										parsedLong.add(Long.valueOf(e.toString()));
									});
									typedQuery.setParameter("f_"+c.getKey().replace(".", "_"), parsedLong);
									countQuery.setParameter("f_"+c.getKey().replace(".", "_"), parsedLong);
								} else {
									typedQuery.setParameter("f_" + c.getKey().replace(".", "_"), Long.parseLong(String.valueOf(c.getValue())));
									countQuery.setParameter("f_" + c.getKey().replace(".", "_"), Long.parseLong(String.valueOf(c.getValue())));
								}
							} else {
								typedQuery.setParameter("f_" + c.getKey().replace(".", "_"), String.valueOf(c.getValue()));
								countQuery.setParameter("f_" + c.getKey().replace(".", "_"), String.valueOf(c.getValue()));
							}
						}
					});
		}

		/* Set Between Parameter */
		if(null != retrieveQuery.getParameter().getBetween()) {
			retrieveQuery.getParameter().getBetween().entrySet()
			.stream().filter(k -> k.getValue() != null)
			.forEach(c -> {
				String column = c.getKey();
				Object from = c.getValue().getFrom();
				Object to = c.getValue().getTo();
				// The column's declared type decides which date class a date or timestamp bound is
				// parsed into.
				String colType = propClassTypeResolver(column, persistentClass).getSimpleName();
				if(from != null && !"".equals(from)){
					try {
						// parsing from
						if (from.toString().matches(REGEX_TIMESTAMP)) {
							if (LocalDateTime.class.getSimpleName().equals(colType)) {
								from = LocalDateTime.parse((String) from, DTF);
							} else {
								from = CDF.get().parse((String) from);
							}
						} else if (from.toString().matches(REGEX_DATE)) {
							if (LocalDate.class.getSimpleName().equals(colType)) {
								from = LocalDate.parse((String) from, DF);
							} else {
								from = SDF.get().parse((String) from);
							}
						} else {
							from = Long.parseLong(from + "");
						}
						typedQuery.setParameter("f_1" + c.getKey().replace(".", "_"), from);
						countQuery.setParameter("f_1" + c.getKey().replace(".", "_"), from);
					}catch(IllegalArgumentException | ParseException e){
						typedQuery.setParameter("f_1"+c.getKey().replace(".", "_"), String.valueOf(from));
						countQuery.setParameter("f_1"+c.getKey().replace(".", "_"), String.valueOf(from));
					}
				}
				// The upper bound follows the same parsing order as the lower one and binds f_2
				// plus the key.
				if(to != null && !"".equals(to)){
					try {
						// parsing to
						if (to.toString().matches(REGEX_TIMESTAMP)) {
							if (LocalDateTime.class.getSimpleName().equals(colType)) {
								to = LocalDateTime.parse((String) to, DTF);
							} else {
								to = CDF.get().parse((String) to);
							}
						} else if (to.toString().matches(REGEX_DATE)) {
							if (LocalDate.class.getSimpleName().equals(colType)) {
								to = LocalDate.parse((String) to, DF);
							} else {
								to = SDF.get().parse((String) to);
							}
						} else {
							to = Long.parseLong(to + "");
						}
						typedQuery.setParameter("f_2"+c.getKey().replace(".", "_"), to);
						countQuery.setParameter("f_2"+c.getKey().replace(".", "_"), to);
					}catch(IllegalArgumentException | ParseException e){
						typedQuery.setParameter("f_2"+c.getKey().replace(".", "_"), String.valueOf(to));
						countQuery.setParameter("f_2"+c.getKey().replace(".", "_"), String.valueOf(to));
					}
				}
			});
		}
		
		/* Set Paging */
		if(null != retrieveQuery.getPaging().getLimit()) {
			// Pages are 1-based: page 3 with limit 10 skips 20 rows and returns at most 10. Only
			// the row query is paged; the count query covers all matches.
			typedQuery.setFirstResult((int) ((retrieveQuery.getPaging().getPage() - 1)* retrieveQuery.getPaging().getLimit()));
			typedQuery.setMaxResults(retrieveQuery.getPaging().getLimit().intValue());
		}

		/* Execute Query */
		Long count = 0L;
		List<T> queryList = new ArrayList<T>();
		// Distinct rows are turned back into T instances so the response keeps the entity shape,
		// with only the selected columns set.
		if(retrieveQuery.getParameter().getIsDistinct() && retrieveQuery.getParameter().getColumns() != null && !retrieveQuery.getParameter().getColumns().isEmpty()){
			try {
				// count distinct rows
				count = (long) countQuery.getResultList().size();
				if(retrieveQuery.getParameter().getColumns().size() > 1) {
					@SuppressWarnings("unchecked")
					List<Object[]> resultTmp = (List<Object[]>) typedQuery.getResultList();
					for (Object[] rowResult : resultTmp) {
						T row = persistentClass.getDeclaredConstructor().newInstance();
						PropertyAccessor pa = PropertyAccessorFactory.forBeanPropertyAccess(row);
						// Each column's first path segment names a property of T; a plain column
						// is set directly from the row value at the same index.
						for(int idx = 0; retrieveQuery.getParameter().getColumns().size() > idx; idx++) {
							@SuppressWarnings("rawtypes")
							Class nestedCls = pa.getPropertyType(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(idx).split("\\.")[0], persistentClass)); 
							if(!(IdBasedModel.class.isAssignableFrom(nestedCls))) {
								pa.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(idx).split("\\.")[0], persistentClass), rowResult[idx]);
							}else {
								// columns of one related entity fill the same nested object
								Object nestedObj = pa.getPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(idx).split("\\.")[0], persistentClass));
								// Reusing an existing nested object means columns dept.code and
								// dept.name in one request both land on the same related instance;
								// only the first two segments of a path are used.
								if (nestedObj == null) {
									nestedObj = nestedCls.getDeclaredConstructor().newInstance();
								}
								PropertyAccessor paChild = PropertyAccessorFactory.forBeanPropertyAccess(nestedObj);
								paChild.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(idx).split("\\.")[1], nestedCls), rowResult[idx]);
								pa.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(idx).split("\\.")[0], persistentClass), nestedObj);
							}
						}
						queryList.add(row);						
					}
				}else {
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					List<Object> resultTmp = (List<Object>) typedQuery.getResultList();
					// With one selected column, each row comes back as a single value rather than
					// an array, so it is assigned without indexing.
					for (Object rowResult : resultTmp) {
						T row = persistentClass.getDeclaredConstructor().newInstance();
						PropertyAccessor pa = PropertyAccessorFactory.forBeanPropertyAccess(row);
						@SuppressWarnings("rawtypes")
						Class nestedCls = pa.getPropertyType(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(0).split("\\.")[0], persistentClass)); 
						if(!(IdBasedModel.class.isAssignableFrom(nestedCls))) {
							pa.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(0).split("\\.")[0], persistentClass), rowResult);
						}else {
							// With one column there is no earlier value to reuse, so a fresh
							// nested object is always created.
							Object nestedObj = nestedCls.getDeclaredConstructor().newInstance();
							PropertyAccessor paChild = PropertyAccessorFactory.forBeanPropertyAccess(nestedObj);
							paChild.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(0).split("\\.")[1], nestedCls), rowResult);
							pa.setPropertyValue(jsonPropsResolver(retrieveQuery.getParameter().getColumns().get(0).split("\\.")[0], persistentClass), nestedObj);
						}
						queryList.add(row);
					}
				}
			} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
				// These failures come from creating T or a nested type through its no-argument
				// constructor; they are rethrown as IllegalStateException.
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}else {
			// Without distinct columns, COUNT(p) returns a single Long total.
			count = (Long) countQuery.getSingleResult();
			queryList = (List<T>) typedQuery.getResultList();
		}
		response.setResult(queryList);
		// The response reuses the request's paging object, which gains the totals below.
		response.setPaging(retrieveQuery.getPaging());
        if (null != response.getPaging().getLimit()) {
            // Total pages round up: 25 records at limit 10 give ceil(2.5) = 3.
            response.getPaging().setTotalPage((long) Math.ceil((float)count / response.getPaging().getLimit()));
        }
        // totalRecord is set even without a limit, in which case totalPage stays as it came in.
        response.getPaging().setTotalRecord(count);
        return response;
	}

	@Override
	public T retrieveDetail(PK id) {
		// Returns null when no row has this key, as EntityManager.find does.
		return entityManager.find(persistentClass, id);
	}

	@Override
	public void doDelete(PK id) {
		// The entity must be loaded first because remove accepts only a managed instance; a
		// missing key is reported rather than ignored.
		T t = entityManager.find(persistentClass, id);
		if(null != t){
			entityManager.remove(t);
		}else{
			throw new ValidationException("Selected entity is not available!");
		}
	}

	@Override
	public T doUpdate(T obj) {
		// merge returns a managed copy, so callers should use the returned object rather than the
		// argument; flush sends the SQL now, so constraint errors surface inside this call.
		T res = entityManager.merge(obj);
		entityManager.flush();
		return res;
	}

	@Override
	public T doInsert(T obj) {
		// Insert uses merge just as update does, so the two methods behave the same for an object
		// whose id already exists.
		T res = entityManager.merge(obj);
		entityManager.flush();
		return res;
	}

	@Override
	public List<T> batchUpdate(List<T> obj) {
		// Each element is merged in list order, and all changes are flushed once at the end; the
		// returned list holds the managed copies in the same order.
		List<T> res = obj.stream().map(o -> entityManager.merge(o)).collect(Collectors.toList());
		entityManager.flush();
		return res;
	}
	
}
