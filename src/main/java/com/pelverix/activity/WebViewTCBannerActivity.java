package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class WebViewTCBannerActivity extends SupperActivity implements View.OnClickListener, DownloadListener
{

    @InjectView(R.id.act_webview_wv)
    protected WebView webView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    /**
     * Final URL loaded in onCreate, after the date, idfa and optional uid parameters have been
     * added.
     */
    String url = null;

    boolean checkLogin = false;

    /**
     * Returned to the caller by finish under the "back" key; the shown code never sets it, so it
     * stays false.
     */
    boolean backResult = false;

    /**
     * Written by the WebView client's onReceivedError and read by onClick on the retry view. It is
     * only reset in onCreate, so a later successful load does not clear it.
     */
    private volatile String failingUrl = null;

    @Override
    protected int getContentView()
    {
        return R.layout.act_webview;
    }

    /**
     * Builds the launch intent; the "title" extra is read by onActionBarCreate and the "url" extra
     * by onCreate.
     */
    public static Intent createIntent(Context context, String title, String url)
    {
        Intent intent = new Intent(context, WebViewTCBannerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        failingUrl = null;
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(this);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setDownloadListener(this);

        checkLogin = getIntent().getBooleanExtra("check_login", false);

        url = getIntent().getStringExtra("url");
        // A null or blank URL loads nothing, leaving an empty WebView.
        if (url != null && url.trim().length() != 0)
        {
            String date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            url = Uri.parse(url).buildUpon().appendQueryParameter("date", date).appendQueryParameter("idfa", SettingService.getIdfa()).build().toString();

            User user = AppPreferences.getUser();
            if (user == null)
            {
                webView.loadUrl(url);
            } else
            {
                // A logged-in user also gets "&uid=<id>" appended after date and idfa; anonymous
                // users get no uid.
                url = Uri.parse(url).buildUpon().appendQueryParameter("uid", user.getUserID()).build().toString();
                webView.loadUrl(url);

            }
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        // Downloads are not handled inside the WebView; the URL is passed to an external browser
        // intent.
        startActivity(IntentUtil.createBrowserIntent(url));
    }

    private class ProtocolWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Clicking any link hides the retry view, because a new navigation replaces the failed
            // page.
            super.shouldOverrideUrlLoading(view, url);
            retryView.setVisibility(View.GONE);
            // A blank URL is consumed and ignored, so the WebView does not try to load it.
            if (url == null || url.trim().length() == 0)
                return true;
            url = url.trim();
            // The login and exit prefixes act without needing jsondata. After exit calls finish,
            // the method still goes on to parse the URL and return normally.
            if (url.startsWith("protocol://login"))
            {
                startActivity(LoginActivityNew.createIntent(WebViewTCBannerActivity.this));
            } else if (url.startsWith("protocol://exit"))
            {
                finish();
            }
            Uri uri = Uri.parse(url);
            // getQueryParameter returns the decoded value. With no jsondata parameter, none of the
            // branches below run.
            String jsonData = uri.getQueryParameter("jsondata");
            if (!StringUtil.isEmpty(jsonData))
            {
                if (url.startsWith("protocol://getcoin"))
                {// 领取金币
                    // The getcoin, downloadbook and share branches only log a message once parsing
                    // succeeds. These three catch any Exception, while the other branches catch
                    // only JsonSyntaxException.
                    Map<String, String> map = null;
                    try
                    {
                        // A malformed payload is swallowed and leaves map null, so the branch
                        // silently does nothing.
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());
                    } catch (Exception e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        LogUtil.i(tag, "领取金币");
                    }
                } else if (url.startsWith("protocol://downloadbook"))
                {// 下载书籍
                    List<String> list = null;
                    try
                    {
                        list = GsonUtil.getGson().fromJson(jsonData, new TypeToken<List<String>>()
                        {
                        }.getType());

                    } catch (JsonSyntaxException e)
                    {
                    }
                    if (list != null && list.size() != 0)
                    {
                        LogUtil.i(tag, "下载书籍");
                    }
                } else if (url.startsWith("protocol://share"))
                {// 分享
                    Map<String, String> map = null;
                    try
                    {
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());

                    } catch (Exception e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        LogUtil.i(tag, "分享本次活动");
                    }
                } else if (url.startsWith("protocol://openbook"))
                {// 打开指定书籍详情页
                    Map<String, String> map = null;
                    try
                    {
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());

                    } catch (JsonSyntaxException e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        // A payload that parses but lacks the expected key, or has an empty value,
                        // starts no activity.
                        String bookId = map.get("bookid");
                        if (!StringUtil.isEmpty(bookId))
                        {
                            startActivity(BookDetailsActivity.createIntent(WebViewTCBannerActivity.this,bookId,""));
                        }
                    }
                } else if (url.startsWith("protocol://seriesbook"))
                {// 打开专辑详情页
                    Map<String, String> map = null;
                    try
                    {
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());

                    } catch (JsonSyntaxException e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        String seriesBid = map.get("seriesid");
                        if (!StringUtil.isEmpty(seriesBid))
                        {
                            startActivity(SpecialBookDetailsActivity.createIntent(WebViewTCBannerActivity.this,seriesBid));
                        }
                    }
                } else if (url.startsWith("protocol://partnerbook"))
                {// 打开合作方书籍列表页
                    Map<String, String> map = null;
                    try
                    {
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());

                    } catch (JsonSyntaxException e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        String partnerid = map.get("partnerid");
                        if (!StringUtil.isEmpty(partnerid))
                        {
                            startActivity(BookListActivity.createPartnerIntent(WebViewTCBannerActivity.this,partnerid,""));
                        }
                    }
                } else if (url.startsWith("protocol://searchbook"))
                {// 打开书籍搜索页并搜索指定关键词
                    Map<String, String> map = null;
                    try
                    {
                        map = GsonUtil.getGson().fromJson(jsonData, new TypeToken<Map<String, String>>()
                        {
                        }.getType());

                    } catch (JsonSyntaxException e)
                    {
                    }
                    if (map != null && map.size() != 0)
                    {
                        String keywords = map.get("keywords");
                        if (!StringUtil.isEmpty(keywords))
                        {
                            startActivity(BookSearchActivity.buildKeywordIntent(WebViewTCBannerActivity.this,keywords));
                        }
                    }
                }
            }

            // ordinary web links load in the page
            return !url.startsWith("http://") && !url.startsWith("https://");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Saves the URL that failed so a tap on the retry view can reload it through onClick.
            WebViewTCBannerActivity.this.failingUrl = failingUrl;
            retryView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Each page start opens the dialog and onPageFinished closes it, so the two calls stay
            // paired per load.
            showProgressDialog("努力加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            closeProgressDialog();

        }

    }

    @Override
    public void onClick(View v)
    {
        if (v == retryView)
        {
            // If no failure has been recorded, a tap on the retry view does nothing and the view
            // stays visible.
            if (failingUrl != null && failingUrl.trim().length() > 0)
            {
                webView.loadUrl(failingUrl);
                // The retry view is hidden right after the reload starts. A new failure shows it
                // again through onReceivedError.
                retryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        // A missing or blank "title" extra makes this return null instead of an ActionBarMenu.
        String title = getIntent().getStringExtra("title");
        if (title == null || title.trim().length() == 0)
            return null;
        return new ActionBarMenu(title);

    }

    @Override
    public void finish()
    {
        // Every way of closing goes through here, including the exit protocol link and the back
        // key once there is no web history. The caller therefore always gets result code 1 with a
        // "back" boolean.
        Bundle bundle = new Bundle();
        bundle.putBoolean("back", backResult);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(1, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the WebView's own history. Only when no earlier page exists
        // does the key fall through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack(); // goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
