package viva.reader.recordset.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.fragment.RecordSetMyCreatedArticleFragment;
import viva.reader.recordset.presenter.RecordSetAddArticleActivityPresenter;
import viva.reader.util.AppUtil;

/**
 * Picks articles of one's own for a record set: for one being edited (the picked articles go back
 * as the result "article", request 200 to its edit page, 220 to the record set page), or for an
 * album set just created, which gets them here.
 */
public class RecordSetAddArticleActivity extends NewBaseFragmentActivity<RecordSetAddArticleActivityPresenter> {
    /** Request code of a pick for the record set's edit page. */
    public static final int REQUEST_EDIT_PAGE = 200;
    /** Request code of a pick for the record set page. */
    public static final int REQUEST_RECORD_SET = 220;

    private String recordId;
    private AlbumSet albumSet;

    /**
     * @param toRecordSet true: the record set page adds the articles, false: its edit page
     */
    public static void invoke(Activity activity, String recordId, boolean toRecordSet) {
        Intent intent = new Intent(activity, RecordSetAddArticleActivity.class);
        intent.putExtra("recordId", recordId);
        // The request code tells the caller which page the returned articles are for.
        activity.startActivityForResult(intent, toRecordSet ? REQUEST_RECORD_SET : REQUEST_EDIT_PAGE);
    }

    public static void invoke(Activity activity, AlbumSet albumSet) {
        Intent intent = new Intent(activity, RecordSetAddArticleActivity.class);
        intent.putExtra("albumSet", albumSet);
        activity.startActivity(intent);
    }

    @Override
    protected RecordSetAddArticleActivityPresenter getPresenter() {
        return new RecordSetAddArticleActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_set_add_article);
        albumSet = (AlbumSet) getIntent().getSerializableExtra("albumSet");
        // When an album set is given, its id serves as the record id handed to the list.
        recordId = albumSet != null ? albumSet.getId() : getIntent().getStringExtra("recordId");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The list's back button pops it; then there is nothing left to show.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // After recreation the fragment manager restores the list itself. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            AppUtil.addFrament(R.id.record_set_add_article_container, fragmentManager,
                    RecordSetMyCreatedArticleFragment.getInstance(true, recordId), true);
        }
    }

    public String getRecordId() {
        return recordId;
    }

    public void dialogBack(int type) {
        mPresenter.dialogBack(type);
    }

    public void saveRecordSet() {
        finish();
    }

    /**
     * The record set is being deleted: nothing is handed back to add to it.
     */
    public void deleteRecordSet() {
        // Only the result is set. The screen stays open until something finishes it.
        setResult(RESULT_CANCELED);
    }

    /**
     * The picked articles go into the album set created for them; the album lists, which had the set
     * from its dialog, learn its count by event 10010. A pick for an existing record set goes back as the
     * result instead.
     */
    public void newAlbumSet(final ArrayList<Article> articles) {
        if (albumSet == null || articles == null || articles.isEmpty()) {
            return;
        }
        // The set is copied into a final local for the background task. Its count is updated on
        // that thread.
        final AlbumSet album = albumSet;
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                String[] ids = new String[articles.size()];
                for (int i = 0; i < articles.size(); i++) {
                    // A null article sends a null id in its slot.
                    ids[i] = articles.get(i) == null ? null : articles.get(i).getId();
                }
                Result result = new HttpHelper().articleToAlbumSet(album.getId(), ids);
                // Code 0 is success. On any other code, or no result, nothing is updated or
                // posted.
                if (result != null && result.getCode() == 0) {
                    // The count is the number picked, including any null entries.
                    album.setCount(articles.size());
                    // The event is posted from the main thread, so default-mode subscribers handle
                    // it there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.ADD_RECORDSET_SUCCESS, album.getCount()));
                        }
                    });
                }
            }
        });
    }
}
