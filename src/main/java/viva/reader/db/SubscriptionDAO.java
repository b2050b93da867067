/*
 * Declares the subscription storage contract used by the reader. Every method takes an int subType
 * alongside its other arguments, covering reads, adds, renames, deletes, cache access and
 * subscription changes.
 */
package viva.reader.db;

import java.util.ArrayList;

import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

public interface SubscriptionDAO {
	
	 public ArrayList<Subscription> getMySubscription(int subType);
	 public ArrayList<Subscription> getMySubscription(int subType,Login user);
	 public void addSubscription(Subscription subscription,int subType);
     public void updateMySubscriptionName(Subscription subscription,int subType);
     public void deleteSubscription(Subscription subscription,int subType);
     public boolean deleteAllCache(int subType);
	  
	public void deleteAllSubByUser(int subType);
	public boolean changeSubscription(Subscription subscription,int subType);
	public int getCurrentSubCount(int subType);
	/**
	 * Batch forms of changeSubscription and deleteSubscription; both return a boolean, whereas the
	 * single-item deleteSubscription returns void.
	 */
	public boolean changeSubscription(ArrayList<Subscription> subList,int subType);
	public boolean deleteSubscription(ArrayList<Subscription> subList, int subType);
	public void delSubInCache(Subscription mSub, int subType);
	public ArrayList<Subscription> getAllCache(int subType);

}
