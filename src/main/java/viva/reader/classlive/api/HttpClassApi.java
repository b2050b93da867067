/*
 * Wraps the live and recorded class REST endpoints as one method per call, most of them returning
 * a parsed Result or null. The usual path builds a relative path and query from a prefix constant,
 * ids and the inherited buildPublicParams(), then resolves it with
 * HttpAddressUtil.getClasHostsUrl. It sends the request through HttpUtil with the inherited
 * mContext and returns null when no JSON comes back. Otherwise it passes the envelope to the
 * inherited parserResult and decodes the "data" member with Gson into the bean named in the
 * signature. Callers reach the one shared instance through ins(), and the only state kept between
 * calls is that singleton. A few methods post form, JSON or multipart bodies, and several void
 * methods send a request and drop its response.
 */
package viva.reader.classlive.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import viva.reader.classlive.bean.ClassAssisTantBean;
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassCourseMessageBean;
import viva.reader.classlive.bean.ClassProductListDescBean;
import viva.reader.classlive.bean.ClassProductListDescCommentReplyBean;
import viva.reader.classlive.bean.ClassRecordLessonBean;
import viva.reader.classlive.bean.ClassRecordListBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.bean.ClassRecordingCourseListBean;
import viva.reader.classlive.bean.ClassRoomMessageBean;
import viva.reader.classlive.bean.ClassRoomTokenBean;
import viva.reader.classlive.bean.ClassStudentAudioWorkBean;
import viva.reader.classlive.bean.ClassStudentCourseListBean;
import viva.reader.classlive.bean.ClassStudentFinishedLessonBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.classlive.bean.ClassStudentLessonMsgBean;
import viva.reader.classlive.bean.ClassStudentLessonReplyMsgBean;
import viva.reader.classlive.bean.ClassStudentMonthBean;
import viva.reader.classlive.bean.ClassStudentParentsBean;
import viva.reader.classlive.bean.ClassStudentStatMsgBean;
import viva.reader.classlive.bean.ClassTeacherFinishClassAndLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherFinishedLessonBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.bean.ClassTeacherLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnBean;
import viva.reader.classlive.bean.ClassTeacherLessonStudentReplyBean;
import viva.reader.classlive.bean.ClassTeacherMonthBean;
import viva.reader.classlive.bean.ClassTeacherNextClassBean;
import viva.reader.classlive.bean.ClassTeacherStatMsgBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.bean.FreeTestSelectorBean;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;

public class HttpClassApi extends HttpHelper {
    /**
     * Public prefix for the comment endpoints; the methods here follow it with a numeric type
     * segment and the target id, e.g. type 2 and target 9 give "comment/2/9?" plus the public
     * params.
     */
    public static final String GET_COMMENT_MESSAGE = "comment/";
    /**
     * Prefix for course content; getCourseMessage appends the course id directly, e.g. courseId 5
     * gives "course/5?" plus the public params.
     */
    public static final String GET_COURSE_MESSAGE = "course/";

    /**
     * Path prefixes for the class host. Those ending in "/" have an id appended straight after
     * them to form the next path segment. Those without one (teacherBinding, recordingCourse,
     * testing) are followed by an explicit "?" or "/" wherever they are used. Changing a trailing
     * slash therefore changes every URL built from that prefix.
     */
    private static final String LESSONT = "lesson/";
    private static final String TEACHER_LESSON = "teacherLesson/";
    private static final String TEACHER_WORK = "teacherWork/";
    private static final String PARENT_LESSON = "parentLesson/";
    private static final String STUDENT_LESSON = "studentLesson/";
    private static final String TEACHER_STAT = "teacherStat/";
    private static final String TEACHER_ASSISTANT = "teacherBinding";
    private static final String TEACHER_RECORDING_COURSE = "recordingCourse";
    private static final String GET_RECORD_PRODUCT_LIST = "recordingLesson/";
    private static final String STUDENT_COURSE = "studentCourse/";
    private static final String STUDENT_BIND = "studentBinding/";
    private static final String STUDENT_STUDENTSTAT = "studentStat/";
    private static final String STUDENT_WORK = "studentWork/";
    private static final String STUDENT_TESTING = "testing";
    private static final String STUDENT_TESTINGTYPE = "testingType?";

    /**
     * Lazily created shared instance; it is written only inside ins(), under the class lock.
     */
    private static HttpClassApi httpClassApi = null;

    /**
     * Returns the single shared client, creating it on first use. The whole check-and-create runs
     * under the class monitor, so two threads calling at once cannot each build their own
     * instance. Every later call still takes the lock before returning the same object.
     */
    public static HttpClassApi ins() {
        synchronized (HttpClassApi.class) {
            if (httpClassApi == null) {
                httpClassApi = new HttpClassApi();
            }
        }
        return httpClassApi;
    }

    /**
     * 获取老师首页课程
     *
     */
    public Result<ClassTeacherHomePageBean> getTeacherUnfinishedLessonHomeData(long teacherId) {
        // Path is teacherLesson/{teacherId}/unfinishedLesson/index followed by the public query
        // parameters. For example, teacherId 42 gives "teacherLesson/42/unfinishedLesson/index?"
        // plus those params, and getClasHostsUrl resolves that into the URL handed to HttpUtil.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/unfinishedLesson/index?").append(buildPublicParams()).toString());
        // GET request. A null JSON response makes the method return null instead of a Result, so
        // callers must test for null before reading status or data.
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherHomePageBean> myInfo = new Result<ClassTeacherHomePageBean>();
        // After parserResult handles the envelope, the "data" member is read as text with
        // optString and decoded separately with Gson into the concrete bean class. The generic
        // Result alone carries no runtime type that Gson could decode into.
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        // A new Gson instance is created on each call; the same optString-then-fromJson sequence
        // repeats in every typed getter below.
        Gson gson = new Gson();
        ClassTeacherHomePageBean data = gson.fromJson(jsonStr, ClassTeacherHomePageBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老师先的课程
     *
     */
    public Result<ClassTeacherMonthBean> getTeacherUnfinishedLessonMonthData(long teacherId, String getDaysUTC) {
        // getDaysUTC is inserted verbatim as the first query text after "?", then joined to the
        // public params with "&". Nothing here adds a parameter name or encodes it, so it must
        // already be a complete, encoded query fragment of one or more name=value pairs.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/unfinishedLesson/month?").append(getDaysUTC).append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherMonthBean> myInfo = new Result<ClassTeacherMonthBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherMonthBean data = gson.fromJson(jsonStr, ClassTeacherMonthBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老师先的下一堂课
     *
     */
    public Result<ClassTeacherNextClassBean> getTeacherUnfinishedLessonNextLessonData(long teacherId, long nextLessonId) {
        // nextLessonId is a path segment, not a query parameter: teacherId 42 and nextLessonId 7
        // give "teacherLesson/42/unfinishedLesson/next/7?" plus the public params.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/unfinishedLesson/next/").append(nextLessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherNextClassBean> myInfo = new Result<ClassTeacherNextClassBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherNextClassBean data = gson.fromJson(jsonStr, ClassTeacherNextClassBean.class);
        myInfo.setData(data);
        return myInfo;

    }


    /**
     * 获取老师以完成的课
     */
    public Result<ClassTeacherFinishedLessonBean> getTeacherfinishLessonData(long teacherId, int pageSize, int currentPage) {
        // Paging goes before the public params here: pageSize 20 and currentPage 1 yield
        // "finishedLesson?pageSize=20&currentPage=1&" followed by them. Several methods below
        // append paging after the public params instead; both forms are ordinary query strings.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/finishedLesson?pageSize=").append(pageSize).append("&currentPage=").append(currentPage)
                .append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null) {
            return null;
        }
        Result<ClassTeacherFinishedLessonBean> myInfo = new Result<ClassTeacherFinishedLessonBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherFinishedLessonBean data = gson.fromJson(jsonStr, ClassTeacherFinishedLessonBean.class);
        myInfo.setData(data);
        return myInfo;
    }

    /**
     * 获取老师已完课程详情
     *
     */
    public Result<ClassTeacherLessonReturnBean> getTeacherFinishLessonHomeData(long teacherId) {
        // Same flow as getTeacherUnfinishedLessonHomeData but on finishedLesson/index, decoded
        // into ClassTeacherLessonReturnBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/finishedLesson/index?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherLessonReturnBean> myInfo = new Result<ClassTeacherLessonReturnBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherLessonReturnBean data = gson.fromJson(jsonStr, ClassTeacherLessonReturnBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老师已完课程回复
     *
     */
    public Result<ClassTeacherFinishClassAndLessonReplyBean> getTeacherFinishLessonReplyData(long teacherId, int pageSize, int currentPage) {
        // Paged list under finishedLesson/finishedLessonReply. The page values are sent as given
        // with no range check, so zero or negative numbers reach the server unchanged.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/finishedLesson/finishedLessonReply?pageSize=").append(pageSize).append("&currentPage=").append(currentPage).
                append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherFinishClassAndLessonReplyBean> myInfo = new Result<ClassTeacherFinishClassAndLessonReplyBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherFinishClassAndLessonReplyBean data = gson.fromJson(jsonStr, ClassTeacherFinishClassAndLessonReplyBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老師解答留言
     *
     */
    public Result<ClassTeacherLessonReplyBean> getTeacherLessonReplyData(long teacherId, long lessonId) {
        // Requests teacherLesson/{teacherId}/lesson/{lessonId}, the same URL that
        // getTeacherLessonStudentReplyMsgData requests. The two differ only in the bean class the
        // "data" member is decoded into, so each bean has to match the fields its caller needs
        // from that one response.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherLessonReplyBean> myInfo = new Result<ClassTeacherLessonReplyBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherLessonReplyBean data = gson.fromJson(jsonStr, ClassTeacherLessonReplyBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老師解答學员留言
     *
     */
    public Result<ClassTeacherLessonStudentReplyBean> getTeacherLessonStudentReplyMsgData(long teacherId, long lessonId) {
        // Same request as getTeacherLessonReplyData; only the target bean,
        // ClassTeacherLessonStudentReplyBean, changes.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherLessonStudentReplyBean> myInfo = new Result<ClassTeacherLessonStudentReplyBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherLessonStudentReplyBean data = gson.fromJson(jsonStr, ClassTeacherLessonStudentReplyBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取老師提交的学员作业
     *
     */
    public Result<ClassTeacherLessonStudentReplyBean> getTeacherLessonAudioWorksMsgData(long teacherId, long lessonId, int pageSize, int currentPage) {
        // Same lesson URL again, with pageSize and currentPage added before the public params. It
        // decodes into the same bean as getTeacherLessonStudentReplyMsgData, making it the paged
        // form of that request.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/lesson/").append(lessonId).append("?pageSize=").append(pageSize).append("&currentPage=").
                append(currentPage).append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassTeacherLessonStudentReplyBean> myInfo = new Result<ClassTeacherLessonStudentReplyBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassTeacherLessonStudentReplyBean data = gson.fromJson(jsonStr, ClassTeacherLessonStudentReplyBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 老师进入直播间
     * <p/>
     * teacherId	Long	老师ID
     * lessonId	Long	课id
     */
    public Result getTeahcerIntoLiveRoomData(long teacherId, long lessonId) {
        // Entering and leaving are both plain GET calls that return only the parsed envelope. No
        // "data" is decoded, so the caller reads the outcome from whatever parserResult set on the
        // untyped Result.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/intoLiveRoom/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result result = new Result();
        parserResult(result, response);
        return result;
    }

    /**
     * 老师退出直播间
     * <p/>
     * teacherId	Long	老师ID
     * lessonId	Long	课id
     */
    public Result getTeahcerExitLiveRoomData(long teacherId, long lessonId) {
        // Mirror of getTeahcerIntoLiveRoomData with exitLiveRoom in the path. The teacher variants
        // use GET, while the student enter and exit calls further down use POST.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_LESSON).append(teacherId).
                append("/exitLiveRoom/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result result = new Result();
        parserResult(result, response);
        return result;

    }


    /**
     * 老师解答留言
     * teacherWork/{teacherId}/{workId}/lessonReply/{lessonId}
     * <p/>
     * workId		wordId，lessonId : 二选一
     */
    public Result getTeahcerLessReplyData(long teacherId, long lessonId, long workId, String title, String videoURL, long recordTime) {

        // These headers declare a multipart body with the fixed boundary "*****". Under the
        // multipart standard, the body built by HttpUtil.upLoadMusicFile has to use that same
        // boundary, so the two must change together.
        HashMap<String, String> mheaderMap = new HashMap<String, String>();
        mheaderMap.put("ENCTYPE", "multipart/form-data");
        mheaderMap.put("Content-Type", "multipart/form-data;boundary=" + "*****");

        // Bytes are read through FileUtil.getFile only when videoURL is non-empty; otherwise a
        // null byte array is passed to the upload call.
        byte[] inputByte = null;
        if (!StringUtil.isEmpty(videoURL)) {
            inputByte = FileUtil.getFile(videoURL);
        }
        // Path is teacherWork/{teacherId}/{workId}/lessonReply/{lessonId}. The doc comment says
        // only one of workId and lessonId is meant to apply, but both are always written into the
        // path as given. recordTime is sent as its decimal string, e.g. 30 becomes "30", alongside
        // videoURL and title.
        JSONObject result = HttpUtil.upLoadMusicFile(HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_WORK)
                .append(teacherId).append("/").append(workId).append("/lessonReply/")
                .append(lessonId).append("?").append(buildPublicParams()).toString()), inputByte, mheaderMap, videoURL, title, String.valueOf(recordTime));

        if (result == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, result);
        return myInfo;

    }

    /**
     * 老师统计消息
     */
    public Result<ClassTeacherStatMsgBean> getTeacherStatMsg(long teacherId) {
        // GET teacherStat/{teacherId}, decoded into ClassTeacherStatMsgBean by the common
        // sequence.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_STAT).
                append(teacherId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null)
            return null;

        Result<ClassTeacherStatMsgBean> myInfo = new Result<ClassTeacherStatMsgBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassTeacherStatMsgBean data = gson.fromJson(jsonStr, ClassTeacherStatMsgBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 设置助教信息  get
     * /api/teacherBinding/?  就行
     */
    public Result<ClassAssisTantBean> setTeacherAssisTantMsg(boolean isGet, boolean isPost, boolean isPut, String name, String tel, long bindId) {

        // Exactly one branch runs, chosen by the first true flag in the order isGet, isPost,
        // isPut. Passing several true flags therefore performs only the earliest of them. name and
        // tel are read only by the POST branch, and bindId only by the PUT branch.
        if (isGet) {
            String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_ASSISTANT)
                    .append("?").append(buildPublicParams()).toString());
            JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
            if (result == null)
                return null;

            Result<ClassAssisTantBean> myInfo = new Result<ClassAssisTantBean>();
            parserResult(myInfo, result);
            String jsonStr = result.optString("data");
            Gson gson = new Gson();
            ClassAssisTantBean data = gson.fromJson(jsonStr, ClassAssisTantBean.class);
            myInfo.setData(data);
            return myInfo;

        } else if (isPost) {
            StringBuilder stringBuilder = new StringBuilder();
            // name and tel are appended to the form body without URL encoding. Values containing
            // "&", "=" or non-ASCII text must be encoded by the caller before they are passed in.
            stringBuilder.append("name=").append(name).append("&tel=").append(tel);
            String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_ASSISTANT)
                    .append("?").append(buildPublicParams()).toString());
            JSONObject result = HttpUtil.getPostData(mContext, urlStr,
                    stringBuilder.toString(), null, false);
            // The builder is local, so clearing it here only drops its contents before the method
            // returns.
            stringBuilder.setLength(0);
            if (result == null)
                return null;

            Result<ClassAssisTantBean> myInfo = new Result<ClassAssisTantBean>();
            parserResult(myInfo, result);
            // For POST no bean is decoded; the raw "data" text is stored as the Result's message
            // instead.
            myInfo.setMsg(result.optString("data"));
            return myInfo;
        } else if (isPut) {
            // PUT teacherBinding/{bindId} with no body; only the envelope is parsed.
            String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_ASSISTANT).append("/")
                    .append(bindId).append("?").append(buildPublicParams()).toString());
            JSONObject result = HttpUtil.getPutData(mContext, urlStr, null, null, false);
            if (result == null)
                return null;

            Result<ClassAssisTantBean> myInfo = new Result<ClassAssisTantBean>();
            parserResult(myInfo, result);
            return myInfo;

        }
        // With no flag set, no request is sent and an empty Result is returned. Callers can tell
        // this apart from the null returned when a request yields no JSON.
        return new Result<ClassAssisTantBean>();
    }

    /**
     * 获取老师可以看到的录播课
     */
    public Result<ClassRecordingCourseListBean> getClassRecordingCourseListData(int pageSize, int currentPage) {
        // Public params come right after "?", and paging is appended after them. For example,
        // pageSize 10 and currentPage 2 end the query with "&pageSize=10&currentPage=2".
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_RECORDING_COURSE)
                .append("?").append(buildPublicParams())
                .append("&pageSize=").append(pageSize)
                .append("&currentPage=").append(currentPage).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null) {
            return null;
        }

        Result<ClassRecordingCourseListBean> myInfo = new Result<ClassRecordingCourseListBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassRecordingCourseListBean data = gson.fromJson(jsonStr, ClassRecordingCourseListBean.class);
        myInfo.setData(data);
        return myInfo;


    }

    /**
     * 获取录播课详情
     *
     * @param recordingCourseId 录播课id
     */
    public Result<ClassRecordListBean> getClassRecordListData(int recordingCourseId) {
        // Path is recordingCourse/{recordingCourseId}; this id is an int, while most other ids in
        // this class are long.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(TEACHER_RECORDING_COURSE)
                .append("/").append(recordingCourseId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null) {
            return null;
        }

        Result<ClassRecordListBean> myInfo = new Result<ClassRecordListBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassRecordListBean data = gson.fromJson(jsonStr, ClassRecordListBean.class);
        myInfo.setData(data);
        return myInfo;


    }

    /**
     * 学生首页
     *
     */
    public Result<ClassStudentHomePageBean> getStudentUnfinishedLessonHomeData(long studentId) {
        // Student counterpart of the teacher home page: GET
        // studentLesson/{studentId}/unfinishedLesson/index, with the same GET-and-decode sequence.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/unfinishedLesson/index?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null) {
            return null;
        }

        Result<ClassStudentHomePageBean> myInfo = new Result<ClassStudentHomePageBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentHomePageBean data = gson.fromJson(jsonStr, ClassStudentHomePageBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 学生日历
     *
     */
    public Result<ClassStudentMonthBean> getStudentUnfinishedLessonMonthData(long studentId, String getDaysUTC) {
        // As in the teacher month view, getDaysUTC must arrive as a ready-made query fragment. It
        // is placed first and followed by "&" and the public params.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/unfinishedLesson/month?").append(getDaysUTC).append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentMonthBean> myInfo = new Result<ClassStudentMonthBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentMonthBean data = gson.fromJson(jsonStr, ClassStudentMonthBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 学生已完课程
     */
    public Result<ClassStudentFinishedLessonBean> getStudentFinishedLessonData(long studentId, int pageSize, int currentPage) {
        // Paging comes before the public params, as in getTeacherfinishLessonData; the result is
        // decoded into ClassStudentFinishedLessonBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/finishedLesson?pageSize=").append(pageSize).append("&currentPage=").append(currentPage)
                .append("&").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentFinishedLessonBean> myInfo = new Result<ClassStudentFinishedLessonBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentFinishedLessonBean data = gson.fromJson(jsonStr, ClassStudentFinishedLessonBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 学生已完课程，获取留言消息
     */
    public Result<ClassStudentLessonMsgBean> getStudentLessonMsgData(long studentId, long lessonId) {
        // Requests studentLesson/{studentId}/lesson/{lessonId}. getStudentLessonReplyMsgData and
        // getStudentAudioWork request this same URL and decode the same "data" into other bean
        // classes.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentLessonMsgBean> myInfo = new Result<ClassStudentLessonMsgBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentLessonMsgBean data = gson.fromJson(jsonStr, ClassStudentLessonMsgBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 查看解答留言
     */
    public Result<ClassStudentLessonReplyMsgBean> getStudentLessonReplyMsgData(long studentId, long lessonId) {
        // Identical request to getStudentLessonMsgData; only the bean type differs.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentLessonReplyMsgBean> myInfo = new Result<ClassStudentLessonReplyMsgBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentLessonReplyMsgBean data = gson.fromJson(jsonStr, ClassStudentLessonReplyMsgBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 学生进入直播间
     */
    public Result getStudentIntoLiveRoomData(long studentId, long lessonId) {
        // Unlike the teacher variants, entering as a student is a POST with a null body; the
        // result carries only the parsed envelope.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/intoLiveRoom/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, null, null, false);
        if (response == null)
            return null;

        Result result = new Result();
        parserResult(result, response);
        return result;

    }

    /**
     * 学生退出直播间
     */
    public Result getStudentExitLiveRoomData(long studentId, long lessonId) {
        // POST counterpart for leaving the room, with the same shape as
        // getStudentIntoLiveRoomData.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/exitLiveRoom/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, null, null, false);
        if (response == null)
            return null;

        Result result = new Result();
        parserResult(result, response);
        return result;

    }

    /**
     * 学生举手
     */
    public void getStudentUpHandliveRoomData(long studentId, long lessonId) {
        // The response is discarded and the method returns nothing, so the caller is never told
        // whether the hand-raise request failed.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/handUpLiveRoom/").append(lessonId).append("?").append(buildPublicParams()).toString());
        HttpUtil.getPostData(mContext, urlStr, null, null, false);
    }

    /**
     * 学生提交作业后的反馈
     * studentId		Long	学生ID
     * workId
     * lessonId		(二选一)
     * studentMessage	Integer	1不需要0需要
     */
    public Result<String> studentFeedBackMsg(long studentId, long workId, String studentMessage) {
        // Path is studentWork/{studentId}/{workId}/studentMessage. The choice travels in the form
        // body as "studentMessage=" followed by the caller's string, unencoded; per the doc
        // comment, "1" means not needed and "0" means needed.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_WORK).append(studentId).
                append("/").append(workId).append("/studentMessage?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getPostData(mContext, urlStr, "studentMessage=" + studentMessage, null, false);
        // The Result is created before the request, so this method never returns null.
        Result<String> res = new Result<>();
        if (result == null) {
            // With no response, the code is forced to -1 and the sent value is echoed back as
            // data. For example, sending "1" yields code -1 with data "1", so the caller still
            // knows which choice it submitted.
            res.setCode(-1);
            res.setData(studentMessage);
            return res;
        }

        parserResult(res, result);
        // The success path also echoes the submitted value as data rather than decoding anything
        // from the response body.
        res.setData(studentMessage);
        return res;

    }

    /**
     * 学生获取完成课程数据
     */
    public Result<ClassStudentCourseListBean> getStudentCourseList(long studentId, int pageSize, int currentPage) {
        // GET studentCourse/{studentId} with paging placed before the public params.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_COURSE).append(studentId).
                append("?pageSize=").append(pageSize).append("&currentPage=").append(currentPage).append("&")
                .append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentCourseListBean> myInfo = new Result<ClassStudentCourseListBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentCourseListBean data = gson.fromJson(jsonStr, ClassStudentCourseListBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取绑定信息
     * studentId
     */
    public Result<ClassStudentParentsBean> getStudentBindingMsg(long studentId) {
        // GET studentBinding/{studentId}. It shares its name with the four-argument overload
        // below, which posts a new binding instead of reading one.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_BIND).append(studentId).
                append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null)
            return null;

        Result<ClassStudentParentsBean> myInfo = new Result<ClassStudentParentsBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassStudentParentsBean data = gson.fromJson(jsonStr, ClassStudentParentsBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取取消绑定
     * studentId
     */
    public Result getStudentUnbindingMsg(long studentId, long parentId) {
        // POST studentBinding/{studentId}/unbind/{parentId} with an empty-string body rather than
        // null; only the envelope is parsed.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_BIND).append(studentId).
                append("/unbind/").append(parentId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getPostData(mContext, urlStr, "", null, false);
        if (result == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, result);
        return myInfo;
    }

    /**
     * 绑定家长信息
     * studentId
     * <p/>
     * name
     * tel
     */
    public Result getStudentBindingMsg(long studentId, long userInfoId, String name, String tel) {
        // name and tel are sent as form fields without encoding, so the caller must pass form-safe
        // text.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&name=").append(name).append("&tel=").append(tel);
        // userInfoId is a path segment here: studentBinding/{studentId}/bind/{userInfoId}.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_BIND).append(studentId).
                append("/bind/").append(userInfoId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getPostData(mContext, urlStr, stringBuilder.toString(), null, false);
        if (result == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, result);
        return myInfo;
    }

    /**
     * 学生统计数据
     * /api/studentStat/{studentId}
     * studentId
     */
    public Result<ClassStudentStatMsgBean> getStudentStatMsg(long studentId) {
        // GET studentStat/{studentId}, decoded into ClassStudentStatMsgBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_STUDENTSTAT).append(studentId).
                append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassStudentStatMsgBean> myInfo = new Result<ClassStudentStatMsgBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassStudentStatMsgBean data = gson.fromJson(jsonStr, ClassStudentStatMsgBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 我的——消息变已读状态
     * /api/studentStat/{studentId}/readReplyLesson/{lessonId}
     * studentId
     */
    public void setStudentStatMsg(long lessonId) {
        // The student id comes from LoginUtil.getLoginId() rather than a parameter. The read mark
        // therefore applies to whoever is logged in when this runs.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_STUDENTSTAT).append(LoginUtil.getLoginId())
                .append("/readReplyLesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        // This overload of getPostData takes one more boolean than the other calls in this class;
        // its response is dropped and nothing is returned.
        HttpUtil.getPostData(mContext, urlStr, null, null, false, false);

    }

    /**
     * 学生反馈音频详情回复列表
     * studentId	Long	学生Id
     */
    public Result<ClassStudentAudioWorkBean> getStudentAudioWork(long studentId, long lessonId) {
        // Third method on studentLesson/{studentId}/lesson/{lessonId}; it decodes the shared
        // response into ClassStudentAudioWorkBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null)
            return null;

        Result<ClassStudentAudioWorkBean> myInfo = new Result<ClassStudentAudioWorkBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassStudentAudioWorkBean data = gson.fromJson(jsonStr, ClassStudentAudioWorkBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 学员上传作业
     *
     * studentId	Long	学生ID
     *
     * @return 服务端返回的 data，请求失败时为 -1
     */

    public long upLoadStudentClassWork(long studentId, TXUGCPublishTypeDef.TXPublishResult result) throws Exception {
        // Builds a form body from the publish result with fields in this order: video_id, optional
        // title, duration, head_img, video_url, optional desc, optional activity. video_id,
        // duration, head_img and video_url are appended as they are, without encoding.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("video_id=").append(result.videoId);

        // title and desc are URL-encoded before they are appended. They go in only when non-empty.
        if (!StringUtil.isEmpty(result.title))
            stringBuilder.append("&title=").append(URLEncoder.encode(result.title, "utf-8"));

        stringBuilder.append("&duration=").append(result.time);

        stringBuilder.append("&head_img=").append(result.coverURL);

        stringBuilder.append("&video_url=").append(result.videoURL);

        // URLEncoder.encode with "utf-8" can throw UnsupportedEncodingException, which the
        // declared throws Exception passes on to the caller.
        if (!StringUtil.isEmpty(result.desc))
            stringBuilder.append("&desc=").append(URLEncoder.encode(result.desc, "utf-8"));

        // activity is added only for video types other than 0 and -1. For example, videoType 2
        // appends "&activity=2", while 0 or -1 leave the field out entirely.
        if (result.videoType != 0 && -1 != result.videoType) {
            stringBuilder.append("&activity=").append(String.valueOf(result.videoType));
        }

        // Path is studentWork/{studentId}/{lessonId}/videoWork, with lessonId taken from the
        // publish result rather than from a separate parameter.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_WORK).append(studentId)
                .append("/").append(result.lessonId).append("/videoWork?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, stringBuilder.toString(),
                null, false);
        stringBuilder.setLength(0);
        // -1 signals that no JSON came back, matching the @return note.
        if (response == null)
            return -1;

        Result myInfo = new Result();
        parserResult(myInfo, response);
        // The return value is the "data" member read with optLong, which yields 0 when "data" is
        // missing or not numeric. A caller sees 0, not -1, when a response arrives without a
        // numeric data member.
        return response.optLong("data");


    }

    /**
     * @param studentId
     * @param lessonId
     * @description 设置课程提醒
     */
    public Result setStudentRemider(long studentId, long lessonId) {
        // The reminder flag is fixed at 1 as the last path segment: lessonId 7 gives
        // "studentLesson/{studentId}/reminder/7/1". No other value can be sent through this
        // method.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_LESSON).append(studentId).
                append("/reminder/").append(lessonId).append("/1").append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getPostData(mContext, urlStr, null, null, false);
        if (result == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, result);
        return myInfo;
    }

    /**
     * 获取优测类型
     */
    public Result<ArrayList<FreeTestSelectorBean>> getTestingTypeData() {
        // The literal "testingType?" already ends in "?", so the public params follow directly
        // with no separator.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder("testingType?")
                .append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ArrayList<FreeTestSelectorBean>> myInfo = new Result<ArrayList<FreeTestSelectorBean>>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps ArrayList<FreeTestSelectorBean> available at
        // runtime. With a plain class literal the element type would be erased, and Gson would
        // fill the list with generic maps instead of beans.
        ArrayList<FreeTestSelectorBean> data = gson.fromJson(jsonStr, new TypeToken<ArrayList<FreeTestSelectorBean>>() {
        }.getType());
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取学生优测列表数据
     */
    public Result<ClassStudentAudioWorkBean> getTestingListData(int pageSize, int currentPage) {
        // GET testing with paging after the public params. The result is decoded into
        // ClassStudentAudioWorkBean, the same bean getStudentAudioWork uses.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_TESTING)
                .append("?").append(buildPublicParams())
                .append("&pageSize=").append(pageSize).append("&currentPage=")
                .append(currentPage).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null)
            return null;

        Result<ClassStudentAudioWorkBean> myInfo = new Result<ClassStudentAudioWorkBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassStudentAudioWorkBean data = gson.fromJson(jsonStr, ClassStudentAudioWorkBean.class);
        myInfo.setData(data);
        return myInfo;
    }

    /**
     * 查看优测详情
     */
    public Result<FreeTestClassBean> getTestingData(long testimgId) {
        // GET testing/{testimgId}, decoded into FreeTestClassBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_TESTING).append("/")
                .append(testimgId).append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (result == null) {
            return null;
        }

        Result<FreeTestClassBean> myInfo = new Result<FreeTestClassBean>();
        parserResult(myInfo, result);
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        FreeTestClassBean data = gson.fromJson(jsonStr, FreeTestClassBean.class);
        myInfo.setData(data);
        return myInfo;
    }

    /**
     * 发布优测信息
     *
     */
    public Result putTestingData(FreeTestMessageBean bean) throws Exception {
        // The Content-type header marks the body as JSON rather than the form encoding used by the
        // other POST calls.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-type", "application/json");
        // bean.toString() must return valid JSON text; otherwise the JSONObject constructor throws
        // JSONException. The parsed object is then serialized again as the request body.
        JSONObject jsonObject = new JSONObject(bean.toString());
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_TESTING)
                .append("?").append(buildPublicParams()).toString());
        JSONObject result = HttpUtil.getPostData(mContext, urlStr, jsonObject.toString(), map, false);
        if (result == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, result);
        return myInfo;
    }

    /**
     * 发布优测视频
     *
     * @throws Exception
     */
    public Result putTestingVideoData(TXUGCPublishTypeDef.TXPublishResult result) throws Exception {
        // Builds the JSON body field by field from the publish result. In org.json, put with a
        // null value removes the key, so a null title or desc is left out of the body rather than
        // sent as null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-type", "application/json");
        JSONObject jsonObject = new JSONObject();
        // activity is always included here, even for 0 or -1, unlike the form upload in
        // upLoadStudentClassWork.
        jsonObject.put("activity", result.videoType);
        jsonObject.put("video_id", result.videoId);
        // Title and desc are put into JSON as received.
        jsonObject.put("title", result.title);
        jsonObject.put("duration", result.time);
        jsonObject.put("head_img", result.coverURL);
        jsonObject.put("video_url", result.videoURL);
        jsonObject.put("desc", result.desc);
        // step is the constant 3, and devicetype is filled from result.lessonId.
        jsonObject.put("step", 3);
        jsonObject.put("devicetype", result.lessonId);
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_TESTING)
                .append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, jsonObject.toString(), map, false);
        if (response == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, response);
        return myInfo;
    }

    /**
     * @description 老师或者学生，查看优测回复成功后，标记当前时间
     */
    public void setTestingReadData(long testingId) {
        // GET testing/{testingId}/lastReadTime. The response is discarded, so this method only
        // sends the request and reports no failure.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(STUDENT_TESTING).append("/").
                append(testingId).append("/lastReadTime?").append(buildPublicParams()).toString());
        HttpUtil.getGetData1(mContext, urlStr, null, false);
    }

    /**
     * 家长首页
     * /api/parentLesson/{parentId}/unfinishedLesson/index?
     */
    public void getParentUnfinishedLessonHomeData(long parentId) {
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(PARENT_LESSON).append(parentId).
                append("/unfinishedLesson/index?").append(buildPublicParams()).toString());
    }

    /**
     * 家长日历
     * /api/parentLesson/{parentId}/unfinishedLesson/month
     */
    public void getParentUnfinishedLessonMonthData(long parentId) {
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(PARENT_LESSON).append(parentId).
                append("/unfinishedLesson/month?").append(buildPublicParams()).toString());


    }

    /**
     * 家长已完成课程
     * /api/parentLesson/{parentId}/finishedLesson？
     */
    public void getParentfinishLessonData(long parentId) {
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(PARENT_LESSON).append(parentId).
                append("/finishedLesson？").append(buildPublicParams()).toString());

    }

    /**
     * 家长——获取课程留言
     *
     * @param lessonId
     */
    public void getPartentLessonMsgData(long parentId, long lessonId) {
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(PARENT_LESSON).append(parentId).
                append("/lesson/").append(lessonId).append("?").append(buildPublicParams()).toString());

    }

    /**
     * 查看解答留言
     */
    public void getParentLessonReplyMsgData(long parentId, long lessonId) {
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(PARENT_LESSON).append(parentId)
                .append("/lesson/").append(lessonId).append("/lessonReply?").append(buildPublicParams()).toString());
    }

    /**
     * 获取课程学生信息
     *
     */
    public Result<ClassRoomMessageBean> getLessonStudentsMsg(long lessonId) {
        // GET lesson/{lessonId}/students, decoded into ClassRoomMessageBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(LESSONT).append(lessonId)
                .append("/students?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassRoomMessageBean> myInfo = new Result<ClassRoomMessageBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassRoomMessageBean data = gson.fromJson(jsonStr, ClassRoomMessageBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取课程的内容
     *
     */
    public Result<ClassCourseMessageBean> getCourseMessage(long courseId) {
        // GET course/{courseId} built from GET_COURSE_MESSAGE, decoded into
        // ClassCourseMessageBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_COURSE_MESSAGE).append(courseId)
                .append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassCourseMessageBean> myInfo = new Result<ClassCourseMessageBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassCourseMessageBean data = gson.fromJson(jsonStr, ClassCourseMessageBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取直播间签名
     *
     */
    public Result<ClassRoomTokenBean> getInLiveRoomSign(long lessonId) {
        // Path is sign/{loginId}/{lessonId}, with the login id taken from LoginUtil. roleType is
        // appended with "&" after getClasHostsUrl has returned, which relies on the resolved URL
        // still ending with the query built here. For example, a role type of 2 adds "&roleType=2"
        // at the very end.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder("sign/").append(LoginUtil.getLoginId()).
                append("/").append(lessonId).append("?").append(buildPublicParams()).toString()) + "&roleType="
                + LoginUtil.getUserRoleType();
        // POST with no body; the returned signature data is decoded into ClassRoomTokenBean.
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, null, null, false);
        if (response == null)
            return null;

        Result<ClassRoomTokenBean> myInfo = new Result<ClassRoomTokenBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassRoomTokenBean data = gson.fromJson(jsonStr, ClassRoomTokenBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取评论列表
     * <p/>
     * targetId	Long	对应直播课Id或录播课Id
     */
    public Result<ClassCommentBean> getCommentData(int type, long targetId, int currentPage, int pageSize) {
        // Path is comment/{type}/{targetId}, with the public params first and then currentPage
        // before pageSize. This method takes (currentPage, pageSize), the reverse of the
        // (pageSize, currentPage) order of the other paged methods, so callers must not swap them.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_COMMENT_MESSAGE).append(type).
                append("/").append(targetId).append("?").append(buildPublicParams()).append("&currentPage=").append(currentPage).
                append("&pageSize=").append(pageSize).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassCommentBean> myInfo = new Result<ClassCommentBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassCommentBean data = gson.fromJson(jsonStr, ClassCommentBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 录播课视频列表
     */
    public Result<ClassRecordListProductlistBean> getClassRecordProductListData(long recordingLessonId, int pageSize, int currentPage) {
        // GET recordingLesson/{recordingLessonId}/videoWorks with paging after the public params.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_RECORD_PRODUCT_LIST).append(recordingLessonId).
                append("/videoWorks?").append(buildPublicParams()).append("&pageSize=").append(pageSize).
                append("&currentPage=").append(currentPage).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassRecordListProductlistBean> myInfo = new Result<ClassRecordListProductlistBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassRecordListProductlistBean data = gson.fromJson(jsonStr, ClassRecordListProductlistBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 查看录播视频
     * <p/>
     * workId	Long	作品Id
     */
    public Result<ClassProductListDescBean> getClassProductListDescBeanData(long recordingLessonId, long workId) {
        // Fetches a single video work at recordingLesson/{recordingLessonId}/videoWorks/{workId}.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_RECORD_PRODUCT_LIST).append(recordingLessonId).
                append("/videoWorks/").append(workId).append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassProductListDescBean> myInfo = new Result<ClassProductListDescBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassProductListDescBean data = gson.fromJson(jsonStr, ClassProductListDescBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 获取录播课详情
     */
    public Result<ClassRecordLessonBean> getClassRecordLessonBeanData(long recordingLessonId) {
        // GET recordingLesson/{recordingLessonId} itself, decoded into ClassRecordLessonBean.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_RECORD_PRODUCT_LIST).append(recordingLessonId).
                append("?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getGetData1(mContext, urlStr, null, false);
        if (response == null)
            return null;

        Result<ClassRecordLessonBean> myInfo = new Result<ClassRecordLessonBean>();
        parserResult(myInfo, response);
        String jsonStr = response.optString("data");
        Gson gson = new Gson();
        ClassRecordLessonBean data = gson.fromJson(jsonStr, ClassRecordLessonBean.class);
        myInfo.setData(data);
        return myInfo;

    }

    /**
     * 播放下一个录播课
     * <p/>
     * workId	Long	作品Id
     */
    public Result openNextClass(long recordingLessonId, long workId) {
        // PUT with no body to recordingLesson/{recordingLessonId}/videoWorks/{workId}/openNext;
        // only the envelope is parsed.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_RECORD_PRODUCT_LIST).append(recordingLessonId).
                append("/videoWorks/").append(workId).append("/openNext?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPutData(mContext, urlStr, null, null, false);
        if (response == null)
            return null;
        Result result = new Result();
        parserResult(result, response);
        return result;

    }

    /**
     * 老师提交视频作业
     *
     */
    public Result upLoadClassRecordVideo(TXUGCPublishTypeDef.TXPublishResult result) throws Exception {

        // JSON body like putTestingVideoData's but without step and devicetype; activity is always
        // included.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("activity", result.videoType);
        jsonObject.put("video_id", result.videoId);
        // Title and desc are sent as received.
        jsonObject.put("title", result.title);
        jsonObject.put("duration", result.time);
        jsonObject.put("head_img", result.coverURL);
        jsonObject.put("video_url", result.videoURL);
        jsonObject.put("desc", result.desc);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-type", "application/json");
        // result.lessonId is used as the recording lesson id in
        // recordingLesson/{lessonId}/videoWorks, the same collection getClassRecordProductListData
        // reads.
        String urlStr = HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_RECORD_PRODUCT_LIST).append(result.lessonId)
                .append("/videoWorks?").append(buildPublicParams()).toString());
        JSONObject response = HttpUtil.getPostData(mContext, urlStr, jsonObject.toString(), map, false);
        if (response == null)
            return null;

        Result myInfo = new Result();
        parserResult(myInfo, response);
        return myInfo;
    }

    /**
     * 录播课评论提交
     * <p/>
     * targetId	Long	录播课Id或者直播课Id
     * commentType	Integer 不传默认为文字1. Text (文字)2. Image (图片)3. Audio (音频)
     * title	String	音频评论时为本地文件路径
     * duration	Integer	时长/Audio
     */
    public Result<ClassProductListDescCommentReplyBean> sendClassProductDescContent(int type, long targetId, int commentType,
                                                                                    String content, String title, int duration, int replyId) {
        JSONObject result = null;
        // Same multipart headers and fixed "*****" boundary as getTeahcerLessReplyData.
        HashMap<String, String> mheaderMap = new HashMap<String, String>();
        mheaderMap.put("ENCTYPE", "multipart/form-data");
        mheaderMap.put("Content-Type", "multipart/form-data;boundary=" + "*****");

        // Only comment types 1 (text) and 3 (audio) send anything. Type 2 or any other value,
        // empty content for text, or an empty title for audio leave result null, and the method
        // returns null without a request.
        if (commentType == 1) {
            if (!StringUtil.isEmpty(content)) {
                // For text, the upload is content.getBytes(), which uses the platform default
                // charset. The argument that carries duration in the audio branch is null here.
                // replyId 0 becomes null, and any other value becomes its decimal string, e.g. 15
                // gives "15".
                result = HttpUtil.upLoadClassComment(HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_COMMENT_MESSAGE).append(type).
                        append("/").append(targetId).append("?").append(buildPublicParams()).toString()), content.getBytes(), mheaderMap, String.valueOf(commentType), null, replyId == 0 ? null : String.valueOf(replyId));
            }
        } else if (commentType == 3) {
            if (!StringUtil.isEmpty(title)) {
                // For audio, FileUtil.getFile reads the bytes from title, which holds a local file
                // path. duration goes as a decimal string. replyId is always stringified, so 0 is
                // sent as "0" rather than null as in the text branch.
                result = HttpUtil.upLoadClassComment(HttpAddressUtil.instance().getClasHostsUrl(new StringBuilder(GET_COMMENT_MESSAGE).append(type).
                        append("/").append(targetId).append("?").append(buildPublicParams()).toString()), FileUtil.getFile(title), mheaderMap, String.valueOf(commentType), String.valueOf(duration), String.valueOf(replyId));
            }
        }
        // Null here covers both a skipped request and an upload that returned no JSON.
        if (result == null) {
            return null;
        }
        Result<ClassProductListDescCommentReplyBean> myInfo = new Result<ClassProductListDescCommentReplyBean>();
        // Unlike the other methods, "data" is decoded and stored before parserResult runs on the
        // envelope.
        String jsonStr = result.optString("data");
        Gson gson = new Gson();
        ClassProductListDescCommentReplyBean data = gson.fromJson(jsonStr, ClassProductListDescCommentReplyBean.class);
        myInfo.setData(data);
        parserResult(myInfo, result);
        return myInfo;

    }
}
