package com.zalmelio.market.activity.utils;

import com.zalmelio.market.activity.FakeMarket;
import com.zalmelio.market.activity.MyApplication;
import com.zalmelio.market.activity.bean.AppInfo;
import com.zalmelio.market.activity.bean.AppInfoList;
import com.zalmelio.market.activity.bean.ContentBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    @Rule
    public final FakeMarket market = new FakeMarket();

    @Test
    public void fetchesAPageOfApps() throws Exception {
        market.apps = "{\"hasMore\":true,\"appinfos\":[{\"id\":\"7\",\"url\":\"http://h/app/7\",\"downloadUrl\":\"\","
                + "\"packageName\":\"p.q\",\"displayName\":\"名\",\"icon\":\"http://h/i.png\",\"publisherName\":\"Pub\","
                + "\"apkSize\":3145728,\"ratingScore\":4.5,\"versionName\":\"1.2\"},{\"id\":\"8\"}]}";
        AppInfoList list = DataHelper.getInstance().getAppList(MyApplication.appContext, 2);
        assertTrue(list.getHasMore());
        assertEquals(2, list.getAppinfos().size());
        AppInfo app = list.getAppinfos().get(0);
        assertEquals("7 http://h/app/7 p.q 名 http://h/i.png Pub 3145728 4.5 1.2", app.getId() + " " + app.getUrl()
                + " " + app.getPackageName() + " " + app.getDisplayName() + " " + app.getIcon() + " "
                + app.getPublisherName() + " " + app.getApkSize() + " " + app.getRatingScore() + " " + app.getVersionName());
        HttpUrl asked = market.server.takeRequest().getRequestUrl();
        assertEquals("/apps 2 18 2", asked.encodedPath() + " " + asked.queryParameter("listtype") + " "
                + asked.queryParameter("pn") + " " + asked.queryParameter("page"));
    }

    @Test
    public void fetchesAnAppsComments() throws Exception {
        market.comments = "{\"list\":[{\"nickname\":\"n\",\"updateTime\":1767225600000,\"device\":\"d\","
                + "\"versionName\":\"1.0\",\"pointValue\":4,\"commentValue\":\"c\"}],\"score\":4.0,\"pointCount\":1,"
                + "\"point1Count\":0,\"point2Count\":0,\"point3Count\":0,\"point4Count\":1,\"point5Count\":0}";
        ContentBean bean = DataHelper.getInstance().getComments(MyApplication.appContext, "7");
        assertEquals("n 1767225600000 d 1.0 4.0 c", bean.getList().get(0).getNickname() + " "
                + bean.getList().get(0).getUpdateTime() + " " + bean.getList().get(0).getDevice() + " "
                + bean.getList().get(0).getVersionName() + " " + bean.getList().get(0).getPointValue() + " "
                + bean.getList().get(0).getCommentValue());
        assertEquals("4.0 1 1 0", bean.getScore() + " " + bean.getPointCount() + " " + bean.getPoint4Count() + " "
                + bean.getPoint5Count());
        assertEquals("7", market.server.takeRequest().getRequestUrl().queryParameter("id"));
    }

    @Test
    public void aFailedFetchThrows() throws Exception {
        market.code = 500;
        try {
            DataHelper.getInstance().getAppList(MyApplication.appContext, 1);
            fail();
        } catch (IOException expected) {
        }
        market.server.shutdown();
        try {
            DataHelper.getInstance().getComments(MyApplication.appContext, "7");
            fail();
        } catch (IOException expected) {
        }
    }
}
