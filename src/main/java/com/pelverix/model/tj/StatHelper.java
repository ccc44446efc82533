/*
 * Maps page keys to Chinese display labels for statistics. A key is either a StatPageType constant
 * name or a fully qualified activity, fragment or widget class name, and many pairs share a label
 * so a constant and its screen give the same text. The map is filled once in the static
 * initializer and only read afterwards. getPage falls back to the text after the last dot of an
 * unknown key, while getPageTextByAuto falls back to the key itself.
 */
package com.pelverix.model.tj;

import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.BookShelfRecommendAddActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.activity.NewcomerWelfareActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.VipClassifyDetailActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.widget.MyAppWidgetProviderNew;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {

    /**
     * The two kinds of key coexist without clashing, because constant names contain no dots and
     * class names always do.
     */
    private static final Map<String, String> map = new HashMap<>();

    /**
     * The search result view has no class of its own, so its key is the search activity's class
     * name plus "_RESULT".
     */
    public static final String  KEY_SEARCH_RESULT=BookSearchActivity.class.getName()+"_RESULT";

    static {
        {
            // The inner block only groups the puts. A key put twice would keep the later label.
            map.put(StatPageType.launcher.name(), "icon启动");
            map.put(StatPageType.background.name(), "后台");
            map.put(StatPageType.page_self.name(), "页面");
            map.put(PreferenceChoiceActivity.class.getName(), "偏好选择");
            map.put(SpecialBookListActivity.class.getName(), "书单列表");
            map.put(SettingActivity.class.getName(), "设置界面");
            map.put(StatPageType.ge_ren_zhong_xin.name(), "个人中心");
            map.put(UserCenterFragment.class.getName(), "个人中心");
            map.put(StatPageType.login.name(), "登录");
            map.put(LoginActivityNew.class.getName(), "登录");
            map.put(StatPageType.tui_song.name(), "推送");
            map.put(StatPageType.kai_pin.name(), "开屏");
            map.put(GuideActivity.class.getName(), "开屏");
            map.put(StatPageType.shu_jia.name(), "书架");
            map.put(BookShelfFragment.class.getName(), "书架");
            map.put(StatPageType.qian_dao.name(), "签到");
            map.put(SignDetailActivity.class.getName(), "签到");
            map.put(StatPageType.qian_dao_tui_jian.name(), "签到推荐");
            map.put(StatPageType.jin_xuan.name(), "精选");
            map.put(BookHotFragment.class.getName(), "精选");
            map.put(HotActivity.class.getName(), "精选");
            map.put(StatPageType.mian_fei.name(), "免费");
            map.put(StatPageType.xin_yuan_shu_dan.name(), "心愿书单");
            map.put(StatPageType.xiang_qing.name(), "书籍详情");
            map.put(BookDetailsActivity.class.getName(), "书籍详情");
            map.put(StatPageType.yu_du.name(), "阅读");
            map.put(BookReadingActivityNew.class.getName(), "阅读");
            map.put(StatPageType.fen_lei.name(), "分类");
            map.put(ClassifyDetailsActivity.class.getName(), "分类");
            map.put(StatPageType.tan_chuang.name(), "弹窗");
            map.put(StatPageType.jin_ri_bi_du.name(), "今日必读");
            map.put(BookShelfRecommendActivity.class.getName(), "今日必读");
            map.put(StatPageType.shou_suo_jie_guo.name(), "搜索结果");
            // KEY_SEARCH_RESULT is declared above the static block, so its initializer has already
            // run and the key is not null here.
            map.put(KEY_SEARCH_RESULT, "搜索结果");
            map.put(StatPageType.shou_suo.name(), "搜索");
            map.put(BookSearchActivity.class.getName(), "搜索");
            map.put(StatPageType.shu_dan_xiang_qing.name(), "书单详情");
            map.put(SpecialBookDetailsActivity.class.getName(), "书单详情");
            map.put(StatPageType.vip_shu_ku.name(), "VIP书库");
            map.put(VipClassifyDetailActivity.class.getName(), "VIP书库");
            map.put(StatPageType.vip_zhu_ye.name(), "VIP主页");
            map.put(VIPZoneActivity.class.getName(), "VIP主页");
            map.put(StatPageType.xiao_xi_zhong_xin.name(), "消息中心");
            map.put(MessageCenterActivity.class.getName(), "消息中心");
            map.put(StatPageType.yun_shu_jia_fen_lei.name(), "云书架分类");
            map.put(UserCloudBookShelfActivity.class.getName(), "云书架分类");
            map.put(StatPageType.shu_ku.name(), "书库");
            map.put(BookLibraryFragment.class.getName(), "书库");
            map.put(StatPageType.fa_xian.name(), "发现");
            map.put(BookSearchFragment.class.getName(), "发现");
            map.put(StatPageType.h5.name(), "H5页面");
            map.put(WebViewActivity.class.getName(), "H5页面");
            map.put(BarHasSharedWebActivity.class.getName(), "H5页面");
            map.put(StatPageType.xin_shou_ren_wu.name(), "新手任务");
            map.put(NewcomerWelfareActivity.class.getName(), "新手任务");
            map.put(StatPageType.jin_ri_bi_du_added_for_book_shelf.name(), "今日必读已加入书架列表");
            map.put(BookShelfRecommendAddActivity.class.getName(), "今日必读已加入书架列表");
            map.put(StatPageType.shu_wei_tui_jiang.name(), "书尾推荐");
            map.put(BookReCommendationActivity.class.getName(), "书尾推荐");

            // Unlike the other labels, this one is left as the plain English word.
            map.put(StatPageType.widget.name(), "widget");
            map.put(MyAppWidgetProviderNew.class.getName(), "widget");
            map.put(StatPageType.man_hua_yu_du.name(), "漫画阅读");
            map.put(CartoonReadingActivity.class.getName(), "漫画阅读");
        }
    }

    /**
     * Returns null for a null or empty key. An unknown key yields its simple name:
     * "com.x.FooActivity" gives "FooActivity".
     */
    public static String getPage(String key) {
        String result = null;
        if (StringUtil.isEmpty(key))
            return result;
        result = map.get(key);
        if (result == null) {
            try {
                // With no dot, lastIndexOf returns -1 and substring(0) gives back the whole key.
                int lastIndex = key.lastIndexOf(".");
                result = key.substring(lastIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }






    /**
     * A null statPageType throws NullPointerException from name().
     */
    public static String getPageText(StatPageType statPageType) {
        return getPageTextByAuto(statPageType.name());
    }

    /**
     * Has no empty check and no dot trimming, so an unknown key comes back exactly as given. A
     * null key is not in the HashMap, so null is returned.
     */
    public static String getPageTextByAuto(String key) {
        String result;
        result = map.containsKey(key) ? map.get(key) : key;
        return result;
    }

}
