/*
 * Checks, under Robolectric, the small rules the order screens depend on: the decimal and amount
 * input filters on real EditText fields, the Base64 JPEG thumbnail ImageUtils makes from a picture
 * file, and that paging the rob-order list past a full page adds no duplicate rows. The input
 * tests push characters through typeInto on fields made by field(). The picture test writes its
 * inputs with picture(). The paging test seeds orders through helpers shared with OrderBrowseTest
 * and OrderPublishTest before starting the app from AppTestBase.
 */
package com.sylalio.kdw;

import static com.sylalio.kdw.OrderBrowseTest.addOrder;
import static com.sylalio.kdw.OrderBrowseTest.footer;
import static com.sylalio.kdw.OrderBrowseTest.ids;
import static com.sylalio.kdw.OrderBrowseTest.seller;
import static com.sylalio.kdw.OrderPublishTest.list;
import static com.sylalio.kdw.OrderPublishTest.robTab;
import static com.sylalio.kdw.OrderPublishTest.rows;
import static com.sylalio.kdw.OrderPublishTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.util.Base64;
import android.widget.EditText;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.fragment.TabOrderRob;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.DecimalInputFilter;
import com.sylalio.kdw.util.ImageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the order jobs rest on: input filters, picture compression, list paging. */
public class OrderRulesTest extends AppTestBase {

    /** Types each character into the field at its end, as a keyboard does. */
    private static String typeInto(EditText field, String keys) {
        // One insert per character makes each filter call see a single-character source, as real
        // typing does; when there is no selection (end below zero) the key goes to the end of the
        // text.
        for (char c : keys.toCharArray()) {
            field.getText().insert(field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd(), String.valueOf(c));
        }
        // Keys a filter rejected are simply absent from the returned text.
        return field.getText().toString();
    }

    private static EditText field() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // Gives typeInto a defined cursor on the empty field; each insert at the cursor moves it
        // past the new character, so later keys land at the end.
        field.setSelection(0);
        return field;
    }

    @Test
    public void decimalInputFilterLimitsDecimalsAndCompletesALeadingDot() {
        EditText two = field();
        two.setFilters(new InputFilter[] {new DecimalInputFilter(2)});
        // A lone leading dot is completed with a zero, so typing "." then "5" gives "0.5".
        assertEquals("0.5", typeInto(two, ".5"));
        // With a limit of 2, "7" becomes the second decimal and "8", a third, is dropped.
        assertEquals("0.57", typeInto(two, "78"));
        two.setText("12");
        // A dot inserted in front of existing digits is refused outright rather than completed, so
        // "12" stays unchanged.
        two.getText().insert(0, ".");
        assertEquals("12", two.getText().toString());
        two.setText("1.");
        // A multi-character source is cut, not refused: "345" after "1." keeps only "34", two
        // decimals.
        two.getText().append("345");
        assertEquals("1.34", two.getText().toString());

        EditText one = field();
        one.setFilters(new InputFilter[] {new DecimalInputFilter()});
        // The no-argument filter allows one decimal, so the "4" of "3.14" is dropped.
        assertEquals("3.1", typeInto(one, "3.14"));
    }

    @Test
    public void amountFieldsKeepOneDecimalNoLeadingZerosAndTheirMaximum() {
        EditText amount = field();
        // Unlike the filter, this also corrects text set in code, which every case below relies
        // on.
        CommonUtils.limitOneDecimalInput(amount, 9999.0);
        amount.setText("12.34");
        assertEquals("12.3", amount.getText().toString());
        amount.setText("007");
        assertEquals("7", amount.getText().toString());
        amount.setText("000.5");
        assertEquals("0.5", amount.getText().toString());
        amount.setText(".5");
        assertEquals("0.5", amount.getText().toString());
        // Over the 9999.0 maximum, the text is replaced by the maximum itself rather than
        // truncated.
        amount.setText("12345");
        assertEquals("9999", amount.getText().toString());

        EditText period = field();
        CommonUtils.stripLeadingZeros(period);
        period.setText("012");
        assertEquals("12", period.getText().toString());
    }

    @Test
    public void picturesAreShrunkToNinehundredSixtyAndSentAsBase64Jpeg() throws Exception {
        // 2400x1200 is wider than 960, so it must be scaled down, to about 960x480.
        File big = picture(2400, 1200);
        byte[] jpeg = Base64.decode(ImageUtils.encodeThumbnailBase64(big.getPath()), Base64.DEFAULT);
        // The decoded bytes start with the JPEG start-of-image marker, so the Base64 carries a
        // JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the dimensions, so no bitmap is allocated for the check.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth <= 960 && size.outHeight <= 960 && size.outWidth > 0);
        assertEquals(2.0, size.outWidth / (double) size.outHeight, 0.05);

        // 300x200 already fits inside 960, so the width stays 300 and is not enlarged; the options
        // object is reused with bounds-only decoding still on.
        File small = picture(300, 200);
        jpeg = Base64.decode(ImageUtils.encodeThumbnailBase64(small.getPath()), Base64.DEFAULT);
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        assertEquals(300, size.outWidth);
        // Base64.DEFAULT breaks lines every 76 characters, which the stand-in's MIME decoder accepts.
        assertTrue(ImageUtils.encodeThumbnailBase64(small.getPath()).contains("\n"));
    }

    @Test
    public void aFullLastPageAsksOnceMoreAndAddsNothingTwice() throws Exception {
        // Five orders for each of two sellers make ten in total.
        String a = seller("13600000001");
        String b = seller("13600000002");
        for (int i = 0; i < 10; i++) {
            addOrder(i < 5 ? a : b, "305", "1", "101", String.valueOf(i + 1), "第" + i + "单");
        }
        MainActivity main = startApp();
        TabOrderRob rob = robTab(main);
        // Ten rows fill the first load, so the list still offers a next page behind its footer.
        waitFor(() -> rows(rob) == 10);
        tap(footer(list(rob)));
        // tv_right becomes enabled again once the load-more request has finished, so the counts
        // below are read after the answer.
        waitFor(() -> rob.getView().findViewById(R.id.tv_right).isEnabled());
        assertEquals(10, rows(rob));
        // Checking the ids as well as the row count guards against the extra page repeating
        // orders.
        assertEquals(10, ids(rob).size());
        // A second footer tap after the empty page still leaves ten rows.
        tap(footer(list(rob)));
        assertEquals(10, rows(rob));
    }

    /**
     * Writes a single-colour JPEG at quality 90 to a temp file, so only its size matters to the
     * tests.
     */
    private static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("shot", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
