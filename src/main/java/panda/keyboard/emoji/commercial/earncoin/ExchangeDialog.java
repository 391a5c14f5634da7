/*
 * A withdraw confirmation dialog. Before show(), the caller sets the fee, the chosen option's
 * config, its position and a listener; show() builds the message from the config's payment
 * (grouped, e.g. "1,500"), its income and the fee. The positive button sends the device id and
 * position to the points server's exchange call on an io thread. The JSON reply is handled on the
 * main thread: ret 1 shows the done toast and calls the listener, any other ret shows the server's
 * msg, and a failed request shows the network error toast.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.telbenex.common.http.HttpClientFactory;
import com.telbenex.keyboard.commonutils.DeviceUtils;
import com.telbenex.keyboard.util.NumberUtils;
import com.telbenex.keyboard.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.api.EarnCoinApi;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;

/**
 * Asks to withdraw the chosen option; on yes it asks the points server for the withdraw of the
 * option at the selected position, and tells the listener when the server has taken it.
 */
public class ExchangeDialog extends AlertDialog {

    public interface OnExchangeCompleteListener {
        void onExchangeComplete();
    }

    /**
     * Set through the setters before show(). configModel must be non-null by the time show() runs.
     */
    private double fee;
    private WithDrawModel.DataModel.ConfigModel configModel;
    private int selectedPosition;
    private OnExchangeCompleteListener listener;

    public ExchangeDialog(Context context) {
        super(context);
        // With a null listener, cancel just dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.with_draw_btn), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exchange();
            }
        });
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setConfigModel(WithDrawModel.DataModel.ConfigModel configModel) {
        this.configModel = configModel;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnExchangeListener(OnExchangeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The message is built here rather than in the constructor, so it uses the values set
        // after construction.
        setMessage(getContext().getString(R.string.with_draw_exchange_message, NumberUtils.format(configModel.payment),
                configModel.income, fee));
        super.show();
    }

    private void exchange() {
        // A null or empty device id is sent as "0".
        String deviceId = DeviceUtils.getDeviceId();
        HttpClientFactory.getInstance().createService("https://points.example", EarnCoinApi.class)
                .exchange(TextUtils.isEmpty(deviceId) ? "0" : deviceId, selectedPosition)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Exception {
                        // ret 1 marks success. Any other value comes with a msg, which is shown as
                        // it is.
                        if (result.get("ret").getAsInt() == 1) {
                            ToastUtils.show(R.string.with_draw_exchange_done, Toast.LENGTH_SHORT);
                            if (listener != null) {
                                // Runs on the main thread, only after the server has taken the
                                // withdraw.
                                listener.onExchangeComplete();
                            }
                        } else {
                            ToastUtils.show(result.get("msg").getAsString(), Toast.LENGTH_SHORT);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(R.string.with_draw_network_error, Toast.LENGTH_SHORT);
                    }
                });
    }
}
