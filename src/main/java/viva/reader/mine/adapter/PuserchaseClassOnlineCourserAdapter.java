/*
 * Shows purchased ClassBean entries in a list and keeps its own copy of the data. Callers can grow
 * that copy with appendData or replace it with resetData, and both refresh the list. Each row is
 * inflated from a layout whose root must implement TopicFragmentData, which then renders the bean
 * itself.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.interface_viva.TopicFragmentData;

public class PuserchaseClassOnlineCourserAdapter extends BaseAdapter{

	private ArrayList<ClassBean> classBeans;
	private Context context ;
	/**
	 * The field is always null at this point, so a new list is always created. The caller's
	 * elements are copied into it rather than sharing the caller's list, and a null argument
	 * leaves it empty.
	 */
	public PuserchaseClassOnlineCourserAdapter(Context context,ArrayList<ClassBean> classBeans ){
		this.context = context;
		if(this.classBeans == null ){
		    	this.classBeans = new ArrayList<ClassBean>();
		}
			if(classBeans != null ){
			    this.classBeans.addAll(classBeans);
			}
	}
	
	@Override
	public int getCount() {
		return classBeans == null ? 0 :classBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return classBeans == null ? null :classBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.class_purchase_item, null, false);
		}
		// The cast works only because the root of class_purchase_item implements
		// TopicFragmentData; a different layout root would throw here.
		TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
		topicFragmentData.getData(classBeans.get(position),position,-1);
		return convertView;
	}
	
	/**
	 * A null argument is ignored and no refresh happens; otherwise the new beans go after the
	 * existing ones and the list is redrawn.
	 */
	public void appendData(ArrayList<ClassBean> classBeans){
		
		if(classBeans != null){
		    	if(this.classBeans == null ){
		    	this.classBeans = new ArrayList<ClassBean>();
		    	}
		    	this.classBeans.addAll(classBeans);
		    	notifyDataSetChanged();
		}

		
	}
	
	/**
	 * A null argument keeps the current rows untouched. Otherwise the contents are cleared and
	 * refilled in place, so the adapter's list object stays the same.
	 */
	public void resetData(ArrayList<ClassBean> classBeans){
		if(classBeans != null){
		    	if(this.classBeans == null ){
		    	this.classBeans = new ArrayList<ClassBean>();
		    	}else{
		    	    this.classBeans.clear();
		    	}
		    	this.classBeans.addAll(classBeans);
		    	notifyDataSetChanged();
		}
	}

}
