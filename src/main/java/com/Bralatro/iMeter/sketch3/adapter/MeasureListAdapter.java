/*
 * Backs a list of measurement rows, each a map of string fields, inflated from measure_data and
 * filled through a view holder. Rows are added, replaced, removed or cleared through the mutators,
 * none of which calls notifyDataSetChanged, so the caller must do that after a change before the
 * list redraws. getItem and getHashMap return the same map.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Bralatro.Pro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureListAdapter  extends BaseAdapter {
	@SuppressWarnings("unused")
	private Activity cx;
	private LayoutInflater mInflator;
	/**
	 * Keys read by getView are sketch_id, measure_name, description, inlince and measure_data; a
	 * missing key gives null, which setText shows as empty, or triggers the defaults below.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	
	public MeasureListAdapter(Activity cx){
		super();
		this.cx=cx;
		mInflator = this.cx.getLayoutInflater();
		dataList = new ArrayList<HashMap<String, String>>();
	}
	
	 @Override  
     public int getCount() {  
         return dataList.size();  
     }  
	 
	 public void addDataList(HashMap<String, String> dataMap){
		 dataList.add(dataMap);
	 }
	 
	 /**
	  * The index must lie in 0..size-1 or ArrayList throws IndexOutOfBoundsException; the same
	  * holds for removeDataList.
	  */
	 public void updateDataListIndex(HashMap<String, String> dataMap,int index){
		 dataList.set(index, dataMap);
	 }
	 
	 public void removeDataList(int index){
		 dataList.remove(index);
	 }
	 
	 @Override  
     public Object getItem(int position) {  
         return dataList.get(position);  
     }  
	 
	 public HashMap<String, String> getHashMap(int position) {  
		 return dataList.get(position);  
	 }  
	 
	 @Override  
     public long getItemId(int position) {  
		 return position; 
     }  
	 
	 @Override  
     public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder = null;
         if (convertView == null) {  
        	 // Inflated with no parent, so the layout's own root layout params are not applied by
        	 // the inflater.
        	 convertView = mInflator.inflate(R.layout.measure_data, null); 
        	 holder = new ViewHolder();  
        	 holder.sketch_id = convertView.findViewById(R.id.sketch_id);
        	 holder.name = convertView.findViewById(R.id.measure_name);  
        	 holder.length = convertView.findViewById(R.id.length);
        	 holder.gradient = convertView.findViewById(R.id.gradient);
        	 holder.description = convertView.findViewById(R.id.description);
        	 convertView.setTag(holder);  
         } else {  
        	 holder = (ViewHolder)convertView.getTag();  
         }
         /*填充布局控件*/  
         HashMap<String, String> dataMap=dataList.get(position);
         holder.sketch_id.setText(dataMap.get("sketch_id"));
         holder.name.setText(dataMap.get("measure_name"));  
         holder.description.setText(dataMap.get("description"));
         // An absent or blank inclination clears the field; otherwise a degree sign is appended,
         // e.g. "12.5" becomes "12.5°".
         if(dataMap.get("inlince")==null||"".equals(dataMap.get("inlince").trim())){
        	 holder.gradient.setText("");
         }else{
        	 holder.gradient.setText(dataMap.get("inlince")+"°");
         }
         
         // Only an absent value or exactly "0" after trimming becomes "0.000m"; any other text,
         // even "0.0", is shown unchanged, with no unit added.
         if(dataMap.get("measure_data")==null||"0".equals(dataMap.get("measure_data").trim())){
        	 holder.length.setText("0.000m");
         }else{
        	 holder.length.setText(""+dataMap.get("measure_data"));
         }
         return convertView; 
     } 
	 
	 public void clear(){
		 dataList.clear();
	 }
	 
	 /**
	  * Inner holder class; inside this adapter the name ViewHolder means this class, not the
	  * package-level one.
	  */
	 class ViewHolder { 
    	 TextView sketch_id; 
    	 TextView name;
    	 TextView length; 
    	 TextView gradient; 
    	 TextView description; 
     } 
}
