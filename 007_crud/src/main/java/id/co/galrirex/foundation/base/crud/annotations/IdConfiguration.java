/*
 * Normalizes an entity id's case: each constant turns the key into its String form, in upper or
 * lower case.
 */
package id.co.galrirex.foundation.base.crud.annotations;

public enum IdConfiguration {
  UPPERCASE, LOWERCASE;
  
  public Object apply(Object key){
    if(this.equals(UPPERCASE)){
      return String.valueOf(key).toUpperCase();
    }else if(this.equals(LOWERCASE)){
      return String.valueOf(key).toLowerCase();
    }
    
    return key;
  }

}
