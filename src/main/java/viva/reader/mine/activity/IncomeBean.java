/*
 * Serializable holder pairing a user id with three double-valued balances.
 */
package viva.reader.mine.activity;

import java.io.Serializable;

public  class IncomeBean  implements Serializable{
    public double Cash;
    public double VB;
    public double VZ;
    public long userId;
}
