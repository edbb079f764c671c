/*
 * Parses JSON text into instances of the class given at construction, either as one object or as a
 * list.
 */
package br.com.beldelix;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil<T>{
	Class<T> typeParameterClass;
	
	public GsonUtil(Class<T> typeParameterClass){
		this.typeParameterClass = typeParameterClass;
	}  
  
    public List<T> fromJsonArray(String jString){  
        Gson gson = new Gson();  
        // Erasure hides T at runtime, so the List<T> type is built from the stored Class.
        Type type = TypeToken.getParameterized(List.class, typeParameterClass).getType();  
        return gson.fromJson(jString, type);  
    }  
    
  
    public T fromJsonObject(String jString){  
        Gson gson = new Gson();    
        return gson.fromJson(jString, typeParameterClass);  
    } 
}
