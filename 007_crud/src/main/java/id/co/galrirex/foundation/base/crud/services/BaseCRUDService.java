/*
 * Declares the generic create, read, update, delete and paged-search operations for one entity
 * type T whose primary key has type PK.
 */
package id.co.galrirex.foundation.base.crud.services;

import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.util.List;

public interface BaseCRUDService<T,PK> {
	public List<T> getList();
	public ResponseList<T> retrieve(Request<T> retrieveQuery);
	public T retrieveDetail(PK id);
	public void doDelete(PK id);
	public T doUpdate(T o);
	public T doInsert(T o);
	public List<T> batchUpdate(List<T> o);
}
