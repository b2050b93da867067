/*
 * Loads the pages of a record set for its screen and carries out the actions on it. Pages come
 * either from the server or from an unpacked local magazine folder, unzipping a downloaded archive
 * first. Each load also rebuilds the shared menu list that getArrayList exposes. Further methods
 * post a comment, build share data and links, add articles to an album set, and confirm deleting
 * or saving the set. Network and file work runs through RxJava on io threads, results arrive on
 * the main thread, and every subscription goes into the inherited disposable container, which most
 * methods create lazily.
 */
package viva.reader.recordset.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.bean.ContactsInfo;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.CommentModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.LocalMagUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.bean.RecordSetLocalArticleBean;
import viva.reader.recordset.bean.RecordSetLocoaBean;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.reader.util.AppUtil;
import viva.reader.util.BytesUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ZipUtil;
import viva.reader.widget.ToastUtils;

public class RecordSetActivityModel extends BaseModel {

    /**
     * Same object as the inherited basePresenter, kept under its concrete type. Some callbacks use
     * this field and others cast basePresenter, but both reach the same presenter.
     */
    private RecordSetActivityPersenter persenter;
    /**
     * Menu entries rebuilt in place by setArrayList. It is null until the first successful load,
     * and the same instance is reused afterwards, so a reference taken from getArrayList sees
     * later rebuilds and clears.
     */
    private ArrayList<RecordSeMenuBean> arrayList;

    public RecordSetActivityModel(BasePresenter presenter) {
        super(presenter);
        // The cast throws ClassCastException for any other presenter type, so this model only
        // works with the record set presenter.
        persenter = (RecordSetActivityPersenter) presenter;
    }

    /**
     * Fetches the page list for id on an io thread and hands it to the presenter on the main
     * thread. index is a one-element array used as an in/out slot. On a first load (isReload
     * false) with index[0] still 0, the map step overwrites index[0] with the position of the
     * presenter's article and rebuilds the menu. Reloads leave both untouched.
     */
    public void getData(final boolean isReload , String id, final int[] index) {
        // Unlike the other methods, this one always assigns a new container instead of reusing an
        // existing one.
        disposable = new CompositeDisposable();
        disposable.add(Observable.just(id).map(new Function<String, Result<ArrayList<RecordSetBean>>>() {
            @Override
            public Result<ArrayList<RecordSetBean>> apply(@NonNull String id) throws Exception {
                // The id must hold at least two parts joined by "_". For example, "12_3" sends
                // "12" and "3", and any further parts are ignored. With no "_", split[1] throws
                // and the error reaches onError.
                String[] split = id.split("_");
                return new HttpHelper().getRecordSetBean(split[0], split[1]);
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Result<ArrayList<RecordSetBean>>, ArrayList<RecordSetBean>>() {
            @Override
            public ArrayList<RecordSetBean> apply(Result<ArrayList<RecordSetBean>> arrayListResult) throws Exception {
                ArrayList<RecordSetBean> arrayList = null;
                // Only code 0 counts as success. Any other code or a null result yields null, and
                // in RxJava 2 a map returning null signals an error, which onError reports to the
                // presenter.
                if (arrayListResult != null && arrayListResult.getCode() == 0) {
                    arrayList = arrayListResult.getData();
                    if (arrayList != null){
                        // This runs on the io thread before the observer, so index[0] is already
                        // set when setData reads it on the main thread.
                        if (!isReload && index[0] == 0) {
                            index[0] = hasArticle(arrayList);
                            setArrayList(arrayList);
                        }
                    }
                }
                return arrayList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<RecordSetBean>>() {
            @Override
            public void onNext(@NonNull ArrayList<RecordSetBean> recordSetBeens) {
                if (recordSetBeens != null) {
                    ((RecordSetActivityPersenter) basePresenter).setData(recordSetBeens, isReload, index);
                } else {
                    ((RecordSetActivityPersenter) basePresenter).onError();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                ((RecordSetActivityPersenter) basePresenter).onError();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Returns the position of the first article-type entry whose id equals the presenter's article
     * id. It returns 0 when that id is empty or nothing matches, so 0 means both "first page" and
     * "not found". Example: article id "55" with entries [cover, catalog, article "55"] gives 2.
     */
    private int hasArticle(ArrayList<RecordSetBean> arrayList) {
        String articleId = ((RecordSetActivityPersenter) basePresenter).getArticleId();
        if (!StringUtil.isEmpty(articleId)) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                RecordSetBean recordSetBean = arrayList.get(i);
                if (recordSetBean != null) {
                    int type = recordSetBean.getType();
                    if (RecordSetActivity.isArticleType(type)) {
                        String id = recordSetBean.getId();
                        if (id.equals(articleId)) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Maps each page to a menu entry in the same order. Null pages are skipped, so after a null a
     * menu position can differ from its page position. Types 101, 102 and 103 get fixed labels for
     * cover, catalog and back cover, the same types setLocalMagData assigns. Type 4 keeps its
     * title with the flag set to true, and every other type keeps its title with the flag false.
     */
    private void setArrayList(ArrayList<RecordSetBean> recordSetBeens) {

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        // Clearing the existing instance rather than replacing it keeps references from
        // getArrayList pointing at the current entries.
        arrayList.clear();
        for (RecordSetBean bean : recordSetBeens) {
            if (bean != null) {
                RecordSeMenuBean recordSeMenuBean;
                int type = bean.getType();
                if (type == 101) {
                    recordSeMenuBean = new RecordSeMenuBean("封面", false);
                } else if (type == 102) {
                    recordSeMenuBean = new RecordSeMenuBean("目录", false);
                } else if (type == 103) {
                    recordSeMenuBean = new RecordSeMenuBean("封底", false);
                } else if (type == 4) {
                    recordSeMenuBean = new RecordSeMenuBean(bean.getTitle(), true);
                } else {
                    recordSeMenuBean = new RecordSeMenuBean(bean.getTitle(), false);
                }
                arrayList.add(recordSeMenuBean);
            }
        }
    }

    public ArrayList<RecordSeMenuBean> getArrayList() {
        return arrayList;
    }

    /**
     * Empties the menu list but keeps the instance. Before the first load it does nothing.
     */
    public void clear() {
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    /**
     * Reads a magazine unpacked under savePath/magId. If that folder exists, its catalog JSON is
     * parsed on an io thread, turned into pages and a menu, and passed to the presenter. Otherwise
     * unZipFile unpacks the downloaded archive and comes back here through the presenter once the
     * folder exists.
     */
    public void getLocalData(String magId, String savePath) {
        File file = new File(savePath, magId);
        if (file.exists() && file.isDirectory()) {
            if (disposable == null) {
                disposable = new CompositeDisposable();
            }
            disposable.add(Observable.just(file.getAbsolutePath()).map(new Function<String, ArrayList<RecordSetBean>>() {
                @Override
                public ArrayList<RecordSetBean> apply(String filePath) throws Exception {
                    byte[] data = getData(filePath);
                    // A missing or unreadable catalog file, a JSON parse failure, or a folder with
                    // none of the expected files all end as null. RxJava 2 turns that null into an
                    // error for onError.
                    if (data == null) {
                        return null;
                    }
                    RecordSetLocoaBean bean = null;
                    try {
                        String s = new String(data);
                        bean = new Gson().fromJson(s, RecordSetLocoaBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean == null) {
                        return null;
                    }
                    return setLocalMagData(filePath, bean);
                }
            }).subscribeOn(Schedulers.io()).map(new Function<ArrayList<RecordSetBean>, ArrayList<RecordSetBean>>() {
                @Override
                public ArrayList<RecordSetBean> apply(ArrayList<RecordSetBean> beens) throws Exception {
                    // No observeOn comes before this step, so it still runs on the io thread and
                    // the menu list is rebuilt off the main thread before the presenter gets the
                    // pages.
                    if (beens != null) {
                        setArrayList(beens);
                    }
                    return beens;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<RecordSetBean>>() {
                @Override
                public void onNext(ArrayList<RecordSetBean> beens) {
                    if (beens != null) {
                        // Local loads are delivered as a first load with an empty index array, so
                        // no start position is chosen here.
                        persenter.setData(beens, false, new int[0]);
                    } else {
                        persenter.onError();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    persenter.onError();
                }

                @Override
                public void onComplete() {

                }
            }));
        } else {
            unZipFile(magId, savePath);
        }
    }

    /**
     * Builds pages in reading order: cover (101), catalog (102), one type 1 page per listed
     * article, then back cover (103). Each group is added only when its file exists in the folder.
     * Cover, catalog and back cover take the collection id and title. Example: a folder with only
     * the catalog file and an article file listing two articles gives three pages typed 102, 1, 1.
     * An empty result returns null.
     */
    private ArrayList<RecordSetBean> setLocalMagData(String filePath, RecordSetLocoaBean bean) {
        ArrayList<RecordSetBean> list = new ArrayList<>();
        File file = new File(LocalMagUtil.getLocalMagCoverName(filePath));
        if (file.exists()) {
            RecordSetBean coverBean = new RecordSetBean();
            coverBean.setId(String.valueOf(bean.collectionId));
            coverBean.setUrl(LocalMagUtil.getCoverUrl(file.getAbsolutePath()));
            coverBean.setTitle(bean.title);
            coverBean.setType(101);
            list.add(coverBean);
        }
        File catalogFile = new File(LocalMagUtil.getLocalMagCatalogName(filePath));
        if (catalogFile.exists()) {
            RecordSetBean catalogBean = new RecordSetBean();
            catalogBean.setId(String.valueOf(bean.collectionId));
            catalogBean.setUrl(LocalMagUtil.getCatalogUrl(catalogFile.getAbsolutePath()));
            catalogBean.setTitle(bean.title);
            catalogBean.setType(102);
            list.add(catalogBean);
        }
        File articleFile = new File(LocalMagUtil.getLocalMagArticleName(filePath));
        if (articleFile.exists()) {
            ArrayList<RecordSetLocalArticleBean> articleList = bean.articleList;
            if (articleList != null) {
                for (RecordSetLocalArticleBean localArticleBean : articleList) {
                    RecordSetBean articleBean = new RecordSetBean();
                    // An article without its own URL points at the shared article file, with its
                    // id as the contentid query. One with a URL has it appended directly to the
                    // folder path, with no separator added.
                    if (StringUtil.isEmpty(localArticleBean.articleUrl)) {
                        articleBean.setUrl(LocalMagUtil.getArticleUrl(articleFile.getAbsolutePath() + "?contentid=" + localArticleBean.articleId));
                    } else {
                        articleBean.setUrl(LocalMagUtil.getArticleUrl(filePath + localArticleBean.articleUrl));
                    }
                    articleBean.setTitle(localArticleBean.articleTitle);
                    articleBean.setType(1);
                    articleBean.setId(localArticleBean.articleId);
                    list.add(articleBean);
                }
            }
        }
        File backCoverFile = new File(LocalMagUtil.getLocalMagCatalogBackcoverName(filePath));
        if (backCoverFile.exists()) {
            RecordSetBean backCoverBean = new RecordSetBean();
            backCoverBean.setId(String.valueOf(bean.collectionId));
            backCoverBean.setUrl(LocalMagUtil.getBackCoverUrl(backCoverFile.getAbsolutePath()));
            backCoverBean.setTitle(bean.title);
            backCoverBean.setType(103);
            list.add(backCoverBean);
        }
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * Reads the whole catalog JSON file into memory, sized by its length cast to int. Returns null
     * when the file is missing or reading fails. The stream is closed in finally on every path.
     */
    private byte[] getData(String filePath) {
        File file = new File(LocalMagUtil.getLocaMagCatalogJsonName(filePath));
        if (!file.exists()) {
            return null;
        }
        byte[] bytes = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bytes = BytesUtil.readBytes(inputStream, (int) file.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bytes == null) {
            return null;
        }
        return bytes;
    }

    private void unZipFile(final String magId, final String savePath) {
        // The archive is looked up as magId.zip, the name a download stores, in the download
        // folder. If it is absent, the error is reported right away and nothing is unpacked.
        final File magZip = new File(FileUtil.instance().getVmagDownload(), magId + ".zip");
        if (!magZip.exists()) {
            ((RecordSetActivityPersenter) basePresenter).onError();
            return;
        }
        // Unpacking runs as a background task, off the caller's thread.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(magZip);
                    // After a successful unpack the presenter is asked to load again. Since the
                    // folder now exists, that call takes the parsing branch of getLocalData. If
                    // opening or unpacking throws, the exception is only printed and this call is
                    // skipped.
                    ZipUtil.UnZipFolder(stream, savePath);
                    ((RecordSetActivityPersenter) basePresenter).getLocalData(magId, savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts a comment on recordSetBean on an io thread while a loading dialog is shown. context
     * must be a FragmentActivity because it is cast to get the fragment manager. When commentParam
     * is not null, that same object is filled in and sent, so the caller's instance is changed.
     */
    public void clickCommit(final Context context, final String contentText, final List<ContactsInfo> atContactsList, final RecordSetBean recordSetBean, CommentModel commentParam, final int publish) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // Returns before the dialog is created, so a null item leaves no dialog open.
        if(recordSetBean == null){
            return;
        }
        CommentModel commentModel = commentParam;
        final DialogFragment dialog = AppUtil.showLoadingDialog(((FragmentActivity) context).getSupportFragmentManager());
        final StringBuilder content_meta = new StringBuilder();
        // A null model is replaced by a new top-level one (lvl 1). A non-null one is kept whatever
        // its level.
        if (commentModel == null || commentModel.lvl == 1) {
            commentModel = commentParam;
            if (commentModel == null) {
                commentModel = new CommentModel();
                commentModel.lvl = 1;
            }
        }
        // Replies keep their own fsid, and only an empty one falls back to the item's id. A level
        // of 0 is raised to 1.
        if (StringUtil.isEmpty(commentModel.fsid)) {
            commentModel.fsid = recordSetBean.getId();
        }
        if (commentModel.lvl == 0) {
            commentModel.lvl = 1;
        }
        commentModel.type = String.valueOf(recordSetBean.getType());
        commentModel.nickName = LoginUtil.getUserName();
        commentModel.content = contentText;
        commentModel.title = recordSetBean.getTitle();
        commentModel.source = recordSetBean.getAuthor();
        commentModel.publish = publish;
        disposable.add(Observable.just(commentModel).map(new Function<CommentModel, Result<String>>() {
            @Override
            public Result<String> apply(CommentModel commentModel) throws Exception {
                // The @-mention metadata is built from the contacts and the comment text on the io
                // thread, and stays empty without contacts. onNext reads the same builder again,
                // so it is reset only there, after use.
                if (atContactsList != null) {
                    content_meta.append(DataTools.getContentMeta(atContactsList, commentModel.content));
                }
                commentModel.contentMeta = content_meta.toString();
                return new HttpHelper().commitComment(commentModel);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<String>>() {
            @Override
            public void onNext(Result<String> stringResult) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                // Code 0 hands the new comment data, text and metadata to the page and updates
                // mention state. Codes -1605 and -1611 also update mention state but show their
                // own messages. Any other result, including null, shows the generic failure
                // message.
                if (stringResult != null && stringResult.getCode() == 0) {
                    persenter.loadAppToH5(stringResult.getData(), contentText, content_meta.toString());
                    persenter.comStateData(atContactsList);
                } else if (stringResult != null && stringResult.getCode() == -1605) {
                    persenter.comStateData(atContactsList);
                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                } else if (stringResult != null && stringResult.getCode() == -1611) {
                    persenter.comStateData(atContactsList);
                    ToastUtils.instance().showTextToast(R.string.commentcannot);
                }else {
                    ToastUtils.instance().showTextToast(R.string.commentfail);
                }
                content_meta.setLength(0);
            }

            // A network error only closes the dialog, with no message.
            @Override
            public void onError(Throwable e) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Shares an item. With a share URL, the article picture is fetched on an io thread behind a
     * cancellable loading dialog, then intentToShare runs with the picture as picPath and shareurl
     * as imageUrl. Without a share URL, intentToShare runs at once with both null.
     */
    public void shareArticle(final boolean isFromThreeButton, final int id, final RecordSetBean recordSetBean, final String desc, final String shareurl, final String title, final Context context) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        if (!TextUtils.isEmpty(shareurl)) {
            final LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
            disposable.add(Observable.just(shareurl).map(new Function<String, String>() {
                @Override
                public String apply(String s) throws Exception {
                    return new HttpHelper().getArticlePic(s, true);
                }
            }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(final Disposable disposable) throws Exception {
                    // doOnSubscribe sits below the later subscribeOn(mainThread), so the dialog is
                    // shown on the main thread, while the earlier subscribeOn(io) keeps the
                    // request itself on the io thread. Cancelling the dialog disposes the
                    // subscription, so onNext never runs and no share opens.
                    dia.show(((FragmentActivity) context).getSupportFragmentManager(), "share_loading");
                    dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {
                        @Override
                        public void onOnCancel() {
                            disposable.dispose();
                        }
                    });
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onNext(String str) {
                    if (dia != null) {
                        dia.dismissAllowingStateLoss1();
                    }
                    intentToShare(str, shareurl, isFromThreeButton, id, recordSetBean, desc, title, context);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed picture request closes the dialog without sharing.
                    if (dia != null) {
                        dia.dismissAllowingStateLoss1();
                    }
                }

                @Override
                public void onComplete() {

                }
            }));
        } else {
            intentToShare(null, null, isFromThreeButton, id, recordSetBean, desc, title, context);
        }
    }

    /**
     * Builds the share model and opens sharing. Non-article items take the presenter's type and
     * desc as content. For presenter type 2 their title is author plus "-" plus share title:
     * author "A" and title "T" give "A-T", and an empty title gives "A-". Article items take their
     * own type, description and title. Any exception, for example from a null URL, is printed and
     * nothing is shared.
     */
    private void intentToShare(String picPath, String imageUrl, boolean isFromThreeButton, int id, RecordSetBean recordSetBean, String desc, String shareTitle, Context context) {
        try {
            ShareModel shareModel = new ShareModel(1);
            shareModel.setId(recordSetBean.getId());
            boolean isArticle = RecordSetActivity.isArticleType(recordSetBean.getType());
            if (!isArticle) {
                //如果不是文章类型设置成具体的分享类型
                shareModel.setType(String.valueOf(persenter.getType()));
            } else {
                //如果是文章类型设置成文章的类型
                shareModel.setType(String.valueOf(recordSetBean.getType()));
            }
            if (!isArticle) {
                String content = desc;
                shareModel.setContent(content);
                String title = shareTitle;
                if (persenter.getType() == 2){
                    title = recordSetBean.getAuthor() + "-" + (StringUtil.isEmpty(shareTitle) ? "" : shareTitle);
                } else {
                    title = StringUtil.isEmpty(shareTitle) ? "" : shareTitle;
                }
                shareModel.title = title;
            }else {
                shareModel.setContent(recordSetBean.getDesc());
                shareModel.title = StringUtil.isEmpty(recordSetBean.getTitle()) ? "" : recordSetBean.getTitle();
            }
            shareModel.isShowPayView = persenter.isShowPayView();
            // A null picture path becomes empty before it is stored.
            picPath = picPath == null ? "" : picPath;
            shareModel.picPath = picPath;
            // The separator depends on whether the URL already has a query: "page?x=1" gets
            // "&installversion=" and "page" gets "?installversion=". Type, action 120 and the
            // assembly id follow.
            StringBuilder builder = new StringBuilder(recordSetBean.getUrl());
            if (recordSetBean.getUrl().contains("?")) {
                builder.append("&installversion=");
            } else {
                builder.append("?installversion=");
            }
            builder.append(String.valueOf(VivaApplication.sVersion)).append("&type=")
                    .append(!isArticle ? String.valueOf(persenter.getType()) : recordSetBean.getType()).append("&action=").append(120)
                    .append("&assembleId=").append(String.valueOf(persenter.getId()));
            String url = builder.toString();
            shareModel.link = url;
            builder.setLength(0);
            // For items with a video URL, the encoded video URL is added, plus the topic item's
            // sub count as duration when the presenter has one. A type 4 item with an image also
            // uses that image and a local video picture path.
            if (!StringUtil.isEmpty(recordSetBean.getVideoUrl())) {
                TopicItem item = persenter.getItem();
                if (item != null) {
                    shareModel.link = shareModel.link + "&vvideoId=" + URLEncoder.encode(recordSetBean.getVideoUrl(), "utf-8") + "&duration=" + item.getSubCount();
                } else {
                    shareModel.link = shareModel.link + "&vvideoId=" + URLEncoder.encode(recordSetBean.getVideoUrl(), "utf-8");
                }
                if (recordSetBean.getType() == 4) {
                    //如果是视频，设置为视频的pic
                    if (!TextUtils.isEmpty(recordSetBean.getImg())) {
                        shareModel.imageUrl = recordSetBean.getImg();
                        shareModel.picPath = CommonUtils.getViodePic(String.valueOf(recordSetBean.getId()));
                    }
                }
            }
            // The share flag is appended last, after any video parameters.
            shareModel.link = shareModel.link + "&share=true";
            // The picture URL passed from shareArticle replaces the image only when it looks like
            // an image file. This can override the video image set above.
            if (!StringUtil.isEmpty(imageUrl) && isImgUrl(imageUrl)) {
                shareModel.imageUrl = imageUrl;
            }
            // From the three-button path, the chosen channel id is shared directly and recorded as
            // the last H5 click, except for the bottom-right share button. Otherwise a share menu
            // fragment is shown.
            if (isFromThreeButton) {
                shareModel.setTagId(persenter.getTagId(recordSetBean.getTagid()));
                if (id != R.id.bottom_right_share) {
                    RecordSetActivity.mH5ClickId = id;
                }
                CommonUtils.share(shareModel, context, id);
            } else {
                ShareMenuFragment.newInstance(shareModel, RecordSetActivity.TAG, false, persenter.getTagId(recordSetBean.getTagid()), recordSetBean.getId()).show(((FragmentActivity) context).getSupportFragmentManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain substring test against fixed extensions in lowercase or uppercase only. "a.png?w=1"
     * passes because the match can be anywhere, while "a.Png" fails.
     */
    private boolean isImgUrl(String imageUrl) {
        String[] imgType = {".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".webp", ".WEBP"};
        for (String img : imgType) {
            if (imageUrl.contains(img)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the articles listed under article to the current album set, identified by the
     * presenter's id. A toast shows the outcome and success triggers a refresh. creaId is only
     * checked for emptiness.
     */
    public void addAricle(Context context, String creaId, Article article) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        if (article == null || StringUtil.isEmpty(creaId)) {
            ToastUtils.instance().showTextToast(context, R.string.add_fail);
            return;
        }
        disposable.add(Observable.just(article).map(new Function<Article, Result>() {
            @Override
            public Result apply(@NonNull Article articles) throws Exception {
                Result<List<AlbumSet>> listResult = null;
                // Ids keep their list positions, so a null article leaves a null slot in the
                // array. When the article has no list, the result stays null and RxJava 2 turns it
                // into an error. onError is empty, so no toast is shown in that case.
                if (articles.getList() != null) {
                    ArrayList<Article> list = articles.getList();
                    String[] ids = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        Article art = list.get(i);
                        if (art != null) {
                            String id = art.getId();
                            ids[i] = id;
                        }
                    }
                    listResult = new HttpHelper().articleToAlbumSet(persenter.getId(), ids);
                }
                return listResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result>() {
            @Override
            public void onNext(@NonNull Result o) {
                if (o != null) {
                    // A null result shows nothing. Code 0 toasts success and refreshes, and other
                    // codes toast failure.
                    if (o.getCode() == 0) {
                        ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                        persenter.refresh();
                    } else {
                        ToastUtils.instance().showTextToast(R.string.add_fail);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Shows a confirm dialog whose text depends on flag: 1 asks about deleting the record set, and
     * any other value asks about saving on exit. The right button then deletes or saves
     * accordingly.
     */
    public void dialogBack(final int flag, final FragmentManager fragmentManager, final Context context) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        RecordSetDialog.newInstance().showView(fragmentManager, 1, context.getResources().getString(flag == 1 ? R.string.record_set_delete_record : R.string.record_set_exit_save), null, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
                if (flag == 1) {
                    // Delete sends the request on an io thread behind a loading dialog. On code 0
                    // it posts a success event carrying the id, shows a toast and finishes the
                    // activity, so context must be an Activity. Otherwise it posts a failure
                    // event.
                    final DialogFragment dialog = AppUtil.showLoadingDialog(fragmentManager);
                    disposable.add(Observable.just(persenter.getId()).map(new Function<String, Result>() {
                        @Override
                        public Result apply(@NonNull String id) throws Exception {
                            return new HttpHelper().deleteCreateRecord(id);
                        }
                    }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {

                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result>() {
                        @Override
                        public void onNext(@NonNull Result result) {
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                            }
                            if (result != null && result.getCode() == 0) {
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.DELETE_RECORDSET_SUCCESS, "SUCCESS", persenter.getId()));
                                ToastUtils.instance().showTextToast(context, R.string.record_set_delete);
                                ((Activity) context).finish();
                            } else {
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.DELETE_RECORDSET_FAILE));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
                    // Called right after the request is subscribed, not after its result arrives.
                    persenter.deleteRecordSet();
                } else {
                    // Save is left entirely to the presenter, with no request made here.
                    persenter.saveRecordSet();
                }
            }
        });
    }
}
