package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/**
 * Accepting an offered illness help (patientp): AcceptHelpXWActivity's screen posting to
 * /patientp_get.
 */
public class AcceptHelpDBActivity extends AcceptHelpXWActivity {

    public AcceptHelpDBActivity() {
        path = API.acceptHelpDBFunction;
    }
}
