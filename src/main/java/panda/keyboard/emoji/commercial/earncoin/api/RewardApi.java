package panda.keyboard.emoji.commercial.earncoin.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The rewards server's ladders: an action's ladder for a device (action 5 the lucky wheel's,
 * 4 the news'), and the claim of a step's reward (type is the step's num).
 */
public interface RewardApi {

    @GET("reward/ladder")
    Observable<RewardModel> fetchReward(@Query("aid") String deviceId, @Query("channel") String channel,
                                        @Query("action") int action);

    @FormUrlEncoded
    @POST("reward/claim")
    Observable<JsonObject> fetchRewardWithType(@Field("aid") String deviceId, @Field("channel") String channel,
                                               @Field("action") int action, @Field("type") int type);
}
