/*
 * Loads the user's collection list and turns it into rows of three for the CollectionPresenter.
 * The network call runs on an io thread and the result arrives on the main thread. There, three
 * summary tiles are put in front of the returned album sets: the article count, the downloaded
 * magazine count and the custom video count. When the request fails or returns no data,
 * getLocalData builds an empty bean, so the three tiles still show. The decorated list is kept in
 * collectionBeanCollections so that refreshCollectionArticleNum and deleteAlbum can edit it later.
 * Both only act after a load has filled it.
 */
package viva.reader.mine.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.mine.api.HttpApiCollection;
import viva.reader.mine.presenter.CollectionPresenter;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.CollectionBean;
import viva.reader.recordset.bean.RecordSetGroup;

public class CollectionModel extends BaseModel {
    /**
     * Same object as the constructor's presenter; the cast in the constructor throws
     * ClassCastException if any other BasePresenter is passed.
     */
    private CollectionPresenter collectionPresenter;

    /**
     * Last loaded album sets, with the three summary tiles at indexes 0, 1 and 2; stays null until
     * drawViews receives non-null collections.
     */
    private List<AlbumSet> collectionBeanCollections;

    /**
     * Reused across rebuilds: cleared rather than replaced, so the presenter is always handed the
     * same list instance.
     */
    List<RecordSetGroup> targetList;

    public CollectionModel(BasePresenter basePresenter) {
        super(basePresenter);
        this.collectionPresenter = (CollectionPresenter) basePresenter;
    }

    /**
     * nightMode is the value fed into the chain and becomes the argument of getCollectionList; the
     * loading indicator is started on subscribe and stopped on either outcome.
     */
    public void getCollectionListData(final String nightMode) {
        // Created lazily so every subscription made here lands in one composite and can be
        // disposed together.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just(nightMode).map(new Function<String, Result<CollectionBean>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return HttpApiCollection.ins().getCollectionList(s);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CollectionBean>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposable.add(d);
                                   collectionPresenter.startLoading();
                               }

                               @Override
                               public void onNext(@NonNull Result<CollectionBean> result) {
                                   collectionPresenter.stopLoading();
                                   // A null result or null payload is handled like a failure and
                                   // falls back to the local, empty data.
                                   if (result == null || result.getData() == null) {
                                       getLocalData();
                                   } else {
                                       CollectionBean bean = result.getData();
                                       drawViews(bean);
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable t) {
                                   collectionPresenter.stopLoading();
                                   getLocalData();
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }


    /**
     * drawViews runs on the main thread, so the magazine count query below also runs there. A bean
     * whose collections are null reports loadDataError instead.
     */
    private void drawViews(CollectionBean collectionBean) {
        collectionBeanCollections = collectionBean.getCollections();
        if (collectionBeanCollections != null) {
            AlbumSet albumSet = new AlbumSet();
            albumSet.setCollectionArticleNum(collectionBean.getArticleCount());
            albumSet.setItemType(2);
            // Insertion order fixes the indexes that refreshCollectionArticleNum relies on: 0 is
            // the article tile, 1 the magazine tile and 2 the custom video tile.
            collectionBeanCollections.add(0, albumSet);
            AlbumSet albumSetMag = new AlbumSet();
            albumSetMag.setCollectionArticleNum(DAOFactory.getDownloadMagDAO().getMagCount());
            albumSetMag.setItemType(4);
            collectionBeanCollections.add(1, albumSetMag);
            AlbumSet customVideoAlbumSet = new AlbumSet();
            customVideoAlbumSet.setCollectionArticleNum(collectionBean.getCustomVideoCount());
            customVideoAlbumSet.setItemType(3);
            collectionBeanCollections.add(2, customVideoAlbumSet);
            resetList(collectionBeanCollections);
        } else {
            collectionPresenter.loadDataError();
        }
    }

    /**
     * Packs the list into rows of three. For example, size 7 gives mainTarget 2, so the rows are
     * [0,1,2] and [3,4,5], and sub 1 adds a last row holding only item 6. With size 6, an empty
     * trailing row is still added, because sub is 0. Sizes of 3 or less give a single partly
     * filled row, and size 0 gives one empty row.
     */
    private void resetList(List<AlbumSet> collectionBeanCollections) {
        if (targetList == null) {
            targetList = new ArrayList<>();
        } else {
            targetList.clear();
        }
        int position = 0;
        int size = collectionBeanCollections.size();
        // After drawViews, the size is at least 3, so sizes below 3 only arise once deleteAlbum
        // has removed tiles.
        if (size <= 3) {
            RecordSetGroup recordSetGroup = new RecordSetGroup();
            if (size > 0) {
                recordSetGroup.setLeftSet(collectionBeanCollections.get(0));
            }
            if (size > 1) {
                recordSetGroup.setMiddleSet(collectionBeanCollections.get(1));
            }
            if (size > 2) {
                recordSetGroup.setRightSet(collectionBeanCollections.get(2));
            }
            targetList.add(recordSetGroup);
        } else {
            int mainTarget = size / 3;
            for (int i = 0; i < mainTarget; i++) {
                RecordSetGroup recordSetGroup = new RecordSetGroup();
                recordSetGroup.setLeftSet(collectionBeanCollections.get(position++));
                recordSetGroup.setMiddleSet(collectionBeanCollections.get(position++));
                recordSetGroup.setRightSet(collectionBeanCollections.get(position++));
                targetList.add(recordSetGroup);
            }
            RecordSetGroup recordSetGroup = new RecordSetGroup();
            int sub = size % 3;
            if (sub == 1) {
                recordSetGroup.setLeftSet(collectionBeanCollections.get(mainTarget * 3));
            }
            if (sub == 2) {
                recordSetGroup.setLeftSet(collectionBeanCollections.get(mainTarget * 3));
                recordSetGroup.setMiddleSet(collectionBeanCollections.get(mainTarget * 3 + 1));
            }
            targetList.add(recordSetGroup);
        }
        collectionPresenter.loadCollectionList(targetList);
    }

    /**
     * Adds num to the count at position, and only when that index exists in the list. At position
     * 2, a num of 0 resets the count to 0 instead of leaving it unchanged. For example, a count of
     * 5 at position 2 with num 0 becomes 0, while at position 0 it stays 5; num -1 at position 0
     * turns 5 into 4. The rows are not rebuilt here.
     */
    public void refreshCollectionArticleNum(int num, int position) {
        if (collectionBeanCollections != null && collectionBeanCollections.size() >= position + 1) {
            AlbumSet albumSet = collectionBeanCollections.get(position);
            if (albumSet != null) {
                if (position == 2 && num == 0) { //视频集合
                    albumSet.setCollectionArticleNum(num);
                } else {
                    albumSet.setCollectionArticleNum(albumSet.getCollectionArticleNum() + num);
                }
            }
        }
    }

    /**
     * Removal uses AlbumSet equality; the rows are then rebuilt from the shortened list and pushed
     * to the presenter again.
     */
    public void deleteAlbum(AlbumSet albumSet) {
        if (collectionBeanCollections != null) {
            collectionBeanCollections.remove(albumSet);
            resetList(collectionBeanCollections);
        }
    }

    public void getLocalData() {
        CollectionBean collectionBean = new CollectionBean();
        // -1 marks the article count for the offline fallback, and the empty, non-null list lets
        // drawViews add the three tiles rather than report loadDataError.
        collectionBean.setArticleCount(-1);
        collectionBean.setCollections(new ArrayList<AlbumSet>());
        drawViews(collectionBean);
    }
}
