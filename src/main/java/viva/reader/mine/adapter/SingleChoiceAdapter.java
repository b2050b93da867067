/*
 * Shows a single-choice list whose items are either SexBean or PaymentBean entries, and picks each
 * row's layout from the class of its element. Each row kind has its own view holder stored in the
 * view's tag. For payment rows, the type field decides which price field is shown and which unit
 * text is appended.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.mine.bean.SexBean;
import viva.reader.pay.bean.PaymentBean;

public class SingleChoiceAdapter extends BaseAdapter {

	private List objectList;
	private Context context;
	private int type ; //0:VB支付    1:V钻支付
	
	
	/**
	 * This constructor leaves type at its default of 0, so payment rows show the VB price.
	 */
	public SingleChoiceAdapter(Context context,List objectList) {
		
		this.context = context;
		this.objectList = objectList;
	}
	
	public SingleChoiceAdapter(Context context,List objectList,int type) {
		this.context = context;
		this.objectList = objectList;
		this.type = type ;
	}
	
	@Override
	public int getCount() {
		return objectList == null ? 0 : objectList.size();
	}

	@Override
	public Object getItem(int position) {
		return objectList != null ? objectList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Elements that are neither SexBean nor PaymentBean get convertView back unchanged, which can
	 * be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object model = objectList.get(position);
		if(model instanceof SexBean)
			return getSexChoiceView((SexBean)model, position, convertView, parent);
		if(model instanceof PaymentBean)
			return getPayChoiceView((PaymentBean)objectList.get(position),position,convertView,parent);
		return convertView;
	}
	
	
	public class SexViewHolder {
		public CheckBox checkBox;
		public ImageView sexIcon;
		public TextView sexName;
	}

	public class PayViewHolder {
		public Button paymentPrice;
	}
	
	/**
	 * A new view gets its holder stored as the tag; a recycled view has its holder read back from
	 * that tag instead of being looked up again.
	 */
	private View getSexChoiceView(SexBean model, int position, View convertView, ViewGroup parent){
		
		SexViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new SexViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.single_choice_item, parent, false);
			viewHolder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_icon);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
			viewHolder.sexName = (TextView) convertView.findViewById(R.id.item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SexViewHolder)convertView.getTag();
		}
		// A null model keeps whatever a recycled row showed before.
		if (model != null) {
			viewHolder.sexIcon.setImageResource(model.getSexIcon());
			viewHolder.sexName.setText(model.getSexName());
			viewHolder.checkBox.setChecked(model.isSelected());
		}
		
		return convertView;
	}
	
	private View getPayChoiceView(PaymentBean model, int position, View convertView, ViewGroup parent){
		PayViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PayViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.single_choice_payment_item, parent, false);
			viewHolder.paymentPrice = (Button) convertView.findViewById(R.id.payment_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PayViewHolder)convertView.getTag();
		}
		if (model != null) {
			String price = "";
			// The amount is joined with its unit text; for example, type 0 with a VB price of 30
			// gives "30VB". Types 2 and 3 both show the RMB price, and any other type leaves the
			// label empty.
			switch (type) {
			case 0:
				price = model.getVbPrice() + "VB";
				break;
			case 1:
				price = model.getVzPrice() + "V钻";
				break;
			case 2:
				price = model.getRmbPrice() + "RMB";
				break;
			case 3:
				price = model.getRmbPrice() + "RMB";
				break;
			default:
				break;
			}
			viewHolder.paymentPrice.setText(price);
			// The button's selected state reflects the model, so the chosen price shows as
			// highlighted.
			viewHolder.paymentPrice.setSelected(model.isSelected());
		}
		return convertView;
	}
	
	/**
	 * Only rows bound after this call use the new type; the caller must refresh the list to redraw
	 * rows already shown.
	 */
	public void setType(int type){
		this.type = type ;
	}
}
