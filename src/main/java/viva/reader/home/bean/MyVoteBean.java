/*
 * Holds per-user vote tallies by source, such as read, upload, buy, login and register, plus
 * usable and today counts, with a buy count and its exchange rate as doubles. Fields go through
 * getters and setters, except today, which is public and used directly; toString lists every field
 * including today.
 */
package viva.reader.home.bean;

public class MyVoteBean {
    private int usable;
    private int read;
    private int upload;
    private int buy;
    /**
     * Stored as a double, so a fractional count keeps its fraction; it has two setters.
     */
    private double buyCount;
    /**
     * Exchange rate kept as a double and set only through its double setter.
     */
    private double buyExchangeRate;
    private int shardActivityVideo;
    private int uploadbyday;
    private int star;
    private int login;
    private int register;
    public int today;

    public int getUsable() {
        return usable;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getBuy() {
        return buy;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public double getBuyCount() {
        return buyCount;
    }

    /**
     * The int overload widens to double: setBuyCount(3) stores 3.0, and an int argument always
     * picks this overload over the double setter further down.
     */
    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public double getBuyExchangeRate() {
        return buyExchangeRate;
    }

    public void setBuyExchangeRate(double buyExchangeRate) {
        this.buyExchangeRate = buyExchangeRate;
    }

    public int getShardActivityVideo() {
        return shardActivityVideo;
    }

    public void setShardActivityVideo(int shardActivityVideo) {
        this.shardActivityVideo = shardActivityVideo;
    }

    /**
     * Stores the value unchanged, so setBuyCount(2.5) keeps 2.5, which the int setter cannot take.
     */
    public void setBuyCount(double buyCount) {
        this.buyCount = buyCount;
    }

    public int getUploadbyday() {
        return uploadbyday;
    }

    public void setUploadbyday(int uploadbyday) {
        this.uploadbyday = uploadbyday;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }


    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }

    @Override
    public String toString() {
        return "MyVoteBean{" +
                "usable=" + usable +
                ", read=" + read +
                ", upload=" + upload +
                ", buy=" + buy +
                ", buyCount=" + buyCount +
                ", buyExchangeRate=" + buyExchangeRate +
                ", shardActivityVideo=" + shardActivityVideo +
                ", uploadbyday=" + uploadbyday +
                ", star=" + star +
                ", login=" + login +
                ", register=" + register +
                ", today=" + today +
                '}';
    }
}
