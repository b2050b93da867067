package viva.reader.shortvideo.bean;

/**
 * Plain data holder; fields stay null or 0 until set.
 */
public class VideoInfo {
    public String id;// 视频id
    public String title;// 视频标题
    public String img;// 视频封面路径
    public String portrait;// 人物图像
    public String nickname;// 人物昵称
    public String channels;
    public long uid;// 人物id
    public long ext;
    public int userType;
    public String fileurl;//视频文件地址
}
