/*
 * Declares an HTTP client for a remote API whose base URL comes from the feign.url.agent-api
 * property. Its calls return wrapped lists of employee crew data or driver data.
 */
package id.co.galrirex.fms.uaa.core.service.feign;

import id.co.galrirex.fms.uaa.model.redis.DriverData;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;

@FeignClient(name = "fms-core-api", url = "${feign.url.agent-api}")
public interface FmsCoreFeignClient {

    /**
     * Both getAll overloads hit the same GET path: this one forwards the caller's headers, the
     * other sends none.
     */
    @GetMapping("/crew/crud/employee/v2")
    ResponseList<EmployeeCrewData> getAll(@RequestHeader HttpHeaders headers);

    /**
     * Uses the same path as the GET calls but as a POST, with the request object sent as the body.
     */
    @PostMapping("/crew/crud/employee/v2")
    ResponseList<EmployeeCrewData> postRetrieve(@RequestHeader HttpHeaders headers, Request request);

    @GetMapping("/crew/crud/employee/v2")
    ResponseList<EmployeeCrewData> getAll();

    /**
     * Driver lookups use a separate path and take both headers and a request body.
     */
    @PostMapping("/crud/config/driver/v1")
    ResponseList<DriverData> postRetrieveDriver(@RequestHeader HttpHeaders headers, Request request);
}
