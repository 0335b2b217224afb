package app.fenvedex.amdehaymanot.Activities;

/**
 * The Afaan Oromoo home as the second language picker names it.
 */
public class OromoActivity extends MainActivityOromo {
}
