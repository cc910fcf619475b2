/*
 * Defines the backend's REST calls and one shared Retrofit client that turns their JSON into Item
 * and App lists with Gson.
 */
package com.garvinix.template.domain;

import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend. Its address is the system property "api.url" when set, else API_DEFAULT_URL.
 */
public class RemoteDataSource {

    public static final String API_DEFAULT_URL = "https://api.sample-backend.example";

    public static String getApiUrl() {
        // This is read once, when service is built at class load, so the property must be set
        // before the class is first used.
        return System.getProperty("api.url", API_DEFAULT_URL);
    }

    public interface Service {

        @GET("apps/{app}/items")
        Call<List<Item>> fetchItems(@Path("app") String app);

        @GET("apps/{app}/moreapps")
        Call<List<App>> fetchMoreApps(@Path("app") String app, @Query("category") String category,
                                      @Query("language") String language);

        /**
         * Posts one counter for an item, named by stat in the path; the call sends no body and
         * reads none.
         */
        @POST("apps/{app}/items/{item}/{stat}")
        Call<Void> addItemStat(@Path("app") String app, @Path("item") String itemId,
                               @Path("stat") String stat);
    }

    /**
     * Retrofit needs the trailing slash on a base URL so the relative paths resolve beneath it.
     */
    public static final Service service = new Retrofit.Builder()
            .baseUrl(getApiUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Service.class);
}
