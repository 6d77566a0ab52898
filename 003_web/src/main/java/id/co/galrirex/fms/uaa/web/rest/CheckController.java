/*
 * Answers GET requests on / and /test with HTTP 200 and a wrapper response whose status code is
 * "200". The two endpoints differ only in the message text, which makes them usable as simple
 * reachability checks.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.foundation.base.wrapper.model.Response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckController  {

    @GetMapping(path = "/")
    public ResponseEntity<Response<String>> checkController() {
        return new ResponseEntity<>(
                Response.<String>create()
                        .withStatus("200", "Hello"),
                HttpStatus.OK);
    }
    @GetMapping(path = "/test")
    public ResponseEntity<Response<String>> checkController2() {
        return new ResponseEntity<>(
                Response.<String>create()
                        .withStatus("200", "Hello2"),
                HttpStatus.OK);
    }
}
