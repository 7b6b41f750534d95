/*
 * Specializes QRBSActivity by overriding three hooks: the list route it loads, the title set after
 * the parent's setup, and the row tap, which hands the tapped QR's id to DetailsBZActivity.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.QR;

/**
 * The errands offered (帮人办事): QRBSActivity's list on the offers' route, its rows opening the
 * offer's detail.
 */
public class QRBSBZActivity extends QRBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set after super.onCreate, so this text is what the title shows once the parent's setup
        // has run.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("帮人办事");
    }

    @Override
    protected String listPath() {
        return API.getQRBSBZDataListFunction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is cast to QR; the detail screen gets "type" 2
        // together with that row's id.
        QR qr = (QR) parent.getItemAtPosition(position);
        startActivity(new Intent(this, DetailsBZActivity.class).putExtra("type", 2).putExtra("id", qr.id));
    }
}
