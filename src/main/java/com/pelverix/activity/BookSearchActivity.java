/*
 * Runs a book search screen that combines the user's local bookshelf with an online catalogue.
 * Typing in the search box fills a suggestion list with matching shelf books first and online
 * suggestions after them. A search starts from the search button, the keyboard action, a history
 * entry, an online suggestion, a hot word or a keyword passed in the intent. Each search goes
 * through doSearch, which saves the keyword to history and loads result pages into a
 * pull-to-refresh list, falling back to recommended books when the first page is empty. searchKey,
 * addedBookIds and the paging fields (searching, lastPageLoaded, pageIndex, tagSourceByPage) are
 * shared across these paths, and the result rows mark books already on the shelf so they can be
 * added only once.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import uimanager.ViewRegistry;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.SearchHistoryAdapter;
import com.pelverix.adapter.HotWordsAdapter;
import com.pelverix.adapter.SearchSuggestAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.AddableItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatHelper;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.SearchRecommendTask;
import com.pelverix.task.LoadBooksByGroupTask;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.SearchSuggestTask;
import com.pelverix.task.SearchHintTask;
import com.pelverix.task.SearchHistoryTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.task.HotWordsTask;
import com.pelverix.task.KeywordSearchTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.AppUtil;
import com.pelverix.widget.tagview.TagsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import roboguice.inject.InjectView;

import listadapter.AdapterItem;
import listadapter.OnItemChildClickListener;

/**
 * 图书搜索Activity<br/>
 */
public class BookSearchActivity extends SupperActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshListView.OnRefreshListener, TagsView.OnTagClickListener {

	/**
	 * Every intent builder sets this action, and onCreate and doSearch only show hot words and run
	 * online searches when the incoming intent carries it.
	 */
	private static final String ACTION_NORMAL_VALUE = "ACTION_NORMAL";

	/**
	 * 带返回值启动书籍详情时的请求码
	 */
	private static final int REQUEST_BOOK_DETAIL = 1111;
	//热词栏默认每页的词的数量
	private static final int HOT_WORD_PAGE_SIZE = 10;

	/**
	 * Registered with ViewRegistry in onCreate and unregistered in onDestroy, so the two calls
	 * stay paired over the activity's life.
	 */
	@InjectView(R.id.act_book_search_bar)
	View searchBar;

	//热词栏
	@InjectView(R.id.act_book_search_keyword_parent_layout)
	GridView hotKeyGrid;
	//联想词和本地书架拼接的列表，用于输入时显示联想自动完成列表
	@InjectView(R.id.act_book_search_lenovo_list)
	ListView lenovoList;
	//lenovoList使用的adapter
	SearchSuggestAdapter suggestAdapter;

	//"换一组"的View
	@InjectView(R.id.act_book_search_change_new_keyword_tmp)
	View changeKeywordView;
	//整个热词栏布局
	@InjectView(R.id.act_book_search_hot_key_layout)
	LinearLayout hotKeyLayout;
	//历史的词列表
	@InjectView(R.id.act_book_search_history_list)
	ListView historyList;
	//历史搜索词列表的标题
	@InjectView(R.id.act_book_search_history_title_layout)
	TextView historyTitle;
	//历史搜索词列表使用的adapter
	SearchHistoryAdapter historyAdapter;
	//历史搜索词列表的footer，点击可清除历史记录
	LinearLayout historyHeadLayout;

	//自定义的在线搜索的书籍列表
	@InjectView(R.id.act_book_search_result_list)
	PullToRefreshListView resultList;
	//在线书籍列表使用的adapter
	SearchResultAdapter resultAdapter;
	//搜索结果列表header中的图片
	ImageView resultImage;
	//搜索结果列表header中的提示文本
	TextView resultMsg;

	//活动栏的文本输入框
	@InjectView(R.id.layout_actionbar_search_txt_new)
	EditText searchEdit;
	//活动栏的删除文本输入框内文本信息的按钮
	@InjectView(R.id.layout_actionbar_delete_search_img_new)
	ImageView deleteSearchImg;
	//活动栏的返回按钮
	@InjectView(R.id.act_book_search_back_new)
	ImageView backImg;
	//活动栏的搜索按钮
	@InjectView(R.id.layout_actionbar_search_iv)
	ImageView searchImg;

	/**
	 * Backs hotKeyGrid and is refilled by showNextHotWords with at most HOT_WORD_PAGE_SIZE items
	 * at a time.
	 */
	private HotWordsAdapter hotWordsAdapter;

	List<String> historyWords =null;

	//输入框的默认提示文字，"搜我的书架或在线书库"
	private final String searchHint = "搜我的书架或在线书库";

	/**
	 * 活动栏的文本输入框文字变化的监听器<br/>
	 * 有文字时显示删除按钮，隐藏热词栏并显示联想列表lenovoList，清空旧的联想内容后重新加载<br/>
	 * 没有文字时隐藏删除按钮<br/>
	 */
	TextWatcher searchTextWatcher=new TextWatcher()
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Reads the text from the field rather than from s; both hold the same content at this
			// point.
			String content = searchEdit.getText().toString();
			// When the box is cleared, only the delete button is hidden; the suggestion, result
			// and hot word views keep their current visibility.
			if (StringUtil.isEmpty(content)) {
				if (deleteSearchImg.getVisibility() == View.VISIBLE) {
					deleteSearchImg.setVisibility(View.GONE);
				}
			} else {
				if (deleteSearchImg.getVisibility() == View.GONE) {
					deleteSearchImg.setVisibility(View.VISIBLE);
				}
				// Each non-empty edit hides hot words and results, and the old suggestions are
				// cleared before the new lookup so new matches are not appended to stale ones.
				showSuggestList();
				//联想栏中可能还有上一次的内容
				if(suggestAdapter.getItems()!=null){
					suggestAdapter.clearItems();
					suggestAdapter.notifyDataSetChanged();
				}
				// Starts the local shelf match, which in turn starts the online suggestion request
				// for the same text.
				searchBooks(BookSearchActivity.this, content);
			}
		}
	};

	/**
	 * 搜索时需要显示已添加到书架的书的id用于更新“加入书架”按钮
	 */
	private Map<String,String> addedBookIds=new HashMap<String,String>();

	/**
	 * 本地书架的书籍缓存<br/>
	 * 用于输入文字联想时匹配本地的书籍
	 */
	List<Book> localBooks=null;
	
	/**
	 * The keyword of the current or latest search; set by list clicks, the search button or the
	 * intent, and read by paging, source flags and stat records.
	 */
	private String searchKey="";

	/**
	 * The full set of hot words from the last successful load; an empty list makes
	 * showNextHotWords reload from the server.
	 */
	ArrayList<SearchHotWordsItem> hotWords=new ArrayList<SearchHotWordsItem>();

	/**
	 * Rotation queue over hotWords; each page of hot words is polled from it, and it is refilled
	 * from hotWords when it runs empty.
	 */
	LinkedBlockingQueue<SearchHotWordsItem> hotWordQueue=new LinkedBlockingQueue<SearchHotWordsItem>();

	/** 
	 * 当前显示的一组热词<br/>
	 * 每次展示热词时都会重新创建<br/>
	 */

	List<SearchHotWordsItem> currentHotWords=null;

	//是否在进行搜索的状态标记.
	private boolean searching=false;
	//搜索结果是否已经到最后一页
	private boolean lastPageLoaded=false;

	//每一页搜索结果的数据来源，key为页码
	private Map<Integer, Integer> tagSourceByPage = new HashMap<Integer, Integer>();

	/**
	 * 返回一个用于启动这个活动并标记是否来源于书架的Intent
	 */
	public static Intent buildBookShelfIntent(Context context,boolean shelf)
	{
		Intent intent = new Intent(context, BookSearchActivity.class);
		intent.putExtra("isBookShelf",shelf);
		intent.setAction(ACTION_NORMAL_VALUE);
		return intent;
	}

	public static Intent buildIntent(Context context){
		Intent intent = new Intent(context, BookSearchActivity.class);
		intent.setAction(ACTION_NORMAL_VALUE);
		return  intent;
	}

	/**
	 * onCreate reads this "keyWords" extra and, when it is non-empty, runs the search immediately.
	 */
	public static Intent buildKeywordIntent(Context context,String keywod){
		Intent intent = new Intent(context, BookSearchActivity.class);
		intent.putExtra("keyWords" ,keywod);
		intent.setAction(ACTION_NORMAL_VALUE);
		return  intent;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.act_book_search_new;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// Logs a page view record before any views are wired up.
		SFHelper.addToDB(buildStatRecord(StatActionType.view,StatPageType.page_self.name()));
		ViewRegistry.getInstance().register(searchBar);
		searchEdit.setHint(searchHint);
		hotWordsAdapter=new HotWordsAdapter(this);
		hotKeyGrid.setAdapter(hotWordsAdapter);
		hotKeyGrid.setOnItemClickListener(this);
		backImg.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.addTextChangedListener(searchTextWatcher);
		deleteSearchImg.setOnClickListener(this);
		changeKeywordView.setOnClickListener(this);

		//当进入这个活动的真是目的是搜索图书时再显示热词栏，然后去加载热词
		if(ACTION_NORMAL_VALUE.equals(getIntent().getAction())) {
			// Hot words are only shown and loaded for the normal search action; this first load
			// runs without a progress dialog.
			hotKeyLayout.setVisibility(View.VISIBLE);
			loadHotWords(this, false);
		}else{
			hotKeyLayout.setVisibility(View.GONE);
		}

		// The history footer is added before setAdapter is called, which older ListView versions
		// require.
		initHistoryHeader();
		historyAdapter=new SearchHistoryAdapter(this);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);
		loadSearchHistory(this);
		lenovoList.setOnItemClickListener(this);
		suggestAdapter =new SearchSuggestAdapter(this);
		lenovoList.setAdapter(suggestAdapter);

		// The result header is likewise added before the adapter is set.
		initResultHeader();
		resultList.setOnRefreshListener(this);
		resultList.setOnItemClickListener(this);
		resultAdapter=new SearchResultAdapter(this);
		resultList.setAdapter(resultAdapter);

		//启动时带有搜索字的话，直接用这个搜索字搜索
		String key = getIntent().getStringExtra("keyWords");
		// setText fires the text watcher, which shows the suggestion list and starts suggestion
		// lookups; doSearch then hides those views and loads the results.
		if(StringUtil.isNotEmpty(key)){
			searchKey = key;
			searchEdit.setText(searchKey);
			doSearch();
		}
		if(AppUtil.isRippleSupported()){
			setBackClickRipple(backImg);
		}

	}

	/**
	 * 初始化历史搜索，找到历史搜索词List的头部布局并为它设置监听器
	 */
	private void initHistoryHeader()
	{
		// getHeaderParent returns null, so inflate returns the layout's root without attaching it,
		// and the list adds it manually.
		View headView = LayoutInflater.from(this).inflate(R.layout.act_book_search_his_head, getHeaderParent());
		historyHeadLayout= headView.findViewById(R.id.act_book_search_his_head_layout);
		historyHeadLayout.setOnClickListener(this);
		//手动将这个布局添加为列表的footer
		historyList.addFooterView(headView);
	}

	private void initResultHeader()
	{
		View headView =LayoutInflater.from(this).inflate(R.layout.layout_bk_search_result_header, getHeaderParent());
		resultImage= headView.findViewById(R.id.act_book_search_result_img);
		resultMsg= headView.findViewById(R.id.act_book_search_result_msg);
		//手动添加这个header
		resultList.addHeaderView(headView);
	}

	/**
	 * 在本地书架内搜索书名包含keyword的图书，有的话添加到联想栏的adapter<br/>
	 * 并在这些书籍的最顶部添加一个标题“本地书架”，
	 * 	headAdded=0表示还没添加过标题，添加后标记为1
	 */
	private void searchBooks(Context context ,String keyword)
	{
		//标记“本地书架”标题是否已添加，确保只添加一次
		int headAdded=0;
		// With the shelf already cached, matching runs synchronously inside the text change, so no
		// check for a changed keyword is needed here.
		if(localBooks!=null){
			for(Book book:localBooks){
				if(book.getBookTitle().contains(keyword)){
					if(headAdded==0){
						//本地书架的标题栏只添加一次
						suggestAdapter.addItem(new LenovoAddressItem("本地书架"), null);
						headAdded = 1;
					}

					suggestAdapter.addItem(book,null);
					suggestAdapter.notifyDataSetChanged();
				}
			}
			//搜索本地书架完成，该搜索在线联想
			loadOnlineSuggestions(context,keyword);
		}else{
			// First use: loads the books of the group with id -1 in the background, caches them in
			// localBooks, then matches them against the keyword.
			BookGroup bookGroup = new BookGroup();
			bookGroup.setGroupId(-1);
			new LoadBooksByGroupTask(context, bookGroup, false, null, false) {
				@Override
				protected void onSuccess(Object books) throws Exception {
					handleResult((List<Book>)books);
				}

				protected void handleResult(List<Book> books) throws Exception
				{
					// Passes the list to the task's own success handling before this screen uses
					// it.
					super.onSuccess(books);
					if(books!=null) {
						localBooks = books;
						//标记“本地书架”标题是否已添加，确保只添加一次
						int headAdded=0;
						// matches for a keyword the box no longer holds are not shown
						for(Book book:books){
							if(book.getBookTitle().contains(keyword)&&searchEdit.getText().toString().equals(keyword)){
								if(headAdded==0){
									//本地书架的标题栏只添加一次
									suggestAdapter.addItem(new LenovoAddressItem("本地书架"), null);
									headAdded = 1;
								}

								suggestAdapter.addItem(book,null);
								suggestAdapter.notifyDataSetChanged();
							}
						}
					}
					//搜索本地书架完成，该搜索在线联想
					loadOnlineSuggestions(getContext(),keyword);
				}
			}.execute();
		}
	}

	/**
	 * 通过任务从网络获取在线联想到的词汇，并添加到联想下拉栏
	 */
	private void loadOnlineSuggestions(Context context , final String keyword)
	{
		// Runs after the local match, so online suggestions always appear under the local section
		// in the list.
		new SearchSuggestTask(context,keyword) {
			@Override
			protected void onSuccess(Object datas) throws Exception {
				handleResult((List<String>)datas);
			}

			protected void handleResult(List<String> onlineBooks) throws Exception
			{
				super.onSuccess(onlineBooks);
				//如果没有在线联想到的智能词语，直接不显示在线的部分，这样联想页面就只有本地的了
				if(onlineBooks!=null&&onlineBooks.size()!=0&&searchEdit.getText().toString().equals(keyword)){
					// A section title item is added once, and only when at least one online
					// suggestion exists and the box still holds the keyword.
					suggestAdapter.addItem(new LenovoAddressItem("在线书库"), null);
					for(String string:onlineBooks){
						suggestAdapter.addItem(new StringItem(string),null);
					}
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Refreshes in onFinally, so the local matches already added are displayed even
				// when the online request fails.
				if(suggestAdapter!=null) {
					suggestAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * 显示联想列表
	 */
	private void showSuggestList()
	{
		// Only the suggestion list stays visible while typing.
		hotKeyLayout.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		lenovoList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// pendingItem is set when a result book not yet on the shelf is opened; RESULT_OK from the
		// detail screen marks that row as added.
		if (requestCode == REQUEST_BOOK_DETAIL && resultCode == RESULT_OK && pendingItem != null) {
			((AddableItem) pendingItem.getState()).setAdded(true);
			String bookId = ((BookItem) pendingItem.getData()).getId();
			if (addedBookIds == null) {
				addedBookIds = new HashMap<String, String>();
			}
			// Records the id so later result pages also show this book as added.
			addedBookIds.put(bookId, "");
			refreshResultViews();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(actionId== EditorInfo.IME_ACTION_SEARCH){
			// Routes the keyboard search key through the search button, so its network check also
			// applies here.
			searchImg.performClick();
		}
		// Returns true for every editor action, so the event is always consumed.
		return true;
	}

	private void loadSearchHistory(Context context){
		new SearchHistoryTask(context) {
			@Override
			protected void onSuccess(Object datas) throws Exception {
				handleResult((List<String>)datas);
			}

			protected void handleResult(List<String> history) throws Exception
			{
				super.onSuccess(history);

				// The list is cleared first because this task runs again after every search and
				// would otherwise duplicate entries.
				if(historyAdapter.getCount()>0){
					historyAdapter.clearItems();
					historyAdapter.notifyDataSetChanged();
				}
				if(history!=null&&history.size()!=0){
					for(String string:history){
						historyAdapter.addItem(new StringItem(string), null);
					}
					historyWords = history;
					historyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Re-enables the clear-history footer once the load finishes.
				if(!historyHeadLayout.isClickable()){
					historyHeadLayout.setClickable(true);
				}
				// The title and list are shown only when at least one history entry exists,
				// including after a failed load.
				if(historyAdapter.getCount()<1){
					historyTitle.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
				}else{
					historyTitle.setVisibility(View.VISIBLE);
					historyList.setVisibility(View.VISIBLE);
				}
	    	};
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The history, online suggestion and plain hot word branches only set searchKey and fall
		// through to doSearch at the end; other taps return early.
		if(parent==historyList){
			searchKey=((StringItem)historyAdapter.getItem(position).getData()).getStr();
		}else if(parent==lenovoList){
			AdapterEntity addressItem=(AdapterEntity)suggestAdapter.getItem(position).getData();
			if(addressItem instanceof LenovoAddressItem){
				//点击标题不做任何操作
				return ;
			}
			// Tapping a matched shelf book or a section title does nothing.
			if(addressItem instanceof Book){
				return ;
			}
			if(addressItem instanceof StringItem){
				searchKey =((StringItem)addressItem).getStr();
			}
		}else if(parent == hotKeyGrid){
			// position indexes currentHotWords directly, since the grid has no header rows.
			if (null == currentHotWords || 0 == currentHotWords.size()) {
				return;
			}
			SearchHotWordsItem data = currentHotWords.get(position);
			AppUtil.onEvent("Search_Hot_Word",data.getWords());
			// A hot word with a land model navigates elsewhere instead of searching.
			if (data.getLandModel() == null) {
				searchKey = data.getWords();
			} else {
				MsgLandModel model = data.getLandModel();
				model.setTempIntentData(buildLandParams());
				LandUtil.handleLand(BookSearchActivity.this, model);
				return;
			}
		}else if(parent==resultList){
			try {
				//列表带有头部，减去头部数量才是adapter中的下标
				int index = position - resultList.getHeaderViewsCount();
				AdapterItem item = resultAdapter.getAdapterItem(index);
				Object data = item.getData();
				if(data instanceof BookItem){
					Object addableItem = item.getState();
					// Only rows not yet on the shelf become pendingItem, so onActivityResult can
					// mark them added.
					if (addableItem instanceof AddableItem && !((AddableItem) addableItem).isAdded()) {
						pendingItem = item;
					}
					BookItem book=(BookItem)data;
					String bookID=book.getId();
					String bookName=book.getTitle();
					// Treats each run of 50 rows as one page: index 0 to 49 gives page 1, index 73
					// gives 73 / 50 + 1 = 2.
					int pagePosition = index / 50 + 1;
					int dataSource = tagSourceByPage.get(pagePosition);
					AddDGTask.report(bookID,ACTION_TYPE.View,book.getRequestId());
					String eventNme = bookName;
					// Results whose page source is 2 get an extra click report and a "dg_" prefix
					// on the event name.
					if(dataSource==2){
						AddDGTask.report(bookID,ACTION_TYPE.Search_click,book.getRequestId());
						eventNme = "dg_"+bookName;
					}
					AppUtil.onEvent("Search_Result_Clicked",eventNme);
					Intent intent = BookDetailsActivity.createIntent(BookSearchActivity.this, bookID, bookName, getClass().getSimpleName());
					// A source flag is attached only when a keyword is set.
					if(StringUtil.isNotEmpty(searchKey)){
						putSourceFlag(createSearchSF(), intent);
					}
					// Started for a result so onActivityResult can learn whether the book was
					// added on the detail screen.
					startActivityForResult(intent,REQUEST_BOOK_DETAIL);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		doSearch();
	}

	/**
	 * Carries the search page name and the current keyword JSON to the landing target.
	 */
	private Map<String, String> buildLandParams(){
		Map<String,String> params = new HashMap<>();
		params.put("_s_from_m_address_e_",StatPageType.shou_suo.name());
		params.put("KEY_FROM_URL_PARAMS",getSearchParamsJson());
		return params;
	}

	private SF createSearchSF(){
		// Picks one of three source flags: the first when searchKey equals a loaded hot word, the
		// second when the result message header is showing, otherwise the third.
		return hotWords.stream().anyMatch(w -> searchKey.equals(w.getWords()))?SF.create("014"):(resultMsg!=null&&resultMsg.getVisibility()==View.VISIBLE)?SF.create("015"):SF.create("013");
	}

	private void doSearch(){
		// An empty keyword only shows a toast and starts nothing.
		if(StringUtil.isEmpty(searchKey)){
			ToastUtil.show(BookSearchActivity.this,"searchKey is null");
			return;
		}
		// One fixed keyword, compared case-insensitively, toggles a stored preference and shows
		// the new scheme instead of searching; it is not saved to history.
		if(searchKey.equalsIgnoreCase("DEV_SWITCH_SECRET_PLACEHOLDER")){
			AppPreferences.setEnabledFlag(!AppPreferences.isEnabledFlag());
			ToastUtil.show(BookSearchActivity.this,AppPreferences.isEnabledFlag()?"https":"http");
			return;
		}
		AppUtil.onEvent("Search_Keyword",searchKey);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the results load.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		//将搜索的关键字放入本地存储表
		SearchHistoryTask.save(searchKey);
		//当进入这个活动的真是目的是搜索图书时再隐藏掉热词栏然后去加载图书
		if (ACTION_NORMAL_VALUE.equals(getIntent().getAction())) {
			// The keyword is saved before this block, so the history reload below already includes
			// it.
			hideResultViews();
			//搜索图书
			searchBookPage(searchKey,1,true);
			//刷新本地历史搜索列表
			loadSearchHistory(BookSearchActivity.this);
		}
	}

	/**
	 * Clears every content area while the first result page loads; the result task shows the list
	 * again when it finishes.
	 */
	private void hideResultViews(){
		hotKeyLayout.setVisibility(View.GONE);
		lenovoList.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		resultImage.setVisibility(View.GONE);
		resultMsg.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view)
	{
		// Each branch returns after handling its own view, so a click triggers at most one action.
		if (view == changeKeywordView) {
			//换一批默认热词的点击方法
			showNextHotWords();
			AppUtil.onEvent(this, "Search_Change");
			return;
		}
		if (view == searchImg) {
			// Online search needs a network; without one only a toast is shown.
			if(!NetworkUtil.isAvailable(this)){
				ToastUtil.show(this, "亲，木有网络，请检测网络连接！");
			} else {
				onSearchButtonClick();
			}
			return;
		}
		if (view == historyHeadLayout) {
			// With nothing to clear, a toast is shown and no confirmation dialog appears.
			if(historyAdapter==null||historyAdapter.getCount()==0){
				ToastUtil.show(BookSearchActivity.this, "暂无可操作数据!");
				return;
			}
			SupperActivity.showConfirmDialog(this, "清除提示", "是否清除本地搜索记录?", null, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle data) {
					// Clears the stored history first, then empties and hides the list and its
					// title.
					SearchHistoryTask.clearAll();
					if (historyAdapter != null) {
						historyAdapter.clearItems();
						historyAdapter.notifyDataSetChanged();
						historyTitle.setVisibility(View.GONE);
						historyList.setVisibility(View.GONE);
					}
				}

				@Override
				public void onCancel(Bundle data) {

				}
			});
			return;
		}
		if(view==backImg){
			//如果当前没有显示热词栏
			if(hotKeyLayout.getVisibility()==View.GONE){
				// Back returns to the hot word view when any other area is showing, and only
				// closes the activity from the hot word view.
				resetSearchView();
			}else{
				finish();
			}
			return;
		}
		if(view==deleteSearchImg){
			// Clearing the text fires the watcher, which hides the delete button; the suggestions
			// are then emptied here and the screen is reset.
			searchEdit.setText("");
			searchEdit.setHint(searchHint);
			deleteSearchImg.setVisibility(View.GONE);
			suggestAdapter.clearItems();
			suggestAdapter.notifyDataSetChanged();
			resetSearchView();
			return;
		}
		// Tapping the box fetches a server hint only while the default hint is still shown.
		if(view==searchEdit&&searchEdit.getHint().equals(searchHint)){
			loadSearchHint();
			return;
		}
	}

	/**
	 * 将活动的输入框和结果框以及列表框都重置为刚进入时的样子，即只有热词栏有东西
	 */
	private void resetSearchView() {
		// Returns the screen to its initial state, where only the hot word area is visible.
		hotKeyLayout.setVisibility(View.VISIBLE);
		lenovoList.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		resultImage.setVisibility(View.GONE);
		resultMsg.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		// Clearing the text also fires the watcher's empty branch, which hides the delete button.
		if(StringUtil.isNotEmpty(searchEdit.getText().toString())){
			searchEdit.setText("");
		}
	}

	//搜索按钮的点击方法，计算搜索词后执行搜索
	private void onSearchButtonClick() {
		String searchText =searchEdit.getText().toString();
		if(StringUtil.isEmpty(searchText)){
			// Empty input falls back to the hint, which loadSearchHint may have replaced with a
			// server keyword; the default hint alone only shows a toast.
			searchText=searchEdit.getHint().toString();
			if(StringUtil.isEmpty(searchText)||searchText.equals(searchHint)){
				ToastUtil.show(this, searchHint);
				return;
			}
		}
		searchKey=searchText;
		doSearch();
	}

	private void loadSearchHint(){
		// Replaces the box hint with the returned keyword after removing line breaks and trimming
		// it.
		new SearchHintTask(this) {
			@Override
			protected void onSuccess(Object o) throws Exception {
				handleResult((String)o);
			}

			protected void handleResult(String hintKeyword) throws Exception {
				super.onSuccess(hintKeyword);
				searchEdit.setHint(StringUtil.replaceTrim_R_N(hintKeyword).trim());
			}
		}.execute();
	}

	/**
	 * 加载出一些热门的搜索词展示给用户.<br/>
	 * 加载出的词存入本地列表和队列，每次从队列中取一组（最多10个）展示，
	 * 用户每次点击“换一组”时继续从队列中取词，队列取空后重新填充<br/>
	 */
	private void loadHotWords(Context context,boolean showWait){
		// showWait is true only when the reload is triggered by the change button, so the initial
		// load shows no dialog.
		new HotWordsTask(context) {
			@Override
			protected void onSuccess(Object localObj) throws Exception {
				handleResult((List<SearchHotWordsItem>)localObj);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				if(showWait){
					showProgressDialog("加载中...");
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				if(showWait){
					closeProgressDialog();
				}
			}

			protected void handleResult(List<SearchHotWordsItem> localObj) throws Exception
			{
				super.onSuccess(localObj);
				// A null or empty response keeps any previous hot words and the queue unchanged.
				if(localObj!=null&&localObj.size()!=0){
					hotWords.clear();
					hotWords.addAll(localObj);
					hotWordQueue.clear();
					hotWordQueue.addAll(localObj);
					// Both the list and the queue are reset before the first page is shown, so
					// rotation starts from the first word.
					showNextHotWords();
				}
			}
		}.execute();
	}

	/**
	 * 从热词队列中取出下一组热词展示
	 */
	private void showNextHotWords(){

		// No words loaded yet: requests a reload with a dialog, and that load shows the first page
		// when it succeeds.
		if(hotWords.size()==0){
			//还没有热词时重新加载
			loadHotWords(this, true);
			return;
		}
		if(hotWordsAdapter.getCount()!=0){
			hotWordsAdapter.clear();
		}
		currentHotWords=new ArrayList<SearchHotWordsItem>();
		int hotWordCount =0;
		// With 23 words and a page size of 10, calls show 10, 10, then 3 (the loop stops when the
		// queue empties), and the fourth call refills the queue and shows 10 again.
		do{
			if(hotWordQueue.size()==0){
				for (SearchHotWordsItem item:hotWords) {
					hotWordQueue.add(item);
				}
			}
			SearchHotWordsItem nextHotWord=hotWordQueue.poll();
			if(nextHotWord==null){
				break;
			}
			currentHotWords.add(nextHotWord);
			hotWordCount++;
		}while(hotWordCount<HOT_WORD_PAGE_SIZE&&hotWordQueue.size()!=0);
		for(int i=0;i<currentHotWords.size();i++){
			hotWordsAdapter.add(currentHotWords.get(i), null);
		}
		hotWordsAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击某个热词时，有跳转信息则跳转，否则用该词进行搜索
	 */
	@Override
    public void onTagClick(View v, int position) {
		// Same handling as a hot word grid tap, except that here the search runs before the event
		// is logged.
		if(currentHotWords==null||currentHotWords.size()==0){
			return;
		}
		SearchHotWordsItem data = currentHotWords.get(position);
		if (data.getLandModel() == null) {
			searchKey = data.getWords();
			doSearch();
			HashMap<String, String> params = new HashMap<>();
			params.put("Search_Hot_Word", searchKey);
			AppUtil.onEvent(this, "Search_Hot_Word", params);
		} else {
			MsgLandModel model = data.getLandModel();
			model.setTempIntentData(buildLandParams());
			LandUtil.handleLand(BookSearchActivity.this, model);
			return;
		}
    }

	private void searchBookPage(
			final String keyword,
			final int page,
			final boolean showProgress){
		// Only one result request runs at a time; calls made while one is in flight are dropped,
		// not queued.
		if (!searching) {
			searching = true;
			new KeywordSearchTask(this,keyword,page,addedBookIds.size()==0) {

				@Override
				protected void onSuccess(Object o) throws Exception {
					handleResult((KeyWordSearchBooks)o);
				}

				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					if (showProgress) {
						showProgressDialog("正在搜索...");
					}
				}

				protected void handleResult(final KeyWordSearchBooks books) throws Exception
				{
					super.onSuccess(books);
					if(books!=null) {
						// When no ids are known yet, takes the shelf book keys the task provides,
						// so rows can show their added state.
						if (addedBookIds.size() == 0 && getLocalBookKeys() != null) {
							addedBookIds = getLocalBookKeys();
						}
						// Stored for onBottomRefresh, which stops requesting pages once the server
						// reports the end.
						lastPageLoaded = books.isEnd();
						// Page 1 replaces everything: the page-source map and the adapter are
						// cleared before the new rows are added.
						if (getPage() == 1) {
							if (resultAdapter != null) {
								tagSourceByPage.clear();
								resultAdapter.clear();
								refreshResultViews();
							}
						}
						// Records this page's source so result clicks and stats can look it up by
						// page number.
						tagSourceByPage.put(getPage(), books.getTagDataSource());
						// Tracks the newest loaded page so the next bottom refresh requests
						// pageIndex + 1.
						pageIndex = getPage();
						List<BookItem> searchBooks = books.getBooks();
						if (searchBooks != null && searchBooks.size() != 0) {
							if (getPage() == 1) {
								resultImage.setVisibility(View.GONE);
								resultMsg.setVisibility(View.GONE);
								// The page view event reports "sx" when the source is 1 and "dg"
								// for any other value.
								AppUtil.onEvent("Search_Result_PV", books.getTagDataSource() == 1 ? "sx" : "dg");
							}
							for (BookItem book : searchBooks) {
								resultAdapter.add(book, new AddableItem(addedBookIds.containsKey(book.getId())), itemClickListener);
							}
							if (getPage() == 1) {
								// Related books are appended as one recommendation row, only below
								// the first page of results.
								if (books.getReleateBooks() != null && books.getReleateBooks().size() > 0) {
									AppUtil.onEvent("Search_Result_Per_PV");
									List<BookItem> relatedBooks = books.getReleateBooks();
									BookSearchRecommendItem bookSearchRecommendItem = new BookSearchRecommendItem(relatedBooks);
									resultAdapter.add(bookSearchRecommendItem, null);
								}
							}
							refreshResultViews();
						}else {
							// An empty first page triggers the recommendation fallback; empty
							// later pages add nothing.
							if(getPage() == 1) {
								loadRelatedBooks();
							}
						}
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					if(showProgress){
						closeProgressDialog();
					}
					// Logs a result page view whether the request succeeded or failed.
					SFHelper.addToDB(buildResultStatRecord(StatActionType.view,StatPageType.page_self.name(),searchKey,null));
					resultList.setVisibility(View.VISIBLE);
					final int position = getPage();
					// Posted so the jump back to the top for page 1 runs after the list has laid
					// out the new rows.
					resultList.post(new Runnable() {
						@Override
						public void run() {
							if (position == 1) {
								resultList.setSelection(0);
							}
						}
					});
					// Both pull indicators are completed and the busy flag is reset on success or
					// failure, allowing the next request.
					resultList.setTopRefreshComplete();
					resultList.setBottomRefreshComplete();
					searching = false;
				}
			}.execute();
		}
	}

	/**
	 * Child clicks inside result rows (the add-to-shelf button) go to addBookToShelf for book rows
	 * only.
	 */
	private OnItemChildClickListener itemClickListener = new OnItemChildClickListener() {
		@Override
		public void onItemChildClick(AdapterItem item, View view, int... positions) {
			if (item.getData() instanceof BookItem) {
				addBookToShelf(item);
			}
		}
	};

	//当前已加载的搜索结果页码
	int pageIndex = 1;

	/**
	 * Prevents a second add request while one is still running.
	 */
	private boolean addingToShelf = false;
	/**
	 * The result row opened in the detail screen whose added state may change on return.
	 */
	private AdapterItem pendingItem;

	private void addBookToShelf(final AdapterItem item) {
		if (!addingToShelf) {
			addingToShelf = true;
			if (item.getData() instanceof BookItem) {
				String bookId = ((BookItem) item.getData()).getId();
				AppUtil.onEvent("Search_Result_Add",((BookItem) item.getData()).getTitle());
				// Both the analytics event and the stat record are written before the request is
				// sent, whatever its outcome.
				SFHelper.addToDB(buildResultStatRecord(StatActionType.click, "加入书架_button", searchKey, ((BookItem) item.getData()).buildParamsMap()));
				new AddToShelfTask(this, bookId) {
					@Override
					protected void onSuccess(Object o) throws Exception {
						handleResult((String)o);
					}

					@Override
					protected void onPreExecute() throws Exception {
						super.onPreExecute();
						showProgressDialog("正在处理...");
					}

					protected void handleResult(String modelRet) throws Exception {
						super.onSuccess(modelRet);
						ToastUtil.show(getContext(), modelRet);
						// Success is detected only by the returned message containing the success
						// text; any other message is just shown as a toast.
						if (modelRet.contains("添加成功")) {
							BookShelfFragment.notifyRefresh();
							// Records the id and flips the row's state so this and later pages
							// show the book as added.
							addedBookIds.put(getBookId(), "");
							AddableItem ai = (AddableItem) item.getState();
							ai.setAdded(true);
							refreshResultViews();
						}
					}

					@Override
					protected void onFinally() throws RuntimeException {
						super.onFinally();
						closeProgressDialog();
						// Closes the dialog and releases the guard after any outcome.
						addingToShelf = false;
					}
				}.setSourceFlag(createSearchSF()).execute();
			}
		}
	}

	/**
	 * Each step catches and prints its own exception, so a failing relayout does not stop the data
	 * refresh.
	 */
	private void refreshResultViews() {
		if (resultAdapter != null) {
			try {
				resultList.requestLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				resultAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateResultHeader(Map<String, String> data, boolean isShowRes) {
		ServerConfigModel configModel = AppPreferences.getServerConfigModel();
		// Without a server config or data map nothing changes, and the header keeps its current
		// visibility.
		if (null == configModel || null == data) {
			return;
		}
		String isOpenStr = data.get("IsOpen");
		String isShowStr = data.get("IsShow");
		// Values are compared after removing line breaks and spaces, ignoring case, so " TRUE "
		// counts as true.
		boolean isOpen = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(isOpenStr));
		boolean isShow = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(isShowStr));
		// The header is shown only when all four conditions hold; it is never hidden here.
		if (isOpen && isShow && configModel.isShowSearch()&&isShowRes) {
			resultImage.setVisibility(View.VISIBLE);
			resultMsg.setVisibility(View.VISIBLE);
		}
	}

	private void loadRelatedBooks() {
		new SearchRecommendTask(this) {
			@Override
			protected void onSuccess(Object o) throws Exception {
				handleResult((List<BookItem>)o);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
			}

			protected void handleResult(List<BookItem> books) throws Exception {
				super.onSuccess(books);
				// Shows the result header along with the recommendations to mark them as a
				// fallback; no results leaves the header hidden.
				if (books != null && books.size() != 0) {
					resultImage.setVisibility(View.VISIBLE);
					resultMsg.setVisibility(View.VISIBLE);
					for (BookItem book : books) {
						resultAdapter.add(book, new AddableItem(addedBookIds.containsKey(book.getId())), itemClickListener);
					}
					refreshResultViews();
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The result list becomes visible even if the recommendation request fails.
				resultList.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	@Override
	public void onTopRefresh() {
		// Pulling down reloads page 1 without a dialog, which clears and refills the list.
		searchBookPage(searchKey,1,false);
	}

	@Override
	public boolean onBottomRefresh() {
		boolean hasLoad=false;
		if(resultAdapter!=null&&!StringUtil.isEmpty(searchKey)){
			// Returns true only when a next page request was issued, so the list knows whether
			// loading started.
			if(!lastPageLoaded){
				searchBookPage(searchKey,pageIndex + 1,false);
				hasLoad=true;
			}
		}
		return hasLoad;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fires on both gaining and losing focus, fetching a hint each time.
		if(v==searchEdit){
			loadSearchHint();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success=false;
		// Mirrors the back button, handling only the first key-down and passing repeats and other
		// keys to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(hotKeyLayout.getVisibility()==View.GONE){
				resetSearchView();
			}else{
				finish();
			}
			success=true;
		}else{
			success=super.onKeyDown(keyCode, event);
		}
		return success;
	}

	/** 释放各列表adapter的资源 */
	@Override
	protected void onDestroy() {
		// Releases the adapters after unregistering the search bar from the registry.
		super.onDestroy();
		ViewRegistry.getInstance().unregister(searchBar);
		if (historyAdapter != null) {
			historyAdapter.destory();
		}
		if (resultAdapter != null) {
			resultAdapter.release();
		}
		if (suggestAdapter != null) {
			suggestAdapter.destory();
		}
	}

	private ViewGroup getHeaderParent() {
		// Returning null makes header inflation skip attaching to any parent.
		return null;
	}

	/**
	 * Builds a record for the search page with the given action and target, linked to the parent
	 * page name.
	 */
	private StatRecord buildStatRecord(StatActionType actionType, String target) {
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.shou_suo.name());
		statRecord.setParentPage(getParentPageName());
		statRecord.setAction(actionType.name());
		statRecord.setTarget(target);
		return statRecord;
	}

	/**
	 * Like buildStatRecord but for the result page, adding the keyword and action parameters only
	 * when present.
	 */
	private StatRecord buildResultStatRecord(StatActionType actionType, String target, String kw, Map<String, Object> params) {
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.shou_suo_jie_guo.name());
		if (StringUtil.isNotEmpty(kw)) {
			statRecord.addParamForPage("keyword", kw);
		}
		if(params!=null) {
			statRecord.addParamForAction(params);
		}
		statRecord.setParentPage(getParentPageName());
		statRecord.setAction(actionType.name());
		statRecord.setTarget(target);
		return statRecord;
	}

	@Override
	public String getSearchParamsJson() {
		Map<String, String> params = new HashMap<>();
		if (StringUtil.isNotEmpty(searchKey)) {
			params.put("keyword", searchKey);
		}
		// Returns null when no keyword is set, otherwise JSON holding only the "keyword" entry.
		return params.size() == 0 ? null : GsonUtil.getGson().toJson(params);
	}

	/**
	 * Logs a book click on the result page with the current keyword and the given parameters.
	 */
	public void logBookClick(Map<String,Object> params){
		SFHelper.addToDB(buildResultStatRecord(StatActionType.click, "书籍_item", searchKey, params));
	}

	@Override
	protected String getPageName() {
		// While the result list is visible, the page reports the search result key instead of the
		// default name.
		return resultList.getVisibility()==View.VISIBLE?StatHelper.KEY_SEARCH_RESULT:super.getPageName();
	}

}
