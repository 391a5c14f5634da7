package cmcm.wizard;

/**
 * How the wizard numbers what it reports.
 */
public class WizardConfig {

    private static final WizardConfig INSTANCE = new WizardConfig();

    public static WizardConfig getInstance() {
        return INSTANCE;
    }

    /** Reported stages are this base plus the wizard's own stage or event number. */
    public int getStageBase() {
        return 100;
    }
}
