/*
 * Adapts a list of User objects to the rows of a list view. Each bind fills the name, a calorie
 * icon picked by resource name, the like count and the like button, and starts a background
 * download of the profile picture. The like button carries its User as a tag for Social's like
 * handler. Each picture view carries its newest download task as a tag, so older downloads are
 * ignored.
 */
package com.evnomex.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.R;
import com.evnomex.foodDiary.FoodDiaryUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {

	 Context ctx;
	 List<User> userList;
	 
	public UserListAdapter( Context context, List<User> userList) {
		super(context, R.layout.social_user_item_view, userList);
		ctx = context;
		this.userList = userList;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     
				// The context must be an Activity, because this cast, the layout inflater and the
				// package name below all depend on it.
				Activity activity = (Activity) ctx;
				View view = convertView;
		
										
						// A recycled row is reused as it is, so every view in it is overwritten
						// below.
						if (view == null) {
							view = activity.getLayoutInflater().inflate(
									R.layout.social_user_item_view, parent, false);
						}
						
						User currentUser = userList.get(position);
					
						ImageView imageView = (ImageView) view.findViewById(R.id.item_userPic);
						// A new download starts on every bind; only the row's latest one sets its
						// image. On failure the task delivers null, which clears the image.
						new DownloadImageTask(imageView).execute(currentUser.getUserPicUrl());
						
						TextView textName = (TextView) view.findViewById(R.id.item_userName);
			     
										textName.setText(currentUser.getUserName());
										
										// The helper turns a calorie count into a drawable name,
										// which getIdentifier resolves at run time; a name with no
										// matching drawable resolves to 0.
										String drawableTxt = FoodDiaryUtilities.getDrawableImageCalExp(currentUser.getCaloriesBurned());
										
										ImageView imageViewCalExp = (ImageView) view.findViewById(R.id.imageViewCalExp);
										
										imageViewCalExp.setImageResource(ctx.getResources().getIdentifier(drawableTxt,
								              "drawable", activity.getPackageName()));;
										
										TextView textLikes = (TextView) view.findViewById(R.id.item_userLikes);
										// A count of 3 shows as "3 likes"; a count of 1 shows as
										// "1 likes".
										textLikes.setText(String.valueOf(currentUser.getLikes())+" likes");
										
										
										ImageView imageLikesBtn = (ImageView) view.findViewById(R.id.item_likeButton);
								         
										// Social.likeBtnClickHandler casts this tag back to a User
										// to learn whose like is sent.
										imageLikesBtn.setTag(currentUser);
								         
								         // Enabled and the image are set in both branches because a recycled row
								         // may still hold the previous user's state.
								         if(currentUser.isLiked() == 1){
								        	 imageLikesBtn.setEnabled(false);
								        	 imageLikesBtn.setImageResource(R.drawable.thumbs_up_op_30x);
								         }
								         else{
								        	 imageLikesBtn.setEnabled(true);
								        	 imageLikesBtn.setImageResource(R.drawable.thumbs_up_30x);
								         }
		
			    return view;
	}
	
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	        // Tagging the view marks this task as its newest download; building a later task for
	        // the same view replaces the tag.
	        bmImage.setTag(this);
	    }

	    protected Bitmap doInBackground(String... urls) {
	        // Only the first URL passed to execute is used.
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        if (bmImage.getTag() == this) bmImage.setImageBitmap(result);
	    }
	}
}
