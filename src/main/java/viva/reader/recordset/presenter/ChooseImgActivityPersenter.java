/*
 * Connects the image-picking activity to its model: getImg asks the model to load images, and
 * seImg hands the loaded AlbumInfo list to the view. clearData stops the model's network work
 * before the base cleanup.
 */
package viva.reader.recordset.presenter;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.bean.AlbumInfo;
import viva.reader.recordset.activity.ChooesImgActivity;
import viva.reader.recordset.model.ChooseImgActivityImgModel;

public class ChooseImgActivityPersenter extends BasePresenter<ChooesImgActivity> {
    /**
     * Set in the constructor from loadBaseModel, which getImg relies on.
     */
    ChooseImgActivityImgModel model;
    public ChooseImgActivityPersenter(IView view) {
        super(view);
        model = loadBaseModel();
    }

    @Override
    public ChooseImgActivityImgModel loadBaseModel() {
        return new ChooseImgActivityImgModel(ChooseImgActivityPersenter.this);
    }

    public void getImg(Context context) {
        model.getImag(context);
    }

    public void seImg(ArrayList<AlbumInfo> albumInfos) {
        // Calls the view from getIView() directly, with no null check.
        getIView().setImg(albumInfos);
    }

    @Override
    public void clearData() {
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }

}
