/*
 * Runs the app's tabbed home screen. It builds the bookshelf, featured, library and discover tabs,
 * plus either a reflectively loaded recommend tab or a configurable social tab, along with a side
 * menu drawer and immersive status-bar styling. It then starts background work: temp-user login,
 * reader style loading, data init, and either pending land messages or a version check. Events
 * from the shared message bus reach executeEvent and are routed by their what code to login, tab
 * switching, refresh and theme handlers, and view work is posted back with postRunOnUi. Static
 * state is shared with other screens and partly reset in onCreate and onDestroy: listener lists,
 * download watchers, the red-point map, queued land messages, measured heights and restore flags.
 * The activity popup is fetched only when no update dialog was shown, or after that dialog is
 * cancelled.
 */
package com.pelverix.activity;

import urlbuilder.ImageUrlBuilder;
import netconfig.SocialConfigProvider;

import app.util.HashUtil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.SocialFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppVersion;
import com.pelverix.model.Book;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ReadLog;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.InitDataTask;
import com.pelverix.task.CheckVersionTask;
import com.pelverix.task.CheckStatusTask;
import com.pelverix.task.PreloadTask;
import com.pelverix.task.SocialMsgCountTask;
import com.pelverix.task.PluginFramework;
import com.pelverix.task.LoadReaderStyleTask;
import com.pelverix.task.RestoreBackupTask;
import com.pelverix.task.RefreshLocalDataTask;
import com.pelverix.task.UserSyncTask;
import com.pelverix.task.LoginStatHelper;
import com.pelverix.task.LoginTask;
import com.pelverix.task.UploadNotesTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.CheckableItem;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.EyeProtectTimer;
import com.pelverix.util.CommonUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.StatAgent;
import com.pelverix.util.ShakeAnimUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import huodong.HuoDongListTask;
import overlay.GlobalViewManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.osgi.framework.BundleContext;

import roboguice.inject.InjectView;

/**
 * Uses mTabHost, mTabWidget, mMenuDrawer, tabViewList and mTabs, which are not declared here and
 * come from the TabAcitivty base; tab ids compared in this class are fragment simple class names.
 */
public class MainActivity extends TabAcitivty implements View.OnClickListener {

	/**
	 * Set true in onResume and false only in onDestroy; onPause leaves it alone, so isMainResumed
	 * stays true while the activity is merely paused.
	 */
	private static boolean resumed=false;
	/**
	 * Holds each DownloadWatcher strongly from the moment downloadFile creates it until it
	 * finishes, fails or is cancelled. Cleared in both onCreate and onDestroy.
	 */
	private final static List<DownloadWatcher> downloadWatchers=new ArrayList<MainActivity.DownloadWatcher>();
	/**
	 * Static, so registrations outlive one activity instance. onCreate and onDestroy both clear
	 * it, which means fragments must register again after the activity is recreated.
	 */
	private static List<TabChangeListener> tabChangeListeners=new ArrayList<>();
	
	@InjectView(R.id.act_tabhost_TabWidget_top_line)
	View tabTopLine;
	
	@InjectView(R.id.act_tabhost_bottom_layout)
	View bottomLayout;
	
	@InjectView(R.id.act_webview_wv)
    WebView webView;
	
	View guideLayout;
	 
	/**
	 * Shown only on tabs 0 and 1 for a new user (see updateNewUserEntrance); clicking it opens the
	 * newcomer screen through onClick.
	 */
	View newUserEntrance;

	/**
	 * May be null if injection did not fill it; the ACTION_AUTO_LOGIN branch of executeEvent then
	 * falls back to AccountManager.get.
	 */
	@Inject
	volatile AccountManager accountManager;
	
	/**
	 * A null ctx falls back to the application context. CLEAR_TOP reuses a running instance
	 * through onNewIntent, where a missing tab_index extra selects tab 0.
	 */
	public static Intent newIntent(Context ctx){
		Context context = ctx;
		if(context==null) {
			context=SupperApplication.getApp();
		}
		Intent  intent= new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * The tab_index extra is read both in onCreate and in onNewIntent, so it works for a fresh
	 * launch and for an instance brought forward.
	 */
	public static Intent newIntentWithTab(Context ctx,int tabIndex){
		Context context = ctx;
		if(context==null) {
			context=SupperApplication.getApp();
		}
		Intent  intent= new Intent(context, MainActivity.class);
        intent.putExtra("tab_index", tabIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Opens the second tab (index 1), which is the featured tab in the order onCreate adds tabs.
	 */
	public static Intent newHotIntent(Context ctx){
		Context context = ctx;
		if(context==null) {
			context=SupperApplication.getApp();
		}
		Intent  intent= new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index",1);
		return intent;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is what lets this intent be started from a non-activity context, such
	 * as the application-context fallback used here.
	 */
	public static Intent newClearTaskIntent(Context ctx){
		Context context = ctx;
		if(context==null) {
			context=SupperApplication.getApp();
		}
		Intent  intent= new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index",1);
		return intent;
	}

	public MenuDrawer getMenuDrawer(){
		return mMenuDrawer;
	}

	public void openMenuDrawer(){
		// The null guard allows callers to use this before the drawer exists without failing.
		if(mMenuDrawer!=null){
			mMenuDrawer.openMenu(true);
		}
	}

	public void closeMenuDrawer(){
		if(mMenuDrawer!=null){
			mMenuDrawer.closeMenu(true);
		}
	}

	public static boolean isMainResumed() {
        return resumed;
    }

	@Override
	protected int getContentView() {
		return R.layout.act_tabhost_main;
	}

	@Override
	protected int getItemTabLayout() {
		return R.layout.item_tab_main;
	}

    /**
     * Starts true only when the first selected tab index is non-zero (set in onCreate); otherwise
     * it stays false until another caller uses setReady.
     */
    private final AtomicBoolean readyFlag=new AtomicBoolean(false);

    public boolean isReady(){
        return this.readyFlag.get();
    }

	public void setReady(boolean ready){
        this.readyFlag.set(ready);
    }
    
	/**
	 * Returns without adding anything when the config is null or getEnable() is 0. The icon comes
	 * from the two saved image paths, with bundled icons as the fallback. After the tab is added,
	 * an unread-count task marks the tab with a red point when the count is above zero.
	 */
	protected void addSocialTab(SocialConfig scSocialConfig){

		if(scSocialConfig==null) return;

		if(scSocialConfig.getEnable()==0)  return;

		String noramlPath=scSocialConfig.getSavePathByNoramlUrl();
		String pressedPath=scSocialConfig.getSavePathBySelectedUrl();

		StateListDrawable stateListDrawable=createSocialTabDrawable(noramlPath,pressedPath);
		
		addTab(scSocialConfig.getItemText(),stateListDrawable,0,SocialFragment.class,null);

		new SocialMsgCountTask(this){
			@Override
			protected void onSuccess(Integer integer) throws Exception {
				super.onSuccess(integer);
				if(integer>0){
					// The social tab is the last tab added in onCreate, so count minus one is its
					// index; for example, five tabs give index 4.
					int tabIndex=MainActivity.this.mTabHost.getTabWidget().getTabCount()-1;
					MainActivity.this.showAppointTabRedPoint(tabIndex);
				}

			}
		}.execute();

	}
    
    /**
     * Only acts in immersive mode on API 21+. A positive offset on tab 0 or 1 lets content run
     * under a transparent status bar; a positive offset on other tabs changes nothing. An offset
     * of zero or less restores padding equal to the status bar height and the themed colors.
     */
    public void updateStatusBarForTab(int offset){
        if(CommonUtil.isImmersive()&&Build.VERSION.SDK_INT>=21){
            if(offset>0){
                if(getCurrentTabIndex()==1||getCurrentTabIndex()==0){
                    contentContainer.setPadding(0,0,0,0);
                    contentContainer.setBackgroundColor(Color.TRANSPARENT);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }else{
                int statusBarHeight=getStatusBarHeight(this);
                contentContainer.setPadding(0,statusBarHeight,0,0);
                contentContainer.setBackgroundColor(ThemeUtil.getContentBgColor());
                getWindow().setStatusBarColor(CommonUtil.getStatusBarColor(true));
            }
        }
    }

	/**
	 * Prevents two temp-user logins at the same time. It is set before the LoginTask runs and
	 * cleared in onFinally whatever the outcome, and both createTempUser and createTempUserBySelf
	 * share it.
	 */
	private static volatile  boolean creatingTempUser=false;
	
   @Override
	protected void onCreate(Bundle savedInstanceState) {
	   
	   // Immersive mode drops the translucent bar flags and lays the window out under the status
	   // bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the later setStatusBarColor calls
	   // to take effect.
	   Window window=getWindow();
	   if(CommonUtil.isImmersive()){
		   window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				   | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		   window.getDecorView().setSystemUiVisibility(
				   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				   | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		   window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	   }
	   
		super.onCreate(savedInstanceState);
		// These lookups come after super.onCreate because the layout named by getContentView only
		// exists once the base class has built the screen.
		guideLayout=findViewById(R.id.act_tabhost_guide_layout);
		newUserEntrance=findViewById(R.id.act_tabhost_new_user_entrance_tv);
		newUserEntrance.setOnClickListener(this);
		// Creates a temporary account only when no user is stored and no creation is already in
		// progress.
		createTempUserBySelf(this);
		// The watcher list is static, so entries left by an earlier instance are discarded here.
		downloadWatchers.clear();
		
		// Passes the launch intent to the widget handler and the shared launch handler, then
		// registers this instance as the application's main activity.
		MyAppWidgetProviderNew.handleIntent(getIntent());
		SupperActivity.handleLaunchIntent(getIntent());
		SupperActivity.registerActivity(this);
		SupperApplication.setMainActivity(this);
		
		GlobalViewManager.getInstance().attach(getGlobalView());

        if(CommonUtil.isImmersive()) {
            CommonUtil.initWindow(window, 0);
        }
		
        checkWelcomeStatus();
        
        // Ensures only fragments created for this instance receive tab selection callbacks.
        clearTabChangeListeners();

		PreloadTask.start();

        PushAgent.getInstance(this).onAppStart();
		
		// The starting tab comes from the tab_index extra (default 0) and is overridden by the
		// saved "tabIndex" when the activity is restored. For example, newHotIntent gives 1, and a
		// restored state holding 3 gives 3.
		int selTabIdx=getIntent().getIntExtra("tab_index", 0);

		if(savedInstanceState!=null) selTabIdx=savedInstanceState.getInt("tabIndex", 0);

        setReady(selTabIdx!=0);

		// Stores the running version code as the last installed one whenever they differ, so later
		// reads see the current version.
		int verCode=SettingService.getVersionCode();
		
		int preverCode=AppPreferences.getLastInstallVersionCode();
		
		if(verCode!=preverCode)
			AppPreferences.setLastInstallVersionCode(verCode);
		
		StateListDrawable shelfTabIcon= createTabDrawable(this,R.drawable.ic_bookshelf_nor, R.drawable.ic_bookshelf_pressed);

		StateListDrawable hotTabIcon= createTabDrawable(this,R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);

		 StateListDrawable libraryTabIcon= createTabDrawable(this,R.drawable.ic_recommand_nor, R.drawable.ic_recommand_pressed);

		 StateListDrawable discoverTabIcon= createTabDrawable(this,R.drawable.ic_znz_normal, R.drawable.ic_znz_pressed);


		// Tabs are added in this order: shelf, featured, optional recommend, library, discover.
		// With the recommend tab, library is index 3 and discover is 4; without it, they are 2 and
		// 3.
		addTab("书架",shelfTabIcon,0,BookShelfFragment.class,null);

		addTab("精选",hotTabIcon,0,BookHotFragment.class,null);
		boolean isFlowTabAdd=addRecommendTab(0);
		addTab("书库",libraryTabIcon,0,BookLibraryFragment.class,null);
		addTab("发现",discoverTabIcon,0,BookSearchFragment.class,null);

        // The social tab is only considered when the recommend tab was not added. The social page
        // is preloaded into the hidden WebView only when the remote A19 switch equals 1, and any
        // failure there is logged without stopping tab setup.
        if(!isFlowTabAdd) {
            SocialConfig socialConfig = SocialConfigProvider.getSocialConfig();
            if (socialConfig != null) {
                int enable = AppPreferences.getUmengConfig().getA19();
                if (enable == 1) {
                    try {
                        configureWebView(webView);
                        webView.loadUrl(socialConfig.getPageUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                addSocialTab(socialConfig);
            }
        }
        // Stores the measured bottom bar height in the static field; until this callback runs,
        // getBottomLayoutHeight supplies a 50dp fallback.
        calcViewSize(bottomLayout, new OnViewSizeConfirmed() {
			@Override
			public void onViewSizeConfirmed(View vs, int w, int h) {

				MainActivity.bottomLayoutHeight=h;

			}
		});
	      // Every time the drawer reaches the open state, an event is logged and
	      // ACTION_DRAWER_OPENED is sent to the UserCenterFragment location so it can refresh.
	      mMenuDrawer.setMenuView(R.layout.fg_menu);
	      mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
	    	
	    	@Override
	    	public void onDrawerStateChange(int oldState, int newState) {
	    		if (newState == MenuDrawer.STATE_OPEN)
	    		{
	    			HashMap<String, String> map=new HashMap<String, String>();
	        		map.put("Person_PV", "PanAll");
	        		CommonUtil.logEventWithMap(MainActivity.this, "Person_PV", map);
					sendEvent(new BaseEvent(findLocation(UserCenterFragment.class), SettingService.ACTION_DRAWER_OPENED));
	    		}
	    	}
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels)
			{
			}
		});
	      
	      mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				// Returns true to report the touched view as draggable to the drawer. For the tab
				// bar that happens only for small horizontal moves: dx 10 gives true, dx 20 gives
				// false.
				boolean flag=false;
				if(v instanceof TabWidget){
					flag=dx<16;
				}else if((v instanceof FamiliarRecyclerView)&&(MainActivity.this.getCurrentTabIndex()==0)){
					// On the shelf tab, the list counts as draggable while it is sliding
					// vertically or an item is held by a long press.
					FamiliarRecyclerView familiarRecyclerView=(FamiliarRecyclerView) v;
					flag=familiarRecyclerView.isVerSlide()||familiarRecyclerView.getItemViewHandLongClick();
				}else if((v instanceof PtrFrameLayout)
						&&(MainActivity.this.getCurrentTabIndex()==0)){
					// On the shelf tab, the pull-to-refresh frame counts as draggable only while
					// its internal status byte, read by reflection, equals 2.
					PtrFrameLayout ptrFrameLayout=(PtrFrameLayout)v;
					flag=getPtrStatus(ptrFrameLayout)==2;
				}else if(v.getId()==R.id.layout_hot_header_view_pager
						&&(MainActivity.this.getCurrentTabIndex()==1)){
					// On the featured tab, the header pager must carry an Integer tag. It counts
					// as draggable unless it is on page 0 with tag 0 and dx is not negative: page
					// 0, tag 0, dx 5 gives false, while dx -5 gives true. A bad tag cast is caught
					// and leaves false.
					try {
						ViewPager viewPager=(ViewPager) v;
						int pos=viewPager.getCurrentItem();
						int dp=(Integer)viewPager.getTag();
						flag= (pos!=0||dp!=0||dx<0) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return flag;
			}
		});
	      
	      // Turns off automatic activity duration tracking in the analytics agent; page time is
	      // reported per fragment in onFragmentShow and onFragmentHide.
	      MobclickAgent.openActivityDurationTrack(false);
	      
	      // Without the recommend tab, a requested index 2 is moved to 1, so a launch with
	      // tab_index 2 opens the featured tab.
	      if((selTabIdx==2)&&!isFlowTabAdd){
	    	    selTabIdx=1;
	      }
	      setTabIndex(selTabIdx);
	      // Records the starting tag so onTabChanged can switch back to it when the social tab
	      // opens in a separate screen.
	      currentTabTag=mTabHost.getCurrentTabTag();
	      updateTabIcons(selTabIdx);

	      // Runs with the application context and hands the loaded style to BookReadingActivityNew
	      // through its static setter.
	      new LoadReaderStyleTask(SupperApplication.getApp()) {
			@Override
			protected void onSuccess(ReaderStyle readerStyle) throws Exception {
				handleResult(readerStyle);
			}
			
			protected void handleResult(ReaderStyle result) throws Exception {
				BookReadingActivityNew.setReaderStyle(result);
			}
		}.execute();

	      // The one-second delay arrives as MSG_CHECK_BACKUP in executeMessage, which calls
	      // checkBackupFile.
	      sendEmptyMessageDelayed(SettingService.MSG_CHECK_BACKUP, 1*1000L);

		new InitDataTask(this) {}.execute();

		// Posted so that it runs after layout; if the height is still 0 it falls back to the
		// measured height. getTabWidgetHeight returns a 50dp default until this has run.
		mTabWidget.post(new Runnable() {
			@Override
			public void run() {
				tabWidgetHeight=mTabWidget.getHeight();
				if(tabWidgetHeight<=0){
					tabWidgetHeight=mTabWidget.getMeasuredHeight();
				}

			}
		});

		menuContainer=mMenuDrawer.getMenuContainer();
		// The content frame is the first child of the drawer's content container. Both status-bar
		// update methods change its padding and background.
		contentContainer=(ViewGroup) mMenuDrawer.getContentContainer().getChildAt(0);

		// In immersive mode, top padding equal to the status bar height keeps content below the
		// now transparent-capable bar, while the menu side stays transparent.
		if(CommonUtil.isImmersive()&&Build.VERSION.SDK_INT>=21){
			int statusBarHeight=getStatusBarHeight(this);

			menuContainer.setBackgroundColor(Color.TRANSPARENT);
			contentContainer.setPadding(0,statusBarHeight,0,0);
			contentContainer.setBackgroundColor(ThemeUtil.getContentBgColor());

			getWindow().setStatusBarColor(CommonUtil.getStatusBarColor(true));
		}
	      
	      // Queued land messages take priority. The version check, and through it the activity
	      // popup, runs only when the queue was empty at this point.
	      if(pendingLandMessages.size()>0){
			  processLandMessages();
		  }else{
			  checkAppVersion();
		  }

	      // Flushes the stored read log and stat records at startup.
	      ReadLog.sendReadLog();
		SFHelper.submitForStatRecord();

	}

	private void noOp(){
	}

	private ViewGroup menuContainer;

	private ViewGroup contentContainer;

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
	 * is not found.
	 */
	public static int getStatusBarHeight(Activity context){
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId != 0) {
			result = context.getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}

    /**
     * In immersive mode on API 21+, tab 0 draws under a transparent status bar with no padding,
     * and tabs from 2 up get status-bar padding and themed colors. Tab 1 is left as it is, since
     * updateStatusBarForTab adjusts it by scroll offset.
     */
    public void updateStatusBarForTabChange(int tabIndex){
		if(CommonUtil.isImmersive()&&Build.VERSION.SDK_INT>=21){
			if(tabIndex==0){
				contentContainer.setPadding(0,0,0,0);
				contentContainer.setBackgroundColor(Color.TRANSPARENT);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			}else{
				int statusBarHeight=getStatusBarHeight(this);
				if(tabIndex!=1) {
					contentContainer.setPadding(0, statusBarHeight, 0, 0);
					contentContainer.setBackgroundColor(ThemeUtil.getContentBgColor());
					getWindow().setStatusBarColor(CommonUtil.getStatusBarColor(true));
				}
			}
		}
	}

	/**
	 * 需要显示红点的Tab
	 */
	private static Map<String,String> redPointMap=new HashMap<String, String>();
	
	/**
	 * 最近一次检查刷新的时间，20分钟检查一次
	 */
	private static volatile AtomicLong lastStaleCheckTime=new AtomicLong(0);
	
	/**
	 * 0 at start, 1 after a successful restore in restoreBackup, and 2 after setRestoreFlag; other
	 * code reads it through getRestoreFlag.
	 */
	private static volatile int restoreFlag=0;
	
	/**
	 * True from the restore task's onPreExecute until its onFinally. While set, the back key is
	 * swallowed and both checkBackupFile and restoreBackup return at once.
	 */
	static volatile  boolean restoring=false;
	
	/**
	 * -1 means not yet read from the intent. The first updateNewUserEntrance call writes 1 or 0
	 * and then ends by setting -2, so the 1 or 0 value is only present during that first call.
	 */
	private static final AtomicInteger hobbyChoiceState=new AtomicInteger(-1); 

	private void checkWelcomeStatus(){
		// The welcome check is skipped entirely in debug mode. A false result from the task starts
		// the welcome screen.
		if(!AppContast.isDebugModel()){
			new CheckStatusTask(this){
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					super.onSuccess(t);
					handleResult(t);
				}
				
				protected void handleResult(Boolean t) throws Exception {
					if(t==false){
						SupperActivity.startWelcome(MainActivity.this);
					}
				}
				
			}.execute();
		}
	}

	private static volatile int bottomLayoutHeight=0;
	
    private static volatile int tabWidgetHeight=0;
	
	public static void clearTabChangeListeners(){
		tabChangeListeners.clear();
	}
	
	private String currentTabTag;
	
	public static void addTabChangeListener(TabChangeListener listener){
		if(listener!=null){
			tabChangeListeners.add(listener);
		}
	}
	
	public static void removeTabChangeListener(TabChangeListener listener){
		if(listener!=null){
			tabChangeListeners.remove(listener);
		}
	}
	
	public static void createTempUser(Context context){
		 // Logs in with empty credentials under the "createTempUser" mode, with no loading UI. The
		 // in-progress flag is cleared in onFinally, so a failed attempt can be retried on a later
		 // call.
		 if(AppPreferences.getUser()==null&&(!creatingTempUser)){
			 creatingTempUser=true;
			 LoginTask task=new LoginTask(context, "", "", "createTempUser"){
				@Override
				protected void onSuccess(User user) throws Exception {
					super.onSuccess(user);
					LoginStatHelper.recordUserStat(user,StatPageType.background, null, "临时用户");
				}
				
				@Override
				protected boolean needShowLoading() {
					return false;
				}
				
				@Override
				protected void onFinally() throws RuntimeException {
					creatingTempUser=false;
				}
			};
			task.execute();
		 }
	}
	
	/**
	 * Same as createTempUser, except that when the task ends it re-evaluates the new-user entrance
	 * for the current tab, since a new user may now be stored.
	 */
	private void createTempUserBySelf(Context context){
        if(AppPreferences.getUser()==null&&(!creatingTempUser)){
            creatingTempUser=true;
            LoginTask task=new LoginTask(context, "", "", "createTempUserBySelf"){
                @Override
                protected void onSuccess(User user) throws Exception {
                    super.onSuccess(user);
                    LoginStatHelper.recordUserStat(user,StatPageType.background, null, "临时用户");
                }

                @Override
                protected boolean needShowLoading() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    creatingTempUser=false;
					updateNewUserEntrance(getCurrentTabIndex());
                }
            };
            task.execute();
        }
    }

	public int getCurrentTabIndex(){
		return this.mTabHost.getCurrentTab();
	}
	
	/**
	 * Opening a tab clears its red point for today by storing the date buildShowReadPointMap
	 * compares against. It also stops the Wi-Fi upload service, ignoring any error, and retries
	 * temp-user creation.
	 */
	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		if(redPointMap!=null&&redPointMap.size()>0){
			 if(redPointMap.containsKey(tabId)){
				 AppPreferences.setRedPointDate(tabId);
				 redPointMap.remove(tabId);
			 }
		}
		this.hideCurrentRedPoint();
		try {
			WifiUploadService.stopIfRunning(this);
		} catch (Exception e) {
			
		}
		this.createTempUserBySelf(this);
		SocialConfig socialConfig=SocialConfigProvider.getSocialConfig();
		if(socialConfig!=null){
			// When the social config's open type is 2, the tab is not kept: the host switches back
			// to the previous tag and opens the page in WebViewActivity instead, leaving
			// currentTabTag unchanged.
			if(SocialFragment.class.getSimpleName().equalsIgnoreCase(tabId)&&socialConfig.getOpenType()==2){
				mTabHost.setCurrentTabByTag(currentTabTag);
				Intent intent=WebViewActivity.createIntent(this, socialConfig.getItemText(), socialConfig.getPageUrl(), false);
				startActivity(intent);
				return;
			}
		}
		currentTabTag=tabId;
	}

	/**
	 * Only listeners whose getTabIndex equals the new index are told, and the status bar is
	 * restyled only when such a listener exists. The first call, the initial selection from
	 * onCreate, is not logged as a tab click.
	 */
	@Override
	protected void onTabChanged(int tabIndex) {
		super.onTabChanged(tabIndex);
		updateNewUserEntrance(tabIndex);
		updateTabIcons(tabIndex);
		for(TabChangeListener tabChangeListener:tabChangeListeners){
			if(tabChangeListener!=null){
				if(tabIndex==tabChangeListener.getTabIndex()){
					tabChangeListener.onTabSelected(tabIndex);
                    updateStatusBarForTabChange(tabIndex);
				}
			}
		}
		if(firstTabChange){
			firstTabChange=false;
		}else{
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("Tabbar_Click", tabIndex+"");
			CommonUtil.logEventWithMap(this, "Tabbar_Click", map);
		}
	}
	private boolean firstTabChange=true;
	@Override
	protected Fragment_Animation_Type getAnimationType() {
		return Fragment_Animation_Type.none;
	}

	@Override
	protected boolean getNeedDestoryOnTabChanged() {
		return false;
	}
	
	public void selectTab(int tabIndex){
		setTabIndex(tabIndex);
	}

	private void logEvent(String eventId){
		CommonUtil.logEvent(this, eventId);
	}
	
	private AlertDialog updateDialog;
	
	/**
	 * Type 1 is a forced update: the close button is hidden and back is shielded on the dialog.
	 * Other types let the close button cancel. The download button always dismisses the dialog and
	 * saves the APK as reader_new.apk.
	 */
	private void showUpdateDialog(VersionItem versionInfo){
		logEvent("Update_PV");
		updateDialog=LightAlertDialog.create(this);
		updateDialog.setCanceledOnTouchOutside(false);
		View view=LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);

		View btnClose=view.findViewById(R.id.layout_app_update_close);
		TextView tvVer=view.findViewById(R.id.layout_app_update_ver);
		ListView lvDesc=view.findViewById(R.id.layout_app_update_desc);
		ImageView btnDown=view.findViewById(R.id.layout_app_update_btn);

		String ver=versionInfo.getVersionDesc();
		tvVer.setText("V"+ver+"版本");
		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this,R.layout.item_app_update_list,versionInfo.getIntro());
		lvDesc.setAdapter(arrayAdapter);

		final String url=versionInfo.getUrl();

		if(versionInfo.getType()!=1){
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelUpdate();
				}
			});
		}else{
			if(updateDialog instanceof LightAlertDialog){
				LightAlertDialog lightAlertDialog=(LightAlertDialog)updateDialog;
				lightAlertDialog.setShieldBack(true);
			}
			btnClose.setVisibility(View.INVISIBLE);
		}

		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateDialog!=null){
					updateDialog.dismiss();
				}
				downloadApk(url,"reader_new.apk");
				logEvent("Update_Done");
			}
		});
		 	   ((LightAlertDialog)updateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {
			@Override
			public boolean onBack() {
				cancelUpdate();
				return true;
			}
		});
		 
		 
     	// The inflated layout is put into the window only after show(), because the dialog builds
     	// its own content when it is first shown and would replace an earlier one.
     	updateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
		updateDialog.show();

		updateDialog.getWindow().setContentView(view);
    }
	/**
	 * Marks the update as closed so checkAppVersion does not show a non-forced dialog again until
	 * a newer version arrives, then fetches the activity popup that was deferred.
	 */
	private void cancelUpdate(){
		if(updateDialog!=null){
			updateDialog.dismiss();
		}
		AppPreferences.setAppUpdateClickedClose(true);
		fetchActivityModel();
		logEvent("Update_Cancel");
	}
	/**
	 * The file name is appended directly to getApkDir() with no separator added, and the stored
	 * url and paths are rewritten again by downloadFile.
	 */
	public static void downloadApk(String url,String fileName){
		String apkPath=PathUtil.getApkDir()+fileName;
		Bundle bundle=new Bundle();
		bundle.putString("url", url);
		bundle.putString("file_name", fileName);
		bundle.putString("save_path", apkPath);
		downloadFile(url, new File(apkPath), bundle);
	}
	
	/**
	 * Returns without doing anything when the file or its parent is null or no default message
	 * sender exists, and creates missing parent folders. The caller's bundle keeps its other keys,
	 * such as ACTION_DOWNLOAD_COMPLETED, while url, file_name and save_path are replaced. For
	 * example, a file named a.txt gives file_name "a.txt" and its absolute path as save_path.
	 */
	public static void downloadFile(String url,File saveFile,Bundle customParam){
		if(saveFile==null) return;
		File parent=saveFile.getParentFile();
		if(parent==null) return;
		if(!parent.exists()){
			parent.mkdirs();
		}
		String savePath=saveFile.getAbsolutePath();
		DefaultMessageSenderListenerImpl messageSender=BaseApplication.getDefaultMessageSender();
		if(messageSender==null){
			return;
		}

		Bundle bundle=customParam;

		if(bundle==null) {
			bundle = new Bundle();
		}else{
			bundle.remove("url");
			bundle.remove("file_name");
			bundle.remove("save_path");
		}

		bundle.putString("url", url);

		bundle.putString("file_name", saveFile.getName());

		bundle.putString("save_path", savePath);

		DownloadWatcher watcher=new DownloadWatcher(bundle);

		// The watcher is added to the static list before the task is created, so it stays
		// referenced for the whole download.
		downloadWatchers.add(watcher);

		DownloadFileTask.createTask(messageSender, watcher, url, savePath);
	}
	
	/**
	 * Callback for one download. It keeps the argument bundle for completion handling and removes
	 * itself from downloadWatchers on success, error or cancel.
	 */
	private static class DownloadWatcher implements IWatcherCallback{

		private final String tag=DownloadWatcher.class.getSimpleName();

		@Override
		public void onSuccess(String taskId, Object result) {
			onDownloadFinished(taskId,(String)result);
		}

		List<String> taskIds=new ArrayList<String>();

		private final Bundle downloadArgs;

		public DownloadWatcher(Bundle bundle){
			if(bundle==null){
				bundle=new Bundle();
			}
			downloadArgs=bundle;
		}

		/**
		 * Ignores an empty path and a missing or zero-length file. If the arguments carry a Book
		 * under ACTION_DOWNLOAD_COMPLETED, the file is imported through the plugin framework's
		 * system bundle context; otherwise it is installed only when its suffix matches ".apk"
		 * ignoring case, as with reader_new.apk.
		 */
		public void onDownloadFinished(String taskId,String savePath){
			downloadWatchers.remove(this);
			if(StringUtil.isEmpty(savePath)) return;
			File file=new File(savePath);
			if(!file.exists()) return;
			if(file.length()<=0) return;
			Serializable serializable=downloadArgs.getSerializable("ACTION_DOWNLOAD_COMPLETED");
			if(serializable!=null&&serializable instanceof Book){
				try {
					BundleContext bundleContext = PluginFramework.getInstance().getSystemBundleContext();
					Book book=(Book)serializable;
					CheckableItem.importBook(SupperApplication.getApp(), bundleContext, savePath, book);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				String suffix=IOUtil.getFileSuffix(file);
				if(suffix!=null&&suffix.equalsIgnoreCase(".apk")){
					APKUtil.installApk(file, SupperApplication.getApp());
				}
			}
		}

		/**
		 * The failure toast is posted to the UI thread and names the file from the stored
		 * file_name argument.
		 */
		@Override
		public void onError(String taskId, Throwable exception) {
			downloadWatchers.remove(this);
			SupperApplication.getApp().postRunOnUi(new UITask(SupperApplication.getApp(),downloadArgs) {
				@Override
				public void run() {
					String fileName=downloadArgs.getString("file_name");
					ToastUtil.show(SupperApplication.getApp(), fileName+"下载失败",Toast.LENGTH_LONG);
				}
			});
		}

		@Override
		public void onProgressUpdate(String taskId, com.core.sdk.task.Task.Progress progress) {

		}

		@Override
		public void onCanceled(String taskId) {
			downloadWatchers.remove(this);
		}

		@Override
		public List<String> getTaskIdList() {
			return taskIds;
		}

		/**
		 * Records each created task's id so getTaskIdList can report it, and posts a toast naming
		 * the task on the UI thread.
		 */
		@Override
		public void onCreated(com.core.sdk.task.Task task) {
			if(task!=null){
				taskIds.add(task.getId());
				LogUtil.i(tag, "task id="+task.getId()+"created");
                Bundle bundle=new Bundle();
                bundle.putString("task_name",task.getName());
                SupperApplication.getApp().postRunOnUi(new UITask(null,bundle) {
                    @Override
                    public void run() {
                        String fileName=getExtra().getString("task_name");
                        ToastUtil.show(SupperApplication.getApp(), fileName+"已加入到下载列表",Toast.LENGTH_LONG);
                    }
                });
			}
		}

		@Override
		public void onStatusChanged(String taskId, com.core.sdk.task.Task task, com.core.sdk.task.Task.Status oldStatus,
				com.core.sdk.task.Task.Status newStatus) {}

		@Override
		public int getType() {
			return 1;
		}
		
		@Override
		public boolean isDisabled() {
			return false;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.download;
		}

	}
	
	/**
	 * Clears paused, forces portrait, and resumes analytics. It then sends ACTION_CHECK_REFRESH to
	 * this activity's own location, which executeEvent turns into the throttled refreshIfStale.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		paused=false;

		System.gc();

		resumed=true;
		
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		MobclickAgent.onResume(this);
		StatAgent.onResume(this);
		
		sendEvent(new BaseEvent(getLocation(), SettingService.ACTION_CHECK_REFRESH));
		updateNewUserEntrance(getCurrentTabIndex());
	}
	
	private boolean paused=false;
	
	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onPause() {
		super.onPause();

		paused=true;

		MobclickAgent.onPause(this);
		StatAgent.onPause(this);
		
	}
	
    private long lastBackPressTime=0;
	
    /**
     * Listeners are asked in insertion order. Reusing an id replaces that listener but keeps its
     * original position in the LinkedHashMap.
     */
    private final LinkedHashMap<String, KeyDownListener> keyDownListeners=new LinkedHashMap<String, KeyDownListener>();
    
    /**
     * getTabIndex is matched against the newly selected index in onTabChanged, and getTabTag
     * becomes the stat parent in onClick.
     */
    public static interface TabChangeListener{
    	public int getTabIndex();
    	public String getTabTag();
    	public void onTabSelected(int tabIndex);
    }
    
    public static interface TabSameClickListener{
    	public void onTabSameClick(View view, int tabIndex);
    }
    
    public static interface KeyDownListener{

		boolean onKeyDown(int keyCode, KeyEvent event);
	}
    
    /**
     * A first back press (repeat count 0) is always consumed. The order is: close an open drawer,
     * swallow it during a restore, let key listeners take it, and otherwise require a second press
     * within 3.5 seconds to exit. For example, presses at 0 ms and 2000 ms finish the activity,
     * while a second press at 4000 ms only shows the toast again and restarts the window.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			result=true;
			if(mMenuDrawer.isMenuVisible()){
				mMenuDrawer.closeMenu();
			}else if(restoring){
				 //如果正在恢复备份，这里禁止返回按钮
			}else{
				boolean processed=false;
				if( keyDownListeners.size()>0 ){
					Iterator<KeyDownListener> itKey= keyDownListeners.values().iterator() ;
					while (itKey.hasNext()) {
						KeyDownListener listener = itKey.next();
						if( listener.onKeyDown(keyCode, event)){
							processed=true;
							break;
						}
					}
				}
				if(!processed){
					if(lastBackPressTime==0||System.currentTimeMillis()-lastBackPressTime>3500){
						ToastUtil.show(SupperApplication.getApp(), "再按一次退出程序");
						lastBackPressTime=System.currentTimeMillis();
					}else{
						// Before finishing, the widget read-change broadcast is sent, restricted
						// to this app's package.
						sendBroadcast(new Intent(MyAppWidgetProviderNew.ACTION_READ_CHANGE).setPackage(getPackageName()));
						finish();
					}
				}
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
    
    public void addKeyDownListener(String id,KeyDownListener listener){
    	keyDownListeners.put(id, listener);
    }
    
    public void removeKeyDownListener(String id){
    	keyDownListeners.remove(id);
    }
    
    private void clearKeyDownListeners(){
    	keyDownListeners.clear();
    }
	
	 /**
	  * Cached after the first reflective lookup so later getPtrStatus calls skip getDeclaredField.
	  */
	 Field statusField=null;
     /**
      * Reads the private mStatus byte of PtrFrameLayout. Any failure returns 0, which the drawer
      * check treats as not equal to 2.
      */
     private byte getPtrStatus(PtrFrameLayout ptrFrameLayout){
     	byte ret=0;
     	try {
				if(statusField==null){
					statusField=PtrFrameLayout.class.getDeclaredField("mStatus");
					statusField.setAccessible(true);
				}
				ret=(Byte)statusField.get(ptrFrameLayout);
			} catch (Exception e) {
				e.printStackTrace();
				ret=0;
			}
     	return ret;
     }
	
    /**
     * Releases the share API, detaches the global view, clears static listeners and key listeners,
     * starts the database backup, and reports eye-protection time when it is above zero. exit()
     * sits in finally, so it runs even if a cleanup step throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        downloadWatchers.clear();
        UMShareAPI.get(this).release();
        resumed=false;
        GlobalViewManager.getInstance().detach(getGlobalView());
        try {

			if (AppPreferences.isWidgetFlagFrom()) {
                AppPreferences.setWidgetFlagFrom(false);
            }
			SettingService.removeListener(this);
			BookReadingActivityNew.clearCache(this);
			GlobalViewManager.getInstance().release();
			clearKeyDownListeners();
			clearTabChangeListeners();
			
			// Runs on a new thread with the application context, so the copy does not hold on to
			// this activity.
			backupDatabase();

            EyeProtectTimer.stop();

            long eyeCount=EyeProtectTimer.getUsedTime();

            if(eyeCount>0){
                Map<String,String> eState=new HashMap<>();
                eState.put("version_code",SettingService.getVersionCode()+"");
                eState.put("time",eyeCount+"");
                MobclickAgent.onEventValue(SupperApplication.getApp(),"EYE_COUNT_BY_USED_TIME",eState,1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
			exit();
		}
        
    }
    
    /**
     * Copies only when the database file exists and is non-empty, calling IOUtil.copyFile with the
     * backup path first and the database path second, and logs the returned flag.
     */
    private class DatabaseBackupTask implements Runnable{
    	private Context context=null;
    	public DatabaseBackupTask(Context context){
    		this.context=context;
    	}
		@Override
		public void run() {
			String path=context.getDatabasePath("ireader.db").getAbsolutePath();
			File db=new File(path);
			File backup=new File(PathUtil.DB_BACKUP_PATH);
			boolean flag=false;
			if(db.exists()){
				if(db.length()>0){
					flag=IOUtil.copyFile(backup.getAbsolutePath(), path);
				}
			}
			LogUtil.d(tag, "database backup="+flag);
		}
		
		
    }
    
    private void backupDatabase(){
		new Thread(new DatabaseBackupTask(this.getApplicationContext())).start();
	}
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Targets this activity's location with ACTION_AUTO_LOGIN; executeEvent then logs in with the
	 * first stored account.
	 */
	public static void sendLoginEvent(MessageSendListener messageSendListener,Location fromLocation){
		BaseEvent baseEvent=new BaseEvent(fromLocation, BaseActivity.findLocation(MainActivity.class));
		baseEvent.setWhat(SettingService.ACTION_AUTO_LOGIN);
		messageSendListener.sendEvent(baseEvent);
	}
	
	 /**
	  * Unlike sendLoginEventWithCredentials, the target location is chosen by the caller. This
	  * activity acts on ACTION_LOGIN only when it receives the event.
	  */
	 public static void sendLoginEventWithLocations(MessageSendListener messageSendListener,Location fromLocation,Location toLocation,String uid,String pwd){
			BaseEvent baseEvent=new BaseEvent(fromLocation, toLocation);
			baseEvent.setWhat(SettingService.ACTION_LOGIN);
			HashMap<String, String> map=new HashMap<>();
			map.put("uid", uid);
			map.put("pwd", pwd);
			baseEvent.setExtra(map);
			messageSendListener.sendEvent(baseEvent);
		}
	
	public static void sendLoginEventWithCredentials(MessageSendListener messageSendListener,Location fromLocation,String uid,String pwd){
		BaseEvent baseEvent=new BaseEvent(fromLocation, BaseActivity.findLocation(MainActivity.class));
		baseEvent.setWhat(SettingService.ACTION_RELOGIN);
		HashMap<String, String> map=new HashMap<>();
		map.put("uid", uid);
		map.put("pwd", pwd);
		baseEvent.setExtra(map);
		messageSendListener.sendEvent(baseEvent);
	}
	
	/**
	 * Asks the user center fragment to refresh through the default message sender.
	 */
	public static void sendUserCenterEvent(){
		BaseEvent baseEvent=new BaseEvent(findLocation(UserCenterFragment.class), SettingService.ACTION_REFRESH_USER_CENTER);
		SupperApplication.getDefaultMessageSender().sendEvent(baseEvent);
	}
	
	/**
	 * Dispatches on the event's what code. Branches that touch views or start screens post a
	 * UITask instead of doing the work inline.
	 */
	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);

		if(event.getWhat()==SettingService.ACTION_SHAKE_NEW_USER_ENTRANCE){
            // Posts delayedHomeRefresh, which shakes the new-user entrance after 500 ms and marks
            // the shake as done.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        delayedHomeRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
		}else if(event.getWhat()==SettingService.ACTION_SHOW_READ_TIME_EXCHANGE){
			// The dialog is marked as shown before it is posted, so the stored flag is already set
			// when the dialog appears.
			AppPreferences.setDuiHuanDialogShown(true);
			postRunOnUi(new UITask() {
				@Override
				public void run() {
					showReadTimeExchangeDialog();
				}
			});

		}else if(event.getWhat()==SettingService.ACTION_PROCESS_LAND_MSG){
			   // Drains the land message queue on the UI thread.
			   postRunOnUi(new UITask() {
				@Override
				public void run() {
					 processLandMessages();
				}
			});
           
		}else if(event.getWhat()==SettingService.ACTION_AUTO_LOGIN){//自动登录
			 // Uses only the first stored account. The password comes from the account manager, or
			 // from the account's "pwd" user data when that is blank. reLogin runs only when both
			 // name and password are non-blank.
			 try {
				 if(accountManager==null){
					 accountManager= AccountManager.get(getApplicationContext());
				 }
					String userName=null;
					String pwd=null;
					Account[] accounts=AccountUtils.getAccounts(accountManager);
					Account account=null;
					if(accounts!=null&&accounts.length>0){
						account=accounts[0];
					}
					if(account!=null){
						userName=account.name;
						pwd=accountManager.getPassword(account);
						if(pwd==null||pwd.trim().length()==0){
							String pwdBySucess=accountManager.getUserData(account, "pwd");
							if(pwdBySucess!=null&&pwdBySucess.trim().length()>0){
								pwd=pwdBySucess;
							}
						}
						if(userName!=null&&userName.trim().length()>0 
								&&pwd!=null&&pwd.trim().length()>0){
							reLogin(userName, pwd);
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(event.getWhat()==SettingService.ACTION_LOGIN){
			 // Reads uid and pwd from the event extras; a missing extra map throws and is logged,
			 // and blank values skip the login.
			 try {
				 String uid=(String)event.getExtra().get("uid");
				 String pwd=(String)event.getExtra().get("pwd");
					if(uid!=null&&uid.trim().length()>0
							&&pwd!=null&&pwd.trim().length()>0){
						reLogin(uid, pwd);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (event.getWhat() == SettingService.ACTION_RELOGIN) {
			try {
				String uid = (String) event.getExtra().get("uid");
				String pwd = (String) event.getExtra().get("pwd");
				if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
					reLogin(uid, pwd);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(event.getWhat()==SettingService.ACTION_SWITCH_TAB){
			// The event data is parsed as an int tab index. This activity is then restarted
			// through newIntentWithTab, which with CLEAR_TOP arrives in onNewIntent; a non-numeric
			// value is logged and ignored.
			try {
				String mdTab=event.getData().toString();
				int tabIndex=Integer.parseInt(mdTab);
				Bundle bundle=new Bundle();
				bundle.putInt("tab", tabIndex);
				postRunOnUi(new UITask(this ,bundle){
					@Override
					public void run() {
						startActivity(newIntentWithTab(getContext(), getExtra().getInt("tab")));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(event.getWhat()==SettingService.ACTION_CHECK_REFRESH){
			// Throttled to once every 20 minutes across instances by the static
			// lastStaleCheckTime.
			refreshIfStale();
		}
		else if(event.getWhat()==SettingService.ACTION_THEME_CHANGED){
			// Re-tints the tab icons for the current tab and, in immersive mode, recolors the
			// menu, content and status bar for the new theme.
			postRunOnUi(new UITask() {
				@Override
				public void run() {
					updateTabIcons(getCurrentTabIndex());
					if(CommonUtil.isImmersive()&&Build.VERSION.SDK_INT>=21){
						menuContainer.setBackgroundColor(CommonUtil.getMenuBackgroundColor());
						contentContainer.setBackgroundColor(ThemeUtil.getContentBgColor());
						getWindow().setStatusBarColor(CommonUtil.getStatusBarColor(true));
					}
				}
			});
		}
		   
	}
	
	@Override
	protected void onNewIntent(Intent intent) {// 如果是第二次启动这个Activity，而不是重新创建Activity,就会回调这个方法,而不会执行onCreat()
		super.onNewIntent(intent);
		// The extra (default 0) sets the tab first, then queued land messages are handled. A VIEW
		// intent whose URI has a tab query parameter overrides the tab, so tab=3 ends on index 3;
		// a non-numeric value is logged.
		setTabIndex(intent.getIntExtra("tab_index",0));

		processLandMessages();

		if ("android.intent.action.VIEW".equalsIgnoreCase(intent.getAction())) {
			try {
				android.net.Uri uri = intent.getData();
				String tab = uri.getQueryParameter("tab");
				if(!StringUtil.isEmpty(tab)){
					setTabIndex(Integer.parseInt(tab));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void executeMessage(Message message) {
		// MSG_CHECK_BACKUP starts the delayed backup check from onCreate. Failures are logged.
		super.executeMessage(message);
		if(message.what==SettingService.MSG_CHECK_BACKUP) {
			 try {
				this.checkBackupFile();
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		// -1988：退出程序
		else if (message.what==-1988){
            // The exit code is ignored once this activity is already destroyed; otherwise exit()
            // runs.
            if (isSelfDestoryed()) {
                return;
            }

            if(message.what==-1988){
                exit();
            }
        }

    }

	
	 /**
	  * Logs in again with the given credentials in "reLogin" mode, without a loading indicator.
	  */
	 private void reLogin(final String uid,final String pwd){
		 new LoginTask(this, uid, pwd, "reLogin") {
			@Override
			protected boolean needShowLoading() {
				return false;
			}
		}.execute();
	 }
	 
	 /**
	  * The order_num extra is attached only for a non-empty order number; otherwise the event
	  * carries no extra map.
	  */
	 public static void sendOrderEvent(MessageSendListener messageSendListener,Location fromLocation,Location toLocation,String orderNumber){
			BaseEvent baseEvent=new BaseEvent(fromLocation, toLocation);
			if(StringUtil.isNotEmpty(orderNumber)){
				HashMap<String, String> extra = new HashMap<>();
				extra.put("order_num", orderNumber);
				baseEvent.setExtra(extra);
			}
			baseEvent.setWhat(SettingService.ACTION_ORDER);
			messageSendListener.sendEvent(baseEvent);
    }

	/**
	 * Any failure while building or sending the event is logged, not thrown to the caller.
	 */
	public static void sendSimpleEvent(MessageSendListener messageSendListener, Location fromLocation, Location toLocation) {
		try {
			BaseEvent baseEvent = new BaseEvent(fromLocation, toLocation);
			baseEvent.setWhat(SettingService.ACTION_ORDER_NOTIFY);
			messageSendListener.sendEvent(baseEvent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Rebuilds the static map each time. A tab key is added when its stored red-point date differs
     * from today's yyyyMMdd string, so the point returns once a day until the tab is opened. With
     * the recommend tab the key is "BookRecommendFragment"; otherwise it is the featured
     * fragment's simple name.
     */
    @Override
    protected Map<String, String> buildShowReadPointMap() {
        redPointMap.clear();
        String toDateStr= DateUtil.formatDate(System.currentTimeMillis(),"yyyyMMdd");
        if(CommonUtil.hasFlowTab()){
            String dateStr= AppPreferences.getRedPointDate("BookRecommendFragment");
            if(!toDateStr.equals(dateStr)){
                redPointMap.put("BookRecommendFragment","");
            }
            return redPointMap;
        }else{
            String dateKey=BookHotFragment.class.getSimpleName();
            String dateStr= AppPreferences.getRedPointDate(dateKey);
            if(!toDateStr.equals(dateStr)){
                redPointMap.put(dateKey,"");
            }
        }
        return redPointMap;
    }

    @Override
    protected void onFragmentShow(Fragment fg) {
		// Page timing is keyed by the fragment's simple class name, matching the onPageEnd call in
		// onFragmentHide.
		String cn=fg.getClass().getSimpleName();
		MobclickAgent.onPageStart(cn);
		StatAgent.onPageStart(this, cn);
	}

	@Override
	protected void onFragmentHide(Fragment fg) {
		String cn=fg.getClass().getSimpleName();
		MobclickAgent.onPageEnd(cn);
		StatAgent.onPageEnd(this, cn);
	}

	/**
	 * Runs the user sync at most every 2 hours on Wi-Fi and every 4 hours on other networks: a
	 * sync 3 hours ago runs on Wi-Fi but is skipped on mobile data. The sync time is stored only
	 * on a true result, which then triggers a local data refresh.
	 */
	protected void checkWifiSync(){
		long last=AppPreferences.getUserSyncTime();
		long now=System.currentTimeMillis();
		long space=now-last;
		if(NetworkUtil.isWifi(this)){
			if(space<2*60*60*1000){
				return;
			}
		}else{
			if(space<4*60*60*1000){
				return;
			}
		}
		new UserSyncTask(this){
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				handleResult(t);
			}
			
			protected void handleResult(Boolean t) throws Exception {
				if(t!=null&&t){
					AppPreferences.updateUserSyncTime();
					LogUtil.d(taskTag, "Wifi两小时，移动网络4小时同步完成");
					refreshLocalData();
				}
			}
		}.execute();
	}
	
	private void refreshLocalData(){
		new RefreshLocalDataTask(this) {
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				handleResult(t);
			}

			protected void handleResult(Boolean t) throws Exception {
				if (t != null && t) {
					LogUtil.d(taskTag, "本地数据刷新成功!");
				}
			}
		}.execute();
	}

	/**
	 * Same 2-hour and 4-hour gates as checkWifiSync, but the upload time is stored on any
	 * successful completion, whatever its Boolean value.
	 */
	protected void syncCloudData(){
		long last=AppPreferences.getUserUploadNotesLastTime();
		long now=System.currentTimeMillis();
		long space=now-last;
		if(NetworkUtil.isWifi(this)){
			if(space<2*60*60*1000){
				return;
			}
		}else{
			if(space<4*60*60*1000){
				return;
			}
		}
		new UploadNotesTask(this){
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				handleResult(t);
			}

			protected void handleResult(Boolean t) throws Exception {
				AppPreferences.updateUserUploadNotesLastTime();
			}
		}.execute();

	}

	/**
	 * Sends the refresh broadcast only when the widget's stored day string differs from today's
	 * yyyy-MM-dd, so the refresh happens once per day.
	 */
	protected void broadcastDailyRefresh(){
		String widgetDataTime=AppPreferences.getWidgetDataTime();
		String todayStr=DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
		if(!todayStr.equals(widgetDataTime)){
			Intent intent=new Intent("com.pelverix.tab.change.action");
			intent.putExtra("handStr", "refresh");
			sendBroadcast(intent);
		}
	}

	/**
	 * The timestamp is static and written before any work, so calls within 20 minutes of the last
	 * accepted one return at once; for example, 15 minutes later nothing happens. The daily
	 * broadcast runs for every user, while syncing needs a non-temporary user with at least one
	 * stored account. An exception from the account lookup is only logged, and the sync steps
	 * still run.
	 */
	protected void refreshIfStale(){
		long lastTime=lastStaleCheckTime.get();
		long now=System.currentTimeMillis();
		if(now-lastTime<20L*60L*1000L) return;
		lastStaleCheckTime.set(now);
		//1.每日刷新 2.同步和刷新数据
		broadcastDailyRefresh();
		User user= AppPreferences.getUser();
		if(user==null||user.isTempUser()) return;
		Account[] accounts=null;
		try {
			accounts= AccountUtils.getAccounts(AccountManager.get(this.getApplicationContext()));
			if(accounts==null) return;
			if(accounts.length==0) return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkWifiSync();
		syncCloudData();
	}
	
	private void checkBackupFile(){
		// Skipped during a restore, and when the backup file is missing or empty; otherwise the
		// restore dialog is posted to the UI thread.
		if(restoring) return ;
		File file=new File(PathUtil.getBackupFilePath());
		if(!file.exists())return;
		if(file.length()<=0) return ;
		postRunOnUi(new UITask(this) {
			@Override
			public void run() {
				showRestoreDialog();
			}
		});
		
	}
	
	private void showRestoreDialog(){
		StringBuilder backup = new StringBuilder();
		 backup.append("检查到有书香云集的备份文件，是否恢复?").append("\n");
		 backup.append("注意事项：").append("\n");
		 backup.append("(1)恢复过后现有的书籍将替换成备份文件中的书籍").append("\n");
		 backup.append("(2)恢复过程中不能做任何其它操作，如果文件较大则恢复时间会较长，请耐心等待").append("\n");
		 backup.append("(3)恢复成功后，如果书架长时间没有刷新，请退出后重新进入！");
		 SupperActivity.showConfirmDialog(MainActivity.this, "书籍恢复", backup.toString(), null, new ProxyOnClickListener.DialogCallBack() {
				
				@Override
				public void onOK(Bundle bundle) {
					// Confirming starts restoreBackup; cancelling deletes the backup file.
					restoreBackup();
				}
				
				@Override
				public void onCancel(Bundle bundle) {
					//防止多次弹出
					File f=new File(PathUtil.getBackupFilePath());
					if(f.exists()){
						IOUtil.deleteFile(f);
					}
				}
			});
	}
	
	public static void setRestoreFlag(){
		MainActivity.restoreFlag=2;
	}
	
	public static int getRestoreFlag(){
		return restoreFlag;
	}
	
	/**
	 * Refuses to start while another restore is running.
	 */
	private void restoreBackup(){
		if(restoring) return;
		new RestoreBackupTask(MainActivity.this){
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				handleResult(t);
			}
			
			// Sets restoring and shows a non-cancelable progress dialog before the work starts,
			// which also blocks the back key in onKeyDown.
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				restoring=true;
				AlertDialog dialog=showProgressDialog("恢复中。。。");
				if(dialog!=null){
					dialog.setCancelable(false);
				}
			}
			
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}
			
			// On success the flag becomes 1 and the shelf is marked for reload, so it shows the
			// restored books.
			protected void handleResult(Boolean t) throws Exception {
				ToastUtil.show(SupperApplication.getApp(), "恢复成功！");
				restoreFlag=1;
				BookShelfFragment.setNeedReload(true);
			}
			
			// Clears restoring and closes the progress dialog whether the restore succeeded or
			// threw.
			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				restoring=false;
				closeProgressDialog();
			}
		}.execute();
	}

	/**
	 * -1 for either resource leaves that state without a drawable.
	 */
	public static StateListDrawable createTabDrawable(Context context,int normalRes,int selectedRes){
		StateListDrawable res=new StateListDrawable();

		Drawable normal=null;
		Drawable selected=null;

		if(normalRes==-1){
			normal=null;
		}else {
			normal = context.getResources().getDrawable(normalRes);
		}

		if(selectedRes==-1){
			selected=null;
		}else{
			selected = context.getResources().getDrawable(selectedRes);
		}

		// A StateListDrawable uses the first entry whose states match, so pressed and selected
		// come before enabled, and the empty state set is the final catch-all.
		res.addState(new int[]{android.R.attr.state_pressed},selected);
		res.addState(new int[]{android.R.attr.state_selected},selected);
		res.addState(new int[]{android.R.attr.state_enabled},normal);
		res.addState(new int[]{},normal);

		return res;
	}

	/**
	 * Uses downloaded images only when both paths are non-empty and both files exist; in every
	 * other case the bundled social icons are used.
	 */
	public static StateListDrawable createSocialTabDrawable(String socialNormalPath,String socialSelectedPath){
		StateListDrawable stateListDrawable=null;

		if(StringUtil.isEmpty(socialNormalPath)||StringUtil.isEmpty(socialSelectedPath)){
			stateListDrawable=createTabDrawable(SupperApplication.getApp(), R.drawable.ic_social_normal,
					R.drawable.ic_social_pressed);
		}else{
			File fNormal=new File(socialNormalPath);
			File fPressed=new File(socialSelectedPath);
			if(fNormal.exists()&&fPressed.exists()){
				try {
					stateListDrawable=new StateListDrawable();
					Drawable normal = Drawable.createFromPath(socialNormalPath);
					Drawable selected = Drawable.createFromPath(socialSelectedPath);

					stateListDrawable.addState(new int[]{android.R.attr.state_pressed},selected);
					stateListDrawable.addState(new int[]{android.R.attr.state_selected},selected);
					stateListDrawable.addState(new int[]{android.R.attr.state_enabled},normal);
					stateListDrawable.addState(new int[]{},normal);

				}catch (Exception e){
					e.printStackTrace();
				}
				// Reached with null only if creating the StateListDrawable itself threw, in which
				// case the bundled icons are used.
				if(stateListDrawable==null){
					stateListDrawable=createTabDrawable(SupperApplication.getApp(), R.drawable.ic_social_normal,
							R.drawable.ic_social_pressed);
				}
			}else{
				stateListDrawable=createTabDrawable(SupperApplication.getApp(), R.drawable.ic_social_normal,
						R.drawable.ic_social_pressed);
			}
		}
		return stateListDrawable;
	}
	
	/**
	 * Corner radius and stroke width are passed straight through, so they are in pixels.
	 */
	public static GradientDrawable createRoundedDrawable(int strokeWidth,int coner,int strokeColor,int bgColor){
	    GradientDrawable drawable=new GradientDrawable();  
	    drawable.setColor(bgColor);
	    drawable.setCornerRadius(coner);
	    drawable.setStroke(strokeWidth, strokeColor);
	    return drawable;
	}
	
	/**
	 * Colors the line above the tabs by skin type, then tints each tab icon by position: the
	 * selected index gets colors[0] and every other tab gets colors[1].
	 */
	private void updateTabIcons(int selIndex){
		String clrStr= ThemeUtil.getSkinType()>0?"#E3BB88":"#f2f2f2";
		int clr=Color.parseColor(clrStr);
		tabTopLine.setBackgroundColor(clr);
		int[] colors=ThemeUtil.getTabColors(this);
		int selColor=colors[0];
		int nColor=colors[1];
		// When both theme colors are 0 the icons are left untinted, although the top line has
		// already been recolored.
		if(selColor==0&&nColor==0) return;
		int i=0;
		if(this.tabViewList!=null&&this.tabViewList.size()>0){
			for(View view:tabViewList){
				ImageView imageView=view.findViewById(R.id.iv_tab);
				if(i==selIndex){
					imageView.setColorFilter(selColor);
				}else{
					imageView.setColorFilter(nColor);
				}
				i++;
			}
		}
	}
	
	/**
	 * Applies the fade transition only when the remote A4 switch equals 1.
	 */
	public void startActivityWithAnim(Intent intent) {
		super.startActivity(intent);
		if(AppPreferences.getUmengConfig().getA4()==1){
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
	}

	public void startActivityWithTransition(Intent intent,@AnimRes int activityOpenEnterAnimation,@AnimRes int activityOpenExitAnimation){
		startActivity(intent);
		overridePendingTransition(activityOpenEnterAnimation, activityOpenExitAnimation);
	}
	
	/**
	 * Opens the newcomer screen with the current stat page, and with the tag of the tab listener
	 * registered for the current tab as the stat parent.
	 */
	@Override
	public void onClick(View view) {
		if(view==newUserEntrance){
			CommonUtil.logSimpleEvent("Newbie_Entry_Click");
			Intent intent=NewcomerWelfareActivity.createIntent(this);
			SupperActivity.putStatFrom(intent, getStatPageName());
			if(tabChangeListeners!=null){
				try {
					TabChangeListener tabChangeListener=null;
					// If several listeners share the current index, the last one wins. If none
					// matches, the null dereference is caught and logged, and the screen still
					// opens without a parent tag.
					for(TabChangeListener l:tabChangeListeners) if(l.getTabIndex()==getCurrentTabIndex()) tabChangeListener=l;
					SupperActivity.putStatParent(intent, tabChangeListener.getTabTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivity(intent);
		}
	}
	
	/**
	 * Tab 0 reports the shelf page name; every other tab reports the featured page name.
	 */
	private String getStatPageName(){
		String tag="";
		if(mTabHost.getCurrentTab()==0){
			tag=StatPageType.shu_jia.name();
		}else{
			tag=StatPageType.jin_xuan.name();
		}
		return tag;
	}
	
	/**
	 * The entrance is visible only on tabs 0 and 1 for a stored new user, and a view event is
	 * logged only when it changes from hidden to visible. All other cases set it to INVISIBLE, so
	 * the layout space is kept.
	 */
	private void updateNewUserEntrance(int tabIndex){
		
		if(newUserEntrance==null) return;
		
		boolean isFromHobbyChoice=getIntent().getBooleanExtra("is_from_hobby_choice",false);
		
		int state=hobbyChoiceState.get();
		if(state==-1){
			hobbyChoiceState.set(isFromHobbyChoice?1:0);
		}
		
		if(tabIndex==0||tabIndex==1){
			User user= AppPreferences.getUser();
			if(user!=null&&user.isNewUser()){
				if(newUserEntrance.getVisibility()!=View.VISIBLE){
					newUserEntrance.setVisibility(View.VISIBLE);
					CommonUtil.logSimpleEvent("Newbie_Entry_PV");
				}
				// Shakes the entrance until delayedHomeRefresh has recorded the shake in
				// preferences.
				if(!AppPreferences.isNewUserDouDong()){
					delayedHomeRefresh();
				}
			}else{
				if(newUserEntrance.getVisibility()!=View.INVISIBLE){
					newUserEntrance.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			if(newUserEntrance.getVisibility()!=View.INVISIBLE){
				newUserEntrance.setVisibility(View.INVISIBLE);
			}
		}
		
		if(state==-1){
			hobbyChoiceState.set(-2);
		}
	}
	
	/**
	 * The 50dp fallback is stored in the static field and is later overwritten by the measured
	 * value from calcViewSize.
	 */
	public int getBottomLayoutHeight(){
		if(bottomLayoutHeight==0){
		    bottomLayoutHeight=ScreenUtil.dip2px(this, 50);
        }
		return bottomLayoutHeight;
	}
	
	/**
	 * The 50dp fallback is returned but not stored, so the measured height replaces it once the
	 * posted measurement runs; if the conversion throws, 0 is returned.
	 */
	public static int getTabWidgetHeight(){
        if(tabWidgetHeight==0){
            try {
                return ScreenUtil.dip2px(SupperApplication.getApp(), 50);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
		return tabWidgetHeight;
	}

	/**
	 * Builds a transparent spacer as tall as the tab bar, sized with AbsListView params, so it is
	 * meant to be added to a list.
	 */
	public static View createSpacerView(Context context){
		View spacerView=new View(context);
		AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MainActivity.getTabWidgetHeight());
		spacerView.setLayoutParams(layoutParams);
		spacerView.setBackgroundColor(Color.TRANSPARENT);
		return spacerView;
	}
	/**
	 * Static FIFO of land messages, filled by enqueueLandMessage and drained by
	 * processLandMessages.
	 */
	private static final LinkedList<MsgLandModel> pendingLandMessages=new LinkedList<>();
	
	public static void enqueueLandMessage(MsgLandModel mlm){
		synchronized (pendingLandMessages) {
			pendingLandMessages.add(mlm);
		}
	}
	
	/**
	 * Drains the queue in arrival order. An exception stops the loop after that message was
	 * polled, and the remaining messages stay queued for the next call.
	 */
	private void processLandMessages(){
		try {
			for(;;){
			MsgLandModel mlm=pendingLandMessages.poll();
			if(mlm==null){
				break;
			}
			
			LandUtil.handleLand(this, mlm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * urlTemp is the caller's record of the last built icon URL. Loading is skipped when a default
	 * icon was shown, no user is stored, the icon URL is empty, or it equals that record.
	 */
	public void loadUserIcon(ImageView imageView,StringBuffer urlTemp){
		User user=  AppPreferences.getUser();

		if(UserCenterFragment.showDefaultIcon(user,imageView))
			return;
		
		if(user==null) return;
		
		String url=user.getUserIconURL();

		if(StringUtil.isEmpty(url)||url.equals(urlTemp.toString()))
		{
			return;
		}
		
		String netUrl= ImageUrlBuilder.buildUrl(url);
		
		ImageLoader.displayUserIcon(netUrl, user,imageView);
		
		// Replaces the caller's record with the built URL after the image request is issued.
		if(urlTemp.length()>0) urlTemp.delete(0, urlTemp.length());
		
		urlTemp.append(netUrl);
		
	}

	private HuoDongModel activityModel=null;

	private Bitmap popupBitmap=null;

	/**
	 * Only the first model in the returned list is used; an empty or null list leaves the popup
	 * unshown.
	 */
	private void fetchActivityModel(){
		new HuoDongListTask(this){
			@Override
			protected void onSuccess(List<HuoDongModel> list) throws Exception {
				super.onSuccess(list);
				handleResult(list);
			}

			protected void handleResult(List<HuoDongModel> result) throws Exception{
				if(result==null||result.size()==0) return ;
				HuoDongModel temp=result.get(0);
				if(temp!=null){
					activityModel=temp;
					loadPopupImage();
				}
			}
		}.execute();

	}

	private void loadPopupImage(){
		if(activityModel!=null){
			final String url=activityModel.getImgUrl();
			// The cache key includes a hash of the image URL, so each distinct activity image gets
			// its own cached file.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(
					ImageLoader.buildCacheUri(url, "id", "huo_dong_" + HashUtil.hash(url) + ".jpgx"),
					// kept out of the memory cache: the popup recycles the bitmap when it closes
					new DisplayImageOptions.Builder().cloneFrom(ImageLoader.getDisplayOptions(0)).cacheInMemory(false).build(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
									  FailReason failReason) {
						}

						// A load failure or cancellation leaves the popup unshown; only a non-null
						// bitmap is stored and shown.
						@Override
						public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
							if(loadedImage!=null){
								popupBitmap=loadedImage;
								showActivityPopup();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}

	/**
	 * Shows the popup image with the model's intro text and records a view stat row and analytics
	 * event. Both buttons recycle the bitmap after handling.
	 */
	private void showActivityPopup(){
		if(activityModel!=null){
			final String desc=activityModel.getIntro();
			SupperActivity.showImageDialog(getThisActivity(), this.popupBitmap, desc, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle bundle) {
					// Confirming lands on the model's target, tagged with SF code "027" and with
					// the model serialized as JSON under the from-url key.
					MsgLandModel landModel=activityModel.getLand();
					if(landModel!=null){
						landModel.setSf(SF.create("027"));
						Map<String,String> customMap=new HashMap<>();
						customMap.put("_s_from_m_address_e_",StatPageType.tan_chuang.name());
						customMap.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(activityModel));
						landModel.setTempIntentData(customMap);
						LandUtil.handleLand(getThisActivity(),landModel);
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Popup_Click", desc+"+OK");
					CommonUtil.logEventWithMap(getThisActivity(), "Popup_Click", map);
					if(popupBitmap!=null){
						popupBitmap.recycle();
					}
				}


				@Override
				public void onCancel(Bundle bundle) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Popup_Click", desc+"+Exit");
					CommonUtil.logEventWithMap(getThisActivity(), "Popup_Click", map);
					if(popupBitmap!=null){
						popupBitmap.recycle();
					}
				}
			}, null);

			StatRecord statRecord=StatRecord.getNewInstance();
			statRecord.setPage(StatPageType.tan_chuang.name());
			statRecord.setParentPage(null);
			String pageUrlParam= GsonUtil.getGson().toJson(activityModel);
			statRecord.setPageParams(pageUrlParam);
			statRecord.setAction(StatActionType.view.name());
			statRecord.setTarget(StatPageType.page_self.name());
			SFHelper.addToDB(statRecord);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Popup_PV", desc);
			CommonUtil.logEventWithMap(getThisActivity(), "Popup_PV", map);
		}
	}

	private Activity getThisActivity(){
		return this;
	}

	/**
	 * Set only when the update dialog is shown. checkAppVersion's onFinally reads it to decide
	 * whether to fetch the activity popup now or leave that to cancelUpdate.
	 */
	boolean updateChecked=false;

	/**
	 * A server version higher than the stored one resets the closed flag and becomes the stored
	 * version. Type 1 is always shown; other types only if the user has not closed them. For
	 * example, stored 2.0 and server 2.1 shows the dialog; after a close, 2.1 again shows nothing
	 * and the popup is fetched instead.
	 */
	private void checkAppVersion(){
		new CheckVersionTask(this){
			@Override
			protected void onSuccess(AppVersion t) throws Exception {
				super.onSuccess(t);
				handleResult(t);
			}

			@Override
			protected boolean needShowLoading() {
				return false;
			}

			protected void handleResult(AppVersion result) throws Exception {
				if(result!=null){
					boolean exist=result.isExist();
					if(exist){
						VersionItem versionItem=result.getVersionInfo();
						if(versionItem!=null){
							float newVer=versionItem.getVersion();
							float lastOldVer=AppPreferences.getAppLastVersion();
							if(newVer>lastOldVer){
								AppPreferences.setAppUpdateClickedClose(false);
								AppPreferences.setAppLastVersion(newVer);
							}
							boolean forceUpdate=versionItem.getType()==1;
							if(!forceUpdate){
								 boolean canceled=AppPreferences.isAppUpdateClickedClose();
								 if(canceled) return;
							}
							MainActivity.this.updateChecked=true;
							showUpdateDialog(versionItem);
						}
					}
				}
			}

			// Runs after success or failure, so the activity popup is still fetched when the
			// version check fails or finds nothing to show.
			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				if(!updateChecked){
					fetchActivityModel();
				}
			}
		}.execute();
	}

	/**
	 * Like the update dialog, the real content view is put into the window after show(). The
	 * buttons are taken from that same view instance.
	 */
	private void showReadTimeExchangeDialog(){
		final AlertDialog dialog=LightAlertDialog.create(this);
		View contentView=LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
		dialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
		dialog.show();
		dialog.getWindow().setContentView(contentView);
		ImageView imgLai=contentView.findViewById(R.id.dialog_read_time_ex_lai);
        ImageView imgClose=contentView.findViewById(R.id.dialog_read_time_ex_close);

		
		imgLai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(ReadTimeExChangeActivity.createIntent(MainActivity.this));
                CommonUtil.logEventWithLabel("Reading_Time_Popups", "去兑换");
			}
		});
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
                CommonUtil.logEventWithLabel("Reading_Time_Popups", "关闭");
			}
		});
		
	}

    /**
     * Forwards every activity result to the share API after the base class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After 500 ms on the task handler, it shakes the entrance and records the shake so
     * updateNewUserEntrance does not trigger it again.
     */
    private void delayedHomeRefresh(){
		AsyncTask.getTaskHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShakeAnimUtil.shake(newUserEntrance);
				AppPreferences.markNewUserDouDong();
			}
		}, 500L);
	}
	
	/**
	 * Unlike tabChangeListeners, this list is not cleared in onCreate or onDestroy, so owners must
	 * remove themselves.
	 */
	private static List<TabSameClickListener> tabSameClickListeners=new ArrayList<>();
	
	public static void addTabSameClickListener(TabSameClickListener listener){
		if(listener!=null){
			tabSameClickListeners.add(listener);
		}
	}

	public static void removeTabSameClickListener(TabSameClickListener listener){
		if(listener!=null){
			tabSameClickListeners.remove(listener);
		}
	}


	/**
	 * A tap on the already selected tab is passed to every registered listener together with the
	 * tab view and index.
	 */
	@Override
	protected void onTabSameClick(View tabView, int index) {
		if(tabSameClickListeners.size()==0) return;
		for(TabSameClickListener tabSameClickListener:tabSameClickListeners){
			tabSameClickListener.onTabSameClick(tabView,index);
		}
	}
	
	/**
	 * Looks up the tab by simple class name. A missing class returns 0, which cannot be told apart
	 * from the shelf tab.
	 */
	public int getTabIndexByClass(Class<?> clazz){
		int index=0;
		try {
			index=mTabs.get(clazz.getSimpleName()).getTabIndex();
		} catch (Exception e) {
			
		}
		return index;
	}

	/**
	 * Adds the recommend tab only when flow-tab mode is on and the class loads. Its icon comes
	 * from that class's static getFlowTabStateDrawable(Context). Any reflective failure returns
	 * false, which lets onCreate take the social tab path instead.
	 */
	private boolean addRecommendTab(int index){
		boolean addFlag=false;
		if(CommonUtil.hasFlowTab()){
			try {
				Class<?> cls = Class.forName("com.xsmfdq.fragment.BookRecommendFragment");
				Method method=cls.getDeclaredMethod("getFlowTabStateDrawable",Context.class);
				StateListDrawable stateListDrawable=(StateListDrawable)method.invoke(null,this);
				addTab("推荐",stateListDrawable,index,cls,null);
				addFlag=true;
			} catch (Exception e) {
				e.printStackTrace();
				addFlag=false;
			}
		}
		return addFlag;
	}

	/**
	 * true dims the entrance to half opacity; false restores it to full.
	 */
	public void setEntranceAlpha(boolean lowApph){
		if(newUserEntrance!=null){
			if(lowApph){
				newUserEntrance.setAlpha(0.5f);
			}else{
				newUserEntrance.setAlpha(1f);
			}
		}
	}
	
	/**
	 * Blocks mixed content on API 21+, turns on JavaScript and DOM storage, turns off file access,
	 * and binds a chrome client using "android_hostsdk" with HostSdkScope.
	 */
	private void configureWebView(WebView webView){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.setWebChromeClient(new BaseWebViewChromeClient("android_hostsdk", HostSdkScope.class));
	}
}
