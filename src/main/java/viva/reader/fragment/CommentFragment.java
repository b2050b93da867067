/*
 * Hosts a comment input bar inside a full-size frame that an activity adds over its own content.
 * newInstance packs an article id, an optional CommentModel being replied to and a type into the
 * arguments, and onCreate unpacks them. initView builds the bar, sets its level and hint from the
 * model (or level 1 plus the article id when there is no model), then opens the soft keyboard
 * after a short delay. Tapping the frame, or a back signal from the edit text, asks the host
 * activity, matched by its class, to hide this fragment and restore its own bars. Most public
 * setters forward to the bar and do nothing while it is null.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.CommentModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.CommentEditTextView;

public class CommentFragment extends BaseFragment {

    /**
     * Passed to the bar only when no CommentModel was given.
     */
    String mArticleId;
    CommentModel commentModel;
    private Context context;
    /**
     * Handed to the bar's initView; it falls back to 1 from the arguments but stays 0 if there
     * were no arguments at all.
     */
    private int type;

    FrameLayout frameLayout;
    ArticleCommentBarNew articleCommentBarNew;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the click and back handlers can find the host by instanceof and call its hide
        // methods.
        context = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Without arguments all three fields keep their defaults: null id, null model and type 0.
        if (arguments != null) {
            mArticleId = arguments.getString("articleId", "");
            commentModel = (CommentModel) arguments.getSerializable("model");
            type = arguments.getInt("type", 1);
        }
    }

    /**
     * Only the first vararg is stored. For example, newInstance(id, null) stores type 1, while
     * newInstance(id, m, 3) stores type 3.
     */
    public static CommentFragment newInstance(String articleId, CommentModel commentModel, int... args) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        bundle.putSerializable("model", commentModel);
        bundle.putInt("type", args.length > 0 ? args[0] : 1);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    public void showFragment(int viewGroup, FragmentManager fragmentManager) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Putting the transaction on the back stack lets a back press remove the fragment.
        // commitAllowingStateLoss lets the add run even after the activity saved its state, but
        // the add may then be lost on restore.
        fragmentTransaction.add(viewGroup, this).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        initView(view, inflater);
        return view;
    }

    void initView(View view, LayoutInflater inflater) {
        // The root of fragment_comment must be a FrameLayout, or this cast throws
        // ClassCastException.
        frameLayout = (FrameLayout) view;
        // Clears anything the layout brought along, so the bar is the frame's only child.
        frameLayout.removeAllViews();
        articleCommentBarNew = (ArticleCommentBarNew) inflater.inflate(R.layout.activity_article_comment, null, false);
        articleCommentBarNew.initView(type);
        // Only these two hosts get the bar's sync layout.
        if (context instanceof ArticleActivity || context instanceof RecordSetActivity) {
            articleCommentBarNew.commentSyncLayout();
        }
        frameLayout.addView(articleCommentBarNew);
        // A tap on the frame outside the bar dismisses the input. The first matching branch wins,
        // so a host that is one of the listed classes and also implements InterfaceComment gets
        // only the class branch.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    if (context instanceof ArticleActivity) {
                        ((ArticleActivity) context).showOrHideMenuBar();
                        ((ArticleActivity) context).hideFragment();
                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity) context).showOrHideMenuBar();
                        ((RecordSetActivity) context).hideFragment();
                    } else if (context instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity) context).hideFragment();
                    } else if (context instanceof TopicDetailActivity) {
                        ((TopicDetailActivity) context).showOrHideMenuBar();
                        ((TopicDetailActivity) context).hideFragment();
                    } else if (context instanceof CommentActivity) {
                        ((CommentActivity) context).showOrHideBottomComment();
                        ((CommentActivity) context).hideFragment();
                    } else if (context instanceof DiscoverActivity) {
                        ((DiscoverActivity) context).hideFragment();
                    } else if (context instanceof InterfaceComment) {
                        ((InterfaceComment) context).showOrHideBottomComment();
                        ((InterfaceComment) context).hideFragment();
                    }
                }
            }
        });

        // With no model this is a new comment at level 1 on the article. With a model it is a
        // reply: the model's level is used, and when the name is non-empty the hint becomes the
        // fixed prefix, the name and a full-width colon.
        if (commentModel == null) {
            articleCommentBarNew.setmArticleGrade(1);
            articleCommentBarNew.setData(mArticleId);
        } else {
            if (articleCommentBarNew != null) {
                articleCommentBarNew.setmArticleGrade(commentModel.lvl);
                if (!StringUtil.isEmpty(commentModel.name))
                    articleCommentBarNew.getEditText().setHint("回复" + commentModel.name + "：");
            }
        }

        // The keyboard request is posted with a 50 ms delay, so it runs on a later pass of the
        // message loop, after this setup and the return of the view.
        if (articleCommentBarNew.getEditText() != null)
            articleCommentBarNew.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    articleCommentBarNew.showSoftInput();
                }
            }, 50);
        // back(true) dismisses exactly like a frame tap, while back(false) is ignored. Here
        // DiscoverActivity is checked before CommentActivity, the reverse of the click handler.
        articleCommentBarNew.setCmEdInterface(new CommentEditTextView.CmEdTextViewInterface() {
            @Override
            public void back(boolean isBack) {
                if (isBack) {
                    if (context instanceof ArticleActivity) {
                        ((ArticleActivity) context).showOrHideMenuBar();
                        ((ArticleActivity) context).hideFragment();
                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity) context).showOrHideMenuBar();
                        ((RecordSetActivity) context).hideFragment();
                    } else if (context instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity) context).hideFragment();
                    } else if (context instanceof TopicDetailActivity) {
                        ((TopicDetailActivity) context).showOrHideMenuBar();
                        ((TopicDetailActivity) context).hideFragment();
                    } else if (context instanceof DiscoverActivity) {
                        ((DiscoverActivity) context).hideFragment();
                    } else if (context instanceof CommentActivity) {
                        ((CommentActivity) context).showOrHideBottomComment();
                        ((CommentActivity) context).hideFragment();
                    } else if (context instanceof InterfaceComment) {
                        ((InterfaceComment) context).showOrHideBottomComment();
                        ((InterfaceComment) context).hideFragment();
                    }
                }
            }
        });
    }

    public void HideInputManager() {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.HideInputManager();
        }
    }

    public void removeView() {
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    public void setCommentText(List<ContactsInfo> list) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setCommentText(list);
        }
    }

    /**
     * Returns null until the view has been created.
     */
    public List<ContactsInfo> getAtContactsList() {
        if (articleCommentBarNew != null) {
            return articleCommentBarNew.getAtContactsList();
        }
        return null;
    }

    /**
     * Unlike initView, this hint ends in an ASCII colon. An empty name leaves the previous hint in
     * place.
     */
    public void setCommentMsg(int lvl, String name) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmArticleGrade(lvl);
            if (!StringUtil.isEmpty(name))
                articleCommentBarNew.getEditText().setHint("回复" + name + ":");
        }
    }

    public void showInput() {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.showSoftInput();
            setmIsKeyboardShown(true);
        }
    }

    /**
     * Clears the typed text and resets the bar's keyboard flag; the keyboard itself is not hidden
     * here.
     */
    public void setCommentLvl(int lvl) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmArticleGrade(lvl);
            articleCommentBarNew.getEditText().setText("");
            setmIsKeyboardShown(false);
        }
    }

    public void setmIsKeyboardShown(boolean b) {
        if (articleCommentBarNew != null) {
            articleCommentBarNew.setmIsKeyboardShown(b);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the main thread. The name is not checked: a null becomes the text "null"
     * in the hint.
     */
    public void setHint(final String name) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (articleCommentBarNew != null) {
                    articleCommentBarNew.getEditText().setHint("回复" + name + "：");
                }
            }
        }, 50);
    }

    public CommentModel getCommentModel() {
        return commentModel;
    }

    public void setCommentModel(CommentModel commentModel) {
        this.commentModel = commentModel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these matters if the view is rebuilt from the back stack, because onCreate does
        // not run again. initView would then see no model and pass a null article id.
        commentModel = null;
        mArticleId = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (articleCommentBarNew != null) {
            // Each resume, after 100 ms, the edit text scrolls back to its start and the keyboard
            // is requested again.
            articleCommentBarNew.postDelayed(new Runnable() {
                @Override
                public void run() {
                    articleCommentBarNew.getEditText().scrollTo(0, 0);
                    articleCommentBarNew.showSoftInput();
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
