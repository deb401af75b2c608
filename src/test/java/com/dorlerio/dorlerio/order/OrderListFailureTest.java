/*
 * Drives every order list into a failed load after the session's token is expired, and waits each
 * time for the list's last row to become the retry footer. The lists are the factory, design and
 * supply searches, the bid list of an order for each of three roles, and both tabs of the manage
 * screen. It then logs in again and taps the progress tab's footer, expecting that list to load in
 * full.
 */
package com.dorlerio.dorlerio.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.order.activity.CompleteBidOrderActivity;
import com.dorlerio.dorlerio.order.activity.OrderManageActivity;
import com.dorlerio.dorlerio.order.activity.SearchDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchSupplyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** B36-B40: an order list whose load the server refuses says so in its footer (the factory search with a toast too); a tap on the footer asks again. */
@RunWith(DorlerioTestRunner.class)
public class OrderListFailureTest {

    /**
     * The footer is the adapter wrapper's last row (item count minus one). A list counts as failed
     * only when that row is a TextView whose text is exactly "加载失败，点击重试" (load failed, tap to
     * retry).
     */
    private static boolean failed(GeneralListView list) {
        View footer = Screens.row(list, list.getWrapper().getItemCount() - 1);
        return footer instanceof TextView && "加载失败，点击重试".equals(((TextView) footer).getText().toString());
    }

    @Test
    public void eachListSaysItsLoadFailedAndTheFooterRetries() throws Exception {
        Session.login("13650050021", "pw5021", "processing");
        // Expired right after login, so the loads below are refused until the second login further
        // down.
        Factories.expireToken();
        SearchFactoryOrderActivity factory = Screens.open(new Intent(Screens.context(), SearchFactoryOrderActivity.class));
        // The factory search is the only screen here checked for a toast. Its footer is asserted
        // only once the toast shows, so its load has already returned.
        Await.until(() -> "信息获取失败，请重新登录或检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(failed((GeneralListView) factory.findViewById(R.id.order_search_factory_list)));
        SearchDesignOrderActivity design = Screens.open(new Intent(Screens.context(), SearchDesignOrderActivity.class));
        Await.until(() -> failed((GeneralListView) design.findViewById(R.id.order_search_design_list)));
        GeneralListView supplies = OrderSearchTest.tab(Screens.open(new Intent(Screens.context(), SearchSupplyOrderActivity.class)), "");
        Await.until(() -> failed(supplies));
        // Each role opens its own bid screen on the same order id, and all three must end in the
        // failed footer.
        for (String role : new String[]{"factory", "design", "supply"}) {  // an order gone meanwhile
            CompleteBidOrderActivity bids = Screens.open(new Intent(Screens.context(), CompleteBidOrderActivity.class)
                    .putExtra(CompleteBidOrderActivity.C_BID_ROLE, role).putExtra(CompleteBidOrderActivity.OID, "999999"));
            Await.until(() -> failed((GeneralListView) bids.findViewById(R.id.complete_bid_order_list)));
        }
        OrderManageActivity manage = Screens.open(new Intent(Screens.context(), OrderManageActivity.class));
        GeneralListView history = Screens.manageTab(manage, 1);
        Await.until(() -> failed(history));
        // Progress is opened last because its failed list is the one retried below.
        GeneralListView progress = Screens.manageTab(manage, 0);
        Await.until(() -> failed(progress));

        Session.login("13650050021", "pw5021", "processing");  // logged in again
        // A failed list holds no order rows, so its item count is 1 and the footer's index (count
        // minus one) is 0.
        Screens.row(progress, 0).performClick();  // the footer
        Await.until(() -> Screens.loadedAll(progress));
    }
}
