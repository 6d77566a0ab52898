/*
 * Generic REST base controller that maps POST to filtered retrieval, GET to a full list or a
 * single lookup, PUT to create, PATCH to update and DELETE to delete, with each handler delegating
 * to the service from getManager. Results are wrapped in a Response carrying a status code string
 * and a message. Validation failures become "400", while other failures become "500" or, in create
 * and update, propagate unless they are persistence errors. Create and update normalize the id
 * through ModelConfig, check whether the record exists, run bean validation, and then call
 * overridable intercept hooks. These hooks receive the value of the request header named by
 * jwt.header, and each two-argument hook by default delegates to its one-argument twin. When
 * retrieve is given columns, it projects each returned row into a JSON object holding only those
 * (possibly dotted) paths.
 */
package id.co.galrirex.foundation.base.crud.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import id.co.galrirex.foundation.base.crud.annotations.IdConfiguration;
import id.co.galrirex.foundation.base.crud.annotations.ModelConfig;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.model.IdBasedModel;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.GeneratedValue;
import javax.persistence.PersistenceException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.ValidationException;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public abstract class BaseCRUDController<T extends IdBasedModel, PK> {
  
  /**
   * Status codes are strings handed to Response.withStatus together with one of the messages
   * below.
   */
  public static final class Constants {
    public static String STATUS_CODE_SUCCESS = "200";
    public static String STATUS_CODE_FAILED = "500";
    public static String STATUS_CODE_BAD_REQUEST = "400";
    public static String STATUS_CODE_UNAUTHORIZED = "401";
    public static String STATUS_CODE_FORBIDDEN = "403";
    public static String MESSAGE_SUCCESS_RETRIEVE = "Success fetch data!";
    public static String MESSAGE_FAILED_RETRIEVE = "Failed fetch data!";
    public static String MESSAGE_SUCCESS_RETRIEVE_DETAIL = "Success fetch data!";
    public static String MESSAGE_FAILED_RETRIEVE_DETAIL = "Failed fetch data!";
    public static String MESSAGE_SUCCESS_CREATE = "Success create data!";
    public static String MESSAGE_FAILED_CREATE = "Failed create data!";
    public static String MESSAGE_SUCCESS_DELETE = "Success delete data!";
    public static String MESSAGE_FAILED_DELETE = "Failed delete data!";
    public static String MESSAGE_SUCCESS_UPDATE = "Success update data!";
    public static String MESSAGE_FAILED_UPDATE = "Failed update data!";
    public static String MESSAGE_DUPLICATE_DATA = "Data already exist";
    public static String MESSAGE_ALREADY_USED_DATA = "Data already used!";
    
    public static String UNNABLE_TO_RESOLVE_AUTH_TOKEN = "Unable to resolve authentication token!";
    
  }
  
  /**
   * Name of the request header whose value each hooked handler reads and passes as the token
   * argument; all and delete never read it.
   */
  @Value("${jwt.header}")
  String header;
  
  /**
   * Service behind every endpoint; it is declared raw, so its results are cast to T or to
   * ResponseList at each call site.
   */
  public abstract BaseCRUDService getManager();
  
	/**
	 * One default validator per controller instance, shared by create and update for bean
	 * validation.
	 */
	ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
	Validator validator = factory.getValidator();
	
	// Copies the (possibly dotted) column path from jsonNode into currentNode, creating nested objects as needed
	private JsonNode jsonNodeResolver(String columnName, ObjectNode jsonNode, ObjectNode currentNode){
    // Example: with columns "id", "address.city" and "address.zip", and a row
    // {"id":1,"address":{"city":"X","zip":"Y","street":"Z"}}, the result is
    // {"id":1,"address":{"city":"X","zip":"Y"}}, because the second dotted column reuses the
    // "address" object built by the first.
    int indexOfDot = columnName.indexOf(".");
    if(indexOfDot!=-1){
      ObjectNode newJsonNode = null;
      // When the target has no object under this prefix yet, a fresh one is created; otherwise the
      // existing one is reused, so columns that share a prefix merge into the same nested object.
      if(currentNode.get(columnName.substring(0, indexOfDot)) == null){
        newJsonNode = JsonNodeFactory.instance.objectNode();
      }else if(!currentNode.get(columnName.substring(0, indexOfDot)).getClass().equals(NullNode.class)){
        newJsonNode = (ObjectNode) currentNode.get(columnName.substring(0, indexOfDot));
      }
      // A JSON null at the prefix in the source row is copied as null, and the rest of the path is
      // not followed.
      if(jsonNode.get(columnName.substring(0, indexOfDot)).getClass().equals(NullNode.class)){
        return currentNode.set(columnName.substring(0, indexOfDot), NullNode.getInstance());
      }else{
        // The recursive call returns newJsonNode itself, because ObjectNode.set returns the node
        // it was called on, so that filled object is stored under the prefix.
        return currentNode.set(columnName.substring(0, indexOfDot), 
            jsonNodeResolver(columnName.substring(indexOfDot+1), 
            (ObjectNode) jsonNode.get(columnName.substring(0, indexOfDot)), 
            newJsonNode));
      }
    }else{
      // Leaf step: the source value is copied under the same name; a column missing from the row
      // yields a null value here.
      return currentNode.set(columnName, jsonNode.get(columnName));
    }
  }
  
  private Object jsonNodeResolver(String columnName, ObjectNode jsonNode){
    int indexOfDot = columnName.indexOf(".");
    if(indexOfDot!=-1){
      return jsonNodeResolver(columnName.substring(indexOfDot+1), 
          (ObjectNode) jsonNode.get(columnName.substring(0, indexOfDot)));
    }else{
     return jsonNode.get(columnName).asText();
    }
  }
  
  /**
   * Projects every entity in the response's result list onto the requested columns, returning
   * ObjectNodes in the same order and number as the list; the caller ensures the columns are
   * non-null and non-empty.
   */
  public List mapObject(Request<T> request, Response response){
    ObjectMapper objectMapper = new ObjectMapper();
    List<T> list = (List<T>) response.getResult();
    // A serialized list becomes a JSON array, so jsonNode.get(i) below yields the i-th row.
    JsonNode jsonNode = objectMapper.valueToTree(list);
    return IntStream.range(0, list.size())
    .mapToObj(jsonNode::get)
    .map(rowNode ->  {
      ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
      request.getParameter().getColumns().stream().forEach(c -> jsonNodeResolver(c, (ObjectNode) rowNode, objectNode));
      return objectNode;
    }).collect(Collectors.toList());
  }

  /**
   * Order: the request hook, then the service query, the success status, the post hook, and
   * finally the column projection, so both hooks see whole entities. Any exception ends in a "500"
   * response carrying its message.
   */
  @RequestMapping(method=RequestMethod.POST)
	public Response retrieve(@RequestBody Request<T> request, HttpServletRequest raw){
		try {
		  request = interceptRetrieveRequest(request, raw.getHeader(header));
			ResponseList response = (ResponseList) getManager().retrieve(request).
					withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_RETRIEVE);
			response = interceptPostRetrieveRequest(response, raw.getHeader(header));
			// Projection happens only for a non-null, non-empty column list; otherwise the full
			// entities are returned.
			if(request.getParameter().getColumns()!=null && !request.getParameter().getColumns().isEmpty()){
			  List result = mapObject(request, response);
			  response.setResult(result);
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return Response.create().
					withStatus(Constants.STATUS_CODE_FAILED,Constants.MESSAGE_FAILED_RETRIEVE, e.getMessage());
		}
	}
	
	/**
	 * Looks up one record by path id after the detail hook. A missing record is raised as a
	 * ValidationException, so it is reported as "400" with the message used both as message and as
	 * detail.
	 */
	@RequestMapping(value="/{id}",method=RequestMethod.GET)
	public Response retrieveDetail(@PathVariable PK id, HttpServletRequest raw){
		try {
			if(null==id || id.equals("")){
				throw new ValidationException("Id must not be blank");
			}
			id = interceptRetrieveDetail(id, raw.getHeader(header));
			T obj = (T) getManager().retrieveDetail(id);
			if(null==obj){
				throw new ValidationException("Data not found: "+id);
			}
			Response response = Response.create().withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_RETRIEVE_DETAIL).
					withData(obj);
			response = interceptPostRetrieveDetail(response, raw.getHeader(header));
			return response;
		} catch(ValidationException ve){
			return Response.create().
					withStatus(Constants.STATUS_CODE_BAD_REQUEST, ve.getMessage(), ve.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return Response.create().
					withStatus(Constants.STATUS_CODE_FAILED, Constants.MESSAGE_FAILED_RETRIEVE_DETAIL, e.getMessage());
		}
	}
	
	/**
	 * Returns the service's full list without calling any hook or reading the token header.
	 */
	@RequestMapping(method=RequestMethod.GET)
	public Response all(HttpServletRequest raw){
		try {
			return Response.create().withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_RETRIEVE).
					withData(getManager().getList());
		} catch (Exception e) {
			e.printStackTrace();
			return Response.create().
					withStatus(Constants.STATUS_CODE_FAILED, Constants.MESSAGE_FAILED_RETRIEVE);
		}
	}

	
	/**
	 * Only PersistenceException and ValidationException are turned into responses; any other
	 * exception propagates out of the handler.
	 */
	@RequestMapping(method=RequestMethod.PUT)
	@SuppressWarnings("unchecked")
	public Response create(@RequestBody Request<T> request, HttpServletRequest raw) throws Exception{
		try {
			if(null == request.getParameter()){
				throw new ValidationException("Parameter is needed");
			}
			
			if(null==request.getParameter().getObject()){
				throw new ValidationException("Data is needed");
			}
			
			// Generated ids are cleared; otherwise the id is normalized and checked for duplicates
			if(Arrays.stream(request.getParameter().getObject().getClass().getDeclaredFields())
					.map(f -> f.isAnnotationPresent(GeneratedValue.class))
					.reduce(false, Boolean::logicalOr)){
				request.getParameter().getObject().setId(null);
			}else{
				if(request.getParameter().getObject().getClass().isAnnotationPresent(ModelConfig.class)){
					ModelConfig modelConfig = request.getParameter().getObject().getClass().getAnnotation(ModelConfig.class);
					// Rules apply in array order; with {UPPERCASE}, "ab1" becomes "AB1" before the
					// duplicate lookup, so ids differing only in case count as the same key.
					for(IdConfiguration idc : modelConfig.id()){
						request.getParameter().getObject().setId(idc.apply(request.getParameter().getObject().getId()));
					}
				}
				// Any existing record with the normalized id makes creation fail as a bad request.
				T obj = (T) getManager().retrieveDetail(request.getParameter().getObject().getId());
				if(obj!=null) {
					throw new ValidationException("Duplicate key on database! .");
				}
			}
			
			// ConstraintViolationException extends ValidationException, so violations are answered
			// by the "400" catch below.
			if(!validator.validate(request.getParameter().getObject()).isEmpty()){
				throw new ConstraintViolationException(validator.validate(request.getParameter().getObject()));
			}
			// The hook runs after the id handling and validation, so anything it changes in the
			// object is not validated again.
			request = interceptCreateRequest(request, raw.getHeader(header));
			Response<T> response = Response.create().withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_CREATE).
					withData(getManager().doInsert(request.getParameter().getObject()));
			return interceptPostCreateRequest(response, raw.getHeader(header));
		} catch(PersistenceException pe){
			return Response.create().withStatus(Constants.STATUS_CODE_FAILED,Constants.MESSAGE_DUPLICATE_DATA, pe.getMessage());
		} catch(ValidationException ve){
			return Response.create().
					withStatus(Constants.STATUS_CODE_BAD_REQUEST, ve.getMessage(), ve.getMessage());
		}
	}
	
	/**
	 * Default hooks return their input unchanged. A subclass overrides the one-argument form when
	 * the token is not needed; overriding the two-argument form bypasses the one-argument form.
	 */
	protected Request<T> interceptCreateRequest(Request<T> request) throws Exception{
	  return request;
	}
	
	/**
	 * The token is the raw value of the header, which is null when the request lacks that header.
	 */
	protected Request<T> interceptCreateRequest(Request<T> request, String token) throws Exception{
    return interceptCreateRequest(request);
  }
	
	protected Request<T> interceptUpdateRequest(Request<T> request) throws Exception{
    return request;
  }
  
  protected Request<T> interceptUpdateRequest(Request<T> request, String token) throws Exception{
    return interceptUpdateRequest(request);
	}
  
  protected Request<T> interceptRetrieveRequest(Request<T> request) throws Exception{
    return request;
  }
  
  protected Request<T> interceptRetrieveRequest(Request<T> request, String token) throws Exception{
    return interceptRetrieveRequest(request);
	}
	
	protected Response<T> interceptPostCreateRequest(Response<T> response) throws Exception{
	  return response;
	}
	
	protected Response<T> interceptPostCreateRequest(Response<T> response, String token) throws Exception{
    return interceptPostCreateRequest(response);
	}
	
	protected Response<T> interceptPostUpdateRequest(Response<T> response) throws Exception{
    return response;
  }
  
  protected Response<T> interceptPostUpdateRequest(Response<T> response, String token) throws Exception{
    return interceptPostUpdateRequest(response);
	}
	
	protected ResponseList<T> interceptPostRetrieveRequest(ResponseList<T> response) throws Exception{
    return response;
  }
	
	protected ResponseList<T> interceptPostRetrieveRequest(ResponseList<T> response, String token) throws Exception{
    return interceptPostRetrieveRequest(response);
  }
	
	/**
	 * Called by retrieveDetail before the lookup; the id it returns is the one queried.
	 */
	protected PK interceptRetrieveDetail(PK id, String token) throws Exception{
	  return interceptRetrieveDetail(id);
	}
	
	protected PK interceptRetrieveDetail(PK id) throws Exception{
	  return id;
	}
	
	protected Response interceptPostRetrieveDetail(Response<T> response, String token) throws Exception{
    return interceptPostRetrieveDetail(response);
  }
	
	protected Response interceptPostRetrieveDetail(Response<T> response) throws Exception{
    return response;
  }
	
	/**
	 * Unlike create, update requires an existing record under the normalized id, and it reports a
	 * missing one as "400" with a not-found message.
	 */
	@RequestMapping(method=RequestMethod.PATCH)
	public Response update(@RequestBody Request<T> request, HttpServletRequest raw) throws Exception{
		try {
		  if(null == request.getParameter()){
        throw new ValidationException("Parameter is needed");
      }
			if(null==request.getParameter().getObject()){
				throw new ValidationException("Data is needed");
			}
			// The id's toString is trimmed, so an id made only of whitespace is also rejected.
			if(null==request.getParameter().getObject().getId() || request.getParameter().getObject().getId().toString().trim().equals("")){
				throw new ValidationException("Id must not be blank");
			}
			
			// The same case rules as in create apply, so an update addressed to "ab1" finds a
			// record stored as "AB1" under UPPERCASE.
			if(request.getParameter().getObject().getClass().isAnnotationPresent(ModelConfig.class)){
	      ModelConfig modelConfig = request.getParameter().getObject().getClass().getAnnotation(ModelConfig.class);
	      for(IdConfiguration idc : modelConfig.id()){
	        request.getParameter().getObject().setId(idc.apply(request.getParameter().getObject().getId()));
	      }
	    }
			
			// The existence check uses the normalized id, so it must come after the case rules
			// above.
			if(null == getManager().retrieveDetail(request.getParameter().getObject().getId())) {
			  throw new ValidationException("Data not found: "+request.getParameter().getObject().getId());
			}
			
			if(!validator.validate(request.getParameter().getObject()).isEmpty()){
				throw new ConstraintViolationException(validator.validate(request.getParameter().getObject()));
			}
			
			request = interceptUpdateRequest(request, raw.getHeader(header));
			
			Response<T> response = Response.create().withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_UPDATE).
          withData(getManager().doUpdate(request.getParameter().getObject()));
			return interceptPostUpdateRequest(response, raw.getHeader(header));
		} catch(PersistenceException pe){
			return Response.create().withStatus(Constants.STATUS_CODE_FAILED,Constants.MESSAGE_DUPLICATE_DATA, pe.getMessage());
		} catch(ValidationException ve){
			return Response.create().
					withStatus(Constants.STATUS_CODE_BAD_REQUEST, ve.getMessage(), ve.getMessage());
		}
	}

	/**
	 * Deletes by path id without calling any hook; failures are mapped to "400" or "500" responses
	 * instead of propagating.
	 */
	@RequestMapping(value="/{id}",method=RequestMethod.DELETE)
	public Response delete(@PathVariable PK id, HttpServletRequest raw){
		try {
			if(null==id || id.equals("")){
				throw new ValidationException("Id must not be blank");
			}
			getManager().doDelete(id);
			return Response.create().withStatus(Constants.STATUS_CODE_SUCCESS,Constants.MESSAGE_SUCCESS_DELETE);
		} catch(ValidationException ve){
			return Response.create().withStatus(Constants.STATUS_CODE_BAD_REQUEST, ve.getMessage(), ve.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			// Only the direct cause is checked, and only by simple class name, so a cause named
			// ConstraintViolationException from any package yields the already-used message.
			if(e.getCause() != null && e.getCause().getClass().getSimpleName().equals(ConstraintViolationException.class.getSimpleName())){
				return Response.create().withStatus(Constants.STATUS_CODE_FAILED, Constants.MESSAGE_ALREADY_USED_DATA, e.getMessage());
			}else{
				return Response.create().withStatus(Constants.STATUS_CODE_FAILED, Constants.MESSAGE_FAILED_DELETE, e.getMessage());
			}
		}
	}
	
	/**
	 * Renders the exception's full stack trace into a string.
	 */
	protected String getExceptionString(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString(); 

	}
}
