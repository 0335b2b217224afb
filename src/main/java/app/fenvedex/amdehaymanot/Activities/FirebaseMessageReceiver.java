package app.fenvedex.amdehaymanot.Activities;

/**
 * Has no fields or methods.
 */
public class FirebaseMessageReceiver {}
