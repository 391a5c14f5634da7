package cmcm.wizard;

import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import cmcm.wizard.object3d.WizardActivity;

import com.cmcm.keyboard.theme.utils.ThemeFragmentHelper;

/**
 * The setup wizard: turn the keyboard on (step 0), switch to it (step 1), then go to the theme
 * center or finish (step 2). Each return to the screen shows the step the keyboard is at.
 */
public class SetupWizardActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();
        advanceStep(currentStep());
    }

    private int currentStep() {
        if (ThemeFragmentHelper.isKeyboardSetUp(this)) {
            return 2;
        }
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        return enabled != null && enabled.contains(getPackageName() + "/") ? 1 : 0;
    }

    @Override
    public void onNextStep() {
        if (currentStep() == 0) {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }
    }

    @Override
    public void onSkipStep() {
        advanceStep(2);
    }

    @Override
    public boolean canSkipStep() {
        return true;
    }
}
