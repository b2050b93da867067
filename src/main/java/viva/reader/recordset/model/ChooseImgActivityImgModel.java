/*
 * Reads the images on the device from the media store on a background thread, groups them into
 * albums by folder name and hands the list to the presenter on the main thread. getImag runs the
 * query, the grouping and the combined album inside one map step, and adds the subscription to the
 * inherited disposable set. The result starts with a combined album holding every image, followed
 * by one album per folder, in the order each folder first appears among the rows, which come
 * newest first.
 */
package viva.reader.recordset.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.bean.AlbumInfo;
import viva.reader.bean.PhotoInfo;
import viva.reader.recordset.presenter.ChooseImgActivityPersenter;

public class ChooseImgActivityImgModel extends BaseModel{
    public ChooseImgActivityImgModel(BasePresenter pres) {
        super(pres);
    }
    /**
     * 获取本地图片文件夹集合
     */

    public void getImag(final Context context){
        if (context==null){
            return;
        }
        // Created on first use; every call adds its subscription to the same set.
        if (disposable==null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, ArrayList<AlbumInfo>>() {
                    @Override
                    public ArrayList<AlbumInfo> apply(String s) throws Exception {
                        // The context must be an Activity: any other Context type throws inside
                        // map, and the error reaches the empty onError, so the presenter receives
                        // nothing. Rows are sorted newest first, so the first photo and the cover
                        // of each album are its most recently modified image.
                        Cursor cursor =((Activity)context).getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                        // Maps a folder name to its album so later rows from the same folder find
                        // it; folds keeps the albums in the order they were first seen.
                        HashMap hashMap=new HashMap();

                        ArrayList<AlbumInfo> folds = new ArrayList<>();
                        if (cursor!=null && cursor.moveToFirst()){
                            do{
                                String path_file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                String name_folder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                                ArrayList<PhotoInfo> data = new ArrayList<>();
                                PhotoInfo photoInfo= new PhotoInfo();
                                // A known folder: the album is looked up by name, the photo is
                                // appended, and the album is stored back at its position in folds
                                // and in the map.
                                if (hashMap.containsKey(name_folder)){
                                    AlbumInfo folderInfo=(AlbumInfo)hashMap.remove(name_folder);
                                    int i=0;
                                    if (folds.contains(folderInfo)){
                                        i=folds.indexOf(folderInfo);
                                    }
                                    photoInfo.setPath_absolute(path_file);
                                    folderInfo.getList().add(photoInfo);
                                    folds.set(i,folderInfo);
                                    hashMap.put(name_folder, folderInfo);
                                }else {
                                    // A new folder gets an album whose cover is this first, newest
                                    // photo.
                                    AlbumInfo folderInfo=new AlbumInfo();
                                    data.clear();
                                    photoInfo.setPath_absolute(path_file);
                                    data.add(photoInfo);
                                    folderInfo.setPath_absolute(path_file);
                                    folderInfo.setName_album(name_folder);
                                    folderInfo.setList(data);

                                    folds.add(folderInfo);
                                    hashMap.put(name_folder, folderInfo);

                                }
                            }while(cursor.moveToNext());

                        }
                        if (cursor!=null){
                            cursor.close();
                        }
                        // A combined album, named by the literal, that joins the photos of every
                        // folder in folder order. For rows A/1, B/2, A/3 the folders are A{1,3}
                        // and B{2}, the combined album holds 1, 3, 2, and the result is [combined,
                        // A, B].
                        AlbumInfo folderInfo_all=new AlbumInfo();
                        folderInfo_all.setName_album("全部图片");
                        ArrayList<PhotoInfo> data = new ArrayList<>();

                        for (AlbumInfo album:folds){
                            if (album!=null){
                                data.addAll(album.getList());
                            }

                        }
                        // Its cover is the first photo of the first folder, which is the newest
                        // image overall; with no images it gets no cover but is still returned.
                        if (data.size()>0){
                            PhotoInfo photoInfo= data.get(0);
                            folderInfo_all.setPath_absolute(photoInfo.getPath_absolute());
                        }
                        // It is the only album marked as checked, and it goes in front of the
                        // folder albums.
                        folderInfo_all.setCheck(true);
                        folderInfo_all.setList(data);
                        folds.add(0,folderInfo_all);
                        return folds;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<AlbumInfo>>() {
                    @Override
                    public void onNext(ArrayList<AlbumInfo> folds) {
                        ((ChooseImgActivityPersenter) basePresenter).seImg(folds);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }))
        ;

    }
}
