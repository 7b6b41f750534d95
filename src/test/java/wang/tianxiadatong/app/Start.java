package wang.tianxiadatong.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wang.tianxiadatong.app.activity.WelComeActivity;

/**
 * The start (README): the server's stand-in, then the launcher, WelComeActivity, until it opens its
 * next screen; once the home tab's category list shows its rows, it prints the screen's class and
 * texts and draws it to target/start-<screen>.png.
 * Run with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        show(WelComeActivity.class);
        Intent next = nextStarted();
        Activity screen = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // the home tab's category list fills from the server's answers: wait until it shows its rows
        ListView kinds = screen.findViewById(R.id.homeTypeListView);
        until(() -> kinds == null || kinds.getChildCount() > 0);
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
