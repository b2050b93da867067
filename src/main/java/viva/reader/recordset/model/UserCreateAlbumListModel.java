/*
 * Loads the signed-in user's albums on a background thread and hands the presenter rows of up to
 * three albums. With permission, the list is first made to start with one entry of item type 1.
 * mRecordSetList holds the current data, which the add, delete and edit methods change before
 * calling drawViews again. Those methods do nothing until getData has delivered a result. An empty
 * response and a failed request are both replaced by an empty RecordSetList with zero counts, so
 * loading still ends in drawViews.
 */
package viva.reader.recordset.model;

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

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.bean.RecordSetList;
import viva.reader.recordset.presenter.UserCreateAlbumListPresenter;

public class UserCreateAlbumListModel extends BaseModel {
    /**
     * Typed reference to the constructor's presenter; every callback to the view goes through it
     * and is skipped when it is null.
     */
    private UserCreateAlbumListPresenter userCreateAlbumListPresenter;
    /**
     * Current data shared by drawViews and the edit methods; null until the first getData result
     * or error arrives.
     */
    private RecordSetList mRecordSetList;

    public UserCreateAlbumListModel(BasePresenter presenter) {
        super(presenter);
        userCreateAlbumListPresenter = (UserCreateAlbumListPresenter) presenter;
    }

    /**
     * refresh is sent to the request both as itself and negated, and hasPermission decides in
     * drawViews whether the type-1 entry is inserted.
     */
    public void getData(final boolean refresh, final boolean hasPermission) {
        // disposable comes from BaseModel and is created on first use so onSubscribe below can
        // register the subscription with it.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The boolean only seeds the chain: subscribeOn puts the HTTP call inside map on the io
        // scheduler, and observeOn delivers the result on the Android main thread.
        Observable.just(new Boolean(refresh))
                .map(new Function<Boolean, Result<RecordSetList>>() {
                    @Override
                    public Result apply(@NonNull Boolean refresh) throws Exception {
                        HttpHelper httpHelper = new HttpHelper();
                        // Asks for 20 records for the login id, made a String by concatenating
                        // with an empty string.
                        return httpHelper.getRecordSetListNew(Login.getLoginId(VivaApplication.getAppContext()) + "", 20, !refresh, refresh);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<RecordSetList>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the Disposable lets the composite cancel this request later.
                        disposable.add(d);
                        if (userCreateAlbumListPresenter != null) {
                            userCreateAlbumListPresenter.startLoading();
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<RecordSetList> mData) {
                        if (userCreateAlbumListPresenter != null) {
                            userCreateAlbumListPresenter.stopLoading();
                        }
                        // A null Result or a null payload falls through to the same empty data
                        // that onError builds.
                        if (mData != null && mData.getData() != null) {
                            mRecordSetList = mData.getData();
                            drawViews(mRecordSetList, hasPermission);
                        } else {
                            // Empty fallback: permission flag 1 or 0, every count 0, and mutable
                            // empty album lists, so drawViews can still insert the type-1 entry.
                            mRecordSetList = new RecordSetList();
                            mRecordSetList.setPermission(hasPermission ? 1 : 0);
                            mRecordSetList.setMyCreateCollectedworksCount(0);
                            mRecordSetList.setMyCollectArticleCount(0);
                            mRecordSetList.setMyCreateArticleCount(0);
                            mRecordSetList.setMyCollectedworksMagazineCount(0);
                            mRecordSetList.setDailySignatureCount(0);
                            mRecordSetList.setMyCreateCollectedworks(new ArrayList<AlbumSet>());
                            mRecordSetList.setMyCollectCollectedworksMagazine(new ArrayList<AlbumSet>());
                            drawViews(mRecordSetList, hasPermission);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        if (userCreateAlbumListPresenter != null) {
                            userCreateAlbumListPresenter.stopLoading();
                        }
                        // Identical to the empty-response fallback in onNext, so the view ends
                        // loading the same way after a failure.
                        mRecordSetList = new RecordSetList();
                        mRecordSetList.setPermission(hasPermission ? 1 : 0);
                        mRecordSetList.setMyCreateCollectedworksCount(0);
                        mRecordSetList.setMyCollectArticleCount(0);
                        mRecordSetList.setMyCreateArticleCount(0);
                        mRecordSetList.setMyCollectedworksMagazineCount(0);
                        mRecordSetList.setDailySignatureCount(0);
                        mRecordSetList.setMyCreateCollectedworks(new ArrayList<AlbumSet>());
                        mRecordSetList.setMyCollectCollectedworksMagazine(new ArrayList<AlbumSet>());
                        drawViews(mRecordSetList, hasPermission);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * With permission, makes the created-album list start with one item-type-1 entry, then groups
     * the list. For example, 4 albums whose first entry is not type 1 become 5 entries with count
     * 5, and an empty list becomes that single entry with count 1. Without permission the list is
     * grouped as it is.
     */
    private void drawViews(RecordSetList data, boolean hasPermission) {
        if (data == null) {
            return;
        }
        // Stores the data as current so later add, delete and edit calls act on it.
        mRecordSetList = data;
        //我创建的专辑列表
        if (hasPermission) {
            List<AlbumSet> myCreateCollectedworks = data.getMyCreateCollectedworks();
            if (myCreateCollectedworks != null) {
                int count = myCreateCollectedworks.size();
                if (count > 0) {
                    AlbumSet albumSet = myCreateCollectedworks.get(0);
                    // Only index 0 is checked, so the repeated drawViews calls from the edit
                    // methods do not insert a second type-1 entry.
                    if (1 != albumSet.getItemType()) {
                        albumSet = new AlbumSet();
                        albumSet.setItemType(1);
                        myCreateCollectedworks.add(0, albumSet);
                        mRecordSetList.setMyCreateCollectedworksCount(count + 1);
                    }
                } else {
                    AlbumSet albumSet = new AlbumSet();
                    albumSet.setItemType(1);
                    myCreateCollectedworks.add(0, albumSet);
                    mRecordSetList.setMyCreateCollectedworksCount(1);
                }
            }
        }
        // Runs with or without permission; a null list reaches resetList and yields an empty row
        // list.
        resetList(data.getMyCreateCollectedworks());
    }

    // Groups the albums into rows of three
    private void resetList(List<AlbumSet> commentsGridStrings) {
        // A new list is built on every call, so the presenter gets a fresh instance each time.
        ArrayList<RecordSetGroup> commenlist = new ArrayList<>();
        if (commentsGridStrings != null && commentsGridStrings.size() > 0) {
            commenlist.clear();
            // Up to three albums fill one row; any slots past the list's size are left unset.
            if (commentsGridStrings.size() <= 3) {
                RecordSetGroup recordSetGroup = new RecordSetGroup();
                int length = commentsGridStrings.size();
                if (length > 0)
                    recordSetGroup.setLeftSet(commentsGridStrings.get(0));
                if (length > 1)
                    recordSetGroup.setMiddleSet(commentsGridStrings.get(1));
                if (length > 2)
                    recordSetGroup.setRightSet(commentsGridStrings.get(2));
                commenlist.add(recordSetGroup);
            } else {
                // Example: 7 albums give 2 full rows from indices 0 to 5, and a remainder of 1
                // goes into the left slot of a third row.
                int commentsNumber = commentsGridStrings.size() / 3;
                int surplusNumber = commentsGridStrings.size() % 3;
                for (int i = 0; i < commentsNumber; i++) {
                    RecordSetGroup recordSetGroup = new RecordSetGroup();
                    recordSetGroup.setLeftSet(commentsGridStrings.get(3 * i));
                    recordSetGroup.setMiddleSet(commentsGridStrings.get(3 * i + 1));
                    recordSetGroup.setRightSet(commentsGridStrings.get(3 * i + 2));
                    commenlist.add(recordSetGroup);
                }
                // This trailing row is added for any remainder, including 0, so 6 albums give 3
                // rows, the last with no slots set.
                RecordSetGroup recordSetGr = new RecordSetGroup();
                if (surplusNumber == 1) {
                    recordSetGr.setLeftSet(commentsGridStrings.get(3 * commentsNumber));
                }
                if (surplusNumber == 2) {
                    recordSetGr.setLeftSet(commentsGridStrings.get(3 * commentsNumber));
                    recordSetGr.setMiddleSet(commentsGridStrings.get(3 * commentsNumber + 1));
                }
                commenlist.add(recordSetGr);
            }
        }
        // loadSuccess is also reached for a null or empty list, in which case it receives an empty
        // row list.
        if(userCreateAlbumListPresenter!=null) {
            userCreateAlbumListPresenter.loadSuccess(commenlist);
        }
    }

    /**
     * An AlbumSet is a new album and is inserted at index 1, just after the type-1 entry. Any
     * other value is cast to Integer and becomes the count of the album at index 1, followed by an
     * adapter refresh without regrouping.
     */
    public void addRecordSetSuccess(Object data) {
        if (data instanceof AlbumSet) {
            try {
                AlbumSet albumSet = (AlbumSet) data;
                if (mRecordSetList != null) {
                    if (mRecordSetList.getMyCreateCollectedworks() == null) {
                        List<AlbumSet> list = new ArrayList<>();
                        list.add(albumSet);
                        mRecordSetList.setMyCreateCollectedworks(list);
                    } else {
                        // The insert works on a copy; on an empty list add(1, …) throws, the catch
                        // below only logs it, and the data stays unchanged.
                        List<AlbumSet> list = new ArrayList<>();
                        list.addAll(mRecordSetList.getMyCreateCollectedworks());
                        list.add(1, albumSet);
                        mRecordSetList.setMyCreateCollectedworks(list);
                    }
                    // The count is the list size, which includes the type-1 entry when present.
                    mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
                    // Passes true so drawViews repeats the type-1 entry check.
                    drawViews(mRecordSetList, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mRecordSetList != null) {
                AlbumSet albumSet = null;
                List<AlbumSet> list = mRecordSetList.getMyCreateCollectedworks();
                // Only index 1 is updated; a list with fewer than two entries leaves nothing to
                // change.
                int count = list == null ? 0 : list.size();
                if (count > 1) {
                    albumSet = list.get(1);
                }
                if(albumSet!=null){
                    // Data that is not an AlbumSet must be an Integer, since this cast is outside
                    // the try above.
                    albumSet.setCount((Integer) data);
                    if (userCreateAlbumListPresenter != null) {
                        userCreateAlbumListPresenter.notifyAdapter();
                    }
                }
            }
        }
    }

    /**
     * Removes the album from the current list in place, matched with contains/remove, then
     * regroups; an album not in the list is ignored.
     */
    public void deleteAlbum(AlbumSet albumSet) {
        if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null && mRecordSetList.getMyCreateCollectedworks().contains(albumSet)) {
            List<AlbumSet> list = mRecordSetList.getMyCreateCollectedworks();
            list.remove(albumSet);
            mRecordSetList.setMyCreateCollectedworks(list);
            mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
            drawViews(mRecordSetList, true);
        }
    }

    /**
     * Moves an album already in the list to index 1, just after the type-1 entry, so its size is
     * unchanged.
     */
    public void editAlbum(AlbumSet albumSet) {
        if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null && mRecordSetList.getMyCreateCollectedworks().contains(albumSet)) {
            List<AlbumSet> list = mRecordSetList.getMyCreateCollectedworks();
            list.remove(albumSet);
            list.add(1, albumSet);
            mRecordSetList.setMyCreateCollectedworks(list);
            mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
            drawViews(mRecordSetList, true);
        }
    }

    /**
     * Each album in addSetsList has its count raised by one, whether or not it is in the list.
     * Those found are moved to index 1 one after another, so later ones end up first: [P,A,B,C]
     * with [C,B] becomes [P,C,A,B] and then [P,B,C,A].
     */
    public void editAlbums(List<AlbumSet> addSetsList) {
        if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null) {
            // addSetsList must not be null.
            int count = addSetsList.size();
            List<AlbumSet> list = mRecordSetList.getMyCreateCollectedworks();
            for (int i = 0; i < count; i++) {
                AlbumSet add = addSetsList.get(i);
                int number = add.getCount() + 1;
                add.setCount(number);
                if (list.contains(add)) {
                    list.remove(add);
                    list.add(1, add);
                }
            }
            mRecordSetList.setMyCreateCollectedworks(list);
            mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
            drawViews(mRecordSetList, true);
        }
    }
}
