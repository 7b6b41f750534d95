package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class DetailsPKActivityTest extends AppTest {

    @Test
    public void povertyShowsItsDonorsAndTheirList() throws Exception {
        register("13811000011", "secret");
        String id = call("/poor", login("13811000011", "secret"), "title", "助小红上学", "info", "家中困难", "target", "500",
                "poor_name", "小红", "leader", "李四", "leader_phone", "13811000019").getJSONObject("data").getString("id");
        register("13811000012", "secret");
        String token = login("13811000012", "secret");
        topUp(token, 100);
        call("/poor_get", token, "task_id", id, "money", "30", "content", "加油");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        DetailsPKActivity activity = show(DetailsPKActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsPKActivity.class).putExtra("id", id));
        TextView num = activity.findViewById(R.id.tv_num);
        until(() -> num.getText().toString().equals("帮助了1次"));
        assertEquals("被资助人姓名：小红  负责人姓名：李四", ((TextView) activity.findViewById(R.id.tv_zz_name)).getText().toString());
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_now)).getText().toString());

        activity.findViewById(R.id.ll_all).performClick();
        HelpListActivity list = show(HelpListActivity.class, nextStarted());
        ListView lv = list.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("13811000012", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30 元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("加油", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
