/*
 * Shows a RecyclerView of CouponsBean entries, each using the large TemplateCouponsItemView
 * layout. Every bind sets the same background drawable and then calls getData with fixed values:
 * valid, type 0, and not part of a purchase. customNotifyData replaces the list and refreshes
 * everything, and a null list shows no rows.
 */
package viva.reader.pay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.widget.TemplateCouponsItemView;

public class SuperCouponsAdapter extends RecyclerView.Adapter<SuperCouponsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CouponsBean> list;

    public SuperCouponsAdapter(Context context,ArrayList<CouponsBean> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout root must itself be a TemplateCouponsItemView, because MyViewHolder casts
        // itemView directly to that type.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.template_coupons_item_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The background is set again on every bind, before getData fills in the coupon.
        holder.templateCouponsItemView.setContainerbg(R.drawable.coupons_vaild_bg_solid_icon);
        holder.templateCouponsItemView.getData(list.get(position),true,0,position,false);
    }

    @Override
    public int getItemCount() {
        return list == null?0:list.size();
    }


    public void customNotifyData(ArrayList<CouponsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type, so holders are not shared between
        // positions.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TemplateCouponsItemView templateCouponsItemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            templateCouponsItemView = (TemplateCouponsItemView) itemView;
        }
    }

}
