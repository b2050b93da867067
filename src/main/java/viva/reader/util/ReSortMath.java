/*
 * Tidies subscription lists in place. Entries with the same non-empty name and the same id count
 * as duplicates, and only the first is kept. reSortHotMag dedups one set's children and orders
 * them by ascending banner sequence. reSortMag walks a list of sets and drops any set whose
 * children list is empty. It passes every other children list to sort, which dedups the same way
 * and orders by ascending top sequence. The children lists are cast to ArrayList, so getChildren
 * must return one.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;

public class ReSortMath {

    // 计算热门媒体
    public static void reSortHotMag(SubscriptionSet targetSet) {
        if (targetSet != null && targetSet.getChildren() != null) {
            ArrayList<Subscription> tmpMagList = (ArrayList<Subscription>) targetSet.getChildren();

            int len = tmpMagList.size();

            // After remove(j), j and len both step back, so the element that shifted into slot j
            // is checked next. Example: [A, A, A] with equal ids. j=1 is removed, leaving two
            // items, and j comes back to 1, so the old third item is compared and removed, leaving
            // [A].
            for (int i = 0; i < len; i++) {
                for (int j = i + 1; j < len; j++) {
                    Subscription tmpM1 = tmpMagList.get(i);
                    Subscription tmpM2 = tmpMagList.get(j);
                    if (!TextUtils.isEmpty(tmpM1.getName()) && !TextUtils.isEmpty(tmpM2.getName())) {
                        if (tmpM1.getName().equals(tmpM2.getName())) {
                            if (tmpM1.getId() == tmpM2.getId()) {
                                tmpMagList.remove(j);
                                j--;
                                len--;
                            }
                        }
                    }
                }
            }
            MyComparator comparator = new MyComparator();
            try {
                Collections.sort(tmpMagList, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 计算热门媒体外的媒体
    public static void reSortMag(ArrayList<SubscriptionSet> targetList, Context context2) {
        // A list with only one set is left untouched, even when that set has duplicates.
        if (targetList != null && targetList.size() > 1) {
            int sz = targetList.size();
            // When the first set is the one named 热门媒体, the loop starts at index 1 and leaves that
            // set alone. It is presumably handled by reSortHotMag.
            if (sz > 0 && ("热门媒体".equals(targetList.get(0).getName()))) {
                if (targetList.size() > 1) {
                    for (int i = 1; i < sz; i++) {
                        if (targetList.get(i).getChildren() != null) {
                            // 小于1个媒体不显示
                            if (targetList.get(i).getChildren().size() < 1) {
                                // Removing at i and then decrementing i and sz keeps the loop from
                                // skipping the set that moves into slot i. A null children list is
                                // kept and skipped.
                                targetList.remove(i);
                                sz--;
                                i--;
                            } else {
                                ArrayList<Subscription> tmpMagList = (ArrayList<Subscription>) targetList.get(i)
                                        .getChildren();
                                sort(tmpMagList);
                            }

                        }
                    }
                }

            } else {
                for (int i = 0; i < sz; i++) {
                    if (targetList.get(i).getChildren() != null) {
                        if (targetList.get(i).getChildren().size() < 1) {
                            targetList.remove(i);
                            sz--;
                            i--;
                        } else {
                            ArrayList<Subscription> tmpMagList = (ArrayList<Subscription>) targetList.get(i)
                                    .getChildren();
                            sort(tmpMagList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same duplicate removal as reSortHotMag, but orders by top sequence rather than
     * banner sequence. A null list throws on the size call.
     */
    public static void sort(ArrayList<Subscription> tmpMagList) {
        int len = tmpMagList.size();

        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                Subscription tmpM1 = tmpMagList.get(i);
                Subscription tmpM2 = tmpMagList.get(j);
                if (!TextUtils.isEmpty(tmpM1.getName()) && !TextUtils.isEmpty(tmpM2.getName())) {
                    if (tmpM1.getName().equals(tmpM2.getName())) {
                        if (tmpM1.getId() == tmpM2.getId()) {
                            tmpMagList.remove(j);
                            j--;
                            len--;
                        }
                    }
                }
            }
        }

        // 使用旧版归并排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        MagComparator comparator = new MagComparator();
        Collections.sort(tmpMagList, comparator);
    }

    /**
     * Orders by ascending getTopSequence. If either side is null, the pair compares as equal.
     */
    static class MagComparator implements Comparator<Subscription> {

        @Override
        public int compare(Subscription lhs, Subscription rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getTopSequence() > rhs.getTopSequence()) {
                    return 1;
                } else if (lhs.getTopSequence() == rhs.getTopSequence()) {
                    return 0;
                }
                return -1;
            }
            return 0;
        }

    }

    public static void emp(String s) {
    }

    /**
     * Orders by ascending getBannerSequence and treats a null on either side as equal, as
     * MagComparator does.
     */
    static class MyComparator implements Comparator<Subscription> {

        @Override
        public int compare(Subscription lhs, Subscription rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getBannerSequence() > rhs.getBannerSequence()) {
                    return 1;
                } else if (lhs.getBannerSequence() == rhs.getBannerSequence()) {
                    return 0;
                }
                return -1;
            }
            return 0;
        }

    }// class MyComparator
}
