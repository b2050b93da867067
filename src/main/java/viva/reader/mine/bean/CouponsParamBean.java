package viva.reader.mine.bean;

public class CouponsParamBean {
    /** 优惠券使用场景
        1 普通商品
        2 活动
        3 文章，资源：文章，期刊，课程公开课，课程收费课，视频单集
        4 第三方
        5 充值，用于充值
     */
    public int objType = -1;

    /** 币种*/
    public int objCurrencyType = -1;

    /** 所需面值*/
    public double objAmount;

    /** 场景id：普通商品id/活动id/期刊id/课程id/课程集id/视频id*/
    public String objId;

    /** 0=足够，1=一般，2=不够，-1=用户第一时间下拉刷新 */
    public int available;

    /** 分页*/
    public int currentPage;

    public int pageSize;
}
