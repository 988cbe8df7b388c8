/*
 * Tests adding, editing and deleting sticker entries on a chart, and sharing a chart with other
 * members, all against the stub server. Charts and entries are seeded with helpers from ChartTest,
 * and the chart screen is opened after logging in. Each child screen is reached by a click and
 * then handed back with returnTo so the chart reloads. Results are checked in the stub's histories
 * and shares tables, and in the chart's views once waitUntil sees them change. Two tests kill and
 * restore the share screen to prove its dialogs come back with their state.
 */
package com.zennovex.sticker;

import static com.zennovex.sticker.ChartTest.addChart;
import static com.zennovex.sticker.ChartTest.addEntry;
import static com.zennovex.sticker.ChartTest.openChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.sticker.activity.ChartShareManagementActivity;
import com.zennovex.sticker.activity.StickerAddActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.activity.StickerModifyActivity;
import com.zennovex.sticker.dialogfragment.ChartShareDialogFragment;
import com.zennovex.sticker.dialogfragment.ChartShareModifyDialogFragment;

import java.util.Map;

import org.junit.Test;

public class StickerShareTest extends AppTestBase {

    /** Picks the sticker at the position of the grid and waits for its image from the stub. */
    private static void pick(android.app.Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView_sticker);
        // The grid fills asynchronously, so the click waits until all six stickers are loaded.
        waitUntil(() -> grid.getCount() == 6);
        ImageView image = screen.findViewById(R.id.imageView_sticker);
        // The previous drawable is kept so the wait ends only when the picked sticker's image
        // replaces it, not on an image already shown.
        Drawable before = image.getDrawable();
        grid.performItemClick(null, position, 0);
        waitUntil(() -> image.getDrawable() != null && image.getDrawable() != before);
    }

    /** Opens the chart's share screen. */
    private static ChartShareManagementActivity manageShares(StickerListActivity chart) throws Exception {
        click(chart.getWindow().getDecorView(), R.id.button_share);
        return next(chart, ChartShareManagementActivity.class);
    }

    /**
     * Opens the add screen from the chart's add button and returns it.
     */
    private static StickerAddActivity add(StickerListActivity chart) throws Exception {
        click(chart.getWindow().getDecorView(), R.id.button_add);
        return next(chart, StickerAddActivity.class);
    }

    @Test
    public void addStickerCountsUpAndDownAndTheChartReloads() throws Exception {
        String kim = addMember("kim", "pw");
        addChart(kim, "Reading", 10);
        StickerListActivity chart = openChart(login("kim", "pw"), 0, 1);
        StickerAddActivity add = add(chart);
        // Position 1 is stored as sticker_idx 2, as checked below.
        pick(add, 1);
        View view = add.getWindow().getDecorView();
        // The count starts at 1. One plus gives 2, three minus clicks give -1, and four plus
        // clicks give 3. Counts may go negative, and the saved qty is 3.
        assertEquals("1", text(view, R.id.textView_sticker_add_count));
        click(view, R.id.button_plus);
        assertEquals("2", text(view, R.id.textView_sticker_add_count));
        for (int i = 0; i < 3; i++) {
            click(view, R.id.button_minus);
        }
        assertEquals("-1", text(view, R.id.textView_sticker_add_count));
        for (int i = 0; i < 4; i++) {
            click(view, R.id.button_plus);
        }
        setText(view, R.id.editText_contents, "great");
        click(view, R.id.button_confirm);
        waitUntil(add::isFinishing);
        // The only entry carries qty 3, sticker 2 and the note.
        Map<String, String> entry = stub.histories.get(0);
        assertEquals("3", entry.get("qty"));
        assertEquals("2", entry.get("sticker_idx"));
        assertEquals("great", entry.get("content"));
        // Handing the add screen back makes the chart reload. The total becomes 3, and the third
        // board cell shows sticker 2's image from the stub.
        returnTo(chart, add);
        waitUntil(() -> "3".equals(text(chart, R.id.textView_sticker_total_count)));
        assertEquals(stub.getBaseUrl() + "sticker/2.png", ChartTest.board(chart, 10).get(2));

        // A second add screen still leaves just one sticker_list request once its grid is filled.
        StickerAddActivity none = add(chart);
        waitUntil(() -> ((GridView) none.findViewById(R.id.gridView_sticker)).getCount() == 6);
        assertEquals(1, stub.requests.stream().filter(r -> r.startsWith("sticker_list")).count());
        // Confirming without picking a sticker still adds an entry; the list then has two rows,
        // and row 1 shows the launcher icon.
        click(none.getWindow().getDecorView(), R.id.button_confirm);
        waitUntil(none::isFinishing);
        returnTo(chart, none);
        click(chart.getWindow().getDecorView(), R.id.button_list);
        RecyclerView list = chart.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        ImageView icon = row(list, 1).findViewById(R.id.image_view_sticker_icon);
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editEntryThenDeleteIt() throws Exception {
        String kim = addMember("kim", "pw");
        // Seeds one entry whose count is 3, as the modify screen shows when opened.
        addEntry(addChart(kim, "Reading", 10), kim, 3, "1");
        StickerListActivity chart = openChart(login("kim", "pw"), 0, 1);
        click(chart.getWindow().getDecorView(), R.id.button_list);
        RecyclerView list = chart.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        StickerModifyActivity modify = next(chart, StickerModifyActivity.class);
        View view = modify.getWindow().getDecorView();
        assertEquals("3", text(view, R.id.textView_sticker_add_count));
        assertEquals("note 3", text(view, R.id.editText_contents));
        // Picking position 2 stores sticker 3, and plus raises the count from 3 to 4 in the same
        // stub row.
        pick(modify, 2);
        click(view, R.id.button_plus);
        setText(view, R.id.editText_contents, "changed");
        click(view, R.id.button_confirm);
        waitUntil(modify::isFinishing);
        assertEquals("4", stub.histories.get(0).get("qty"));
        assertEquals("3", stub.histories.get(0).get("sticker_idx"));
        assertEquals("changed", stub.histories.get(0).get("content"));
        returnTo(chart, modify);
        waitUntil(() -> "4".equals(text(chart, R.id.textView_sticker_total_count)));

        // The same row is opened again, and delete asks for confirmation. After it the stub has no
        // entries and the total drops to 0.
        row(list, 0).performClick();
        StickerModifyActivity delete = next(chart, StickerModifyActivity.class);
        click(delete.getWindow().getDecorView(), R.id.button_delete);
        confirmAlert();
        waitUntil(delete::isFinishing);
        assertTrue(stub.histories.isEmpty());
        returnTo(chart, delete);
        waitUntil(() -> "0".equals(text(chart, R.id.textView_sticker_total_count)));
    }

    @Test
    public void shareByNicknameThenChangeAndRemoveIt() throws Exception {
        String kim = addMember("kim", "pw");
        addMember("lee", "pw");
        addChart(kim, "Reading", 10);
        StickerListActivity chart = openChart(login("kim", "pw"), 0, 1);
        ChartShareManagementActivity management = manageShares(chart);
        management.onClickDoChartShare(null);
        View dialog = fragment(management.getSupportFragmentManager(), ChartShareDialogFragment.class).requireView();
        // An empty nickname and an unknown nickname each get their own message before any share is
        // made.
        assertEquals("Fill in the name first.", toast(() -> click(dialog, R.id.button_confirm)));
        setText(dialog, R.id.editText_nickname, "nobody");
        assertEquals("No member has that nickname.", toast(() -> click(dialog, R.id.button_confirm)));
        setText(dialog, R.id.editText_nickname, "lee");
        RadioGroup rights = dialog.findViewById(R.id.radioGroup_right);
        // The second radio button is the Manager right, stored as permission 1.
        rights.check(rights.getChildAt(1).getId());
        click(dialog, R.id.button_confirm);
        ListView shares = management.findViewById(R.id.listView);
        waitUntil(() -> shares.getCount() == 1);
        // Builds row 0 from the adapter to read its nickname and right.
        View row = shares.getAdapter().getView(0, null, shares);
        assertEquals("lee", text(row, R.id.textView_nickname));
        assertEquals("Manager", text(row, R.id.textView_permission));
        assertEquals("1", stub.shares.get(0).get("permission"));

        shares.performItemClick(null, 0, 0);
        View modify = fragment(management.getSupportFragmentManager(), ChartShareModifyDialogFragment.class).requireView();
        RadioGroup right = modify.findViewById(R.id.radioGroup_right);
        // The modify dialog opens with the current right checked, and choosing the first button
        // saves permission 0.
        assertEquals(right.getChildAt(1).getId(), right.getCheckedRadioButtonId());
        right.check(right.getChildAt(0).getId());
        click(modify, R.id.button_confirm);
        waitUntil(() -> "0".equals(stub.shares.get(0).get("permission")));

        // The chart's share button shows 1 while one share exists and empty text once none is
        // left.
        management.onClickBack(null);
        returnTo(chart, management);
        waitUntil(() -> "1".equals(text(chart, R.id.button_share)));

        ChartShareManagementActivity again = manageShares(chart);
        ListView list = again.findViewById(R.id.listView);
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Delete in the modify dialog asks for confirmation, then removes the row from both the
        // list and the stub.
        click(fragment(again.getSupportFragmentManager(), ChartShareModifyDialogFragment.class).requireView(), R.id.button_delete);
        confirmAlert();
        waitUntil(() -> list.getCount() == 0);
        assertTrue(stub.shares.isEmpty());
        again.onClickBack(null);
        returnTo(chart, again);
        waitUntil(() -> "".equals(text(chart, R.id.button_share)));
    }

    @Test
    public void shareDialogsComeBackAfterTheProcessWasKilled() throws Exception {
        // The helper shares Reading with lee and park and returns the chart's index; removing
        // share 1 leaves a single row.
        String reading = ChartTest.readingSharedWithLeeAndPark(1);
        stub.shares.remove(1);
        StickerListActivity chart = openChart(login("kim", "pw"), 0, 1);
        ChartShareManagementActivity management = manageShares(chart);
        ListView shares = management.findViewById(R.id.listView);
        waitUntil(() -> shares.getCount() == 1);
        shares.performItemClick(null, 0, 0);
        // Process death with the modify dialog open: after the restore the dialog is back with the
        // second right still checked.
        management = restoreAfterProcessDeath(management, ChartShareModifyDialogFragment.class, YTAppConfig.class);
        View modify = fragment(management.getSupportFragmentManager(), ChartShareModifyDialogFragment.class).requireView();
        RadioGroup right = modify.findViewById(R.id.radioGroup_right);
        assertEquals(right.getChildAt(1).getId(), right.getCheckedRadioButtonId());
        click(modify, R.id.button_close);

        management.onClickDoChartShare(null);
        fragment(management.getSupportFragmentManager(), ChartShareDialogFragment.class);
        // The same holds for the new-share dialog: after the restore it still sends its share with
        // the original chart_idx.
        management = restoreAfterProcessDeath(management, ChartShareDialogFragment.class, YTAppConfig.class);
        View share = fragment(management.getSupportFragmentManager(), ChartShareDialogFragment.class).requireView();
        setText(share, R.id.editText_nickname, "park");
        click(share, R.id.button_confirm);
        waitUntil(() -> stub.shares.size() == 2);
        assertEquals(reading, stub.shares.get(1).get("chart_idx"));
    }

    @Test
    public void onlyTheOwnerOrTheSharedMemberOpensARow() throws Exception {
        ChartTest.readingSharedWithLeeAndPark(0);
        // Logged in as lee, the list shows both shares.
        StickerListActivity chart = openChart(login("lee", "pw"), 0, 1);
        ChartShareManagementActivity management = manageShares(chart);
        ListView list = management.findViewById(R.id.listView);
        waitUntil(() -> list.getCount() == 2);
        // Clicking row 1 opens nothing; the looper is idled first, so a dialog, had one been
        // shown, would already be findable under chart_share_modify.
        list.performItemClick(null, 1, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(management.getSupportFragmentManager().findFragmentByTag("chart_share_modify"));
        // Row 0 does open the modify dialog.
        list.performItemClick(null, 0, 0);
        assertNotNull(fragment(management.getSupportFragmentManager(), ChartShareModifyDialogFragment.class));
    }
}
