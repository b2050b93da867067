/*
 * Serializable holder of a user's currency, experience, level and sign-in values, all used as
 * public fields.
 */
package viva.reader.mine.bean;

import java.io.Serializable;

public class GoldExpBean implements Serializable{

    public int uid;
    public int currency;
    public double currencyVZ;
    public double currencyRMB;
    public int experience;
    public int lvl;
    public int isLimited;
    public int signin;

}
