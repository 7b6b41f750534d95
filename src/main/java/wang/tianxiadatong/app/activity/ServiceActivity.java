package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/**
 * Customer service: the chat page API.CustomerService in WebActivity's page. Started with no
 * extras.
 */
public class ServiceActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "客服";
    }

    @Override
    protected String getPageUrl() {
        return API.CustomerService;
    }
}
