/*
 * Shows the art-college hub, a set of tiles that open class screens, and fills four counters with
 * figures the presenter loads. Whether the user is a teacher or an assistant is read once in
 * onCreate. Both initView and setData branch on that flag, so the tiles and the counters always
 * follow the same role. Teachers see tiles 7 to 9 and teacher icons and labels. Among other users,
 * only students get tiles 5 and 6. initView wires every listener and then asks the presenter for
 * the figures, which return through setData.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.activity.ClassAssisTantSettingActivty;
import viva.reader.classlive.activity.ClassFreeTestActivity;
import viva.reader.classlive.activity.ClassHasClassListAcitivity;
import viva.reader.classlive.activity.ClassListActivity;
import viva.reader.classlive.activity.ClassNoClassListActivity;
import viva.reader.classlive.activity.ClassProductListActivity;
import viva.reader.classlive.activity.ClassTeacherLessonReturnActivity;
import viva.reader.classlive.activity.ClassVideoBindActivity;
import viva.reader.classlive.bean.ClassStudentStatMsgBean;
import viva.reader.classlive.bean.ClassTeacherStatMsgBean;
import viva.reader.home.persenter.ClassArtActivityPresenter;
import viva.reader.util.LoginUtil;

public class ClassArtActivity extends NewBaseFragmentActivity<ClassArtActivityPresenter> {

    /**
     * Counter labels for tiles 1 to 4; setData is the only place that fills them.
     */
    private TextView item1_num, item2_num, item3_num, item4_num;
    /**
     * Cached once at startup so the role cannot change between building the tiles and filling the
     * counters.
     */
    private boolean isTeacher;
    /**
     * Unread reply count from the student bean; setData shows the tile 5 badge when it is non-zero
     * and the user is a student.
     */
    private int unreadReplyTestingNum;

    @Override
    protected ClassArtActivityPresenter getPresenter() {
        return new ClassArtActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_art);
        isTeacher = LoginUtil.getUserTeahcerOrAssistant();
        initView();
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.class_video_top_back_text);
        // The title is set in code as a fixed string rather than from the layout.
        topTitle.setText("艺术学院");

        ImageView topBack = (ImageView) findViewById(R.id.class_video_top_back_img);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        item1_num = (TextView) findViewById(R.id.activity_class_art_item1_num);
        item2_num = (TextView) findViewById(R.id.activity_class_art_item2_num);
        item3_num = (TextView) findViewById(R.id.activity_class_art_item3_num);
        item4_num = (TextView) findViewById(R.id.activity_class_art_item4_num);

        RelativeLayout item1_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item1_layout);
        RelativeLayout item2_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item2_layout);
        RelativeLayout item3_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item3_layout);
        RelativeLayout item4_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item4_layout);

        TextView item4_Text = (TextView) findViewById(R.id.activity_class_art_item4_text);

        ImageView icon_1_img = (ImageView) findViewById(R.id.activity_class_art_item1_img);
        ImageView icon_3_img = (ImageView) findViewById(R.id.activity_class_art_item3_img);
        ImageView icon_4_img = (ImageView) findViewById(R.id.activity_class_art_item4_img);

        // Tile 2 opens the same list for every role, so it is wired before the role branch.
        item2_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoClassListActivity.invoke(ClassArtActivity.this);
            }
        });

        // Teacher or assistant layout: three extra tiles are shown, and the icons and text of
        // tiles 1, 3 and 4 are replaced.
        if (isTeacher) {
            RelativeLayout item7_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item7_layout);
            RelativeLayout item8_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item8_layout);
            RelativeLayout item9_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item9_layout);

            item7_Layout.setVisibility(View.VISIBLE);
            item8_Layout.setVisibility(View.VISIBLE);
            item9_Layout.setVisibility(View.VISIBLE);

            icon_1_img.setBackgroundResource(R.drawable.class_art_teacher_finished);
            icon_4_img.setBackgroundResource(R.drawable.class_art_student_produce_comment_img);
            icon_3_img.setBackgroundResource(R.drawable.class_art_teacher_return_lesson);
            item4_Text.setText("学员作品评价");


            // For teachers, tiles 4 and 1 open the same class list; tile 3 opens the lesson-return
            // screen.
            item4_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassHasClassListAcitivity.invoke(ClassArtActivity.this);
                }
            });

            item1_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassHasClassListAcitivity.invoke(ClassArtActivity.this);
                }
            });

            item3_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassTeacherLessonReturnActivity.invoke(ClassArtActivity.this);
                }
            });

            item7_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassListActivity.invoke(ClassArtActivity.this);
                }
            });

            item8_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClassProductListActivity.invoke(ClassArtActivity.this, -1L, 1);
				}
            });

            item9_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassAssisTantSettingActivty.invoke(ClassArtActivity.this);
                }
            });

        } else {
            // Non-teacher layout: tiles 1, 3 and 4 all open the same class list, and only tile 4's
            // icon and label change.
            icon_4_img.setBackgroundResource(R.drawable.class_art_upload_img);
            item4_Text.setText("回传练习作品");

            item4_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassHasClassListAcitivity.invoke(ClassArtActivity.this);
                }
            });

            item1_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassHasClassListAcitivity.invoke(ClassArtActivity.this);
                }
            });

            item3_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassHasClassListAcitivity.invoke(ClassArtActivity.this);
                }
            });

            // The test and video tiles are made visible only here, for users that LoginUtil
            // reports as students.
            if (LoginUtil.getUserIsStudent()) {
                //随堂测验
                RelativeLayout item5_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item5_layout);
                // The badge depends on unreadReplyTestingNum, which only setData assigns; setData
                // also shows the badge itself when the count arrives.
                if (unreadReplyTestingNum != 0) {
                    findViewById(R.id.activity_class_art_item5_num).setVisibility(View.VISIBLE);
                }
                item5_Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassFreeTestActivity.invoke(ClassArtActivity.this);
                    }
                });
                item5_Layout.setVisibility(View.VISIBLE);

                //课堂视频
                RelativeLayout item6_Layout = (RelativeLayout) findViewById(R.id.activity_class_art_item6_layout);
                item6_Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassVideoBindActivity.invoke(ClassArtActivity.this);

                    }
                });
                item6_Layout.setVisibility(View.VISIBLE);
            }
        }
        // Requested after all listeners are wired; the role flag tells the presenter which figures
        // to load.
        mPresenter.getData(isTeacher);
    }

    /**
     * Fills the counters from the bean that matches the cached role and ignores an object of any
     * other type, such as a student bean for a teacher. Tiles 1 and 2 use the class_art_num format
     * resource, while tiles 3 and 4 append fixed suffixes. For example, an
     * unfinishedLessonReplyNum of 3 shows "3个未处理".
     */
    public void setData(Object object) {
        if (isTeacher) {
            if (object instanceof ClassTeacherStatMsgBean) {
                item1_num.setText(String.format(getResources().getString(R.string.class_art_num), String.valueOf(((ClassTeacherStatMsgBean) object).finishedLessonNum)));
                item2_num.setText(String.format(getResources().getString(R.string.class_art_num), String.valueOf(((ClassTeacherStatMsgBean) object).unfinishedLessonNum)));
                item3_num.setText(String.format("%s个未处理", String.valueOf(((ClassTeacherStatMsgBean) object).unfinishedLessonReplyNum)));
                item4_num.setText(String.format("%s个", String.valueOf(((ClassTeacherStatMsgBean) object).unfinishedWorkReplyNum)));
            }
        } else {
            if (object instanceof ClassStudentStatMsgBean) {
                // Stored before the badge check so the field and the badge agree.
                unreadReplyTestingNum = ((ClassStudentStatMsgBean) object).unreadReplyTestingNum;
                if (unreadReplyTestingNum != 0 && LoginUtil.getUserIsStudent()) {
                    findViewById(R.id.activity_class_art_item5_num).setVisibility(View.VISIBLE);
                }
                item1_num.setText(String.format(getResources().getString(R.string.class_art_num), String.valueOf(((ClassStudentStatMsgBean) object).finishedLessonNum)));
                item2_num.setText(String.format(getResources().getString(R.string.class_art_num), String.valueOf(((ClassStudentStatMsgBean) object).unfinishedLessonNum)));
                item3_num.setText(String.format("%s个未查看", String.valueOf(((ClassStudentStatMsgBean) object).unreadReplyLessonNum)));
                item4_num.setText(String.format("%s个已上传", String.valueOf(((ClassStudentStatMsgBean) object).finishedWorkNum)));
            }
        }

        // Tile 3's counter is shown after every call, even when the object matched neither bean
        // and no text was set.
        item3_num.setVisibility(View.VISIBLE);
    }

    /**
     * Plain start with no result expected by the caller.
     */
    public static void invoke(Context mContext) {
        mContext.startActivity(new Intent(mContext, ClassArtActivity.class));
    }
}
