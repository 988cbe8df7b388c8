/*
 * Checks JsonParser and the model classes on their own under Robolectric, without the stub server.
 * The parser tests pin down edge cases: single-object parsers take the last array element, and
 * list parsers stop at the first non-object. parserPermission falls back to 9 and stops at an
 * unreadable value. The parcel test builds each model from JSON, sends it through its CREATOR and
 * compares the marshalled bytes of the original with those of the copy.
 */
package com.zennovex.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennovex.sticker.model.ChartHistoryInfo;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.ChartShare;
import com.zennovex.sticker.model.DeviceInfo;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.StickerInfo;
import com.zennovex.sticker.network.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies android.os.Parcel in a local JVM; unlike the other tests this class does
 * not extend AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void singleObjectParsersKeepTheLastElementOrABlankOne() throws Exception {
        // Two members: the parser keeps the second one, so the nickname is lee and share mode 1 is
        // read from a JSON number.
        JSONArray members = new JSONArray("[{\"idx\":\"1\",\"nickname\":\"kim\"},{\"idx\":\"2\",\"nickname\":\"lee\",\"share_mode\":1}]");
        MemberInfo member = JsonParser.parserMemberInfo(members);
        assertEquals("lee", member.getNickName());
        assertEquals(1, member.getShareMode());
        // An empty array still yields a DeviceInfo object, whose idx is null.
        assertNull(JsonParser.parserDeviceInfo(new JSONArray()).getIdx());
    }

    @Test
    public void listParsersStopAtAnElementThatIsNoObject() throws Exception {
        // The number 7 ends the parse, so the third object is never read and the list holds one
        // chart. gole_count given as the string "10" still reads as the int 10.
        JSONArray charts = new JSONArray("[{\"idx\":\"1\",\"gole_count\":\"10\",\"sticker_sum\":3},7,{\"idx\":\"3\"}]");
        assertEquals(1, JsonParser.parserChartInfoList(charts).size());
        assertEquals(10, JsonParser.parserChartInfoList(charts).get(0).getGoalCount());
        // Two objects followed by the string "x" give 2 entries, and qty given as the string "-2"
        // parses to a negative int.
        assertEquals(2, JsonParser.parserChartHistoryInfoList(new JSONArray("[{\"qty\":\"-2\"},{\"qty\":1},\"x\"]")).size());
        assertEquals(-2, JsonParser.parserChartHistoryInfoList(new JSONArray("[{\"qty\":\"-2\"}]")).get(0).getQty());
    }

    @Test
    public void permissionIsNineWithoutOneAndTheLastReadableOtherwise() throws Exception {
        // With no permission key in any element the result is 9.
        assertEquals(9, JsonParser.parserPermission(new JSONArray("[{\"other\":1}]")));
        // Both values are readable and the last one wins, giving 0.
        assertEquals(0, JsonParser.parserPermission(new JSONArray("[{\"permission\":1},{\"permission\":\"0\"}]")));
        // The unreadable "x" ends the scan, so the later 0 is never reached and 1, the last value
        // read before it, is returned.
        assertEquals(1, JsonParser.parserPermission(new JSONArray("[{\"permission\":1},{\"permission\":\"x\"},{\"permission\":0}]")));
    }

    /**
     * Returns the raw bytes of one write; the parcel is recycled only after its bytes are copied
     * out.
     */
    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** Writes, reads back through CREATOR and writes again: any field read out of order changes the bytes. */
    private static void assertRoundTrip(Parcelable value) throws Exception {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so that CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        // CREATOR is fetched by reflection, so each model must expose it as a public static field.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) value.getClass().getField("CREATOR").get(null);
        // Compares the bytes of a fresh write of the original with the bytes of the copy's write.
        assertArrayEquals(marshall(value), marshall((Parcelable) creator.createFromParcel(parcel)));
        parcel.recycle();
    }

    @Test
    public void everyModelSurvivesAParcel() throws Exception {
        // Each model is filled with distinct non-empty values, so a swapped or skipped field
        // changes the bytes.
        assertRoundTrip(new ChartInfo(new JSONObject("{\"idx\":\"1\",\"member_idx\":\"2\",\"nickname\":\"kim\",\"title\":\"t\","
                + "\"gole_count\":10,\"image_url\":\"u\",\"reg_date\":\"r\",\"lately_date\":\"l\",\"share_count\":\"3\",\"sticker_sum\":4}")));
        assertRoundTrip(new ChartHistoryInfo(new JSONObject("{\"idx\":\"1\",\"chart_idx\":\"2\",\"member_idx\":\"3\",\"nickname\":\"kim\","
                + "\"qty\":5,\"sticker_idx\":\"6\",\"category_idx\":\"7\",\"image_url\":\"u\",\"content\":\"c\",\"reg_date\":\"r\",\"title\":\"t\"}")));
        assertRoundTrip(new ChartShare(new JSONObject("{\"idx\":\"1\",\"chart_idx\":\"2\",\"member_idx\":\"3\",\"nickname\":\"kim\","
                + "\"permission\":1,\"state\":2,\"reg_date\":\"r\",\"lately_date\":\"l\"}")));
        assertRoundTrip(new DeviceInfo(new JSONObject("{\"idx\":\"1\",\"device_token\":\"t\",\"version\":\"1.0\",\"reg_date\":\"r\",\"lately_date\":\"l\"}")));
        assertRoundTrip(new MemberInfo(new JSONObject("{\"idx\":\"1\",\"device_idx\":\"2\",\"nickname\":\"kim\",\"share_mode\":1,"
                + "\"reg_date\":\"r\",\"lately_date\":\"l\"}")));
        assertRoundTrip(new StickerInfo(new JSONObject("{\"idx\":\"1\",\"category_idx\":\"2\",\"image_url\":\"u\"}")));
    }
}
