/*
 * Lets subclasses ask a reward server for a reward or ladder result and hand the outcome to
 * consumers they supply. Each request builds the RewardApi through HttpClient and sends the device
 * id and a numeric channel. It runs on the io scheduler and delivers on the main thread. Both
 * consumers are wrapped in DismissingConsumer so that an optional loading dialog closes after
 * either outcome. All subscriptions go into one CompositeDisposable, which onDestroy disposes
 * before closing the dialog.
 */
package panda.keyboard.emoji.commercial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.cm.kinfoc.ChannelUtils;
import com.google.gson.JsonObject;
import com.telbenex.common.http.HttpClient;
import com.telbenex.common.http.HttpModels;
import com.telbenex.common.http.model.HttpResponse;
import com.telbenex.keyboard.commonutils.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import panda.keyboard.emoji.commercial.earncoin.api.RewardApi;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.RewardDialog;

public class RewardsBaseActivity extends AppCompatActivity {

    /**
     * Holds the latest loading dialog; showDialog replaces it. Each request hands whatever this
     * field holds at call time to its consumers.
     */
    private RewardDialog dialog;
    /**
     * Created on the first request and disposed in onDestroy.
     */
    private CompositeDisposable disposables;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Same request as requestRewardWithFlag but without a loading dialog.
     */
    protected void requestReward(int action
            , Consumer<RewardModel> onSuccess, Consumer<Throwable> onError) {
        requestRewardWithFlag(action, onSuccess, onError, false);
    }

    protected void requestRewardWithFlag(int action
            , Consumer<RewardModel> onSuccess, Consumer<Throwable> onError, boolean showLoading) {
        if (showLoading) {
            showDialog(false);
        }
        RewardApi api = HttpClient.getInstance()
                .createWithBaseUrl("https://rewards.example", RewardApi.class);
        String channelId = ChannelUtils.getChannelId(this);
        // The channel must fit a short. A non-numeric id, or one such as 40000 above 32767, throws
        // inside Short.valueOf and leaves channel at 0, which is then sent as "0".
        short channel = 0;
        if (!TextUtils.isEmpty(channelId))
        {
            try{
                channel = Short.valueOf(channelId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        String deviceId = DeviceInfo.getDeviceId();
        // An empty device id is sent as "0", so the parameter always has a value.
        if (TextUtils.isEmpty(deviceId)){
            deviceId = "0";
        }
        DismissingConsumer<RewardModel> successConsumer = new DismissingConsumer<>(onSuccess);
        DismissingConsumer<Throwable> errorConsumer = new DismissingConsumer<>(onError);
        // The dialog is captured now. Without showLoading it is null or an earlier dialog, and
        // that earlier dialog is the one dismissed when the result arrives.
        successConsumer.setDialog(dialog);
        errorConsumer.setDialog(dialog);
        Disposable disposable = api.fetchReward(deviceId, String.valueOf(channel), action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer);
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);

    }

    /**
     * Unlike requestRewardWithFlag, the loading dialog keeps its message here, and the raw
     * JsonObject response is mapped into an HttpResponse before delivery.
     */
    protected void requestRewardWithType(int action,int type
            , Consumer<HttpResponse<String>> onSuccess, Consumer<Throwable> onError,boolean showLoading) {
        if (showLoading) {
            showDialog(true);
        }
        RewardApi api = HttpClient.getInstance()
                .createWithBaseUrl("https://rewards.example", RewardApi.class);
        String channelId = ChannelUtils.getChannelId(this);
        short channel = 0;
        if (!TextUtils.isEmpty(channelId))
        {
            try{
                channel = Short.valueOf(channelId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        String deviceId = DeviceInfo.getDeviceId();
        if (TextUtils.isEmpty(deviceId)){
            deviceId = "0";
        }
        DismissingConsumer<HttpResponse<String>> successConsumer = new DismissingConsumer<>(onSuccess);
        DismissingConsumer<Throwable> errorConsumer = new DismissingConsumer<>(onError);

        successConsumer.setDialog(dialog);
        errorConsumer.setDialog(dialog);
        Disposable disposable = api.fetchRewardWithType(deviceId, String.valueOf(channel), action,type)
                .subscribeOn(Schedulers.io())
                .map(new Function<JsonObject, HttpResponse<String>>() {
                    @Override
                    public HttpResponse<String> apply(JsonObject jsonObject) throws Exception {
                        HttpResponse<String> response = new HttpResponse<>();
                        // ret, msg and stime become code, message and serverTime, and a null
                        // object gives an HttpResponse with default fields. A missing key makes
                        // Gson's get return null, so the map throws and the error goes to onError.
                        if (jsonObject != null)
                        {
                            response.code = jsonObject.get("ret").getAsInt();
                            response.message = jsonObject.get("msg").getAsString();
                            response.serverTime = jsonObject.get("stime").getAsLong();
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer);
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void loadRewardModel(int action, Consumer<RewardModel> onSuccess, Consumer<Throwable> onError) {
        requestReward(action, onSuccess, onError);
    }

    protected void loadRewardModel(int action, Consumer<RewardModel> onSuccess, Consumer<Throwable> onError,
                                   boolean showLoading) {
        requestRewardWithFlag(action, onSuccess, onError, showLoading);
    }

    /**
     * Ladder info uses the same endpoint and model as loadRewardModel.
     */
    protected void requestLadderInfo(int action, Consumer<RewardModel> onSuccess, Consumer<Throwable> onError,
                                     boolean showLoading) {
        requestRewardWithFlag(action, onSuccess, onError, showLoading);
    }

    protected void requestLadderReward(int action, int type, Consumer<HttpModels.HttpResult<String>> onSuccess,
                                       Consumer<Throwable> onError, boolean showLoading) {
        // The method reference passes each HttpResponse to the HttpResult consumer, which compiles
        // only because the one type is assignable to the other.
        requestRewardWithType(action, type, onSuccess::accept, onError, showLoading);
    }

    protected ViewFinder getViewFinder() {
        // findViewById matches ViewFinder's single method, so the reference serves as its
        // implementation.
        return this::findViewById;
    }

    /**
     * Finds the screen's views by id.
     */
    public interface ViewFinder {
        View findView(int id);
    }

    private void showDialog(boolean showReward) {
        // Any dialog still showing is closed first, so at most one loading dialog is on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new RewardDialog(this);
        if (!showReward) {
            dialog.setMessage(null);
        }
        dialog.show();
    }


    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Runs the wrapped consumer first and then dismisses the dialog, so the delegate still sees
     * the dialog open; if the delegate throws, the dismiss is skipped. The weak reference leaves
     * the dialog collectable, and a null delegate or a released dialog is skipped.
     */
    private class DismissingConsumer<T> implements Consumer<T> {
        private Consumer<T> delegate;
        private WeakReference<DialogInterface> dialogRef;

        public DismissingConsumer(Consumer<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void accept(T t) throws Exception {
            if (delegate != null) {
                delegate.accept(t);
            }
            if (dialogRef != null) {
                DialogInterface dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        public void setDialog(DialogInterface dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first keeps pending requests from reaching consumers after the activity is
        // gone.
        if (disposables != null) {
            disposables.dispose();
        }
        dismissDialog();
        super.onDestroy();
    }
}
