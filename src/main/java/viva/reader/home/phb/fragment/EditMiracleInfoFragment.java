/*
 * Shows and edits a contest entrant's sign-up profile as an Android support fragment, adapting its
 * rows to the AKBL, PHB, SGLS and XGZ competition types and to two layout modes. A
 * MiracleUserInfoBean held by the fragment is the central state: loadSuccess replaces it, and each
 * dialog, child screen or EventBus event writes one field into it and updates the matching view.
 * After each required-field edit, setSignUpCommitEnable re-checks that field set to enable or
 * disable the host SignUpActivity's submit button. Picture uploads run as a chain: uploadPic asks
 * the host for permissions, onActivityResult crops and then compresses, onCompressCompleted
 * uploads, and the upload callback hands the URL to the presenter. Poster, hotel, ticket and
 * musical choices are sent to the presenter as soon as they change.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.fragment.ChangeAddressInfoFragment;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.bean.XgzFullroom;
import viva.reader.home.phb.persenter.EditMiracleInfoPresenter;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.fragment.ChangeBirthdayOrAddressDialog;
import viva.reader.mine.fragment.ChangeSexDialog;
import viva.reader.mine.fragment.UserIntroFragment;
import viva.reader.recordset.activity.ChooesImgActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ToastUtils;

/**
 * Presenter-backed fragment with one shared click handler for its rows. competitionType and
 * layoutType are read once in onCreate and decide in initView which rows exist and which accept
 * taps, so they must be supplied through invokeFragment before the fragment is attached.
 */
public class EditMiracleInfoFragment extends NewBaseFragment<EditMiracleInfoPresenter>
        implements View.OnClickListener {
    /**
     * Values for the layoutType argument. CHANGE_INFO shows the optional block outright with no
     * toggle. SUBMIT_INFO starts that block collapsed behind the open-more row and shows the
     * required-field hint labels. A missing argument reads as 0, which is CHANGE_INFO.
     */
    public static final int LAYOUT_TYPE_CHANGE_INFO = 0;
    public static final int LAYOUT_TYPE_SUBMIT_INFO = 1;

    private Context mContext;
    private ScrollView miracle_scrollview;
    private ImageView miracleInfoIcon, addIdCardFrontIv, addIdCardReverseIv;
    private ImageView miracleInfoIdCardFront, miracleInfoIdCardReverse;
    private TextView miracleInfoCategory, miracleInfoNickName, miracleInfoSex, miracleInfoPhone, idCardHintTv;
    private TextView miracleInfoBirthday, miracleInfoNation, miracleInfoAddress, miracleInfoCompany;
    private TextView miracleInfoPostcode, miracleInfoBackupPhone, miracleInfoEmail, miracleInfoTutor, miracleInfoIntro;
    private TextView provnice, infoIdNumber, musicType, idCardFrontHint, idCardReverseHint, ticketNum;
    private RelativeLayout closeMoreLayout;
    private LinearLayout moreLayout;
    private RelativeLayout openMoreLayout;
    private EditText miracle_info_school;
    private EditText miracle_info_grade;
    private TextView ticket180, ticket280, ticket380, ticket480, hotel290, hotel240, hotel200;
    private MiracleUserInfoBean miracleUserInfoBean;
    /**
     * Records which picture the current pick, crop and upload chain is for: 1 for the portrait, 9
     * for the ID card front, 10 for the reverse, and -1 before any pick. It is set on tap and read
     * again in onActivityResult, in the upload callback and in changeHeaderIconSuccess, so it has
     * to stay unchanged until that chain ends.
     */
    private int currentUploadType = -1;
    /**
     * Preview size of each ID-card frame, computed once in initIDCardWH and reused as Glide size
     * options in changeHeaderIconSuccess.
     */
    private int imgW = 0;
    private int imgH = 0;

    private ImageView posterImg1, posterImg2, posterImg3, posterImg4;
    private TextView poster_title;
    /**
     * Poster slot the user tapped. 0 is the add slot posterImg1; 1 to 3 are posterImg2 to
     * posterImg4, which show the posters at list index 0 to 2. It decides how many images the
     * chooser allows and where an UP_LOAD_IMG result is stored.
     */
    private int selectPosterImg = 0;
    private int competitionType, layoutType;

    private static final String[] akblaTitleName = new String[]{"头像", "姓名", "联系电话", "地址", "邮箱",
            "个人简介"};
    private static final String[] phbTitleName = new String[]{"姓名", "性别", "联系电话", "出生日期", "身份证照片", "民族", "通讯地址",
            "工作单位", "邮编", "备用联系人电话", "电子邮箱", "指导老师", "其他", "上传海报,让更多人认识你(0/3)"};

    /**
     * Stores both values in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static EditMiracleInfoFragment invokeFragment(int competitionType, int layoutType) {
        EditMiracleInfoFragment fragment = new EditMiracleInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType", competitionType);
        bundle.putInt("layoutType", layoutType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Supplies the presenter that every network action in this fragment goes through; the
     * presenter is given this fragment so it can reach the public methods below.
     */
    @Override
    protected EditMiracleInfoPresenter getmFragmentPresenter() {
        return new EditMiracleInfoPresenter(this);
    }

    /**
     * Keeps the host activity as mContext. Later code casts it to SignUpActivity,
     * BaseFragmentActivity or FragmentActivity, and some casts, such as those for the save button
     * and the poster taps, run without an instanceof test, so the host must be a
     * BaseFragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * Reads the factory arguments: a missing competitionType becomes 1 and a missing layoutType
     * becomes 0. Both must be known before onCreateView, because initView branches on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            competitionType = bundle.getInt("competitionType", 1);
            layoutType = bundle.getInt("layoutType");

        }
        // Registered here and unregistered in onDestroy, so intro, address, musical-type and
        // poster-upload events reach the fragment for its whole created lifetime, not just while
        // its view exists.
        EventBus.getDefault().register(this);
        // Runs after onAttach has stored mContext, which dip2px needs to convert the margin.
        initIDCardWH();
    }

    /**
     * Inflates and wires the rows, then fills them from the bean. When the host is SignUpActivity,
     * it takes over that activity's bottom button: the label is changed to "save and go to the
     * next step" and the click is bound to the submit call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_miracle_info, container, false);
        initView(view);
        initData();
        if (mContext instanceof SignUpActivity) {
            ((SignUpActivity) mContext).signup_commit_or_pay.setText("保存并进入下一步");
            ((SignUpActivity) mContext).signup_commit_or_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SGLS and XGZ submit with 3 and PHB with 2; any other type, AKBL included,
                    // sends nothing when the button is tapped. upLoadSignUpMessageSuccess below
                    // moves these same three types on to their next step.
                    if (competitionType == CompeteConfig.SGLS_TYPE
                            || competitionType == CompeteConfig.XGZ_TYPE) {
                        mFragmentPresenter.upLoadSignUpMessage(competitionType, 3, miracleUserInfoBean);
                    } else if (competitionType == CompeteConfig.PHB_TYPE) {
                        mFragmentPresenter.upLoadSignUpMessage(competitionType, 2, miracleUserInfoBean);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Sizes the ID-card frames from the screen width. Two frames sit side by side and share the
     * width minus a 41.3 dp margin, and the height keeps a 265:475 ratio.
     */
    public void initIDCardWH() {
        imgW = ((int) (VivaApplication.config.getWidth() - AndroidUtil.dip2px(mContext, 41.3f))) / 2;
        // Worked example: on a 1080 px screen where dip2px returns 124, imgW = (1080 - 124) / 2 =
        // 478 and imgH = 265 * 478 / 475 = 266 after integer division.
        imgH = 265 * imgW / 475;
    }

    /**
     * Looks up the rows and binds them to this click handler before the type branch. The branch
     * then hides rows, reveals type-specific ones and binds the extra controls, so a row bound up
     * here stays bound even when a branch hides it.
     */
    private void initView(View view) {
        miracle_scrollview = view.findViewById(R.id.miracle_scrollview);
        miracleInfoIcon = view.findViewById(R.id.miracle_info_icon);
        miracleInfoCategory = view.findViewById(R.id.miracle_info_category);
        miracleInfoNickName = view.findViewById(R.id.miracle_info_nickname);
        miracleInfoSex = view.findViewById(R.id.miracle_info_sex);
        miracleInfoPhone = view.findViewById(R.id.miracle_info_phone);
        miracleInfoBirthday = view.findViewById(R.id.miracle_info_birthday);
        miracleInfoNation = view.findViewById(R.id.miracle_info_nation);
        miracleInfoAddress = view.findViewById(R.id.miracle_info_address);
        miracleInfoCompany = view.findViewById(R.id.miracle_info_company);
        miracleInfoPostcode = view.findViewById(R.id.miracle_info_postal_code);
        miracleInfoBackupPhone = view.findViewById(R.id.miracle_info_backup_phone);
        miracleInfoEmail = view.findViewById(R.id.miracle_info_email);
        miracleInfoTutor = view.findViewById(R.id.miracle_info_tutor);
        miracleInfoIntro = view.findViewById(R.id.miracle_info_intro);
        miracleInfoIdCardFront = view.findViewById(R.id.id_card_front);
        miracleInfoIdCardReverse = view.findViewById(R.id.id_card_reverse);
        addIdCardFrontIv = view.findViewById(R.id.add_id_card_front_iv);
        addIdCardReverseIv = view.findViewById(R.id.add_id_card_reverse_iv);
        idCardFrontHint = view.findViewById(R.id.id_card_front_hint);
        idCardReverseHint = view.findViewById(R.id.id_card_reverse_hint);
        miracleInfoIcon.setOnClickListener(this);
        miracleInfoNickName.setOnClickListener(this);
        miracleInfoSex.setOnClickListener(this);
        miracleInfoPhone.setOnClickListener(this);
        miracleInfoBirthday.setOnClickListener(this);
        miracleInfoNation.setOnClickListener(this);
        miracleInfoAddress.setOnClickListener(this);
        miracleInfoCompany.setOnClickListener(this);
        miracleInfoPostcode.setOnClickListener(this);
        miracleInfoBackupPhone.setOnClickListener(this);
        miracleInfoEmail.setOnClickListener(this);
        miracleInfoTutor.setOnClickListener(this);
        miracleInfoIntro.setOnClickListener(this);
        // Hint labels that mark required fields; they become visible only in the SUBMIT_INFO
        // layout of the PHB, SGLS and XGZ branches.
        TextView name_hint_tv = view.findViewById(R.id.name_hint_tv);
        TextView sex_hint_tv = view.findViewById(R.id.sex_hint_tv);
        TextView phone_hint_tv = view.findViewById(R.id.phone_hint_tv);
        TextView birthday_hint_tv = view.findViewById(R.id.birthday_hint_tv);
        idCardHintTv = view.findViewById(R.id.id_card_hint_tv);
        LinearLayout top_title_layout = view.findViewById(R.id.top_title_layout);
        RelativeLayout miracle_header_icon_layout = view.findViewById(R.id.miracle_header_icon_layout);
        RelativeLayout miracle_category_layout = view.findViewById(R.id.miracle_category_layout);
        RelativeLayout miracle_nickname_layout = view.findViewById(R.id.miracle_nickname_layout);
        RelativeLayout miracle_sex_layout = view.findViewById(R.id.miracle_sex_layout);
        RelativeLayout miracle_phone_layout = view.findViewById(R.id.miracle_phone_layout);
        RelativeLayout miracle_birthday_layout = view.findViewById(R.id.miracle_birthday_layout);
        RelativeLayout miracle_id_card_layout = view.findViewById(R.id.miracle_id_card_layout);
        RelativeLayout miracle_nation_layout = view.findViewById(R.id.miracle_nation_layout);
        RelativeLayout miracle_address_layout = view.findViewById(R.id.miracle_address_layout);
        RelativeLayout miracle_company_layout = view.findViewById(R.id.miracle_company_layout);
        RelativeLayout miracle_postal_code_layout = view.findViewById(R.id.miracle_postal_code_layout);
        RelativeLayout miracle_backup_phone_layout = view.findViewById(R.id.miracle_backup_phone_layout);
        RelativeLayout miracle_email_layout = view.findViewById(R.id.miracle_email_layout);
        RelativeLayout miracle_tutor_layout = view.findViewById(R.id.miracle_tutor_layout);
        RelativeLayout miracle_intro_layout = view.findViewById(R.id.miracle_intro_layout);
        RelativeLayout miracle_poster_layout = view.findViewById(R.id.miracle_poster_layout);

        posterImg1 = view.findViewById(R.id.poster_img_one);
        posterImg2 = view.findViewById(R.id.poster_img_two);
        posterImg3 = view.findViewById(R.id.poster_img_three);
        posterImg4 = view.findViewById(R.id.poster_img_four);
        poster_title = view.findViewById(R.id.poster_title);

        openMoreLayout = view.findViewById(R.id.open_more_layout);
        closeMoreLayout = view.findViewById(R.id.close_more_layout);
        moreLayout = view.findViewById(R.id.more_layout);

        TextView save_btn = view.findViewById(R.id.save_btn);
        RelativeLayout id_card_front_layout = view.findViewById(R.id.id_card_front_layout);
        RelativeLayout id_card_reverse_layout = view.findViewById(R.id.id_card_reverse_layout);

        miracle_header_icon_layout.setOnClickListener(this);
        miracle_nickname_layout.setOnClickListener(this);
        miracle_sex_layout.setOnClickListener(this);
        miracle_phone_layout.setOnClickListener(this);
        miracle_birthday_layout.setOnClickListener(this);
        miracle_id_card_layout.setOnClickListener(this);
        miracle_nation_layout.setOnClickListener(this);
        miracle_address_layout.setOnClickListener(this);
        miracle_company_layout.setOnClickListener(this);
        miracle_postal_code_layout.setOnClickListener(this);
        miracle_backup_phone_layout.setOnClickListener(this);
        miracle_email_layout.setOnClickListener(this);
        miracle_tutor_layout.setOnClickListener(this);
        miracle_intro_layout.setOnClickListener(this);
        openMoreLayout.setOnClickListener(this);
        closeMoreLayout.setOnClickListener(this);
        posterImg1.setOnClickListener(this);
        posterImg2.setOnClickListener(this);
        posterImg3.setOnClickListener(this);
        posterImg4.setOnClickListener(this);
        id_card_front_layout.setOnClickListener(this);
        id_card_reverse_layout.setOnClickListener(this);

        // AKBL hides the title, the sex, birthday, ID-card, nation, company, postcode,
        // backup-phone, tutor and poster rows, the expand and collapse rows, and the save button.
        // save_btn gets no listener for this type.
        if (competitionType == CompeteConfig.AKBL_TYPE) {
            top_title_layout.setVisibility(View.GONE);
            miracle_sex_layout.setVisibility(View.GONE);
            miracle_birthday_layout.setVisibility(View.GONE);
            miracle_id_card_layout.setVisibility(View.GONE);
            miracle_nation_layout.setVisibility(View.GONE);
            miracle_company_layout.setVisibility(View.GONE);
            miracle_postal_code_layout.setVisibility(View.GONE);
            miracle_backup_phone_layout.setVisibility(View.GONE);
            miracle_tutor_layout.setVisibility(View.GONE);
            miracle_poster_layout.setVisibility(View.GONE);

            openMoreLayout.setVisibility(View.GONE);
            closeMoreLayout.setVisibility(View.GONE);

            save_btn.setVisibility(View.GONE);
        } else if (competitionType == CompeteConfig.PHB_TYPE) {
            save_btn.setOnClickListener(this);
            miracle_header_icon_layout.setVisibility(View.GONE);

            // In CHANGE_INFO the optional block is shown with no toggle. In SUBMIT_INFO it starts
            // collapsed, and hints appear for name, sex, phone and birthday, the same fields the
            // PHB rule in setSignUpCommitEnable requires.
            if (layoutType == LAYOUT_TYPE_CHANGE_INFO) {
                openMoreLayout.setVisibility(View.GONE);
                closeMoreLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            } else if (layoutType == LAYOUT_TYPE_SUBMIT_INFO) {
                openMoreLayout.setVisibility(View.VISIBLE);
                closeMoreLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);

                name_hint_tv.setVisibility(View.VISIBLE);
                sex_hint_tv.setVisibility(View.VISIBLE);
                phone_hint_tv.setVisibility(View.VISIBLE);
                birthday_hint_tv.setVisibility(View.VISIBLE);
            }

            // Gives both card frames the computed height and leaves their width to the layout. The
            // casts assume that both frames sit inside a LinearLayout in the layout file.
            LinearLayout.LayoutParams front_params = (LinearLayout.LayoutParams) id_card_front_layout.getLayoutParams();
            front_params.height = imgH;
            LinearLayout.LayoutParams reverse_params = (LinearLayout.LayoutParams) id_card_reverse_layout.getLayoutParams();
            reverse_params.height = imgH;
        } else if (competitionType == CompeteConfig.SGLS_TYPE) {
            save_btn.setOnClickListener(this);
            miracle_header_icon_layout.setVisibility(View.GONE);
            miracle_id_card_layout.setVisibility(View.GONE);

            RelativeLayout miracle_grade_layout = view.findViewById(R.id.miracle_grade_layout);
            RelativeLayout miracle_school_layout = view.findViewById(R.id.miracle_school_layout);
            TextView school_hint_tv = view.findViewById(R.id.school_hint_tv);
            miracle_info_school = view.findViewById(R.id.miracle_info_school);
            TextView grade_hint_tv = view.findViewById(R.id.grade_hint_tv);
            miracle_info_grade = view.findViewById(R.id.miracle_info_grade);
            miracle_grade_layout.setVisibility(View.VISIBLE);
            miracle_school_layout.setVisibility(View.VISIBLE);

            if (layoutType == LAYOUT_TYPE_CHANGE_INFO) {
                openMoreLayout.setVisibility(View.GONE);
                closeMoreLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            } else if (layoutType == LAYOUT_TYPE_SUBMIT_INFO) {
                openMoreLayout.setVisibility(View.VISIBLE);
                closeMoreLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);

                name_hint_tv.setVisibility(View.VISIBLE);
                sex_hint_tv.setVisibility(View.VISIBLE);
                phone_hint_tv.setVisibility(View.VISIBLE);
                school_hint_tv.setVisibility(View.VISIBLE);
                grade_hint_tv.setVisibility(View.VISIBLE);
                birthday_hint_tv.setVisibility(View.VISIBLE);
            }

            miracle_info_grade.setOnClickListener(this);
            miracle_info_school.setOnClickListener(this);
            miracle_school_layout.setOnClickListener(this);
            miracle_grade_layout.setOnClickListener(this);
        } else if (competitionType == CompeteConfig.XGZ_TYPE) {
            // 不显示头像
            miracle_header_icon_layout.setVisibility(View.GONE);
            // 不显示生日
            miracle_birthday_layout.setVisibility(View.GONE);
            // XGZ reveals the hotel price, ticket price and ticket count rows, plus rows for
            // musical type, province, school and ID number. The category label is retitled to the
            // performance group.
            view.findViewById(R.id.xgz_hotel_money).setVisibility(View.VISIBLE);
            view.findViewById(R.id.xgz_ticket_money).setVisibility(View.VISIBLE);
            view.findViewById(R.id.xgz_ticket_num_money).setVisibility(View.VISIBLE);
            save_btn.setOnClickListener(this);

            TextView title = view.findViewById(R.id.miracle_category_text);
            title.setText("展演组别");
            RelativeLayout musical_type_layout = view.findViewById(R.id.miracle_xgz_musical_layout);
            RelativeLayout provnice_type_layout = view.findViewById(R.id.miracle_province_layout);
            RelativeLayout miracle_school_layout = view.findViewById(R.id.miracle_school_layout);
            RelativeLayout miracle_id_number_layout = view.findViewById(R.id.miracle_id_number_layout);
            hotel290 = view.findViewById(R.id.xgz_hotel_money_290);
            hotel240 = view.findViewById(R.id.xgz_hotel_money_240);
            hotel200 = view.findViewById(R.id.xgz_hotel_money_200);
            ticket180 = view.findViewById(R.id.xgz_ticket_money_180);
            ticket280 = view.findViewById(R.id.xgz_ticket_money_280);
            ticket380 = view.findViewById(R.id.xgz_ticket_money_380);
            ticket480 = view.findViewById(R.id.xgz_ticket_money_480);

            // Each hotel and ticket option starts grey, meaning unselected. setUserInfo later
            // repaints full hotels and the saved choices.
            hotel290.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            hotel240.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            hotel200.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            ticket180.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            ticket280.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            ticket380.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
            ticket480.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));

            ticketNum = view.findViewById(R.id.xgz_ticket_num_text);

            musicType = view.findViewById(R.id.miracle_info_xgz_musical);
            provnice = view.findViewById(R.id.miracle_info_province);
            TextView school_hint_tv = view.findViewById(R.id.school_hint_tv);
            infoIdNumber = view.findViewById(R.id.miracle_info_id_number);
            miracle_info_school = view.findViewById(R.id.miracle_info_school);
            miracle_school_layout.setVisibility(View.VISIBLE);
            miracle_id_number_layout.setVisibility(View.VISIBLE);
            musical_type_layout.setVisibility(View.VISIBLE);
            provnice_type_layout.setVisibility(View.VISIBLE);

            // 不论layoutType为何，均不显示查看更多
            openMoreLayout.setVisibility(View.GONE);
            closeMoreLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            // Hotel, ticket and ticket-count taps, and the musical-type row itself, are bound only
            // in SUBMIT_INFO, so in CHANGE_INFO those choices can be seen but not changed. The
            // musical-type text view below is bound in both layouts.
            if (layoutType == LAYOUT_TYPE_SUBMIT_INFO) {
                name_hint_tv.setVisibility(View.VISIBLE);
                sex_hint_tv.setVisibility(View.VISIBLE);
                phone_hint_tv.setVisibility(View.VISIBLE);
                school_hint_tv.setVisibility(View.VISIBLE);

                hotel200.setOnClickListener(this);
                hotel240.setOnClickListener(this);
                hotel290.setOnClickListener(this);

                ticket180.setOnClickListener(this);
                ticket280.setOnClickListener(this);
                ticket380.setOnClickListener(this);
                ticket480.setOnClickListener(this);

                view.findViewById(R.id.xgz_ticket_num_text1).setOnClickListener(this);
                view.findViewById(R.id.xgz_ticket_num_text2).setOnClickListener(this);

                musical_type_layout.setOnClickListener(this);
            }
            // School, ID number, province and musical-type text are tappable in both XGZ layouts.
            // A province tap opens the same address screen as the address row.
            miracle_info_school.setOnClickListener(this);
            miracle_school_layout.setOnClickListener(this);
            miracle_id_number_layout.setOnClickListener(this);
            infoIdNumber.setOnClickListener(this);
            provnice_type_layout.setOnClickListener(this);
            musicType.setOnClickListener(this);
            provnice.setOnClickListener(this);
        }
    }

    /**
     * Copies the bean into the views. It runs once with the empty bean from initData and again for
     * each bean given to loadSuccess. Fields shared by all types come first, then either the AKBL
     * portrait or the other types' extra fields, then the posters. The submit state is recomputed
     * even when the bean is null.
     */
    public void setUserInfo() {
        if (miracleUserInfoBean != null) {
            ViewSetDataUtil.setTextViewData(miracleInfoNickName, miracleUserInfoBean.getName(), "");
            ViewSetDataUtil.setTextViewData(miracleInfoPhone, miracleUserInfoBean.getTel(), "");
            setAddressInfo(miracleUserInfoBean.getAddr());
            ViewSetDataUtil.setTextViewData(miracleInfoEmail, miracleUserInfoBean.getEMail(), "");
            ViewSetDataUtil.setTextViewData(miracleInfoIntro, miracleUserInfoBean.getDesc(),
                    getString(R.string.personal_info_default_intro_str));
            if (CompeteConfig.isAkblCompeteType(competitionType)) {
                ViewSetDataUtil.setCircleHeaderImageViewData(mContext, miracleInfoIcon, miracleUserInfoBean.getPortrait(), true);
            } else {
                setSex();
                // A negative category means none is set and leaves the category row untouched. The
                // ID-card hint shows for any category except 2, matching setSignUpCommitEnable,
                // which waives the card photos for category 2.
                if (miracleUserInfoBean.getCategory() >= 0) {
                    //此处展示增加信息提醒
                    if (miracleUserInfoBean.getCategory() != 2 && layoutType == LAYOUT_TYPE_SUBMIT_INFO) {
                        idCardHintTv.setVisibility(View.VISIBLE);
                    }
                    ViewSetDataUtil.setTextViewData(miracleInfoCategory, CompeteConfig.getCompetetionGroupText(competitionType,
                            miracleUserInfoBean.getCategory()), "");
                }

                ViewSetDataUtil.setTextViewData(miracleInfoBirthday, miracleUserInfoBean.getBirthDate(), "");
                ViewSetDataUtil.setTextViewData(miracleInfoNation, miracleUserInfoBean.getNation(), "");
                ViewSetDataUtil.setTextViewData(miracleInfoCompany, miracleUserInfoBean.getCompany(), "");
                ViewSetDataUtil.setTextViewData(miracleInfoPostcode, miracleUserInfoBean.getPostcode(), "");
                ViewSetDataUtil.setTextViewData(miracleInfoBackupPhone, miracleUserInfoBean.getTelBackup(), "");
                ViewSetDataUtil.setTextViewData(miracleInfoTutor, miracleUserInfoBean.getTutor(), "");
                ViewSetDataUtil.setTextViewData(miracle_info_grade, miracleUserInfoBean.getGrade(), "");
                ViewSetDataUtil.setTextViewData(miracle_info_school, miracleUserInfoBean.getSchool(), "");
                // XGZ-only fields. The musical type is written only for a nonzero devicetype, so 0
                // keeps whatever text the layout shows.
                if (competitionType == CompeteConfig.XGZ_TYPE) {
                    if (miracleUserInfoBean.getDevicetype() != 0) {
                        musicType.setText(CompeteConfig.getMusicalName(miracleUserInfoBean.getDevicetype()));
                    }
                    ticketNum.setText(String.valueOf(miracleUserInfoBean.ticketnum));
                    ViewSetDataUtil.setTextViewData(infoIdNumber, miracleUserInfoBean.getIdcard(), "");
                    // A fullroom entry with status 1 marks a hotel as full: id 1 maps to hotel290,
                    // 2 to hotel240 and 3 to hotel200. The option is disabled and painted
                    // night_140. The click handlers test isEnabled, so a full option keeps that
                    // colour instead of going back to grey when another option is chosen.
                    if (miracleUserInfoBean.fullroom != null) {
                        for (XgzFullroom xgz : miracleUserInfoBean.fullroom) {
                            if (xgz != null) {
                                if ((xgz.id == 1 && xgz.status == 1)) {
                                    hotel290.setEnabled(false);
                                    hotel290.setBackgroundColor(getResources().getColor(R.color.night_140));
                                    hotel290.setTextColor(getResources().getColor(R.color.color_white));
                                } else if ((xgz.id == 2 && xgz.status == 1)) {
                                    hotel240.setEnabled(false);
                                    hotel240.setBackgroundColor(getResources().getColor(R.color.night_140));
                                    hotel240.setTextColor(getResources().getColor(R.color.color_white));
                                } else if ((xgz.id == 3 && xgz.status == 1)) {
                                    hotel200.setEnabled(false);
                                    hotel200.setBackgroundColor(getResources().getColor(R.color.night_140));
                                    hotel200.setTextColor(getResources().getColor(R.color.color_white));
                                }
                            }
                        }
                    }
                    // roomtype 1 to 3 and tickettype 1 to 4 follow the order of the option views,
                    // and the saved choice is painted dark with white text. A value of 0 repaints
                    // nothing.
                    if (miracleUserInfoBean.roomtype == 1) {
                        hotel290.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        hotel290.setTextColor(getResources().getColor(R.color.color_white));
                    } else if (miracleUserInfoBean.roomtype == 2) {
                        hotel240.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        hotel240.setTextColor(getResources().getColor(R.color.color_white));
                    } else if (miracleUserInfoBean.roomtype == 3) {
                        hotel200.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        hotel200.setTextColor(getResources().getColor(R.color.color_white));
                    }
                    if (miracleUserInfoBean.tickettype == 1) {
                        ticket180.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        ticket180.setTextColor(getResources().getColor(R.color.color_white));
                    } else if (miracleUserInfoBean.tickettype == 2) {
                        ticket280.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        ticket280.setTextColor(getResources().getColor(R.color.color_white));
                    } else if (miracleUserInfoBean.tickettype == 3) {
                        ticket380.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        ticket380.setTextColor(getResources().getColor(R.color.color_white));
                    } else if (miracleUserInfoBean.tickettype == 4) {
                        ticket480.setBackgroundColor(getResources().getColor(R.color.color_333333));
                        ticket480.setTextColor(getResources().getColor(R.color.color_white));
                    }
                }
                // A card flag of 1 means the photo is on the server: the plus icon is hidden and
                // the hint reads "uploaded". Any other value shows the plus icon and the prompt
                // for a hand-held front or reverse photo.
                if (miracleUserInfoBean.getIdCardFront() == 1) {
                    addIdCardFrontIv.setVisibility(View.GONE);
                    idCardFrontHint.setText("已上传");
                } else {
                    addIdCardFrontIv.setVisibility(View.VISIBLE);
                    idCardFrontHint.setText("手持身份证正面");
                }
                if (miracleUserInfoBean.getIdCardReverse() == 1) {
                    addIdCardReverseIv.setVisibility(View.GONE);
                    idCardReverseHint.setText("已上传");
                } else {
                    addIdCardReverseIv.setVisibility(View.VISIBLE);
                    idCardReverseHint.setText("手持身份证反面");
                }
            }
            // Posters are drawn for every type, although the poster row is hidden for AKBL.
            showPosterImg();
        }
        setSignUpCommitEnable();
    }

    /**
     * 设置提交报名按钮是否可点
     */
    private void setSignUpCommitEnable() {
        // The submit button belongs to SignUpActivity, so other hosts get no change. In each rule
        // the first line sets the flag and every later line can only clear it, so the result is
        // the AND of all checks. Example: a PHB entrant with category 0, a name, gender 1, a phone
        // and a birthday, but only the front photo, ends disabled.
        if (mContext instanceof SignUpActivity) {
            boolean isEnable = false;
            if (competitionType == CompeteConfig.PHB_TYPE) {
                // PHB with no bean at all leaves the button enabled.
                if (miracleUserInfoBean == null) {
                    isEnable = true;
                } else {
                    isEnable = StringUtil.isEmpty(miracleUserInfoBean.getName()) ? false : true;
                    isEnable = miracleUserInfoBean.getGender() < 0 ? false : isEnable;
                    isEnable = StringUtil.isEmpty(miracleUserInfoBean.getTel()) ? false : isEnable;
                    isEnable = StringUtil.isEmpty(miracleUserInfoBean.getBirthDate()) ? false : isEnable;
                    // Category 2 skips the photo requirement. Any other category needs both
                    // getIdCardFront and getIdCardReverse to equal 1.
                    if (miracleUserInfoBean.getCategory() == 2) {
                        // 无需上传身份证照片
                    } else {
                        isEnable = miracleUserInfoBean.getIdCardFront() == 1
                                && miracleUserInfoBean.getIdCardReverse() == 1
                                ? isEnable : false;
                    }
                }
            } else if (competitionType == CompeteConfig.SGLS_TYPE) {
                // SGLS requires a name, a gender of 0 or more, a phone, a birthday, a grade and a
                // school. The bean is read without a null test; after initData it is never null,
                // because loadSuccess ignores null.
                isEnable = !StringUtil.isEmpty(miracleUserInfoBean.getName());
                isEnable = miracleUserInfoBean.getGender() < 0 ? false : isEnable;
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getTel()) ? false : isEnable;
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getBirthDate()) ? false : isEnable;
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getGrade()) ? false : isEnable;
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getSchool()) ? false : isEnable;
            } else if (competitionType == CompeteConfig.XGZ_TYPE) {
                // 需要填写的内容：
                isEnable = !StringUtil.isEmpty(miracleUserInfoBean.getName());
                isEnable = miracleUserInfoBean.getGender() < 0 ? false : isEnable;
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getTel()) ? false : isEnable;
                // 填写学校
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getSchool()) ? false : isEnable;
                // 填写地址
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getAddr()) ? false : isEnable;
                // 填写身份证号
                isEnable = StringUtil.isEmpty(miracleUserInfoBean.getIdcard()) ? false : isEnable;
                // 选择乐器类型
                isEnable = miracleUserInfoBean.getDevicetype() <= 0 ? false : isEnable;

                // XGZ also requires both ID-card photos, in addition to name, gender, phone,
                // school, address, ID number and a musical type above 0. Birthday, which is hidden
                // in the XGZ layout, is not checked.
                isEnable = miracleUserInfoBean.getIdCardFront() == 1
                        && miracleUserInfoBean.getIdCardReverse() == 1
                        ? isEnable : false;
            } else {
                // Any other type, AKBL included, never blocks submission.
                isEnable = true;
            }
            ((SignUpActivity) mContext).signup_commit_or_pay.setEnabled(isEnable);
        }
    }

    /**
     * Shows a province-city-district address joined without separators: in the province view for
     * XGZ, and in the address view otherwise. The split limit of 3 keeps further dashes in the
     * last part, so "A-B-C-D" becomes A, B and C-D and is shown as "ABC-D". An empty address, or
     * one without a dash, leaves the view unchanged.
     */
    private void setAddressInfo(String addressString) {
        // 拆分地址中以"-"分隔的省市区并拼接显示
        if (!StringUtil.isEmpty(addressString) && addressString.contains("-")) {
            String[] addrs = addressString.split("-", 3);
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : addrs
                    ) {
                stringBuilder.append(str);
            }
            if (competitionType == CompeteConfig.XGZ_TYPE) {
                provnice.setText(stringBuilder.toString());
            } else
                miracleInfoAddress.setText(stringBuilder.toString());
            stringBuilder.setLength(0);
        }
    }

    /**
     * Makes sure a non-null bean exists before the first draw, so setUserInfo and the click
     * handlers can dereference it. It then asks the presenter for data twice, once with each flag
     * value; a non-null result given to loadSuccess replaces this placeholder.
     */
    private void initData() {
        if (miracleUserInfoBean == null) {
            miracleUserInfoBean = new MiracleUserInfoBean();
        }
        setUserInfo();
        mFragmentPresenter.initData(competitionType, true);
        mFragmentPresenter.initData(competitionType, false);
    }

    /**
     * One switch for each view bound to this handler. A row layout and its inner text view share a
     * case, so tapping either one does the same thing. Edits update the bean and the view
     * together, and edits to required fields also rerun setSignUpCommitEnable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // me_layout_header_icon shares the portrait case. Portrait and card taps set
            // currentUploadType first, because onActivityResult and the upload callback have no
            // other record of which picture was picked.
            case R.id.me_layout_header_icon:
            case R.id.miracle_info_icon:
                currentUploadType = 1;
                uploadPic();
                break;
            // The save button only finishes the host activity and sends no data of its own.
            case R.id.save_btn:
                ((BaseFragmentActivity) mContext).finish();
                break;

            case R.id.miracle_nickname_layout:
            case R.id.miracle_info_nickname:
                // A null AlbumSet leaves the bean unchanged. Otherwise the entered text, carried
                // in getCreateName, goes to both the bean and the view, and the submit state is
                // rechecked because a name is required for each type that gates the button.
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        3, competitionType,
                        "修改姓名", miracleUserInfoBean.getName(),
                        12, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setName(albumSet.getCreateName());
                                    miracleInfoNickName.setText(albumSet.getCreateName());
                                    setSignUpCommitEnable();
                                }
                            }
                        }
                );
                break;

            // The musical-type picker lives in SignUpActivity; outside that host the tap does
            // nothing. onEvent handles CHANGE_MIRACLE_MUSICAL_SELECT, which carries the chosen
            // name as a String.
            case R.id.miracle_xgz_musical_layout:
            case R.id.miracle_info_xgz_musical:
                if (mContext instanceof SignUpActivity) {
                    ((SignUpActivity) mContext).invokeMusicalSelector();
                }
                break;
            case R.id.miracle_sex_layout:
            case R.id.miracle_info_sex:
                // The sex dialog returns an int that is written straight into the bean; setSex
                // then labels it, but only 0 and 1 have labels.
                ChangeSexDialog.newInstance().showView(getChildFragmentManager(), competitionType, miracleUserInfoBean.getGender(),
                        new ChangeSexDialog.OnDialogButtonListener() {

                            @Override
                            public void onClickButton(int sex) {
                                miracleUserInfoBean.setGender(sex);
                                setSex();
                                setSignUpCommitEnable();
                            }
                        }
                );
                break;
            case R.id.miracle_phone_layout:
            case R.id.miracle_info_phone:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        6, competitionType,
                        "修改手机号", miracleUserInfoBean.getTel(),
                        11, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setTel(albumSet.getCreateName());
                                    miracleInfoPhone.setText(albumSet.getCreateName());
                                    setSignUpCommitEnable();
                                }
                            }
                        });
                break;
            // An empty date from the birthday dialog is ignored, and the close listener does
            // nothing, so the old birthday stays in both the bean and the view.
            case R.id.miracle_birthday_layout:
            case R.id.miracle_info_birthday:
                ChangeBirthdayOrAddressDialog.newInstance().showView(getChildFragmentManager(), false, miracleUserInfoBean.getBirthDate(), competitionType,
                        new ChangeBirthdayOrAddressDialog.OnDialogClickChildCityButtonListener() {

                            @Override
                            public void onClickChildCityButton(String date) {
                                if (!TextUtils.isEmpty(date)) {
                                    miracleUserInfoBean.setBirthDate(date);
                                    miracleInfoBirthday.setText(date);
                                    setSignUpCommitEnable();
                                }
                            }
                        }, new ChangeBirthdayOrAddressDialog.OnDialogCloseButtonListener() {

                            @Override
                            public void onClickCloseButton() {
                            }
                        });
                break;

            // Province and address taps open ChangeAddressInfoFragment with the current address,
            // or an empty string if there is none. In SignUpActivity it goes into the full-screen
            // container after setIsback(false). Elsewhere it goes into R.id.container of this
            // fragment's manager, and the tap is dropped if there is no manager. onEvent takes the
            // result from CHANGE_MIRACLE_ADDRESS_SUCCESS.
            case R.id.miracle_province_layout:
            case R.id.miracle_info_province:
            case R.id.miracle_address_layout:
            case R.id.miracle_info_address:
                String addressStr = miracleUserInfoBean.getAddr();
                addressStr = StringUtil.isEmpty(addressStr) ? "" : addressStr;
                ChangeAddressInfoFragment fragment = ChangeAddressInfoFragment.invokeFragment(competitionType, addressStr, layoutType);
                if (mContext instanceof SignUpActivity) {
                    ((SignUpActivity) mContext).setIsback(false);
                    AppUtil.addFrament(R.id.signup_content_fullscreen,
                            ((FragmentActivity) mContext).getSupportFragmentManager(),
                            fragment, true);
                } else {
                    FragmentManager manager = getFragmentManager();
                    if (manager == null) {
                        return;
                    }
                    AppUtil.addFrament(R.id.container, manager, fragment, true);
                }
                break;
            case R.id.miracle_grade_layout:
            case R.id.miracle_info_grade:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        17, competitionType,
                        "修改年级", miracleUserInfoBean.getGrade(),
                        30, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setGrade(albumSet.getCreateName());
                                    miracle_info_grade.setText(albumSet.getCreateName());
                                    setSignUpCommitEnable();
                                }
                            }
                        });
                break;
            case R.id.miracle_school_layout:
            case R.id.miracle_info_school:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        18, competitionType,
                        "修改学校", miracleUserInfoBean.getSchool(),
                        30, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setSchool(albumSet.getCreateName());
                                    miracle_info_school.setText(albumSet.getCreateName());
                                    setSignUpCommitEnable();
                                }
                            }
                        });
                break;
            // The ID number is required for XGZ, so the submit state is rechecked after it
            // changes.
            case R.id.miracle_id_number_layout:
            case R.id.miracle_info_id_number:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        20, competitionType,
                        "修改身份证号", String.valueOf(miracleUserInfoBean.getIdcard()),
                        17, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setIdcard(albumSet.getCreateName());
                                    infoIdNumber.setText(albumSet.getCreateName());
                                    setSignUpCommitEnable();
                                }
                            }
                        });
                break;
            // The front and reverse taps use upload types 9 and 10. Those values later pick the
            // card crop ratio and the 700 px compress width, and they skip the local cache.
            case R.id.id_card_front_layout:
                currentUploadType = 9;
                uploadPic();
                break;
            case R.id.id_card_reverse_layout:
                currentUploadType = 10;
                uploadPic();
                break;
            // The hotel options act as a single choice that can be cleared. The other two are
            // reset to grey, or to night_140 if disabled as full, and then setRoomType toggles the
            // tapped id. The tapped view is painted dark when selected or grey when cleared.
            // Example: with roomtype 1, tapping 290 again gives 0, shows all three in grey and
            // sends 0 to the presenter.
            case R.id.xgz_hotel_money_290:
                hotel200.setBackgroundColor(getResources().getColor(hotel200.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel200.setTextColor(getResources().getColor(hotel200.isEnabled() ? R.color.color_999999 : R.color.color_white));
                hotel240.setBackgroundColor(getResources().getColor(hotel240.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel240.setTextColor(getResources().getColor(hotel240.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setRoomType(1);
                if (miracleUserInfoBean.roomtype == 0) {
                    hotel290.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    hotel290.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    hotel290.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    hotel290.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterRoomType(competitionType, miracleUserInfoBean.roomtype);
                break;
            // Same pattern for hotel id 2, resetting the 200 and 290 options.
            case R.id.xgz_hotel_money_240:
                hotel200.setBackgroundColor(getResources().getColor(hotel200.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel200.setTextColor(getResources().getColor(hotel200.isEnabled() ? R.color.color_999999 : R.color.color_white));
                hotel290.setBackgroundColor(getResources().getColor(hotel290.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel290.setTextColor(getResources().getColor(hotel290.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setRoomType(2);
                if (miracleUserInfoBean.roomtype == 0) {
                    hotel240.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    hotel240.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    hotel240.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    hotel240.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterRoomType(competitionType, miracleUserInfoBean.roomtype);
                break;
            // Same pattern for hotel id 3, resetting the 240 and 290 options.
            case R.id.xgz_hotel_money_200:
                hotel240.setBackgroundColor(getResources().getColor(hotel240.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel240.setTextColor(getResources().getColor(hotel240.isEnabled() ? R.color.color_999999 : R.color.color_white));
                hotel290.setBackgroundColor(getResources().getColor(hotel290.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                hotel290.setTextColor(getResources().getColor(hotel290.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setRoomType(3);
                if (miracleUserInfoBean.roomtype == 0) {
                    hotel200.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    hotel200.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    hotel200.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    hotel200.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterRoomType(competitionType, miracleUserInfoBean.roomtype);
                break;
            // The ticket options follow the hotel pattern with four ids. When the tapped type was
            // already chosen, setTicketType clears it, and setXgzTicketNum(false, false) then sees
            // type 0 and resets the count to 0. Example: with tickettype 1 and ticketnum 3,
            // tapping 180 again gives type 0 and count 0, and all four options are grey.
            case R.id.xgz_ticket_money_180:
                ticket280.setBackgroundColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket280.setTextColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket380.setBackgroundColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket380.setTextColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket480.setBackgroundColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket480.setTextColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setTicketType(1);
                if (miracleUserInfoBean.tickettype == 0) {
                    ticket180.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    ticket180.setTextColor(getResources().getColor(R.color.color_999999));
                    setXgzTicketNum(false, false);
                } else {
                    ticket180.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    ticket180.setTextColor(getResources().getColor(R.color.color_white));
                }
                // The tapped type id is sent to the presenter whether this tap selected the option
                // or cleared it.
                mFragmentPresenter.upLoadSignUpPosterTicketType(competitionType, 1);
                break;
            case R.id.xgz_ticket_money_280:
                ticket180.setBackgroundColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket180.setTextColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket380.setBackgroundColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket380.setTextColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket480.setBackgroundColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket480.setTextColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setTicketType(2);
                if (miracleUserInfoBean.tickettype == 0) {
                    ticket280.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    ticket280.setTextColor(getResources().getColor(R.color.color_999999));
                    setXgzTicketNum(false, false);
                } else {
                    ticket280.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    ticket280.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterTicketType(competitionType, 2);
                break;
            case R.id.xgz_ticket_money_380:
                ticket180.setBackgroundColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket180.setTextColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket280.setBackgroundColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket280.setTextColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket480.setBackgroundColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket480.setTextColor(getResources().getColor(ticket480.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setTicketType(3);
                if (miracleUserInfoBean.tickettype == 0) {
                    ticket380.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    ticket380.setTextColor(getResources().getColor(R.color.color_999999));
                    setXgzTicketNum(false, false);
                } else {
                    ticket380.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    ticket380.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterTicketType(competitionType, 3);
                break;
            case R.id.xgz_ticket_money_480:
                ticket180.setBackgroundColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket180.setTextColor(getResources().getColor(ticket180.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket280.setBackgroundColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket280.setTextColor(getResources().getColor(ticket280.isEnabled() ? R.color.color_999999 : R.color.color_white));
                ticket380.setBackgroundColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_EDEDED : R.color.night_140));
                ticket380.setTextColor(getResources().getColor(ticket380.isEnabled() ? R.color.color_999999 : R.color.color_white));
                setTicketType(4);
                if (miracleUserInfoBean.tickettype == 0) {
                    ticket480.setBackgroundColor(getResources().getColor(R.color.color_EDEDED));
                    ticket480.setTextColor(getResources().getColor(R.color.color_999999));
                    setXgzTicketNum(false, false);
                } else {
                    ticket480.setBackgroundColor(getResources().getColor(R.color.color_333333));
                    ticket480.setTextColor(getResources().getColor(R.color.color_white));
                }
                mFragmentPresenter.upLoadSignUpPosterTicketType(competitionType, 4);
                break;
            // The minus and plus controls change the count only after a ticket type has been
            // chosen. Without one, they only show a prompt to pick a concert ticket type.
            case R.id.xgz_ticket_num_text1:
                setXgzTicketNum(false, true);
                break;
            case R.id.xgz_ticket_num_text2:
                setXgzTicketNum(true, true);
                break;
            // Expands the optional block and swaps the toggle rows. The scroll is posted 100 ms
            // later so the newly visible block has been laid out. scrollTo then uses the block's
            // on-screen y position as the scroll offset.
            case R.id.open_more_layout:
                moreLayout.setVisibility(View.VISIBLE);
                openMoreLayout.setVisibility(View.GONE);
                closeMoreLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int[] location = new int[2];
                        moreLayout.getLocationOnScreen(location);
                        miracle_scrollview.scrollTo(0, location[1]);
                    }
                }, 100);
                break;
            case R.id.close_more_layout:
                moreLayout.setVisibility(View.GONE);
                openMoreLayout.setVisibility(View.VISIBLE);
                closeMoreLayout.setVisibility(View.GONE);
                break;

            // Nation, company, postcode, backup phone, email and tutor are optional. Their dialogs
            // update the bean and the view but do not recheck the submit button.
            case R.id.miracle_nation_layout:
            case R.id.miracle_info_nation:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        11, competitionType,
                        "修改民族", miracleUserInfoBean.getNation(),
                        20, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setNation(albumSet.getCreateName());
                                    miracleInfoNation.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_company_layout:
            case R.id.miracle_info_company:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        12, competitionType,
                        "修改工作单位", miracleUserInfoBean.getCompany(),
                        50, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setCompany(albumSet.getCreateName());
                                    miracleInfoCompany.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_postal_code_layout:
            case R.id.miracle_info_postal_code:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        13, competitionType,
                        "修改邮编", miracleUserInfoBean.getPostcode(),
                        6, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setPostcode(albumSet.getCreateName());
                                    miracleInfoPostcode.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_backup_phone_layout:
            case R.id.miracle_info_backup_phone:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        14, competitionType,
                        "修改备用联系人电话", miracleUserInfoBean.getTelBackup(),
                        11, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setTelBackup(albumSet.getCreateName());
                                    miracleInfoBackupPhone.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_email_layout:
            case R.id.miracle_info_email:
                // A null email is passed to the dialog as an empty string.
                String emailStr = miracleUserInfoBean.getEMail();
                emailStr = StringUtil.isEmpty(emailStr) ? "" : emailStr;
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        8, competitionType,
                        "修改邮箱", emailStr, 1000, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setEMail(albumSet.getCreateName());
                                    miracleInfoEmail.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_tutor_layout:
            case R.id.miracle_info_tutor:
                RecordSetDialog.newInstance().showView(getChildFragmentManager(),
                        15, competitionType,
                        "修改指导老师", miracleUserInfoBean.getTutor(),
                        12, null,
                        new RecordSetDialog.OnDialogRightButtonListener() {

                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (albumSet != null) {
                                    miracleUserInfoBean.setTutor(albumSet.getCreateName());
                                    miracleInfoTutor.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.miracle_intro_layout:
            case R.id.miracle_info_intro:
                // The intro editor is a full-screen UserIntroFragment that receives the entrant's
                // uid, the current text and competitionType, and it is placed the same way as the
                // address screen. onEvent accepts the reply only when both uid and type match.
                String descStr = miracleUserInfoBean.getDesc();
                descStr = StringUtil.isEmpty(descStr) ? "" : descStr;
                UserIntroFragment introFragment = UserIntroFragment.invokeFragment(miracleUserInfoBean.getUid(), descStr, competitionType);
                if (mContext instanceof SignUpActivity) {
                    ((SignUpActivity) mContext).setIsback(false);
                    AppUtil.addFrament(R.id.signup_content_fullscreen,
                            ((FragmentActivity) mContext).getSupportFragmentManager(),
                            introFragment, true);
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    AppUtil.addFrament(R.id.container, fragmentManager, introFragment, true);
                }
                break;
            // Poster taps record the slot and then ask the host for storage permission with type
            // 2. customPermissionsGranted opens the image chooser for that type. Slots 1 to 3
            // replace a shown poster, and slot 0 adds new ones.
            case R.id.poster_img_two:
                selectPosterImg = 1;
                ((BaseFragmentActivity) mContext).storageTask(2);
                break;
            case R.id.poster_img_three:
                selectPosterImg = 2;
                ((BaseFragmentActivity) mContext).storageTask(2);
                break;
            case R.id.poster_img_four:
                selectPosterImg = 3;
                ((BaseFragmentActivity) mContext).storageTask(2);
                break;
            case R.id.poster_img_one:
                selectPosterImg = 0;
                ((BaseFragmentActivity) mContext).storageTask(2);
                break;

        }
    }

    /**
     * Toggles the hotel choice: the current id clears it to 0, and any other id replaces it.
     * Example: with roomtype 2, setRoomType(2) gives 0 and setRoomType(3) gives 3.
     */
    private void setRoomType(int typeId) {
        if (miracleUserInfoBean != null) {
            if (typeId == miracleUserInfoBean.roomtype) {
                miracleUserInfoBean.roomtype = 0;
            } else {
                miracleUserInfoBean.roomtype = typeId;
            }
        }
    }

    /**
     * Same toggle for tickets. When it clears, it also refreshes the count label and sends the
     * current count; the caller's setXgzTicketNum then zeroes that count.
     */
    private void setTicketType(int typeId) {
        if (miracleUserInfoBean != null) {
            if (miracleUserInfoBean.tickettype == typeId) {
                miracleUserInfoBean.tickettype = 0;
                ticketNum.setText(String.valueOf(miracleUserInfoBean.ticketnum));
                mFragmentPresenter.upLoadSignUpPosterTicketNum(competitionType, miracleUserInfoBean.ticketnum);
            } else {
                miracleUserInfoBean.tickettype = typeId;
            }
        }
    }

    /**
     * Adjusts the ticket count and sends it to the presenter. isClick is false after a type change
     * and true for the minus and plus taps, and isAdd picks the direction. With no type chosen, a
     * type-change call resets the count to 0, while a tap only shows a prompt.
     */
    private void setXgzTicketNum(boolean isAdd, boolean isClick) {
        // ticketNum is looked up only in the XGZ branch, so other types stop at this null test.
        if (miracleUserInfoBean != null && ticketNum != null) {
            if (miracleUserInfoBean.tickettype == 0) {
                if (!isClick) {
                    miracleUserInfoBean.ticketnum = 0;
                    ticketNum.setText(String.valueOf(miracleUserInfoBean.ticketnum));
                    mFragmentPresenter.upLoadSignUpPosterTicketNum(competitionType, 0);
                } else {
                    ToastUtils.instance().showTextToast("请选择音乐会门票类型");
                }
            } else {
                // The count has no upper cap and never goes below 0. Example: from 1, minus gives
                // 0; a further minus leaves 0 but still sends 0.
                if (isAdd) {
                    miracleUserInfoBean.ticketnum++;
                    ticketNum.setText(String.valueOf(miracleUserInfoBean.ticketnum));
                } else {
                    if (miracleUserInfoBean.ticketnum > 0) {
                        miracleUserInfoBean.ticketnum--;
                        ticketNum.setText(String.valueOf(miracleUserInfoBean.ticketnum));
                    }
                }
                mFragmentPresenter.upLoadSignUpPosterTicketNum(competitionType, miracleUserInfoBean.ticketnum);
            }
        }
    }

    /**
     * Only 0 and 1 get labels. A negative gender, which setSignUpCommitEnable treats as missing,
     * or any other value leaves the text as it was.
     */
    private void setSex() {
        switch (miracleUserInfoBean.getGender()) {
            case 0:
                miracleInfoSex.setText("女");
                break;

            case 1:
                miracleInfoSex.setText("男");
                break;

        }
    }

    /**
     * Starts the pick chain by asking the host for storage and camera permission with code 13;
     * nothing happens if the host is not a BaseFragmentActivity. onActivityResult later reads
     * currentUploadType to tell which picture came back.
     */
    private void uploadPic() {
        if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).storageAndCameraTask(13);
        }
    }

    /**
     * Handles two results: request 0 is the raw pick, which is cropped next, and request 1 is the
     * crop, which is compressed next. Results other than RESULT_OK are ignored, and
     * currentUploadType keeps its value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // A null Intent is taken as a camera result, and its URI is read from
                    // PicChooseUtil; otherwise the album URI comes from the Intent.
                    Uri chooseUri = null;
                    if (data == null) {
                        chooseUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(mContext);
                    } else {
                        chooseUri = PicChooseUtil.getUriFromAlbumResultIntent(mContext, data);
                    }
                    if (currentUploadType == 9 || currentUploadType == 10) {
                        // 上传身份证正反面均是固定比例，此处固定一个大小
                        int width = VivaApplication.config.getWidth();
                        // Example: on a 1080 px screen the card crop is 1080 by 602, since 265 *
                        // 1080 / 475 = 602.5 truncates. The portrait passes 1, 1 and 150, 150
                        // instead.
                        int height = 265 * width / 475;
                        PicChooseUtil.cropPic((Activity) mContext, chooseUri, width, height, 720, 366,
                                1);
                    } else {
                        PicChooseUtil.cropPic((Activity) mContext, chooseUri, 1, 1, 150, 150,
                                1);
                    }
                    break;
                case 1:
                    // For the crop result, both the URI and the file path come from PicChooseUtil,
                    // not from the Intent.
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(mContext);
                    String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                    int width = 150;
                    if (currentUploadType == 9 || currentUploadType == 10) {
                        width = 700;
                    } else {
                        width = 150;
                    }
                    // The compress height follows the crop aspect that PicChooseUtil reports, with
                    // a width of 700 for card photos and 150 otherwise. If it reports 1:1, the
                    // height is 150; if it reports 1080:602, the height is 700 * 602 / 1080 = 390.
                    int height = width * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(mContext, uri,
                            path, false, 0, 4,
                            width, height);
                    break;
            }
        }
    }

    /**
     * Uploads the compressed bytes. The list needs at least one entry, because the first entry is
     * kept for the local cache.
     */
    public void onCompressCompleted(List<byte[]> bytes, int pic_type) {
        PicChooseUtil.uploadPic(mContext, bytes,
                pic_type, getHeadPortraitUpLoadFileCallBack(bytes.get(0)));
    }

    /**
     * Builds the upload callback. cacheData is the image written to local storage after a
     * successful upload that is not a card photo.
     */
    private PicChooseUtil.UpLoadFileCallBack getHeadPortraitUpLoadFileCallBack(
            final byte[] cacheData) {
        PicChooseUtil.UpLoadFileCallBack uplCallBack = new PicChooseUtil.UpLoadFileCallBack() {

            @Override
            public void UpLoadFileCallBack(JSONObject responseJson) {
                if (responseJson != null) {
                    // A code of 0 means success. Codes -12 and -13 post LOGIN_TOKE_FAILE with that
                    // code on EventBus. Any other code, or a null response, shows the image error
                    // toast, and UploadFileFial does nothing.
                    int code = responseJson.optInt("code", -1);
                    if (code == 0) {
                        try {
                            // The URL is taken from the first element of the data array, so an
                            // empty array leaves avatar empty and shows the error toast. A
                            // JSONException from a missing data array is caught and only printed.
                            JSONArray jsonArray = responseJson.getJSONArray("data");
                            String avatar = "";
                            for (int i = 0; i < jsonArray.length(); i++)
                                avatar = jsonArray.optString(0);
                            if (!TextUtils.isEmpty(avatar)) {
                                mFragmentPresenter.uploadHeaderIconUrl(competitionType, currentUploadType, avatar);
                                if (currentUploadType == 9 || currentUploadType == 10) {
                                    // 上传身份证照片，不需要本地化缓存到stet中
                                } else {
                                    // Portrait bytes are cached in external storage under
                                    // viva5/stet, in a file named by the MD5 of the URL, so the
                                    // same URL always maps to the same file name.
                                    File fe = new File(Environment.getExternalStorageDirectory(), "viva5");
                                    if (!fe.exists()) {
                                        fe.mkdir();
                                    }
                                    String sourceUri = new File(fe, "stet").getAbsolutePath();
                                    String key = MD5Util.getMD5(avatar);
                                    File file = new File(sourceUri, key);
                                    FileUtils.writeBytesToFile(file, cacheData);
                                }
                            } else {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == -12 || code == -13) {
                        EventBus.getDefault().post(new VivaApplicationEvent(
                                VivaEventID.LOGIN_TOKE_FAILE, code));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                }
            }

            @Override
            public void UploadFileFial() {

            }
        };
        return uplCallBack;
    }

    /**
     * Applies an uploaded URL by currentUploadType. Type 1 sets the portrait. Types 9 and 10 set
     * the front or reverse flag to 1, load the picture into its frame at imgW by imgH, hide the
     * plus icon and hint, and recheck the submit state. Other values, including -1, change
     * nothing. A missing bean is created first so the flag can be stored.
     */
    public void changeHeaderIconSuccess(String url) {
        Bundle options = new Bundle();
        options.putInt("width", imgW);
        options.putInt("height", imgH);
        if (miracleUserInfoBean == null) {
            miracleUserInfoBean = new MiracleUserInfoBean();
        }
        if (currentUploadType == 1) {
            miracleUserInfoBean.setPortrait(url);
            ViewSetDataUtil.setCircleHeaderImageViewData(mContext, miracleInfoIcon,
                    miracleUserInfoBean.getPortrait(), true);
        } else if (currentUploadType == 9) {
            // id card front
            miracleUserInfoBean.setIdCardFront(1);
            GlideUtil.loadImage(mContext, url, 0.1f, 0, miracleInfoIdCardFront, options);
            addIdCardFrontIv.setVisibility(View.GONE);
            idCardFrontHint.setVisibility(View.GONE);
            setSignUpCommitEnable();
        } else if (currentUploadType == 10) {
            // id card reverse
            miracleUserInfoBean.setIdCardReverse(1);
            GlideUtil.loadImage(mContext, url, 0.1f, 0, miracleInfoIdCardReverse, options);
            addIdCardReverseIv.setVisibility(View.GONE);
            idCardReverseHint.setVisibility(View.GONE);
            setSignUpCommitEnable();
        }
        options.clear();
    }

    /**
     * Draws the posters from the bean: posterImg2 to posterImg4 show list items 0 to 2 as far as
     * the list reaches. With three or more, the add slot is hidden and its click removed. The
     * title shows the count, for example (2/3), and a null list shows (0/3).
     */
    public void showPosterImg() {
        if (miracleUserInfoBean.posters != null) {
            poster_title.setText(String.format("上传海报，让更多的人认识你(%s/3)", miracleUserInfoBean.posters.size()));
            if (miracleUserInfoBean.posters.size() >= 3) {
                posterImg1.setVisibility(View.GONE);
                posterImg1.setOnClickListener(null);
            }
            if (miracleUserInfoBean.posters.size() >= 1) {
                GlideUtil.loadImage(mContext, miracleUserInfoBean.posters.get(0), 0f, R.color.color_f5f5f5, posterImg2, null);
                posterImg2.setVisibility(View.VISIBLE);
            }
            if (miracleUserInfoBean.posters.size() >= 2) {
                GlideUtil.loadImage(mContext, miracleUserInfoBean.posters.get(1), 0f, R.color.color_f5f5f5, posterImg3, null);
                posterImg3.setVisibility(View.VISIBLE);
            }
            if (miracleUserInfoBean.posters.size() >= 3) {
                GlideUtil.loadImage(mContext, miracleUserInfoBean.posters.get(2), 0f, R.color.color_f5f5f5, posterImg4, null);
                posterImg4.setVisibility(View.VISIBLE);
            }
        } else {
            poster_title.setText(String.format("上传海报，让更多的人认识你(%s/3)", 0));
        }
    }

    /**
     * EventBus subscriber for intro, musical-type, address and poster-upload events; a null event
     * or any other id is ignored.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            // The intro is applied only when both uid and competitionType match. An empty intro
            // shows the default text but leaves the bean's old desc in place.
            case VivaEventID.CHANGE_MIRACLE_INTRO_SUCCESS:
                Object data = event.getData();
                if (data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    long uid = eventData.getUid();
                    String userIntro = eventData.getEventStr();
                    int type = eventData.getEventInt();
                    if (miracleUserInfoBean.getUid() == uid
                            && type == competitionType) {
                        if (!TextUtils.isEmpty(userIntro)) {
                            miracleUserInfoBean.setDesc(userIntro);
                            miracleInfoIntro.setText(userIntro);
                        } else {
                            miracleInfoIntro.setText(R.string.personal_info_default_intro_str);
                        }
                    }
                }
                break;
            // The event carries the instrument name. It is shown, mapped to an id with
            // CompeteConfig.getMusicalId, and sent to the presenter at once. The local musicType
            // shadows the field, which is why the view is reached through this.musicType.
            case VivaEventID.CHANGE_MIRACLE_MUSICAL_SELECT:
                data = event.getData();
                if (data instanceof String) {
                    String musicType = (String) data;
                    if (!StringUtil.isEmpty(musicType) && miracleUserInfoBean != null) {
                        this.musicType.setText(musicType);
                        miracleUserInfoBean.setDevicetype(CompeteConfig.getMusicalId(musicType));
                        mFragmentPresenter.upLoadSignUpPosterDevicetype(competitionType, miracleUserInfoBean.getDevicetype());
                        setSignUpCommitEnable();
                    }
                }
                break;
            // A new address is kept only for the matching competitionType and only when it is not
            // empty. setAddressInfo then redraws it in the province view or the address view.
            case VivaEventID.CHANGE_MIRACLE_ADDRESS_SUCCESS:
                data = event.getData();
                if (data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    String addrStr = eventData.getEventStr();
                    int type = eventData.getEventInt();
                    if (type == competitionType && !StringUtil.isEmpty(addrStr)) {
                        miracleUserInfoBean.setAddr(addrStr);
                        setAddressInfo(addrStr);
                    }
                }
                break;
            // The event message carries the uploaded poster URL. For the add slot, the URL fills
            // the first hidden display slot in the order 2, 3, 4 and is stored at list index 0, 1
            // or 2; filling the third hides the add slot. If all three slots are already visible,
            // the URL is dropped.
            case VivaEventID.UP_LOAD_IMG:
                String showUrl = event.getEventMessage();
                if (selectPosterImg == 0) {
                    if (posterImg2.getVisibility() != View.VISIBLE) {
                        posterImg2.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg2, null);
                        setPosterImgUrl(showUrl, 0);
                    } else if (posterImg3.getVisibility() != View.VISIBLE) {
                        posterImg3.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg3, null);
                        setPosterImgUrl(showUrl, 1);
                    } else if (posterImg4.getVisibility() != View.VISIBLE) {
                        posterImg1.setVisibility(View.GONE);
                        posterImg4.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg4, null);
                        setPosterImgUrl(showUrl, 2);
                    }
                } else if (selectPosterImg == 1) {
                    if (posterImg2.getVisibility() != View.VISIBLE) {
                        posterImg2.setVisibility(View.VISIBLE);
                    }
                    GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg2, null);
                    setPosterImgUrl(showUrl, 0);
                } else if (selectPosterImg == 2) {
                    if (posterImg3.getVisibility() != View.VISIBLE) {
                        posterImg3.setVisibility(View.VISIBLE);
                    }
                    GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg3, null);
                    setPosterImgUrl(showUrl, 1);
                } else if (selectPosterImg == 3) {
                    posterImg1.setVisibility(View.GONE);
                    if (posterImg4.getVisibility() != View.VISIBLE) {
                        posterImg4.setVisibility(View.VISIBLE);
                    }
                    GlideUtil.loadImage(mContext, showUrl, 0f, R.color.color_f5f5f5, posterImg4, null);
                    setPosterImgUrl(showUrl, 2);
                }
                break;
        }
    }

    /**
     * Stores url at spot if the list already reaches that index, and appends it otherwise.
     * Example: with two stored posters, spot 1 replaces the second one and spot 2 appends a third.
     */
    private void setPosterImgUrl(String url, int spot) {
        if (miracleUserInfoBean != null) {
            if (miracleUserInfoBean.posters == null) {
                miracleUserInfoBean.posters = new ArrayList<>();
            }
            if (miracleUserInfoBean.posters.size() > spot) {
                miracleUserInfoBean.posters.set(spot, url);
            } else {
                miracleUserInfoBean.posters.add(url);
            }
        }
        ((BaseFragmentActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Joins the whole list with a trailing comma, for example "a,b,", and sends it to
                // the presenter on the UI thread through the host activity.
                StringBuilder stringBuilder = new StringBuilder();
                for (String posterUrl : miracleUserInfoBean.posters) {
                    stringBuilder.append(posterUrl).append(",");
                }
                mFragmentPresenter.upLoadSignUpPosterMessage(competitionType, stringBuilder.toString());
                stringBuilder.setLength(0);
            }
        });
        // Refreshes the title count after the store, for example (3/3) after a third poster is
        // appended.
        poster_title.setText(String.format("上传海报，让更多的人认识你(%s/3)", miracleUserInfoBean.posters.size()));
    }

    /**
     * Unregisters from EventBus, pairing the register call in onCreate; no events reach the
     * fragment after this.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A null result is ignored, so the placeholder bean from initData stays. Otherwise the new
     * bean replaces it and every view is redrawn.
     */
    public void loadSuccess(MiracleUserInfoBean miracleUserInfoBean) {
        if (miracleUserInfoBean != null) {
            this.miracleUserInfoBean = miracleUserInfoBean;
            setUserInfo();
        }
    }

    /**
     * After a successful submit, SGLS and XGZ go to the group-success step and PHB goes to
     * payment. AKBL, and hosts other than SignUpActivity, get no next step here.
     */
    public void upLoadSignUpMessageSuccess() {
        if (mContext instanceof SignUpActivity) {
            if (competitionType == CompeteConfig.SGLS_TYPE
                    || competitionType == CompeteConfig.XGZ_TYPE) {
                ((SignUpActivity) mContext).invokeSignUpGroupSuccess();
            } else if (competitionType == CompeteConfig.PHB_TYPE) {
                ((SignUpActivity) mContext).invokeSignUpPay();
            }
        }
    }

    /**
     * Only request 103 with type 2, the type the poster taps pass, opens ChooesImgActivity. Adding
     * allows 3 minus the current poster count, for example 2 with one stored poster, or 3 when
     * there is no list. Replacing a slot allows exactly 1.
     */
    public void customPermissionsGranted(int requestCode, int permissionState, int type) {
        if (requestCode == 103 && type == 2) {
            if (selectPosterImg == 0) {
                if (miracleUserInfoBean != null && miracleUserInfoBean.posters != null) {
                    ChooesImgActivity.invoke(mContext, 3 - miracleUserInfoBean.posters.size());
                } else {
                    ChooesImgActivity.invoke(mContext, 3);
                }
            } else {
                ChooesImgActivity.invoke(mContext, 1);
            }
        }
    }
}
