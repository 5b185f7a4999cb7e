package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import app.market.MarketLauncher;
import app.market.PromoApp;
import app.util.PromoAppLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The more-apps list, and the store order with its fallback page. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends AppTestBase {

    static final String HUAWEI = "com.huawei.appmarket";

    @Test
    public void moreAppsListsAppsNotInstalledAndTheDeveloperEntry() {
        install("com.torneto.snakeonscreen");
        install(HUAWEI);
        MainActivity main = menu(false);
        main.onClickMoreApps(null);
        assertEquals(2, ((ViewAnimator) main.findViewById(R.id.viewAnimator)).getDisplayedChild());
        ListView list = main.findViewById(R.id.listView_topApps);
        int last = PromoAppLists.ALL_APPS.size() - 1; // snake left out, developer entry added
        assertEquals(last + 1, list.getAdapter().getCount());
        assertEquals(PromoApp.virtualLighter.title, title(list, 0));
        assertEquals(app.getString(R.string.moreApps_j4fapps_title), title(list, last));

        shadowOf(list).performItemClick(0); // the store's web page: no store activity takes it
        assertEquals("https://appgallery.cloud.huawei.com/marketshare/app/C100382427", nextStarted(main).getDataString());
        shadowOf(list).performItemClick(last); // the store has no developer page: the fallback
        assertEquals("https://www.studio.example/appsgames/", nextStarted(main).getDataString());
    }

    @Test
    public void storesAreTriedInOrderThenTheFallbackUrl() throws Exception {
        assertEquals("https://fallback.example/", open(PromoApp.snakeOnScreen).getDataString());
        install("com.android.vending"); // not in ORDER_A
        assertEquals("https://fallback.example/", open(PromoApp.snakeOnScreen).getDataString());

        install(HUAWEI);
        install("com.sec.android.app.samsungapps");
        assertEquals("https://appgallery.cloud.huawei.com/marketshare/app/C100382403",
                open(PromoApp.snakeOnScreen).getDataString());
        // Without a product code the Huawei store is skipped; Samsung is asked by the other package.
        assertEquals("http://apps.samsung.com/appquery/appDetail.as?appId=com.just4funmobile.donthugme",
                open(PromoApp.dontHugMe).getDataString());
    }

    /** Through a launcher made afresh, so that it sees the stores installed now. */
    Intent open(PromoApp promo) throws Exception {
        reset();
        MarketLauncher.getInstance(app, "seller", PromoAppLists.NONE, "https://fallback.example/")
                .openAppDetails(app, promo, PromoAppLists.ORDER_A);
        return shadowOf(app).getNextStartedActivity();
    }

    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textview_title)).getText().toString();
    }
}
