/*
 * Holds one user's account balances as plain fields with getters and setters. The amounts are
 * split into spendable and earned income, each in cash, VZ and VB. The class is Serializable, so
 * it can be passed whole, and every amount stays 0 until a setter fills it.
 */
package viva.reader.mine.bean;

import java.io.Serializable;

/**
 * 我的账户 用户余额bean
 */
public class AccountUserBean implements Serializable {
    private long userId; //用户Id
    /**
     * Amounts are doubles, so values such as 5.94 are held in binary floating point and may not be
     * exact.
     */
    private double freeCash;  //用户现金
    private double freeVZ; //用户维至
    private double freeVB; //用户维币
    private double incomeCash;  //收益现金
    private double incomeVZ; //收益维至
    private double incomeVB; //收益维币

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getFreeCash() {
        return freeCash;
    }

    public void setFreeCash(double freeCash) {
        this.freeCash = freeCash;
    }

    public double getFreeVZ() {
        return freeVZ;
    }

    public void setFreeVZ(double freeVZ) {
        this.freeVZ = freeVZ;
    }

    public double getFreeVB() {
        return freeVB;
    }

    public void setFreeVB(double freeVB) {
        this.freeVB = freeVB;
    }

    public double getIncomeCash() {
        return incomeCash;
    }

    public void setIncomeCash(double incomeCash) {
        this.incomeCash = incomeCash;
    }

    public double getIncomeVZ() {
        return incomeVZ;
    }

    public void setIncomeVZ(double incomeVZ) {
        this.incomeVZ = incomeVZ;
    }

    public double getIncomeVB() {
        return incomeVB;
    }

    public void setIncomeVB(double incomeVB) {
        this.incomeVB = incomeVB;
    }
}
