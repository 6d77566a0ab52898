/*
 * Specialises Response so the result is a list of T, serialized as a JSON array.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder({
        "status",
        "identity",
        "result"
})
public class ResponseList<T> extends Response<List<T>> {
}
