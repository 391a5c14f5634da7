package panda.keyboard.emoji.commercial.earncoin.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;
import panda.keyboard.emoji.commercial.earncoin.model.WithdrawRecordModel;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The points server: a device's balance and withdraw options, a withdraw of the option at a
 * position, and the device's withdraw records.
 */
public interface EarnCoinApi {

    @GET("withdraw/config")
    Observable<WithDrawModel> withdraw(@Query("aid") String deviceId, @Query("channel") String channel);

    @FormUrlEncoded
    @POST("withdraw/exchange")
    Observable<JsonObject> exchange(@Field("aid") String deviceId, @Field("position") int position);

    @GET("withdraw/records")
    Observable<WithdrawRecordModel> records(@Query("aid") String deviceId);
}
