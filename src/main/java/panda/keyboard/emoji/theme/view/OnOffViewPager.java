/*
 * ViewPager subclass that adds no behaviour: its only constructor passes context and attributes
 * straight to ViewPager.
 */
package panda.keyboard.emoji.theme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class OnOffViewPager extends ViewPager {

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
