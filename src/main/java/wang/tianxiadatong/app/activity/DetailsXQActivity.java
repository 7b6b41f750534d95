package wang.tianxiadatong.app.activity;

/**
 * A request's detail before it is taken (pickup, seek or help: extras "type" 0..2 and "id"):
 * AcceptXQActivity's screen, whose button takes the task (接单) instead of opening its voucher.
 */
public class DetailsXQActivity extends AcceptXQActivity {

    @Override
    protected boolean taken() {
        return false;
    }
}
