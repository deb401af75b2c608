/*
 * Drives the order search screens under Robolectric for each role that has one. A clothing user
 * publishes orders through OrderApi, then a processing, designer or supplier user logs in and
 * reaches the search screen, by the main menu's centre button or by a direct intent. The test
 * types a keyword and checks the rows the list holds and the intent that a tapped row starts. The
 * helpers here choose spinner entries from their popup, wait until no GeneralListView in the view
 * tree is mid-load before searching, and find a supply tab's list by its fragment argument. Each
 * test uses its own keyword prefix, so the counts it awaits take in only its own orders.
 */
package com.dorlerio.dorlerio.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.custom.view.NiceSpinner;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.order.activity.DesignOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.LimSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.NomSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OtherSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.SearchDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchSupplyOrderActivity;
import com.dorlerio.dorlerio.order.activity.SupplyOrderProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B33-B35: searching orders by the role of the logged-in user, with the filters and paging the screens send. */
@RunWith(DorlerioTestRunner.class)
public class OrderSearchTest {

    /** Picks an entry of a NiceSpinner from its drop-down. */
    static void choose(Activity a, int spinner, int position) {
        // Clicking the spinner opens its drop-down as a popup window, and that popup's content
        // view is the ListView of entries, so position counts from 0 in that list.
        a.findViewById(spinner).performClick();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // No row view is passed, and the position doubles as the item id.
        entries.performItemClick(null, position, position);
    }

    /**
     * The list fills after this returns, so callers still wait on the row count they expect.
     */
    static void search(Activity a, int field, int button, String keyword) throws Exception {
        // The screen's opening pages are in before the keyword is sent: a late one would overtake the search.
        Await.until(() -> !loading(a.getWindow().getDecorView()));
        ((EditText) a.findViewById(field)).setText(keyword);
        a.findViewById(button).performClick();
    }

    /** Whether a list of this view tree still waits for a page. */
    static boolean loading(android.view.View v) throws Exception {
        // The walk stops at the first GeneralListView and does not look inside it; its private
        // loadState is read by reflection, and only a value of 1 counts as waiting.
        if (v instanceof GeneralListView) {
            java.lang.reflect.Field state = GeneralListView.class.getDeclaredField("loadState");
            state.setAccessible(true);
            return state.getInt(v) == 1;
        }
        // The condition checks the instanceof on each turn, so a plain View runs no iteration and
        // yields false; the first loading descendant ends the walk with true.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (loading(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list of the supply search tab of this type. */
    static GeneralListView tab(SearchSupplyOrderActivity search, String type) {
        // Idling the main looper first lets pending fragment transactions commit, so a tab opened
        // just before is in the manager's list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its type in the "search_type" argument, and the tab of all
            // kinds uses the empty string; a fragment without arguments would throw here.
            if (type.equals(f.getArguments().getString("search_type"))) {
                return (GeneralListView) f.getView().findViewById(R.id.order_search_supply_list);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void processingFindsFactoryOrdersByKeywordAndEveryFilter() throws Exception {
        // Three orders share the keyword K33A: normal orders of 400 due in 2 days and 900 due in
        // 5, and an "other" order of 3000 over 10 days.
        Session.login("13580000011", "pw0011", "clothing");
        String cheap = Screens.normal("400", Screens.inDays(2), "K33A 衬衫");
        Screens.normal("900", Screens.inDays(5), "K33A 外套");
        Screens.other("3000", 10, "K33A 钉扣");
        Session.login("13580000012", "pw0012", "processing");
        SearchFactoryOrderActivity search = Screens.open(Screens.fromMenu(2));
        GeneralListView list = (GeneralListView) search.findViewById(R.id.order_search_factory_list);

        search(search, R.id.search_factory_order_edittext_search, R.id.search_factory_order_button_search, "K33A");
        Await.until(() -> Screens.count(list) == 3);
        choose(search, R.id.search_factory_spinner_subRole, 2);  // 加工配套: the "other" orders
        Await.until(() -> Screens.count(list) == 1);
        choose(search, R.id.search_factory_spinner_subRole, 1);  // 加工厂
        Await.until(() -> Screens.count(list) == 2);
        choose(search, R.id.search_factory_spinner_deadline, 2);  // 4 to 6 days
        Await.until(() -> Screens.count(list) == 1);
        // Of the two 加工厂 orders, only the 900 one, due in 5 days, lies in the 4 to 6 day range.
        assertEquals("900", text(Screens.row(list, 0), R.id.item_search_factory_design_textview_amount));
        // Entry 0 lifts the deadline filter while the sub-role filter stays, so both 加工厂 orders
        // return.
        choose(search, R.id.search_factory_spinner_deadline, 0);
        Await.until(() -> Screens.count(list) == 2);
        choose(search, R.id.search_factory_spinner_amount, 1);  // less than 500
        // The amount is checked as well as the count, because a count of 1 alone would also pass
        // on the earlier result that still shows the 900 order.
        Await.until(() -> Screens.count(list) == 1 && text(Screens.row(list, 0), R.id.item_search_factory_design_textview_amount).equals("400"));

        // The started intent is read off the activity's shadow and its extras are compared; no
        // profile screen is built.
        Screens.row(list, 0).findViewById(R.id.search_factory_list_item_root).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(NomSearchFactoryOrderProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(cheap, profile.getStringExtra(NomSearchFactoryOrderProfileActivity.OID));
        assertEquals("other", profile.getStringExtra(NomSearchFactoryOrderProfileActivity.OWNER));
        assertEquals("0", profile.getStringExtra(NomSearchFactoryOrderProfileActivity.SEARCH_SHOW_TYPE));
    }

    @Test
    public void eachKindOfFactoryOrderOpensItsOwnDetailScreen() throws Exception {
        Session.login("13580000013", "pw0013", "clothing");
        // The user is verified and given 2000 before publishing, ahead of the guaranteed order
        // with its credit of 1000.
        Screens.verifiedWithMoney("13580000013", "2000");
        // Both arrays follow the order of publishing (other, guaranteed, normal), so screens[k] is
        // the detail screen expected for ids[k].
        String[] ids = {Screens.other("50", 2, "K33B 其他"), Screens.guaranteed(1000, "60", "K33B 担保"), Screens.normal("70", Screens.inDays(3), "K33B 常规")};
        Class<?>[] screens = {OtherSearchFactoryOrderProfileActivity.class, LimSearchFactoryOrderProfileActivity.class, NomSearchFactoryOrderProfileActivity.class};
        Session.login("13580000014", "pw0014", "processing");
        SearchFactoryOrderActivity search = Screens.open(new Intent(Screens.context(), SearchFactoryOrderActivity.class));
        GeneralListView list = (GeneralListView) search.findViewById(R.id.order_search_factory_list);
        search(search, R.id.search_factory_order_edittext_search, R.id.search_factory_order_button_search, "K33B");
        Await.until(() -> Screens.count(list) == 3);
        for (int i = 0; i < 3; i++) {  // newest first
            Screens.row(list, i).findViewById(R.id.search_factory_list_item_root).performClick();
            Intent profile = shadowOf(search).getNextStartedActivity();
            // Row i holds the order published at index 2 - i: row 0 is the normal order, published
            // last, and row 2 is the "other" order.
            assertEquals(screens[2 - i].getName(), profile.getComponent().getClassName());
            assertEquals(ids[2 - i], profile.getStringExtra("oid"));
        }
    }

    @Test
    public void designerFindsDesignOrdersPageByPage() throws Exception {
        Session.login("13580000015", "pw0015", "clothing");
        // Eleven design orders carry K34: number 1 is published first, then numbers 2 to 11.
        String first = Screens.design("K34 款式 1", "第一件");
        for (int i = 2; i <= 11; i++) {
            Screens.design("K34 款式 " + i, "描述");
        }
        Session.login("13580000016", "pw0016", "designer");
        SearchDesignOrderActivity search = Screens.open(Screens.fromMenu(2));
        GeneralListView list = (GeneralListView) search.findViewById(R.id.order_search_design_list);
        search(search, R.id.search_design_order_edittext_search, R.id.search_design_order_button_search, "K34");
        // The first page brings ten rows here, and the eleventh comes only with the next page.
        Await.until(() -> Screens.count(list) == 10);
        Screens.scrollToEnd(list);  // the footer coming into view asks for page 2
        Await.until(() -> Screens.count(list) == 11);

        // Row 10, the last one in a newest-first list, is the first order published.
        android.view.View oldest = Screens.row(list, 10);
        assertEquals("K34 款式 1", text(oldest, R.id.item_search_order_design_textview_title));
        oldest.findViewById(R.id.search_design_list_item_root).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(DesignOrderProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first, profile.getStringExtra(DesignOrderProfileActivity.OID));
        assertEquals("1", profile.getStringExtra(DesignOrderProfileActivity.OWNER));
        assertEquals("search", profile.getStringExtra(DesignOrderProfileActivity.ENTER));
        assertEquals("2", profile.getStringExtra(DesignOrderProfileActivity.SUBCHECK));
    }

    @Test
    public void supplierFindsSupplyOrdersByKeywordAndByKind() throws Exception {
        Session.login("13580000017", "pw0017", "clothing");
        // Two supply orders carry K35 (fabric 棉布 and machine 平缝机); the third is fabric without the
        // keyword.
        String fabric = Screens.supply("fabric", "K35 棉布");
        Screens.supply("machine", "K35 平缝机");
        Screens.supply("fabric", "牛仔布");
        Session.login("13580000018", "pw0018", "supplier");
        SearchSupplyOrderActivity search = Screens.open(Screens.fromMenu(2));
        search(search, R.id.search_supply_order_edittext_search, R.id.search_supply_order_button_search, "K35");
        // The empty type names the tab of all kinds, which shows both keyword orders.
        GeneralListView all = tab(search, "");
        Await.until(() -> Screens.count(all) == 2);

        // tab() idles the looper after this click, so the fabric tab's fragment is there to be
        // found.
        search.findViewById(R.id.search_supply_order_fabric).performClick();
        GeneralListView fabrics = tab(search, "fabric");  // the fabric orders with the keyword searched
        // Waiting for the footer's last-page text before counting keeps the count from being read
        // mid-load; the single row left shows that 牛仔布 is cut out by the keyword and 平缝机 by the
        // kind.
        Await.until(() -> Screens.loadedAll(fabrics));
        assertEquals(1, Screens.count(fabrics));
        android.view.View row = Screens.row(fabrics, 0);
        assertEquals("K35 棉布", text(row, R.id.item_search_supply_order_textview_title));
        row.findViewById(R.id.search_supply_list_item_root).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(SupplyOrderProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fabric, profile.getStringExtra(SupplyOrderProfileActivity.OID));
    }

    @Test
    public void clothingHasNoOrderSearch() throws Exception {
        Session.login("13580000019", "pw0019", "clothing");
        // For the clothing role the menu's search item starts no screen and shows this toast
        // instead.
        assertEquals(null, Screens.fromMenu(2));
        assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());
    }
}
