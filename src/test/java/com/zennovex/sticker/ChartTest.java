/*
 * Tests the chart screens end to end against the stub. Static helpers seed members, charts,
 * entries and shares through its API calls. Each test then logs in through the UI and checks the
 * chart list, the sticker board, what each permission shows, the chart dialogs and the history
 * tab. Data seeded before login is already in the first load; later changes show only after a pull
 * to refresh or a return from a screen. Checks go through waitUntil because the lists fill only
 * after the stub replies.
 */
package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.activity.StickerModifyActivity;
import com.zennovex.sticker.adapter.ChartHistoryBoardRvAdapter;
import com.zennovex.sticker.dialogfragment.ChartAddDialogFragment;
import com.zennovex.sticker.dialogfragment.ChartModifyDialogFragment;
import com.zennovex.sticker.fragment.ChartHistoryFragment;
import com.zennovex.sticker.fragment.ChartInfoListFragment;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.SharedPreferenceUtil.Key;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChartTest extends AppTestBase {
    /**
     * The application context, used to read the preferences the app writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the new chart's idx by taking the last row of the stub's charts table, which is the
     * row the insert just appended.
     */
    static String addChart(String memberIdx, String title, int goal) throws Exception {
        call("chart_insert", "member_idx", memberIdx, "title", title, "gole_count", String.valueOf(goal), "image_url", "");
        return stub.charts.get(stub.charts.size() - 1).get("idx");
    }

    /**
     * A negative qty records a removal. The note carries the qty, e.g. "note 3" for qty 3.
     */
    static void addEntry(String chartIdx, String memberIdx, int qty, String stickerIdx) throws Exception {
        call("chart_history_insert", "chart_idx", chartIdx, "member_idx", memberIdx, "qty", String.valueOf(qty),
                "sticker_idx", stickerIdx, "content", "note " + qty);
    }

    /**
     * As ownerManagerAndViewerSeeWhatTheyMayDo checks, permission 1 lets the member add and edit
     * entries, while 0 lets them only view.
     */
    static void share(String chartIdx, String ownerIdx, String nickname, int permission) throws Exception {
        call("chart_share_insert", "chart_idx", chartIdx, "member_idx", ownerIdx, "nickname", nickname, "permission", String.valueOf(permission));
    }

    /** kim's chart Reading, shared with lee as the permission gives and with park as viewer. */
    static String readingSharedWithLeeAndPark(int leePermission) throws Exception {
        // Members are added in this order, so row 0 of stub.members is the owner, which
        // ownerManagerAndViewerSeeWhatTheyMayDo relies on.
        String kim = addMember("kim", "pw");
        addMember("lee", "pw");
        addMember("park", "pw");
        String reading = addChart(kim, "Reading", 10);
        share(reading, kim, "lee", leePermission);
        share(reading, kim, "park", 0);
        return reading;
    }

    /** kim's Reading with kim's entry of 3, and lee's Piano shared with kim with lee's entry of 1; returns Piano. */
    static String historyOfKimAndLee() throws Exception {
        String kim = addMember("kim", "pw");
        String lee = addMember("lee", "pw");
        addEntry(addChart(kim, "Reading", 10), kim, 3, "1");
        String piano = addChart(lee, "Piano", 10);
        // The shared chart's only entry belongs to its owner, so the logged-in member's history
        // lists it under the owner's nickname.
        share(piano, lee, "kim", 1);
        addEntry(piano, lee, 1, "2");
        return piano;
    }

    /**
     * Waits until the chart list's ListView holds exactly rows items; a different count times out
     * after 15 seconds.
     */
    static ListView chartList(MainActivity main, int rows) {
        ListView list = fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class).getListView();
        waitUntil(() -> list.getCount() == rows);
        return list;
    }

    /** Opens the chart at the position of the chart list. */
    static StickerListActivity openChart(MainActivity main, int position, int rows) throws Exception {
        // performItemClick with a null view calls the list's item click listener for that
        // position, as a tap would.
        chartList(main, rows).performItemClick(null, position, 0);
        return next(main, StickerListActivity.class);
    }

    @SuppressWarnings("unchecked")
    static List<String> board(StickerListActivity chart, int cells) throws Exception {
        RecyclerView recyclerView = chart.findViewById(R.id.recyclerView);
        // The board's cells are read from the adapter's private data list: one sticker image URL
        // per filled cell, and null for an empty cell.
        Field data = ChartHistoryBoardRvAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        // Waiting for the item count first ensures this chart's board has loaded before its list
        // is read.
        waitUntil(() -> recyclerView.getAdapter().getItemCount() == cells);
        return (List<String>) data.get(recyclerView.getAdapter());
    }

    /**
     * After login the tab bar holds three tabs, each with an icon, and the ad on the first main
     * screen is hidden.
     */
    @Test
    public void mainScreenHasThreeTabsAndTheAdOnlyForKorean() throws Exception {
        String kim = addMember("kim", "pw");
        String reading = addChart(kim, "Reading", 10);
        for (int i = 0; i < 3; i++) {
            addEntry(reading, kim, 1, "1");
        }
        MainActivity main = login("kim", "pw");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // Waits until IsShowAd is stored as true, so both activities built below start with the
        // flag already on and differ only by locale.
        waitUntil(() -> SharedPreferenceUtil.get(context, Key.IsShowAd, false));
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView).getVisibility());
        // The new qualifiers apply only to activities built afterwards; the ones built earlier
        // keep theirs.
        RuntimeEnvironment.setQualifiers("ko-rKR");
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView).getVisibility());

        // With no member in the shared config, a new MainActivity is expected to send the user
        // back to StarterActivity.
        YTAppConfig.getInstance().setMemberInfo(null);
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StarterActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartListShowsOwnAndSharedChartsAndRefreshes() throws Exception {
        String kim = addMember("kim", "pw");
        String lee = addMember("lee", "pw");
        addMember("park", "pw");
        String reading = addChart(kim, "Reading", 10);
        addEntry(reading, kim, 3, "1");
        // The other member's chart is shared with the logged-in member as viewer, so the list
        // holds one own chart and one shared chart.
        share(addChart(lee, "Piano", 20), lee, "kim", 0);
        MainActivity main = login("kim", "pw");
        ListView list = chartList(main, 2);
        View own = list.getAdapter().getView(0, null, list);
        assertEquals("Reading", text(own, R.id.textView_chart_title));
        // The count is zero-padded to two digits: 3 stickers against a goal of 10 print as
        // "(03/10)".
        assertEquals("(03/10)", text(own, R.id.textView_sticker_count));
        assertEquals(View.GONE, own.findViewById(R.id.textView_nickname).getVisibility());
        // An own chart hides the nickname and share count. The shared row shows the owner's
        // nickname and a share count of 1.
        assertEquals(View.GONE, own.findViewById(R.id.textView_share_count).getVisibility());
        View shared = list.getAdapter().getView(1, null, list);
        assertEquals("lee", text(shared, R.id.textView_nickname));
        assertEquals("1", text(shared, R.id.textView_share_count));
        assertEquals(View.GONE, fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class).requireView()
                .findViewById(R.id.textView_empty).getVisibility());

        // A chart added directly through the stub appears only after the pull, which raises the
        // row count from 2 to 3.
        addChart(kim, "Swimming", 5);
        pull(fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class).requireView().findViewById(R.id.srl_container));
        chartList(main, 3);
        // After the refresh, position 1 is still the shared chart, so the new own chart is listed
        // after it.
        assertEquals("Piano", text(openChart(main, 1, 3), R.id.textView_title));
    }

    /**
     * With no charts, the empty text becomes visible once the list has loaded.
     */
    @Test
    public void emptyChartListShowsTheEmptyText() throws Exception {
        addMember("kim", "pw");
        MainActivity main = login("kim", "pw");
        View view = fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class).requireView();
        waitUntil(() -> view.findViewById(R.id.textView_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newChartChecksTitleAndGoal() throws Exception {
        addMember("kim", "pw");
        MainActivity main = login("kim", "pw");
        ChartInfoListFragment list = fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class);
        click(list.requireView(), R.id.button_new_chart);
        View dialog = fragment(list.getChildFragmentManager(), ChartAddDialogFragment.class).requireView();
        ((SeekBar) dialog.findViewById(R.id.seekBar_goal_count)).setProgress(0);
        // Progress 0 shows as "0". Confirm checks the title before the goal: no title gives the
        // name toast, and a title with goal 0 gives the goal toast. Neither adds a chart.
        assertEquals("0", text(dialog, R.id.textView_goal_count));
        assertEquals("Fill in the name first.", toast(() -> click(dialog, R.id.button_confirm)));
        setText(dialog, R.id.editText_title, "Reading");
        assertEquals("Choose a goal of at least 1.", toast(() -> click(dialog, R.id.button_confirm)));
        assertTrue(stub.charts.isEmpty());

        ((SeekBar) dialog.findViewById(R.id.seekBar_goal_count)).setProgress(12);
        // The new chart takes progress 12 as its goal and lists as "(00/12)" because it has no
        // stickers.
        click(dialog, R.id.button_confirm);
        ListView rows = chartList(main, 1);
        assertEquals("(00/12)", text(rows.getAdapter().getView(0, null, rows), R.id.textView_sticker_count));
        assertEquals("Reading", stub.charts.get(0).get("title"));
    }

    @Test
    public void chartDialogsComeBackAfterTheProcessWasKilled() throws Exception {
        String kim = addMember("kim", "pw");
        addChart(kim, "Reading", 10);
        MainActivity main = login("kim", "pw");
        // The add dialog is open when the process is killed; the dialog class's and YTAppConfig's
        // static fields start empty in the recreated activity.
        click(fragment(main.getSupportFragmentManager(), ChartInfoListFragment.class).requireView(), R.id.button_new_chart);
        MainActivity restored = restoreAfterProcessDeath(main, ChartAddDialogFragment.class, YTAppConfig.class);
        // The dialog returns as a child of the recreated chart list fragment and can still add a
        // chart, which becomes row 1 of the table.
        ChartAddDialogFragment add = fragment(fragment(restored.getSupportFragmentManager(), ChartInfoListFragment.class)
                .getChildFragmentManager(), ChartAddDialogFragment.class);
        setText(add.requireView(), R.id.editText_title, "Piano");
        click(add.requireView(), R.id.button_confirm);
        // Dismissing the dialog detaches it, so isAdded turns false.
        waitUntil(() -> !add.isAdded());
        assertEquals("Piano", stub.charts.get(1).get("title"));

        StickerListActivity chart = openChart(restored, 0, 1);
        click(chart.getWindow().getDecorView(), R.id.button_modify);
        // Restored in StickerListActivity, the modify dialog still shows the chart's title and
        // goal even though YTAppConfig's statics were cleared.
        View modify = fragment(restoreAfterProcessDeath(chart, ChartModifyDialogFragment.class, YTAppConfig.class).getSupportFragmentManager(),
                ChartModifyDialogFragment.class).requireView();
        assertEquals("Reading", text(modify, R.id.editText_title));
        assertEquals("10", text(modify, R.id.textView_goal_count));
    }

    @Test
    public void boardPutsStickersInOrderTakesOffRemovalsAndPadsToTheGoal() throws Exception {
        String kim = addMember("kim", "pw");
        String reading = addChart(kim, "Reading", 10);
        // Expected board for Reading: placing 3 of sticker 1 and 2 of sticker 2 gives 1,1,1,2,2.
        // The removal of 1 takes the last one off, leaving 1,1,1,2, and six empty cells pad it to
        // the goal of 10. The total shown is 3 − 1 + 2 = 4.
        addEntry(reading, kim, 3, "1");
        addEntry(reading, kim, -1, "");
        addEntry(reading, kim, 2, "2");
        String piano = addChart(kim, "Piano", 2);
        // Piano has 4 stickers against a goal of 2, so its board has 4 cells: padding fills up to
        // the goal but never cuts below the count.
        addEntry(piano, kim, 4, "3");
        String empty = addChart(kim, "Empty", 3);
        // Empty has only a removal of 2. Its board doesn't go below zero and shows its goal of
        // three empty cells.
        addEntry(empty, kim, -2, "");
        MainActivity main = login("kim", "pw");

        // Charts are listed in the order they were added, so position 0 is Reading.
        StickerListActivity chart = openChart(main, 0, 3);
        // Sticker images are expected at the server's base URL followed by sticker/, the sticker
        // idx and .png.
        String one = stub.getBaseUrl() + "sticker/1.png";
        String two = stub.getBaseUrl() + "sticker/2.png";
        assertEquals(Arrays.asList(one, one, one, two, null, null, null, null, null, null), board(chart, 10));
        assertEquals("4", text(chart, R.id.textView_sticker_total_count));
        assertEquals("10", text(chart, R.id.textView_sticker_goal_count));
        assertEquals(View.GONE, chart.findViewById(R.id.textView_no_data).getVisibility());

        // The list button switches the recycler to one row per entry, in the order added. That
        // gives three rows, with the removal at position 1 shown as "x -1".
        click(chart.getWindow().getDecorView(), R.id.button_list);
        RecyclerView list = chart.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("x -1", text(row(list, 1), R.id.textView_sticker_count));

        assertEquals(4, board(openChart(main, 1, 3), 4).size());
        assertEquals(Arrays.asList(null, null, null), board(openChart(main, 2, 3), 3));
    }

    @Test
    public void ownerManagerAndViewerSeeWhatTheyMayDo() throws Exception {
        // Permission 1 makes the second member a manager, and the owner's entry of 1 gives the
        // board one sticker.
        addEntry(readingSharedWithLeeAndPark(1), stub.members.get(0).get("idx"), 1, "1");

        StickerListActivity owner = openChart(login("kim", "pw"), 0, 1);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.button_modify).getVisibility());
        assertEquals(View.VISIBLE, owner.findViewById(R.id.button_add).getVisibility());
        // The share button shows how many members the chart is shared with, here 2.
        assertEquals("2", text(owner, R.id.button_share));

        StickerListActivity manager = openChart(login("lee", "pw"), 0, 1);
        // The add button is waited for, not read at once, so the manager's view has had time to
        // load.
        waitUntil(() -> manager.findViewById(R.id.button_add).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manager.findViewById(R.id.button_modify).getVisibility());
        assertEquals("kim", text(manager, R.id.textView_nickname));
        click(manager.getWindow().getDecorView(), R.id.button_list);
        // A manager's tap on an entry row opens StickerModifyActivity; the viewer's same tap below
        // starts nothing.
        row(manager.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals(StickerModifyActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        StickerListActivity viewer = openChart(login("park", "pw"), 0, 1);
        // Waiting for the viewer's board to load first keeps the GONE checks from passing before
        // the screen is filled.
        board(viewer, 10);
        assertEquals(View.GONE, viewer.findViewById(R.id.button_add).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.button_modify).getVisibility());
        click(viewer.getWindow().getDecorView(), R.id.button_list);
        row(viewer.findViewById(R.id.recyclerView), 0).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void editChartThenDeleteItAndTheListsReload() throws Exception {
        String kim = addMember("kim", "pw");
        addChart(kim, "Reading", 10);
        MainActivity main = login("kim", "pw");
        StickerListActivity chart = openChart(main, 0, 1);
        click(chart.getWindow().getDecorView(), R.id.button_modify);
        View dialog = fragment(chart.getSupportFragmentManager(), ChartModifyDialogFragment.class).requireView();
        assertEquals("Reading", text(dialog, R.id.editText_title));
        assertEquals("10", text(dialog, R.id.textView_goal_count));
        // The modify dialog checks the same rules as the add dialog: an empty title first, then a
        // goal below 1.
        setText(dialog, R.id.editText_title, "");
        assertEquals("Fill in the name first.", toast(() -> click(dialog, R.id.button_confirm)));
        setText(dialog, R.id.editText_title, "Books");
        ((SeekBar) dialog.findViewById(R.id.seekBar_goal_count)).setProgress(0);
        assertEquals("Choose a goal of at least 1.", toast(() -> click(dialog, R.id.button_confirm)));
        ((SeekBar) dialog.findViewById(R.id.seekBar_goal_count)).setProgress(15);
        click(dialog, R.id.button_confirm);
        waitUntil(() -> "Books".equals(text(chart, R.id.textView_title)));
        assertEquals("15", text(chart, R.id.textView_sticker_goal_count));
        // The new goal is stored under gole_count as "15".
        assertEquals("15", stub.charts.get(0).get("gole_count"));

        click(chart.getWindow().getDecorView(), R.id.button_modify);
        click(fragment(chart.getSupportFragmentManager(), ChartModifyDialogFragment.class).requireView(), R.id.button_delete);
        // Delete asks for confirmation. Once confirmed, the chart screen finishes with RESULT_OK
        // and the chart is gone from the stub.
        confirmAlert();
        waitUntil(chart::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chart).getResultCode());
        assertTrue(stub.charts.isEmpty());
        // Requests are counted before the return, so only the reloads the result causes are
        // matched.
        int lists = stub.requests.size();
        returnTo(main, chart);
        // The return is expected to reload both the chart list and the history by the member's
        // idx; the chart list then shows no rows.
        waitUntil(() -> stub.requests.subList(lists, stub.requests.size()).containsAll(Arrays.asList(
                "chart_list_by_member_idx member_idx=" + kim, "chart_history_list_by_member_idx member_idx=" + kim)));
        chartList(main, 0);
    }

    @Test
    public void historyTabListsEveryEntryOfTheMembersCharts() throws Exception {
        String piano = historyOfKimAndLee();
        String kim = stub.members.get(0).get("idx");
        MainActivity main = login("kim", "pw");
        ChartHistoryFragment history = fragment(main.getSupportFragmentManager(), ChartHistoryFragment.class);
        RecyclerView list = history.requireView().findViewById(R.id.recyclerView);
        // Two entries are expected: the member's own entry on Reading and the owner's entry on the
        // shared Piano.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // IsShowAd is expected to be false right after the first history load and true after the
        // pull below.
        assertFalse(SharedPreferenceUtil.get(context, Key.IsShowAd, true));
        View mine = row(list, 0);
        assertEquals("Reading", text(mine, R.id.textView_chart_title));
        assertEquals("x 3", text(mine, R.id.textView_sticker_count));
        assertEquals(View.GONE, mine.findViewById(R.id.textView_nickname).getVisibility());
        View lees = row(list, 1);
        // Another member's entry hides the count and shows that member's nickname; an own entry
        // shows "x" and its qty without a nickname.
        assertEquals(View.GONE, lees.findViewById(R.id.textView_sticker_count).getVisibility());
        assertEquals("lee", text(lees, R.id.textView_nickname));
        assertEquals("Piano", text(lees, R.id.textView_chart_title));

        // An entry the logged-in member adds to the shared chart appears after the pull, making
        // three rows; tapping row 1 then opens Piano.
        addEntry(piano, kim, 2, "3");
        pull(history.requireView().findViewById(R.id.srl_container));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(SharedPreferenceUtil.get(context, Key.IsShowAd, false));
        row(list, 1).performClick();
        assertEquals("Piano", text(next(main, StickerListActivity.class), R.id.textView_title));
    }

    /**
     * With no entries, the history's empty text becomes visible once it has loaded.
     */
    @Test
    public void emptyHistoryShowsTheEmptyText() throws Exception {
        addMember("kim", "pw");
        View view = fragment(login("kim", "pw").getSupportFragmentManager(), ChartHistoryFragment.class).requireView();
        waitUntil(() -> view.findViewById(R.id.textView_empty).getVisibility() == View.VISIBLE);
    }
}
