/*
 * Downloads a free online book as a background task: it loads the chapter list, picks the first
 * chapter whose type is 2, fetches that chapter's content, and stores the book in the database
 * when autoSave is on and the book is not stored yet. The static helpers can also be called on
 * their own. They read and write per-book cache files located by PathUtil: the chapter list JSON,
 * each chapter's text, and the bought-chapter id list. Chapter content comes either from scraping
 * a page with an XPath or from BookService, which may spend coins. Purchases are written to the
 * bought-id file and also to BookReadingActivityNew's bought set, which checkDownloadStatus reads.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.XPathModel;
import com.pelverix.task.UmengAllConfigLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 下载在线小说
 */
public class DownloadOnLineFreeBookTask extends BaseRoboAsyncTask {

    /**
     * Status codes returned by checkDownloadStatus; any code other than RESULT_OK travels inside
     * NotCanAutoDownloadException to the caller of downloadChapterContent.
     */
    public static int RESULT_OK = 1;
    public static int RESULT_NEED_DOWNLOAD_PERMISSION = 2;
    public static int RESULT_NEED_LOGIN = 3;
    public static int RESULT_COIN_TOO_LITTLE = 4;
    public static int RESULT_NETWORK_UNAVAILABLE = 5;
    public static int RESULT_NEED_BUY_ALL = 6;

    @Inject
    BookDao bookDao;
    Book book = null;
    String bookSource = null;
    String bookTag = null;

    /**
     * When false, downloadFreeBook still fetches the content but skips the database save.
     */
    boolean autoSave = true;

    private boolean stopped = false;

    public DownloadOnLineFreeBookTask(Context context, Book book, String bookSource, String bookTag) {
        super(context);
        this.book = book;
        this.bookSource = bookSource;
        this.bookTag = bookTag;
    }


    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Returns true once the content is fetched; any error from the list or content download
     * propagates. A failed database save is only logged.
     */
    protected Boolean downloadFreeBook() throws Exception {
        String bid = book.getBookID();
        List<OnLineChapterInfo> chapters = getChapterList(bid);
        OnLineChapterInfo target = null;


        int targetIndex = 0;

        // getChapterList has already removed type-1 entries, so this scans the filtered list and
        // keeps the first type-2 match and its index in that list.
        for (int i = 0, len = chapters.size(); i < len; i++) {
            OnLineChapterInfo c = chapters.get(i);
            if (c.getType() == 2) {
                target = c;
                targetIndex = i;
                break;
            }

        }

        OnLineChapterContent cc = downloadChapterContent(target, book, targetIndex);
        LogUtil.d(tag, "chapterId=" + cc.getID());

        //缓存书到数据库
        if (autoSave && bookDao.getBook(bid) == null) {
            try {
                UmengAllConfig umengAllConfig = UmengAllConfigLoadTask.getConfig();
                // Backdates the update time by the configured cache time. For example, now =
                // 1,000,000 and cacheTime = 300,000 gives "700000".
                long temp = System.currentTimeMillis() - umengAllConfig.getBookCacheTime();
                book.setLastUpdateTimeForOnLine(String.valueOf(temp));
                if (chapters.size() > 0) {
                    // Records the order of the last chapter in the filtered list.
                    OnLineChapterInfo chapterInfo = chapters.get(chapters.size() - 1);
                    book.setLastUpdateChapterOrder(chapterInfo.getOrder());
                }
                book.setDownloadStatus(1);
                book.setDownloadTime(System.currentTimeMillis());
                book.setPrimaryCategory("0");
                bookDao.saveBook(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 重载，默认过滤章节列表
     */
    public static List<OnLineChapterInfo> getChapterList(String bookId) throws Exception {
        return getChapterList(bookId, true);
    }

    /**
     * 获取章节列表
     */
    public static List<OnLineChapterInfo> getChapterList(String bookId, boolean fill) throws Exception {
        List<OnLineChapterInfo> result = null;
        //文件缓存路径
        String bookChaptersFilePath = PathUtil.getChapterListFilePath(bookId);
        File tempFile = new File(bookChaptersFilePath);
        // Files of 10 bytes or less are treated as absent. A file that fails to parse is deleted,
        // and the code falls through to the network.
        if (tempFile.exists() && tempFile.length() > 10) {
            try {
                Type type = new TypeToken<List<OnLineChapterInfo>>() {
                }.getType();
                String chapterIdsJson = IOUtil.getFileForText(tempFile.getAbsolutePath());
                result = GsonUtil.getGson().fromJson(chapterIdsJson, type);
            } catch (Exception e) {
                IOUtil.deleteFile(tempFile);
                result = null;
            }

        }
        if (result == null || result.size() <= 0) {
            BookService bookService = new BookService();
            try {
                result = bookService.getChapterList(bookId);
            } catch (Exception e) {
                //做一次重试
                result = bookService.getChapterList(bookId);
            }
            if (result != null && result.size() != 0) {
                IOUtil.mkDir(PathUtil.getBookDirPath(bookId));

                // Each entry gets its bookId before saving, so cached entries carry it when read
                // back.
                for (OnLineChapterInfo info : result) {
                    if (info != null) {
                        info.setBookId(bookId);
                    }
                }
                // A write failure is only logged; the fetched list is still returned.
                try {
                    IOUtil.saveFileForText(bookChaptersFilePath, GsonUtil.getGson().toJson(result));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fill) {
                    result = filterChapterList(result);
                }
            } else throw new Exception("获取章节列表失败！");
        } else {
            if (fill) {
                result = filterChapterList(result);
            }
        }

        return result;
    }

    /**
     * 过滤掉type为1的记录
     */
    public static List<OnLineChapterInfo> filterChapterList(List<OnLineChapterInfo> src) {
        List<OnLineChapterInfo> result = new ArrayList<OnLineChapterInfo>();
        if (src != null && src.size() > 0) {
            for (OnLineChapterInfo li : src) {
                if (li.getType() != 1) {
                    result.add(li);
                }
            }
        }
        return result;
    }


    /**
     * 下载和解析章节内容
     */
    public static OnLineChapterContent downloadChapterContent(OnLineChapterInfo info, Book book, int index) throws Exception {
        OnLineChapterContent chapterContent = null;
        //文件缓存路径
        String bookContentFilePath = PathUtil.getChapterContentFilePath(book.getBookID(), info.getId());
        File tempFile = new File(bookContentFilePath);
        // On a cache hit the ID comes from info and the text from the file; no network call is
        // made.
        if (tempFile.exists() && tempFile.length() > 10) {
            try {
                String text = IOUtil.getFileForText(tempFile.getAbsolutePath());
                if (StringUtil.isNotEmpty(text)) {
                    chapterContent = new OnLineChapterContent();
                    chapterContent.setID(info.getId());
                    chapterContent.setContent(text);
                }
            } catch (Exception e) {
                // An unreadable cache file is deleted, so the chapter is downloaded again.
                IOUtil.deleteFile(tempFile);
            }

        }
        if (chapterContent == null) {
            Exception lastE = null;
            for (int i = 0; i < 2; i++) {

                try {
                    // A non-blank URL means the text is scraped from that page, using the XPath
                    // configured for the book's uploader.
                    if (info.getUrl() != null && info.getUrl().trim().length() > 0) {
                        String xpathUrl = info.getUrl();
                        String userName = book.getBookUploadedUserName();
                        BookService bookService = new BookService();
                        XPathModel xp = GetXPathListTask.getXPathModel(bookService, userName);
                        if (xp == null) {
                            throw new Exception("获取Xpath出错");
                        } else {
                            String result;
                            try {
                                result = extractXPathText(xpathUrl, xp.getXpath());
                            } catch (Exception e) {
                                // The network check separates "offline" from other scraping
                                // failures. The LoadChapterException carries getErrorCode, and a
                                // CODE_001 there stops the retry loop.
                                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                                    throw new NetworkInvalableException("网络不可用,请检查网络");
                                }
                                throw new LoadChapterException("获取章节:" + xp.getXpath() + "失败,url=" + xpathUrl
                                        + ",errMsg=" + getErrorDetail(e), getErrorCode(e));
                            }
                            if (result == null || result.length() == 0) {
                                throw new Exception("章节内容为空,xpath=" + xp.getXpath() + ",url=" + xpathUrl);
                            } else {
                                if (result.length() > 0) {
                                    chapterContent = new OnLineChapterContent();
                                    chapterContent.setContent(result);
                                    chapterContent.setID(info.getId());
                                }
                            }
                        }
                    } else {
                        // Without a stored user, userId and googleEmail stay empty, and
                        // checkDownloadStatus then reports RESULT_NEED_LOGIN for paid chapters
                        // that need payment.
                        String userId = "";
                        String googleEmail = "";
                        User user = ShareRefrenceUtil.getUser();
                        if (user != null) {
                            userId = user.getUserID();
                            googleEmail = user.getLgaxy();
                        }
                        BookService bookService = new BookService();
                        int buyCoin = 0;
                        // Only chapters with a positive coin price go through the status check and
                        // the purchase logic.
                        if (info.getCoin() > 0) {
                            //判断当前章节是否可以进行自动下载
                            int canAutoDownload = checkDownloadStatus(info, book, userId);
                            if (canAutoDownload != RESULT_OK) {
                                throw new NotCanAutoDownloadException(canAutoDownload, info, index);
                            }
                            List<OnLineChapterContent> temps = null;
                            OnLineBuyResult br = null;
                            String desc = "";
                            VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
                            try {
                                // 有vip并且vip有时间等,先读取VIP
                                if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                                    desc = "VIP";
                                    OnLineChapterContent freeC = bookService.getChapterContent(userId, info.getId(), googleEmail, FreeType.free_by_vip,
                                            book.getBookID());
                                    if (freeC != null) {
                                        // Free reads are wrapped as a zero-coin purchase result,
                                        // so the shared handling below records no purchase.
                                        br = new OnLineBuyResult();
                                        br.setBuyCoin(0);
                                        temps = new ArrayList<OnLineChapterContent>();
                                        temps.add(freeC);
                                        br.setContentlist(temps);
                                    }
                                } else if (book.hasFree()) {//如果有限免，则读取限免
                                    desc = "限免";
                                    OnLineChapterContent freeC = bookService.getChapterContent(userId, info.getId(), googleEmail, FreeType.free_by_time,
                                            book.getBookID());
                                    if (freeC != null) {
                                        br = new OnLineBuyResult();
                                        br.setBuyCoin(0);
                                        temps = new ArrayList<OnLineChapterContent>();
                                        temps.add(freeC);
                                        br.setContentlist(temps);
                                    }
                                } else if (book.hasDiscount()) {
                                    // A discount charges the book's discount coin count per
                                    // chapter and passes true to buyChapter; the full-price branch
                                    // passes info.getCoin() and false.
                                    desc = book.getDiscountGoldNum() + "分一章";
                                    br = bookService.buyChapter(book.getBookID(), userId, googleEmail, info.getId(), 1,
                                            book.getDiscountGoldNum(), true);

                                } else {
                                    desc = info.getCoin() + "金币";
                                    br = bookService.buyChapter(book.getBookID(), userId, googleEmail, info.getId(), 1, info.getCoin(), false);

                                }
                            } catch (Exception e) {
                                // Too few coins becomes the RESULT_COIN_TOO_LITTLE status, which
                                // the retry check treats as final.
                                if (e instanceof GoldCoinTooLittleException) {
                                    throw new NotCanAutoDownloadException(RESULT_COIN_TOO_LITTLE, info, index);
                                }
                                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                                    throw new NetworkInvalableException("网络不可用,请检查网络");
                                }
                                throw new LoadChapterException("获取章节:" + info.getName() + "(" + desc + ")失败。用户名=" + userId
                                        + ",错误详情:" + getErrorDetail(e), getErrorCode(e));
                            }
                            // The first content item is taken and tagged with the coins spent and
                            // the user. A positive selfUsedCoin later triggers the bought-id
                            // update.
                            if (br != null) {
                                buyCoin = br.getBuyCoin();
                                temps = br.getContentlist();
                                if (temps != null && temps.size() > 0) {
                                    chapterContent = temps.get(0);
                                    chapterContent.setSelfUsedCoin(br.getBuyCoin());
                                    chapterContent.setSelfUserId(userId);
                                }
                            }
                        } else {
                            // Chapters priced at zero or less are fetched as normal free content,
                            // with no status check.
                            try {
                                chapterContent = bookService.getChapterContent(userId, info.getId(), googleEmail, FreeType.free_by_normal,
                                        book.getBookID());
                            } catch (Exception e) {
                                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                                    throw new NetworkInvalableException("网络不可用,请检查网络");
                                }
                                throw new LoadChapterException("获取章节:" + info.getName() + "(免费)失败。用户名=" + userId
                                        + ",错误详情:" + getErrorDetail(e), getErrorCode(e));
                            }
                        }
                        if (chapterContent == null) {
                            throw new Exception("获取章节:" + info.getName() + "(" + info.getCoin() + ")失败！");
                        }
                        // A purchase record is stored only when coins were actually spent; a
                        // failure there is logged and does not fail the download.
                        if (buyCoin > 0) {
                            try {
                                BuyRecord bRecord = new BuyRecord(userId, book.getBookID(), buyCoin, info.getName(), info.getName(),
                                        book.getBookTitle());
                                BuyRecordDao.getInstance().saveRecord(bRecord);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    lastE = e;
                }
                // && binds tighter than ||, so retries stop on any of three errors: a
                // LoadChapterException with CODE_001, an error that shouldStopRetry accepts, or a
                // NotCanAutoDownloadException.
                if (lastE != null
                        && lastE instanceof LoadChapterException
                        && ((LoadChapterException) lastE).getErrorCode() == ErrorCode.CODE_001
                        || (lastE != null && shouldStopRetry(lastE))
                        || (lastE != null && lastE instanceof NotCanAutoDownloadException)) {
                    break;
                }
                // A paid result saves its chapter id as bought and leaves the loop, so the second
                // attempt cannot buy the chapter again.
                if (chapterContent != null) {
                    if (chapterContent.getSelfUsedCoin() > 0) {
                        List<String> buyedChapterIds = new ArrayList<String>();
                        buyedChapterIds.add(chapterContent.getID());
                        appendBuyedChapterIds(buyedChapterIds, book.getBookID());
                        break;
                    }
                }
            }
            if (chapterContent == null && lastE != null) {
                throw lastE;
            }
            // Content with an empty ID or empty text is rejected even when no exception occurred.
            if (chapterContent == null || TextUtils.isEmpty(chapterContent.getID())
                    || TextUtils.isEmpty(chapterContent.getContent())) {
                throw new Exception("获取章节ID:" + info.getId() + "的内容失败");
            }
            // A failed cache write is only logged; the content is still returned.
            try {
                IOUtil.saveFileForText(bookContentFilePath, chapterContent.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return chapterContent;
    }

    /**
     * error => code
     */
    public static ErrorCode getErrorCode(Throwable e) {
        if (e == null) {
            return ErrorCode.CODE_NORMAL;
        }
        if ("NetworkOnMainThreadException".equalsIgnoreCase(e.getClass()
                .getSimpleName())) {
            return ErrorCode.CODE_001;
        }
        return ErrorCode.CODE_NORMAL;
    }

    public Book getBook() {
        return book;
    }

    public static final String NETWORK_ON_MAIN_THREAD_EXCEPTION = "NetworkOnMainThreadException";

    /**
     * Returns RESULT_OK for chapters priced at zero or less, books with time-limited free, VIP
     * books while VIP free time remains, and chapters already bought. Otherwise checks run in
     * order and the first failure wins: buy-all, download permission, login, network. For example,
     * an unbought paid chapter with permission and an empty userId gives RESULT_NEED_LOGIN, even
     * when offline.
     */
    public static int checkDownloadStatus(OnLineChapterInfo c, Book b, String userId) {
        int result = RESULT_OK;
        if (c.getCoin() > 0) {
            if (b.hasFree()) {
                result = RESULT_OK;
            } else {
                boolean needPaid = true;
                VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
                // 有vip并且vip有时间等,无需付费
                if (b.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    needPaid = false;
                }
                if (needPaid) {
                    // Bought chapters leave result at RESULT_OK.
                    if (BookReadingActivityNew.isChapterBought(c.getId())) {

                    } else {
                        if (b.isNeedBuyAll()) {
                            result = RESULT_NEED_BUY_ALL;
                        } else {
                            if (!PathUtil.hasDownloadPermission(b.getBookID())) {
                                result = RESULT_NEED_DOWNLOAD_PERMISSION;
                            } else if (TextUtils.isEmpty(userId)) {
                                result = RESULT_NEED_LOGIN;
                            } else if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                                result = RESULT_NETWORK_UNAVAILABLE;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Entry point run by the base task; returns downloadFreeBook's Boolean.
     */
    @Override
    protected Object call() throws Exception {
        return this.downloadFreeBook();
    }

    /**
     * 读取本地缓存的已购买章节id
     */
    public static List<String> loadBuyedChapterIds(String bookId) {
        List<String> result = null;
        //文件缓存路径
        String bookChaptersFilePath = PathUtil.getBoughtChapterIdsFilePath(bookId);
        File tempFile = new File(bookChaptersFilePath);
        if (tempFile.exists() && tempFile.length() > 10) {
            try {
                String chapterIdsJson = IOUtil.getFileForText(tempFile.getAbsolutePath());
                result = GsonUtil.getGson().fromJson(chapterIdsJson, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                IOUtil.delete(tempFile.getAbsolutePath());
                result = null;
            }

        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        return result;
    }


    /**
     * Merges the given ids after those already in the file, rewrites the file, and adds every
     * merged id to BookReadingActivityNew's bought set. Returns false for null or empty input or
     * on an exception; otherwise it returns saveFileForText's result.
     */
    public static boolean appendBuyedChapterIds(List<String> chapterIds, String bookId) {
        boolean result = false;
        if (chapterIds == null || chapterIds.size() == 0) {
            return result;
        }
        try {
            List<String> tt = loadBuyedChapterIds(bookId);
            tt.addAll(chapterIds);
            String tts = GsonUtil.getGson().toJson(tt);
            result = IOUtil.saveFileForText(PathUtil.getBoughtChapterIdsFilePath(bookId), tts);
            for (String cid : tt) {
                BookReadingActivityNew.addBoughtChapterId(cid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Replaces the file with exactly the given ids, dropping whatever was stored, and adds them to
     * the in-memory bought set.
     */
    public static boolean saveBuyedChapterIds(List<String> chapterIds, String bookId) {
        boolean result = false;
        if (chapterIds == null || chapterIds.size() == 0) {
            return result;
        }
        try {
            String tts = GsonUtil.getGson().toJson(chapterIds);
            result = IOUtil.saveFileForText(PathUtil.getBoughtChapterIdsFilePath(bookId), tts);
            for (String cid : chapterIds) {
                BookReadingActivityNew.addBoughtChapterId(cid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Downloads and parses the page with HtmlCleaner and evaluates the XPath. It joins the text of
     * matched TagNodes with no separator, ignoring other result types, then decodes three
     * entities. For example, matches "a&nbsp;" and "&lt;b&gt;" give "a <b>".
     */
    private static String extractXPathText(String cartoon_site_url, String xpath) throws Exception {
        HtmlCleaner cleaner = new HtmlCleaner();
        URL url = new URL(cartoon_site_url);
        TagNode node = cleaner.clean(url);
        Object[] results = node.evaluateXPath(xpath);
        StringBuffer sb = new StringBuffer();
        for (Object nodeItem : results) {
            if (nodeItem instanceof TagNode) {
                TagNode ouput = ((TagNode) nodeItem);
                String text = ouput.getText().toString();
                sb.append(text);
            }
        }
        String text = sb.toString().replaceAll("&nbsp;", " ").replaceAll("&gt;", ">").replaceAll("&lt;", "<");
        return text;
    }

}
