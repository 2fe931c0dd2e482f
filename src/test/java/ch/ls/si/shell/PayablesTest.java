/*
 * Checks the payables screens against seeded data: costs, recurring costs, creditors and
 * categories with their filters, and cost drafts made from photos and uploaded. Most tests start
 * with open(), which logs in and picks an entry of the drawer's Payables group; the filters are
 * chosen from the sticky panel. Previews and PDFs load as the phone's clock runs on, so their
 * helpers poll with pass(1). The PDFs are read with iText, both for their text and for where their
 * images stand on the page.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ls.host.AppDriver;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.joda.time.YearMonth;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Payables: costs, recurring costs, creditors and categories (seeded), cost drafts (uploaded). */
public class PayablesTest extends AppTest {

    @Test
    public void costsArePagedAndFilteredByPeriodStatusAndCurrency() {
        // The list shows the costs newest first and loads the second page as it scrolls; the wait
        // ends once all four are there.
        open("Costs").await("the second page", 15000, () -> costs().equals(Arrays.asList("K-1004", "K-1003", "K-1002", "K-1001")));
        // period() picks month 03 and the digits 2 and 4, that is March 2024, which leaves two
        // costs.
        period("03", "2", "4").await("March 2024", 15000, () -> costs().equals(Arrays.asList("K-1002", "K-1001")));
        // The status filter narrows the March costs further; only K-1002 is paid.
        app.tap("stickyPanel").tap("Status").tap("Paid").await("paid", 15000, () -> costs().equals(Arrays.asList("K-1002")));
        // No cost of the seeded data is in EUR for this period and status, so the list shows its
        // empty text.
        app.tap("stickyPanel").tap("Currency").awaitText("EUR").tap("EUR").awaitText("No costs to show");
    }

    @Test
    public void aCostShowsItsDetailsPreviewAndPdfWhichIsSharedThroughTheFileProvider() throws Exception {
        // The detail shows the amount together with the VAT rate.
        open("Costs").awaitText("No. K-1001").tap("No. K-1001").awaitText("CHF 120.00, 8% VAT");
        assertTrue(app.texts().containsAll(Arrays.asList("Papeterie Muster AG", "2024-03-04", "2024-04-03", "Office supplies")));
        // The preview's bitmap width is checked, which fails if the image is not loaded.
        assertEquals(1240, previewWidth(app.tap("Preview")));
        // pdf() checks the page count and returns the lines of the first page.
        assertTrue(pdf(app.tap("Document"), 1).containsAll(Arrays.asList("Cost no. K-1001", "Creditor: Papeterie Muster AG",
                "Office supplies: CHF 120.00 (VAT 8%)", "Total: CHF 120.00")));
        app.tap("floatingActionButtonPdf");
        // The last intent the app handed on is the chooser.
        Intent chooser = app.handedOn.get(app.handedOn.size() - 1);
        // The chooser wraps the send intent, whose stream is the shared file.
        Uri pdf = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is shared as a content URI of the file provider, pointing at pdf.pdf in the
        // external Pictures folder that shownPdf() reads.
        assertEquals("content://ch.dorroria.file_provider/external_files/Pictures/pdf.pdf", pdf.toString());
    }

    @Test
    public void recurringCostsAreFilteredByStatusAndShowDetailsPreviewAndPdf() throws Exception {
        open("Recurring costs").awaitText("Telecom Nord AG");
        app.tap("stickyPanel").tap("Status").tap("Inactive");
        // Choosing Inactive removes the active Telecom Nord AG, and the inactive Papeterie Muster
        // AG is opened.
        app.await("the inactive one", 15000, () -> !app.texts().contains("Telecom Nord AG")).tap("Papeterie Muster AG");
        app.awaitText("Every 3 month(s)");
        assertTrue(app.texts().containsAll(Arrays.asList("CHF 300.00", "2024-01-15", "2024-12-15", "Paper delivery")));
        assertEquals(972, previewWidth(app.tap("Preview")));
        assertTrue(pdf(app.tap("Document"), 1).containsAll(Arrays.asList("Recurring cost no. 2", "Creditor: Papeterie Muster AG",
                "Office supplies: CHF 300.00 (VAT 8%)", "Total: CHF 300.00", "Every 3 month(s)")));
    }

    @Test
    public void creditorsShowTheirTotalsPerCurrencyAndOpenTheirCosts() {
        open("Creditors").awaitText("Papeterie Muster AG");
        // Each creditor shows its unpaid sum and its total in CHF.
        assertTrue(app.texts().containsAll(Arrays.asList("Unpaid: CHF 195.50", "Total: CHF 195.50", "Unpaid: CHF 0.00", "Total: CHF 89.90")));
        // Switching to EUR shows the EUR totals; tapping a creditor opens its costs.
        app.tap("stickyPanel").tap("Currency").awaitText("EUR").tap("EUR").awaitText("Total: EUR 210.00").tap("Bürobedarf Süd GmbH");
        // Only K-1004 belongs to that creditor.
        app.await("the creditor's costs", 15000, () -> costs().equals(Arrays.asList("K-1004")));
    }

    @Test
    public void categoriesShowTheirTotalsPerCurrencyPeriodAndStatus() {
        // The categories' totals are in CHF until another currency is chosen.
        open("Categories").awaitText("Total: CHF 165.50");
        assertTrue(app.texts().containsAll(Arrays.asList("Telephone", "Unpaid: CHF 0.00", "Total: CHF 89.90", "Last used: 15.03.2024")));
        // April 2024 changes the totals.
        period("04", "2", "4").awaitText("Total: CHF 45.50");
        // The status filter is applied on top of the period.
        app.tap("stickyPanel").tap("Status").tap("Inactive").await("the inactive one", 15000, () -> !app.texts().contains("Office supplies"));
        assertTrue(app.texts().containsAll(Arrays.asList("Travel", "Total: CHF 30.00")));
    }

    @Test
    public void photosPickedFromTheGalleryAreUploadedAsOneDraftWithTheirPages() throws Exception {
        // Reading the gallery needs the storage permission, granted here as the phone would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login("full@example.ch", "Full-2024").tap("OK").tap("btnAddPayables").tap("Select photo");
        // The picker's answer gives two photos, which become one PDF with a page each.
        app.answer(photo("receipt-1.png"), photo("receipt-2.png"));
        assertEquals(2, ((PDFView) app.find("pdfView")).getPageCount());
        // Sending uploads the draft; its number is shown in a dialog, and "OK" returns to the
        // navigation activity.
        app.tap("buttonSend").awaitText("No. 1").tap("OK").awaitActivity(SINavigationActivity.class);
        app.drawer("Payables").drawer("Drafts").awaitText("Draft no. 1").tap("Draft no. 1");
        // The draft's screen has one image view per page.
        assertEquals(2, ((ViewGroup) app.find("imageContainer")).getChildCount());
        // the images come as the phone's clock runs on
        app.await("the pages", 15000, () -> ((ImageView) ((ViewGroup) app.pass(1).find("imageContainer")).getChildAt(1)).getDrawable() != null);
        // The draft's PDF also has two pages, one per photo.
        assertEquals(2, pdfPages(app.tap("Document")));
        // The downloaded PDF is found at the path that shownPdf() gives.
        assertImagesInsideMargins(shownPdf(app));
    }

    @Test
    public void creditorsOfAnAccountWithoutPayablesStopLoading() {
        app.start(SILoginActivity.class).await("the version check", 15000, () -> app.find("btnLogin").isEnabled());
        // This account asks for a second factor and has no payables.
        app.type("etEmail", "twofactor@example.de").type("etPassword", "Twofactor-2024").tap("btnLogin");
        app.await("the code field", 15000, () -> app.find("etCode").isShown()).type("etCode", "246810").tap("btnLogin");
        app.awaitActivity(SINavigationActivity.class).drawer("Payables").drawer("Creditors");
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) app.find("swipeRefreshLayout");
        // The creditors' list must end its loading for such an account.
        app.await("the spinner to stop", 15000, () -> !spinner.isRefreshing());
    }

    @Test
    public void aPhotoTakenOnTheDraftsScreenIsUploadedAndListed() throws Exception {
        // Taking a photo needs the camera permission as well as the storage one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open("Drafts").awaitText("No drafts to show").tap("Add").tap("Take photo");
        app.answer(photo("receipt.png"));
        assertEquals(1, ((PDFView) app.find("pdfView")).getPageCount());
        // The PDF made from the photo is checked in the cache folder before it is sent.
        assertImagesInsideMargins(app.current().getCacheDir().listFiles((dir, name) -> name.endsWith(".pdf"))[0]);
        app.tap("buttonSend").awaitText("No. 1").tap("OK").awaitText("Draft no. 1");
        // The new draft is listed with the uploading user's name.
        assertTrue(app.texts().contains("Fabienne Full"));
    }

    private AppDriver open(String entry) {
        // "OK" closes the dialog shown after the login.
        return login("full@example.ch", "Full-2024").tap("OK").drawer("Payables").drawer(entry);
    }

    /** Picks the month and the year's last two digits in the period filter's picker. */
    private AppDriver period(String month, String... digits) {
        // The picker opens by tapping the current month and year, the filter's default period.
        app.tap("stickyPanel").tap("Period").tap(YearMonth.now().toString("MMMM yyyy")).tap(month);
        // The digits are tapped in order to enter the year's last two digits.
        for (String digit : digits)
            app.tap(digit);
        return app.tap("OK");
    }

    /** The cost numbers that the list shows, top to bottom. */
    private List<String> costs() {
        List<String> numbers = new ArrayList<>();
        for (String text : app.texts())
            if (text.startsWith("No. K-"))
                numbers.add(text.substring(4));
        return numbers;
    }

    /** Waits for the preview image, which comes as the phone's clock runs on; its width. */
    private int previewWidth(AppDriver preview) {
        // pass(1) moves the clock on at each poll, so the image's load can finish.
        preview.await("the preview", 15000, () -> ((ImageView) preview.pass(1).find("imageView")).getDrawable() != null);
        return ((BitmapDrawable) ((ImageView) preview.find("imageView")).getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the PDF screen to show the downloaded PDF; its lines. */
    private List<String> pdf(AppDriver screen, int pages) throws Exception {
        assertEquals(pages, pdfPages(screen));
        // Only the first page is read, and its text is split into lines.
        return Arrays.asList(PdfTextExtractor.getTextFromPage(new PdfReader(shownPdf(screen).getPath()), 1).split("\n"));
    }

    /** Each photo stands whole on its page of the PDF, inside the margins. */
    private static void assertImagesInsideMargins(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        // iText numbers pages from 1.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
                public void renderImage(ImageRenderInfo image) {
                    // The image's matrix places and sizes it on the page.
                    Matrix at = image.getImageCTM();
                    // I31 and I32 are the image's left and bottom edges; both must be at least 36
                    // from the page's origin.
                    assertTrue(at.get(Matrix.I31) >= 36 && at.get(Matrix.I32) >= 36);
                    // I11 and I22 are the image's width and height on the page; with these the
                    // right edge must be at most 559 and the top at most 806.
                    assertTrue(at.get(Matrix.I31) + at.get(Matrix.I11) <= 559 && at.get(Matrix.I32) + at.get(Matrix.I22) <= 806);
                }
                // The listener has nothing to check for text, so these are left empty.
                public void beginTextBlock() {}
                public void renderText(TextRenderInfo text) {}
                public void endTextBlock() {}
            });
        }
    }

    /** The file of the PDF that the app shows. */
    private static File shownPdf(AppDriver screen) {
        // The PDF shown is always read from pdf.pdf in the external Pictures folder.
        return new File(screen.current().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pdf.pdf");
    }

    private int pdfPages(AppDriver screen) {
        PDFView view = (PDFView) screen.find("pdfView");
        // The view has no pages until the PDF is loaded.
        screen.await("the PDF", 15000, () -> view.getPageCount() > 0);
        return view.getPageCount();
    }

    /** An image file of a till receipt's shape in the phone's camera folder, as a gallery holds it. */
    private static File photo(String name) throws Exception {
        // The file goes into the public camera folder, where the picker's answer points.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // The folder may not exist in the test's storage, so it is created first.
        file.getParentFile().mkdirs();
        // A blank 600 × 1000 RGB image is written as PNG, taller than wide like a till receipt.
        ImageIO.write(new BufferedImage(600, 1000, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
