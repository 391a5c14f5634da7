/*
 * Retrofit interface for the earn server, with each method returning an unexecuted Call that the
 * caller must enqueue or execute. The user-info and task-list requests send the device's
 * identifiers as query parameters. Both doTask methods post the same form to the same path and
 * differ only in name here.
 */
package panda.keyboard.emoji.commercial.earncoin.server;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The earn server: the device's coins, its task list, and doing a task.
 */
public interface EarnApi {

    @GET("user/info")
    Call<JsonObject> getUserInfo(@Query("imei") String imei, @Query("mcc") String mcc,
                                 @Query("aid") String androidId);

    @GET("tasks/list")
    Call<JsonObject> fetchTasks(@Query("imei") String imei, @Query("mcc") String mcc,
                                @Query("aid") String androidId, @Query("sdk") String sdkInt);

    /**
     * With encoded = true, Retrofit sends the map's names and values as given without URL-encoding
     * them, so the caller must encode any value that needs it.
     */
    @FormUrlEncoded
    @POST("tasks/doTask")
    Call<JsonObject> doTask(@FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("tasks/doTask")
    Call<JsonObject> doTaskWithTimeOut(@FieldMap(encoded = true) Map<String, String> params);
}
