/*
 * Lists the device's withdraw records. onCreate sets up a vertical list with a 10 dp space
 * decoration and asks the points server for the records on an io thread. On the main thread it
 * fills the list from the reply's data when ret is 1, and otherwise shows the network error toast.
 * The request is held in a CompositeDisposable that onDestroy disposes, so a reply that arrives
 * after the screen closes is dropped.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbenex.common.http.HttpClientFactory;
import com.telbenex.keyboard.commonutils.DeviceUtils;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.api.EarnCoinApi;
import panda.keyboard.emoji.commercial.earncoin.model.WithdrawRecordModel;
import panda.keyboard.emoji.commercial.earncoin.withdraw.WithdrawRecordAdapter;

/**
 * The device's withdraw records, from the points server.
 */
public class WithDrawRecordActivity extends AppCompatActivity {

	/**
	 * Assigned before the request is made, so the reply handler finds it set.
	 */
	RecyclerView recyclerView;

	final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_record_layout);
		recyclerView = (RecyclerView) findViewById(R.id.withdraw_record_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new WithdrawRecordAdapter.SpaceItemDecoration(DimenUtils.dp(10f)));
		// A null or empty device id is sent as "0".
		String deviceId = DeviceUtils.getDeviceId();
		disposables.add(HttpClientFactory.getInstance().createService("https://points.example", EarnCoinApi.class)
				.records(TextUtils.isEmpty(deviceId) ? "0" : deviceId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<WithdrawRecordModel>() {
					@Override
					public void accept(WithdrawRecordModel model) throws Exception {
						if (model.ret == 1) {
							recyclerView.setAdapter(new WithdrawRecordAdapter(WithDrawRecordActivity.this, model.data));
						} else {
							// A reply with any ret other than 1 gets the same toast as a failed
							// request.
							showError();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showError();
					}
				}));
	}

	private void showError() {
		ToastUtils.show(R.string.with_draw_network_error, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		// Disposed before super, so the reply handlers no longer touch the list once the activity
		// is going away.
		disposables.dispose();
		super.onDestroy();
	}
}
