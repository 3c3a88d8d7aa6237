/*
 * Collects a name and ID-card number, runs a silent liveness check through CameraHelper, and
 * submits the captured face photo with those details to ApiClient for real-name verification. A
 * tap on the next button checks the input, asks for storage and camera permissions, may show a fee
 * dialog, and then starts liveness. onActivityResult turns the returned face into verifyPhotoFile
 * and calls verifyIdentity. On a 200 response the result panel is filled with masked details,
 * captured to a PNG, hashed and handed to UploadManager together with the last location address.
 * The fields paid and verified carry state between these steps: they decide whether the fee dialog
 * appears and whether the caller receives result 1.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;
import com.nortetor.ip360.view.ConfirmDialog;

import app.config.AppPaths;
import app.download.UploadManager;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：实名认证&身份核验的整合--(输入姓名 身份证号)---进行实名认证
 */
public class AuthenticationInfoInputActivity extends BaseActivity implements View.OnClickListener {

	Button nextButton;
	Button homeButton, recordListButton, retryButton;
	private EditText realNameEdit,cardIdEdit;
	private TextView resultIdCardView, resultNameView, resultTimeView, resultMsgView, resultMsg2View;
	private LinearLayout checkShotLayout, inputFormLayout, resultSuccessLayout;
	private ImageView resultIconView;
	/**
	 * Both are prefilled from the intent in initData and overwritten from the edit boxes on each
	 * next tap. verifyIdentity masks both for display and needs cardId to have at least 14
	 * characters.
	 */
	private String cardId, realName;
	/**
	 * Face image sent for verification, set in onActivityResult. It is either the saved liveness
	 * bitmap or the path returned with result 1002.
	 */
	private File verifyPhotoFile;
	/**
	 * location is written only by the location callback, so it is still null if no fix has arrived
	 * before the upload.
	 */
	private String location,fileHash; //上传核验结果时需要的参数
	/**
	 * Replaced by the intent extra in initData, which gives null when that extra is absent.
	 */
	private String mobileAuthId = "";

	private LocationProvider locationService;
	/**
	 * paid skips the fee dialog once true. It starts true when a name came in the intent, becomes
	 * true after the dialog is confirmed, and goes back to false when a check fails. verified
	 * becomes true on any successful HTTP callback, pass or fail, and makes back and title
	 * navigation report result 1.
	 */
	private boolean paid, verified;
	/**
	 * 初始化位置信息监听器
	 */
	private void initLocation() {
		// 注册监听
		locationService.start(getApplicationContext(), new LocationCallback() {
			@Override
			public void onLocation(String address, Double latitude, Double longitude, String province, String cityCode) {
				// Only the address argument is kept, and it is sent with the result upload. An
				// empty value or the literal "nullnull" counts as no fix and is replaced by a
				// fixed message.
				location = address;
				//定位不成功时使用默认提示
				if (StringUtils.isEmpty(location)
						|| location.equals("nullnull")) {
					location = "无法获取位置信息";
				}
			}
		});
	}

	/**
	 * 提交人脸照片和身份信息进行核验
	 */
	private void verifyIdentity() {
		showLoading("正在认证");
		// Sends the photo, name and card id with the fixed arguments "1" and "1.4". The callback
		// runs the rest of the flow, and the loading dialog opened just before is dismissed on
		// both outcomes.
		ApiClient.getInstance().authenticateRealName(verifyPhotoFile, realName, cardId, "1",
				"1.4", mobileAuthId, new ResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
						// The toast appends the status code and the throwable's text to the
						// message.
						ToastUtil.show(AuthenticationInfoInputActivity.this, "网络链接超时，请重试！" + statusCode + error);
					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(int statusCode, String content, ApiResponse response) {
						// Set before the body is checked, so even a rejected result makes back
						// navigation report result 1.
						verified = true;
						dismissLoadingDialog();
						if (ResponseUtils.isFailed(response)) {
							ToastUtil.show(AuthenticationInfoInputActivity.this, response.getMsg());
							return;
						}
						// The cast relies on the response being a BaseStringBean whose datas hold
						// a JSON string with authCode, saveTime, filePath and
						// mobileAuthenticationId.
						BaseStringBean bsBean = (BaseStringBean) response;
						String result = bsBean.getDatas();
						if (response.getCode() == 200) {
							JSONObject valueObject = JSON.parseObject(result);
							// Only authCode 3 counts as a pass. Any other value shows the failure
							// state, hides resultSuccessLayout and clears paid, so the next
							// attempt asks for the fee again.
							if (valueObject.getIntValue("authCode") == 3) {
								// 成功认证
								resultIconView.setImageResource(R.drawable.realname_icom);
								resultMsgView.setText("核验通过");
								resultMsg2View.setText("核验通过");
								resultMsg2View.setTextColor(0xFF52C41A);
							} else {
								paid = false;
								resultIconView.setImageResource(R.drawable.realname_fail_icon);
								resultMsgView.setText("核验失败");
								resultMsg2View.setText("核验失败");
								resultMsg2View.setTextColor(0xFFFF4D4F);
								resultSuccessLayout.setVisibility(View.GONE);
								ToastUtil.show(AuthenticationInfoInputActivity.this, response.getMsg());
							}
							resultTimeView.setText(valueObject.getString("saveTime"));

							StringBuffer stars = new StringBuffer();
							//姓名只显示首尾字符，其余用*遮盖
							if (realName.trim().length() >= 3) {
								for (int i = 0; i < realName.length(); i++) {
									if (i == 0 || i == realName.length() - 1) {
										stars.append(realName.charAt(i));
									} else {
										stars.append("*");
									}
								}
							} else {
								for (int i = 0; i < realName.length() - 1; i++) {
									stars.append("*");
								}
								stars.append(realName.charAt(realName.length() - 1));
							}
							String realNameWithStars = stars.toString();
							//身份证号中间十位用*遮盖
							String idcardRpl = cardId.substring(cardId.length() - 14, cardId.length() - 4);
							String cardIdWithStars = cardId.replace(idcardRpl, "**********");

							resultIdCardView.setText(cardIdWithStars);
							resultNameView.setText(realNameWithStars);

							// With the form hidden, checkShotLayout shows only the filled result,
							// which is what gets captured below.
							inputFormLayout.setVisibility(View.GONE);

							//将验证界面截屏为图片，并保存起来
							checkShotLayout.setDrawingCacheEnabled(true);
							checkShotLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
							Bitmap drawingCache = Bitmap.createBitmap(checkShotLayout.getDrawingCache());
							checkShotLayout.setDrawingCacheEnabled(false);
							// The name is fixed, so each verification overwrites the previous
							// capture in AppPaths.headDir.
							File file = new File(AppPaths.headDir + File.separator + "head_check_result.png");
							// Write errors are only printed. The hash and upload below still run
							// on whatever file exists.
							try {
								FileOutputStream outputStream = new FileOutputStream(file);
								drawingCache.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
								outputStream.flush();
								outputStream.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							fileHash = FileUtils.getFileHash(file.getAbsolutePath());

							// Uploads the server path and authentication id from the response, the
							// local capture, its hash, the current account and the last known
							// location text.
							UploadManager.getInstance().uploadFile(
									valueObject.getString("filePath"),
									file.getAbsolutePath(),
									valueObject.getString("mobileAuthenticationId"),
									fileHash,
									MyApplication.getInstance().getAccount(),
									location
							);
						} else {
							// A non-200 code that ResponseUtils did not treat as failed hides both
							// the form and the success panel, and shows only the server message.
							inputFormLayout.setVisibility(View.GONE);
							resultSuccessLayout.setVisibility(View.GONE);
							ToastUtil.show(AuthenticationInfoInputActivity.this, response.getMsg());
						}
					}

				});
	}


	//将图片保存为文件
	private void saveBitmapToFile(Bitmap bitmap, String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists() || !file.getParentFile().mkdirs() || file.createNewFile()) {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// The image is saved as JPEG at quality 80. Errors are printed and leave the file
				// unwritten.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测价格标准和开启活体检测
	 */
	private void checkPaymentAndStart() {
		// Without paid, liveness starts from the dialog only through its confirm listener.
		if (paid) {
			startLiveness();
		} else {
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(Html.fromHtml("身份核验支付费用：<font color='#ff4d4f'>￥2.00</font>"));
			confirmDialog.setConfirmTextColor(0xFF3D79FB);
			confirmDialog.setCancelTextColor(0xFF3D79FB);
			confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					startLiveness();
					// paid is set once liveness has started, so later taps skip the dialog.
					paid = true;
				}
			});
			confirmDialog.show();
		}
	}

	private void startLiveness() {
		// 开启活体检测，结果在 onActivityResult 中返回
		CameraHelper.getInstance().startLiveness(AuthenticationInfoInputActivity.this);
	}

	//初始化数据
	@Override
	public void initData() {
		// 1、 授权
		CameraHelper.getInstance().init(this);
		// 版本库
		SilentLivenessApi.getSdkVersion();
		// 初始化位置服务
		locationService = new LocationProviderFactory().createProvider(0);
		// Location updates start here and are stopped in onDestroy.
		initLocation();

		// BaseActivity.onCreate calls initData before initViews, so these intent values are ready
		// when initViews prefills the edit boxes.
		realName = getIntent().getStringExtra("name");
		cardId = getIntent().getStringExtra("cardId");
		mobileAuthId = getIntent().getStringExtra("mobileAuthenticationId");
		// Arriving with a name from the intent skips the fee dialog.
		if (!StringUtils.isEmpty(realName)) {
			paid = true;
		}
	}
	//初始化界面
	@Override
	public void initViews() {

		retryButton = findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		resultIconView = findViewById(R.id.check_shot_result_icon);
		resultMsgView = findViewById(R.id.check_shot_result_msg);
		resultMsg2View = findViewById(R.id.check_shot_result_msg2);
		//初始化身份认证后展示的界面控件
		nextButton = findViewById(R.id.button_next);
		cardIdEdit = findViewById(R.id.et_cardid);
		realNameEdit = findViewById(R.id.et_realname);
		if (!StringUtils.isEmpty(realName)) {
			realNameEdit.setText(realName);
		}
		if (!StringUtils.isEmpty(cardId)) {
			cardIdEdit.setText(cardId);
		}
		nextButton.setOnClickListener(this);

		resultIdCardView = findViewById(R.id.tv_result_idcard);
		resultNameView = findViewById(R.id.tv_result_name);
		resultTimeView = findViewById(R.id.tv_result_time);

		checkShotLayout = findViewById(R.id.check_shot);
		inputFormLayout = findViewById(R.id.input_form);
		resultSuccessLayout = findViewById(R.id.result_success);

		//引导按钮
		homeButton = findViewById(R.id.btn_home);
		recordListButton = findViewById(R.id.btn_recorderList);
		//对新的按钮添加点击监听
		homeButton.setOnClickListener(this);
		recordListButton.setOnClickListener(this);
	}
	//点击左上角的标题时的处理事件
	@Override
	protected void onTitleLeftClick(View view) {
		if (verified) {
			// Result 1 tells the caller a verification ran. BaseActivity calls finishSelf right
			// after this method.
			setResult(1);
		}
		super.onTitleLeftClick(view);
	}
	//通过startActivityForResult()方式启动的Activity的回传方法:
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//根据resultCode判断活体检测的结果
		if (resultCode == RESULT_OK) {
			//拍照认证时，检测通过后获取图片路径
			String dirPath = AppPaths.headDir;
			// The head directory is created here because both the saved photo and the later result
			// capture are written into it.
			File parentDir = new File(dirPath);
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			verifyPhotoFile = new File(parentDir, "verPhoto.jpg");

			// A missing intent or the result_deal_error_inner flag means no usable face was
			// produced, so nothing is sent.
			if (data == null || data.getBooleanExtra("result_deal_error_inner", false)) {
				ToastUtil.show(this, "未检测到活体");
				return;
			}

			Bitmap headBitmap = CameraHelper.getInstance().getResultBitmap(data);
			saveBitmapToFile(headBitmap, verifyPhotoFile.getAbsolutePath());
			//开始认证
			verifyIdentity();
		} else if(resultCode == 1002) { //回传头像图片路径
			// Result 1002 carries a ready image path in headPicPath, so the bitmap-saving step is
			// skipped.
			String headPicPath = data.getStringExtra("headPicPath");
			verifyPhotoFile = new File(headPicPath);
			// 认证
			verifyIdentity();
		}else if(resultCode == 1003) {//未检测到活体
			ToastUtil.show(this, "未检测到活体");
		} else {
			if(data == null) {
				data = new Intent();
			}
			data.putExtra("extra_result_code", resultCode);
		}
	}

	@Override
	public void onBackPressed() {
		if (verified) {
			//核验完成后返回时通知上一页面
			setResult(1);
		}
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_next:
				// Hides the soft keyboard before any toast, dialog or permission prompt appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

				//身份证号
				cardId = cardIdEdit.getText().toString().trim();
				//姓名
				realName = realNameEdit.getText().toString().trim();
				// Empty fields are checked first, then ResponseUtils.isIdCardNumber checks the id
				// format.
				if (ResponseUtils.isEmpty(cardId) || ResponseUtils.isEmpty(realName)) {
					ToastUtil.show(this, "身份证号或姓名不能为空");
				} else {
					if (!ResponseUtils.isIdCardNumber(cardId)) {
						ToastUtil.show(this, "请输入正确的身份证号");
					return;
					}
					// 动态权限申请
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						List<String> permissions = null;
						if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							permissions = new ArrayList<>();
							permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							if (permissions == null) {
								permissions = new ArrayList<>();
							}
							permissions.add(Manifest.permission.CAMERA);
						}
						if (permissions == null) {
							// 开始活体检测
							checkPaymentAndStart();
						} else {
							String[] requestPermissions = new String[permissions.size()];
							permissions.toArray(requestPermissions);
							requestPermissions(requestPermissions, 10001);
						}
					} else {
						checkPaymentAndStart();
					}
				}
				break;
			case R.id.btn_retry:
				// Retry shows the form and panel again without clearing the fields, so the next
				// tap reuses the entered values.
				inputFormLayout.setVisibility(View.VISIBLE);
				resultSuccessLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_home:
				finish();
				//同时关闭认证页面
				AppManager.getInstance().finishActivity(AuthenticationActivity.class);
				break;
			case R.id.btn_recorderList:
				// Reports result 1 to the caller before finishing.
				setResult(1);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//定位服务最后结束
		locationService.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_authencation_info_input;
	}

	@Override
	public String getTitleText() {
		return "身份核验";
	}
}
