/*
 * Feeds a grid with frame images whose drawable ids come in res, paired index by index with values
 * in pos. Tapping a cell clears the shared Utils.collageData and opens SelectedFrameAddVideos with
 * the matching pos value under "position", clearing the existing task.
 */
package com.raltatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltatec.activity.SelectedFrameAddVideos;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

@SuppressLint({ "InflateParams", "ShowToast" })
public class FrameListAdapter  extends BaseAdapter{
	Context mContext;
	LayoutInflater inflater;
	int[] res=null;
    // Must have at least as many entries as res, since the count comes from res but a click reads
    // pos at the same index.
    int[] pos=null;


	@SuppressWarnings("static-access")
	public FrameListAdapter(Context context,int[] res,int pos[]) {
		mContext=context;
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		this.res=res;
        this.pos=pos;

	}
	@Override
	public int getCount() {
		return res.length;
	}

	@Override
	public Object getItem(int position) {
		return res[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder
	{
		ImageView ivGridFrame;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        // When a recycled view arrives, this fresh holder is replaced by the one stored in its
        // tag.
        ViewHolder holder=new ViewHolder();
        if(view==null)
        {
        	view=inflater.inflate(R.layout.row_gridframe_adapter, null);
        	holder.ivGridFrame=(ImageView)view.findViewById(R.id.ivGridFrame);
        	view.setTag(holder);
        }
        else
        {
        	holder=(ViewHolder)view.getTag();
        }
        holder.ivGridFrame.setImageResource(res[position]);

		// The listener is set on every bind so a recycled cell always uses its current position.
		holder.ivGridFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try
				{
                    Utils.collageData.clear();
					Intent intent=new Intent(mContext,SelectedFrameAddVideos.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("position",pos[position]);
					 mContext.startActivity(intent);
					
				}
				catch(Exception e)
				{
					// Any failure while starting the activity is shown as a long toast instead of
					// propagating.
					Toast.makeText(mContext,"Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		});
        
		return view;
	}


}
