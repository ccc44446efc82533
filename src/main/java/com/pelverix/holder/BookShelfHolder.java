/*
 * Renders one bookshelf grid cell for a book, a book group or an advert slot. The cell shows a
 * cover, a title line, read status with a progress bar, and edit-mode selection. setItem chooses
 * between two paths. A new item gets a full bind: bindBookInfo, then loadCover. The same item gets
 * a text-and-state refresh only. Covers load asynchronously through ImageLoadTask or
 * LoadBookShelfGroupBitmapTask. Because the holder is reused, each callback first checks that the
 * holder still shows the item its task started for. coverBitmap is the single loaded bitmap this
 * holder owns; it is recycled when replaced, when the item changes and on destroy.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.LoadBookShelfGroupBitmapTask;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * Item data is one of Book, BookGroup or AdvertLocationItem, as dispatched below; the state is a
 * BookShelfStatus that carries the edit-mode and checked flags.
 */
public class BookShelfHolder extends BaseViewHolder<AdapterEntity,BookShelfStatus> {

    private final String TAG= BookShelfHolder.class.getSimpleName();

    /**
     * Book ID of the placeholder cell for adding books, which gets a fixed title and drawable with
     * no checkbox, status or progress bar.
     */
    private final static String DEFAULT_BOOK_ID="DEFAULT";

    ImageView coverImage;
    TextView groupNameView;
    TextView titleView;
    TextView statusView;
    ImageView updateFlag;
    View lastReadTag;
    ProgressBar progressBar;
    CheckBox checkBox;
    /**
     * Loaded bitmap currently in coverImage; drawables set with setImageResource are not tracked
     * here and need no recycling.
     */
    Bitmap coverBitmap;
    View editBgFlag;
    /**
     * Cover width in pixels from the creator; it sizes the cover view and is passed to both
     * loading tasks as the target width.
     */
    private int coverWidth = 0;

    public BookShelfHolder(View itemView, Context context,int coverWidth) {
        super(itemView, context);
        this.coverWidth = coverWidth;
    }

    @Override
    public void setItem(AdapterItem<AdapterEntity, BookShelfStatus> item) {

        if (item == null) {
            this.item = item;
            bindItem();
            return;
        }

        // Reference comparison: rebinding the same object only refreshes text and state, so a
        // cover already loaded is kept and not fetched again.
        boolean isItemChanged = this.item != item;
        if (!isItemChanged) {
            refreshView();
            return;
        }

        // The old item's views are reset and its bitmap released before the new item replaces it.
        if (this.item != null) {
            resetViews();
            recycleItem();
        }
        this.item = item;
        bindItem();
    }

    @Override
    protected void onInitViews(View root) {
        coverImage = find(R.id.item_book_shelf_iv);
        checkBox = find(R.id.item_book_shelf_checked);
        groupNameView = find(R.id.item_book_shelf_group_name);
        titleView = find(R.id.item_book_shelf_title_and_author);
        statusView = find(R.id.item_book_shelf_read_state_and_download_status);
        updateFlag=find(R.id.item_book_shelf_update_flag);
        lastReadTag=find(R.id.item_book_shelf_last_read_tag_tv);
        editBgFlag=find(R.id.item_book_shelf_edit_bg_flag_tv);
        progressBar = find(R.id.item_book_shelf_read_progress_bar);
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        if (layoutParams != null) {
            // The bar height scales 4 px against a 720 px wide reference, e.g. a 1080 px screen
            // gives round(4*1080/720) = 6 px.
            layoutParams.height = Math.round(4.0f * SupperApplication.getScreenWidth() / 720f);
            progressBar.setLayoutParams(layoutParams);
        }
        // Covers keep a 1:1.3 ratio, e.g. width 200 gives height 260.
        int imgViewHeight = Math.round(coverWidth * (1.3f));
        ImageUtil.setLayoutParamsByPX(coverImage, coverWidth, imgViewHeight);
    }

    @Override
    protected void onBindItem() {
        if (getItem() == null) {
            clearViews(true);
            return;
        }
        clearViews(false);
        // An exception in either step is logged and the rest of the bind is skipped, leaving a
        // partly bound cell instead of crashing the list.
        try {
            bindBookInfo();
            loadCover();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRecycleItem() {
        try {
            // The view drops the bitmap before it is recycled, so a recycled bitmap is never
            // drawn.
            coverImage.setImageBitmap(null);
            recycleBitmap(coverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onRefreshView() {
        if (getItem() == null) {
            clearViews(true);
            return;
        }
        clearViews(false);
        // Unlike onBindItem, no cover load starts here.
        try {
            bindBookInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Only the full clear changes views; with isAll false nothing happens, since bindBookInfo sets
     * each view it needs.
     */
    private void clearViews(boolean isAll) {
        if (isAll) {
            coverImage.setImageBitmap(null);
            checkBox.setVisibility(View.GONE);

            groupNameView.setText("");
            titleView.setText("");
            statusView.setText("");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            updateFlag.setImageBitmap(null);
        }
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        // After destroy coverImage is null, so this holder must not be bound again.
        coverImage = null;
    }

    private void bindBookInfo() {
        onLayout();
        // These flags are hidden first because the holder is reused across item kinds; each branch
        // then shows only what it needs.
        lastReadTag.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        updateFlag.setVisibility(View.GONE);
        if (getItem().getData() instanceof Book) {
            updateSelectionState();
            groupNameView.setVisibility(View.GONE);
            Book book = getItemData();
            if(BookShelfFragment.hasUpdate(book)){
                updateFlag.setVisibility(View.VISIBLE);
            }else{
                updateFlag.setVisibility(View.GONE);
            }
            if (DEFAULT_BOOK_ID.equals(book.getBookID())) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                titleView.setText("添加更多书籍");
                editBgFlag.setVisibility(View.GONE);
                statusView.setText("");
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // After trimming, every occurrence of .epub, .txt and .pdf is removed, e.g.
                // Notes.txt becomes Notes.
                String title = StringUtil.replaceTrim_R_N(book.getBookTitle());
                title = title.replace(".epub", "");
                title = title.replace(".txt", "");
                title = title.replace(".pdf", "");
                String author = book.getBookAuthor();
                // A mapped book supplies the title and author in place of the stored ones; the
                // dash and author are appended only when the author is non-empty.
                if (BookOpenInitTask.hasMappedBook(book)) {
                    Book itemBook = BookOpenInitTask.getMappedBook(book);
                    if (itemBook != null) {
                        title = itemBook.getBookTitle();
                        author = itemBook.getBookAuthor();
                    }
                }
                if (author != null && author.length() > 0) {
                    title = title + "-" + author;
                }

                // When a mapping exists, the title is rebuilt from the mapped book with the dash
                // and author always appended.
                if (BookOpenInitTask.hasMappedBook(book)) {
                    Book mappedBook = BookOpenInitTask.getMappedBook(book);
                    title = mappedBook.getBookTitle() + "-" + mappedBook.getBookAuthor();
                }
                titleView.setText(title);
                // Progress comes from the read-record cache keyed by book ID; with no record the
                // cell shows the unread text and a progress of 0.
                ReadRecord readRecord = ReadRecordAllListLoadTask.getReadRecord(book.getBookID());
                if (readRecord == null) {
                    if(book.getBookFrom()!=0 && book.getBookFrom()!=3){
                        statusView.setText("未读");
                    }else{
                        statusView.setText("未读");
                    }
                    progressBar.setProgress(0);
                } else {
                    float percent = readRecord.getReadPercent();
                    percent = NumberUtil.formatNumber(percent);
                    statusView.setText("已读 " + percent + "%");
                    // The percent is truncated and then clamped to 1..100, so any recorded book
                    // shows some bar: 0.4 gives 1, 37.8 gives 37, 150 gives 100.
                    int p = (int) percent;
                    if (percent > 100)
                        p = 100;
                    else if (percent < 1)
                        p = 1;
                    progressBar.setProgress(p);
                }
            }
        } else if (getItem().getData() instanceof BookGroup) {
            BookGroup bookGroup = getItemData();
            groupNameView.setVisibility(View.GONE);
            groupNameView.setText("");
            updateSelectionState();
            titleView.setText(bookGroup.getGroupName());
            statusView.setText("");
            progressBar.setVisibility(View.GONE);
        } else if (getItem().getData() instanceof AdvertLocationItem) {
            AdvertLocationItem advertLocationItem = getItemData();
            titleView.setText(advertLocationItem.getTitle());
            statusView.setText("");
            progressBar.setVisibility(View.GONE);
            groupNameView.setVisibility(View.GONE);
            groupNameView.setText("");
            checkBox.setVisibility(View.GONE);
            editBgFlag.setVisibility(View.GONE);
        }
    }

    private void updateSelectionState() {
        // A null state means no edit UI. In edit mode the checkbox shows and the last-read tag
        // hides. Otherwise the tag marks the book whose ID matches the last-read ID, ignoring
        // case.
        BookShelfStatus status = getItem().getState();
        if (status == null) {
            checkBox.setVisibility(View.GONE);
            editBgFlag.setVisibility(View.GONE);
        } else {
            if (status.isEditMode()) {
                checkBox.setVisibility(View.VISIBLE);
                lastReadTag.setVisibility(View.GONE);
                editBgFlag.setVisibility(View.VISIBLE);
            }else{
                editBgFlag.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                Object obj= getItem().getData();
                if(obj instanceof Book){
                    String bookID=((Book) obj).getBookID();
                    String lastReadBookUUID=BookShelfFragment.getLastReadBookId();
                    if(StringUtil.isNotEmpty(lastReadBookUUID) && lastReadBookUUID.equalsIgnoreCase(bookID)){
                        lastReadTag.setVisibility(View.VISIBLE);
                    }else{
                        lastReadTag.setVisibility(View.GONE);
                    }
                }else{
                    lastReadTag.setVisibility(View.GONE);
                }
            }
            checkBox.setChecked(status.isChecked());
            // In edit mode the overlay shows only for unchecked cells, so checked cells are drawn
            // without it.
            if (status.isEditMode() && checkBox.getVisibility() == View.VISIBLE) {
                if (checkBox.isChecked()) {
                    editBgFlag.setVisibility(View.GONE);
                } else {
                    editBgFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadCover() {
        // A book's cover is tried in order: the saved cover file if it is non-empty, then the
        // original cover file via a file: URL saved to the cover path, then the remote URL for
        // downloaded or online books, then a drawable chosen by type.
        if (getItem().getData() instanceof Book) {
            Book book = getItemData();
            if (DEFAULT_BOOK_ID.equals(book.getBookID())) {
                coverImage.setImageResource(R.drawable.bookshelf__add_book_view_bg);
            } else {
                String path = PathUtil.getBookCoverPath(book);
                File f = new File(path);
                // An empty URL is passed here because the cover path already holds the image.
                if (f.exists() && f.length() > 0) {
                    loadCoverImage(book.getBookID(), "", path);
                } else {
                    String sourcePath = PathUtil.getOriginalCoverPath(book);
                    File sourceFile = new File(sourcePath);
                    if (sourceFile.exists() && sourceFile.length() > 0) {
                        loadCoverImage(book.getBookID(), "file:" + sourceFile.getAbsolutePath(), path);
                    } else {
                        if (book.isDownloadBook() || book.getBookType() == Book.BookType.ONLINE) {
                            String url = book.getGenericBookCoverURL();
                            if (StringUtil.isNotEmpty(url)) {
                                loadCoverImage(book.getBookID(), url, path);
                            } else {
                                coverImage.setImageResource(R.drawable.ic_book_default);
                            }
                        } else {
                            if (book.getBookType() == Book.BookType.TXT || book.getBookType() == Book.BookType.PDF) {
                                setDefaultCover(book);
                            } else if (book.getBookType() == Book.BookType.EPUB) {
                                setDefaultCover(book);
                            } else {
                                setDefaultCover(book);
                            }
                        }
                    }
                }
            }
        } else if (getItem().getData() instanceof BookGroup) {
            // The folder drawable shows at once and is replaced only if the group task delivers a
            // bitmap for this group.
            coverImage.setImageResource(R.drawable.bookfolder);
            BookGroup bookGroup = getItemData();
            try {
                loadGroupCover(bookGroup);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (getItem().getData() instanceof AdvertLocationItem) {
            AdvertLocationItem advertLocationItem = getItemData();
            // A positive resource ID takes precedence over any remote cover.
            if (advertLocationItem.getImgResId() > 0) {
                coverImage.setImageResource(advertLocationItem.getImgResId());
            } else {
                String path = PathUtil.getAdvertCoverPath(advertLocationItem);
                File f = new File(path);
                // a cached advert cover is dropped after four hours
                if (f.exists()) {
                    long dur = System.currentTimeMillis() - f.lastModified();
                    if (dur >= 1000 * 60 * 60 * 4) {
                        f.delete();
                    }
                }
                // For adverts the cover URL is also the task UUID, and the callbacks compare
                // against it.
                loadCoverImage(advertLocationItem.getCoverUrl(), advertLocationItem.getCoverUrl(), path);
            }
        }
    }

    /**
     * coverUUID tags the task so its callbacks can tell whether the holder has been rebound
     * meanwhile.
     */
    private void loadCoverImage(final String coverUUID, String url, String savePath) {
        ImageLoadTask task = new ImageLoadTask(getMyContext(), url, savePath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {

                // A result for a book or advert other than the one shown now is recycled unused.
                if (getItemData() instanceof Book) {
                    Book item_book = getItemData();
                    if (!getUuid().equalsIgnoreCase(item_book.getBookID())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                if (getItemData() instanceof AdvertLocationItem) {
                    AdvertLocationItem advertLocationItem = getItemData();
                    if (!getUuid().equalsIgnoreCase(advertLocationItem.getCoverUrl())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                // If the holder now shows a group, the result is not its cover: it is recycled and
                // the group's cover stays.
                if (getItemData() instanceof BookGroup) {
                    recycleBitmap(bitmap);
                } else {
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // view never holds a recycled bitmap.
                    coverImage.setImageBitmap(bitmap);
                    if (coverBitmap != null) {
                        recycleBitmap(coverBitmap);
                    }
                    coverBitmap = bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(TAG, "this.url=" + this.getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", e);
                // A failure for an item the holder no longer shows leaves the cover shown now.
                Object data = BookShelfHolder.this.getItem() == null ? null : getItemData();
                String current = data instanceof Book ? ((Book) data).getBookID()
                        : data instanceof AdvertLocationItem ? ((AdvertLocationItem) data).getCoverUrl() : null;
                if (current == null || !current.equalsIgnoreCase(getUuid())) {
                    return;
                }
                // On failure for the current item, the owned bitmap is released and a drawable
                // fallback shown; non-book items such as adverts fall back to the folder drawable.
                if (coverBitmap != null) {
                    coverImage.setImageBitmap(null);
                    recycleBitmap(coverBitmap);
                }
                if (BookShelfHolder.this.getItem().getData() instanceof Book) {
                    Book book = (Book) BookShelfHolder.this.getItem().getData();
                    setDefaultCover(book);
                } else {
                    coverImage.setImageResource(R.drawable.bookfolder);
                }
            }
        };
        task.setUuid(coverUUID);
        // The cover width lets the task decode at cell size.
        task.setImageWidth(coverWidth);
        task.execute();
    }

    /**
     * TXT, EPUB and both PDF types get their own drawables, ONLINE gets the generic book drawable,
     * and any other type gets the folder drawable.
     */
    private void setDefaultCover(Book book) {
        if (DEFAULT_BOOK_ID.equals(book.getBookID())) {
            coverImage.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        } else {
            if (book.getBookType() == Book.BookType.TXT) {
                coverImage.setImageResource(R.drawable.cover_default_txt);
            } else if (book.getBookType() == Book.BookType.EPUB) {
                coverImage.setImageResource(R.drawable.cover_default_epub);
            } else if (book.getBookType() == Book.BookType.PDF) {
                coverImage.setImageResource(R.drawable.cover_default_pdf);
            } else if (book.getBookType() == Book.BookType.PDFV2) {
                coverImage.setImageResource(R.drawable.cover_default_pdf);
            } else if (book.getBookType() == Book.BookType.ONLINE) {
                coverImage.setImageResource(R.drawable.ic_book_default);
            } else {
                coverImage.setImageResource(R.drawable.bookfolder);
            }
        }
    }

    /**
     * This is an unchecked cast to the assigned type; callers test instanceof first, since a
     * mismatch throws ClassCastException at the assignment.
     */
    private <T extends AdapterEntity> T getItemData() {
        return (T) getItem().getData();
    }

    /**
     * Null and already recycled bitmaps are skipped, so releasing the same bitmap twice does
     * nothing.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && (!bitmap.isRecycled()))
            bitmap.recycle();
    }

    private void loadGroupCover(final BookGroup bookGroup) {
        if (bookGroup != null) {
            // The task is keyed by group ID and built at the cover width, with no progress
            // indicator.
            LoadBookShelfGroupBitmapTask groupBitmapTask = new LoadBookShelfGroupBitmapTask(getMyContext(), bookGroup.getGroupId(), coverWidth) {

                @Override
                protected boolean shouldShowProgress() {
                    return false;
                }

                @Override
                protected void onSuccess(Object o) throws Exception {
                    applyBitmap((Bitmap) o);
                }

                protected void applyBitmap(Bitmap bitmap) throws Exception {
                    // The superclass handler runs first, before the result is checked against the
                    // group shown now.
                    super.onSuccess(bitmap);
                    AdapterEntity item_bookGroup = getItemData();
                    boolean noSame = false;
                    // The result is applied only while the holder still shows a group with the
                    // task's group ID. Otherwise it is recycled and the cover shown now stays.
                    if (item_bookGroup instanceof BookGroup && ((BookGroup) item_bookGroup).getGroupId() == getGroupId()) {
                        noSame = false;
                        coverImage.setImageBitmap(bitmap);
                        if (coverBitmap != null) {
                            recycleBitmap(coverBitmap);
                        }
                        coverBitmap = bitmap;
                    } else {
                        noSame = true;
                    }
                    if (noSame) {
                        recycleBitmap(bitmap);
                    }
                }
            };
            groupBitmapTask.execute();
        }
    }
}
