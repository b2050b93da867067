/*
 * Backs a ListView of coupons with a list of CouponsBean. The type flag chooses between a large
 * row layout (0) and a small one (1), and every row is filled through
 * TemplateCouponsItemView.getData. The row also receives the isValid and isBuy flags together with
 * its position. A null list shows zero rows.
 */
package viva.reader.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.widget.TemplateCouponsItemView;

public class CouponsListAdapter extends BaseAdapter{
    private List<CouponsBean> couponsBeanList;
    private int type;
    private LayoutInflater inflate;
    private boolean isValid;
    /**
     * Passed straight through to each row's getData, together with isValid and type, and reused
     * unchanged for every position.
     */
    private boolean isBuy;//是否是购买界面的优惠券列表，true：是，false：不是

    public CouponsListAdapter(Context  context,List<CouponsBean> couponsBeanList,int type,boolean isValid,boolean isBuy) {
        this.couponsBeanList = couponsBeanList;
        this.type = type;
        this.isValid = isValid;
        inflate = LayoutInflater.from(context);
        this.isBuy = isBuy;
    }

    @Override
    public int getCount() {
        return couponsBeanList == null ? 0 :couponsBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponsBeanList != null ? couponsBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused as it is; a new layout is inflated only when there is
        // none to reuse.
        View view = convertView;
        if(view == null){
            switch (type){
                case 0:
                    view = inflate.inflate(R.layout.template_coupons_item_view,null);
                    break;
                case 1:
                    view = inflate.inflate(R.layout.template_coupons_small_item_view,null);
                    break;
            }
        }
        // Rows are bound only when the inflated root is a TemplateCouponsItemView; any other view
        // is returned without data.
        if(view instanceof TemplateCouponsItemView){
            ((TemplateCouponsItemView)view).getData(couponsBeanList.get(position),isValid,type,position,isBuy);
        }

        return view;
    }

}
