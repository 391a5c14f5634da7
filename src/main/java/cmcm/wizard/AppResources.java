package cmcm.wizard;

/**
 * Resources that the wizard's GL views use.
 */
public class AppResources {

    public static class WizardResources {
        public static final int wizard_bg = R.drawable.wizard_bg;
    }
}
