package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/**
 * Accepting an offered poverty help (poorp): AcceptHelpXWActivity's screen posting to
 * /poorp_get.
 */
public class AcceptHelpPKActivity extends AcceptHelpXWActivity {

    public AcceptHelpPKActivity() {
        path = API.acceptHelpPKFunction;
    }
}
