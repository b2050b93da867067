/*
 * Parses a feed page: the old and new timestamps that bound it, and its list of CommunityTrack
 * items, each built by CommunityTrack's own JSON constructor.
 */
package viva.reader.meta.community;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态列表
 */

public class CommunityTrackListData {

    /**
     * 社区资源列表
     */
    private List<CommunityTrack> list;

    public List<CommunityTrack> getList() {
        return list;
    }

    public void setList(List<CommunityTrack> list) {
        this.list = list;
    }

    /**
     * ot and nt hold oldTimestamp and newTimestamp from the response, and are 0 when those keys
     * are absent.
     */
    private long ot;
    private long nt;

    public long getOt() {
        return ot;
    }

    public void setOt(long ot) {
        this.ot = ot;
    }

    public long getNt() {
        return nt;
    }

    public void setNt(long nt) {
        this.nt = nt;
    }


    public CommunityTrackListData (JSONObject json){
        List<CommunityTrack>  list=new ArrayList<CommunityTrack>();
        ot=json.optLong("oldTimestamp");
        nt=json.optLong("newTimestamp");
        JSONArray array=json.optJSONArray("feedlist");
        // A missing feedlist yields an empty list, and non-object entries are skipped, so list is
        // never null once this constructor returns.
        if (array!=null){
            for (int i=0;i<array.length();i++){
                JSONObject jsonBanner=array.optJSONObject(i);
                if (jsonBanner!=null){
                    CommunityTrack communityTrack=new CommunityTrack(jsonBanner);
                    list.add(communityTrack);

                }
            }

        }
        this.list=list;
    }

}
