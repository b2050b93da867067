/*
 * Maps page codes to five-character digit strings as public static final String constants, with no
 * methods or state. Most names are P followed by the value, and the trailing comment on each line
 * names the screen or feature the code belongs to. A lower-case p family reuses some values
 * already held by upper-case constants, so two names can yield the same string. All are
 * compile-time constants, so Java inlines them into callers, and a changed value needs those
 * callers recompiled.
 */
package viva.reader.pingback;

/**
 * Declares no methods and no instance fields, so constants are read statically. Because some
 * lower-case p names reuse an upper-case value, the mapping from name to value is many-to-one.
 */
public class ReportPageID {

    /**
     * Values keep a leading zero, so they only work as strings: parsing 01100 as an int gives 1100
     * and loses the five-character form.
     */
    public static final String P01100 = "01100";     // 首页广告和导航数据加载情况
    public static final String P01101 = "01101";     // 新闻和视频列表详细信息
    public static final String P01102 = "01102";     // 用户注册信息
    public static final String P01103 = "01103";     // 退出登录页
    public static final String P01104 = "01104";     // 登录页
    public static final String P01105 = "01105";     // 用户信息资料页
    public static final String P01106 = "01106";     // 注册页
    public static final String P01107 = "01107";     // 个人中心我的收藏
    public static final String P01108 = "01108";     // wap页面
    public static final String P01109 = "01109";     // 网络检查
    public static final String P01110 = "01110";     // 更新
    public static final String P01111 = "01111";     // 图集
    public static final String P01112 = "01112";     // 图集评论
    public static final String P01113 = "01113";     // 登录用户信息
    public static final String P01114 = "01114";     // 无用频道
    public static final String P01115 = "01115";     // 离线加载异常
    public static final String P01116 = "01116";     // DNS优化请求量
    public static final String P01117 = "01117";     // 首页上滑或下滑播放视频
    public static final String P01118 = "01118";     // item 信息
    public static final String P01119 = "01119";     // 键盘反馈信息
    public static final String P01120 = "01120";     // 全局搜索
    public static final String P01121 = "01121";     // 列表优化
    public static final String P01122 = "01122";     // 阅读模式
    public static final String P01123 = "01123";     // 频道搜索
    public static final String P01124 = "01124";     // 我的，修改密码
    public static final String P01125 = "01125";     // 访谈/视频 全屏播放设备
    public static final String P01126 = "01126";     // 我的，笔记
    public static final String P01127 = "01127";     // 我的, note登陆页面
    public static final String P01128 = "01128";     // 评论, 点赞
    public static final String P01129 = "01129";     // 回复直接的信息
    public static final String P01130 = "01130";     // 下载的资讯id和下载速度
    public static final String P01131 = "01131";     // 下载页
    public static final String P01132 = "01132";     // 下载错误
    /**
     * P01133 has the same login-page label as P01104 but a different value, so code checking one
     * value will not match events tagged with the other.
     */
    public static final String P01133 = "01133";     // 登录页
    public static final String P01134 = "01134";     // 评论优化
    public static final String P01135 = "01135";     // 点击 lowImage 或者 normalImage 的大小
    public static final String P01136 = "01136";     // 收藏同步服务器
    public static final String P01137 = "01137";     // 播放视频，音频的资料uuid以及广播流程
    /**
     * P01138 and P01139 repeat P01137's description yet hold distinct values, so a check for one
     * of the three matches neither of the others.
     */
    public static final String P01138 = "01138";     // 播放视频，音频的资料uuid以及广播流程
    public static final String P01139 = "01139";     // 播放视频，音频的资料uuid以及广播流程
    public static final String P01140 = "01140";     // 本地文章收藏
    public static final String P01141 = "01141";     // 希腊语频道添加wap专题页
    public static final String P01142 = "01142";     // 解决小米 5.x 手机闪屏问题
    public static final String P01143 = "01143";     // 目前 goread 特定源的卡顿问题排查
    public static final String P01144 = "01144";     // 希腊语增加pingback，针对上拉刷新，下滑加载更多部分
    public static final String P01145 = "01145";     // 视频链接打不开埋点
    public static final String P01146 = "01146";     // 替换视频组件的埋点
    public static final String P01147 = "01147";     // 更新弹框的事件监听
    /**
     * 01148 and 01149 have no constant, and the series skips 01151 next.
     */
    public static final String P01150 = "01150";    //保存最后一次登录用户self中的countryCode
    public static final String P01152 = "01152";    //删除瑞典语的下载内容
    /**
     * p01153 has a lower-case prefix, yet no upper-case constant in this class holds 01153, so
     * this is the only name for that value.
     */
    public static final String p01153 = "01153";    // 小窗口播放统计
    public static final String P01154 = "01154";    //Live与wtt数据互通
    public static final String P01155 = "01155";    // 升级更新xml的转化来自哪里

    /**
     * p01156 to p01163 are also lower-case with no upper-case twin; p01162 and p01163 share a
     * description but differ in value.
     */
    public static final String p01156 = "01156";        // 大图文件下载失败
    public static final String p01157 = "01157";        // 关联小平台统计 (只限于播放状态)
    public static final String p01158 = "01158";        // apk升级下载逻辑变更
    public static final String p01159 = "01159";        // 推送相关
    public static final String p01160 = "01160";        // goread feed流相关统计
    public static final String p01161 = "01161";        // welook 省流量模式的结果匹配度
    public static final String p01162 = "01162";        // 资讯的上的文件下载数据
    public static final String p01163 = "01163";        // 资讯的上的文件下载数据

    /**
     * Upper-case names resume at 01164 and run to 01169 before a gap up to 01174.
     */
    public static final String P01164 = "01164";     // 资讯列表后台同步服务出现异常
    public static final String P01165 = "01165";     // 访谈/视频 正常播放/处理出错 统计
    public static final String P01166 = "01166";     // 访谈详情 边看边下

    public static final String P01167 = "01167";     // 图集边看边下
    public static final String P01168 = "01168";     // 表情可以发送

    public static final String P01169 = "01169";     // 最后一次评论的时间戳
    /**
     * P01174 to P01189 carry no description, and 01170 to 01173 have no constant.
     */
    public static final String P01174 = "01174";
    public static final String P01175 = "01175";
    public static final String P01176 = "01176";
    public static final String P01177 = "01177";
    public static final String P01178 = "01178";
    public static final String P01179 = "01179";
    public static final String P01180 = "01180";
    public static final String P01181 = "01181";
    public static final String P01182 = "01182";
    public static final String P01183 = "01183";
    public static final String P01184 = "01184";
    public static final String P01185 = "01185";
    public static final String P01186 = "01186";
    public static final String P01187 = "01187";
    public static final String P01188 = "01188";
    public static final String P01189 = "01189";
    // 増加 Rotate 资讯进入数据

    public static final String P01190 = "01190";  // 活动广告服务器情况
    public static final String P01191 = "01191";  // 活动广告用户情况
    public static final String P01192 = "01192";  // 上传视频笔记数据
    public static final String P01193 = "01193";  // 离线加载相关统计
    public static final String P01194 = "01194";  // 离线补缺相关统计
    public static final String P01195 = "01195";  // 推荐日志
    public static final String P01196 = "01196";  // 笔记
    public static final String P01197 = "01197";  // 小平台
    public static final String P01198 = "01198";  // html页面里的元素曝光
    public static final String P01199 = "01199";  // 直接从邮箱里点击邮件
    public static final String P01200 = "01200";  // 直接从邮箱里点击邮件后，用户的操作
    public static final String P01201 = "01201";    // 后台获取二维码的次数
    public static final String P01202 = "01202";    // 上传内容到滴答清单次数
    public static final String P01203 = "01203";    // 统计接收状态
    public static final String P01204 = "01204";    // 问答部分统计
    public static final String P01205 = "01205";    // 直播模块
    public static final String P01206 = "01206";    // jsonp请求失败
    public static final String P01207 = "01207";    // jsonp请求rpc
    public static final String P01208 = "01208";    // notify ui上传失败的数据
    public static final String P01209 = "01209";    // more 右侧下拉列表

    // 资讯评论统计
    public static final String P10000 = "10000";    // 资讯评论发送情况
    public static final String P10001 = "10001";    // comment2.0统计
    public static final String P10002 = "10002";    // 资讯评论点赞
    public static final String P10003 = "10003";    // 评论输入框出现pingback
    public static final String P10004 = "10004";    // 评论点击次数
    public static final String P10005 = "10005";    // 评论发出之后，真的获得了点赞次数和用户等级
    public static final String P10007 = "10007";    // push选择过程
    public static final String P10008 = "10008";    // 登录注册模块以及key埋点
    public static final String P10009 = "10009";    // 截屏分享模块
    public static final String P10010 = "10010";    // 启动闪屏模块
    public static final String P10011 = "10011";    // 新feed流的全屏视频播放模块
    public static final String P10012 = "10012";    // 核心打开资讯pid
    public static final String P10013 = "10013";    // 问答资讯核心部分pid
    public static final String P10014 = "10014";    // 话题粒度的bounching msg
    public static final String P10015 = "10015";    // 笔记部分的打开方式
    public static final String P10016 = "10016";    // 新鲜部分的打开方式
    public static final String P10017 = "10017";    // 表情部分的数据
    public static final String P10018 = "10018";    //历史上有瑕疵的子粒度pid
    public static final String P10019 = "10019";    //histroy相关的pid
    public static final String P10020 = "10020";    //browser启动统计
    public static final String P10021 = "10021";    //注册登陆操作
    public static final String P10023 = "10023";    //wtt相关数据
    public static final String P10024 = "10024";    //第三方登入相关pinback

    // 一些零碎的埋点
    public static final String p01117 = "01117";    // 视频页向上向下的滑动埋点
    public static final String p01122 = "01122";    // 阅读模式
    public static final String p01123 = "01123";    // 频道搜索
    public static final String p01125 = "01125";    // 访谈/视频 全屏播放设备
    public static final String p01129 = "01129";    // 回复直接的信息
    public static final String p01130 = "01130";    // 下载的资讯id和下载速度
    public static final String p01131 = "01131";    // 下载页
    public static final String p01132 = "01132";    // 下载错误
    /**
     * p01137 equals P01137, as p01122, p01123, p01125 and p01129 to p01132 each equal their
     * upper-case twin, so either name yields the same code.
     */
    public static final String p01137 = "01137";    // 播放视频，音频的资料uuid以及广播流程

}
