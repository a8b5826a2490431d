/*
 * Binds a list of VideoData entries to rows that show a Glide-loaded thumbnail and a title. The
 * adapter holds the caller's own list reference, so removals here change that list too. Tapping
 * the thumbnail opens ViewCreatedCollage with the entry's full path as "videopath", tapping the
 * llDelete area passes the position to CollageCreationList.callIntent, and the delete button asks
 * for confirmation before removing the file, its MediaStore row and the list entry.
 */
package com.raltatec.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.raltatec.activity.CollageCreationList;
import com.raltatec.activity.ViewCreatedCollage;
import com.raltatec.model.VideoData;
import com.visualsoftware.videocollagemaker.R;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class MyVideoCursorAdapter extends RecyclerView.Adapter<MyVideoCursorAdapter.Holder> {
	private Context mContext;
	private ArrayList<VideoData> mVideoDatas;

	/**
	 * Accepting only CollageCreationList is what lets the llDelete click cast mContext back to
	 * that type.
	 */
	public MyVideoCursorAdapter(CollageCreationList context, ArrayList<VideoData> videoData) {
		mContext = context;
		mVideoDatas = videoData;
	}

	@Override
	public int getItemCount() {
        return mVideoDatas.size();
    }

	@Override
	public MyVideoCursorAdapter.Holder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
		// Inflated against the parent but not attached, since RecyclerView attaches rows itself.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.row_video_listadapter, parent, false);
		return new Holder(view);
	}

	/**
	 * pos is captured when the row is bound, so every click handler here acts on that index of
	 * mVideoDatas.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onBindViewHolder(final MyVideoCursorAdapter.Holder holder,final int pos) {

		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(holder.imageView);
		Glide.with(mContext)
				.load(mVideoDatas.get(pos).getVideoThumbUri())
				.into(imageViewTarget);
		holder.tvtitle.setText(mVideoDatas.get(pos).getVideoName());
		holder.llDelete.setTag(pos);
		holder.btnDelete.setTag(pos);

		holder.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((CollageCreationList)mContext).callIntent(pos);
			}
		});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// When deleting the file or the MediaStore row throws, the list
								// entry stays.
								try {
									new File(mVideoDatas.get(pos).getVideoFullPath()).delete();

									// The MediaStore row is matched by its DATA column being equal
									// to the full path.
									mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Video.Media.DATA + " =?",
											new String[]{ mVideoDatas.get(pos).getVideoFullPath() });
								}catch (Exception e){
									return;
								}

								// Removing the entry and then calling notifyDataSetChanged rebinds
								// the rows, so their captured positions follow the shortened list.
								mVideoDatas.remove(pos);

								notifyDataSetChanged();

								break;

							// No does nothing beyond the dialog closing.
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				// One listener serves both buttons and tells them apart by its which argument.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),R.style.MyAlertDialogAppCompatStyle);
				builder.setMessage(R.string.are_you_sure_you_want_to_delete_collage_).setPositiveButton(R.string.yes, dialogClickListener)
						.setNegativeButton(R.string.no, dialogClickListener).show();

			}
		});

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(mContext,ViewCreatedCollage.class);
				intent.putExtra("videopath",mVideoDatas.get(pos).getVideoFullPath());
				view.getContext().startActivity(intent);
			}
		});

	}

	/**
	 * Caches the four row views, found once per inflated row.
	 */
	public class Holder extends RecyclerView.ViewHolder {
		TextView tvtitle;
		ImageView imageView;
		LinearLayout llDelete;
		Button btnDelete;
		public Holder(View itemView) {
			super(itemView);

			tvtitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
			llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);
			btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
			imageView = (ImageView)itemView.findViewById(R.id.ivVideoThumb);
		}

	}
}
