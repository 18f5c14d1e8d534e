/*
 * Builds Retrofit service proxies from an interface class; each overload feeds the next, with a
 * JsonConverter as the default converter and a RestAdapter built from the endpoint and converter.
 */
package com.github.gartavo.rest;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

public class RestBuilder {

     public static <T> T create(Class<T> clazz, String endpoint){
         return create(clazz, endpoint, new JsonConverter());
     }

     public static <T> T create(Class<T> clazz, String endpoint, Converter converter){
         RestAdapter adapter = new RestAdapter.Builder().setEndpoint(endpoint)
                 .setConverter(converter).build();
         return create(clazz, adapter);
     }

     public static <T> T create(Class<T> clazz, RestAdapter adapter){
         return adapter.create(clazz);
     }
}
