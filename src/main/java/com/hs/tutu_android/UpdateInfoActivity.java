/*
 * A screen for editing the logged-in user's nickname and avatar. On create it injects the views,
 * sets up the title bar and click handlers, then loads the first UserBean from TUTU.db to fill the
 * nickname field and avatar. A new avatar comes from an ActionSheet choice: a gallery pick or a
 * camera capture, then a crop, then saving the bitmap to a file. That file is uploaded with
 * ImageUploader, which is given the activity's UpdateInfoHandler. Saving posts an update_user_info
 * JSON with name, icon and uid, answered by UpdateNickResponseHandler.
 */
package com.hs.tutu_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.upyun.ImageUploader;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.ActionSheet;
import com.hs.tutu_android.view.CircleImageView;
import com.hs.tutu_android.view.CleanableEditText;
import com.hs.tutu_android.view.CustomProgress;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own view click listener, dialog cancel listener and ActionSheet selection
 * callback, so onClick(View) and onClick(int) are separate entry points.
 */
public class UpdateInfoActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
		ActionSheet.OnActionSheetSelected {

	@ViewInject(R.id.login_phone_et)
	private CleanableEditText nickEdit;

	@ViewInject(R.id.avatar)
	private CircleImageView avatarView;
	@ViewInject(R.id.login_bt)
	private Button saveButton;
	@ViewInject(R.id.title_middle)
	private TextView titleView;

	@ViewInject(R.id.title_left)
	private ImageButton backButton;

	@ViewInject(R.id.title_right)
	private ImageButton rightButton;

	/**
	 * Shown while a save request runs; created in updateUserInfo.
	 */
	CustomProgress progressDialog;
	DbUtils dbUtils;
	UserBean user;
	private DisplayImageOptions imageOptions;
	/**
	 * Time of the last accepted save tap, used to ignore taps within 3 seconds of it.
	 */
	private long lastClickTime;
	private ImageUploader uploader;
	/**
	 * Name of the uploaded avatar. When it is non-empty, saving sends RC_UPYUN_HTTP + avatarName
	 * as the icon, and updateUserInfo then resets it to an empty string.
	 */
	String avatarName;
	private String avatarPath;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Square crop size in pixels, set to dpToPx(135) in loadUser and 0 until then.
	 */
	private int imageSize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_info_activity);
		ViewUtils.inject(this);
		imageOptions = Options.getListOptions(R.drawable.head_pic);			//图片显示样式
		initTitle();
		bindListeners();
		loadUser();
	}
	/**
	 * Field initializers run at construction, before onCreate, so this handler exists before any
	 * upload starts.
	 */
	private Handler handler = new UpdateInfoHandler(this);

	private void loadUser() {

		try {
			// Computed before the database work, so the crop size is set even if the lookup
			// throws.
			imageSize = dpToPx(135);
			dbUtils = DbUtils.create(this, "TUTU.db");
			// Takes the first UserBean row; its nickname and icon are read from it directly.
			user = dbUtils.findFirst(UserBean.class);
			nickEdit.setText(user.getNick_name());
			// Puts the cursor at the end of the nickname, for example at position 4 for a
			// 4-character name.
			nickEdit.setSelection(user.getNick_name().length());
			imageLoader.displayImage(user.getIcon(), avatarView, imageOptions);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initTitle() {
		titleView.setText("个人信息");
		rightButton.setVisibility(View.GONE);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);
	}

	private void bindListeners() {
		saveButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			showAvatarBox();

			break;
		case R.id.title_left:
			UpdateInfoActivity.this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.login_bt:
			// Save taps within 3000 ms of the last accepted one are ignored. For example, taps at
			// 0 s and 2.5 s send one request, and a third tap at 3.1 s sends another.
			if (System.currentTimeMillis() - lastClickTime < 3 * 1000)
				break;
			// Set before the network and nickname checks, so a tap rejected by those checks still
			// starts the 3-second window.
			lastClickTime = System.currentTimeMillis();
			if (!BaseTools.isOnline(UpdateInfoActivity.this)) {
				Toast.makeText(UpdateInfoActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			String nickName = nickEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				Toast.makeText(UpdateInfoActivity.this, "昵称建议输入1到20个字", Toast.LENGTH_LONG).show();
				break;
			}
			// With no new upload, the stored icon URL is sent again unchanged.
			if (TextUtils.isEmpty(avatarName)) {
				updateUserInfo(nickName, user.getIcon());
			} else {

				updateUserInfo(nickName, NetworkConstants.RC_UPYUN_HTTP + avatarName);
			}
			break;
		}

	}

	/**
	 * Builds {"update_user_info":{"name":…,"icon":…,"uid":…}}; here the avatarName parameter
	 * carries the full icon URL, not the field.
	 */
	private String buildUpdateJson(String nickName, String avatarName){
		JSONObject updateJson = new JSONObject();
		JSONObject inner =new JSONObject();
		try {
			inner.put("name", nickName);
			inner.put("icon", avatarName);
			inner.put("uid", AppSettings.userId);
			updateJson.put("update_user_info", inner);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return updateJson.toString();
	}
	private void updateUserInfo(String nickName, String avatarName) {

		// The local bean is changed before the request is sent, and this method does not write it
		// to the database.
		user.setNick_name(nickName);
		user.setIcon(avatarName);
		// Clearing the field makes a later save reuse user.getIcon(), which now holds the new URL.
		this.avatarName = "";
		progressDialog = CustomProgress.show(this, "保存中...", false, null);
		RequestParams params = new RequestParams();
		params.put("post_data",buildUpdateJson(nickName, avatarName));
		TTAsyncHttp.post(UpdateInfoActivity.this, NetworkConstants.URL, params,new UpdateNickResponseHandler(this));

	}
	@Override
	public void onCancel(DialogInterface dialog) {
		reportCancel("取消");

	}

	private void reportCancel(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

    /**
     * Rounds to the nearest pixel. For example, 135 dp at density 2.0 gives (int)(270 + 0.5) =
     * 270, and at 1.5 gives (int)(202.5 + 0.5) = 203.
     */
    public int dpToPx(float dp ){
		
        float density = getResources().getDisplayMetrics().density;
        int ret = (int)(dp * density + 0.5f);
        return ret;
    }

	@Override
	public void onClick(int which) {

		// which is the ActionSheet item index: 0 picks from the gallery, 2 takes a photo, and
		// other values do nothing.
		switch (which) {

		case 0:// 从系统中获取
            // The target file is deleted and recreated empty before use; an IOException is only
            // printed, and imageUri is still set to the file.
            File file = new File(Environment.getExternalStorageDirectory(), "output_image.jpg");
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageUri = Uri.fromFile(file);
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
            // Asks the picker for a square imageSize by imageSize crop written to imageUri,
            // returning under request code 2, the same code the camera crop uses.
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            pickIntent.putExtra("crop", "true");
            pickIntent.putExtra("aspectX", 1);
            pickIntent.putExtra("aspectY", 1);
            pickIntent.putExtra("outputX", imageSize);
            pickIntent.putExtra("outputY", imageSize);
            startActivityForResult(pickIntent, 2);
			break;
		case 2:// 从摄像机中获取
            // The camera writes to tempImage.jpg; request code 1 makes onActivityResult send that
            // file on to cropping.
            File cameraFile = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
            try {
                if (cameraFile.exists()) {
                    cameraFile.delete();
                }
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageUri = Uri.fromFile(cameraFile);
            // 调用系统照相（原始）	
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, 1);
            
			break;
		}
	}

	private void showAvatarBox() {
		ActionSheet.showSheet(UpdateInfoActivity.this, this, this);
	}

    Uri imageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 (camera done) starts a crop of the captured file. Request 2 (gallery pick with
        // crop, or the crop itself) reads the cropped image and uploads it. Results other than
        // RESULT_OK are ignored.
        switch (requestCode) {
        case 1:
            if (resultCode==Activity.RESULT_OK) {		//调用相机成功执行
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(imageUri, "image/*");
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cropIntent.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // outputX,outputY 是剪裁图片的宽高
                cropIntent.putExtra("outputX", imageSize);
                cropIntent.putExtra("outputY", imageSize);
                // The crop reads from and writes to the same imageUri, so the cropped image
                // replaces the captured photo.
                cropIntent.putExtra("output", imageUri);
                startActivityForResult(cropIntent, 2);// 启动跳转
            }
            break;
        case 2:
            if (resultCode==Activity.RESULT_OK) {
                try {
					ArrayList<String> filePaths = new ArrayList<String>();
					// The cropped file is decoded, then written again through saveBitmap2file as
					// userpic.jpg with the argument 80. That path is the single entry given to the
					// uploader.
					InputStream in = getContentResolver().openInputStream(imageUri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					avatarPath = null;
		            
					avatarPath = BaseTools.saveBitmap2file(bitmap, "userpic.jpg", 80);
					filePaths.add(avatarPath);
					uploader = new ImageUploader(this, handler);
					uploader.upload(filePaths);
					// The preview is set from the local bitmap right after upload() is called,
					// without waiting for an upload result.
					avatarView.setImageBitmap(bitmap);
				} catch (IOException e) {
					// An IOException is printed and the preview is left as it was.
					e.printStackTrace();
				}
            }
            break;
       
        } 
	}
	
}
