package app.fenvedex.amdehaymanot.Activities;

import app.fenvedex.amdehaymanot.Activities.basicteaching.BasicTeachingMainActivity;

/**
 * The home's "resource" card opens the basic-teaching course here.
 */
public class ProfileActivity extends BasicTeachingMainActivity {
}
