/*
 * Opens BookDetailActivity for a book ID through open, which waits until the title is filled from
 * StandInServer. The tests then press its buttons and watch labels, dialogs, started intents and
 * the static fields that FBReader and PdfActivity receive. login resets the purchased list and
 * stores a user and shelf in "config". Tests that need a given payer answer set it through
 * MobileSecurePayer.setResultForTest and clear it in finally. started() consumes the application's
 * next intent, so each check sees only what the preceding click started.
 */
package com.bellelio.android.xf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.activity.BookDetailActivity;
import com.bellelio.android.xf.activity.LogInActivity;
import com.bellelio.android.xf.alipay.MobileSecurePayer;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.pdf.PdfActivity;
import com.nordaren.util.Wait;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The download, read, trial and buy buttons of a book's detail page, as setActionButtons sets them. */
@RunWith(RobolectricTestRunner.class)
public class BookActionsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	@Test
	public void freeBookDownloadsThenReadsAndStaysOnTheShelf() throws Exception {
		ActivityController<BookDetailActivity> controller = open("302");
		BookDetailActivity detail = controller.get();
		// The empty-list view inside the preview container becomes VISIBLE once the detail load is
		// done, so it serves as the signal that loading has finished.
		View noPreviews = detail.findViewById(R.id.fl_container_image_preview).findViewById(R.id.tv_empty_item_list);
		Wait.until(() -> noPreviews.getVisibility() == View.VISIBLE); // the data gives this book no previews
		assertEquals("免费下载", text(detail, R.id.tv_action_detail));
		detail.findViewById(R.id.ibtn_action_detail).performClick();
		// The label changes right on the click, before the download has finished.
		assertEquals("下载中", text(detail, R.id.tv_action_detail));
		controller.pause().stop(); // left while the download runs
		// The shelf store is polled while the activity is stopped; the book must reach
		// DOWNLOAD_SUCCESS, not merely exist.
		Wait.until(() -> {
			Book book = ShelvesDataManager.getBookByID(detail, "302");
			return book != null && book.state == Book.DOWNLOAD_SUCCESS;
		});
		controller.start().resume(); // back: onStart finds the book downloaded
		assertEquals("阅读", text(detail, R.id.tv_action_detail));
		detail.findViewById(R.id.ibtn_action_detail).performClick();
		assertEquals(FBReader.class.getName(), started().getComponent().getClassName());
		// An EPUB opens in FBReader, with its file at <id>/book/book.epub.
		assertTrue(FBReader.bookPath.endsWith("/302/book/book.epub"));

		BookDetailActivity again = open("302").get(); // on the shelf: read at once
		assertEquals("阅读", text(again, R.id.tv_action_detail));
	}

	@Test
	public void purchasedBookDownloadsTheFullBook() throws Exception {
		// login runs before open, so the page loads for u1 and shows the download label of a
		// purchased book.
		login("u1");
		BookDetailActivity detail = open("103").get();
		assertEquals("下载", text(detail, R.id.tv_action_detail));
		detail.findViewById(R.id.ibtn_action_detail).performClick();
		// The label turns to read only after the download, so the test waits on it.
		Wait.until(() -> "阅读".equals(text(detail, R.id.tv_action_detail)));
		detail.findViewById(R.id.ibtn_action_detail).performClick();
		// className tolerates null, so the wait keeps polling until PdfActivity starts; this book
		// is a PDF.
		Wait.until(() -> PdfActivity.class.getName().equals(className(started())));
		assertEquals(0, PdfActivity.probationRate);
	}

	@Test
	public void trialDownloadsThenReadsWithinTheTrialRate() throws Exception {
		BookDetailActivity detail = open("106").get();
		assertEquals("￥15.00", text(detail, R.id.tv_price_detail));
		detail.findViewById(R.id.ibtn_pilot).performClick();
		assertEquals("下载中", text(detail, R.id.tv_pilot));
		// Both conditions are needed: the label back on the trial text and the button enabled
		// again mark the trial download as done.
		Wait.until(() -> "试读".equals(text(detail, R.id.tv_pilot)) && detail.findViewById(R.id.ibtn_pilot).isEnabled());
		detail.findViewById(R.id.ibtn_pilot).performClick();
		Intent reader = started();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(15, FBReader.probationRate);
		// Builds the reader from the captured intent and reads the text it shows.
		String page = shown(Robolectric.buildActivity(FBReader.class, reader).setup().get());
		// FBReader.bookPath was set by the click above; the file is read as UTF-8.
		String file = new String(Files.readAllBytes(new File(FBReader.bookPath).toPath()), StandardCharsets.UTF_8);
		assertTrue(file.endsWith(StandInServer.readData("books/body.txt"))); // the whole book is on the shelf
		// With a 200-character file, the page must be the header line plus the first 200 * 15 /
		// 100 = 30 characters; integer division rounds down.
		assertEquals("EPUB (trial 15%)\n" + file.substring(0, file.length() * 15 / 100), page); // the reader shows 15% of it
	}

	@Test
	public void buyingWhenLoggedOutLogsInFirst() throws Exception {
		// Clearing all of config removes userID, so the buy button takes the logged-out branch.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		ActivityController<BookDetailActivity> controller = open("201");
		controller.get().findViewById(R.id.ibtn_price_detail).performClick();
		// The buy click starts LogInActivity instead of the purchase.
		assertEquals(LogInActivity.class.getName(), className(started()));
		login("u2");
		controller.pause().resume(); // back from logging in: the purchase goes on
		// The purchase goes on as a confirmation dialog, which is identified by its title.
		assertEquals("确认购买", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void unpaidPurchaseFailsAndTheBookStaysUnbought() throws Exception {
		login("u2");
		BookDetailActivity detail = open("110").get();
		detail.findViewById(R.id.ibtn_price_detail).performClick();
		// No payer answer is set in this test, and the failure message below is what follows the
		// confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "支付失败。交易状态码:6001".equals(message()));
		assertFalse(PurchasedBooksManager.getBookList(detail).contains(book("110")));
		// The charge area stays VISIBLE, so the book can still be bought.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_charge).getVisibility());
	}

	@Test
	public void paidAnswerWithAForgedSignatureIsRefused() throws Exception {
		login("u2");
		// A paid status whose result carries a signature that fails the check; the app must refuse
		// it despite the paid status.
		MobileSecurePayer.setResultForTest("resultStatus={9000};memo={};result={partner=\"p\"&sign_type=\"RSA\"&sign=\"Zm9yZ2Vk\"}");
		try {
			BookDetailActivity detail = open("303").get();
			detail.findViewById(R.id.ibtn_price_detail).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits for the tampering message, not a payment message.
			Wait.until(() -> "您的订单信息已被非法篡改。".equals(message()));
			assertFalse(PurchasedBooksManager.getBookList(detail).contains(book("303")));
		} finally {
			// Cleared in finally, so a failed assertion cannot leave the answer set for other
			// tests.
			MobileSecurePayer.setResultForTest(null);
		}
	}

	@Test
	public void buyingATrialBookOnTheShelfMakesItFullyReadable() throws Exception {
		login("u2");
		BookDetailActivity detail = open("108").get();
		// The trial is downloaded first, so the book is already on the shelf when it is bought.
		detail.findViewById(R.id.ibtn_pilot).performClick();
		Wait.until(() -> "试读".equals(text(detail, R.id.tv_pilot)) && detail.findViewById(R.id.ibtn_pilot).isEnabled());
		// A bare paid answer with an empty result, set only around the purchase.
		MobileSecurePayer.setResultForTest("resultStatus={9000};memo={};result={}");
		try {
			detail.findViewById(R.id.ibtn_price_detail).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Success shows as the read label together with the charge area hidden.
			Wait.until(() -> "阅读".equals(text(detail, R.id.tv_action_detail)) && detail.findViewById(R.id.ll_charge).getVisibility() == View.GONE);
		} finally {
			MobileSecurePayer.setResultForTest(null);
		}
		assertEquals("支付成功。交易状态码：9000", message());
		assertTrue(PurchasedBooksManager.getBookList(detail).contains(book("108")));
		detail.findViewById(R.id.ibtn_action_detail).performClick();
		assertEquals(FBReader.class.getName(), className(started()));
		// After buying, the shelf copy opens with rate 0 instead of the trial rate.
		assertEquals(0, FBReader.probationRate);
	}

	static ActivityController<BookDetailActivity> open(String bookID) throws Exception {
		// setup() runs create, start and resume; the bookID extra chooses the book to load.
		ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent().putExtra("bookID", bookID)).setup();
		TextView title = (TextView) controller.get().findViewById(R.id.tv_title_info);
		// A filled title marks that the detail load has reached the view, so callers act on a
		// loaded page.
		Wait.until(() -> title.length() > 0);
		return controller;
	}

	static void login(String userID) {
		// Reset before switching user, so the purchased list checked later belongs to this login.
		PurchasedBooksManager.resetBookList();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userID", userID).putString("shelfid", "3").commit();
	}

	static Intent started() {
		// getNextStartedActivity removes the intent, so a second call returns the next one or
		// null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String className(Intent intent) {
		// Returns null for a null intent, which lets Wait.until poll before anything has started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text a reader stand-in shows. */
	static String shown(Activity reader) {
		// Treats the first child of the content view as a container whose first child is the
		// TextView; a different reader layout would throw ClassCastException.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) scroll.getChildAt(0)).getText().toString();
	}

	/** The message of the latest dialog. */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null", so null is returned only when no dialog
		// exists.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Only mBookID is set; the result serves as the probe for getBookList().contains.
	 */
	static CityBookModel book(String bookID) {
		CityBookModel book = new CityBookModel();
		book.mBookID = bookID;
		return book;
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}
}
