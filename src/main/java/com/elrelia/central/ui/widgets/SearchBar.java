/*
 * Search field built entirely in code: a left slot holding a search icon or a progress spinner, an
 * EditText in the middle and a cancel button on the right. Typing is debounced. Each text change
 * that reaches the minimum length reposts a 500 ms runnable, which sends a message to
 * ClientHandler, which then calls onStartSearch if the text is still long enough. Dropping below
 * the minimum cancels the pending runnable and may report onCancelSearch. The keyboard's search
 * action searches at once, and the cancel button clears the text and reports one cancel.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.util.Logger;

public class SearchBar extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {


    private static final String TAG = "SearchBar";
	/**
	 * Bar height in dp, converted to pixels in initialize; at a density of 2.0 this gives 94 px.
	 */
	private static final int SEARCH_BAR_HEIGHT_DP = 47;
	
	/**
	 * These fixed ids let the EditText's RelativeLayout rules name its siblings and let onClick
	 * tell the cancel button from the text field, so they must stay distinct.
	 */
	private static final int VIEW_ID_LEFT_SIDE			= 100000;
	private static final int VIEW_ID_SEARCH_QUERY_EDITTEXT	= 100001;
	private static final int VIEW_ID_RIGHT_SIDE			= 100002;
	private static final int VIEW_ID_CANCEL_BUTTON			= 100003;
	private static final int VIEW_ID_SEARCH_ICON			= 100004;
	private static final int VIEW_ID_PROGRESS_SEARCHING	= 100005;

	/**
	 * Each qualifying change restarts this delay, so onStartSearch fires only after the text has
	 * stayed unchanged for 500 ms.
	 */
	private static final int SEARCH_BAR_PENDING_TIME_TO_ACTION_MILLISECONDS = 500;
	/**
	 * Message code sent to ClientHandler when the delay ends, and removed from it by
	 * cancelAnyAction.
	 */
	private static final int CLIENT_MESSAGE_PERFORM_ACTION = 1;	
	
	public interface OnSearchBarStateChangedListener {
		void onStartSearch(String query);	// Will be called after SEARCH_BAR_PENDING_TIME_TO_ACTION_MILLISECONDS milliseconds
		void onStartTypingSearchQuery();
		void onCancelSearch();
	}
	
	
	private OnSearchBarStateChangedListener mOnSearchBarStateChangedListener = null;
	
	private InputMethodManager mInputMethodManager = null;
	/**
	 * mInternalHandler and mNotification describe the single pending delayed post; they are always
	 * set and cleared together.
	 */
	private Handler mInternalHandler = null;
	/**
	 * Created lazily by performAction and dropped by cancelAnyAction, after which the next
	 * qualifying change creates a new one.
	 */
	private ClientHandler mClientHandler = null;
	private Runnable mNotification = null;
	
	private LinearLayout mLayoutLeftSide = null;
	private LinearLayout mLayoutRightSide = null;

	private ImageView mImageSearchIcon = null;
	private ProgressBar mProgressSearching = null;

	private EditText mTextSearchBar = null;
	private ImageButton mButtonCancelSearch = null;
	private final SearchQueryTextWatcher mSearchQueryTextWatcher = new SearchQueryTextWatcher();
	
	/**
	 * Default minimum query length, also used when the setter is given zero or a negative number.
	 */
	public static final int SEARCH_BAR_MINMUM_CHARACTERS_TO_ACTION = 2;	
	
	private int mMinCharactersToAction = SEARCH_BAR_MINMUM_CHARACTERS_TO_ACTION;
	/**
	 * True only while the cancel button's setText runs, so the watcher callbacks it triggers skip
	 * their own onCancelSearch and onClick reports the cancel once.
	 */
	private boolean mTextChangedByCancelButton = false;

	private class SearchQueryTextWatcher implements TextWatcher {

		/**
		 * Set once the text has reached the minimum, so shrinking below it reports onCancelSearch
		 * only after a search could have been scheduled.
		 */
		private boolean canBeCancelled = false;

		@Override
		public void afterTextChanged(Editable s) {
			Logger.i(TAG, "afterTextChanged " + s.toString());
			
			// Keeps the cancel button visible exactly when the field holds any text.
			if (s.length() > 0) {
				if (mButtonCancelSearch.getVisibility() != View.VISIBLE) {
					mButtonCancelSearch.setVisibility(View.VISIBLE);
				}
			} else {
				if (mButtonCancelSearch.getVisibility() == View.VISIBLE) {
					mButtonCancelSearch.setVisibility(View.INVISIBLE);
				}
			}

			// With a minimum of 2: typing "a" only cancels any pending post, and typing "ab"
			// schedules a search. Deleting back to "a" is reported as a cancel by onTextChanged,
			// which runs first and clears canBeCancelled, so this branch does not report it again.
			if (s.length() >= mMinCharactersToAction) {
				performAction();
				canBeCancelled = true;
			} else {
				cancelAction();
				
				if (canBeCancelled && !mTextChangedByCancelButton) {
					canBeCancelled = false;
					mTextChangedByCancelButton = false;
					if (mOnSearchBarStateChangedListener != null) {
						mOnSearchBarStateChangedListener.onCancelSearch();
					}				
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Nothing to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Logger.i(TAG, "onTextChanged: start: " + Integer.toString(start) + " before: " + Integer.toString(before) + " count: " + Integer.toString(count));
			
			// before > count means the edit removed more characters than it inserted, so only
			// shrinking edits that leave the text below the minimum are handled here. For example,
			// deleting one character from "ab" gives length 1, before 1 and count 0.
			if ((s.length() < mMinCharactersToAction) && (before > count)) {
				if (mButtonCancelSearch.getVisibility() == View.VISIBLE) {
					mButtonCancelSearch.setVisibility(View.INVISIBLE);
				}
				
				canBeCancelled = false;
				// Skipped while the cancel button clears the field, since onClick sends that
				// cancel itself.
				if (!mTextChangedByCancelButton)
				{
					mTextChangedByCancelButton = false;
					if (mOnSearchBarStateChangedListener != null) {
						mOnSearchBarStateChangedListener.onCancelSearch();
					}				
				}
			}
		}
	}

	/**
	 * Receives the message posted when the debounce delay expires, and reads the field's current
	 * text rather than the text at scheduling time.
	 */
	private class ClientHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLIENT_MESSAGE_PERFORM_ACTION) {
				Logger.i(TAG, "Perform searching action requested.");
				if(mOnSearchBarStateChangedListener != null) {
					Editable editable = mTextSearchBar.getText();
					if (editable != null) {
						String query = editable.toString();
						// The length is checked again at delivery, since the text or the minimum
						// may have changed after scheduling, for example through
						// setFakeSearchQueryText or setMiniumumCharactersToSearch.
						if(query.length() >= mMinCharactersToAction)
						{
							mOnSearchBarStateChangedListener.onStartSearch(editable.toString());
						}
					}
				}
	        }
		}
	}
	
	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SearchBar(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * Builds the child views in code. The left and right slots get their ids before the EditText's
	 * rules refer to them, and the text field is added last.
	 */
	private void initialize() {
		
		Resources res = getResources();
		mInputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// applyDimension converts dp to pixels for the current display, and the int cast drops any
		// fraction.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEARCH_BAR_HEIGHT_DP, res.getDisplayMetrics());
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// The bar sets its own layout params: full parent width and the fixed height.
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundResource(R.drawable.background_search_bar);
		
		// sideWidth and mergeMargin are reused for each slot, and a 10 dp sideMargin separates
		// both slots from the bar's edges.
		int sideWidth = 0;
		int mergeMargin = 0;
		int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		LinearLayout.LayoutParams viewParams = null;

		// Setup LEFT side		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = sideMargin;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mLayoutLeftSide = new LinearLayout(this.getContext());
		mLayoutLeftSide.setId(VIEW_ID_LEFT_SIDE);
		mLayoutLeftSide.setGravity(Gravity.CENTER);
		mLayoutLeftSide.setLayoutParams(params);
		mLayoutLeftSide.setBackgroundResource(R.drawable.background_search_bar_left);

		// Add search icon
		sideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, res.getDisplayMetrics());
		mergeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
		// The icon and the spinner share one 18 dp square size.
		viewParams = new LinearLayout.LayoutParams(sideWidth, sideWidth);
		
		mImageSearchIcon = new ImageView(this.getContext());
		mImageSearchIcon.setId(VIEW_ID_SEARCH_ICON);
		mImageSearchIcon.setLayoutParams(viewParams);
		mImageSearchIcon.setBackgroundResource(R.drawable.icon_search_bar_search_icon);
		mImageSearchIcon.setVisibility(View.VISIBLE);
		mLayoutLeftSide.addView(mImageSearchIcon);

		viewParams = new LinearLayout.LayoutParams(sideWidth, sideWidth);
		mProgressSearching = new ProgressBar(this.getContext());
		mProgressSearching.setId(VIEW_ID_PROGRESS_SEARCHING);
		mProgressSearching.setLayoutParams(viewParams);
		// The spinner starts GONE so it takes no space beside the icon; showSearchingProgress and
		// hideSearchingProgress swap which of the two is shown.
		mProgressSearching.setVisibility(View.GONE);
		mLayoutLeftSide.addView(mProgressSearching);
		
		this.addView(mLayoutLeftSide);
		
		// Setup RIGHT side
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = sideMargin;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mLayoutRightSide = new LinearLayout(this.getContext());
		mLayoutRightSide.setId(VIEW_ID_RIGHT_SIDE);
		mLayoutRightSide.setLayoutParams(params);
		mLayoutRightSide.setGravity(Gravity.CENTER);
		mLayoutRightSide.setBackgroundResource(R.drawable.background_search_bar_right);
		
		// Add Cancel button
		sideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());
		mergeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, res.getDisplayMetrics());
		viewParams = new LinearLayout.LayoutParams(sideWidth, sideWidth);
		mButtonCancelSearch = new ImageButton(this.getContext());
		mButtonCancelSearch.setId(VIEW_ID_CANCEL_BUTTON);
		mButtonCancelSearch.setLayoutParams(viewParams);
		mButtonCancelSearch.setBackgroundResource(R.drawable.icon_search_bar_button_cancel);
		mButtonCancelSearch.setPadding(mergeMargin, mergeMargin, mergeMargin, mergeMargin);
		// INVISIBLE rather than GONE keeps the right slot's width fixed, so the text field does
		// not resize when the button appears at the first character.
		mButtonCancelSearch.setVisibility(View.INVISIBLE);
		mButtonCancelSearch.setOnClickListener(this);
		mLayoutRightSide.addView(mButtonCancelSearch);

		this.addView(mLayoutRightSide);

		// Setup EditText
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());
		int textPaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The text field fills the space between the two slots and takes its top and bottom from
		// the left slot.
		params.addRule(RelativeLayout.RIGHT_OF, mLayoutLeftSide.getId());
		params.addRule(RelativeLayout.LEFT_OF, mLayoutRightSide.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, mLayoutLeftSide.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, mLayoutLeftSide.getId());

		mTextSearchBar = new EditText(this.getContext());
		mTextSearchBar.setId(VIEW_ID_SEARCH_QUERY_EDITTEXT);
		mTextSearchBar.setLayoutParams(params);
		mTextSearchBar.setPadding(0, textPaddingTop, 0, 0);
		mTextSearchBar.setBackgroundResource(R.drawable.background_search_bar_middle);
		// textSize is already in pixels, so it is set as pixels and the density applies once.
		mTextSearchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTextSearchBar.setSingleLine(true);
		mTextSearchBar.setGravity(Gravity.CENTER_VERTICAL);
		mTextSearchBar.setTextColor(res.getColor(R.color.search_bar_text));
		mTextSearchBar.setHintTextColor(res.getColor(R.color.search_bar_hint_text));
		// Single-line text without suggestions; the search IME action routes the keyboard's search
		// key to onEditorAction.
		mTextSearchBar.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mTextSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Tapping the field reaches onClick, which reports onStartTypingSearchQuery only while the
		// field is empty.
		mTextSearchBar.setOnClickListener(this);
		mTextSearchBar.addTextChangedListener(mSearchQueryTextWatcher);
		mTextSearchBar.setOnEditorActionListener(this);

		this.addView(mTextSearchBar);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == VIEW_ID_CANCEL_BUTTON) {
			Logger.i(TAG, "cancel was clicked.");
				// The flag brackets setText("") because setText calls the watcher synchronously.
				// That call also cancels any pending delayed post, and onCancelSearch is then
				// reported exactly once, below.
				mTextChangedByCancelButton = true;
				mTextSearchBar.setText("");
				mButtonCancelSearch.setVisibility(View.INVISIBLE);
				mTextChangedByCancelButton = false;
				if(mOnSearchBarStateChangedListener != null) {
					mOnSearchBarStateChangedListener.onCancelSearch();
				}
		}
		else if (v.getId() == VIEW_ID_SEARCH_QUERY_EDITTEXT) {
			Editable queryText = mTextSearchBar.getText();
			if (queryText == null || TextUtils.isEmpty(queryText.toString())) {
				if(mOnSearchBarStateChangedListener != null) {
					mOnSearchBarStateChangedListener.onStartTypingSearchQuery();
				}
			}
		}
	}

	/**
	 * Searches at once on the keyboard's search action: the pending delayed post is removed, and
	 * the keyboard is hidden using the EditText's window token.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
			Logger.i(TAG, "nitiating Search by keyboard.");
				Editable editable = mTextSearchBar.getText();
				
				if (editable != null && editable.length() >= mMinCharactersToAction) {
					cancelAction();
					
					mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
					if (mOnSearchBarStateChangedListener != null) {
						mOnSearchBarStateChangedListener.onStartSearch(editable.toString());
						return true;						
					}
				}
		}
		// Reached for other actions, for short queries and when no listener is set, so the
		// editor's default handling still applies.
		return false;
	}
	
	public void setHint(String hint) {
		mTextSearchBar.setHint(hint);
	}
	
	/**
	 * Zero or negative values fall back to 2. The new minimum applies from the next text change,
	 * and also to a delivery already queued.
	 */
	public void setMiniumumCharactersToSearch(int numberOfCharacters) {
		if (numberOfCharacters > 0) {
			mMinCharactersToAction = numberOfCharacters;
		} else {
			mMinCharactersToAction = SEARCH_BAR_MINMUM_CHARACTERS_TO_ACTION;
		}
	}

	public void setOnSearchBarStateChangedListener(OnSearchBarStateChangedListener listener) {
		mOnSearchBarStateChangedListener = listener;
	}
	
	/**
	 * Removes both the delayed post and any queued message, so no onStartSearch follows; typing
	 * enough again later restarts the debounce.
	 */
	public void stopAnySearchListenning() {
		cancelAnyAction();
	}
	
	/**
	 * Returns the EditText's token, which onEditorAction passes to hideSoftInputFromWindow.
	 */
	@Override
	public IBinder getWindowToken()
	{
		return mTextSearchBar.getWindowToken();
	}

	// Sets the query text without notifying the query watcher
	public void setFakeSearchQueryText(String queryText) {
		// With the watcher detached, the cancel button's visibility and canBeCancelled stay as
		// they were, and a search already pending still fires and reads this new text.
		mTextSearchBar.removeTextChangedListener(mSearchQueryTextWatcher);
		mTextSearchBar.setText(queryText);
		mTextSearchBar.addTextChangedListener(mSearchQueryTextWatcher);
	}
	
	public void clear() {
		// Unlike setFakeSearchQueryText, this goes through the watcher, which hides the cancel
		// button, cancels a pending post and may report onCancelSearch.
		mTextSearchBar.setText(null);
	}
	
	public String getSearchQueryText() {
		Editable editable = mTextSearchBar.getText();
		// Never returns null; an empty or missing Editable gives an empty string.
		return (editable != null && editable.length() > 0) ? editable.toString() : "";
	}
	
	public void showSearchingProgress() {
		// The icon and the spinner trade places in the same left slot.
		mImageSearchIcon.setVisibility(View.GONE);
		mProgressSearching.setVisibility(View.VISIBLE);
	}

	public void hideSearchingProgress() {
		mImageSearchIcon.setVisibility(View.VISIBLE);
		mProgressSearching.setVisibility(View.GONE);
	}

	
	
	/**
	 * Two-step debounce: a runnable on mInternalHandler fires after the delay and sends a message
	 * to ClientHandler. Typing "ab" at 0 ms and "abc" at 200 ms removes the first runnable, so
	 * only one search, for "abc", starts at 700 ms.
	 */
	private void performAction() {
		if (mClientHandler == null) {
			mClientHandler = new ClientHandler();
		}
		// Removing the previous runnable first keeps at most one delay pending.
		if ((mInternalHandler != null) && (mNotification != null)) {
			mInternalHandler.removeCallbacks(mNotification);
			mInternalHandler = null;
			mNotification = null;
		}
		mInternalHandler = new Handler();
		mNotification = new Runnable() {
			public void run() {
				if (mClientHandler != null) {
					mClientHandler.sendEmptyMessage(CLIENT_MESSAGE_PERFORM_ACTION);
				}
			}
		};
		mInternalHandler.postDelayed(mNotification, SEARCH_BAR_PENDING_TIME_TO_ACTION_MILLISECONDS);
	}
	
	/**
	 * Removes only the delayed runnable; a message already sent to ClientHandler stays in its
	 * queue.
	 */
	private void cancelAction() {
		if ((mInternalHandler != null) && (mNotification != null)) {
			mInternalHandler.removeCallbacks(mNotification);
			mInternalHandler = null;
			mNotification = null;
		}
	}

	/**
	 * Also removes an already queued perform message, so a stopped search bar starts no search.
	 */
	private void cancelAnyAction() {
		if ((mInternalHandler != null) && (mNotification != null)) {
			mInternalHandler.removeCallbacks(mNotification);
			mInternalHandler = null;
			mNotification = null;
		}
		// Dropping ClientHandler makes the next performAction create a fresh one.
		if (mClientHandler != null) {
			mClientHandler.removeMessages(CLIENT_MESSAGE_PERFORM_ACTION);
			mClientHandler = null;
		}
	}
}
