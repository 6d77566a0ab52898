/*
 * JSON holder for one function entry: its code, name, method and path. Fields left null are left
 * out of the output. functionCode and functionName are written first, and the other two follow.
 */
package id.co.galrirex.fms.uaa.model.auth;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL drops unset fields entirely rather than writing nulls, so a client sees only the fields
 * that were filled.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"functionCode", "functionName"})
public class DetailWrapper {

	@JsonProperty("functionCode")
	private String functionCode;

	@JsonProperty("functionName")
	private String functionName;

	// Not named in the property order, so it and functionPath come after the two ordered keys.
	@JsonProperty("functionMethod")
	private String functionMethod;

	@JsonProperty("functionPath")
	private String functionPath;

	public String getFunctionCode() {
		return functionCode;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getFunctionMethod() {
		return functionMethod;
	}

	public String getFunctionPath() {
		return functionPath;
	}

	@JsonProperty("functionCode")
	public void setFunctionCode(final String functionCode) {
		this.functionCode = functionCode;
	}

	@JsonProperty("functionName")
	public void setFunctionName(final String functionName) {
		this.functionName = functionName;
	}

	@JsonProperty("functionMethod")
	public void setFunctionMethod(final String functionMethod) {
		this.functionMethod = functionMethod;
	}

	@JsonProperty("functionPath")
	public void setFunctionPath(final String functionPath) {
		this.functionPath = functionPath;
	}
}
