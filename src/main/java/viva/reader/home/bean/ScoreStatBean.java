/*
 * Per-province tally of limit, not-checked, not-passed and passed counts, with public fields and a
 * toString listing them all.
 */
package viva.reader.home.bean;

public class ScoreStatBean {

    public int limitNum;
    public int notcheckNum;
    public int notpassNum;
    public int passNum;
    public String province;

    @Override
    public String toString() {
        return "ScoreStatBean{" +
               "limitNum=" + limitNum +
               ", notcheckNum=" + notcheckNum +
               ", notpassNum=" + notpassNum +
               ", passNum=" + passNum +
               ", province='" + province + '\'' +
               '}';
    }
}
