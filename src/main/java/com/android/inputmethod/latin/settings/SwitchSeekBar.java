/*
 * A settings Preference that puts a title, an on/off switch and a seek bar in one row, with
 * persistence handed to a pluggable storage object. The row's view is inflated once in the
 * constructor and returned by every onCreateView. onBindView copies the stored switch state onto
 * the switch and then calls updateState in its init mode, which loads the saved value without
 * writing back. Later switch clicks and finished seek-bar drags write their new state through the
 * storage, and the value is kept between 0 and the maximum taken from the XML attribute.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.inputmethod.latin.R;

public class SwitchSeekBar extends Preference implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Supplies and saves the switch state and the bar value. Without one, the widget still works
     * but nothing is loaded or saved.
     */
    public interface SwitchSeekBarStorage {
        int getValue(String key);
        boolean isSwitchOn();
        void saveValue(int value);
        void saveSwitchState(boolean isOn);
    }

    private Context mContext;
    private SeekBar mSeekBar;
    private Switch mSwitch;
    private SwitchSeekBarStorage mSwitchSeekBarStorage;
    private final int mMaxValue;
    /**
     * Built once and reused, so every onCreateView returns the same views along with their
     * listeners and state.
     */
    private final View mRootView;

    public SwitchSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SwitchSeekBar, 0, 0);
        mMaxValue = a.getInt(R.styleable.SwitchSeekBar_SeekMaxValue, 0);
        a.recycle();
        // mMaxValue comes from the SeekMaxValue attribute and is 0 if that is absent, in which
        // case the bar can only hold 0.
        mRootView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.switch_seek_bar, null);
    }

    public SwitchSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchSeekBar(Context context) {
        this(context, null);
    }

    public void setSwitchSeekBarStorage(SwitchSeekBarStorage storage) {
        mSwitchSeekBarStorage = storage;
    }

    /**
     * Clamps into the range 0 to mMaxValue. With a maximum of 100, -5 becomes 0, 150 becomes 100
     * and 40 stays 40.
     */
    private int checkVal(int value) {
        return Math.min(mMaxValue, Math.max(0, value));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // title
        TextView textView = (TextView) mRootView
                .findViewById(R.id.switch_seek_bar_title);
        textView.setText(getTitle());

        // switch
        if (mSwitch == null) {
            // The switch and the seek bar are looked up only on the first call, so their listeners
            // and settings are applied once, even though onCreateView may run again.
            mSwitch = (Switch) mRootView
                    .findViewById(R.id.switch_seek_bar_btn);
            mSwitch.setOnClickListener(this);
            // setShowText exists only from Lollipop on. Older versions blank the on and off labels
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSwitch.setShowText(false);
            } else {
                mSwitch.setTextOn("");
                mSwitch.setTextOff("");
            }
        }

        // seek bar
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) mRootView
                    .findViewById(R.id.switch_seek_bar_seek);
            mSeekBar.setMax(mMaxValue);
            mSeekBar.setOnSeekBarChangeListener(this);
        }

        return mRootView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Both this check and the updateState call below are skipped until onCreateView has found
        // the switch.
        if (mSwitchSeekBarStorage != null && mSwitch != null) {
            if (mSwitchSeekBarStorage.isSwitchOn()) {
                mSwitch.setChecked(true);
            } else {
                mSwitch.setChecked(false);
            }
        }
        if (mSwitch != null) {
            // Passes true for the init flag so that binding never writes the switch state back to
            // storage.
            updateState(mSwitch.isChecked(), true);
        }
    }

    /**
     * isInitBindView separates a refresh during binding (true, nothing saved) from a user toggle
     * (false, switch state saved). The bar value itself is saved only when a drag ends.
     */
    public void updateState(boolean isChecked, boolean isInitBindView) {
        if (isChecked) {// on
            if (mSeekBar != null) {
                mSeekBar.setEnabled(true);
            }
            if (mSwitchSeekBarStorage != null) {
                int value = mSwitchSeekBarStorage.getValue(getKey());
                if (mSeekBar != null) {
                    // Negative stored values become 0. Values above the maximum are limited by
                    // SeekBar.setProgress itself.
                    mSeekBar.setProgress(value <= 0 ? 0 : value);
                }
                if (!isInitBindView) {
                    mSwitchSeekBarStorage.saveSwitchState(true);
                }
            }
        } else {// off
            // Turning the switch off disables the bar and shows 0, but the stored value is left as
            // it was, so switching back on restores it.
            if (mSwitchSeekBarStorage != null && !isInitBindView) {
                mSwitchSeekBarStorage.saveSwitchState(false);
            }
            if (mSeekBar != null) {
                mSeekBar.setEnabled(false);
                mSeekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // CompoundButton toggles its checked state before it calls click listeners, so isChecked()
        // here already holds the new state.
        updateState(mSwitch.isChecked(), false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mSwitchSeekBarStorage != null) {
            // Saves only when the drag ends, not on every step of the bar, and clamps the value
            // before saving.
            mSwitchSeekBarStorage.saveValue(checkVal(seekBar.getProgress()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes the user makes are left alone. Changes set from code are put back through
        // checkVal so the value stays between 0 and the maximum.
        if (!fromUser) {
            mSeekBar.setProgress(checkVal(progress));
        }
    }
}
