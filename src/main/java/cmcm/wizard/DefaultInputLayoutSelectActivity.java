/*
 * Shows keyboard layouts in a two-column grid and waits for the button, since back is disabled.
 * The button runs openThemeCenter and then finishes the screen. openThemeCenter turns off the
 * new-user guide flag and starts the theme center screen in this package. It also binds the
 * keyboard service to report whether position 0 was the chosen layout. That report arrives later,
 * through a connection held by the application context, and reads the adapter's selection only at
 * that moment.
 */
package cmcm.wizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.inputmethod.choosekeyboard.ChooseKeyboardService;
import com.android.inputmethod.latin.LatinSettings;

public class DefaultInputLayoutSelectActivity extends Activity {
    private RecyclerView recyclerView;
    private LayoutAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_theme_default);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.wizard_theme_recycler);
        ((TextView) this.findViewById(R.id.wizard_title)).setText(R.string.wizard_select_layout);
        this.recyclerView.setVerticalScrollBarEnabled(false);
        this.adapter = new LayoutAdapter(this);
        // A span count of 2 places two layout items on each row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(manager);
        // Only left and right padding is set, both from the same dimension; top and bottom stay 0.
        this.recyclerView.setPadding(this.getResources().getDimensionPixelSize(R.dimen.theme_category_color_item_padding), 0, this.getResources().getDimensionPixelSize(R.dimen.theme_category_color_item_padding), 0);
        this.recyclerView.setAdapter(this.adapter);
        ((Button) this.findViewById(R.id.wizard_theme_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // openThemeCenter must run before finish so the bind and the start request are
                // made while this activity is still alive.
                DefaultInputLayoutSelectActivity.this.openThemeCenter();
                DefaultInputLayoutSelectActivity.this.finish();
            }
        });
    }

    public void openThemeCenter() {
        Intent intent = new Intent();
        intent.setPackage(this.getPackageName());
        intent.setAction("cmcm.keyboard.theme.center_cn");
        Prefs.put(this, "key_new_user_guide_enable", Boolean.valueOf(false));
        // Report the chosen layout to the keyboard service, then unbind right away. The binding is
        // the application's, since this screen finishes before the connection is made.
        this.getApplicationContext().bindService(new Intent(this, ChooseKeyboardService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LatinSettings settings = LatinSettings.Stub.asInterface(binder);
                try {
                    // Position 0 maps to true and any other position to false, read when the
                    // connection arrives rather than when the button was pressed.
                    settings.setFirstLayoutSelected(DefaultInputLayoutSelectActivity.this.adapter.getSelectedPosition() == 0);
                }
                catch(RemoteException e) {
                    // A failed remote call is only logged; the finally block still unbinds.
                    e.printStackTrace();
                }
                finally {
                    // Unbinds this same connection from the application context, matching the
                    // context that bound it.
                    DefaultInputLayoutSelectActivity.this.getApplicationContext().unbindService(this);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The intent names only this package and an action, so the target screen is resolved from
        // this app's own components.
        this.startActivity(intent);
    }

    /**
     * Empty body swallows the back key, leaving the button as the only way out.
     */
    @Override public void onBackPressed() {
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
