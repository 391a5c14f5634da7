package panda.keyboard.emoji.lottery.ui.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The steps of a {@link LotteryStepView}: each step's views, made on demand.
 */
public abstract class BaseStepAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract Object getItem(int position);

    /** The times the action must be done to reach the step. */
    public abstract int getStepNum(int position);

    public abstract View createIconView(int position, ViewGroup parent);

    /** May be null: the step then shows no number. */
    public abstract View createNumView(int position, ViewGroup parent);

    public abstract View createCheckView(int position, ViewGroup parent);

    public abstract int getCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
