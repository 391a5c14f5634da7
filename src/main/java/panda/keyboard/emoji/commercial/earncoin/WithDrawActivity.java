/*
 * Drives the coin-withdrawal screen. loadData fetches the coin balance and withdrawal options,
 * fills WithDrawAdapter and reveals the bottom bar, or shows a retry view when offline or on a
 * failed reply. Tapping a row highlights it, copies its payment into costView and its fee into the
 * withdraw button, and enables that button. Pressing withdraw compares that payment with the
 * balance kept in balanceView's tag and opens either ConfirmDialog or ExchangeDialog; a finished
 * exchange runs loadData again. View tags serve as shared state between the load callback,
 * onItemClick and onClick, so a withdraw press depends on a successful load followed by a row tap.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.utils.BaseUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.kinfoc.InfocChannelHelper;
import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.telbenex.common.http.HttpClientFactory;
import com.telbenex.common.http.network.HttpNetworkChecker;
import com.telbenex.keyboard.commonutils.DeviceUtils;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.commonutils.NetworkUtils;
import com.telbenex.keyboard.util.NumberUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.api.EarnCoinApi;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;

/**
 * 提现
 */

public class WithDrawActivity extends AppCompatActivity implements DialogInterface.OnDismissListener
		, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
	ImageView backButton;
	View recordButton;
	TextView costView;
	TextView balanceView;
	TextView withdrawButton;

	RecyclerView recyclerView;
	WithDrawAdapter adapter;
	View loadingView;
	View retryView;

	View bottomContainer;

	ConfirmDialog confirmDialog;
	ExchangeDialog exchangeDialog;

	/**
	 * Created on the first load; it collects every load's subscription so onDestroy can cancel
	 * them together.
	 */
	io.reactivex.disposables.CompositeDisposable disposables = null;

	/**
	 * The highlighted row view, or null; its tag holds that row's adapter position. While it is
	 * null, each finished load or retry reports the show event.
	 */
	AtomicReference<View> selectedView = new AtomicReference<>(null);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_layout);
		backButton = (ImageView) getDelegate().findViewById(R.id.withdraw_back);
		recordButton = getDelegate().findViewById(R.id.withdraw_record_bt);
		backButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		costView = (TextView) getDelegate().findViewById(R.id.text_cost_value);
		costView.setText(String.valueOf(0));

		balanceView = (TextView) getDelegate().findViewById(R.id.text_balance_value);

		withdrawButton = (TextView) getDelegate().findViewById(R.id.with_draw_btn);
		ViewCompat.setBackground(withdrawButton, ContextCompat.getDrawable(this, R.drawable.withdraw_btn_bg));
		bottomContainer = getDelegate().findViewById(R.id.bottom_container);
		withdrawButton.setOnClickListener(this);
		// Stays disabled until onItemClick sets the cost and fee tags that onClick reads.
		withdrawButton.setEnabled(false);

		recyclerView = (RecyclerView) getDelegate().findViewById(R.id.withdraw_recycler_view);
		// 规定使用LinearLayoutManager
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Adds 10 dp above and on both sides of every row.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.top = DimenUtils.dp(10f);
				outRect.left = outRect.right = DimenUtils.dp(10f);
			}
		});
		// Starts with no data, so the view given by showLoading or showRetry stands in for the
		// list until a load succeeds.
		adapter = new WithDrawAdapter(null);
		adapter.setOnItemClickListener(this);
		loadingView = getLayoutInflater().inflate(R.layout.layout_loading, (ViewGroup) recyclerView.getParent(),
				false);
		retryView = getLayoutInflater().inflate(R.layout.layout_retry, (ViewGroup) recyclerView.getParent(), false);
		// Tapping the retry view reruns the whole load, network check included.
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		recyclerView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		// Without a network no request is made and the retry view is shown at once.
		if (!HttpNetworkChecker.isNetworkAvailable()) {
			showRetry();
			return;
		}
		showLoading();
		EarnCoinApi api = HttpClientFactory.getInstance()
				.createService("https://points.example", EarnCoinApi.class);
		String channelCodeStr = InfocChannelHelper.getChannel(this);
		// The channel is sent as a short; an empty string, or one that fails to parse such as text
		// or 70000, which lies beyond the short range, falls back to 0.
		short channelCode = 0;
		if (!TextUtils.isEmpty(channelCodeStr)) {
			try {
				channelCode = Short.valueOf(channelCodeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String deviceId = DeviceUtils.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) deviceId = "0";
		// The request runs on the io scheduler and its result is handled on the main thread, where
		// the views are touched.
		Disposable disposable = api.withdraw(deviceId, String.valueOf(channelCode))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Consumer<WithDrawModel>() {
					@Override
					public void accept(WithDrawModel withDrawModel) throws Exception {
						// Only ret 1 together with a data block counts as success; any other reply
						// shows the retry view.
						if (withDrawModel.ret == 1 && withDrawModel.data != null) {
							bottomContainer.setVisibility(View.VISIBLE);
							DrawableUtils.setCompoundDrawable(costView, ContextCompat.getDrawable(WithDrawActivity.this, R
											.drawable.icon_withdraw_coins),
									DimenUtils.dp(5f));
							costView.setText(String.valueOf(0));
							DrawableUtils.setCompoundDrawable(balanceView, ContextCompat.getDrawable(WithDrawActivity.this, R
											.drawable.icon_withdraw_coins),
									DimenUtils.dp(5f));
							balanceView.setText(NumberUtils.format(withDrawModel.data.coinsBalance));
							// The tag keeps the raw balance for the comparison in onClick, since
							// the shown text is formatted.
							balanceView.setTag(withDrawModel.data.coinsBalance);
							adapter.setNewData(withDrawModel.data.config);
							// Reloads made while a row is still selected, such as the one after an
							// exchange, do not report the show event again.
							if (selectedView.get() == null) {
								boolean canWithdraw = false;
								if (withDrawModel.data.config != null && withDrawModel.data.config.size() > 0) {
									for (WithDrawModel.DataModel.ConfigModel configModel : withDrawModel.data
											.config) {
										// One affordable option is enough: with a balance of 500
										// and payments of 1000 and 300, the second makes
										// canWithdraw true and the event value "1"; if none is
										// affordable the value is "2".
										if (withDrawModel.data.coinsBalance >= configModel.payment) {
											canWithdraw = true;
											break;
										}
									}
								}
								UserBehaviorReporter.getInstance().report(false, "cminput_withdraw_show", "value",
										canWithdraw ? "1" : "2", "coins", String.valueOf(withDrawModel.data
												.coinsBalance));
							}
						} else {
							showRetry();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showRetry();
					}
				});
		if (disposables == null) {
			disposables = new io.reactivex.disposables.CompositeDisposable();
		}
		disposables.add(disposable);
	}

	private void showLoading() {
		adapter.setEmptyView(loadingView);
		ImageView iv = (ImageView) loadingView.findViewById(R.id.iv_loading_earn_coin);
		// Clearing first restarts the spin when loadData runs again while the icon is already
		// animating.
		iv.clearAnimation();
		iv.startAnimation(BaseUtil.getRotateAnimation());
		if (bottomContainer.getVisibility() == View.VISIBLE) {
			// INVISIBLE rather than GONE keeps the bar's space in the layout.
			bottomContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void showRetry() {
		if (selectedView.get() == null) {
			// A failed or offline load reports the show event with value "0" and zero coins, again
			// only while nothing is selected.
			UserBehaviorReporter.getInstance().report(false, "cminput_withdraw_show", "value", "0", "coins", "0");
		}
		adapter.setEmptyView(retryView);
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// Tapping the row that is already selected changes nothing.
		if (selectedView.get() != null && selectedView.get().getTag() instanceof Integer && ((Integer) selectedView
				.get().getTag())
				== position) {
			return;
		}
		if (selectedView.get() != null) {
			// The previous row gets back the same plain background WithDrawAdapter gives every
			// row.
			GradientDrawable unSelectedBg = DrawableUtils.createGradientDrawable(this, Color.parseColor("#212640"), 0,
					0, DimenUtils.dp(10f));
			ViewCompat.setBackground(selectedView.get(), unSelectedBg);
		}
		// The position is stored on the view so a later tap and onClick can tell which row is
		// selected.
		view.setTag(position);
		selectedView.set(view);
		GradientDrawable selectedBg = DrawableUtils.createGradientDrawable(this, Color.parseColor("#112637"), Color
				.parseColor("#54FFFC"), DimenUtils.dp(0.5f), DimenUtils.dp(10f));
		ViewCompat.setBackground(view, selectedBg);
		withdrawButton.setEnabled(true);
		WithDrawModel.DataModel.ConfigModel model = (WithDrawModel.DataModel.ConfigModel) adapter.getItem(position);
		// Fee and payment ride on view tags; onClick casts them back to Double and int.
		withdrawButton.setTag(model.fee);
		costView.setTag(model.payment);
		costView.setText(NumberUtils.format(model.payment));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.withdraw_back) {
			finish();
		} else if (v.getId() == R.id.withdraw_record_bt) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), WithDrawRecordActivity.class);
			startActivity(i);
			UserBehaviorReporter.getInstance().report(false, "cminput_withdraw_record", "source", "2");
		} else if (v.getId() == R.id.with_draw_btn) {
			// These casts expect the tags set by onItemClick and by a successful load; the button
			// is enabled only after a row tap, and rows exist only once a load has filled the
			// list.
			int costValue = (int) costView.getTag();
			int balanceValue = (int) balanceView.getTag();
			View selectedView = this.selectedView.get();
			// Falls back to the first row when no position is stored.
			int position = 0;
			if (selectedView != null && selectedView.getTag() instanceof Integer) {
				position = (int) selectedView.getTag();
			}
			boolean canWithdraw = true;
			// Example: a payment of 1000 against a balance of 800 opens ConfirmDialog and reports
			// value "2"; 300 against 800 opens ExchangeDialog with the row's fee.
			if (costValue > balanceValue) {
				showConfirmDialog();
				canWithdraw = false;
			} else {
				if (adapter != null) {
					WithDrawModel.DataModel.ConfigModel model = adapter.getItem(position);
					if (model != null) {
						showExchangeDialog((Double) withdrawButton.getTag(), model);
					}
				}
			}
			// The action value is the 1-based row number, so the first row reports "1".
			UserBehaviorReporter.getInstance().report(false, "cminput_withdraw_click", "action", String.valueOf
					(position + 1), "value",
					canWithdraw ? "1" : "2");
		}
	}

	private void showExchangeDialog(double fee, WithDrawModel.DataModel.ConfigModel model) {
		// Offline, the method returns without opening a dialog or telling the user.
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}

		// A new dialog is built on each press and given the fee, the option and that option's
		// index in the adapter's data, or -1 if it is absent.
		exchangeDialog = new ExchangeDialog(this);
		exchangeDialog.setFee(fee);
		exchangeDialog.setConfigModel(model);
		int selectedPosition = -1;
		List<WithDrawModel.DataModel.ConfigModel> configModels = adapter != null ? adapter.getData() : null;
		if (configModels != null) {
			selectedPosition = configModels.indexOf(model);
		}
		exchangeDialog.setSelectedPosition(selectedPosition);
		if (exchangeDialog.isShowing()) {
			exchangeDialog.dismiss();
		}
		// After an exchange the balance and options are reloaded and the CoinServiceManager
		// callback is cleared.
		exchangeDialog.setOnExchangeListener(new ExchangeDialog.OnExchangeCompleteListener() {
			@Override
			public void onExchangeComplete() {
				loadData();
				CoinServiceManager.getInstance().setCallback(null);
			}
		});
		exchangeDialog.show();
	}

	private void showConfirmDialog() {
		// Returns silently when offline, as showExchangeDialog does.
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}

		confirmDialog = new ConfirmDialog(this, null);
		confirmDialog.setOnDismissListener(this);
		if (confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	protected void onDestroy() {
		// Listeners are detached before dismissing so neither dialog calls back into this
		// finishing activity, for example to reload after an exchange.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.setOnDismissListener(null);
			confirmDialog.dismiss();
		}

		if (exchangeDialog != null && exchangeDialog.isShowing()) {
			exchangeDialog.setOnExchangeListener(null);
			exchangeDialog.dismiss();
		}

		// A load still running answers no one.
		if (disposables != null) {
			disposables.dispose();
		}

		super.onDestroy();
		// Drops the reference to the highlighted row view.
		selectedView.set(null);
	}
}
