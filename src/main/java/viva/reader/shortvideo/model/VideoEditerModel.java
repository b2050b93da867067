/*
 * Extracts the first frame of the edited output video as a JPEG thumbnail and hands its path to
 * VideoEditerPresenter to open the preview. The presenter supplies the output path. The frame read
 * and the file write run on the io scheduler, and the presenter calls run on the main thread. The
 * subscription joins the BaseModel disposable container, so disposing it drops a pending thumbnail
 * job.
 */
package viva.reader.shortvideo.model;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.shortvideo.presenter.VideoEditerPresenter;
import viva.reader.util.FileUtil;

public class VideoEditerModel extends BaseModel {

    VideoEditerPresenter presenter;

    public VideoEditerModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (VideoEditerPresenter) presenter;
    }

    /**
     * 生成视频缩率图
     */
    public void createThumbFile(final TXVideoEditConstants.TXGenerateResult result, int videoFrome) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The whole file and bitmap work happens inside map, so it runs off the main thread.
        disposable.add(Observable.just(result).map(new Function<TXVideoEditConstants.TXGenerateResult, String>() {
            @Override
            public String apply(TXVideoEditConstants.TXGenerateResult result) throws Exception {
                String outputPath = presenter.getmVideoOutputPath();//视频全路径
                File file = new File(presenter.getmVideoOutputPath());
                // Returning null from an RxJava 2 map signals an error, and the empty onError then
                // swallows it, so no preview is started when the video or its first frame is
                // missing.
                if (!file.exists()) {
                    return null;
                }
                Bitmap firstFrame = TXVideoInfoReader.getInstance().getSampleImage(0, outputPath);
                if (firstFrame == null) {
                    return null;
                }
                // The thumbnail folder is the video path without its last extension. For example,
                // /a/b/clip.mp4 gives folder /a/b/clip, and the file lands at
                // /a/b/clip/thumbnail.jpg.
                String tempFilePath = file.getAbsolutePath();
                String filter = ".";
                if (tempFilePath.lastIndexOf(filter) != -1) {
                    tempFilePath = tempFilePath.substring(0, tempFilePath.lastIndexOf(filter));
                }
                final File outputFile = new File(tempFilePath);
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                File saveFile = new File(outputFile, "thumbnail.jpg");
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(saveFile);
                    // Quality 100 is the maximum JPEG quality Bitmap.compress accepts.
                    firstFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is returned even if writing failed, because the exceptions above are
                // only printed.
                return saveFile.getAbsolutePath();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String path) {
                // Source value 3 deletes the presenter's processed recording once the thumbnail
                // exists; other sources keep it.
                if (videoFrome == 3) {
                    FileUtil.deleteFile(presenter.mRecordProcessedPath());//删除处理过的源视频
                }
                presenter.startPreviewActivity(result, path);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

}
