/*
 * Lets the user add one article to several of their own album sets in a dialog. showView stores
 * the two button callbacks and puts the article id in the arguments, then shows the fragment.
 * initView reads those arguments, binds the adapter to albumSetList and starts a background fetch
 * whose result refills that same list. Item clicks toggle usable sets and mirror them into
 * selectAlbumSetList, which the right button joins into a comma list of ids for the add request.
 * Both network calls run on the io scheduler and pass their Result to parseResult on the main
 * thread, keyed by the two interface constants.
 */
package viva.reader.recordset.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.adapter.MultipleChoiceAdapter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 添加至文集页面
 */

public class AddAlbumSetDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Tells parseResult which request a Result came from; only the add request's branch dismisses
     * the dialog on success.
     */
    public static final int GET_ALBUM_SET_LIST_INTERFACE =0;
    public static final int ADD_ARTICLE_TO_ALBUM_SET_INTERFACE =1;

    //文章id
    private String articleId;
    //文集列表展示的ListView
    private ListView multipleListView;
    //文集列表适配器
    private MultipleChoiceAdapter multipleChoiceAdapter;
    //需要添加文章到的文集列表
    private List<AlbumSet> selectAlbumSetList;
    //我的文集列表
    private List<AlbumSet> albumSetList;
    //显示将文章添加到的文集
    private String content;
    /**
     * Shows the content argument passed to showView.
     */
    private TextView addToAlbumSetTV;
    private ImageView createAnthologyBtn;
    //左右按钮
    private Button dialogLeftButton;
    private Button dialogRightButton;
    /**
     * Set only by showView; if it was not called, both stay null and the null checks before each
     * call skip them.
     */
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;

    public AddAlbumSetDialog() {
    }

    /**
     * Returns a fresh dialog; showView must be called on it to supply arguments and display it.
     */
    public static AddAlbumSetDialog newInstance() {
        return new AddAlbumSetDialog();
    }

    /**
     * The article id is stored under articleId and the content text under content; the type value
     * is put in the Bundle too. setArguments must come before show, because initView reads these
     * arguments when the view is created.
     */
    public synchronized void showView(FragmentManager ft,int type, String data,String content,final OnDialogLeftButtonListener onDialogLeftButtonListener,final OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putString("articleId", data);
        bundle.putString("content", content);
        setArguments(bundle);
        show(ft, "alert");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        // Both lists are created here, before onCreateView, so the adapter and the click handlers
        // always find non-null lists.
        selectAlbumSetList = new ArrayList<>();
        albumSetList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_album_set_dialog, container, false);
        initView(view);
        return view;
    }

    //初始化view
    private void initView(View view) {
        multipleListView = (ListView) view.findViewById(R.id.list_view);
        multipleListView.setOnItemClickListener(this);
        // getArguments is dereferenced directly, so the dialog must be shown through showView or
        // otherwise given arguments.
        articleId = getArguments().getString("articleId");
        content = getArguments().getString("content");
        addToAlbumSetTV = (TextView) view.findViewById(R.id.add_to_album_set_tv);
        addToAlbumSetTV.setText(content);
        if (albumSetList!=null){
            // The adapter wraps the same albumSetList instance that parseResult later clears and
            // refills, so notifyDataSetChanged is enough to show new data.
            multipleChoiceAdapter = new MultipleChoiceAdapter(getActivity(),albumSetList);
            multipleListView.setAdapter(multipleChoiceAdapter);
        }
        createAnthologyBtn = (ImageView) view.findViewById(R.id.create_album_set_btn);
        createAnthologyBtn.setOnClickListener(this);
        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogLeftButtonListener!=null){
                    onDialogLeftButtonListener.onClickLeftButton();
                }
            }
        });
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the selected set ids with commas and no leading comma: ids 5 and 9 give
                // "5,9".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < selectAlbumSetList.size(); i++) {
                    AlbumSet albumSet = selectAlbumSetList.get(i);
                    if (i == 0) {
                        builder.append(albumSet.getId());
                    } else {
                        builder.append(",");
                        builder.append(albumSet.getId());
                    }
                }
                // With nothing selected, the dialog just closes and reports to the right listener
                // without sending any request.
                if (StringUtil.isEmpty(builder.toString())){
                    dismiss();
                    if (onDialogRightButtonListener!=null){
                        onDialogRightButtonListener.onClickRightButton();
                    }
                }else {
                    sendNetRequestToAddArticleToAlbumSet(builder.toString());
                    // Clears the builder after handing its text over; the request already holds
                    // its own string.
                    builder.delete(0,builder.length());
                }

            }
        });
        // The list is fetched only for a non-empty article id; otherwise a toast reports the id as
        // invalid and the list stays empty.
        if (!StringUtil.isEmpty(articleId)) {
            sendNetRequestToGetMyAlumSetList(articleId);
        } else {
            ToastUtils.instance().showTextToast("文章id无效");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumSet albumSet = albumSetList.get(position);
        // Only sets with usable equal to 1 toggle; taps on any other item return before the
        // adapter or the selection list change.
        if (albumSet.getUsable() ==1) {
            albumSet.setSelected(!albumSet.isSelected());
        }else{
            return;
        }
        multipleChoiceAdapter.notifyDataSetChanged();
        // selectAlbumSetList mirrors the selected flags: selecting appends the set and deselecting
        // removes it, so its order is the order of selection.
        if (selectAlbumSetList!=null){
            if (albumSet.isSelected()){
                selectAlbumSetList.add(albumSet);
            }else{
                selectAlbumSetList.remove(albumSet);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_album_set_btn) {
            // When isShowUserAgreement is true, a RecordSetDialog with argument 2 is shown first,
            // and the one with argument 0 opens only from its right button. Otherwise the argument
            // 0 dialog opens directly.
            if(LoginUtil.isShowUserAgreement(getActivity())){
                RecordSetDialog.newInstance().showView(getFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        RecordSetDialog.newInstance().showView(getFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet!=null){
                                    // A newly created set is inserted at position 0 so it appears
                                    // at the top; it is not added to the selection.
                                    albumSetList.add(0,albumSet);
                                    multipleChoiceAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

            }else{
                RecordSetDialog.newInstance().showView(getFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if (albumSet!=null){
                            albumSetList.add(0,albumSet);
                            multipleChoiceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }


        }
    }

    /**
     * 发送网络请求获取我创建的文集列表
     * @param articleId:文章id
     */
    private void sendNetRequestToGetMyAlumSetList(final String articleId) {
        // The HTTP call runs inside map on the io scheduler; onNext and onError run on the main
        // thread, where views and toasts are touched.
        Observable.just(articleId).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String articleId) throws Exception {
                return new HttpHelper().getAlbumSetList(articleId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result result) {
                parseResult(result, GET_ALBUM_SET_LIST_INTERFACE);

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Any exception from getAlbumSetList ends here and only shows a toast; the list
                // keeps its current contents.
                ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    //解析结果
    private void parseResult(Result result, int type){
         // Code 0 means success for both requests; a null Result counts as failure.
         switch (type){
             case GET_ALBUM_SET_LIST_INTERFACE:{
                 if (result!=null && result.getCode() == 0){
                     List<AlbumSet> recordInfoList = null;
                     if (result.getData() != null) {
                         // The cast checks only that data is a List; element types are not
                         // verified until items are used as AlbumSet. Null data leaves the list as
                         // it was.
                         recordInfoList = (List<AlbumSet>) result.getData();
                         // Contents are replaced in place rather than by assigning a new list,
                         // which keeps the adapter bound to albumSetList.
                         albumSetList.clear();
                         albumSetList.addAll(recordInfoList);
                         multipleChoiceAdapter.notifyDataSetChanged();
                     }
                 }else{
                     ToastUtils.instance().showTextToast("获取我的文集列表失败");
                 }
             }
             break;
             case ADD_ARTICLE_TO_ALBUM_SET_INTERFACE:{
                 if (result!=null && result.getCode() == 0){
                     ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                     dismiss();
                     if (onDialogRightButtonListener!=null){
                         onDialogRightButtonListener.onClickRightButton();
                     }
                     // The event carries selectAlbumSetList itself and is posted after dismiss and
                     // the right listener callback.
                     EventBus.getDefault().post(new VivaApplicationEvent<List<AlbumSet>>(VivaEventID.ADD_TO_RECORDSET_SUCCESS,selectAlbumSetList));
                 }else{
                     ToastUtils.instance().showTextToast(R.string.add_fail);
                 }
             }
             break;
         }
    }

    /**
     * 发送网络请求将文章添加到文集
     * @param albumSetIds:需要添加文章的文集的id
     */
    private void sendNetRequestToAddArticleToAlbumSet(final String albumSetIds) {
        // Both ids travel in one array; apply passes them to articleToAlbumSet with the album set
        // ids first and the article id second.
        Observable.just(new String[]{articleId,albumSetIds}).map(new Function<String[], Result>() {
            @Override
            public Result apply(@NonNull String[] strings) throws Exception {
                return new HttpHelper().articleToAlbumSet(strings[1],strings[0]);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // A progress dialog is shown on subscribe and closed in both onNext and onError,
                // so it stays up until the request ends.
                VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                parseResult(result, ADD_ARTICLE_TO_ALBUM_SET_INTERFACE);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.add_fail);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    //点击按钮的回调
    public interface OnDialogLeftButtonListener{
         /**
          * Called after the left button has dismissed the dialog.
          */
         void onClickLeftButton();
    }
    /**
     * Called after dismiss, either when nothing was selected or when the add request succeeds.
     */
    public interface OnDialogRightButtonListener{
        void onClickRightButton();
    }
}
