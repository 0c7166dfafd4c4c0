/*
 * The host's part of a start: Robolectric stands in for the Android device here. Starts the market
 * stand-in (stubs/market) on the port that the app's setting names, launches TabMainActivity,
 * accepts the privacy dialog as a user would, waits for the list and prints what each row shows,
 * then stops the stand-in. Run from the project's root (see README); not part of the test suite.
 */
import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.ui.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.market_base_url)).getPort());
        Process market = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "stubs/market/MarketServer.java", port).redirectErrorStream(true).start();
        try {
            System.out.println(new BufferedReader(new InputStreamReader(market.getInputStream())).readLine());
            Activity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.btOpen).performClick();
            RecyclerView list = activity.findViewById(R.id.recycler);
            long end = System.currentTimeMillis() + 20000;
            while ((list == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                list = activity.findViewById(R.id.recycler);
            }
            System.out.println("name | publisher | size | rating | button");
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(text(row, R.id.tv_name) + " | " + text(row, R.id.tv_publisher) + " | "
                        + text(row, R.id.tv_size) + " | " + ((RatingBar) row.findViewById(R.id.rating)).getRating()
                        + " | " + text(row, R.id.status));
            }
        } finally {
            market.destroy();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
