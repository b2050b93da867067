/*
 * Serializable container for two tag groups: a list of Subscription entries exposed through getHot
 * and setHot, and a list of OtherTagModel entries; both stay null until their setters are called.
 */
package viva.reader.meta.guidance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有标签
 */
public class AllTagModel implements Serializable{
	private static final long serialVersionUID = -6290025015090312742L;
	private List<Subscription> hotTag;
    
    private ArrayList<OtherTagModel> other ;

    public List<Subscription> getHot() {
        return hotTag;
    }

    public void setHot( List<Subscription> hotTag ) {
        this.hotTag = hotTag;
    }

    public ArrayList<OtherTagModel> getOther() {
        return other;
    }

    public void setOther( ArrayList<OtherTagModel> other ) {
        this.other = other;
    }
    
}
