/*
 * Shows a book's cover, metadata, rating and description on the detail screen, and moves its
 * action buttons through the free, purchased, charge (buy plus trial), downloading, read and
 * trial-ready states. setContent fills the view from the loaded CityBookModel, and
 * setActionButtons picks the starting state from the shelf and purchase records. A download
 * broadcast receiver then advances the progress bar and calls finishDownload. Buying runs
 * tryToBuy, then performPay, then the mHandler pay result, then onPostPurchase, which either
 * starts a full download or cancels the shelf copy's trial status. Actions that need a login set a
 * delayed flag, open the login screen and are resumed in onResume.
 */
package com.bellelio.android.xf.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.activity.BookDetailActivity;
import com.bellelio.android.xf.activity.CommentActivity;
import com.bellelio.android.xf.activity.LogInActivity;
import com.bellelio.android.xf.alipay.AlipayUtil;
import com.bellelio.android.xf.alipay.BaseHelper;
import com.bellelio.android.xf.alipay.MobileSecurePayHelper;
import com.bellelio.android.xf.alipay.MobileSecurePayer;
import com.bellelio.android.xf.alipay.ResultChecker;
import com.bellelio.android.xf.book.BookReadActivity;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.Global;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.android.xf.util.MyLog;
import com.bellelio.android.xf.util.Utils;
import com.bellelio.app.common.HttpManager;

import java.net.URLEncoder;
import java.util.ArrayList;

// 图书详情页中展现图书基本信息的UI封装
public class BasicInfoFragment extends NeedLoadFragment {
	private static final String tag = BasicInfoFragment.class.getSimpleName();
	/**
	 * Handler message code posted after the shelf copy's trial status is cancelled; it must differ
	 * from 1, which performPay passes to the payer for pay results.
	 */
	private static final int MSG_WHAT_PROBATION_CANCELED = 10;
	
	/**
	 * Download progress bar; while it is visible, the UI is treated as mid-download by onStart.
	 */
	private ProgressBar pb;
	private View chargeButtons;
	private View actionContainer;
	/**
	 * Assigned only in setActionCharge, so code that touches the trial button or its label needs
	 * that method to have run first.
	 */
	private View pilotButton;
	private TextView pilotTextView;
	/**
	 * Toggled by the description switch; false means the short, collapsed description is shown.
	 */
	private boolean isExpanded = false;
	private TextView shortTextView;
	private TextView longTextView;
	private RatingBar ratingBar;
	private TextView sumCommentTextView;
	String bookid;
	String userid;
	String shelfid;
	/**
	 * Set in setSummary; setContent reads mBook.mBookID, so setSummary must run before that read.
	 */
	private CityBookModel mBook;
	TextView favtxt;
	SharedPreferences sp;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens for package installs so a payment that waited for the secure-pay package can
		// resume; it is unregistered in onDestroyView.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mActivity.registerReceiver(mPackageInstallationListener, filter);
	}

	private DownloadProgressReceiver receiver;
	private IntentFilter filter = new IntentFilter(
			"action_progress");
	private String bookID;
	/**
	 * Shelf entry for this book, or null when the book is not on the shelf; onPostPurchase uses it
	 * to choose between starting a download and cancelling the trial.
	 */
	private Book book;
	/**
	 * Makes the pre-draw description measurement run once; after that the listener only lets
	 * frames draw.
	 */
	private boolean isInit = false;
	private boolean isDownloadDelayed = false;
	
	@Override
	public void onStart() {
		super.onStart();
		
		receiver = new DownloadProgressReceiver();
		// Registered here and unregistered in onStop, so progress broadcasts sent while the
		// fragment is stopped are never seen.
		getActivity().registerReceiver(receiver, filter);

		// 正在显示下载进度时，若书架中该书已下载完成则刷新按钮状态
		if (pb != null && pb.getVisibility() == View.VISIBLE) {
			book = ShelvesDataManager.getBookByID(mActivity, bookID);
			if (book != null && Book.DOWNLOAD_SUCCESS == book.state) {
				finishDownload();
			}
		}
	}
	
	private ProgressDialog mProgress = null;

	@Override
	public void onResume() {
		super.onResume();
		
		// The checks are exclusive: a pending download wins over a pending purchase, and only one
		// of them resumes on a given resume. Each flag is cleared even when the user is still not
		// logged in, so that action is dropped.
		if (isDownloadDelayed) {
			isDownloadDelayed = false;
			
			if (Utils.isLoggedIn(getActivity())) {
				Utils.downLoadBook(getActivity(), (CityBookModel)data, isDownloadProbation);
				setActionDownloading(isDownloadProbation);	
			}
		}
		else if (isTryToBuyDelayed) {
			isTryToBuyDelayed = false;
			
			if (Utils.isLoggedIn(getActivity())) {
				tryToBuy();
			}
		}
		
		// Unlike the flags above, this one is cleared only after a successful login, so the trip
		// to the comment screen stays pending across resumes until the user logs in.
		if (isGoCommentDelayed) {
			if (Utils.isLoggedIn(mActivity)) {
				isGoCommentDelayed = false;
				
				goToCommentActivity();
			}
		}
	}

	/**
	 * Set when the secure-pay package is missing; the package install listener then calls
	 * performPay again and clears the flag.
	 */
	private boolean isPayDelayed = false;
	/**
	 * Chooses which button setActionDownloading disables and which state finishDownload restores:
	 * trial when true, full read when false. It is saved across recreation.
	 */
	private boolean isDownloadProbation = false;
	private boolean isTryToBuyDelayed = false;
	
	private String STATE_KEY_IS_DOWNLOAD_PROBATION = "isDownloadProbation";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Together with the probation flag, this lets myOnCreateView reload the same book and
		// restore the right button after the fragment is recreated.
		outState.putString("bookID", bookID);
		outState.putBoolean(STATE_KEY_IS_DOWNLOAD_PROBATION, isDownloadProbation);
		
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStop() {
		super.onStop();

		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mActivity.unregisterReceiver(mPackageInstallationListener);
	}
	
	private void setSummary(View view, CityBookModel model) {
		mBook = model;
		
		ImageView coverImageView = (ImageView) view
				.findViewById(R.id.iv_book_cover);
		ImageView fileTypeImageView = (ImageView) view
				.findViewById(R.id.iv_file_type);
		TextView titleTextView = (TextView) view.findViewById(R.id.tv_title_info);
		TextView pressTextView = (TextView) view.findViewById(R.id.tv_press_info);
		TextView authorTextView = (TextView) view.findViewById(R.id.tv_author_info);
		TextView sizeTextView = (TextView) view.findViewById(R.id.tv_size_info);
		pb = (ProgressBar) view.findViewById(R.id.pb_book_detail);
		// The maximum is 1000, so a fractional download rate maps to tenths of a percent: a rate
		// of 0.25 gives progress 250.
		pb.setMax(1000); // 设置基准

		ImageFetcher imageFetcher = ImageFetcher.Instance(mActivity);
		imageFetcher.setLoadingImage(R.drawable.cover_default_detail);
		imageFetcher.loadImage(model.mCoverUrl, coverImageView);

		Utils.setFileTypeImage(fileTypeImageView, model.mBookType, mActivity);
		titleTextView.setText(model.mBookName);
		pressTextView.setText(mActivity.getResources().getString(
				R.string.press) + model.mPublisherName);
		authorTextView.setText(mActivity.getResources().getString(
				R.string.author) + model.mAuthor);
		sizeTextView.setText(mActivity.getResources().getString(R.string.size)
				+ model.mSize);
		
		setGrade(view, model);
	}

	private void setGrade(View view, CityBookModel model) {
		ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		// The model's level is halved to fit the rating bar: a level of 8 shows as 4 stars.
		ratingBar.setRating(model.mLevel/2);
		sumCommentTextView =(TextView) view.findViewById(R.id.tv_sum_comment);
		sumCommentTextView.setText("(" + model.mCommentSum + ")");
	}

	private View actionButton;
	private TextView actionTextView;
	private TextView priceTextView;

	/**
	 * Decision order: shelf copy first, then the purchase records, then the price. A shelf copy
	 * with mProbationRate 0 is the full version; any other rate is a trial that can still be
	 * bought.
	 */
	private void setActionButtons(View view, CityBookModel model) {
		chargeButtons = view.findViewById(R.id.ll_charge);
		actionContainer = view.findViewById(R.id.fl_action_detail);
		actionButton = view.findViewById(R.id.ibtn_action_detail);
		actionTextView = (TextView) view.findViewById(R.id.tv_action_detail);
		priceTextView = (TextView)view.findViewById(R.id.tv_price_detail);

		book = ShelvesDataManager.getBookByID(mActivity, model.mBookID);
		
		if (book == null) { // 该书不在书架中
			// Lookup goes through the list's contains check, so whether a book counts as purchased
			// depends on how CityBookModel compares as equal.
			ArrayList<Object> modelList = PurchasedBooksManager.getBookList(mActivity);
			
			// 该书已购买
			if (modelList != null && modelList.contains(model)) {
				setActionPurchased(model);
			}
			// 该书未购买
			else {
				// 该书是免费的
				if (model.mPrice <= 0) {
					setActionFree(model);
				}
				// 该书不是免费的
				else {
					setActionCharge(model);
				}
			}
		} else { // 该书在书架中
			// 非试读版本，设置为阅读，试读，购买不可用
			if (book.mProbationRate == 0) {
				chargeButtons.setVisibility(View.GONE);
				actionContainer.setVisibility(View.VISIBLE);

				// 下载完成，设置阅读
				if (book.state == Book.DOWNLOAD_SUCCESS) {
					setActionRead();
				}
				// 正在下载，设置为正在下载
				else {
					setActionDownloading(false);
				}
			}
			// 试读版本，设置为试读
			else {
				// 设置购买+试读可用
				setActionCharge(model);
				
				// 下载完成，设置试读
				if (book.state == Book.DOWNLOAD_SUCCESS) {
					setActionPilot();
				}
				// 正在下载，设置为正在下载
				else {
					// A trial download is already in progress, so the flag is set now;
					// finishDownload then enables the trial button rather than Read.
					isDownloadProbation = true;
					setActionDownloading(true);
				}
			}
		}
	}

	private void setActionRead() {
		actionTextView.setText(mActivity.getResources().getString(R.string.read));
		actionButton.setEnabled(true);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(BasicInfoFragment.class.getSimpleName()
						+ "::setActionRead()");
				// Opens the reader with the shelf Book, which setActionButtons or onStart looked
				// up.
				BookReadActivity.show(mActivity, book);
			}
		});
	}

	/**
	 * Called through mHandler after the trial status was removed from the shelf copy: the buy and
	 * trial pair is swapped for the single Read button.
	 */
	private void setActionProbationCanceled() {
		chargeButtons.setVisibility(View.GONE);
		actionContainer.setVisibility(View.VISIBLE);
		setActionRead();
	}

	private void setActionPilot() {
		pilotTextView.setText(R.string.pilot);
		pilotButton.setEnabled(true);
		pilotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookReadActivity.show(mActivity, book);
			}
		});
		// The trial download has finished, so later downloads default back to the full version
		// until a trial is asked for again.
		isDownloadProbation = false;
	}

	private void setActionFree(final CityBookModel model) {
		chargeButtons.setVisibility(View.GONE);
		actionContainer.setVisibility(View.VISIBLE);
		actionTextView.setText(mActivity.getResources().getString(R.string.download_for_free));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDownloadProbation = false;
				Utils.downLoadBook(getActivity(), model, isDownloadProbation);
				setActionDownloading(isDownloadProbation);	
			}
		});
	}

	private void setActionPurchased(final CityBookModel model) {
		chargeButtons.setVisibility(View.GONE);
		actionContainer.setVisibility(View.VISIBLE);
		actionTextView.setText(mActivity.getResources().getString(R.string.download));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDownloadProbation = false;
				Utils.downLoadBook(getActivity(), model, isDownloadProbation);
				setActionDownloading(isDownloadProbation);	
			}
		});
	}

	private void setActionCharge(final CityBookModel model) {
		actionContainer.setVisibility(View.GONE);
		chargeButtons.setVisibility(View.VISIBLE);
		// Formats the price with two decimals after the currency sign: a price of 12.5 shows as
		// "￥12.50".
		priceTextView.setText(String.format("￥%1$.2f", model.mPrice));
		View priceButton = chargeButtons.findViewById(R.id.ibtn_price_detail);
		pilotButton = chargeButtons.findViewById(R.id.ibtn_pilot);
		pilotTextView = (TextView) chargeButtons.findViewById(R.id.tv_pilot);
		
		priceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isLoggedIn(getActivity())) {
					tryToBuy();
				}
				else {
					// Remembered so that onResume calls tryToBuy once the user comes back from the
					// login screen logged in.
					isTryToBuyDelayed = true;
					
					Intent intent = new Intent(getActivity(), LogInActivity.class);
					startActivity(intent);
				}
			}

		});

		if (model.mBookType == 10) { // 该类型不提供试读
			pilotButton.setVisibility(View.GONE);
			pilotTextView.setVisibility(View.GONE);
		} else {
			pilotButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isDownloadProbation = true;
					Utils.downLoadBook(getActivity(), model, isDownloadProbation);
					setActionDownloading(isDownloadProbation);	
				}
			});
		}
	}

	/**
	 * Asks for confirmation using the book name from data; only the positive button starts
	 * payment, and the negative button just closes the dialog.
	 */
	private void tryToBuy() {
		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.buy_confirm)
		.setMessage(String.format(mActivity.getResources().getString(R.string.confirm_to_buy_some_book), ((CityBookModel)data).mBookName))
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performPay();
			}
		}).show();
	}

	/**
	 * Only the progress bar is shown here; it is hidden again in finishDownload. With the flag
	 * true, this relies on setActionCharge having assigned the trial button and its label.
	 */
	private void setActionDownloading(boolean isDownloadProbation) {
		pb.setVisibility(View.VISIBLE);
		
		if (isDownloadProbation) {
			pilotTextView.setText(R.string.downloading);
			pilotButton.setEnabled(false);
		}
		else {
			actionTextView.setText(R.string.downloading);
			actionButton.setEnabled(false);
		}
	}
	
	/**
	 * Used after buying a book that was not on the shelf: the charge buttons give way to the
	 * single action button, which shows the full download in progress.
	 */
	private void setActionPurchasedAndDownloading() {
		chargeButtons.setVisibility(View.GONE);
		actionContainer.setVisibility(View.VISIBLE);
		setActionDownloading(false);
	}

	private void setDescription(View view, CityBookModel model) {
		final ViewGroup container = (ViewGroup) view
				.findViewById(R.id.fl_description_book_detail);
		shortTextView = (TextView) view.findViewById(R.id.tv_description_short);
		longTextView = (TextView) view.findViewById(R.id.tv_description_long);
		final TextView mySwitch = (TextView) view
				.findViewById(R.id.switch_description);

		// Both views get the same text. The short view's layout is expected to clip it, so
		// comparing their measured heights shows whether anything was cut off.
		shortTextView.setText(model.mDescription);
		longTextView.setText(model.mDescription);
		ViewTreeObserver vto = container.getViewTreeObserver();
		// Heights are only known after layout, so the comparison waits for the first pre-draw
		// pass. Returning true lets that frame draw as usual.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!isInit) {
					if (measureDescription(shortTextView, longTextView)) {
						mySwitch.setVisibility(View.VISIBLE);
					}
					isInit = true;
				}

				return true;
			}
		});

		mySwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExpanded = !isExpanded;

				if (isExpanded) {
					longTextView.setVisibility(View.VISIBLE);
					shortTextView.setVisibility(View.GONE);
					
					mySwitch.setText(mActivity.getResources().getString(R.string.pack_up));
					mySwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.pack_up), null);
				} else {
					longTextView.setVisibility(View.GONE);
					shortTextView.setVisibility(View.VISIBLE);

					mySwitch.setText(mActivity.getResources().getString(R.string.all));
					mySwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.expand), null);
				}
			}
		});
	}

	/**
	 * If the long view is taller, the short one truncates the text, so the short view is shown and
	 * true tells the caller to reveal the expand switch. Otherwise the full text already fits, so
	 * only the long view is shown and the switch stays hidden.
	 */
	private boolean measureDescription(TextView shortView, TextView longView) {
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();

		boolean result = false;
		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			result = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}

		return result;
	}

	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other books are ignored by comparing their bookID extra with the
			// displayed model's ID. A missing type extra becomes 0, which matches no case and is
			// dropped.
			String bookID = intent.getStringExtra("bookID");
			CityBookModel model = (CityBookModel) data;
			if (model != null && bookID.equals(model.mBookID)) {
				int type = intent.getIntExtra("type", 0);

				switch (type) {
				case Utils.TYPE_PROGRESS: // 下载进度
					if (book == null) {
						// The shelf entry may not exist until the download starts, so it is
						// fetched lazily on the first progress update.
						book = ShelvesDataManager.getBookByID(mActivity, bookID);
					}

					int progressValue = (int) (pb.getMax() * book.mCurrentRate);

					pb.setProgress(progressValue);
					break;
				case Utils.TYPE_FINISHED: // 下载完成
					finishDownload();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Chooses the finished state from isDownloadProbation: a trial download enables the trial
	 * button, and a full download turns the action button into Read.
	 */
	private void finishDownload() {
		pb.setVisibility(View.GONE);

		if (isDownloadProbation) {
			setActionPilot();
		}
		else {
			setActionRead();
		}
	}

	@Override
	Object getData(String bookID) {
		PurchasedBooksManager.getBookList(mActivity);
		return DataManager.getBookDetail(bookID);
	}

	@Override
	void setContent(View view, Object data) {
		CityBookModel model = (CityBookModel) data;
		// Stored for the receivers, for saved state and for trial cancellation.
		bookID = model.mBookID;

		// Order matters: setSummary assigns pb and mBook, which setActionButtons and the lines
		// below use.
		setSummary(view, model);
		setActionButtons(view, model);
		setDescription(view, model);
		
		BookDetailActivity activity = (BookDetailActivity)mActivity;
		// Makes the host BookDetailActivity hold the version that goToCommentActivity later reads,
		// so the fragment must be hosted by that activity.
		activity.setBookVersion(model.mVersion);
		
		Button wypl=(Button) view.findViewById(R.id.wypl);
		
		wypl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isLoggedIn(mActivity)) {
					goToCommentActivity();
				}
				else {
					isGoCommentDelayed = true;
					startActivity(new Intent(mActivity, LogInActivity.class));
				}
			}
		});
		
		// The user and shelf IDs come from the private config preferences and default to empty
		// strings when absent.
		sp=getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		userid=sp.getString("userID", "");
		bookid=mBook.mBookID;
		shelfid=sp.getString("shelfid", "");
		LinearLayout shoucang=(LinearLayout) view.findViewById(R.id.shoucang);
		favtxt=(TextView) view.findViewById(R.id.shoucangtxt);
		System.out.println("model.isfav"+model.isFav);
		shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isLoggedIn(mActivity)) {
					goToCommentActivity();
				}
				else {
					isGoCommentDelayed = true;
					
					startActivity(new Intent(mActivity, LogInActivity.class));
				}
			}
		});
		
		LinearLayout fenxiang=(LinearLayout) view.findViewById(R.id.fenxiang);
		
		fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		shareBook();
			}
		});
	}
	private boolean isGoCommentDelayed = false;
	/**
	 * Passes the ID and version held by the host activity, not the fragment's own fields, to the
	 * comment screen.
	 */
	private void goToCommentActivity() {
		Intent intent = new Intent(mActivity, CommentActivity.class);
		BookDetailActivity activity = (BookDetailActivity)mActivity;
		intent.putExtra("bookID", activity.getBookID());
		intent.putExtra("bookVersion", activity.getBookVersion());
		startActivity(intent);
	}
	
	@Override
	View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.basic_info_detail, container, false);
	}

	@Override
	void myOnCreateView(Bundle savedInstanceState) {
		// Restores from saved state: the book is loaded again by its saved ID, and the probation
		// flag decides how the buttons come back.
		if (savedInstanceState != null) {							// 从保存的状态恢复
			bookID = savedInstanceState.getString("bookID");
			load(bookID);
			isDownloadProbation = savedInstanceState.getBoolean(STATE_KEY_IS_DOWNLOAD_PROBATION);
		}
		else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				bookID = bundle.getString("bookID");
			}
			
			if (TextUtils.isEmpty(bookID)) {						// 无书ID时使用全局保存的图书
				// With no ID, a model handed over through Global is used. It is cleared at once,
				// so only one fragment consumes it, and the content is filled in directly without
				// loading.
				data = Global.getModel();
				if (data == null) {
					MyLog.d(tag, "book id empty and no saved model");
				}
				else {
					Global.setModel(null);
					setContent(view, data);
				}
			}
			else {													// 按书ID加载
				load(bookID);
			}
		}
	}
	
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the install of the secure-pay package, and only when a payment was
            // deferred because that package was missing.
            if (!TextUtils.equals(intent.getDataString(), "package:com.alipay.android.app")) {
            	return;
            }
            
            if (isPayDelayed) {
	            performPay();
	            isPayDelayed = false;
            }
        }
    };

    /**
     * Builds the signed order string and hands it to MobileSecurePayer. Only the signature is
     * URL-encoded, and it is quoted before the sign type is appended. If the package is missing,
     * the payment is deferred by setting isPayDelayed.
     */
    private void performPay() {

		// check to see if the MobileSecurePay is already installed. 
		// 检测安全支付服务是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist) {
			isPayDelayed = true;
			return;
		}
		// check some info.
		// 检测配置信息

		if (!AlipayUtil.checkInfo()) {
			BaseHelper.showDialog(mActivity, "提示",
					"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
					android.R.drawable.ic_dialog_info);
		} 
		else {
			try {
				// start pay for this order.
				// 根据订单信息开始进行支付
				String orderInfo = AlipayUtil.getOrderInfo(mActivity, data);
				// 对订单做签名
				String signType = AlipayUtil.getSignType();
				String strsign = AlipayUtil.sign(signType, orderInfo);
				// 仅需对sign 做URL编码
				Log.v("sign:", strsign);
				strsign = URLEncoder.encode(strsign, "UTF-8");

				// 完整的符合支付宝参数规范的订单信息
				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
						+ signType;
				
				Log.v("orderInfo:", info);
				// start the pay.
				// 调用pay方法进行支付，结果以 what=1 的消息返回
				MobileSecurePayer msp = new MobileSecurePayer();
				// The result comes back asynchronously as message 1 on mHandler, which closes the
				// progress dialog opened below.
				boolean bRet = msp.pay(info, mHandler, 1,
						mActivity);

				// The progress dialog is shown only when the pay call was accepted. Any earlier
				// dialog is closed first, so at most one is ever shown.
				if (bRet) {
					// show the progress bar to indicate that we have started
					// paying.
					// 显示“正在支付”进度条
					closeProgress();
					mProgress = BaseHelper.showProgress(mActivity, null, "正在支付",
							false, true);
				}
			} catch (Exception ex) {
				Toast.makeText(mActivity, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}

		}
	}
    
    /**
	 * the handler use to receive the pay result. 这里处理交易的结果。
	 * 
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			try {
				switch (msg.what) {
				case 1: {
					String ret = (String) msg.obj;
	
					Log.e(tag, ret);
					closeProgress();
					
					// 处理交易结果
					BaseHelper.log(tag, ret);
					
					try {
						// 获取交易状态码，具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo=": a result of
						// "resultStatus={abc};memo=..." gives "abc". If the markers are missing,
						// substring throws and the result is only logged.
						int imemoStart = ret.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = ret.indexOf("};memo=");
						tradeStatus = ret.substring(imemoStart, imemoEnd);
	
						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(ret);
						// The signature is checked before the status code; a return value of 1 is
						// treated as a failed signature, and no purchase is recorded in that case.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(

							mActivity, "提示", mActivity.getResources().getString(
									R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else { // 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
								{
								BaseHelper.showDialog(mActivity, "提示", "支付成功。交易状态码："
										+ tradeStatus, android.R.drawable.ic_dialog_info);
								
								onPostPurchase();
							}
							else {
								BaseHelper.showDialog(mActivity, "提示", "支付失败。交易状态码:"
										+ tradeStatus, android.R.drawable.ic_dialog_info);
							}
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					break;
				}
				case MSG_WHAT_PROBATION_CANCELED:
					setActionProbationCanceled();				
					break;
				}
	
				super.handleMessage(msg);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
      
      /**
       * Clears the field after dismissing, so repeated calls do nothing. Errors from dismiss are
       * logged and do not propagate.
       */
      private void closeProgress() {
    	  try {
  			if (mProgress != null) {
  				mProgress.dismiss();
  				mProgress = null;
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
    
      /**
       * Records the purchase, then either downloads the full version when the book is not on the
       * shelf, or removes the trial status from the shelf copy.
       */
      private void onPostPurchase() {
  		PurchasedBooksManager.addBook((CityBookModel)data);							// 记录购买信息
  		
  		if (book == null) {															// 书架中没有该书
  			Utils.downLoadBook(getActivity(), (CityBookModel)data, false);			// 下载正版
  			setActionPurchasedAndDownloading();
  		}
  		else {
  			// 取消书籍试读状态
  			new Thread(new Runnable() {
  				@Override
  				public void run() {
  					ShelvesDataManager.cancelBookProbation(mActivity, bookID);
  					mHandler.obtainMessage(MSG_WHAT_PROBATION_CANCELED).sendToTarget();
  				}
  			}).start();
  		}
  	}
      /**
  	 * 评分刷新
  	 * @param avgGrade
  	 * @param commentSum
  	 */
  	public void refreshGradeInfo (float avgGrade, int commentSum) {
  		// May be called before the view is built, so each widget is null-checked. The grade is
  		// halved like in setGrade: 7.0 shows as 3.5 stars.
  		if (ratingBar != null) {
  			ratingBar.setRating(avgGrade/2);
  		}
  		if (sumCommentTextView != null) {
  			sumCommentTextView.setText("(" + commentSum + ")");
  		}
  	}
  	
	
  	private void shareBook(){
  		String mBookName=mBook.mBookName;
  	}
  	
  	
  
/**
 * Inner, non-static task, so onPostExecute can reach the fragment's getActivity. It fetches the
 * URL given as the first parameter and treats the body as a status code.
 */
class FavTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		String content=HttpManager.getUrlContent(params[0], "utf-8");
		System.out.println("content收藏"+content);

		return content;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// A body of "1" means the book was just added to favourites and "2" means it was already
		// there; any other body shows nothing.
		if(result.toString().equals("1")){
			
			Toast.makeText(getActivity(), "已经添加到收藏", 2000).show();
		}else if(result.toString().equals("2")){
			Toast.makeText(getActivity(), "该书已经收藏", 2000).show();
		}

	}

}
}
