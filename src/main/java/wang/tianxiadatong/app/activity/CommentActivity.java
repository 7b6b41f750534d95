package wang.tianxiadatong.app.activity;

import android.os.Bundle;

import wang.tianxiadatong.app.model.Evaluate;
import wang.tianxiadatong.app.model.MyAccept;

/**
 * Evaluates the other side of a take (extra "item", a MyAccept: that side's user_id and the
 * task_log_id) with stars and a text: ReplyActivity's form, posted to /evaluation without a parent.
 */
public class CommentActivity extends ReplyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyAccept accept = (MyAccept) getIntent().getSerializableExtra("item");
        if (accept != null) {
            Evaluate item = new Evaluate();
            item.to_user_id = accept.user_id;
            item.task_log_id = accept.task_log_id;
            getIntent().putExtra("item", item);
        }
        super.onCreate(savedInstanceState);
    }
}
