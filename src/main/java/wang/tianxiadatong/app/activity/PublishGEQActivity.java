package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

/** Thanks someone on the gratitude wall (感恩墙), with a reward for clues; the wall names the poster. */
public class PublishGEQActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "感恩墙";
    }

    @Override
    protected String path() {
        return API.publishGNQFunction;
    }

    @Override
    protected void fields() {
        field(R.id.f_content, "内容", "content", TEXT);
        field(R.id.f_amount, "提供线索奖", "money", NUMBER);
        field(R.id.f_price, "感恩", "price", NUMBER);
        field(R.id.f_phone, "联系电话", "phone", PHONE);
    }
}
