/*
 * Holds a user's contribution-point statistics: per-action counts and points for reading,
 * collecting, sharing, commenting and likes, plus today's and total points. The JSON constructor
 * copies each value straight from the server with strict getters. Nothing here computes totals, so
 * todayContr need not equal the sum of the per-action points. The no-argument constructor leaves
 * every field at 0 or null for the setters to fill.
 */
package viva.reader.meta.me;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贡献点
 */
public class MyContributeModel {
    /**
     * The fields are package-private, so code in the same package can read them without the
     * accessors.
     */
    int id;
    String sid;//切换后，不同的奖品类别，相对应的不同的sid
    int readCount;
    int readContr;
    int collectCount;
    int collectContr;
    int shareCount;
    int shareContr;
    int commentCount;
    int commentContr;
    int heatCount;
    int heatContr;
    int todayContr;
    /**
     * The name keeps the totel spelling to match the JSON key the constructor reads.
     */
    int totelContr;
    
    public MyContributeModel(){
    	
    }
    /**
     id		int		1	用户ID
     readCount		int	                    今日文章阅读数
     readContr		int	                    今日文章阅读贡献点
     collectCount	int	                    只有接口返回, 用于显示“我的贡献点”—>“您已经收藏：  xx 篇文章”
     collectContr	int	                    今日文章收藏贡献点
     shareCount		int	                    今日文章转发数
     shareContr		int	                    今日文章转发贡献点
     commentCount	int	                    今日文章评论数
     commentContr	int	                    今日评论贡献点
     heatCount	int		                    文章评论点赞数
     heatContr	int		                    点赞贡献点
     todayContr	int		                    今日贡献点
     totelContr	int		                    总贡献点
     * @throws JSONException 
     */
    public MyContributeModel(JSONObject obj) throws JSONException{
    	// getInt and getString throw JSONException when a key is missing or not convertible, so
    	// one absent key fails the whole construction and the caller must handle it. Unlike
    	// optInt, there is no default.
    	id = obj.getInt("id");
    	sid = obj.getString("sid");
    	readCount = obj.getInt("readCount");
    	readContr = obj.getInt("readContr");
    	collectCount = obj.getInt("collectCount");
    	collectContr = obj.getInt("collectContr");
    	shareCount = obj.getInt("shareCount");
    	shareContr = obj.getInt("shareContr");
    	commentCount = obj.getInt("commentCount");
    	commentContr = obj.getInt("commentContr");
    	heatCount = obj.getInt("heatCount");
    	heatContr = obj.getInt("heatContr");
    	todayContr = obj.getInt("todayContr");
    	totelContr = obj.getInt("totelContr");
    }
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public int getReadContr() {
		return readContr;
	}
	public void setReadContr(int readContr) {
		this.readContr = readContr;
	}
	public int getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}
	public int getCollectContr() {
		return collectContr;
	}
	public void setCollectContr(int collectContr) {
		this.collectContr = collectContr;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public int getShareContr() {
		return shareContr;
	}
	public void setShareContr(int shareContr) {
		this.shareContr = shareContr;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getCommentContr() {
		return commentContr;
	}
	public void setCommentContr(int commentContr) {
		this.commentContr = commentContr;
	}
	public int getHeatCount() {
		return heatCount;
	}
	public void setHeatCount(int heatCount) {
		this.heatCount = heatCount;
	}
	public int getHeatContr() {
		return heatContr;
	}
	public void setHeatContr(int heatContr) {
		this.heatContr = heatContr;
	}
	public int getTodayContr() {
		return todayContr;
	}
	public void setTodayContr(int todayContr) {
		this.todayContr = todayContr;
	}
	public int getTotelContr() {
		return totelContr;
	}
	public void setTotelContr(int totelContr) {
		this.totelContr = totelContr;
	}
	
    
}
