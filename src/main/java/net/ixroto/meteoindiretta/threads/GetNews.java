/*
 * Fetches blog content in the background: a list of recent posts, one page of posts, or the
 * content and date of one post. Builder collects the mode and numbers and creates the task.
 * doInBackground picks one fetch by mode, and that fetch makes its API call and sends its
 * broadcast straight from the background thread rather than from onPostExecute. Receivers tell
 * replies apart by their extras: post lists arrive as "posts" and a single post as "content" and
 * "date", each with a "resultCode".
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Post;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blog fetch task configured through Builder. Each mode makes one API call and broadcasts the
 * result as net.ixroto.meteoindiretta.GET_NEWS.
 */
public class GetNews extends AsyncTask<Void, Void, Void> {
	/**
	 * Set only by the private constructor that Builder calls; the public no-argument constructor
	 * leaves every field at its default, mMode included.
	 */
	private Mode mMode;
	private Context mContext;
	/**
	 * Used only by Details mode, as the id in the request URL.
	 */
	private int mPostId;
	/**
	 * Used together with mPageNumber by Page mode as the count and page query values; e.g. 10 and
	 * 2 request get_posts&count=10&page=2.
	 */
	private int mItemsPerPage;
	private int mPageNumber;
	private int mCategory;

	public enum Mode {Recent, Details, Page, Category};

	public GetNews() {}

	private GetNews(Context context, Mode mode, int postId, int itemsPerPage, int pageNumber, int category) {
		mContext = context;
		mMode = mode;
		mPostId = postId;
		mItemsPerPage = itemsPerPage;
		mPageNumber = pageNumber;
		mCategory = category;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		switch (mMode) {
		case Recent:
			getRecents();
			break;
		case Details:
			getDetails();
			break;
		case Page:
			getPage();
			break;
		case Category:
			break;
		default:
			break;
		}

		return null;
	}

	private void getRecents() {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Map<String, Object> response = DMAPIManager.callApi(mContext, "get_blog.php?op=get_recent_posts", "md5", nameValuePair, C.MODE_NON_CACHABLE, true);
		// The recent posts come in the same form, and go out in the same broadcast, as a page.
		sendPosts(response);
	}

	@SuppressWarnings("unchecked")
	private void getDetails() {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Map<String, Object> details = DMAPIManager.callApi(mContext, "get_blog.php?op=get_post&id="+mPostId, "md5", nameValuePair, C.MODE_NON_CACHABLE, true);
		
		// Unboxing requires the response map to hold an Integer under "result".
		int resultCode = (Integer) details.get("result");
		Intent resultIntent = new Intent(C.GET_NEWS);
		resultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {
			try {
				JSONObject payload = (JSONObject) details.get("payload");
				JSONObject post = payload.getJSONObject("post");
				
				String postContent = post.getString("content");
				String postDate = post.getString("date");
				
				// Both extras are added only after both strings are read, so a reply carries
				// content and date together or neither; a non-200 or malformed reply still
				// broadcasts with just the resultCode.
				resultIntent.putExtra("content", postContent);
				resultIntent.putExtra("date", postDate);
			} catch (JSONException e) {
				Log.e("Meteo In Diretta", "Error while getting post details ("+mPostId+")");
				e.printStackTrace();
			}
		}
		
		mContext.sendBroadcast(resultIntent);
	}

	@SuppressWarnings("unchecked")
	private void getPage() {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Map<String, Object> response = DMAPIManager.callApi(mContext, "get_blog.php?op=get_posts&count="+mItemsPerPage+"&page="+mPageNumber, "md5", nameValuePair, C.MODE_NON_CACHABLE, true);
		sendPosts(response);
	}

	/**
	 * Broadcasts the posts of a page or of the recent posts.
	 */
	private void sendPosts(Map<String, Object> response) {
		int resultCode = (Integer) response.get("result");
		// The list is always attached, so receivers get an empty list on a non-200 result and the
		// posts read so far when an element is malformed.
		ArrayList<Post> postsList = new ArrayList<Post>();
		if(resultCode == 200) {
			try {
				JSONObject payload = (JSONObject) response.get("payload");
				JSONArray posts = payload.getJSONArray("posts");
				// One builder is reused for every post; each iteration sets all four fields it
				// uses before build().
				Post.Builder mBuilder = new Post.Builder();
				for(int i=0; i<posts.length(); i++) {
					JSONObject post = posts.getJSONObject(i);
					postsList.add(mBuilder.setId(post.getInt("id")).setTitle(post.getString("title"))
							.setTitlePlain(post.getString("title_plain")).setThumbnail(post.getString("thumbnail")).build());
				}
			} catch (JSONException e) {
				Log.e("Meteo In Diretta", "Error while getting posts");
				e.printStackTrace();
			}
		}
		
		Intent resultIntent = new Intent(C.GET_NEWS);
		resultIntent.putParcelableArrayListExtra("posts", postsList);
		resultIntent.putExtra("resultCode", resultCode);
		
		mContext.sendBroadcast(resultIntent);
	}

	private void getCategory() {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		DMAPIManager.callApi(mContext, "get_blog.php?op=get_recent_posts", "md5", nameValuePair, C.MODE_NON_CACHABLE, true);
	}

	public static class Builder {
		private int postId;
		private int itemsPerPage;
		private int pageNumber;
		private int category;
		private Mode mode;
		private Context context;

		/**
		 * Defaults are Recent mode and zero for every number, so a Details task built without
		 * setPostId asks for id 0.
		 */
		public Builder(Context context) {
			// Set some default values
			postId = 0;
			itemsPerPage = 0;
			pageNumber = 0;
			category = 0;
			mode = Mode.Recent;
			this.context = context;
		}

		public Builder setPostId(int id) {
			postId = id;
			return this;
		}

		public Builder setItemsPerPage(int items) {
			itemsPerPage = items;
			return this;
		}

		public Builder setPageNumber(int page) {
			pageNumber = page;
			return this;
		}

		public Builder setCategory(int category) {
			this.category = category;
			return this;
		}

		public Builder setMode(Mode mode) {
			this.mode = mode;
			return this;
		}

		public GetNews build() {
			return new GetNews(context, mode, postId, itemsPerPage, pageNumber, category);
		}
	}
}
