package com.zalmelio.market.activity.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.FakeMarket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class APPDetailActivityTest {
    @Rule
    public final FakeMarket market = new FakeMarket();

    private static String comment(String nick, int point) {
        return "{\"nickname\":\"" + nick + "\",\"updateTime\":1767268800000,\"device\":\"Pixel\",\"versionName\":\"1.0\","
                + "\"pointValue\":" + point + ",\"commentValue\":\"text " + nick + "\"}";
    }

    private RecyclerView open(final Callable<Boolean> shown) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APPDetailActivity.class).putExtra("id", "7");
        final RecyclerView list = Robolectric.buildActivity(APPDetailActivity.class, intent).setup().get()
                .findViewById(R.id.recycler);
        FakeMarket.await(shown != null ? shown : new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter() != null; }
        });
        assertEquals("/comments?id=7", market.server.takeRequest().getPath());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSummaryAndTheComments() throws Exception {
        market.comments = "{\"list\":[" + comment("a", 5) + "," + comment("b", 5) + "," + comment("c", 4)
                + "],\"score\":4.666,\"pointCount\":3,\"point1Count\":0,\"point2Count\":0,\"point3Count\":0,"
                + "\"point4Count\":1,\"point5Count\":2}";
        RecyclerView list = open(null);
        FakeMarket.await(new Callable<Boolean>() {
            public Boolean call() { return list.getChildCount() == 3; }
        });
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.title_layout).getVisibility());
        assertEquals("4.7 3份评论", text(first, R.id.title_score) + " " + text(first, R.id.content_count));
        int[] bars = {R.id.content_pb1, R.id.content_pb2, R.id.content_pb3, R.id.content_pb4, R.id.content_pb5};
        int[] percents = {R.id.pb_percent1, R.id.pb_percent2, R.id.pb_percent3, R.id.pb_percent4, R.id.pb_percent5};
        String[] expected = {"66 66.67%", "33 33.33%", "0 0.00%", "0 0.00%", "0 0.00%"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], ((ProgressBar) first.findViewById(bars[i])).getProgress() + " " + text(first, percents[i]));
        }
        String[] nicks = {"a", "b", "c"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(nicks[i] + " 2026/01/01 Pixel 版本:1.0 text " + nicks[i], text(row, R.id.nick_name) + " "
                    + text(row, R.id.time) + " " + text(row, R.id.device) + " " + text(row, R.id.version) + " "
                    + text(row, R.id.content));
            assertEquals(i < 2 ? 5f : 4f, ((RatingBar) row.findViewById(R.id.content_rating)).getRating(), 0f);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.title_layout).getVisibility());
        }
    }

    @Test
    public void anAppWithoutCommentsShowsNoRows() throws Exception {
        market.comments = "{\"list\":[],\"score\":0,\"pointCount\":0}";
        assertEquals(0, open(null).getAdapter().getItemCount());
    }

    @Test
    public void aFailedFetchShowsAToast() throws Exception {
        market.code = 500;
        open(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; }
        });
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
