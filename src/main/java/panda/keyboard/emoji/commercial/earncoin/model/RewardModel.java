package panda.keyboard.emoji.commercial.earncoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * The rewards server's answer for an action's ladder: ret 1 on success. It travels in a Parcel
 * as the server's JSON.
 */
public class RewardModel implements Parcelable {

    public int ret;

    public DataModel data;

    public static class DataModel {

        /** Seconds until the ladder starts again. */
        public long clearTime;

        /** The times the action was done since the ladder started. */
        public int completedNum;

        public List<LaddersInfoModel> laddersInfo;

        /** A step: its reward of coins once the action was done num times. */
        public static class LaddersInfoModel {

            public int num;

            public int coins;

            public boolean canGetReward;

            public boolean alreadyGetReward;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<RewardModel> CREATOR = new Creator<RewardModel>() {
        @Override
        public RewardModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), RewardModel.class);
        }

        @Override
        public RewardModel[] newArray(int size) {
            return new RewardModel[size];
        }
    };
}
